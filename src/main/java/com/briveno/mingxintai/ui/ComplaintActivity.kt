/*
 * Screen where the user ticks one report category, types details and submits them. initData starts
 * a background read of stored accounts that fills access_token and user_id; the submit handler
 * needs both before it sends category and text through AdviceViewModel.doAdvice. startObserve
 * follows the view model's uiState to show or hide progress, toast errors, and on errcode 0
 * confirm and close the screen. Only one category is held at a time, in selected, and the adapter
 * is told after each tap.
 */
package com.briveno.mingxintai.ui

import android.text.TextUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.briveno.mingxintai.App
import com.briveno.mingxintai.R
import com.briveno.mingxintai.base.BaseVMActivity
import com.briveno.mingxintai.data.AppDataBase
import com.briveno.mingxintai.adapter.ComplaintCategoryListAdapter
import com.briveno.mingxintai.ui.viewmodule.AdviceViewModel
import com.briveno.mingxintai.util.ToastUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.getViewModel

class ComplaintActivity : BaseVMActivity<AdviceViewModel>() {
    private var content_Et: EditText? = null
    private val mAdapter: ComplaintCategoryListAdapter by lazy {
        ComplaintCategoryListAdapter()
    }
    /**
     * Text of the ticked category, or empty when none is ticked; while empty, submission is
     * refused.
     */
    private var selected = ""
    /**
     * Adapter positions index straight into this list, so its order is the display order and the
     * clicked position picks the category.
     */
    var categories = arrayListOf(
        "色情低俗", "政治敏感", "违法有害", "广告骚扰", "人身攻击", "诈骗", "其他问题"
    )

    override fun initVM(): AdviceViewModel {
        return getViewModel()
    }
    override fun initView() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.sure_btn).setOnClickListener {
            if (selected.isEmpty()) {
                ToastUtil.toastShortMessage("请选择举报的类型")
                return@setOnClickListener
            }
            if (content_Et?.text.isNullOrBlank()) {
                ToastUtil.toastShortMessage("请填写问题的详细信息")
                return@setOnClickListener
            }
            // Both values are set by initUserLoginInfo on an IO coroutine. Until it finishes, or
            // when no account is current, they stay empty and nothing is sent. The report goes
            // to the platform through its feedback channel, the only one the backend offers.
            if (access_token.isNotBlank() && user_id.isNotBlank()) {
                // The message is a fixed prefix, a space, the category, a full-width colon and the
                // typed detail.
                mViewModel.doAdvice(access_token, "举报 $selected：${content_Et!!.text}")
            } else {
                ToastUtil.toastShortMessage("操作失败")
            }
        }
        val categoryRv = findViewById<RecyclerView>(R.id.category_rv)
        content_Et = findViewById<EditText>(R.id.content_et)
        mAdapter.setOnItemChildClickListener { adapter, v, position ->
            if (v.id == R.id.checkbox) {
                // Ticking a box makes its category the selection; unticking a box clears the
                // selection to empty.
                selected = if ((v as CheckBox).isChecked) {
                    categories[position]
                } else {
                    ""
                }
                // The adapter is handed the new choice and then every row is rebound, so the
                // checkboxes are redrawn after each tap.
                mAdapter.select(selected)
                mAdapter.notifyDataSetChanged()
            }
        }
        categoryRv.layoutManager = LinearLayoutManager(categoryRv.context)
        categoryRv.adapter = mAdapter
        mAdapter.setList(categories)
    }

    override fun initData() {
        initUserLoginInfo()
    }

    /**
     * Written from the IO coroutine and read on the main thread by the submit handler.
     */
    var access_token = ""
    var user_id = ""

    private fun initUserLoginInfo() {
        // GlobalScope keeps the database read off the main thread; the job is not bound to this
        // activity's lifecycle.
        GlobalScope.launch(Dispatchers.IO) {//开启协程
            val list = AppDataBase.getInstance(App.CONTEXT).getAccountDao().queryAll()
            if (!list.isNullOrEmpty()) {
                list.forEach {
                    // If several rows have currentUser 1, the last one in the list wins; with no
                    // such row both fields stay empty.
                    if (it.currentUser == 1) {
                        access_token = it.access_token
                        user_id = it.user_id
                    }
                }
            }
        }
    }

    override fun startObserve() {
        mViewModel.uiState.observe(this,  {
            it?.apply {
                if (showLoading) {
                    showProgressBar(loadingText)
                } else {
                    closeProgressBar()
                }
                // Errors are toasted only once loading has finished, and a message containing
                // success is not shown as an error.
                if (!showLoading && !TextUtils.isEmpty(showError) && !showError!!.contains("success")) {
                    com.tencent.qcloud.tuicore.util.ToastUtil.toastShortMessage(showError)
                }
                showSuccess?.apply {
                    // errcode 0 means the report was accepted: a long toast confirms and the
                    // screen closes; any other code shows a failure toast and leaves the form
                    // open.
                    if (this.errcode == 0) {
                        ToastUtil.toastLongMessage("举报提交成功，一经核实，平台将进行严肃处理")
                        finish()
                    } else {
                        ToastUtil.toastShortMessage("操作失败")
                    }
                }
            }

        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_complaint
    }
}
