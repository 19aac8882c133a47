/*
 * Lists a doctor's pending AddNoApplyInfo requests in a paged, pull-to-refresh RecyclerView and
 * lets the doctor view, agree to or refuse each one through bottom pop-up windows. initData takes
 * the token from the activity-scoped ShareViewModel and requests page 1. Each uiState emission is
 * then handled in startObserve, which appends list pages and moves the paging state on. After an
 * agree or refuse result it dismisses the matching pop-up and reloads from page 1. The fields
 * page, hasMore and access_token are shared by the load-more listener, the refresh listener, the
 * pop-up callbacks and the observer.
 */
package com.briveno.mingxintai.ui.doctorfragment

import android.graphics.Rect
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.briveno.mingxintai.R
import com.briveno.mingxintai.adapter.DoctorBookAddListAdapter
import com.briveno.mingxintai.base.BaseVMFragment
import com.briveno.mingxintai.model.bean.AddNoApplyInfo
import com.briveno.mingxintai.ui.viewmodule.DoctorBookViewModel
import com.briveno.mingxintai.ui.viewmodule.ShareViewModel
import com.briveno.mingxintai.util.ServerConstants
import com.briveno.mingxintai.util.ToastUtil
import com.briveno.mingxintai.view.BookAddAgreePopWindow
import com.briveno.mingxintai.view.BookAddInfoPopwindow
import com.briveno.mingxintai.view.BookAddRefusePopWindow
import com.briveno.mingxintai.view.MyLoadMoreView
import com.briveno.mingxintai.view.SpaceItemDecoration
import org.koin.androidx.viewmodel.ext.android.getViewModel

class DoctorBookAddFragment : BaseVMFragment<DoctorBookViewModel>() {

    /**
     * Each pop-up is built on its first show and then reused, so its click callback reads the
     * current item back from the pop-up rather than capturing the bean passed in.
     */
    private var refuseAddPop: BookAddRefusePopWindow? = null
    private var agreeAddPop: BookAddAgreePopWindow? = null
    private var bookAddPop: BookAddInfoPopwindow? = null
    /**
     * Scoped to the activity, so account info set elsewhere in that activity is visible here.
     */
    val mShareViewmodel: ShareViewModel by activityViewModels()
    /**
     * Copied from the shared account info in initData and sent with every list, agree and refuse
     * request.
     */
    private var access_token: String = ""
    private var user_id: String = ""
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private val bookAddAdapter by lazy {
        DoctorBookAddListAdapter()
    }
    /**
     * Page size, also used by the observer to detect the last page: with size 10, a reply of 7
     * items ends paging, while a reply of 10 items moves on to the next page.
     */
    val size = 10
    /**
     * Next page to request. It rises only when a full page arrives and is reset to 1 on refresh
     * and after a successful agree or refuse.
     */
    var page = 1
    /**
     * Gates the load-more listener; the observer sets it false on a short page and true on a full
     * one.
     */
    var hasMore = true
    override fun initVM(): DoctorBookViewModel {
        return getViewModel<DoctorBookViewModel>()
    }

    override fun getLayoutResId(): Int {
        return R.layout.doctor_fragment_bookadd
    }

