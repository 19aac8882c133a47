package com.briveno.mingxintai

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.READ_MEDIA_VIDEO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.provider.MediaStore
import java.io.File
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import com.briveno.mingxintai.data.AppDataBase
import java.time.DayOfWeek
import java.time.Duration
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs the app as its users do, under Robolectric, against the backend stand-in on 127.0.0.1
 * (one per test run; the app reaches it through the "mingxintai.backend" setting).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        init {
            // The doctor page offers this Monday to Sunday only (DateUtils.currentWeekDays), and the
            // booking tests need a free slot more than an hour ahead in it: late on a Sunday there
            // is none. From Sunday noon on, the app and the backend stand-in (which reads the zone
            // once, when it starts) run in a zone 12 hours behind, where it is Sunday morning.
            val now = ZonedDateTime.now()
            if (now.dayOfWeek == DayOfWeek.SUNDAY && now.hour >= 12)
                // ZoneOffset allows no less than -18 hours, hence the clamp. Example: at UTC+8 on
                // Sunday at 14:00, the new offset is -4 hours, where it is Sunday 02:00.
                TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((now.offset.totalSeconds - 12 * 3600).coerceAtLeast(-18 * 3600))))
        }

        val backend: BackendServer by lazy {
            // Port 0 lets the server pick a free port, and the URL is published as the setting the
            // app reads.
            BackendServer.start(0).also { System.setProperty("mingxintai.backend", it.url()) }
        }
    }

    @Before
    fun freshApp() {
        // Forces the lazy backend to start before the app does, so the setting exists when the
        // application starts.
        backend.url()
        // Each test has a new application and database file; drop the database a former test built.
        AppDataBase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun stopApp() {
        // Koin refuses a second start while one is running, so each test's application needs it
        // stopped here.
        stopKoin()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitUntil(what: String, condition: () -> Boolean) {
        // Polls for up to 15 seconds. Before each check it runs the main looper's queued work, so
        // results posted to the main thread arrive; the 20 ms sleeps give background threads time.
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Starts the next activity the app asked for, as the system would. */
    fun startNext(): Activity {
        var intent: Intent? = null
        waitUntil("an activity to start") {
            // nextStartedActivity consumes the intent, so each started activity is taken only
            // once.
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            intent != null
        }
        val cls = Class.forName(intent!!.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Taps [view] until it starts an activity: the picture picker ignores a tap within 600 ms of
     * the last one it took, by a clock that starts again with each test, so the user taps again.
     */
    fun tapUntilStarted(view: () -> View): Activity {
        var pause = Duration.ofSeconds(1)
        // peek leaves the intent queued for startNext. Each round advances the main looper clock
        // by 1, then 2, then 4 seconds and so on, past the picker's 600 ms gate, before tapping.
        while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
            shadowOf(Looper.getMainLooper()).idleFor(pause)
            pause = pause.multipliedBy(2)
            view().performClick()
        }
        return startNext()
    }

    /**
     * Signs in from the launcher with the phone's SMS code (a new one, read from the backend
     * stand-in), as a user does; answers the screen that comes next.
     */
    open fun signIn(phone: String): Activity {
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE)
            .edit().putBoolean("auto_login", false).commit()
        val login = launch()
        // Reads the former code first, so the wait below accepts only a code sent for this
        // request; the 86 prefix matches what LoginActivity sends.
        val former = backend.smsCode("86$phone", "login")
        login.view<EditText>(R.id.phone_et).setText(phone)
        login.view<Button>(R.id.get_code_btn).performClick()
        waitUntil("the SMS code") { backend.smsCode("86$phone", "login").let { it != null && it != former } }
        login.view<EditText>(R.id.code_et).setText(backend.smsCode("86$phone", "login"))
        login.view<Button>(R.id.login_btn).performClick()
        return startNext()
    }

    /** Puts [photo] on the phone as its only picture, where the picture picker finds it. */
    fun givePhoto(photo: File) {
        OnePhotoGallery.photo = photo
        // Registered under the authority "media", so MediaStore queries reach OnePhotoGallery.
        Robolectric.setupContentProvider(OnePhotoGallery::class.java, "media")
        val app = RuntimeEnvironment.getApplication()
        // Content URI with id 1, matching the _id the provider returns, so opening the photo reads
        // the file.
        shadowOf(app.contentResolver).registerInputStreamSupplier(ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri("external"), 1)) { photo.inputStream() }
        // Grants both the older storage permissions and the API 33 media ones, so the picker can
        // read on any SDK the test runs on.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_MEDIA_IMAGES, READ_MEDIA_VIDEO)
    }

    /** The phone's media store as the picture picker reads it: one photo, on the first page only. */
    class OnePhotoGallery : ContentProvider() {
        companion object { lateinit var photo: File }
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, args: Bundle?, signal: CancellationSignal?): Cursor {
            val values = mapOf("_id" to 1L, "_data" to photo.path, "mime_type" to "image/png", "media_type" to 1, "width" to 300, "height" to 200,
                "_size" to photo.length(), "bucket_display_name" to "Camera", "_display_name" to photo.name, "bucket_id" to 1L,
                "date_added" to photo.lastModified() / 1000)
            val columns = projection ?: values.keys.toTypedArray()
            return MatrixCursor(columns).apply {
                // A query with no limit argument, or one ending in "offset 0", gets the row;
                // "limit 60 offset 60" gets an empty cursor, which ends paging. Columns with no
                // value here read as 0.
                if (args?.getString(ContentResolver.QUERY_ARG_SQL_LIMIT)?.endsWith("offset 0") != false) addRow(columns.map { values[it] ?: 0 })
            }
        }
        /**
         * The older query form ignores selection and sort and answers like the first page.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) = query(uri, projection, null, null)
        override fun getType(uri: Uri) = "image/png"
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /**
     * The splash activity is set up and then left behind; the activity it starts is returned.
     */
    fun launch(): Activity = Robolectric.buildActivity(com.briveno.mingxintai.ui.SplashActivity::class.java).setup().get().let { startNext() }

    fun texts(view: View): List<String> = when {
        // A hidden view hides its whole subtree. An EditText counts as a TextView, so typed text
        // is included.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun screenTexts(activity: Activity) = texts(activity.window.decorView)

    fun shows(activity: Activity, vararg words: String) =
        waitUntil("${words.toList()} on screen") { screenTexts(activity).containsAll(words.toList()) }

    fun popup(): View = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

    fun <T : View> Activity.view(id: Int): T = findViewById<T>(id).also { assertNotNull(it) }
}
