/*
 * Edits the logged-in user's profile (nickname, name, family name, gender and avatar) and saves it
 * through UserInfoViewModel. Saving either calls setUserInfo directly or first uploads a cropped
 * avatar, and the returned image URL then triggers setUserInfo. A successful set triggers
 * getUserInfo. The fetched profile replaces the single local database row, is published on the
 * shared activity view model, and is pushed to the Tencent IM self profile. The form is then
 * refilled, and once a set has succeeded the screen pops itself.
 */
package com.briveno.mingxintai.ui.fragment

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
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

/**
 * mViewModel is the UserInfoViewModel returned by initVM, and its uiState drives every network
 * result handled in startObserve.
 */
class MyInfoConfigFragment : BaseVMFragment<UserInfoViewModel>(){

    val TAG = "MyInfoConfigFragment"

    /**
     * Filled from the shared account info in initData; until then any request would carry empty
     * strings.
     */
    private var access_token = ""
    private var user_id = ""

    /**
     * Activity-scoped, so the login user info and the changed flag set here are visible to other
     * fragments of the same activity.
     */
    val mShareViewmodel: ShareViewModel by activityViewModels()

    var userInfo: LoginUserInfo? = null

    /**
     * Path of the cropped avatar file; empty means no new avatar was picked, so saving skips the
     * upload step.
     */
    var head_img_local_path = ""
    /**
     * The nickname, name, gender and family values are captured on the save click and kept in
     * fields because the upload result arrives later in the observer and must reuse them for
     * setUserInfo.
     */
    var user_nick = ""
    var user_name = ""
    var gender = 1

    var family = ""

    var imageUrl = ""

    var nick_et:EditText? = null
    var name_et:EditText? = null
    var family_name_et:EditText? = null
    var head_img_view:ImageView? = null

    /**
     * Phone from the last renewView, passed back unchanged to setUserInfo; this screen only links
     * to phone binding and never edits it.
     */
    var phone_temp = ""

    /**
     * Set after a successful setUserInfo; the next successful getUserInfo result then pops this
     * screen.
     */
    var configSuccess = false

    override fun getLayoutResId(): Int {
        return R.layout.fragment_my_info_config
    }

    override fun initVM(): UserInfoViewModel {
        return getViewModel()
    }

    override fun initView() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener{
            nav()!!.popBackStack()
        }

        requireView().findViewById<Button>(R.id.sure_btn).setOnClickListener{
            // Nickname and name are required; family name may be empty.
            if(nick_et?.text.toString().isEmpty()){
                ToastUtil.toastShortMessage("昵称不能为空")
                return@setOnClickListener
            }
            if(name_et?.text.toString().isEmpty()){
                ToastUtil.toastShortMessage("姓名不能为空")
                return@setOnClickListener
            }

            user_nick = nick_et?.text.toString()
            user_name = name_et?.text.toString()
            family = family_name_et?.text.toString()

            // Gender codes: 2 when radio_2 is checked, otherwise 1, matching the mapping used in
            // renewView.
            gender = if(requireView().findViewById<RadioButton>(R.id.radio_2).isChecked){
                2
            }else{
                1
            }

            // Without a new avatar the existing image URL from userInfo is sent; otherwise the
            // upload runs first and its URL is sent from the observer.
            if(head_img_local_path.isEmpty()){
                mViewModel.setUserInfo(access_token,user_nick,user_name,gender,family,userInfo!!.image,phone_temp)
            }else{
                mViewModel.doUpload(access_token,head_img_local_path)
            }
        }

        head_img_view = requireView().findViewById<ImageView>(R.id.icon_img)

        head_img_view?.setOnClickListener {

            // Picks one image from the gallery and crops it with UCrop to a 1:1 square no larger
            // than 200x200 pixels.
            PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setMaxSelectNum(1)
                .setImageEngine(GlideEngine().createGlideEngine())

                // 裁剪
                .setCropEngine { fragment, srcUri, destinationUri, dataSource, requestCode ->
                    val options = UCrop.Options()
                    // 启动UCrop，也可自行调用uCrop.start方法启动
                    val uCrop = UCrop.of(srcUri, destinationUri, dataSource)
                        .withAspectRatio(1f, 1f)
                        .withMaxResultSize(200, 200)


                    uCrop.start(fragment.requireActivity(), fragment, requestCode)


                }
                    // 结果回调
                .forResult(object : OnResultCallbackListener<LocalMedia?> {
                    override fun onResult(result: java.util.ArrayList<LocalMedia?>?) {
                        // Only a single result is used; cutPath is the cropped file, which is both
                        // previewed and stored for upload.
                        if (result != null && result.size == 1) {
                            val media = result[0]
                            // 当前裁剪路径
                            head_img_local_path = media?.cutPath!!
                            Glide.with(requireContext())
                                .load(media?.cutPath)
                                .placeholder(R.mipmap.user_image)
                                .into(requireView().findViewById<ImageView>(R.id.icon_img))


                        }
                    }

                    override fun onCancel() {
                    }
                })
        }

