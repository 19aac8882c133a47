/*
 * Shows a paged list of the users who follow the signed-in account. initData reads the token and
 * user id from the activity-shared ShareViewModel and requests the first page, and startObserve
 * handles every reply through the view model's uiState. mPage and hasMore are shared by the
 * load-more listener, the refresh listener and the observer. The observer appends each successful
 * page and advances mPage only when the page is full. A pull-to-refresh resets paging and clears
 * the list before asking for page 1 again.
 */
package com.briveno.mingxintai.ui.doctorfragment

import android.graphics.Rect
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.briveno.mingxintai.R
import com.briveno.mingxintai.adapter.DoctorFollowListAdapter
import com.briveno.mingxintai.base.BaseVMFragment
import com.briveno.mingxintai.ui.viewmodule.DoctorFollowViewModel
import com.briveno.mingxintai.ui.viewmodule.ShareViewModel
import com.briveno.mingxintai.util.ServerConstants
import com.briveno.mingxintai.util.ToastUtil
import com.briveno.mingxintai.view.MyLoadMoreView
import com.briveno.mingxintai.view.SpaceItemDecoration
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 关注我的来访者
 */
class DoctorFollowListFragment : BaseVMFragment<DoctorFollowViewModel>() {

    /**
     * Assigned in initRecycleView, and the later !! uses depend on initView having run first.
     */
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    val mShareViewmodel: ShareViewModel by activityViewModels()

    private var access_token: String = ""
    private var user_id: String = ""

    private val followAdapter by lazy {
        DoctorFollowListAdapter()
    }

    var mSize = 10
    /**
     * The page that the next request asks for, starting at 1.
     */
    var mPage = 1
    /**
     * Cleared once a page comes back shorter than mSize, which stops further load-more requests.
     */
    private var hasMore = true

    override fun initVM(): DoctorFollowViewModel {
        return getViewModel<DoctorFollowViewModel>()
    }

    override fun initView() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            nav()!!.popBackStack();
        }
        requireView().findViewById<TextView>(R.id.title).setText("关注我的来访者");

        initRecycleView();
    }

    private fun initRecycleView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerV);
        swipeRefreshLayout = requireView().findViewById(R.id.swipeRefreshLayout)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        val spaceItemDecoration =
            SpaceItemDecoration(Rect(0, 0, 0, 2))
        recyclerView.addItemDecoration(spaceItemDecoration);

        // Swallow touches on the list while a refresh is running
        recyclerView.setOnTouchListener { v, event ->
            swipeRefreshLayout!!.isRefreshing
        }

        recyclerView.adapter = followAdapter;

        followAdapter.loadMoreModule.loadMoreView = MyLoadMoreView();
        // With this off, load-more does not fire when the first page is too short to fill the
        // screen.
        followAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false;
        followAdapter.loadMoreModule.enableLoadMoreEndClick = false;

        followAdapter.loadMoreModule.setOnLoadMoreListener {
            if (hasMore) {
                mViewModel.getFollowList(access_token, user_id, mSize, mPage);
            }
        }

        // The list is cleared here so the observer's addData rebuilds it from page 1 rather than
        // appending to stale rows.
        swipeRefreshLayout!!.setOnRefreshListener({
            //做刷新动作调接口，这里的接口要注意，每次进来的时候，走的都是请求第一页数据
            mPage = 1;
            followAdapter.setList(null);
            hasMore = true;
            mViewModel.getFollowList(access_token, user_id, mSize, mPage);
        })
    }

    override fun initData() {
        // The !! requires the shared account info to be set before this fragment loads its data.
        val accountInfo = mShareViewmodel.accountInfo!!
        access_token = accountInfo.access_token;
        user_id = accountInfo.user_id;
        hasMore = true;
        mViewModel.getFollowList(access_token, user_id, mSize, mPage);
    }

    override fun startObserve() {
        mViewModel.uiState.observe(viewLifecycleOwner) {
            if (it.showLoading) showProgressBar(it.loadingText) else {
                closeProgressBar()
                // Any finished request, load-more included, also stops the pull-to-refresh
                // spinner.
                swipeRefreshLayout!!.isRefreshing = false;
            }
            // Error text containing "success" is treated as non-fatal and produces no toast.
            if (!it.showLoading && !TextUtils.isEmpty(it.showError) && !it.showError!!.contains(
                    "success"
                )
            ) {
                ToastUtil.toastShortMessage(it.showError);
            }
            it.showSuccess?.let {
                if (it.errcode == 0) {
                    var data = it.followers;
                    followAdapter.addData(data)

                    // With mSize 10, a reply of 7 items ends paging; if the adapter then holds
                    // nothing, the empty view is shown.
                    if (data.size < mSize) {
                        hasMore = false;
                        followAdapter.loadMoreModule.loadMoreEnd(false)
                        if(followAdapter.data.isNullOrEmpty()){
                            val emptyView =
                                LayoutInflater.from(context).inflate(R.layout.empty_view, null);
                            emptyView.findViewById<TextView>(R.id.tvEmpty).setText("还没有关注您的用户")
                            followAdapter.setEmptyView(emptyView);
                        }
                    } else {
                        // A full page of 10 moves mPage from 1 to 2, so the next load-more asks
                        // for page 2.
                        mPage++;
                        hasMore = true;
                        followAdapter.loadMoreModule.loadMoreComplete()
                    }
                }else{
                    // mPage is left unchanged here, so a retry asks for the same page again.
                    followAdapter.loadMoreModule.loadMoreFail()
                    // The message comes from the ServerConstants lookup, and the server's errmsg
                    // is used when that lookup returns nothing.
                    val errorMessage = ServerConstants.getErrorMessage(it.errcode)
                    if(!errorMessage.isNullOrEmpty()){
                        ToastUtil.toastShortMessage("查询失败:"+errorMessage)
                    }else{
                        ToastUtil.toastShortMessage("查询失败"+it.errmsg)
                    }
                }
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.doctor_fragment_follow;
    }
}
