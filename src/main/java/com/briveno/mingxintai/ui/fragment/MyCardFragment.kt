/*
 * Shows the signed-in user's membership cards in a pull-to-refresh list, and lets a card's
 * appointment button open the doctor info screen. initData takes the access token from the
 * activity-scoped ShareViewModel and asks UserCardViewModel for the cards. startObserve reacts to
 * its uiState by toggling the progress bar and refresh spinner, toasting errors and filling
 * CardAdapter. swipeRefreshLayout is only assigned in initView, so a non-loading state must not
 * arrive before initView has run.
 */
package com.briveno.mingxintai.ui.fragment

import android.graphics.Rect
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.briveno.mingxintai.R
import com.briveno.mingxintai.adapter.CardAdapter
import com.briveno.mingxintai.base.BaseVMFragment
import com.briveno.mingxintai.model.bean.VipInfoBean
import com.briveno.mingxintai.ui.viewmodule.ShareViewModel
import com.briveno.mingxintai.ui.viewmodule.UserCardViewModel
import com.briveno.mingxintai.util.ServerConstants
import com.briveno.mingxintai.util.ToastUtil
import com.briveno.mingxintai.view.SpaceItemDecoration
import org.koin.androidx.viewmodel.ext.android.getViewModel

class MyCardFragment : BaseVMFragment<UserCardViewModel>() {

    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Set once in initData and reused by every pull-to-refresh, so refreshes send the token read
     * at start.
     */
    private var access_token = ""
    private var user_id = ""

    override fun getLayoutResId(): Int {
        return R.layout.fragment_card
    }

    override fun initVM(): UserCardViewModel {
        return getViewModel()
    }

    val mShareViewmodel: ShareViewModel by activityViewModels()

    override fun initView() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            nav()!!.popBackStack()
        }
        initRecycleView()
    }

    private fun initRecycleView() {
        val listRv = requireView().findViewById<RecyclerView>(R.id.card_rv)
        swipeRefreshLayout = requireView().findViewById(R.id.swipeRefreshLayout)
        listRv.layoutManager = LinearLayoutManager(activity)
        listRv.addItemDecoration(SpaceItemDecoration(Rect(11, 11, 11, 0)))
        // Swallow touches on the list while a refresh is in progress
        listRv.setOnTouchListener { _, _ ->
            swipeRefreshLayout!!.isRefreshing
        }
        // Only views whose ids are registered here reach the child click listener, so the
        // appointment button must be listed.
        cardAdapter.addChildClickViewIds(R.id.go_appointment_btn)
        cardAdapter.setOnItemChildClickListener(onItemChildClickListener)
        listRv.adapter = cardAdapter
        swipeRefreshLayout!!.setOnRefreshListener {
            mViewModel!!.getVipInfos(access_token)
        }
    }

    /**
     * Built when the fragment is constructed, so it already exists when initRecycleView attaches
     * it.
     */
    private val onItemChildClickListener =
        OnItemChildClickListener { adapter, view, i ->
            if (view.id == R.id.go_appointment_btn) {
                (adapter.data[i] as VipInfoBean).apply {
                    // ShareViewModel is scoped to the activity, so the id set here stays available
                    // after navigating away from this fragment.
                    mShareViewmodel.doctorId = this.doctor_id
                }
                nav()!!.navigate(R.id.doctorInfoFragment)
            }
        }

    override fun initData() {
        // accountInfo must already be set by the time data loads; if it is null, this line throws.
        val accountInfo = mShareViewmodel.accountInfo!!
        access_token = accountInfo.access_token
        user_id = accountInfo.user_id
        mViewModel!!.getVipInfos(access_token)
    }

    /**
     * Lazy, so initRecycleView and the observer work on the same adapter instance.
     */
    private val cardAdapter: CardAdapter by lazy { CardAdapter() }

    override fun startObserve() {
        mViewModel!!.uiState.observe(viewLifecycleOwner) { it ->
            if (it.showLoading) {
                showProgressBar(it.loadingText)
            } else {
                closeProgressBar()
                // Any non-loading state, success or failure, stops the spinner, which also lets
                // list touches through again.
                swipeRefreshLayout!!.isRefreshing = false
            }
            if (!it.showLoading && !TextUtils.isEmpty(it.showError)) {
                // Error texts that contain "success" are not shown to the user.
                if (!it.showError!!.contains("success")) {
                    ToastUtil.toastShortMessage(it.showError)
                }
            }
            // Checked separately from the error branch, so one state can both toast an error and
            // update the list.
            if (it.showSuccess != null) {
                it.showSuccess.also {
                    if (it.errcode == 0) {
                        it.vips.also {
                            if (it.size == 0) {
                                val emptyView = LayoutInflater.from(context)
                                    .inflate(R.layout.empty_view, null).apply {
                                        findViewById<TextView>(R.id.tvEmpty).text = "您还没有会员卡"
                                    }
                                cardAdapter.setEmptyView(emptyView)
                                // A refresh that finds no cards also drops the ones shown before.
                                cardAdapter.setList(it)
                            } else {
                                // Clearing first makes this a full replacement: with 3 cards shown
                                // and 2 returned, 2 remain.
                                cardAdapter.setList(null)
                                cardAdapter.addData(it)
                            }
                        }
                    } else {
                        // For a non-zero errcode, the message mapped by ServerConstants wins, and
                        // the server's errmsg is used only when the mapping is empty.
                        val errorMessage = ServerConstants.getErrorMessage(it.errcode)
                        if (!errorMessage.isNullOrEmpty()) {
                            ToastUtil.toastShortMessage("查询失败:$errorMessage")
                        } else {
                            ToastUtil.toastShortMessage("查询失败" + it.errmsg)
                        }
                    }
                }
            }
        }
    }
}
