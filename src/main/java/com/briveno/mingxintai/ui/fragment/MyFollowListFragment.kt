/*
 * Shows a paged list of the counselors the user follows, with an unfollow button and a button to
 * open a counselor's page on each row. initData takes the token from the activity-scoped
 * ShareViewModel and asks for page 1. The uiState observer appends each successful page and
 * decides from the page size whether more pages exist. Swipe-to-refresh resets the page counter
 * and clears the list. The unfollow dialog stores the tapped row's position, and the unfollow
 * result later removes that row. The listeners and the observer share the paging fields and
 * currentPosition.
 */
package com.briveno.mingxintai.ui.fragment

import android.graphics.Rect
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.briveno.mingxintai.R
import com.briveno.mingxintai.adapter.FollowListAdapter
import com.briveno.mingxintai.base.BaseVMFragment
import com.briveno.mingxintai.model.bean.FollowDoctorInfoBean
import com.briveno.mingxintai.ui.viewmodule.ShareViewModel
import com.briveno.mingxintai.ui.viewmodule.UserFollowViewModel
import com.briveno.mingxintai.util.ServerConstants
import com.briveno.mingxintai.util.ToastUtil
import com.briveno.mingxintai.view.MyDialog
import com.briveno.mingxintai.view.MyLoadMoreView
import com.briveno.mingxintai.view.SpaceItemDecoration
import org.koin.androidx.viewmodel.ext.android.getViewModel

class MyFollowListFragment : BaseVMFragment<UserFollowViewModel>() {
    /**
     * Set when the user confirms an unfollow. Read by the showClearFollow handler to decide which
     * row to remove.
     */
    var currentPosition: Int? = null
    /**
     * Created on first use and then reused. Its button listeners are set again on every tap, so
     * they act on the row that was just tapped.
     */
    var mMyDialog: MyDialog? = null

    /**
     * Scoped to the activity, so other fragments share it. It supplies accountInfo here and
     * receives the selected doctor id.
     */
    val mShareViewmodel by activityViewModels<ShareViewModel>()
    var access_token = ""
    private var user_id = ""

    override fun initVM() = getViewModel<UserFollowViewModel>()

    override fun getLayoutResId() = R.layout.fragment_follow


