/*
 * Shows a doctor's profile summary (avatar, titles, directions, domain) and opens separate edit
 * screens for each part. initData takes the token and user id from the activity-shared ViewModel,
 * and initView wires the click handlers and draws the cached profile through renewView. A new
 * avatar goes through a chain of calls: it is cropped to a square, shown at once and uploaded. The
 * returned image URL is then saved as the "image" field, and a successful save triggers a profile
 * fetch. Each successful fetch replaces the locally stored login user, updates the shared profile
 * and the IM self-profile when the image changed, and redraws.
 */
package com.briveno.mingxintai.ui.doctorfragment

import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.yalantis.ucrop.UCrop
import com.briveno.mingxintai.R
import com.briveno.mingxintai.base.BaseVMFragment
import com.briveno.mingxintai.data.AppDataBase
import com.briveno.mingxintai.data.LoginUserInfo
import com.briveno.mingxintai.ui.viewmodule.ShareViewModel
import com.briveno.mingxintai.ui.viewmodule.UserInfoViewModel
import com.briveno.mingxintai.util.DateUtils
import com.briveno.mingxintai.util.GlideEngine
import com.briveno.mingxintai.util.ServerConstants
import com.briveno.mingxintai.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.getViewModel

class DoctorInfoConfigFragment : BaseVMFragment<UserInfoViewModel>() {
    override fun getLayoutResId() = R.layout.doctor_fragment_info_config

    override fun initVM() = getViewModel<UserInfoViewModel>()
    /**
     * Starts false and is set true only after a successful set response; from then on every
     * successful profile fetch pops this screen.
     */
    var configSuccess = false
    val mShareViewmodel: ShareViewModel by activityViewModels()
    val TAG = "MyInfoConfigFragment"
    /**
     * Filled once in initData and reused for every upload, set and fetch request below.
     */
    private var access_token = ""
    private var user_id = ""
    /**
     * These views stay null until initView looks them up, so the safe calls in renewView do
     * nothing before then.
     */
    var domainDescTv: TextView? = null
    var headDescTV: TextView? = null
    var directionDescTV: TextView? = null
    var userInfo: LoginUserInfo? = null
    var user_nick = ""
    var user_name = ""
    var gender = 1
    var family = ""
    var imageUrl = ""
    var phone_temp = ""
    override fun initData() {
        // The !! throws a NullPointerException if the shared ViewModel has no account info at this
        // point.
        access_token = mShareViewmodel.accountInfo!!.access_token
        user_id = mShareViewmodel.accountInfo!!.user_id
    }

