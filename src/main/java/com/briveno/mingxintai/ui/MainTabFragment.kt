/*
 * Builds the bottom-tab home screen for the signed-in role. It loads the current account and login
 * user from AppDataBase into the activity-scoped ShareViewModel, then picks tab titles and page
 * fragments by role. It backs a ViewPager with those pages and fills tab_bar with one TextView per
 * title. Tab clicks move the pager, and page changes recolour the tabs, so the two stay in step.
 */
package com.briveno.mingxintai.ui

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.activityViewModels
import androidx.viewpager.widget.ViewPager
import com.briveno.mingxintai.R
import com.briveno.mingxintai.adapter.MainFragmentAdapter
import com.briveno.mingxintai.data.AppDataBase
import com.briveno.mingxintai.ui.doctorfragment.DoctorMineCenterFragment
import com.briveno.mingxintai.ui.doctorfragment.DoctorWorkFragment
import com.briveno.mingxintai.ui.fragment.HomeFragment
import com.briveno.mingxintai.ui.fragment.MessagesFragment
import com.briveno.mingxintai.ui.fragment.MineFragment
import com.briveno.mingxintai.ui.viewmodule.ShareViewModel

/**
 * 首页：按角色显示底部标签页（访客：首页、消息、我的；医生：工作台、消息、我的；客服：消息、我的）
 */
class MainTabFragment : Fragment() {
    /**
     * Scoped to the activity, so the pages created here read the same accountInfo and
     * loginUserInfo that are set below.
     */
    private val mShareViewmodel: ShareViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_main_tab, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The pages read the signed-in account from the activity's ShareViewModel.
        val db = AppDataBase.getInstance(requireContext())
        // Only an account with currentUser == 1 is taken. When none matches, accountInfo keeps
        // whatever value it had.
        db.accountDao.queryAll().firstOrNull { it.currentUser == 1 }?.let { mShareViewmodel.accountInfo = it }
        db.loginUserDao.queryAll().firstOrNull()?.let { mShareViewmodel.loginUserInfo = it }
        // role decides the pages: doctor gets three, manager gets two. Any other value, including
        // a null loginUserInfo, falls to the visitor set.
        val (titles, pages) = when (mShareViewmodel.loginUserInfo?.role) {
            "doctor" -> listOf("工作台", "消息", "我的") to
                    mutableListOf<Fragment>(DoctorWorkFragment(), MessagesFragment(), DoctorMineCenterFragment())
            "manager" -> listOf("消息", "我的") to mutableListOf<Fragment>(MessagesFragment(), DoctorMineCenterFragment())
            else -> listOf("首页", "消息", "我的") to mutableListOf<Fragment>(HomeFragment(), MessagesFragment(), MineFragment())
        }
        val pager = view.findViewById<ViewPager>(R.id.main_vp)
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach RESUMED. The
        // child fragment manager ties the pages to this fragment's lifecycle.
        pager.adapter = MainFragmentAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, pages)
        val bar = view.findViewById<LinearLayout>(R.id.tab_bar)
        // index equals the page's position because titles and pages are listed in the same order.
        // Width 0 with weight 1 splits the bar evenly, so each of three tabs gets a third.
        titles.forEachIndexed { index, title ->
            bar.addView(TextView(requireContext()).apply {
                text = title
                gravity = Gravity.CENTER
                textSize = 16f
                setOnClickListener { pager.currentItem = index }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        }
        // Colours the tab at position blue and every other tab grey. It casts each child of
        // tab_bar to the TextView added above.
        val select = { position: Int ->
            for (i in 0 until bar.childCount) {
                (bar.getChildAt(i) as TextView).setTextColor(if (i == position) Color.parseColor("#FF1E6FD9") else Color.parseColor("#FF757575"))
            }
        }
        // onPageSelected does not fire for the initial page, so the first tab is coloured by hand.
        select(0)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = select(position)
        })
    }
}