    override fun initView() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            nav()!!.popBackStack()
        }
        initRecycleView()
    }

    private val followAdapter: FollowListAdapter by lazy { FollowListAdapter() }
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private fun initRecycleView() {
        val recyclerview = requireView().findViewById<RecyclerView>(R.id.recyclerV)
        swipeRefreshLayout = requireView().findViewById(R.id.swipeRefreshLayout)
        recyclerview.layoutManager = LinearLayoutManager(activity)
        val decoration = SpaceItemDecoration(Rect(11, 11, 11, 0))
        recyclerview.addItemDecoration(decoration)
        // Block list touches while a refresh is in progress
        recyclerview.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Returning true consumes the event, so the list can't be scrolled or tapped while
                // refreshing.
                return swipeRefreshLayout!!.isRefreshing
            }
        })
        recyclerview.adapter = followAdapter
        followAdapter.loadMoreModule.loadMoreView = MyLoadMoreView()
        // When the first page doesn't fill the screen, load-more does not trigger on its own.
        followAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        followAdapter.loadMoreModule.enableLoadMoreEndClick = false
        // Requests page mPage, which the observer has already advanced past the last full page.
        // Once a short page arrives, hasMore blocks further requests.
        followAdapter.loadMoreModule.setOnLoadMoreListener {
            if (hasMore) {
                mViewModel.getFollowList(
                    access_token,
                    mSize,
                    mPage
                )
            }
        }
        followAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.data[position] as FollowDoctorInfoBean
            when (view.id) {
                R.id.delete_img -> {
                    // The dialog is built once with requireContext() and then reused.
                    if (mMyDialog == null)
                        mMyDialog = MyDialog(requireContext())
                    mMyDialog?.apply {
                        setTitle("取消关注")
                        setMessage("确定要取消关注该咨询师？")
                        setOnEnableButtonClick("确定", object : MyDialog.OnEnableButtonClick {
                            override fun onClick() {
                                mViewModel.cancelFollow(access_token, item.id)
                                // The position is stored only after the request call, and the
                                // result handler uses it to remove the row.
                                currentPosition = position
                                mMyDialog?.dismiss()
                            }
                        })
                        setOnCancelButtonClick("取消", object : MyDialog.OnCancelButtonClick {
                            override fun onClick() {
                                mMyDialog?.dismiss()
                            }
                        })
                    }
                    mMyDialog?.show()

                }
                R.id.go_doctor_btn -> {
                    // Navigation passes no arguments; the doctor id goes through the shared
                    // ShareViewModel.
                    mShareViewmodel.setDoctorId(item.id)
                    nav()!!.navigate(R.id.doctorInfoFragment)
                }
            }
        }
        swipeRefreshLayout!!.setOnRefreshListener {
            // Resets to page 1 and empties the list first, so the next addData starts from an
            // empty list instead of appending to the old rows.
            mPage = 1
            followAdapter.setList(null)
            mViewModel.getFollowList(
                access_token,
                mSize,
                mPage
            )
        }
    }

    override fun initData() {
        // accountInfo must already be set in ShareViewModel; otherwise the !! throws.
        var accountInfo = mShareViewmodel.accountInfo!!
        access_token = accountInfo.access_token
        user_id = accountInfo.user_id
        mViewModel.getFollowList(
            access_token,
            mSize,
            mPage
        )
    }

    /**
     * Paging state used by the load-more, refresh and observer code. Example with mSize 10: a page
     * of 10 items advances mPage from 1 to 2 and keeps load-more on. A page of 4 sets hasMore
     * false and ends paging.
     */
    private var hasMore = true
    var mSize = 10
    var mPage = 1
    override fun startObserve() {
        mViewModel.uiState.observe(viewLifecycleOwner) { uiState ->
            uiState.run {
                if (showLoading) {
                    showProgressBar(loadingText)
                } else {
                    closeProgressBar()
                    // The refresh spinner is stopped whenever loading ends, whether the request
                    // succeeded or failed.
                    swipeRefreshLayout!!.isRefreshing = false
                }
                if (!showLoading) {
                    if (!TextUtils.isEmpty(showError)) {
                        // Messages that contain "success" are not shown as toasts.
                        if (!showError!!.contains("success")) {
                            ToastUtil.toastShortMessage(showError)
                        }
                    }
                }
                showSuccess?.run {
                    if (errcode == 0) {
                        followAdapter.addData(doctors)
                        if (doctors.size < mSize) {
                            hasMore = false
                            followAdapter.loadMoreModule.loadMoreEnd(false)
                            // The empty view is shown only if the list is still empty after a
                            // short page, for example when the first page returns 0 items.
                            if (followAdapter.data.isNullOrEmpty()) {
                                //创建空布局
                                val emptyView =
                                    LayoutInflater.from(context)
                                        .inflate(R.layout.empty_view, null)
                                val tvEmpty = emptyView.findViewById<TextView>(R.id.tvEmpty)

                                tvEmpty.text = "没有关注的咨询师"
                                followAdapter.setEmptyView(emptyView)
                            }
                        } else {
                            hasMore = true
                            mPage++
                            followAdapter.loadMoreModule.loadMoreComplete()
                        }
                    } else {
                        // A non-zero errcode marks load-more as failed. The toast uses the
                        // ServerConstants text for that code, or the server's errmsg if there is
                        // none.
                        followAdapter.loadMoreModule.loadMoreFail()
                        val msg = ServerConstants.getErrorMessage(errcode)
                        if (!msg.isNullOrEmpty())
                            ToastUtil.toastShortMessage("查询失败:" + msg)
                        else ToastUtil.toastShortMessage("查询失败" + errmsg)
                    }
                }

                showClearFollow?.run {
                    if (errcode == 0) {
                        // Removes the row whose position was stored when the unfollow was
                        // confirmed.
                        followAdapter.removeAt(currentPosition!!)
                        ToastUtil.toastShortMessage("操作成功")
                    } else {
                        val msg = ServerConstants.getErrorMessage(errcode)
                        if (!msg.isNullOrEmpty())
                            ToastUtil.toastShortMessage("操作失败:" + msg)
                        else ToastUtil.toastShortMessage("操作失败" + errmsg)
                    }
                }

            }
        }

    }


}
