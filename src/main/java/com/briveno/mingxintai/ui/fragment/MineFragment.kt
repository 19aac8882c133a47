/*
 * The profile ("mine") screen shows the logged-in user's avatar and nickname from the
 * activity-scoped ShareViewModel. It lays out eight menu entries in a grid; taps either navigate
 * to another destination or open a feedback popup. Feedback text goes to AdviceViewModel.doAdvice
 * together with the access token that initData copies from the account info. The result comes back
 * through the AdviceViewModel uiState observer, which drives the progress bar, shows toasts and
 * closes the popup on success. A change flag in ShareViewModel's uiState re-runs renewUser so the
 * header follows login changes.
 */
package com.briveno.mingxintai.ui.fragment

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.briveno.mingxintai.R
import com.briveno.mingxintai.adapter.MineInfoAdapter
import com.briveno.mingxintai.base.BaseVMFragment
import com.briveno.mingxintai.ui.bean.MineItemInfo
import com.briveno.mingxintai.ui.viewmodule.AdviceViewModel
import com.briveno.mingxintai.ui.viewmodule.ShareViewModel
import com.briveno.mingxintai.util.ServerConstants
import com.briveno.mingxintai.util.ToastUtil
import com.briveno.mingxintai.view.AdvicePopwindow
import org.koin.androidx.viewmodel.ext.android.getViewModel

class MineFragment : BaseVMFragment<AdviceViewModel>() {
    private var ivUserImage: ImageView? = null
    private var tvUserName: TextView? = null
    private var infoItemRv: RecyclerView? = null
    var mineInfoAdapter: MineInfoAdapter? = null
    var advicePop : AdvicePopwindow?=null
    /**
     * Stays an empty string until initData copies the account's token; every feedback submission
     * sends whatever value it holds at click time.
     */
    private var access_token:String=""
    override fun initView() {
        ivUserImage = requireView().findViewById(R.id.user_img)
        tvUserName = requireView().findViewById(R.id.username_tv)
        infoItemRv = requireView().findViewById(R.id.info_item_rv)
        ivUserImage?.setOnClickListener {
            nav()!!.navigate(R.id.mineInfoFragment)
        }
        // Runs after tvUserName is assigned above; otherwise the safe call in renewUser would
        // silently skip setting the nickname.
        renewUser()

        // The click handler maps by list index, so reordering or inserting items here requires
        // changing the position branches below to match.
        val listInfo = arrayListOf<MineItemInfo>()
        listInfo.add(MineItemInfo("我的会员卡",R.mipmap.huiyuanka))
        listInfo.add(MineItemInfo("我的预约",R.mipmap.yuyue))
        listInfo.add(MineItemInfo("我的订单",R.mipmap.dingdan))
        listInfo.add(MineItemInfo("我的关注",R.mipmap.guanzhu))
        listInfo.add(MineItemInfo("意见反馈",R.mipmap.yijian))
        listInfo.add(MineItemInfo("编辑资料",R.mipmap.bianji))
        listInfo.add(MineItemInfo("关于我们",R.mipmap.guanyu))
        listInfo.add(MineItemInfo("法律文件",R.mipmap.low_file))
        mineInfoAdapter = MineInfoAdapter()
        mineInfoAdapter?.setOnItemClickListener { adapter, view, position ->
                when (position) {
                    0 -> {
                        nav()!!.navigate(R.id.mycardFragment)
                    }
                    1->{
                        nav()!!.navigate(R.id.myAppointmentFragment)
                    }
                    2->{
                        nav()!!.navigate(R.id.myOrderFragment)
                    }
                    3->{
                        nav()!!.navigate(R.id.myFollowFragment)
                    }
                    4->{
                        // The popup is built once and reused; its submit listener reads the
                        // popup's text when clicked, not when the popup is created.
                        if (advicePop == null){
                            advicePop = AdvicePopwindow(requireContext(), View.OnClickListener {
                                    var msg = advicePop?.getContent()
                                    if (msg.isNullOrEmpty()){
                                        ToastUtil.toastShortMessage("请输入您的意见")
                                    }else{
                                        // The isNullOrEmpty check above lets msg be used here as a
                                        // non-null, non-empty String.
                                        mViewModel.doAdvice(access_token,msg)
                                    }
                            })
                        }
                        advicePop?.apply {
                            width = ViewGroup.LayoutParams.MATCH_PARENT
                            height = ViewGroup.LayoutParams.MATCH_PARENT
                            isOutsideTouchable = true
                            isFocusable = true
                            // Clearing on every open means a reopened popup never shows the
                            // previous draft, even after a failed submit.
                            clearContent()
                        }
                        // Anchored to the fragment's root view at the bottom with zero offsets;
                        // the MATCH_PARENT size set above makes it cover the screen.
                        advicePop?.showAtLocation(requireView(), Gravity.BOTTOM, 0, 0)
                    }
                    5->{
                        nav()!!.navigate(R.id.myInfoFragment)
                    }
                    6->{
                        nav()!!.navigate(R.id.aboutUsFragment)
                    }
                    7->{

                        nav()!!.navigate(R.id.fileFragment)
                    }
                }
        }
        // Four columns, so the eight entries fill exactly two rows.
        infoItemRv?.layoutManager = GridLayoutManager(activity,4)
        infoItemRv?.adapter = mineInfoAdapter
        mineInfoAdapter?.setList(listInfo)
    }

