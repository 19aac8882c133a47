/*
 * Shows the about page: the back icon pops the navigation back stack, and tapping the
 * filing-number text fires an ACTION_VIEW intent for the government registration site, so
 * whichever installed app handles web addresses opens it.
 */
package com.briveno.mingxintai.ui.fragment

import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import com.briveno.mingxintai.R
import com.briveno.mingxintai.base.BaseFragment

class AboutUsFragment : BaseFragment(){

    override fun initView() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            nav()!!.popBackStack()
        }
        requireView().findViewById<TextView>(R.id.tv_beian).setOnClickListener {
            val uri: Uri = Uri.parse("https://beian.miit.gov.cn")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

    override fun initData() {
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_about_us
    }
}