    override fun initView() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            nav()!!.popBackStack()
        }
        initRecycleView()
    }

    private fun initRecycleView() {
        val recycleView = requireView().findViewById<RecyclerView>(R.id.doctor_bookadd_rv)
        swipeRefreshLayout = requireView().findViewById(R.id.swipeRefreshLayout)
        recycleView.apply {
            layoutManager = LinearLayoutManager(requireActivity())
            addItemDecoration(SpaceItemDecoration(Rect(0, 0, 0, 30)))
            //解决滑动冲突
            setOnTouchListener { v, event -> swipeRefreshLayout!!.isRefreshing }
            adapter = bookAddAdapter.apply {
                loadMoreModule.loadMoreView = MyLoadMoreView()
                //  是否在RecyclerView未铺满的时候自动加载下一页
                loadMoreModule.isEnableLoadMoreIfNotFullPage = false
                //  是否允许点击“没有更多数据”视图继续加载
                loadMoreModule.enableLoadMoreEndClick = false
                //   加载更多监听器
                loadMoreModule.setOnLoadMoreListener {
                    if (hasMore) {
                        // page was already advanced by the observer after the last full page, so
                        // this asks for the following page.
                        mViewModel?.getDoctorBookAddList(access_token, size, page)
                    }
                }
                // The three child views send the tapped item to the refuse, details or agree
                // pop-up.
                setOnItemChildClickListener { adapter2, view, position ->
                    val bean = adapter2.data[position] as AddNoApplyInfo
                    when (view.id) {
                        R.id.cancle_btn -> {
                            refusePopShow(bean)
                        }
                        R.id.check_info_tv -> {
                            addPopShow(bean)
                        }
                        R.id.sure_btn -> {
                            agreePopShow(bean)
                        }

                    }
                }
            }
        }

        swipeRefreshLayout!!.setOnRefreshListener {
            // Clearing the list before reloading matters because the observer appends with
            // addData; without it page 1 would be added after the old rows.
            page = 1
            bookAddAdapter.setList(null)
            mViewModel?.getDoctorBookAddList(access_token, size, page)
        }
    }

    fun agreePopShow(bean: AddNoApplyInfo) {
        if (agreeAddPop == null) {
            // Times and the target item are read from the pop-up at click time. The pop-up stays
            // open until the agree result reaches the observer.
            agreeAddPop = BookAddAgreePopWindow(requireContext(), {
                when (it.id) {
                    R.id.book_add_sure_btn -> {
                        val startTime = agreeAddPop?.getStartTime()
                        val endTime = agreeAddPop?.getEndTime()
                        val beanData = agreeAddPop?.getBeanData()!!
                        this.mViewModel.doAgreeDoctorBookAdd(
                            access_token,
                            beanData.id,
                            startTime!!,
                            endTime!!
                        )
                    }
                }
            })
        }
        agreeAddPop?.apply {
            this.width = LinearLayout.LayoutParams.MATCH_PARENT
            this.height = LinearLayout.LayoutParams.MATCH_PARENT
            this.isOutsideTouchable = true // 设置非PopupWindow区域可触摸
            this.isFocusable = true
            this.animationStyle = R.style.popWindow_up_animation
            // Set on every show so the reused pop-up acts on the item just tapped.
            this.setBeanData(bean)
        }
        agreeAddPop!!.showAtLocation(requireView(), Gravity.BOTTOM, 0, 0)
    }

    fun addPopShow(bean: AddNoApplyInfo) {
        if (bookAddPop == null) {
            bookAddPop =
                BookAddInfoPopwindow(requireContext(), {
                    when (it.id) {
                        R.id.add_refuse_btn -> {
                            // Closes the details pop-up, then opens the refuse pop-up for the same
                            // item.
                            bookAddPop!!.dismiss()
                            val bookAddInfo = bookAddPop!!.bookAddInfo!!
                            refusePopShow(bookAddInfo)
                        }
                        R.id.add_sure_btn -> {
                            // Opens the agree pop-up for the item shown in the details pop-up,
                            // then closes the details pop-up.
                            agreePopShow(bookAddPop?.bookAddInfo!!)
                            bookAddPop!!.dismiss()
                        }
                    }
                }, this)
        }
        bookAddPop?.apply {
            // Set on every show because the details pop-up is reused across items.
            this.setBookInfo(bean)
            this.width = LinearLayout.LayoutParams.MATCH_PARENT
            this.height = LinearLayout.LayoutParams.MATCH_PARENT
            this.isOutsideTouchable = true // 设置非PopupWindow区域可触摸
            this.isFocusable = true
            this.animationStyle = R.style.popWindow_up_animation
        }
        bookAddPop!!.showAtLocation(requireView(), Gravity.BOTTOM, 0, 0)
    }

    fun refusePopShow(bean: AddNoApplyInfo) {
        if (refuseAddPop == null) {
            refuseAddPop = BookAddRefusePopWindow(requireContext(), {
                // Only the confirm view sends a refusal; other clicks are ignored.
                if (it.id == R.id.sure_btn) {
                    val content = refuseAddPop?.getContent()!!
                    val requestId = refuseAddPop?.getBeanData()?.id
                    this.mViewModel.doRefuseDoctorBookAdd(access_token, requestId!!, content)
                }
            })
        }
        refuseAddPop?.apply {
            this.width = LinearLayout.LayoutParams.MATCH_PARENT
            this.height = LinearLayout.LayoutParams.MATCH_PARENT
            this.isOutsideTouchable = true // 设置非PopupWindow区域可触摸
            this.isFocusable = true
            this.animationStyle = R.style.popWindow_up_animation
            // Cleared so text typed for an earlier refusal is not sent with this one.
            this.clearContent()
            this.setBeanData(bean)
        }
        refuseAddPop!!.showAtLocation(requireView(), Gravity.BOTTOM, 0, 0)
    }

    override fun initData() {
        // Requires account info to be present already, and loads only page 1 here.
        val shareData = mShareViewmodel.accountInfo!!
        access_token = shareData.access_token
        user_id = shareData.user_id
        page = 1
        mViewModel.getDoctorBookAddList(access_token, size, page)
    }

    override fun startObserve() {
        // One emission may carry loading state, an error text and any of the three results; each
        // part below is handled on its own in the same pass.
        mViewModel.uiState.observe(viewLifecycleOwner) { uiModel ->
            val loading = uiModel.showLoading
            if (loading) {
                showProgressBar(uiModel.loadingText)
            } else {
                closeProgressBar()
                // Stops the pull-to-refresh spinner whenever a load finishes, whether it came from
                // refresh, load-more or a reload after agree or refuse.
                swipeRefreshLayout!!.isRefreshing = false
            }
            if (!loading && !TextUtils.isEmpty(uiModel.showError)) {
                // Error texts containing "success" are not shown as toasts.
                if (!uiModel.showError!!.contains("success"))
                    ToastUtil.toastShortMessage(uiModel.showError)
            }
            uiModel.showBookAddList?.let {
                if (it.errcode == 0) {
                    val list = it.list
                    bookAddAdapter.addData(list)
                    // A reply shorter than the page size marks the end: loadMoreEnd(false) shows
                    // the end view, and the empty view is added only if nothing has been loaded at
                    // all.
                    if (list.size < size) {
                        hasMore = false
                        bookAddAdapter.loadMoreModule.loadMoreEnd(false)
                        if (bookAddAdapter.data.isNullOrEmpty()) {
                            var empty = LayoutInflater.from(context)
                                .inflate(R.layout.empty_view, null)
                            empty.findViewById<TextView>(R.id.tvEmpty).text = "没有查询到加号信息"
                            bookAddAdapter.setEmptyView(empty)
                        }
                    } else {
                        // Only a full page advances the counter, so a reply with exactly size
                        // items still lets one more request run, which may come back empty.
                        page++
                        hasMore = true
                        bookAddAdapter.loadMoreModule.loadMoreComplete()
                    }

                } else {
                    // On a server error the page is not advanced, so a retry asks for the same
                    // page again.
                    bookAddAdapter.loadMoreModule.loadMoreFail()
                    // Prefers the local message for the error code and falls back to the server's
                    // errmsg when there is none.
                    val message = ServerConstants.getErrorMessage(it.errcode)
                    if (!message.isNullOrEmpty()) {
                        ToastUtil.toastShortMessage("查询失败:" + message)
                    } else {
                        ToastUtil.toastShortMessage("查询失败" + it.errmsg)
                    }
                }
            }
            uiModel.showAgreeAdd?.let {

                // The agree pop-up is closed on any result, success or failure, before the outcome
                // is shown.
                val showing = agreeAddPop?.isShowing!!
                if (showing) {
                    agreeAddPop?.dismiss()
                }
                if (it.errcode == 0) {
                    ToastUtil.toastShortMessage("操作成功")
                    // A successful agree reloads the list from page 1, clearing it first for the
                    // same reason as the refresh listener.
                    page = 1
                    bookAddAdapter.setList(null)
                    mViewModel?.getDoctorBookAddList(access_token, size, page)

                } else {
                    val message = ServerConstants.getErrorMessage(it.errcode)
                    if (!message.isNullOrEmpty()) {
                        ToastUtil.toastShortMessage("操作失败:" + message)
                    } else {
                        ToastUtil.toastShortMessage("操作失败" + it.errmsg)
                    }
                }
            }

            uiModel.showRefuseAdd?.let {
                // Mirrors the agree branch: close the refuse pop-up, then on success clear the
                // list and reload page 1; otherwise show the mapped or raw error.
                val showing = refuseAddPop?.isShowing!!
                if (showing) {
                    refuseAddPop?.dismiss()

                }
                if (it.errcode == 0) {
                    ToastUtil.toastShortMessage("操作成功")
                    page = 1
                    bookAddAdapter.setList(null)
                    mViewModel?.getDoctorBookAddList(access_token, size, page)
                } else {
                    val message = ServerConstants.getErrorMessage(it.errcode)
                    if (!message.isNullOrEmpty()) {
                        ToastUtil.toastShortMessage("操作失败:" + message)
                    } else {
                        ToastUtil.toastShortMessage("操作失败" + it.errmsg)
                    }
                }
            }

        }
    }


}
