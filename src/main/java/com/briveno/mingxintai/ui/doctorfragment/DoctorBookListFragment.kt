/*
 * Shows a doctor's bookings for one day of the current week, with a seven-day strip at the top for
 * picking the day. initView builds the strip from DateUtils.getCurrentWeekDays into dataList and
 * dates and highlights today. initData reads the account from the shared view model and requests
 * both the selected day's list and a week-wide list. startObserve then reacts to one uiState
 * stream: it fills the adapter, shows dots under days that have bookings, launches RTCActivity
 * once a room id arrives, or opens the chat screen once the report arrives. The fields param and
 * bundle are filled in click handlers and only sent on later when the matching response comes
 * back.
 */
package com.briveno.mingxintai.ui.doctorfragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.qcloud.tuicore.TUICore
import com.tencent.qcloud.tuikit.tuicallengine.utils.PermissionUtils
import com.tencent.qcloud.tuikit.tuicallkit.utils.PermissionRequest
import com.briveno.mingxintai.App
import com.briveno.mingxintai.R
import com.briveno.mingxintai.adapter.DoctorBookListAdapter
import com.briveno.mingxintai.base.BaseVMFragment
import com.briveno.mingxintai.helper.CustomAVCallUIController
import com.briveno.mingxintai.model.bean.DoctorBookInfoBean
import com.briveno.mingxintai.ui.bean.DateInfo
import com.briveno.mingxintai.ui.rtc.RTCActivity
import com.briveno.mingxintai.ui.viewmodule.DoctorBookViewModel
import com.briveno.mingxintai.ui.viewmodule.ShareViewModel
import com.briveno.mingxintai.util.DateUtils
import com.briveno.mingxintai.util.ServerConstants
import com.briveno.mingxintai.util.ToastUtil
import com.briveno.mingxintai.view.SpaceItemDecoration
import org.koin.androidx.viewmodel.ext.android.getViewModel

class DoctorBookListFragment : BaseVMFragment<DoctorBookViewModel>() {

    /**
     * Assigned in initRecycleView and then dereferenced with !! in the touch listener, the refresh
     * listener and the observer, so none of those may run before initRecycleView.
     */
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    val mShareViewmodel: ShareViewModel by activityViewModels()
    /**
     * Filled from the shared account info in initData and passed to every view model request made
     * by this fragment.
     */
    var access_token: String = ""
    private var user_id: String = ""
    private val bookAdapter: DoctorBookListAdapter by lazy { DoctorBookListAdapter() }

    /**
     * Extras for the chat screen. An avatar click fills them, the report response may add
     * testLink, and then they are handed to TUICore.startActivity.
     */
    val param = Bundle()
    /**
     * One DateInfo per week day, in the same order as dates, so index i always matches text slot
     * i+1 and point image i+1.
     */
    private var dataList: ArrayList<DateInfo> = arrayListOf()
    /**
     * Extras for RTCActivity. A call-icon click fills them and the room id response adds room_id.
     * Each click overwrites the same keys, so only the latest booking's values are kept.
     */
    val bundle = Bundle()

    /**
     * Index of the selected day in dataList. It starts at 0 and is moved to today in
     * initDateLayout.
     */
    private var mCurrentPosition = 0
    /**
     * Dots under the seven days. They are toggled by the week-wide response in startObserve.
     */
    private var pointImage1: ImageView? = null
    private var pointImage2: ImageView? = null
    private var pointImage3: ImageView? = null
    private var pointImage4: ImageView? = null
    private var pointImage5: ImageView? = null
    private var pointImage6: ImageView? = null
    private var pointImage7: ImageView? = null

    /**
     * Day strings in "yyyy-MM-dd" form, compared as plain strings with the date of each week-list
     * entry.
     */
    private var dates: ArrayList<String> = arrayListOf()

    override fun initVM(): DoctorBookViewModel = getViewModel()

