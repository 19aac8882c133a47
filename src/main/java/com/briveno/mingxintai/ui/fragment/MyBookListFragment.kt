/*
 * Shows the signed-in user's appointments in a tabbed, paged, pull-to-refresh list, and lets each
 * row lead to rebooking, a cancellation notice, a rating popup or a video/voice call. The tab,
 * refresh and load-more handlers share the paging state (mType, mPage, hasMore) and each asks
 * UserBookViewModel for a page. One uiState observer then appends pages, shows errors and handles
 * rating and room-id replies. A call is set up in two steps: the row click fills the shared bundle
 * and requests a room id, and the observer adds room_id to that bundle before starting
 * RTCActivity.
 */
package com.briveno.mingxintai.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.tabs.TabLayout
import com.tencent.qcloud.tuikit.tuicallengine.utils.PermissionUtils
import com.tencent.qcloud.tuikit.tuicallkit.utils.PermissionRequest
import com.briveno.mingxintai.App
import com.briveno.mingxintai.R
import com.briveno.mingxintai.adapter.BookListAdapter
import com.briveno.mingxintai.base.BaseVMFragment
import com.briveno.mingxintai.data.LoginUserInfo
import com.briveno.mingxintai.helper.CustomAVCallUIController
import com.briveno.mingxintai.model.bean.VisitorBookInfoBean
import com.briveno.mingxintai.ui.rtc.RTCActivity
import com.briveno.mingxintai.ui.viewmodule.ShareViewModel
import com.briveno.mingxintai.ui.viewmodule.UserBookViewModel
import com.briveno.mingxintai.util.ServerConstants
import com.briveno.mingxintai.util.ToastUtil
import com.briveno.mingxintai.view.EvaluateWindow
import com.briveno.mingxintai.view.MyDialog
import com.briveno.mingxintai.view.MyLoadMoreView
import com.briveno.mingxintai.view.SpaceItemDecoration
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Holds the filter and paging state used by the tab, refresh and load-more handlers and by the
 * result observer, so those handlers must reset or advance it together.
 */
class MyBookListFragment : BaseVMFragment<UserBookViewModel>() {
    /**
     * 我的 - 我的预约
     */

    private var tabLayout: TabLayout? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    var mMyDialog: MyDialog? = null
    /**
     * These four codes are stored as tab tags and become mType, the filter sent with each list
     * request. SELECT_ALL is 0, the same as mType's start value, so the first load matches the
     * first tab.
     */
    private var SELECT_ALL = 0
    private val SELECT_UNSTART = 1
    private val SELECT_DOING = 2
    private val SELECT_FINISH = 3
    /**
     * Built on first use and kept for the fragment's life; each loaded page is appended to its
     * data.
     */
    private val bookAdapter by lazy { BookListAdapter() }
    /**
     * mSort is sent unchanged. mSize is the page size and also the threshold for deciding whether
     * more pages exist. mPage is the next page to request and is advanced only after a full page
     * arrives.
     */
    var mType = 0
    var mSort = 1
    var mSize = 10
    var mPage = 1
    var hasMore = true

    /**
     * Empty until initData copies it from the shared account info; every request made by this
     * fragment sends it.
     */
    var access_token = ""
    private var user_id = ""
    private var evaluatePop: EvaluateWindow? = null

    val mShareViewmodel: ShareViewModel by activityViewModels()
    var userInfo: LoginUserInfo? = null
    /**
     * Shared between the call click handler and the room-id observer. Values remain between call
     * attempts unless they are overwritten.
     */
    val bundle = Bundle()

    override fun getLayoutResId() = R.layout.fragment_booklist

    override fun initVM(): UserBookViewModel {
        return getViewModel()
    }

    override fun initView() {
        userInfo = mShareViewmodel.loginUserInfo
        requireView().findViewById<ImageView>(R.id.ivBack)
            .setOnClickListener { nav()!!.popBackStack() }
        initTabLayout()
        initRecycleView()

    }

