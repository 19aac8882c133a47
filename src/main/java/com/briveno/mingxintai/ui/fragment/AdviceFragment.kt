/*
 * Collects feedback text and submits it through AdviceViewModel using the access token copied from
 * the activity-shared account info. The view model's uiState then drives the progress bar and the
 * toast for an error or result.
 */
package com.briveno.mingxintai.ui.fragment

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.activityViewModels
import com.briveno.mingxintai.R
import com.briveno.mingxintai.base.BaseVMFragment
import com.briveno.mingxintai.ui.viewmodule.AdviceViewModel
import com.briveno.mingxintai.ui.viewmodule.ShareViewModel
import com.briveno.mingxintai.util.ServerConstants
import com.briveno.mingxintai.util.ToastUtil
import org.koin.androidx.viewmodel.ext.android.getViewModel

class AdviceFragment : BaseVMFragment<AdviceViewModel>() {

    /**
     * Scoped to the activity, so account info stored by other screens of the same activity is
     * visible here.
     */
    val mShareViewmodel by activityViewModels<ShareViewModel>()

    var adviceEt : EditText? = null
    private var access_token = ""
    private var user_id = ""
    override fun initVM(): AdviceViewModel {
        return getViewModel<AdviceViewModel>()
    }

    override fun initView() {

        requireView().findViewById<View>(R.id.fragment_bg).setOnClickListener {
            nav()!!.popBackStack()
        }

        requireView().findViewById<Button>(R.id.advice_sure_btn).setOnClickListener {
            // adviceEt is only assigned further down in initView; the lambda reads it at click
            // time, by which point it is set.
            val content = adviceEt!!.text.toString()
            // Nothing entered: just leave the page instead of submitting
            if (content.isNullOrEmpty()) {
                nav()!!.popBackStack()
            } else {
                mViewModel.doAdvice(access_token, content)
            }

        }

        adviceEt =  requireView().findViewById<EditText>(R.id.advice_context_et)

    }

    override fun initData() {
        // Token and user id are copied once here, so accountInfo must already be set when initData
        // runs or the !! throws.
        access_token = mShareViewmodel.accountInfo!!.access_token
        user_id = mShareViewmodel.accountInfo!!.user_id
    }

    override fun startObserve() {
        mViewModel.uiState.observe(viewLifecycleOwner){
            if (it.showLoading) showProgressBar(it.loadingText) else closeProgressBar()

            // Errors are toasted only after loading ends, and any message containing "success" is
            // skipped so it is not shown as a failure.
            if(!it.showLoading && !TextUtils.isEmpty(it.showError) && !it.showError!!.contains("success")){
                ToastUtil.toastShortMessage(it.showError)
            }

            it.showSuccess?.let { result ->
                if(result.errcode == 0){
                    ToastUtil.toastShortMessage("提交成功")
                    // Returning from the observer lambda skips the failure toasts below.
                    return@observe
                }

                // also returns the mapped string, so the elvis branch runs only when there is no
                // mapping at all; a code with no mapping, or one mapped to an empty string, both
                // end up toasting "提交失败" followed by errmsg.
                ServerConstants.getErrorMessage(result.errcode)?.also {
                    if(it.isNullOrEmpty()) ToastUtil.toastShortMessage("提交失败"+ result.errmsg)
                    else ToastUtil.toastShortMessage("提交失败:"+ it)
                } ?: ToastUtil.toastShortMessage("提交失败"+ result.errmsg)

            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_advice

}