        // The change link and the bind link both lead to the same phone binding screen.
        requireView().findViewById<TextView>(R.id.change_phone_tv).setOnClickListener{
            nav()!!.navigate(R.id.phoneBindFragment)
        }
        requireView().findViewById<TextView>(R.id.bind_go_tv).setOnClickListener{
            nav()!!.navigate(R.id.phoneBindFragment)
        }

        nick_et = requireView().findViewById<EditText>(R.id.nick_info_et)
        name_et = requireView().findViewById<EditText>(R.id.name_info_et)
        family_name_et = requireView().findViewById<EditText>(R.id.home_name_et)

        // Field references are assigned above, so renewView can fill them.
        renewView()

    }

    /**
     * Refills the form from the login info held by the shared view model; it throws if that info
     * is null. It also stores phone and gender so a save without edits resends them.
     */
    fun renewView(){
        userInfo = mShareViewmodel.getLoginUserInfo()
        nick_et?.setText(userInfo!!.nick)
        name_et?.setText(userInfo!!.name)
        family_name_et?.setText(userInfo!!.family)

        // Any gender other than 2 selects radio_1. For example, 0 shows as radio_1 and saves back
        // as 1.
        if(userInfo?.gender == 2){
            requireView().findViewById<RadioButton>(R.id.radio_2).isChecked = true
        }else{
            requireView().findViewById<RadioButton>(R.id.radio_1).isChecked = true
        }

        Glide.with(requireContext())
            .load(userInfo?.image)
            .placeholder(R.mipmap.user_image)
            .into(requireView().findViewById<ImageView>(R.id.icon_img))

        // With no phone the number and change link are hidden and the bind link shown; with a
        // phone the reverse. INVISIBLE keeps the layout space.
        if(userInfo!!.phone.isNullOrEmpty()){
            requireView().findViewById<TextView>(R.id.phone_number_tv).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.change_phone_tv).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.bind_go_tv).visibility = View.VISIBLE
        }else{
            requireActivity().findViewById<TextView>(R.id.phone_number_tv).text = userInfo?.phone
            requireView().findViewById<TextView>(R.id.phone_number_tv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.change_phone_tv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.bind_go_tv).visibility = View.INVISIBLE
        }

        phone_temp = userInfo!!.phone
        gender = userInfo!!.gender

    }

    /**
     * Reads credentials and starts the first profile fetch; the result arrives through the
     * observer in startObserve.
     */
    override fun initData() {
        access_token = mShareViewmodel.accountInfo!!.access_token
        user_id = mShareViewmodel.accountInfo!!.user_id
        mViewModel.getUserInfo(access_token,user_id)
    }

    override fun startObserve() {
        // A non-empty showPhone on the shared state is treated as a phone change made elsewhere,
        // so the profile is fetched again.
        mShareViewmodel.uiState.observe(viewLifecycleOwner){
            if(!it.showPhone.isNullOrEmpty()){
                mViewModel.getUserInfo(access_token,user_id)
            }

        }
        // One emission may carry several results; they are handled in order: fetched profile,
        // uploaded image URL, then set result.
        mViewModel.uiState.observe(viewLifecycleOwner){
            if(it.showLoading){
                showProgressBar(it.loadingText)
            }else{
                closeProgressBar()
            }

            // Errors are toasted only after loading ends, and messages containing "success" are
            // not shown as errors.
            if(!it.showLoading&&!TextUtils.isEmpty(it.showError) && !(it.showError!!).contains("success")){
                ToastUtil.toastShortMessage(it.showError)
            }

            val loginUserInfo = it.showGetInfo
            if(loginUserInfo!=null){
                // errcode 0 is success; any other code is looked up in ServerConstants below.
                if(loginUserInfo.errcode == 0){
                    //相关信息保存到数据库
                    //先清空表单
                    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                        // Every stored row is deleted before the insert, so the table holds
                        // exactly one login user after this block.
                        var oldList =
                            AppDataBase.getInstance(
                                requireContext()).getLoginUserDao().queryAll()
                        if(oldList != null){
                            for(oldinfo in oldList){
                                AppDataBase.getInstance(
                                    requireContext()).getLoginUserDao().deleteUser(oldinfo)
                            }
                        }
                        // Copies every field of the server response into a new entity whose first
                        // argument is 0.
                        val localLoginUserInfo =
                            LoginUserInfo(
                                0,
                                loginUserInfo.errcode,
                                loginUserInfo.errmsg,
                                loginUserInfo.id,
                                loginUserInfo.nick,
                                loginUserInfo.name,
                                loginUserInfo.image,
                                loginUserInfo.gender,
                                loginUserInfo.phone,
                                loginUserInfo.birthday,
                                loginUserInfo.family,
                                loginUserInfo.role,
                                loginUserInfo.title,
                                loginUserInfo.direction,
                                loginUserInfo.domain,
                                loginUserInfo.brief,
                                loginUserInfo.address,
                                loginUserInfo.work_start,
                                loginUserInfo.times,
                                loginUserInfo.duration,
                                loginUserInfo.followers,
                                loginUserInfo.min_price,loginUserInfo.new
                            )
                        AppDataBase.getInstance(requireContext()).getLoginUserDao().insert(localLoginUserInfo)

                        //提供给其他UI界面显示
                        mShareViewmodel.setLoginUserInfo(localLoginUserInfo)
                        // Marks the shared profile as changed for other screens observing it.
                        mShareViewmodel.setChanged(true)

                        //修改头像和昵称
                        var v2TIMUserFullInfo = V2TIMUserFullInfo()
                        // getUsersInfo reports through a callback, and its onSuccess reassigns
                        // v2TIMUserFullInfo to the first returned entry; the fields set below go
                        // on whichever object the variable holds at that moment.
                        var selfUserID = V2TIMManager.getInstance().loginUser
                        var list_user = ArrayList<String>()
                        list_user.add(selfUserID)
                        V2TIMManager.getInstance().getUsersInfo(list_user,object :V2TIMValueCallback<List<V2TIMUserFullInfo>> {
                            override fun onError(code: Int, desc: String) {

                            }

                            override fun onSuccess(v2TIMUserFullInfos: List<V2TIMUserFullInfo>) {
                                v2TIMUserFullInfo = v2TIMUserFullInfos[0]!!
                            }
                        })

                        v2TIMUserFullInfo.faceUrl = loginUserInfo.image
                        // The IM nickname prefers the real name. For example, name "" and nick
                        // "Li" give "Li", while name "Wang" gives "Wang".
                        if(loginUserInfo.name.isNullOrEmpty()){
                            v2TIMUserFullInfo.nickname = loginUserInfo.nick
                        }else{
                            v2TIMUserFullInfo.nickname = loginUserInfo.name
                        }

                        // Birthday is parsed as yyyy-MM-dd; when absent, 1970-01-01 is sent.
                        if(!loginUserInfo.birthday.isNullOrEmpty()){
                            v2TIMUserFullInfo.birthday = DateUtils.getDateFromStr(loginUserInfo.birthday,"yyyy-MM-dd");
                        }else{
                            v2TIMUserFullInfo.birthday = DateUtils.getDateFromStr("1970-01-01","yyyy-MM-dd");
                        }

                        v2TIMUserFullInfo.gender = loginUserInfo.gender
                        // A failure is logged and toasted with its code, while success is silent;
                        // the local database and shared state are already updated either way.
                        V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo,object :V2TIMCallback {
                            override fun onError(code: Int, desc: String) {
                                Log.i(TAG,"save userinfo failed $code");
                                ToastUtil.toastShortMessage("保存用户信息失败 $code")
                            }

                            override fun onSuccess() {
                            }
                        })
                        // Refills the form from the info just stored on the shared view model.
                        renewView()
                    }

                    // configSuccess was set by an earlier successful set, so this fetch is the
                    // confirming one and the screen closes.
                    if(configSuccess){
                        nav()!!.popBackStack()
                    }
                }else{
                    // Prefers the mapped message for the code and falls back to the server errmsg
                    // when no mapping exists.
                    val errorMsg =
                        ServerConstants.getErrorMessage(loginUserInfo.errcode)
                    if(!errorMsg.isNullOrEmpty()){
                        ToastUtil.toastShortMessage("获取用户信息失败:$errorMsg")
                    }else{
                        ToastUtil.toastShortMessage("获取用户信息失败${loginUserInfo.errmsg}")
                    }
                }
            }

            //上传头像
            val url = it.showImageUrl
            // A non-null URL means the avatar upload finished, and the profile is saved with it
            // and the values captured on the click.
            if(url != null){
                //也设置个人信息
                mViewModel.setUserInfo(access_token,user_nick,user_name,gender,family,url,phone_temp)
            }

            val setInfoResult = it.showSetInfo
            if(setInfoResult!=null){
                // On success the profile is fetched again and the flag is raised, so that fetch's
                // result stores the data and then pops the screen.
                if(setInfoResult.errcode == 0){
                    mViewModel.getUserInfo(access_token,user_id)
                    ToastUtil.toastShortMessage("设置成功")
                    configSuccess = true

                }else{
                    val errorMsg =
                        ServerConstants.getErrorMessage(setInfoResult.errcode)
                    if(!errorMsg.isNullOrEmpty()){
                       ToastUtil.toastShortMessage("设置失败:$errorMsg")
                    }else{
                        ToastUtil.toastShortMessage("设置失败${setInfoResult.errmsg}")
                    }
                }
            }
        }
    }


}