    /**
     * Adds the four tabs in a fixed order, each tagged with its filter code. The listener is
     * attached after the tabs are added, so the automatic selection of the first tab sends no
     * request; initData makes that first load.
     */
    private fun initTabLayout() {
        tabLayout = requireView().findViewById(R.id.tablayout)
        tabLayout?.let {
            var tab: TabLayout.Tab = it.newTab()
            tab.text = "全部"
            tab.tag = SELECT_ALL
            it.addTab(tab)

            var tab2: TabLayout.Tab = it.newTab()
            tab2.text = "未开始"
            tab2.tag = SELECT_UNSTART
            it.addTab(tab2)

            var tab3: TabLayout.Tab = it.newTab()
            tab3.text = "进行中"
            tab3.tag = SELECT_DOING
            it.addTab(tab3)

            var tab4: TabLayout.Tab = it.newTab()
            tab4.text = "已结束"
            tab4.tag = SELECT_FINISH
            it.addTab(tab4)
        }
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Every tab has an Int tag, so this cast holds. Switching tabs restarts paging at
                // page 1 and clears the old rows before the new request.
                mType = tab?.tag as Int
                mPage = 1
                bookAdapter.setList(null)
                hasMore = true
                mViewModel.getUserBookList(access_token, mType, mSort, mSize, mPage)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Tapping the tab that is already selected does nothing, so it does not reload the
            // list.
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
    }

