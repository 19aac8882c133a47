/*
 * Edits the signed-in doctor's brief. The field starts with loginUserInfo.brief. Finish either
 * pops back when the text is unchanged, or calls setDoctorInfo with the key "brief". The observer
 * shows loading, errors and the save result; on errcode 0 it marks the shared model changed and
 * pops back. setDoctorInfo sends whatever access_token holds, which initData fills from
 * accountInfo.
 */
package com.briveno.mingxintai.ui.doctorfragment

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.doOnTextChanged
import androidx.fragment.app.activityViewModels
import com.briveno.mingxintai.R
import com.briveno.mingxintai.base.BaseVMFragment
import com.briveno.mingxintai.ui.viewmodule.ShareViewModel
import com.briveno.mingxintai.ui.viewmodule.UserInfoViewModel
import com.briveno.mingxintai.util.ServerConstants
import com.briveno.mingxintai.util.ToastUtil
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 个人简介（与头衔、领域编辑页相同：未修改直接返回，修改后保存 brief）
 */
class DoctorInfoBriefFragment : BaseVMFragment<UserInfoViewModel>() {
    /**
     * Stays empty until initData copies the token. accountInfo must be non-null by then, or !!
     * throws.
     */
    private var access_token = ""
    val mShareViewmodel: ShareViewModel by activityViewModels()

    override fun initVM(): UserInfoViewModel = getViewModel()

    override fun getLayoutResId(): Int = R.layout.doctor_fragment_title_config

    override fun initView() {
        val brief = mShareViewmodel.loginUserInfo?.brief
        requireView().findViewById<TextView>(R.id.title_tv).text = "个人简介"
        val contentEt = requireView().findViewById<EditText>(R.id.content_et)
        val clearBtn = requireView().findViewById<ImageView>(R.id.clear_img)
        clearBtn.setOnClickListener { contentEt.setText("") }
        // The listener is attached before setText, so loading the brief already shows or hides the
        // clear button.
        contentEt.doOnTextChanged { text, _, _, _ -> clearBtn.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE }
        contentEt.setText(brief)
        requireView().findViewById<TextView>(R.id.cancel_btn).setOnClickListener { nav()!!.popBackStack() }
        requireView().findViewById<TextView>(R.id.finish_btn).setOnClickListener {
            // Compares against the brief read when the view was built. A null brief never equals
            // the text, so even an empty field is sent.
            if (contentEt.text.toString() == brief) {
                nav()!!.popBackStack()
            } else {
                mViewModel.setDoctorInfo(access_token, "brief", contentEt.text.toString())
            }
        }
    }

    override fun initData() {
        access_token = mShareViewmodel.accountInfo!!.access_token
    }

    override fun startObserve() {
        mViewModel.uiState.observe(viewLifecycleOwner) {
            if (it.showLoading) showProgressBar(it.loadingText) else closeProgressBar()
            // Errors show only once loading has ended. A message that contains "success" is not
            // shown as an error.
            if (!it.showLoading && !TextUtils.isEmpty(it.showError) && !it.showError!!.contains("success")) {
                ToastUtil.toastShortMessage(it.showError)
            }
            // The inner it shadows the UI state and holds the setDoctorInfo reply.
            it.showSetInfo?.let {
                if (it.errcode == 0) {
                    ToastUtil.toastShortMessage("设置成功")
                    // Marks the activity-scoped model changed before leaving this page.
                    mShareViewmodel.setChanged(true)
                    nav()!!.popBackStack()
                } else {
                    // When the errcode has no known message, the server's errmsg is appended
                    // directly, with no colon.
                    val msg = ServerConstants.getErrorMessage(it.errcode)
                    ToastUtil.toastShortMessage(if (msg.isNullOrEmpty()) "设置失败" + it.errmsg else "设置失败:" + msg)
                }
            }
        }
    }
}
