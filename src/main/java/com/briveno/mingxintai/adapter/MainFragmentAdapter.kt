/*
 * Supplies the pager with fragments from the list given at construction, one page per element, in
 * list order.
 */
package com.briveno.mingxintai.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MainFragmentAdapter (fm: FragmentManager, behavior: Int,list:MutableList<Fragment> ) : FragmentPagerAdapter(fm, behavior) {

    /**
     * Holds the caller's list itself, not a copy.
     */
    private var mList=list

    override fun getItem(position: Int): Fragment {
        return mList.get(position)
    }

    override fun getCount(): Int {
        return mList.size
    }

}
