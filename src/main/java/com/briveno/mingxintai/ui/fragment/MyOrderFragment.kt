/*
 * Shows the signed-in user's orders in a paged, pull-to-refresh list and lets the user delete an
 * order or copy its id to ask for a refund. initData reads the token from the activity-scoped
 * ShareViewModel and requests page 1. startObserve turns each uiState emission into adapter rows,
 * paging changes and toasts. The paging fields mPage, mSize and hasMore are shared by the
 * load-more listener, the refresh listener and the observer. The observer moves mPage forward only
 * after a full page arrives.
 */
package com.briveno.mingxintai.ui.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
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
import com.briveno.mingxintai.adapter.OrderAdapter
import com.briveno.mingxintai.base.BaseVMFragment
import com.briveno.mingxintai.ui.viewmodule.ShareViewModel
import com.briveno.mingxintai.ui.viewmodule.UserOrderViewModel
import com.briveno.mingxintai.util.ServerConstants
import com.briveno.mingxintai.util.ToastUtil
import com.briveno.mingxintai.view.MyDialog
import com.briveno.mingxintai.view.MyLoadMoreView
import com.briveno.mingxintai.view.SpaceItemDecoration
import org.koin.androidx.viewmodel.ext.android.getViewModel

class MyOrderFragment : BaseVMFragment<UserOrderViewModel>() {

    /**
     * One dialog is created lazily and reused for both the delete and refund prompts; each use
     * sets the title, message and both button callbacks again, so the newest handlers replace the
     * old ones.
     */
    private var mMyDialog: MyDialog? = null

    override fun initVM(): UserOrderViewModel = getViewModel()

    val mShareViewmodel: ShareViewModel by activityViewModels()

    var access_token = ""
    private var user_id = ""
    /**
     * Row index of the order whose delete was confirmed; it is saved at confirmation and read
     * later when the delete result reaches the observer.
     */
    private var deletePosition = 0

