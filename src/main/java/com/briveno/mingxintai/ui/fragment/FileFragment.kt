/*
 * Static screen inflated from fragment_file_list whose initView wires three clicks: the back arrow
 * pops the navigation back stack, and two rows navigate to yinsiFragment and protocolFragment.
 */
package com.briveno.mingxintai.ui.fragment

import android.widget.ImageView
import android.widget.RelativeLayout

import com.briveno.mingxintai.R
import com.briveno.mingxintai.base.BaseFragment

class FileFragment : BaseFragment() {

    override fun getLayoutResId(): Int {
        return R.layout.fragment_file_list
    }

    override fun initData() {

    }

    override fun initView() {
        // requireView throws before the view exists, and nav() must be non-null.
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener { nav()!!.popBackStack() }
        requireView().findViewById<RelativeLayout>(R.id.my_yinsi_rl).setOnClickListener {
            nav()!!.navigate(R.id.yinsiFragment)
        }
        requireView().findViewById<RelativeLayout>(R.id.my_user_protocol_rl).setOnClickListener {
            nav()!!.navigate(R.id.protocolFragment)
        }
    }

}
