/*
 * Shows the user's consultation orders in a refreshable list and leads from an order to a call
 * screen. initData reads the unionid argument and passes it to the view model's getOrderInfo,
 * which also runs on each pull to refresh. Results come back through uiState, whose observer fills
 * the adapter or an empty view, keeps the user info for the profile icon and stops the spinners. A
 * tap on an order's call button writes the doctor's details into the shared bundle field, may ask
 * for overlay permission, and then requests getUserCheck. When uiState later carries a room_id,
 * that bundle goes to RTCActivity.
 */
package com.briveno.mingxintai.ui.orderinfo

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.tencent.qcloud.tim.uikit.utils.ToastUtil
import com.briveno.mingxintai.R
import com.briveno.mingxintai.adapter.OrderInfoAdapter
import com.briveno.mingxintai.base.BaseVMFragment
import com.briveno.mingxintai.model.bean.UserInfo
import com.briveno.mingxintai.ui.rtc.RTCActivity
import com.briveno.mingxintai.view.SpaceItemDecoration

import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * @title:问诊订单界面
 */
class OrderInfoFragment : BaseVMFragment<OrderInfoViewModel>() {
    val TAG: String = "OrderInfoFragment"

    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Cached from the last uiState that carried user info; it decides which profile screen the
     * icon opens.
     */
    private var userInfo: UserInfo? = null
    private val orderInfoAdapter by lazy { OrderInfoAdapter() }
    /**
     * Set from the unionid argument in initData; the refresh and user-check calls unwrap it with
     * !!, so they rely on initData having run first.
     */
    var unionId: String? = null
    /**
     * Shared by the click listener and the uiState observer: a click writes the doctor fields, and
     * the observer adds room_id before handing the bundle to RTCActivity. Each click overwrites
     * the same keys, so the values from the most recent click are the ones sent.
     */
    val bundle = Bundle()

    override fun initView() {
        initRecycleView()
    }

    private fun initRecycleView() {
        val rvOrder: RecyclerView = requireView().findViewById(R.id.rvOrder)
        val ivMy: ImageView = requireView().findViewById(R.id.ivMy)
        swipeRefreshLayout = requireView().findViewById(R.id.swipeRefreshLayout)

        // A vip_status of 1 opens the VIP profile and any other value opens the normal one. Before
        // user info has arrived, the normal profile opens with no arguments.
        ivMy.setOnClickListener {
            if (userInfo != null) {
                val bundle = Bundle()
                bundle.putParcelable("userInfo", userInfo!!)
                if (userInfo!!.vip_status == 1) {
                    nav()!!.navigate(R.id.vipUserFragment, bundle)
                } else {
                    nav()!!.navigate(R.id.normalUserFragment, bundle)
                }
            } else nav()!!.navigate(R.id.normalUserFragment)
        }

        rvOrder.layoutManager = LinearLayoutManager(activity)
        rvOrder.addItemDecoration(SpaceItemDecoration(Rect(11, 11, 11, 0)))
        orderInfoAdapter.setOnItemChildClickListener(onItemChildClickListener)
        rvOrder.adapter = orderInfoAdapter

        // Pull to refresh repeats the load from initData; the observer ends the spinner once
        // uiState is no longer loading.
        swipeRefreshLayout!!.setOnRefreshListener {
            mViewModel.getOrderInfo(unionId!!)
        }
    }

    override fun initData() {
        unionId = arguments!!.getString("unionid")
        mViewModel.getOrderInfo(unionId!!)
    }