    override fun initView() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            nav()!!.popBackStack()
        }
        initRecycleView()
    }

    private val orderAdapter by lazy {
        OrderAdapter()
    }

    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private fun initRecycleView() {
        val orderRv = requireView().findViewById<RecyclerView>(R.id.order_rv)
        swipeRefreshLayout =
            requireView().findViewById(R.id.swipeRefreshLayout)
        orderRv.layoutManager = LinearLayoutManager(activity)
        val decoration: SpaceItemDecoration = SpaceItemDecoration(Rect(11, 11, 11, 0))
        orderRv.addItemDecoration(decoration)
        // 刷新时拦截列表触摸
        orderRv.setOnTouchListener { _, _ -> swipeRefreshLayout!!.isRefreshing }
        orderRv.adapter = orderAdapter
        orderAdapter.apply {
            loadMoreModule.loadMoreView = MyLoadMoreView()
            // A first page too short to fill the screen will not trigger a load-more request.
            loadMoreModule.isEnableLoadMoreIfNotFullPage = false
            loadMoreModule.enableLoadMoreEndClick = false
            loadMoreModule.setOnLoadMoreListener {
                // The observer sets hasMore to false after a short page, so scrolling to the end
                // afterwards sends no request.
                if (hasMore)
                    mViewModel.getUserOrderList(access_token, mSize, mPage)
            }
            setOnItemChildClickListener { _, view, position ->
                val bean = data[position]
                when (view.id) {
                    R.id.delete_img -> {
                        if (mMyDialog == null) {
                            mMyDialog = MyDialog(requireContext())
                        }
                        mMyDialog?.apply {
                            setTitle("删除订单")
                            setMessage("确定要删除该订单？")
                            setOnEnableButtonClick("确定", object : MyDialog.OnEnableButtonClick {
                                override fun onClick() {
                                    mViewModel.deleteUserOrder(access_token, bean.id)
                                    // Only the position is kept here; the row stays in the list
                                    // until the server reports that the delete succeeded.
                                    deletePosition = position
                                    mMyDialog?.dismiss()
                                }
                            })

                            setOnCancelButtonClick("取消", object : MyDialog.OnCancelButtonClick {
                                override fun onClick() {
                                    mMyDialog?.dismiss()
                                }
                            })
                            show()
                        }
                    }

                    R.id.order_refund_tv -> {
                        if (mMyDialog == null) {
                            mMyDialog = MyDialog(requireContext())
                        }
                        mMyDialog?.apply {
                            setTitle("申请退款")
                            setMessage("请联系平台客户并提供您的订单号")
                            setOnEnableButtonClick("确定", object : MyDialog.OnEnableButtonClick {
                                override fun onClick() {
                                    // The copied text is a label followed by the order id, so the
                                    // user can paste it when contacting support.
                                    val cm =
                                        requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                                    // 将文本内容放到系统剪贴板里
                                    val data = ClipData.newPlainText("orderID", "订单号: ${bean.id}")
                                    cm?.setPrimaryClip(data)
                                    ToastUtil.toastShortMessage("已为您复制订单号")
                                    mMyDialog?.dismiss()
                                }
                            })

                            setOnCancelButtonClick("取消", object : MyDialog.OnCancelButtonClick {
                                override fun onClick() {
                                    mMyDialog?.dismiss()
                                }
                            })
                            show()
                        }
                    }
                }

            }
        }
        // 设置下拉刷新监听器
        swipeRefreshLayout!!.setOnRefreshListener {
            // The observer appends with addData, so the rows must be cleared and the page reset
            // before requesting; otherwise refreshed orders would be added after the old ones.
            mPage = 1
            orderAdapter.setList(null)
            mViewModel.getUserOrderList(access_token, mSize, mPage)
        }

    }

    var mSize = 10
    var mPage = 1
    private var hasMore = true
    override fun initData() {
        // The non-null assertion requires the shared ViewModel to hold account info before this
        // fragment loads data; if it is missing, this throws.
        val accountInfo = mShareViewmodel.accountInfo!!
        access_token = accountInfo.access_token
        user_id = accountInfo.user_id
        mViewModel.getUserOrderList(access_token, mSize, mPage)

    }

    override fun startObserve() {
        mViewModel.uiState.observe(viewLifecycleOwner) {
            if (it.showLoading) {
                showProgressBar(it.loadingText)
            } else {
                closeProgressBar()
                // Any finished request stops the pull-to-refresh spinner, whether or not it was
                // started by a refresh.
                swipeRefreshLayout!!.isRefreshing = false
            }

            // Error text is shown only after loading ends, and any message containing "success" is
            // not shown as a toast.
            if (it.showLoading == false && !TextUtils.isEmpty(it.showError)) {
                if (!it.showError!!.contains("success"))
                    ToastUtil.toastShortMessage(it.showError)
            }
            //处理订单列表
            it.showOrderList?.run {
                if (errcode == 0) {
                    orderAdapter.apply {
                        addData(orders)
                        // With mSize 10, a page of 10 orders moves mPage from 1 to 2 and allows
                        // more loading; a page of 4 sets hasMore to false and shows the
                        // end-of-list footer.
                        if (orders.size < mSize) {
                            hasMore = false
                            loadMoreModule.loadMoreEnd(false)
                            // data is the adapter's full list after the append, so the empty view
                            // appears only when there are no orders at all.
                            if (data.isNullOrEmpty()) {
                                val emptyView =
                                    LayoutInflater.from(this@MyOrderFragment.context)
                                        .inflate(R.layout.empty_view, null)
                                emptyView.findViewById<TextView>(R.id.tvEmpty)
                                    .setText("没有查询到订单信息")
                                setEmptyView(emptyView)
                            }
                        } else {
                            hasMore = true
                            mPage += 1
                            loadMoreModule.loadMoreComplete()
                        }
                    }
                } else {
                    // mPage is not changed on failure, so the next load-more asks for the same
                    // page again.
                    orderAdapter.loadMoreModule.loadMoreFail()
                    // Uses the local message for the error code when there is one; otherwise it
                    // falls back to the server's errmsg.
                    val message = ServerConstants.getErrorMessage(errcode)
                    if (!message.isNullOrEmpty()) {
                        ToastUtil.toastShortMessage("查询失败:" + message)
                    } else {
                        ToastUtil.toastShortMessage("查询失败" + errmsg)
                    }
                }
            }

            it.showDeleteOrder?.run {
                if (errcode == 0) {
                    // Removes the row saved when the delete was confirmed, which relies on the
                    // list not changing between the confirmation and the result.
                    orderAdapter.removeAt(deletePosition)
                    ToastUtil.toastShortMessage("删除成功")
                } else {
                    val message = ServerConstants.getErrorMessage(errcode)
                    if (!message.isNullOrEmpty()) {
                        ToastUtil.toastShortMessage("删除失败:" + message)
                    } else {
                        ToastUtil.toastShortMessage("删除失败" + errmsg)
                    }
                }
            }

        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_order

}
