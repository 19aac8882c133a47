/*
 * Shows the signed-in user's profile header and a menu of rows that each navigate to another
 * screen, plus a popup for sending feedback. Profile data comes from the activity-scoped
 * ShareViewModel: userInfoRenew copies its loginUserInfo into the header, and runs again whenever
 * that model's uiState reports showNew. initData copies the access token from the shared account
 * info, and the popup sends it with the typed text through AdviceViewModel.doAdvice. The
 * AdviceViewModel observer then toggles the progress bar, reports the outcome and closes the popup
 * when errcode is 0.
 */
package com.briveno.mingxintai.ui.doctorfragment

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.briveno.mingxintai.R
import com.briveno.mingxintai.base.BaseVMFragment
import com.briveno.mingxintai.data.LoginUserInfo
import com.briveno.mingxintai.ui.viewmodule.AdviceViewModel
import com.briveno.mingxintai.ui.viewmodule.ShareViewModel
import com.briveno.mingxintai.util.ServerConstants
import com.briveno.mingxintai.util.ToastUtil
import com.briveno.mingxintai.view.AdvicePopwindow
import org.koin.androidx.viewmodel.ext.android.getViewModel

class DoctorMineCenterFragment : BaseVMFragment<AdviceViewModel>() {

    /**
     * Scoped to the activity, so login and account data set by other fragments of the same
     * activity is read here.
     */
    val mShareViewmodel: ShareViewModel by activityViewModels()
    var advicePop:AdvicePopwindow?=null
    var userInfo: LoginUserInfo?=null

    /**
     * Stays empty until initData runs; the feedback click sends whatever value is held here at tap
     * time.
     */
    private var access_token: String=""
    private var user_id: String=""

    override fun initView() {
        // Runs first so userInfo is filled before the role check at the end of this method reads
        // it.
        userInfoRenew()
        requireView().findViewById<ImageView>(R.id.ivDoctorImage).setOnClickListener { nav()!!.navigate(R.id.mineInfoFragment) }
        requireView().findViewById<RelativeLayout>(R.id.my_money_rl).setOnClickListener {
            nav()!!.navigate(R.id.doctorIncomeFragment)
        }

        requireView().findViewById<RelativeLayout>(R.id.my_info_rl).setOnClickListener {
            nav()!!.navigate(R.id.doctorInfoConfigFragment)
        }
        requireView().findViewById<RelativeLayout>(R.id.evaluate_rl).setOnClickListener {
            nav()!!.navigate(R.id.doctorCommentListFragment)
        }
        requireView().findViewById<RelativeLayout>(R.id.follow_rl).setOnClickListener {
            nav()!!.navigate(R.id.doctorFollowListFragment)
        }
        requireView().findViewById<RelativeLayout>(R.id.my_vips_rl).setOnClickListener {
            nav()!!.navigate(R.id.doctorVipsFragment)
        }
        requireView().findViewById<RelativeLayout>(R.id.my_service_rl).setOnClickListener {
            nav()!!.navigate(R.id.doctorConsultationSettingsFragment)
        }
        requireView().findViewById<RelativeLayout>(R.id.my_yijian_rl).setOnClickListener {
            // The popup is built on the first tap only and reused afterwards, keeping one instance
            // and one listener.
            if (advicePop == null) {
                advicePop = AdvicePopwindow(requireContext(),
                    View.OnClickListener {
                        var content = advicePop?.getContent()
                        // Null or empty text only shows a prompt and sends nothing to the view
                        // model.
                        if (content.isNullOrEmpty()) {
                            ToastUtil.toastShortMessage("请输入您的意见")
                        } else {
                            mViewModel.doAdvice(access_token,content)
                        }
                    }
                )
            }
            // Settings are reapplied on every opening, and clearContent empties text left from an
            // earlier submission so each opening starts blank.
            advicePop?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                isOutsideTouchable = true
                isFocusable = true
                clearContent()
            }
            // Anchored to the fragment's root view; with MATCH_PARENT size the popup covers the
            // whole window.
            advicePop?.showAtLocation(requireView(), Gravity.BOTTOM, 0, 0)
        }

