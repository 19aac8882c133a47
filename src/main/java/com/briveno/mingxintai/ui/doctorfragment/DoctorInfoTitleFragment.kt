/*
 * Lets a doctor edit their title in a single text field and send it to the server. initView reads
 * the logged-in user from the activity-scoped ShareViewModel, fills the field with the current
 * title and wires a clear button whose visibility follows whether the field has text. Finishing
 * with an unchanged title just pops back; otherwise the "title" field is sent through
 * UserInfoViewModel with the access token stored by initData. The uiState observer drives the
 * progress bar, shows error toasts, and on errcode 0 marks the shared model as changed before
 * navigating back.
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

class DoctorInfoTitleFragment : BaseVMFragment<UserInfoViewModel>() {
    val TAG: String = "MyInfoConfigFragment"
    private var access_token=""
    private var user_id=""
    var userInfo:LoginUserInfo?=null
    val mShareViewmodel: ShareViewModel by activityViewModels()
    var clearBtn: ImageView? = null
    var contentEt: EditText? = null
    var gender=1
    var family=""
    override fun initVM(): UserInfoViewModel {
        return getViewModel<UserInfoViewModel>()
    }

    override fun getLayoutResId(): Int {
        return R.layout.doctor_fragment_title_config
    }

    override fun initView() {
        userInfo=mShareViewmodel.getLoginUserInfo()
        requireView().findViewById<TextView>(R.id.cancel_btn).setOnClickListener {
            nav()!!.popBackStack()
        }
        requireView().findViewById<TextView>(R.id.finish_btn).setOnClickListener {
            // Only submit when the title actually changed
            if(contentEt?.text.toString()==userInfo?.title){
                nav()!!.popBackStack()
            }else{
                mViewModel.setDoctorInfo(access_token, "title",contentEt?.text.toString())
            }


        }
        clearBtn = requireView().findViewById(R.id.clear_img)
        clearBtn?.setOnClickListener { contentEt?.setText("") }
        // The clear button's click listener above reads contentEt only when it is clicked, so
        // assigning the field here, after that listener, still works.
        contentEt = requireView().findViewById<EditText?>(R.id.content_et)
        // Visibility here depends only on the text length, whichever way focus moves.
        contentEt?.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus: Boolean ->
                if (contentEt?.text?.length!! > 0) {
                    clearBtn?.setVisibility(View.VISIBLE)
                } else {
                    clearBtn?.setVisibility(View.GONE)
                }
            }
        contentEt?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s!!.length > 0) {
                    clearBtn?.setVisibility(View.VISIBLE)
                } else {
                    clearBtn?.setVisibility(View.GONE)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // The text watcher is already attached, so this setText runs onTextChanged and sets the
        // clear button's first visibility from the loaded title.
        contentEt?.setText(userInfo?.title)
        contentEt?.requestFocus()

    }

    override fun initData() {
        // Both values throw if the shared model holds no account info.
        access_token= mShareViewmodel.getAccountInfo()!!.access_token
        user_id= mShareViewmodel.getAccountInfo()!!.user_id
    }

    override fun startObserve() {
        mViewModel.uiState.observe(viewLifecycleOwner) { model: UserInfoViewModel.UserInfoUiModel ->
            if (model.showLoading) {
                showProgressBar(model.loadingText)
            } else {
                closeProgressBar()
            }
            // Error messages that contain "success" are not shown, and no error toast appears
            // while loading is still showing.
            if (!model.showLoading&&!TextUtils.isEmpty(model.showError))
                if(!model.showError!!.contains("success")){
                    ToastUtil.toastShortMessage(model.showError)
                }
            if(model.showSetInfo!=null){
                model.showSetInfo?.let {
                    if(it.errcode==0){
                        ToastUtil.toastShortMessage("设置成功")
                        // Records the change in the activity-scoped model before leaving, so the
                        // model keeps it after this fragment is popped.
                        mShareViewmodel.setChanged(true)
                        nav()!!.popBackStack()
                    }
                    else{
                        // A nonzero errcode is shown with the message ServerConstants gives for
                        // it; if that is null or empty, the server's errmsg is appended to "设置失败"
                        // instead.
                        val msg= ServerConstants.getErrorMessage(it.errcode)
                        if(msg.isNullOrEmpty()){
                            ToastUtil.toastShortMessage("设置失败"+it.errmsg)
                        }
                        else{
                            ToastUtil.toastShortMessage("设置失败:"+msg)
                        }
                    }
                }
            }

        }
    }
}
