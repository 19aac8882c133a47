/*
 * Doctor home page. The header shows the logged-in doctor's avatar, name, title and address from
 * the activity-scoped share view model. Below it, a two-column grid holds two fixed entries that
 * open the booking list and the add-booking screens. The header is filled once during view setup
 * and again whenever the share view model's uiState has showNew set, so another screen can refresh
 * it by emitting that flag. initData only copies the token and user id out of accountInfo.
 */
@file:Suppress("INVISIBLE_SETTER")

package com.briveno.mingxintai.ui.doctorfragment

import android.graphics.Rect
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.briveno.mingxintai.R
import com.briveno.mingxintai.adapter.DoctorWorkAdapter
import com.briveno.mingxintai.base.BaseVMFragment
import com.briveno.mingxintai.data.LoginUserInfo
import com.briveno.mingxintai.ui.bean.DoctorWorkItemInfo
import com.briveno.mingxintai.ui.viewmodule.ShareViewModel
import com.briveno.mingxintai.ui.viewmodule.UserInfoViewModel
import com.briveno.mingxintai.view.SpaceItemDecoration
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 医生个人信息首页
 */
class DoctorWorkFragment : BaseVMFragment<UserInfoViewModel>() {
    /**
     * Snapshot taken in userInfoRenew; while it is null, the null-safe reads put null into the
     * text fields.
     */
    var userInfo: LoginUserInfo? = null
    val mShareViewmodel by activityViewModels<ShareViewModel>()

    override fun initVM(): UserInfoViewModel {
        return getViewModel()
    }

    override fun initView() {
        userInfoRenew()
        val recyclerView =
            requireView().findViewById<RecyclerView>(R.id.work_rv)

        // List order matters: an item's index here is the position matched in the click listener
        // below.
        val navs = ArrayList<DoctorWorkItemInfo>().apply {
            add(
                DoctorWorkItemInfo(
                    "预约管理",
                    R.mipmap.icon_yuyue_normal
                )
            )
            add(
                DoctorWorkItemInfo(
                    "加号服务",
                    R.mipmap.icon_add_normal
                )
            )
        }
        val workAdapter = DoctorWorkAdapter()
        // A span count of 2 puts the two entries side by side in one row.
        recyclerView?.layoutManager = GridLayoutManager(recyclerView?.context, 2)
        recyclerView?.addItemDecoration(SpaceItemDecoration(Rect(0, 0, 20, 20)))
        recyclerView?.adapter = workAdapter
        workAdapter.data = navs
        // Position 0 opens the booking list and 1 opens the add-booking screen; any other position
        // does nothing.
        workAdapter.setOnItemClickListener { _, _, position ->
            when (position) {
                0 -> nav()!!.navigate(R.id.doctorBookListFragment)
                1 -> nav()!!.navigate(R.id.doctorBookAddFragment)
            }

        }

    }

    private var user_id = ""
    fun userInfoRenew() {
        // Reads the shared login info on every call, so the header reflects the current shared
        // state rather than a value cached at creation.
        userInfo = mShareViewmodel.loginUserInfo

        Glide.with(requireContext()).load(userInfo?.image)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .placeholder(R.mipmap.user_image)
            .into(requireView().findViewById<ImageView>(R.id.ivDoctorImage))
        requireView().findViewById<TextView>(R.id.tvDoctorName).text = userInfo?.name
        // Each space in the title becomes a line break; for example, a title made of two words
        // separated by a space shows on two lines.
        requireView().findViewById<TextView>(R.id.tvDoctorTitle).text =
            userInfo?.title?.replace(" ", "\n")
        requireView().findViewById<TextView>(R.id.tvDoctorLocation).text = userInfo?.address

    }

    private var access_token = ""
    override fun initData() {
        // Throws if the share view model holds no account yet.
        mShareViewmodel.accountInfo!!.let {
            access_token = it.access_token
        }
        user_id = mShareViewmodel.accountInfo!!.user_id
    }

    override fun startObserve() {
        // Tied to the view lifecycle, so emissions after the view is destroyed do not touch the
        // header views.
        mShareViewmodel.uiState.observe(viewLifecycleOwner, { bean ->
            if (bean.showNew) {
                userInfoRenew()
            }
        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.doctor_fragment_home
    }
}