        requireView().findViewById<RelativeLayout>(R.id.my_about_rl).setOnClickListener {
            nav()!!.navigate(R.id.aboutUsFragment)
        }
        requireView().findViewById<RelativeLayout>(R.id.my_file_rl).setOnClickListener {
            nav()!!.navigate(R.id.fileFragment)
        }
        // Managers don't get the doctor-only entries
        if(userInfo?.role.equals("manager")){
            // The role is checked once, here; a later showNew refresh updates the header but never
            // changes these rows. A null userInfo or role compares unequal, so the rows stay
            // visible.
            requireView().findViewById<RelativeLayout>(R.id.my_money_rl).visibility=View.GONE
            requireView().findViewById<RelativeLayout>(R.id.my_info_rl).visibility=View.GONE
            requireView().findViewById<RelativeLayout>(R.id.evaluate_rl).visibility=View.GONE
            requireView().findViewById<RelativeLayout>(R.id.follow_rl).visibility=View.GONE
            requireView().findViewById<RelativeLayout>(R.id.my_vips_rl).visibility=View.GONE
            requireView().findViewById<RelativeLayout>(R.id.my_service_rl).visibility=View.GONE
        }
    }

    override fun getLayoutResId(): Int =R.layout.doctor_fragment_minecenter

    fun userInfoRenew(){
        userInfo=mShareViewmodel.loginUserInfo
        Glide.with(requireContext())
            .load(userInfo?.image)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .placeholder(R.mipmap.user_image)
            .into(requireView().findViewById<ImageView>(R.id.ivDoctorImage))
        requireView().findViewById<TextView>(R.id.tvDoctorName).text=userInfo?.name
        // Each space becomes a line break, so a title of "Chief Physician" shows on two lines.
        requireView().findViewById<TextView>(R.id.tvDoctorTitle).text=userInfo?.title?.replace(" ","\n")
        // INVISIBLE rather than GONE keeps the location's space in the layout when the address is
        // null or empty.
        if(userInfo?.address.isNullOrEmpty()){
            requireView().findViewById<TextView>(R.id.tvDoctorLocation).visibility=View.INVISIBLE
        }else{
            requireView().findViewById<TextView>(R.id.tvDoctorLocation).visibility=View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvDoctorLocation).text=userInfo?.address
        }
    }
    override fun initVM(): AdviceViewModel =getViewModel()

    override fun initData() {
        // Requires accountInfo to be set in the shared model before this runs; if it is null, the
        // !! throws.
        access_token = mShareViewmodel.accountInfo!!.access_token
        user_id= mShareViewmodel.accountInfo!!.user_id
    }

    override fun startObserve() {
        // Bound to the view lifecycle, so the observer stops when the view is destroyed and
        // rebinds on recreation.
        mShareViewmodel.uiState.observe(viewLifecycleOwner, Observer {
            if(it.showNew){
                userInfoRenew()
            }
        })
        mViewModel.uiState.observe(viewLifecycleOwner, Observer {
            if(it.showLoading){
                showProgressBar(it.loadingText)
            }else{
                closeProgressBar()
            }
            // Errors are shown only after loading ends, and any message containing "success" is
            // not shown.
            if(!it.showLoading&&!TextUtils.isEmpty(it.showError)){
                if(!it.showError!!.contains("success")){
                    ToastUtil.toastShortMessage(it.showError)
                }
            }
            it.showSuccess?.let {
                // Errcode 0 means the server accepted the feedback, so the popup is closed only in
                // that case.
                if(it.errcode==0){
                    ToastUtil.toastShortMessage("提交成功")
                    advicePop?.dismiss()
                }else{
                    // Non-zero codes are first mapped to a local message; if the mapping gives
                    // null or empty, the server's errmsg is shown instead.
                    var showmsg=ServerConstants.getErrorMessage(it.errcode)
                    if (!showmsg.isNullOrEmpty()) {
                        ToastUtil.toastShortMessage("提交失败:${showmsg}")
                    } else {
                        ToastUtil.toastShortMessage("提交失败${it.errmsg}")
                    }
                }
            }
        })
    }
}