    private val onItemChildClickListener =
        OnItemChildClickListener { adapter, view, position ->
            when (view!!.id) {
                R.id.tvCall -> {
                    // An order_status of 2 only shows a time-out toast; no bundle values are
                    // written and no check is requested.
                    if (orderInfoAdapter.data[position].order_status == 2) {
                        ToastUtil.toastShortMessage(getString(R.string.consult_time_out))
                    } else {
                        bundle.putString(
                            "unionid",
                            orderInfoAdapter.data[position].order_doctor_unionid
                        )
                        bundle.putString(
                            "name",
                            orderInfoAdapter.data[position].order_doctor_name
                        )
                        bundle.putInt(
                            "order_type",
                            orderInfoAdapter.data[position].order_type
                        )
                        bundle.putString(
                            "head_url",
                            orderInfoAdapter.data[position].order_doctor_headerimg
                        )
                        bundle.putInt(
                            "order_id",
                            orderInfoAdapter.data[position].order_id
                        )

                        // Before Android M (API 23) there is no runtime overlay grant to check, so
                        // the request goes straight to getUserCheck.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.canDrawOverlays(context)) {
                                MaterialDialog(context!!).show {
                                    title(R.string.apply_permission)
                                    message(R.string.content_dialog)
                                    // Confirm only opens the settings screen; no user check is
                                    // requested on this path.
                                    positiveButton(R.string.confirm) {
                                        // Open the overlay permission settings for this app
                                        val intent = Intent(
                                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                            Uri.parse("package:" + it.context.packageName)
                                        )
                                        startActivityForResult(intent, 0)
                                    }
                                    // Cancel goes ahead with the user check without the overlay
                                    // permission.
                                    negativeButton(R.string.cancel) {
                                        mViewModel.getUserCheck(
                                            orderInfoAdapter.data[position].order_id,
                                            unionId!!
                                        )
                                    }
                                }
                            } else {
                                mViewModel.getUserCheck(
                                    orderInfoAdapter.data[position].order_id,
                                    unionId!!
                                )
                            }
                        } else {
                            mViewModel.getUserCheck(
                                orderInfoAdapter.data[position].order_id,
                                unionId!!
                            )
                        }
                    }
                }
            }
        }

    override fun startObserve() {
        mViewModel.uiState.observe(viewLifecycleOwner, Observer { orderInfoUiModel ->
            if (orderInfoUiModel.showLoading) this.showProgressBar(orderInfoUiModel.loadingText) else {
                this.closeProgressBar()
                swipeRefreshLayout!!.isRefreshing = false
            }
            // Errors are toasted only once loading has ended, when the message is non-empty and
            // does not contain "success".
            if (!orderInfoUiModel.showLoading && !TextUtils.isEmpty(orderInfoUiModel.showError) && !orderInfoUiModel.showError!!.contains(
                    "success"
                )
            ) {
                ToastUtil.toastShortMessage(orderInfoUiModel.showError)
            }
            if (orderInfoUiModel.showSuccess != null) {
                // A non-empty list replaces the adapter data. An empty list instead installs an
                // empty view whose text is the state's showError message.
                if (orderInfoUiModel.showSuccess.user_order_list.isNotEmpty())
                    orderInfoAdapter.replaceData(orderInfoUiModel.showSuccess.user_order_list)
                else {
                    val emptyView: View =
                        LayoutInflater.from(context).inflate(R.layout.empty_view, null)
                    emptyView.findViewById<TextView>(R.id.tvEmpty).text =
                        orderInfoUiModel.showError
                    orderInfoAdapter.setEmptyView(emptyView)
                }
                // userInfo is only overwritten by a non-null value, so a state without user info
                // keeps the earlier profile.
                if (orderInfoUiModel.userInfo != null) userInfo = orderInfoUiModel.userInfo

            }
            // A non-zero room_id means the user check produced a room. It joins the doctor fields
            // already stored in the field bundle, and RTCActivity is started only while the
            // fragment is attached to an activity. The room is taken once: room_id goes back to 0,
            // so a view made anew (e.g. back from the profile) gets the state without it.
            if (orderInfoUiModel.room_id != 0) {
                bundle.putInt("room_id", orderInfoUiModel.room_id)
                orderInfoUiModel.room_id = 0
                activity?.let {
                    val intent = Intent(it, RTCActivity::class.java)
                    intent.putExtras(bundle)
                    startActivityForResult(intent, 0)
                }
            }
        })
    }

    /**
     * getViewModel resolves the view model through Koin.
     */
    override fun initVM(): OrderInfoViewModel = getViewModel()

    override fun getLayoutResId(): Int = R.layout.fragment_orderinfo
}
