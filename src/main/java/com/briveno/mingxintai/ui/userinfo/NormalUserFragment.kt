/*
 * Shows a regular user's profile from a UserInfo passed in the fragment arguments, and handles
 * three rows: opening the consultant page, submitting advice and logging out. initView binds the
 * views and click handlers, initData then fills in the avatar and name, and onClick dispatches on
 * the clicked view's id. Logout deletes every stored account and blanks the user_info preferences
 * on the IO dispatcher, then restarts at SplashActivity. Advice is sent through RetrofitClient
 * while the host activity shows a progress bar.
 */
package com.briveno.mingxintai.ui.userinfo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.edit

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
 * 描述：普通用户 个人信息页面
 */
class NormalUserFragment : BaseFragment(), View.OnClickListener {

    /**
     * Read from the "userInfo" argument in initData; the consultant and advice actions later
     * dereference it with !!, so they depend on initData having run.
     */
    private var userInfo: UserInfo? = null
    /**
     * Both view fields are set in initView and used with !! in initData, so initView must run
     * first or initData throws.
     */
    private var ivUserImage: ImageView? = null
    private var tvUserName: TextView? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_normaluser
    }

    override fun initView() {
        //返回
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener { nav()!!.popBackStack() }

        ivUserImage = requireView().findViewById(R.id.ivUserImage)
        tvUserName = requireView().findViewById(R.id.tvUserName)

        //我的咨询师
        requireView().findViewById<RelativeLayout>(R.id.rlMyConsultantBg).setOnClickListener(this)
        //退出
        requireView().findViewById<RelativeLayout>(R.id.rlQuit).setOnClickListener(this)
        //提交建议
        requireView().findViewById<RelativeLayout>(R.id.rlAddAdviceBg).setOnClickListener(this)
    }

    override fun initData() {
        // A missing "userInfo" argument leaves this null, and the !! on the next lines then
        // throws.
        userInfo = arguments?.getParcelable("userInfo")
        Glide.with(this)
            .load(userInfo!!.head_img_url)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))//圆形裁剪
            .into(ivUserImage!!)
        tvUserName!!.text = userInfo!!.name
    }

    override fun onClick(v: View?) {
        // The three rows registered in initView share this listener, so each id handled here must
        // match one passed setOnClickListener(this) there.
        when (v!!.id) {
            R.id.rlQuit -> {
                //退出登录
                MaterialDialog(context!!, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
                    cornerRadius(16f)
                    title(R.string.quit_sure)
                    positiveButton(R.string.confirm) {
                        //清除数据中保存的用户信息
                        GlobalScope.launch(Dispatchers.Main) {
                            withContext(Dispatchers.IO) {
                                val accounts =
                                    AppDataBase.getInstance(context).getAccountDao().queryAll()
                                // Each account is deleted one row at a time, so an empty table
                                // deletes nothing and logout still goes on.
                                for (account in accounts) {
                                    AppDataBase.getInstance(context).getAccountDao()
                                        .deleteAccount(account)
                                }
                                context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                                    .edit(commit = true) {
                                        putString(
                                            "head_url",
                                            ""
                                        )
                                        putString("name", "")
                                    }

                                // Starting the activity and finishing the current one must happen
                                // on the main thread, so this switches back from IO.
                                withContext(Dispatchers.Main) {
                                    context.startActivity(
                                        Intent(
                                            context,
                                            SplashActivity::class.java
                                        )
                                    )
                                    activity!!.finish()
                                }
                            }
                        }
                    }
                    negativeButton(R.string.cancel)
                    // Binds the dialog to this fragment's lifecycle, so the dialog does not
                    // outlive the fragment's view.
                    lifecycleOwner(this@NormalUserFragment)
                }
            }
            R.id.rlMyConsultantBg -> {
                //我的 咨询师
                val args = Bundle()
                args.putString("unionid", userInfo!!.unionid)
                // The consultant page reads the user's unionid together with this fixed side
                // value.
                args.putInt("side", 2)
                nav()!!.navigate(R.id.doctorInfoFragment, args)
            }
            R.id.rlAddAdviceBg -> {
                //提交建议
                MaterialDialog(requireContext()).show {
                    title(R.string.add_advice)
                    // maxLength caps the field at 64 characters. The callback also checks the
                    // length on each change: at 65 characters it sets the error text and disables
                    // the confirm button, and at 64 or fewer it clears both.
                    input(
                        hintRes = R.string.advice,
                        maxLength = 64
                    ) {dialog, text ->
                        val inputField = dialog.getInputField()
                        val isValid = text.length <= 64
                        inputField.error = if (isValid) null else "输入的字不能超过64个字符"
                        dialog.setActionButtonEnabled(WhichButton.POSITIVE, isValid)
                    }
                    positiveButton(R.string.confirm) {
                        // Trimming means input made only of spaces counts as empty and gets the
                        // "input not null" toast instead of a request.
                        val text = getInputField().text.toString().trim()
                        if (text.isNotEmpty()) {
                            GlobalScope.launch(Dispatchers.Main) {
                                // The progress bar is shown on the main thread before the request,
                                // and closed on the main thread once the response arrives or the
                                // request fails.
                                val baseActivity = activity as BaseActivity
                                // The progress bar is shown on the main thread before the try, so
                                // both the success path and the catch path have to close it.
                                baseActivity.showProgressBar("正在提交中，请稍后")
                                try {
                                    // An exception thrown inside this IO block, such as a network
                                    // failure, comes back out of withContext. It is caught below
                                    // on the main thread, where its message is shown as a toast.
                                    withContext(Dispatchers.IO) {
                                        val response =
                                            RetrofitClient.getService().writeAdvice(
                                                userInfo!!.unionid!!,
                                                text
                                            )
                                        withContext(Dispatchers.Main) {
                                            baseActivity.closeProgressBar()
                                            if (response.code == 200) {
                                                ToastUtil.toastShortMessage(response.msg)
                                            } else {
                                                ToastUtil.toastShortMessage(response.msg)
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    baseActivity.closeProgressBar()
                                    ToastUtil.toastShortMessage(e.message)
                                }
                            }
                        } else {
                            ToastUtil.toastShortMessage(getString(R.string.input_not_null))
                        }
                    }
                    // Lets the advice text wrap across several lines.
                    getInputField().isSingleLine = false
                }
            }
        }
    }


}