    override fun initView() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
           nav()!!.popBackStack()
        }

        headDescTV = requireView().findViewById(R.id.head_desc_tv)
        directionDescTV = requireView().findViewById(R.id.direction_desc_tv)
        domainDescTv = requireView().findViewById(R.id.domain_desc_tv)

        requireView().findViewById<RelativeLayout>(R.id.my_icon_rl).setOnClickListener {
            // Opens the gallery for images only and allows one selection, which is passed through
            // the crop engine below.
            PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage()) //图片、视频、音频选择 选择类型
                .setMaxSelectNum(1)
                .setImageEngine(GlideEngine().createGlideEngine())
                .setCropEngine { fragment, srcUri, destinationUri, dataSource, requestCode ->
                    val options = UCrop.Options()

                    // Forces a 1:1 crop and caps the result at 200x200 pixels before it is
                    // uploaded.
                    UCrop.of(srcUri, destinationUri, dataSource)
                        .withAspectRatio(1f, 1f)
                        .withMaxResultSize(200, 200)
                        .start(fragment.requireActivity(), fragment, requestCode)
                }
                .forResult(object : OnResultCallbackListener<LocalMedia?> {
                    override fun onResult(result: java.util.ArrayList<LocalMedia?>?) {
                        //选择后的视频或图片
                        if (result != null && result.size == 1) {
                            val media = result[0]
                            // cutPath is the cropped file's path; the !! throws if the crop
                            // produced no path.
                            val imagePath: String = media?.cutPath!!
                            // Shows the local crop as a preview without the circle crop that
                            // renewView applies, until the refreshed profile redraws it.
                            Glide.with(requireContext())
                                .load(media?.cutPath)
                                .placeholder(R.mipmap.user_image)
                                .into(requireView().findViewById<ImageView>(R.id.userImage))

                            //上传头像
                            mViewModel.doUpload(access_token, imagePath)
                        }
                    }

                    override fun onCancel() {}
                })

        }

        // Each row opens its own edit screen; when the shared uiState reports showChanged, the
        // observer in startObserve refetches the profile.
        requireView().findViewById<RelativeLayout>(R.id.my_head_info_rl).setOnClickListener {
        nav()!!.navigate(R.id.doctorInfoTitleFragment)
        }

        requireView().findViewById<RelativeLayout>(R.id.my_direction_info_rl).setOnClickListener {
            nav()!!.navigate(R.id.doctorInfoDirectionFragment)
        }

        requireView().findViewById<RelativeLayout>(R.id.my_domain_info_rl).setOnClickListener {
            nav()!!.navigate(R.id.doctorInfoDomainFragment)
        }

        requireView().findViewById<RelativeLayout>(R.id.my_brief_info_rl).setOnClickListener {
            nav()!!.navigate(R.id.doctorInfoBriefFragment)
        }
        // The first draw uses the profile already cached in the shared ViewModel, before any
        // network fetch.
        renewView()
    }

    fun renewView() {
        // If the shared profile is null, the avatar falls back to the placeholder and all three
        // texts end up empty or null.
        userInfo = mShareViewmodel.loginUserInfo
            Glide.with(requireContext())
                .load(userInfo?.image)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.mipmap.user_image)
                .into(requireView().findViewById<ImageView>(R.id.userImage))
        // Splits on single spaces, so consecutive spaces produce empty entries that add a bare
        // "、".
        val titles: List<String>? = userInfo?.title?.split(" ")
        val directions: List<String>? = userInfo?.direction?.split(" ")

        //用“、”拼接，累计满10个字后停止
        var headStr = ""
        // Example: titles ["abcd","efgh","ij","kl"] add up to lengths 4, 8 and then 10, so the
        // loop stops after "ij" with "abcd、efgh、ij". A list that ends below 10 characters keeps a
        // trailing "、", as in ["ab"] giving "ab、".
        var titleLength = 0
        for (title in titles.orEmpty()) {
            headStr += title
            titleLength += title.length
            if (titleLength >= 10) {
                break
            }
            headStr += "、"
        }
        headDescTV?.text = headStr

        // Same rule as titles: entries are joined with "、" and the loop stops once the total
        // length reaches 10.
        var directionStr = ""
        var directionLength = 0
        for (direction in directions.orEmpty()) {
            directionStr += direction
            directionLength += direction.length
            if (directionLength >= 10) {
                break
            }
            directionStr += "、"
        }
        directionDescTV?.text = directionStr
        // The domain is shown as stored, without splitting or truncation.
        domainDescTv?.text = userInfo?.domain
    }

    override fun startObserve() {

        // A change reported through the shared state makes this screen fetch the profile from the
        // server again.
        mShareViewmodel.uiState.observe(viewLifecycleOwner) {
            if (it.showChanged) {
                mViewModel.getUserInfo(access_token, user_id)
            }
        }
        mViewModel.uiState.observe(viewLifecycleOwner) {
            if (it.showLoading) {
                showProgressBar(it.loadingText)
            } else {
                closeProgressBar()
            }

            // Errors are toasted only once loading has finished, and messages that contain
            // "success" are not shown.
            if (!it.showLoading && !TextUtils.isEmpty(it.showError)) {
                if (!it.showError!!.contains("success")) {
                    ToastUtil.toastShortMessage(it.showError)
                }
            }

            it.showGetInfo?.let {
                if (it.errcode == 0) {
                    // Runs in the view's lifecycle scope, so the work is dropped if the view is
                    // destroyed first.
                    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                        // Every stored login user is deleted before the insert, so afterwards the
                        // table holds only the freshly fetched profile.
                        val loginUserList =
                            AppDataBase.getInstance(requireContext()).loginUserDao.queryAll()
                        loginUserList.forEach {
                            AppDataBase.getInstance(requireContext()).loginUserDao.deleteUser(it)
                        }
                        val loginUserInfo = LoginUserInfo(
                            errcode = it.errcode,
                            errmsg = it.errmsg,
                            id = it.id,
                            nick = it.nick,
                            name = it.name,
                            image = it.image,
                            gender = it.gender,
                            phone = it.phone,
                            birthday = it.birthday,
                            family = it.family,
                            role = it.role,
                            title = it.title,
                            direction = it.direction,
                            domain = it.domain,
                            brief = it.brief,
                            address = it.address,
                            work_start = it.work_start,
                            times = it.times,
                            duration = it.duration,
                            followers = it.followers,
                            min_price = it.min_price,
                            new = it.new
                        )
                        AppDataBase.getInstance(requireContext()).loginUserDao.insert(
                            loginUserInfo
                        )
                        // userInfo still holds the profile from the last renewView, so the IM
                        // profile is pushed only when the avatar URL changed.
                        if (userInfo?.image != it.image) {
                            var selfInfo = V2TIMUserFullInfo()
                            var user: String = V2TIMManager.getInstance().loginUser
                            val users = ArrayList<String>()
                            users.add(user)
                            V2TIMManager.getInstance().getUsersInfo(users, object : V2TIMValueCallback<List<V2TIMUserFullInfo>> {
                                override fun onSuccess(v2TIMUserFullInfos: List<V2TIMUserFullInfo>) {
                                    if (selfInfo != null) {
                                        selfInfo = v2TIMUserFullInfos[0]
                                    }
                                }

                                override fun onError(code: Int, desc: String) {

                                }
                            })
                            // Builds the IM self-profile from the fetched data: avatar URL, name
                            // if present and otherwise nick, birthday and gender.
                            selfInfo.faceUrl = it.image
                            if (it.name.isNullOrEmpty()) {
                                selfInfo.nickname = it.nick
                            } else {
                                selfInfo.nickname = it.name
                            }
                            // A missing birthday is sent as 1970-01-01, parsed with the same
                            // yyyy-MM-dd pattern as real values.
                            if(it.birthday.isNullOrEmpty()) {
                                selfInfo.birthday = DateUtils.getDateFromStr("1970-01-01", "yyyy-MM-dd")
                            } else {
                                selfInfo.birthday = DateUtils.getDateFromStr(it.birthday, "yyyy-MM-dd")
                            }
                            selfInfo.gender = it.gender
                            V2TIMManager.getInstance().setSelfInfo(selfInfo, object : V2TIMCallback {
                                override fun onSuccess() {
                                }

                                // An IM save failure is only logged and toasted with its code; the
                                // local database and shared profile are still updated.
                                override fun onError(code: Int, desc: String) {
                                    Log.i(TAG, "save userinfo failed $code")
                                    ToastUtil.toastShortMessage("保存用户信息失败 $code")
                                }

                            })
                        }
                        // The shared profile must be replaced before renewView, because renewView
                        // reads from it.
                        mShareViewmodel.loginUserInfo = loginUserInfo

                        renewView()

                    }
                    // Checked on the main thread right after the coroutine is launched, so a pop
                    // can be requested while the database work is still running.
                    if (configSuccess) {
                        nav()?.popBackStack()
                    }
                } else {
                    // The error-code table's message is preferred; if it has none for this code,
                    // the server's errmsg is shown instead.
                    var errStr = ServerConstants.getErrorMessage(it.errcode)
                    if (!errStr.isNullOrEmpty()) {
                        ToastUtil.toastShortMessage("获取用户信息失败:" + errStr)
                    } else {
                        ToastUtil.toastShortMessage("获取用户信息失败" + it.errmsg)
                    }
                }
            }

            it.showImageUrl?.let {
                // The second step of the avatar chain: the uploaded URL is stored as the profile's
                // "image" field.
                mViewModel.setDoctorInfo(access_token, "image", it)
            }

            it.showSetInfo?.let {
                // A successful set leads to a refetch and sets configSuccess, so the next
                // successful fetch closes this screen.
                if (it.errcode == 0) {
                    mViewModel.getUserInfo(access_token, user_id)
                    configSuccess = true
                } else {
                    var errStr = ServerConstants.getErrorMessage(it.errcode)
                    if (!errStr.isNullOrEmpty()) {
                        ToastUtil.toastShortMessage("设置失败:" + errStr)
                    } else {
                        ToastUtil.toastShortMessage("设置失败:" + it.errmsg)
                    }
                }
            }
        }
    }

}