    //初始化视图
    override fun initView() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            nav()!!.popBackStack()
        }

        initDateLayout()
        initRecycleView()
    }

    private fun initDateLayout() {
        dates = DateUtils.getCurrentWeekDays()
        dates.forEachIndexed { index, dateString ->
            val date = DateUtils.getDateFromStr(dateString, "yyyy-MM-dd")
            val week = DateUtils.getDateWeek(date)
            val day = DateUtils.getDateDay(date)
            val dateStr = DateUtils.getDateStr(date, "yyyy-MM-dd")
            dataList.add(DateInfo(date, week, dateStr, day.toString()))
            // Today is matched by day of month only. For example, if today is the 15th and the
            // third entry's day is 15, mCurrentPosition becomes 2. If no entry matches, it stays
            // 0.
            if (DateUtils.getCurDay() == day) {
                mCurrentPosition = index
            }
        }
        // Indexes 0 to 6 are read directly, so fewer than seven week days would throw
        // IndexOutOfBoundsException here.
        requireView().findViewById<TextView>(R.id.week_tv1).text = dataList[0].week
        requireView().findViewById<TextView>(R.id.week_tv2).text = dataList[1].week
        requireView().findViewById<TextView>(R.id.week_tv3).text = dataList[2].week
        requireView().findViewById<TextView>(R.id.week_tv4).text = dataList[3].week
        requireView().findViewById<TextView>(R.id.week_tv5).text = dataList[4].week
        requireView().findViewById<TextView>(R.id.week_tv6).text = dataList[5].week
        requireView().findViewById<TextView>(R.id.week_tv7).text = dataList[6].week
        requireView().findViewById<TextView>(R.id.text_1).text = dataList[0].day
        requireView().findViewById<TextView>(R.id.text_2).text = dataList[1].day
        requireView().findViewById<TextView>(R.id.text_3).text = dataList[2].day
        requireView().findViewById<TextView>(R.id.text_4).text = dataList[3].day
        requireView().findViewById<TextView>(R.id.text_5).text = dataList[4].day
        requireView().findViewById<TextView>(R.id.text_6).text = dataList[5].day
        requireView().findViewById<TextView>(R.id.text_7).text = dataList[6].day

        pointImage1 = requireView().findViewById(R.id.point_img1)
        pointImage2 = requireView().findViewById(R.id.point_img2)
        pointImage3 = requireView().findViewById(R.id.point_img3)
        pointImage4 = requireView().findViewById(R.id.point_img4)
        pointImage5 = requireView().findViewById(R.id.point_img5)
        pointImage6 = requireView().findViewById(R.id.point_img6)
        pointImage7 = requireView().findViewById(R.id.point_img7)


        // Each of the seven slots highlights itself, stores its index and reloads the list for
        // that day. The handlers differ only in the index they use.
        requireView().findViewById<View>(R.id.text_layout_1).setOnClickListener {
            dateLayoutSelect(0)
            mCurrentPosition = 0
            mViewModel.getDoctorBookList(access_token, dataList[mCurrentPosition].date)
        }
        requireView().findViewById<View>(R.id.text_layout_2).setOnClickListener {
            dateLayoutSelect(1)
            mCurrentPosition = 1
            mViewModel.getDoctorBookList(access_token, dataList[mCurrentPosition].date)
        }
        requireView().findViewById<View>(R.id.text_layout_3).setOnClickListener {
            dateLayoutSelect(2)
            mCurrentPosition = 2
            mViewModel.getDoctorBookList(access_token, dataList[mCurrentPosition].date)
        }
        requireView().findViewById<View>(R.id.text_layout_4).setOnClickListener {
            dateLayoutSelect(3)
            mCurrentPosition = 3
            mViewModel.getDoctorBookList(access_token, dataList[mCurrentPosition].date)
        }
        requireView().findViewById<View>(R.id.text_layout_5).setOnClickListener {
            dateLayoutSelect(4)
            mCurrentPosition = 4
            mViewModel.getDoctorBookList(access_token, dataList[mCurrentPosition].date)
        }
        requireView().findViewById<View>(R.id.text_layout_6).setOnClickListener {
            dateLayoutSelect(5)
            mCurrentPosition = 5
            mViewModel.getDoctorBookList(access_token, dataList[mCurrentPosition].date)
        }
        requireView().findViewById<View>(R.id.text_layout_7).setOnClickListener {
            dateLayoutSelect(6)
            mCurrentPosition = 6
            mViewModel.getDoctorBookList(access_token, dataList[mCurrentPosition].date)
        }

        // Only the highlight is applied here. The first list request for this day is sent from
        // initData.
        dateLayoutSelect(mCurrentPosition)
    }


    /**
     * Resets all seven day labels to a transparent background with dark text, then gives the
     * chosen one the blue dot background and white text and writes that day's date into
     * current_date_tv. A position outside 0 to 6 highlights the first label, but dataList is still
     * indexed with the given position.
     */
    fun dateLayoutSelect(position: Int) {

        requireView().findViewById<TextView>(R.id.text_1).setBackgroundResource(R.color.ps_color_transparent)
        requireView().findViewById<TextView>(R.id.text_1).setTextColor(Color.parseColor("#333333"))
        requireView().findViewById<TextView>(R.id.text_2).setBackgroundResource(R.color.ps_color_transparent)
        requireView().findViewById<TextView>(R.id.text_2).setTextColor(Color.parseColor("#333333"))
        requireView().findViewById<TextView>(R.id.text_3).setBackgroundResource(R.color.ps_color_transparent)
        requireView().findViewById<TextView>(R.id.text_3).setTextColor(Color.parseColor("#333333"))
        requireView().findViewById<TextView>(R.id.text_4).setBackgroundResource(R.color.ps_color_transparent)
        requireView().findViewById<TextView>(R.id.text_4).setTextColor(Color.parseColor("#333333"))
        requireView().findViewById<TextView>(R.id.text_5).setBackgroundResource(R.color.ps_color_transparent)
        requireView().findViewById<TextView>(R.id.text_5).setTextColor(Color.parseColor("#333333"))
        requireView().findViewById<TextView>(R.id.text_6).setBackgroundResource(R.color.ps_color_transparent)
        requireView().findViewById<TextView>(R.id.text_6).setTextColor(Color.parseColor("#333333"))
        requireView().findViewById<TextView>(R.id.text_7).setBackgroundResource(R.color.ps_color_transparent)
        requireView().findViewById<TextView>(R.id.text_7).setTextColor(Color.parseColor("#333333"))

        val id = when (position) {
            0 -> R.id.text_1
            1 -> R.id.text_2
            2 -> R.id.text_3
            3 -> R.id.text_4
            4 -> R.id.text_5
            5 -> R.id.text_6
            6 -> R.id.text_7
            else -> R.id.text_1
        }

        requireView().findViewById<TextView>(id).setBackgroundResource(R.drawable.point_blue)
        requireView().findViewById<TextView>(id).setTextColor(Color.parseColor("#FFFFFF"))
        requireView().findViewById<TextView>(R.id.current_date_tv).text = dataList[position].date

    }


    private fun initRecycleView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.doctor_book_rv)
        swipeRefreshLayout = requireView().findViewById(R.id.swipeRefreshLayout)
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        recyclerView.addItemDecoration(SpaceItemDecoration(Rect(0, 0, 0, 2)))
        // Returning true consumes every touch while a refresh is running, so the list cannot be
        // scrolled or tapped until the observer clears isRefreshing.
        recyclerView.setOnTouchListener { _, _ ->
            if (swipeRefreshLayout!!.isRefreshing)
                true
            else
                false // 允许其他触摸事件继续传递
        }
        recyclerView.adapter = bookAdapter
        // Child clicks inside a booking row. The avatar starts the chat flow by first requesting
        // the visitor's report, and the call icon starts the video call flow by first requesting a
        // room id.
        bookAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.data[position] as DoctorBookInfoBean
            when (view.id) {
                R.id.userImage -> {
                    param.putInt("chatType", V2TIMConversation.V2TIM_C2C)
                    param.putString("chatName", item.visitor_name)
                    param.putString("faceUrl", item.visitor_header)
                    param.putString("chatId", item.visitor_id)
                    // Drops any link left from an earlier visitor. The report response only puts
                    // testLink back when its errcode is 0.
                    param.remove("testLink")
                    mViewModel.getPsychologicalReport(access_token, item.visitor_id)
                }
                R.id.book_way_img -> {
                    val isBusy = CustomAVCallUIController.getInstance().isBusy
                    if (isBusy) {
                        ToastUtil.toastShortMessage("通话中")
                        return@setOnItemChildClickListener
                    }
                    // Bookings with model 3 have no call action here. Every other model continues
                    // to the time and permission checks.
                    if (item.model == 3) {
                        return@setOnItemChildClickListener
                    }

                    //curr_time 时间戳，end是按秒计算的时间戳
                    val curr_time = System.currentTimeMillis() / 1000
                    val start_time = item.start.toLong()
                    val end_time = item.end.toLong()
                    // Both times are whole seconds, compared with the current time divided by
                    // 1000. For example, end 1000 and now 1001 gives -1, which is treated as
                    // expired.
                    if ((end_time - curr_time) < 0) {
                        ToastUtil.toastShortMessage("该预约时间已过期")
                        return@setOnItemChildClickListener
                    }

                    bundle.putString("unionid", item.visitor_id)
                    bundle.putString("name", item.visitor_name)
                    // Model 1 maps to order_type 1 and every other model reaching this point maps
                    // to 2.
                    if (item.model == 1) {
                        bundle.putInt("order_type", 1)
                    } else {
                        bundle.putInt("order_type", 2)
                    }
                    bundle.putString("head_url", item.visitor_header)
                    bundle.putString("order_id", item.id)
                    bundle.putString("access_token", access_token)
                    // Booking length in seconds. For example, start 3600 and end 5400 gives 1800.
                    bundle.putInt("order_time", item.end.toInt() - item.start.toInt())

                    // When checkPermission returns false, it has already asked for the missing
                    // permissions and the click stops here. The user must tap again after granting
                    // them.
                    if (checkPermission()) {
                        // If this check fails, a dialog offers requestFloatPermission. Confirming
                        // only opens that request without fetching the room id, while cancelling
                        // fetches it anyway.
                        if (PermissionUtils.hasPermission(App.CONTEXT)) {
                            mViewModel.getRoomId(access_token, item.id)
                        } else {
                            MaterialDialog(requireContext()).show {
                                title(R.string.apply_permission)
                                message(R.string.content_dialog)
                                positiveButton(R.string.confirm) {
                                    PermissionRequest.requestFloatPermission(App.CONTEXT)
                                }
                                negativeButton(R.string.cancel) {
                                    mViewModel.getRoomId(access_token, item.id)
                                }
                            }
                        }
                    }

                }

            }
        }

        // Pull-to-refresh reloads only the selected day's list, not the week dots.
        swipeRefreshLayout!!.setOnRefreshListener {
            mViewModel.getDoctorBookList(access_token, dataList[mCurrentPosition].date)
        }
    }

    override fun initData() {
        // Throws if the shared view model has no account info yet. This runs after dataList is
        // filled, because the next line indexes it.
        val accountInfo = mShareViewmodel.accountInfo!!
        access_token = accountInfo.access_token
        user_id = accountInfo.user_id
        // The first request feeds showBookList for the selected day. The second feeds
        // showBookList2 for all week days.
        mViewModel.getDoctorBookList(access_token, dataList[mCurrentPosition].date)
        mViewModel.getDoctorBookList2(access_token, dates)
    }

    // BaseQuickAdapter.data has an internal setter
    @Suppress("INVISIBLE_SETTER")
    override fun startObserve() {
        // One state object can carry several results at once, and each non-null result below is
        // handled independently.
        mViewModel.uiState.observe(viewLifecycleOwner) {
            it.let { stateUI ->
                if (stateUI.showLoading) {
                    showProgressBar(stateUI.loadingText)
                } else {
                    closeProgressBar()
                    // Any end of loading also stops the pull-to-refresh spinner.
                    swipeRefreshLayout!!.isRefreshing = false
                }
                // A toast is shown only after loading ends, when showError is non-empty and does
                // not contain "success".
                if (!stateUI.showLoading && !TextUtils.isEmpty(it.showError) && !it.showError!!.contains("success")) {
                    ToastUtil.toastShortMessage(it.showError)
                }
                if (stateUI.showBookList != null) {
                    val doctorBookInfoResponse = stateUI.showBookList
                    if (doctorBookInfoResponse.errcode == 0) {
                        val list = doctorBookInfoResponse.list
                        // Replaces the adapter's list with the response's list. Assigning it needs
                        // the INVISIBLE_SETTER suppression above.
                        bookAdapter.data = list
                        bookAdapter.notifyDataSetChanged()
                    } else {
                        // A message mapped from the server code is preferred, falling back to the
                        // response's errmsg.
                        var errorMessage = ServerConstants.getErrorMessage(doctorBookInfoResponse.errcode)
                        if (!errorMessage.isNullOrEmpty()) {
                            ToastUtil.toastShortMessage("查询失败：$errorMessage")
                        }else{
                            ToastUtil.toastShortMessage("查询失败：" + doctorBookInfoResponse.errmsg)
                        }
                    }
                }
                if (stateUI.showBookList2 != null) {
                    val doctorBookInfoResponse = stateUI.showBookList2
                    if (doctorBookInfoResponse.errcode == 0) {
                        val list = doctorBookInfoResponse.list
                        // All dots are hidden first, so a day only keeps its dot if the current
                        // response lists it.
                        pointImage1?.visibility = View.INVISIBLE
                        pointImage2?.visibility = View.INVISIBLE
                        pointImage3?.visibility = View.INVISIBLE
                        pointImage4?.visibility = View.INVISIBLE
                        pointImage5?.visibility = View.INVISIBLE
                        pointImage6?.visibility = View.INVISIBLE
                        pointImage7?.visibility = View.INVISIBLE
                        // Each entry's date is looked up in dates and the loop stops at the first
                        // match. An entry whose date is not in dates shows no dot.
                        list.forEach {
                            val size = dates.size
                            if (size > 0) {
                                for (i in 0 until size) {
                                    if (dates[i] == it.date) {
                                        when (i) {
                                            0 -> pointImage1?.visibility = View.VISIBLE
                                            1 -> pointImage2?.visibility = View.VISIBLE
                                            2 -> pointImage3?.visibility = View.VISIBLE
                                            3 -> pointImage4?.visibility = View.VISIBLE
                                            4 -> pointImage5?.visibility = View.VISIBLE
                                            5 -> pointImage6?.visibility = View.VISIBLE
                                            6 -> pointImage7?.visibility = View.VISIBLE
                                        }
                                        break
                                    }
                                }
                            }
                        }
                    } else {
                        var errorMessage = ServerConstants.getErrorMessage(doctorBookInfoResponse.errcode)
                        if (!errorMessage.isNullOrEmpty()) {
                            ToastUtil.toastShortMessage("查询失败:$errorMessage")
                        }else{
                            ToastUtil.toastShortMessage("查询失败" + doctorBookInfoResponse.errmsg)
                        }
                    }
                }
                if (stateUI.showRoomId != null) {
                    val getRoomIdResponse = stateUI.showRoomId
                    if (getRoomIdResponse.errcode == 0) {
                        // The room id completes the extras gathered on the call-icon click.
                        // NEW_TASK is added because the intent is built with the application
                        // context.
                        bundle.putInt("room_id", (getRoomIdResponse.room_id))
                        val intent = Intent(App.CONTEXT, RTCActivity::class.java).apply {
                            putExtras(bundle)
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        startActivity(intent)
                    } else {
                        var errorMessage = ServerConstants.getErrorMessage(getRoomIdResponse.errcode)
                        if (!errorMessage.isNullOrEmpty()) {
                            ToastUtil.toastShortMessage("操作失败:$errorMessage")
                        }else{
                            ToastUtil.toastShortMessage("操作失败" + getRoomIdResponse.errmsg)
                        }
                    }
                }

                // The chat opens whether or not the report succeeded. Only a successful report
                // adds testLink to param.
                if (stateUI.showReport != null) {
                    if (stateUI.showReport.errcode == 0) {
                        val loginUrl = stateUI.showReport.login_url
                        param.putString("testLink", loginUrl)
                    }
                    TUICore.startActivity("TUIC2CChatActivity", param)
                }

            }
        }
    }

    // 检查权限，Android 6.0以上的版本需要
    private fun checkPermission(): Boolean {
        // Runtime checks apply only from Android 6.0 (API 23). Below that, the method returns true
        // at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions: MutableList<String> = ArrayList()
            if (ActivityCompat.checkSelfPermission(
                    App.CONTEXT,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissions.add(Manifest.permission.CAMERA)
            }
            if (ActivityCompat.checkSelfPermission(
                    App.CONTEXT,
                    Manifest.permission.RECORD_AUDIO
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissions.add(Manifest.permission.RECORD_AUDIO)
            }
            if (ActivityCompat.checkSelfPermission(
                    App.CONTEXT,
                    Manifest.permission.READ_PHONE_STATE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissions.add(Manifest.permission.READ_PHONE_STATE)
            }
            // All missing permissions are requested in one call. The result arrives in
            // onRequestPermissionsResult under REQ_PERMISSION_CODE.
            if (permissions.size != 0) {
                requestPermissions(permissions.toTypedArray(), REQ_PERMISSION_CODE)
                return false
            }
        }
        return true
    }

    /**
     * Tells this fragment's permission result apart from others, which are passed to super.
     */
    private val REQ_PERMISSION_CODE = 0x100

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Any denied permission is reported. An empty result means the request was
        // interrupted and is treated as not granted.
        if (requestCode == REQ_PERMISSION_CODE) {
            // Only a toast is shown. The call flow is not resumed here, even when every permission
            // is granted.
            if (grantResults.isNotEmpty()) {
                if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
                    ToastUtil.toastLongMessage("请授权后再使用！")
                }
            } else {
                ToastUtil.toastLongMessage("请授权后再使用")
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }


    /**
     * Layout inflated by BaseVMFragment. It must contain every view id looked up above, or
     * findViewById returns null and those calls fail.
     */
    override fun getLayoutResId(): Int {
        return R.layout.doctor_fragment_booklist
    }

}
