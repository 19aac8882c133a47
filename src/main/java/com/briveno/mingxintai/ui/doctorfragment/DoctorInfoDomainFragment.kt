/*
 * Edits a single profile field: the fragment shows the logged-in user's current domain value in a
 * text box. On finish, it sends the text through the user info view model only when the text
 * differs from the stored value. The activity-scoped shared view model supplies the login and
 * account data, and it receives a changed flag after a successful save. The result arrives
 * asynchronously through uiState: errcode 0 shows a toast and closes the screen, while other codes
 * show an error toast.
 */
package com.briveno.mingxintai.ui.doctorfragment

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.briveno.mingxintai.R
import com.briveno.mingxintai.base.BaseVMFragment
import com.briveno.mingxintai.data.LoginUserInfo
import com.briveno.mingxintai.ui.viewmodule.ShareViewModel
import com.briveno.mingxintai.ui.viewmodule.UserInfoViewModel
import com.briveno.mingxintai.util.ServerConstants
import com.briveno.mingxintai.util.ToastUtil
import org.koin.androidx.viewmodel.ext.android.getViewModel

class DoctorInfoDomainFragment : BaseVMFragment<UserInfoViewModel>() {
    val TAG = "MyInfoConfigFragment"


    /**
     * Filled from the shared account info in initData and passed as the first argument of the
     * domain update request.
     */
    private var access_token = ""
    private var user_id = ""

    /**
     * activityViewModels scopes this to the host activity, so the login data and the changed flag
     * are shared with other fragments of that activity.
     */
    val mShareViewmodel:ShareViewModel by activityViewModels()
    var userInfo: LoginUserInfo? = null

    var gender = 1
    var family = ""

    var contentEt:EditText? = null
    var clearBtn:ImageView? = null

    override fun initVM(): UserInfoViewModel? {
        return getViewModel<UserInfoViewModel>()
    }

    override fun getLayoutResId(): Int {
        return R.layout.doctor_fragment_title_config
    }

    override fun initView() {
        userInfo = mShareViewmodel.loginUserInfo
        val titleTV :TextView = requireView().findViewById(R.id.title_tv)
        titleTV.text = "我的领域"
        requireView().findViewById<TextView>(R.id.cancel_btn).setOnClickListener {
            nav()!!.popBackStack()
        }
        requireView().findViewById<TextView>(R.id.finish_btn).setOnClickListener {
            val str = contentEt?.text.toString()
            // Unchanged input needs no request
            if(str == userInfo?.domain){
                nav()!!.popBackStack()
            }else {
                // Sends the field key "domain" with the new text; the outcome is not handled here
                // but arrives later via uiState.
                mViewModel.setDoctorInfo(access_token,"domain",contentEt?.text.toString())
            }
        }

        clearBtn = requireView().findViewById(R.id.clear_img)
        clearBtn?.setOnClickListener {
            contentEt?.setText("")
        }
        contentEt = requireView().findViewById(R.id.content_et)
        // Also updates the clear icon on focus changes, so its visibility is right when focus
        // returns, not only after edits.
        contentEt?.onFocusChangeListener =  View.OnFocusChangeListener { v, b ->
            if(contentEt?.text?.length!!>0){
                clearBtn?.visibility = View.VISIBLE
            }else{
                clearBtn?.visibility = View.GONE
            }
        }
        contentEt?.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Typing one character gives length 1 and shows the icon; tapping the clear icon
                // sets "" and fires this with length 0, hiding it again.
                if(p0?.length!! > 0){
                    clearBtn?.visibility = View.VISIBLE
                }else{
                    clearBtn?.visibility = View.GONE
                }
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
        // Setting the text after the watcher is attached lets onTextChanged set the initial clear
        // icon visibility.
        contentEt?.setText(userInfo?.domain)
        contentEt?.requestFocus()

    }

    override fun initData() {
        access_token = mShareViewmodel.accountInfo!!.access_token
        user_id = mShareViewmodel.accountInfo!!.user_id
    }

    override fun startObserve() {
        mViewModel.uiState.observe(viewLifecycleOwner) {
            if (it.showLoading) {
                showProgressBar(it.loadingText)
            } else {
                closeProgressBar()
            }
            // Error texts containing "success" are treated as non-errors and produce no toast.
            if (!it.showLoading && !TextUtils.isEmpty(it.showError)) {
                if (!it.showError!!.contains("success")) {
                    ToastUtil.toastShortMessage(it.showError)
                }
            }
            // Only present after a set-info response; errcode 0 counts as success.
            it.showSetInfo?.apply {
                if (errcode == 0) {
                    ToastUtil.toastShortMessage("设置成功")
                    // Marks the shared view model so other screens observing it know the user info
                    // was updated.
                    mShareViewmodel.changed = true
                    nav()!!.popBackStack()
                } else {
                    // A code with a known mapped message is shown after a colon; otherwise the
                    // server's errmsg is appended directly.
                    val msg = ServerConstants.getErrorMessage(errcode)
                    if (msg.isNullOrEmpty()) {
                        ToastUtil.toastShortMessage("设置失败" + errmsg)
                    } else {
                        ToastUtil.toastShortMessage(
                            "设置失败:" + msg
                        )
                    }
                }
            }
        }
    }

}
