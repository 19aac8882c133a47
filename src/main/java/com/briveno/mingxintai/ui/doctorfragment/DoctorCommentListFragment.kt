/*
 * Shows visitor comments as a paged list with pull-to-refresh and load-more, fetching each page
 * through getComments with the shared account's token and user id. Refresh resets to page 1 and an
 * empty list, and load-more requests mPage only while hasMore is true. startObserve toggles the
 * progress bar, stops the refresh spinner, shows errors and appends pages. Its observer
 * dereferences swipeRefreshLayout with !!, so initRecycleView must run before any non-loading
 * state arrives.
 */
package com.briveno.mingxintai.ui.doctorfragment

import android.graphics.Rect
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.briveno.mingxintai.R
import com.briveno.mingxintai.adapter.DoctorEvaluateAdapter
import com.briveno.mingxintai.base.BaseVMFragment
import com.briveno.mingxintai.ui.viewmodule.DoctorViewModel
import com.briveno.mingxintai.ui.viewmodule.ShareViewModel
import com.briveno.mingxintai.util.ServerConstants
import com.briveno.mingxintai.util.ToastUtil
import com.briveno.mingxintai.view.MyLoadMoreView
import com.briveno.mingxintai.view.SpaceItemDecoration

import org.koin.androidx.viewmodel.ext.android.getViewModel

class DoctorCommentListFragment : BaseVMFragment<DoctorViewModel>() {

    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    val mShareViewmodel: ShareViewModel by activityViewModels()
    private var access_token = ""
    private var user_id = ""

    private val commentAdapter by lazy {
        DoctorEvaluateAdapter()
    }

    /**
     * The page size sent with each request, and also the threshold for detecting the last page.
     */
    var mSize = 30
    /**
     * The next page to request; it starts at 1 and advances only after a full page arrives.
     */
    var mPage = 1

    override fun getLayoutResId(): Int {
        return R.layout.doctor_fragment_follow
    }

    override fun initVM(): DoctorViewModel {
        return getViewModel()
    }

    override fun initView() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            nav()!!.popBackStack()
        }

        // 加标题
        requireView().findViewById<TextView>(R.id.title).text = "来访者评价"
        initRecycleView()
    }

    private fun initRecycleView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerV).apply {
            swipeRefreshLayout = requireView().findViewById(R.id.swipeRefreshLayout)
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(SpaceItemDecoration(Rect(0, 0, 0, 2)))
            setOnTouchListener { v, event ->
                swipeRefreshLayout!!.isRefreshing
                v.performClick()
            }
            adapter = commentAdapter
            commentAdapter.apply {
                loadMoreModule.loadMoreView = MyLoadMoreView()
                // Load-more is not triggered when the first page does not fill the screen.
                loadMoreModule.isEnableLoadMoreIfNotFullPage =false
                loadMoreModule.enableLoadMoreEndClick=false
                loadMoreModule.setOnLoadMoreListener {
                    // Blocks further requests once a short page has marked the end of the list.
                    if (hasMore){
                        getMViewModel().getComments(access_token,user_id,mSize,mPage)
                    }
                }
            }
            swipeRefreshLayout!!.setOnRefreshListener {
                    mPage = 1
                    // Clears the list before reloading page 1, so refreshed items are not appended
                    // to the old ones.
                    commentAdapter.setList(null)
                    hasMore = true
                    getMViewModel().getComments(access_token,user_id,mSize,mPage)
            }
        }
    }


    override fun initData() {
        // Throws if the shared view model has no account info, so account data must exist before
        // this fragment loads.
        val accountInfo = mShareViewmodel.getAccountInfo()!!
        access_token = accountInfo.access_token
        user_id = accountInfo.user_id
        hasMore = true
        getMViewModel().getComments(access_token,user_id,mSize,mPage)
    }

    /**
     * Shared by the load-more listener and the observer; it becomes false once a page shorter than
     * mSize arrives.
     */
    private var hasMore = true

    override fun startObserve() {
        mViewModel.uiState.observe(viewLifecycleOwner) {
            //是否显示进度框
            if (it.showLoading) showProgressBar(it.loadingText) else {
                closeProgressBar()
                swipeRefreshLayout!!.isRefreshing = false
            }
            // A message is shown only when loading has finished and the error text is non-empty
            // and lacks the word success.
            if (!it.showLoading && !TextUtils.isEmpty(it.showError) && it.showError?.contains("success") == false){
                ToastUtil.toastShortMessage(it.showError)
            }

            if (it.showCommentsList != null) {
                 it.showCommentsList!!.let { response->
                    if (response.errcode==0){
                        val data = response.comments
                        // A page shorter than mSize ends paging. With mSize 30 and 65 comments,
                        // two pages of 30 advance mPage to 3, and the next 5 items end it. An
                        // exact multiple ends on a following empty page.
                        if (data.size < mSize) {
                            commentAdapter.addData(data)
                            commentAdapter.loadMoreModule.loadMoreEnd(false)
                            hasMore = false
                            // The empty view is set only when nothing at all has loaded.
                            if (commentAdapter.data.isNullOrEmpty()){
                                val emptyView: View = LayoutInflater.from(context)
                                    .inflate(R.layout.empty_view, null)
                                emptyView.findViewById<TextView>(R.id.tvEmpty).text = "还没有客户评价信息"
                                commentAdapter.setEmptyView(emptyView)
                            }
                        } else {
                            mPage ++
                            hasMore = true
                            commentAdapter.addData(data)
                            commentAdapter.loadMoreModule.loadMoreComplete()
                        }
                    }else{
                        commentAdapter.loadMoreModule.loadMoreFail()
                        // A known error code gives a mapped message; otherwise the server's errmsg
                        // is shown.
                        val error =  ServerConstants.getErrorMessage(response.errcode)
                        if (error.isNullOrEmpty()) {
                            ToastUtil.toastShortMessage("查询失败" + response.errmsg)
                        } else {
                            ToastUtil.toastShortMessage("查询失败:" + error)
                        }
                    }
                }

            }
        }
    }
}