    fun renewUser(){
        // Loads into the same user_img view as ivUserImage, circle-cropped, with the default
        // avatar as placeholder.
        Glide.with(requireContext())
            .load(mShareViewModel.getLoginUserInfo()?.image)
            .apply(
                RequestOptions.bitmapTransform(CircleCrop())
            )
            .placeholder(R.mipmap.user_image)
            .into(requireView().findViewById<ImageView>(R.id.user_img))
        // A missing nickname or missing user info passes null, which leaves the TextView empty.
        tvUserName?.setText(mShareViewModel.getLoginUserInfo()?.nick)
    }
    private var user_id: String = ""
    val mShareViewModel: ShareViewModel by activityViewModels()
    override fun getLayoutResId() = R.layout.fragment_mine


    override fun initData() {
        // Requires account info to exist; the non-null assertion throws if there is none.
        access_token = mShareViewModel.getAccountInfo()!!.access_token
        user_id = mShareViewModel.getAccountInfo()!!.user_id
    }

    override fun initVM(): AdviceViewModel? { return getViewModel<AdviceViewModel>() }

    override fun startObserve() {
        //监听用户界面动作需求
        mShareViewModel.uiState.observe(viewLifecycleOwner, {
            // Only changes flagged with showChanged refresh the header; other ShareViewModel state
            // is ignored here.
            if (it.showChanged) {
                //登录信息享用变化了，这里需要刷新状态和数据
                renewUser()
            }

        })

        mViewModel.uiState.observe(viewLifecycleOwner,{
            if (it.showLoading) {
                showProgressBar(it.loadingText)
            } else {
                closeProgressBar()
            }
            // Errors are shown only once loading has ended, and any message containing "success"
            // is treated as a normal exit and not shown.
            if (!it.showLoading && !TextUtils.isEmpty(it.showError)) {
                //不是成功退出
                if (!it.showError!!.contains("success"))
                    ToastUtil.toastShortMessage(it.showError)
            }
            it?.showSuccess?.let {
                // An errcode of 0 means the submission succeeded; for example, errcode 0 shows
                // "提交成功" and closes the popup.
                if (it.errcode == 0){
                    ToastUtil.toastShortMessage("提交成功")
                    advicePop?.dismiss()
                }else{
                    // A nonzero errcode is first mapped to a local message; if that lookup is
                    // empty, the server's own errmsg is shown instead.
                    val errMsg = ServerConstants.getErrorMessage(it.errcode)
                    if (!errMsg.isNullOrEmpty()){
                        ToastUtil.toastShortMessage("提交失败:"+errMsg)
                    }else{
                        ToastUtil.toastShortMessage("提交失败"+it.errmsg)
                    }
                }

            }
        })

    }
}
