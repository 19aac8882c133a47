/*
 * Shows the doctor's member list. The fragment reads the access token from the activity-scoped
 * share view model and asks its own view model for the list. Pull-to-refresh sends the same
 * request again. Each uiState emission toggles the progress bar and the refresh spinner, shows
 * errors as toasts, and on errcode 0 replaces the adapter data, adding a placeholder view when the
 * list is empty. The observer dereferences swipeRefreshLayout, so view setup must run before a
 * non-loading state arrives.
 */
@file:Suppress("INVISIBLE_SETTER")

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
import com.briveno.mingxintai.adapter.DoctorVipsListAdapter
import com.briveno.mingxintai.base.BaseVMFragment
import com.briveno.mingxintai.ui.viewmodule.DoctorVipsViewModel
import com.briveno.mingxintai.ui.viewmodule.ShareViewModel
import com.briveno.mingxintai.util.ServerConstants
import com.briveno.mingxintai.util.ToastUtil
import com.briveno.mingxintai.view.SpaceItemDecoration
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 医生会员界面
 */
class DoctorVipsFragment : BaseVMFragment<DoctorVipsViewModel>() {
    private var access_token = ""
    private var user_id = ""
    private val vipsAdapter by lazy {
        DoctorVipsListAdapter()
    }
    private var hasMore = true
    /**
     * Scoped to the hosting activity, so this fragment gets the same instance as the activity's
     * other fragments and reads the account they stored.
     */
    val mShareViewmodel by activityViewModels<ShareViewModel>()
    override fun initVM(): DoctorVipsViewModel {
        return getViewModel()
    }

    override fun initView() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            nav()!!.popBackStack()
        }
        requireView().findViewById<TextView>(R.id.title).text = "我的会员"
        initRecycleView()
    }

    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private fun initRecycleView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerV)
        swipeRefreshLayout = requireView().findViewById(R.id.swipeRefreshLayout)
        val layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(SpaceItemDecoration(Rect(0, 0, 0, 2)))
        // Swallow touches on the list while a refresh is running
        recyclerView.setOnTouchListener { _, _ -> swipeRefreshLayout!!.isRefreshing }
        //绑定适配器
        recyclerView.adapter = vipsAdapter
        // Reuses the token stored in initData; until that runs, the token is still an empty
        // string.
        swipeRefreshLayout!!.setOnRefreshListener {
            mViewModel.getVipsList(
                    access_token
            )
        }
    }

    override fun initData() {
        // Throws if the share view model holds no account yet.
        mShareViewmodel.accountInfo!!.let {
            access_token = it.access_token
            user_id = it.user_id
        }
        hasMore = true
        mViewModel.getVipsList(
                access_token
        )
    }

    override fun startObserve() {
        mViewModel.uiState.observe(viewLifecycleOwner, { dataBean ->
            if (dataBean.showLoading) showProgressBar(dataBean.loadingText) else {
                closeProgressBar()
                swipeRefreshLayout!!.isRefreshing = false
            }

            // Toasts only after loading ends, and only for a non-empty message without "success"
            // in it; for example, a message containing "success" stays silent.
            if (!dataBean.showLoading && !TextUtils.isEmpty(dataBean.showError) && !dataBean.showError!!.contains("success")) {
                ToastUtil.toastShortMessage(dataBean.showError)
            }
            dataBean.showSuccess?.let { it ->
                if (it.errcode == 0) {
                    // Replaces the whole list rather than appending to it.
                    vipsAdapter.data = it.vips
                    // An empty or missing list gets the inflated placeholder, with its text set to
                    // say there are no members yet.
                    if (vipsAdapter.data == null || vipsAdapter.data.isEmpty()) {
                        val emptyView: View =
                            LayoutInflater.from(context).inflate(R.layout.empty_view, null)
                        val tvEmpty: TextView = emptyView.findViewById(R.id.tvEmpty)
                        tvEmpty.setText("您还没有会员")
                        vipsAdapter.setEmptyView(emptyView)
                    }
                    vipsAdapter.notifyDataSetChanged()
                } else {
                    //查询失败
                    val error = ServerConstants.getErrorMessage(it.errcode)
                    // When ServerConstants has no text for the errcode, the server's errmsg is
                    // appended directly after "查询失败"; otherwise a colon and the mapped text
                    // follow.
                    if (error == null || error.isEmpty())
                        ToastUtil.toastShortMessage("查询失败" + it.errmsg)
                    else
                        ToastUtil.toastShortMessage("查询失败" + ":" + error)
                }
            }
        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.doctor_fragment_follow
    }
}
