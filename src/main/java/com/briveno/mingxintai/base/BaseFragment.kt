/*
 * Base for fragments with no view model. It inflates the layout named by getLayoutResId, then
 * calls initView and after it initData once the view exists, so initData can rely on views that
 * initView set up. nav() returns the NavController of the enclosing NavHostFragment.
 */
package com.briveno.mingxintai.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

/**
 * Inflates getLayoutResId(), then runs initView() and initData() once the view exists.
 */
abstract class BaseFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutResId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    abstract fun getLayoutResId(): Int

    abstract fun initView()

    abstract fun initData()

    fun nav(): NavController? = NavHostFragment.findNavController(this)
}
