/*
 * Shows a VIP member's profile and remaining service counts, taken from a UserInfo in the fragment
 * arguments, and handles three actions. initData writes into the views that initView looks up, so
 * the views must be bound first. Tapping the consultant row opens the doctor info screen with the
 * user's unionid. The advice row opens an input dialog that sends trimmed text to the server on
 * the IO dispatcher. The quit row deletes stored accounts, blanks the saved profile preferences
 * and restarts at the splash screen.
 */
package com.briveno.mingxintai.ui.userinfo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.setActionButtonEnabled
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.tencent.qcloud.tim.uikit.utils.ToastUtil
import com.briveno.mingxintai.R
import com.briveno.mingxintai.base.BaseActivity
import com.briveno.mingxintai.base.BaseFragment
import com.briveno.mingxintai.data.AppDataBase
import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.UserInfo
import com.briveno.mingxintai.ui.SplashActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The fragment is the click listener for all three action rows, so onClick dispatches on the
 * clicked view's id.
 */
class VipUserFragment : BaseFragment(), View.OnClickListener {


    /**
     * These view references stay null until initView binds them, and later code dereferences them
     * with !!.
     */
    private var ivUserImage: ImageView? = null
    private var tvUserName: TextView? = null
    private var tvVipDate: TextView? = null
    private var tvVipNumber: TextView? = null
    private var tvVoiceTime: TextView? = null
    private var tvUnderLineTime: TextView? = null
    private var tvVideoTime: TextView? = null
    /**
     * Holds the profile read from the arguments in initData; the click handlers read it as well,
     * so they rely on initData having run.
     */
    private var userInfo: UserInfo? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_vipuser
    }

    override fun initView() {
        // The back arrow pops the navigation back stack instead of finishing the activity.
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                nav()!!.popBackStack()
            }

        })
        ivUserImage = requireView().findViewById(R.id.ivUserImage)
        tvUserName = requireView().findViewById(R.id.tvUserName)
        tvVipDate = requireView().findViewById(R.id.tvVipDate)
        tvVipNumber = requireView().findViewById(R.id.tvVipNumber)
        tvVoiceTime = requireView().findViewById(R.id.tvVoiceTime)
        tvUnderLineTime = requireView().findViewById(R.id.tvUnderLineTime)
        tvVideoTime = requireView().findViewById(R.id.tvVideoTime)
        requireView().findViewById<RelativeLayout>(R.id.rlMyConsultantBg).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlQuit).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlAddAdviceBg).setOnClickListener(this)
    }

    override fun initData() {
        // The key must match the one the caller used when it put the parcelable into the arguments
        // bundle.
        userInfo = arguments?.getParcelable("userInfo")
        // CircleCrop makes Glide draw the avatar as a circle.
        Glide.with(this).load(userInfo!!.head_img_url)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(ivUserImage!!)
        tvUserName!!.text = userInfo!!.name
        tvVipDate!!.text = userInfo!!.vip_expire_time
        tvVipNumber!!.text = userInfo!!.vip_num
        // The remaining counts are numbers, so each is converted with toString, because text takes
        // a CharSequence.
        tvVideoTime!!.text = userInfo!!.remain_video_treat_num.toString()
        tvVoiceTime!!.text = userInfo!!.remain_phone_treat_num.toString()
        tvUnderLineTime!!.text = userInfo!!.remain_ul_consult_num.toString()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.rlMyConsultantBg -> {
                //跳转咨询师界面
                var bundle = Bundle()
                bundle.putString("unionid", userInfo!!.unionid)
                bundle.putInt("side", 2) //我的咨询师
                // The doctor info screen receives the user's unionid and the side value through
                // this bundle.
                nav()!!.navigate(R.id.doctorInfoFragment, bundle)
            }

            R.id.rlAddAdviceBg -> {
                MaterialDialog(requireContext()).show {
                    title(R.string.add_advice)
                    // The callback runs on each text change and keeps the error and the confirm
                    // button in step with the 64-character limit: at 64 characters confirm stays
                    // enabled, and at 65 it is disabled and the error shows.
                    input(
                        hintRes = R.string.advice,
                        maxLength = 64
                    ) { dialog, text ->
                        dialog.getInputField().error =
                            if (text.length <= 64) null else "输入的字不能超过64个字符"
                        dialog.setActionButtonEnabled(WhichButton.POSITIVE, text.length <= 64)
                    }
                    // Only the trimmed text is used, so input of three spaces trims to length 0
                    // and shows the input_not_null toast without sending a request.
                    positiveButton(R.string.confirm, click = {
                        val advice = it.getInputField().text.toString()
                        val trimAdvice = advice.trim()
                        if(trimAdvice.length>0) {
                            GlobalScope.launch(Dispatchers.Main) {
                                // The cast needs the host activity to be a BaseActivity, which
                                // provides showProgressBar and closeProgressBar.
                                var mActivity = activity as BaseActivity
                                mActivity.showProgressBar("正在提交中，请稍后")
                                // The advice request runs on IO. The result is handed back to Main
                                // for the UI updates; a failed request closes the progress bar and
                                // shows its message.
                                try {
                                    withContext(Dispatchers.IO) {
                                        // The unionid is force-unwrapped here, so a null one
                                        // throws inside the try and is handled by the catch below
                                        // like a network failure.
                                        var adviceBackResponse = RetrofitClient.getService()
                                            .writeAdvice(userInfo!!.unionid!!, trimAdvice)
                                        withContext(Dispatchers.Main) {
                                            mActivity.closeProgressBar()
                                            // The progress bar is closed first, and then the
                                            // server's msg is shown for any response code.
                                            if (adviceBackResponse.code == 200) {
                                                ToastUtil.toastShortMessage(adviceBackResponse.msg)
                                            } else {
                                                ToastUtil.toastShortMessage(adviceBackResponse.msg)
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    mActivity.closeProgressBar()
                                    ToastUtil.toastShortMessage(e.message)
                                }
                            }
                        }else{
                            ToastUtil.toastShortMessage(getString(R.string.input_not_null))
                        }
                    })
                    // With single-line mode turned off, longer advice wraps inside the input
                    // field.
                    getInputField().setSingleLine(false)
                }
            }
            R.id.rlQuit -> {
                // The logout confirmation appears as a wrap-content bottom sheet with rounded
                // corners.
                MaterialDialog(context!!,
                    BottomSheet(LayoutMode.WRAP_CONTENT)).show {
                    cornerRadius(16f)
                    title(R.string.quit_sure)
                    positiveButton(R.string.confirm, click = {
                        GlobalScope.launch(Dispatchers.Main) {
                            withContext(Dispatchers.IO) {
                                // The database work runs on the IO dispatcher, and each row
                                // returned by queryAll is deleted in turn.
                                AppDataBase.getInstance(context).accountDao.queryAll().forEach {
                                    AppDataBase.getInstance(context).accountDao.deleteAccount(it)
                                }
                                val sharedPreferences =
                                    context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                                val editor = sharedPreferences.edit()
                                // The saved head_url and name are overwritten with empty strings
                                // instead of being removed. commit writes synchronously, which
                                // does not block the UI because this block runs on IO.
                                editor.putString("head_url", "")
                                editor.putString("name", "")
                                editor.commit()
                                // The splash screen is started and this activity finished only
                                // after the data is cleared, and on Main, so the app restarts in a
                                // logged-out state.
                                withContext(Dispatchers.Main) {
                                    context.startActivity(
                                        Intent(
                                            context,
                                            SplashActivity::class.java
                                        )
                                    ) //跳到欢迎页 重新登录
                                    activity!!.finish()
                                }
                            }
                        }
                    })
                    negativeButton(R.string.cancel)
                    // Binding the dialog to this fragment's lifecycle dismisses it when the
                    // fragment is destroyed.
                    lifecycleOwner(this@VipUserFragment)
                }
            }
        }
    }
}