    private fun initRecycleView() {
        val recyclerView =
            requireView().findViewById<RecyclerView>(R.id.appointment_rv)

        swipeRefreshLayout =
            requireView().findViewById(R.id.swipeRefreshLayout)


        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        recyclerView.addItemDecoration(SpaceItemDecoration(Rect(11, 11, 11, 0)))
        recyclerView.setOnTouchListener { _, _ ->
            // 刷新时拦截列表的触摸事件
            swipeRefreshLayout!!.isRefreshing
        }
        recyclerView.adapter = bookAdapter
        bookAdapter.loadMoreModule.loadMoreView = MyLoadMoreView()
        // Load-more does not fire while the first page is too short to fill the list, and it
        // cannot be retried by tapping the end footer.
        bookAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        bookAdapter.loadMoreModule.enableLoadMoreEndClick = false
        bookAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.data[position] as VisitorBookInfoBean
            when (view.id) {
                R.id.appoint_again_tv -> {
                    mShareViewmodel.setDoctorId(item.doctor_id)
                    nav()!!.navigate(R.id.doctorInfoFragment)
                }
                R.id.appoint_cancle_tv -> {
                    // item.start is compared in epoch seconds against the current time in
                    // milliseconds divided by 1000. For example, a start 1000 s from now gives
                    // diff 1000, and a start already passed gives a negative diff.
                    val curTime = System.currentTimeMillis()
                    val diff = item.start.toLong() - curTime / 1000
                    if (diff < 0) {
                        ToastUtil.toastShortMessage("该预约时间已过，无法取消，请联系客户咨询")
                        return@setOnItemChildClickListener
                    }
                    // The dialog is created once and reused, so its title, message and button are
                    // set again on every tap.
                    if (mMyDialog == null) {
                        mMyDialog = MyDialog(requireContext())
                    }
                    mMyDialog?.let {
                        it.setTitle("取消预约")
                        // 24 * 3600 is 86400 seconds. With diff 90000 the dialog tells the user to
                        // contact support with a reason; with diff 3600 it says cancellation needs
                        // at least 24 hours' notice. In both cases the only button just dismisses
                        // the dialog, and no cancel request is sent.
                        if (diff > 24 * 3600) {
                            it.setMessage("请联系平台客服并说明您取消预约的原因")
                        } else {
                            it.setMessage("无法取消预约，请至少提前24小时联系平台客服")
                        }
                        it.setOnEnableButtonClick("确定", object : MyDialog.OnEnableButtonClick {
                            override fun onClick() {
                                mMyDialog?.dismiss()
                            }
                        })
                    }

                    mMyDialog?.show()

                }
                R.id.appoint_evalute_tv -> {
                    // The popup is created once. Its submit listener reads the doctor id, score
                    // and content from the popup at click time, converts the score to Int and
                    // sends doComment.
                    if (evaluatePop == null) {
                        evaluatePop = EvaluateWindow(requireContext(), View.OnClickListener {
                            mViewModel.doComment(
                                access_token,
                                evaluatePop!!.getDoctorBeanId()!!,
                                evaluatePop!!.getScore()!!.toInt(),
                                evaluatePop!!.getContent()
                            )
                        })
                    }
                    // Because the popup is reused, each opening sets the current row's doctor id
                    // and clears any text left from an earlier rating.
                    evaluatePop?.run {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        height = ViewGroup.LayoutParams.MATCH_PARENT
                        isOutsideTouchable = true
                        isFocusable = true
                        setDoctorBeanId(item.doctor_id)
                        clearContent()
                    }
                    evaluatePop?.showAtLocation(requireView(), Gravity.BOTTOM, 0, 0)
                }
                R.id.appoint_way_img -> {
                    val busy = CustomAVCallUIController.getInstance().isBusy
                    if (busy) {
                        ToastUtil.toastShortMessage("通话中")
                        return@setOnItemChildClickListener
                    }
                    // A call goes ahead only when start <= now <= end. For example, start = now -
                    // 60 and end = now + 1740 give diff -60 and diff2 1740, which passes both
                    // checks.
                    val curTime = System.currentTimeMillis()
                    val diff = item.start.toLong() - curTime / 1000
                    val diff2 = item.end.toLong() - curTime / 1000
                    if (diff2 < 0) {
                        ToastUtil.toastShortMessage("该预约时间已过期")
                        return@setOnItemChildClickListener
                    }
                    if (diff > 0) {
                        ToastUtil.toastShortMessage("预约时间还没到，请在预约时间段操作")
                        return@setOnItemChildClickListener
                    }
                    // Rows with model 3 stop here silently. Models 1 and 2 set order_type.
                    if (item.model == 3) return@setOnItemChildClickListener
                    bundle.putString("unionid", item.doctor_id)
                    bundle.putString("name", item.doctor_name)
                    if (item.model == 1) bundle.putInt("order_type", 1)
                    if (item.model == 2) bundle.putInt("order_type", 2)
                    bundle.putString("head_url", item.doctor_header)
                    bundle.putString("order_id", item.id)
                    bundle.putString("access_token", access_token)
                    // Duration in seconds; for example, start 1000 and end 2800 give 1800.
                    bundle.putInt("order_time", item.end.toInt() - item.start.toInt())

                    // If any permission is missing, checkPermission asks for it and returns false,
                    // so this tap stops and the user must tap again once permissions are granted.
                    // If hasPermission is false, the dialog's confirm button only calls
                    // requestFloatPermission, while cancel still fetches the room id.
                    if (checkPermission()) {
                        if (PermissionUtils.hasPermission(App.CONTEXT)) mViewModel.getRoomId(access_token, item.id)
                        else MaterialDialog(requireContext()).show {
                            title(R.string.apply_permission)
                            message(R.string.content_dialog)
                            positiveButton(R.string.confirm) { PermissionRequest.requestFloatPermission(App.CONTEXT) }
                            negativeButton(R.string.cancel) { mViewModel.getRoomId(access_token, item.id) }
                        }
                    }
                }
            }
        }
        // Requests mPage, which the observer has already moved to the next page after a full page.
        bookAdapter.loadMoreModule.setOnLoadMoreListener {
            if (hasMore) mViewModel.getUserBookList(access_token, mType, mSort, mSize, mPage)
        }
        // Resets paging the same way a tab switch does. The spinner is stopped by the observer
        // when loading ends.
        swipeRefreshLayout!!.setOnRefreshListener {
            mPage = 1
            bookAdapter.setList(null)
            hasMore = true
            mViewModel.getUserBookList(access_token, mType, mSort, mSize, mPage)
        }
    }

    override
    /**
     * Throws if accountInfo is null. Otherwise it stores the token and user id and loads page 1 of
     * the current tab.
     */
    fun initData() {
        mShareViewmodel.accountInfo!!.let {
            access_token = it.access_token
            user_id = it.user_id
            hasMore = true
            mViewModel.getUserBookList(access_token, mType, mSort, mSize, mPage)
        }
    }


    @SuppressLint("InflateParams")
    override fun startObserve() {
        // One observer handles every field of uiState, and a single emission may carry several of
        // them.
        mViewModel.uiState.observe(viewLifecycleOwner) {
            if (it.showLoading) {
                showProgressBar(it.loadingText)
            } else {
                closeProgressBar()
                // Depends on initRecycleView having already set swipeRefreshLayout.
                swipeRefreshLayout!!.isRefreshing = false
            }
            if (!it.showLoading && !TextUtils.isEmpty(it.showError)) {
                // Messages containing "success" are not shown as toasts.
                if (!it.showError!!.contains("success")) {
                    ToastUtil.toastShortMessage(it.showError)
                }
            }
            it.showSuccess?.run {
                if (errcode == 0) {
                    val list = this.list
                    bookAdapter.addData(list)
                    // With mSize 10, a page of 7 rows ends paging. A page of 10 moves mPage to 2
                    // and keeps load-more open. A last page of exactly 10 rows is followed by a
                    // request that returns fewer rows, which then ends paging.
                    if (list.size < mSize) {
                        hasMore = false
                        bookAdapter.loadMoreModule.loadMoreEnd(false)
                        // The empty view is set only when no rows have been loaded at all, not
                        // when a later page comes back short.
                        if (bookAdapter.data.isNullOrEmpty()) {
                            val view =
                                LayoutInflater.from(context).inflate(R.layout.empty_view, null)
                            view.findViewById<TextView>(R.id.tvEmpty).text = "没有查询到预约信息"
                            bookAdapter.setEmptyView(view)
                        }
                    } else {
                        mPage++
                        hasMore = true
                        bookAdapter.loadMoreModule.loadMoreComplete()
                    }
                } else {
                    // mPage is not advanced here, so a retry asks for the same page. The message
                    // comes from ServerConstants when it knows the code, and otherwise from
                    // errmsg.
                    bookAdapter.loadMoreModule.loadMoreFail()
                    val result = ServerConstants.getErrorMessage(errcode)
                    if (!result.isNullOrEmpty()) ToastUtil.toastShortMessage("查询失败:$result")
                    else ToastUtil.toastShortMessage("查询失败$errmsg")
                }
            }
            it.showDoComment?.run {
                if (errcode == 0) {
                    // The rating popup is dismissed on both success and failure.
                    if (evaluatePop != null) evaluatePop!!.dismiss()
                    ToastUtil.toastShortMessage("评价成功")
                } else {
                    if (evaluatePop != null) evaluatePop!!.dismiss()
                    val result = ServerConstants.getErrorMessage(errcode)
                    if (!result.isNullOrEmpty()) ToastUtil.toastShortMessage("评价失败:$result")
                    else ToastUtil.toastShortMessage("评价失败$errmsg")
                }
            }
            it.showRoomId?.run {
                if (errcode == 0) {
                    // Adds the room id to the bundle filled when the row was tapped, so the bundle
                    // must be filled before getRoomId is called. App.CONTEXT is used to build the
                    // intent, and NEW_TASK is added.
                    bundle.putInt("room_id", this.room_id)
                    var intent = Intent(
                        App.CONTEXT,
                        RTCActivity::class.java
                    )
                    intent.putExtras(bundle)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } else {
                    val result = ServerConstants.getErrorMessage(errcode)
                    if (!result.isNullOrEmpty()) ToastUtil.toastShortMessage("操作失败:$result")
                    else ToastUtil.toastShortMessage("操作失败$errmsg")
                }
            }
        }
    }

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private val REQ_PERMISSION_CODE = 0X100
    /**
     * On API 23 and above, collects whichever of camera, audio recording and phone-state
     * permissions are not yet granted and requests them together, returning false. It returns true
     * below API 23 or when all three are already granted.
     */
    private fun checkPermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissionList: MutableList<String> = ArrayList()
            if (ActivityCompat.checkSelfPermission(
                    App.CONTEXT,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissionList.add(Manifest.permission.CAMERA)
            }
            if (ActivityCompat.checkSelfPermission(
                    App.CONTEXT,
                    Manifest.permission.RECORD_AUDIO
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissionList.add(Manifest.permission.RECORD_AUDIO)
            }
            if (ActivityCompat.checkSelfPermission(
                    App.CONTEXT,
                    Manifest.permission.READ_PHONE_STATE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE)
            }
            if (permissionList.size != 0) {
                requestPermissions(
                    permissionList.toTypedArray(),
                    REQ_PERMISSION_CODE
                )
                return false
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>, grantResults: IntArray
    ) {
        // Only shows a toast and does not restart the call; the user has to tap the call button
        // again.
        if (requestCode == REQ_PERMISSION_CODE) {
            if (grantResults.isNotEmpty()) {
                // Only grantResults[0] is checked, so the toast reflects the first permission that
                // was requested. An empty result array also shows the toast.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                    ToastUtil.toastLongMessage("请授权后再使用！")
            } else
                ToastUtil.toastLongMessage("请授权后再使用")
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
