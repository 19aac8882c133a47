/*
 * Shows a doctor's income for one selected year as a two-level list: month nodes from a year
 * request, each expandable into day entries fetched page by page. Click handlers set the request
 * context (mPage, currentMonthBean, currentDayBean, currentPosition) and call the view model. The
 * uiState observer reads that same context when a response arrives, to decide where new day
 * entries go and whether to show a load-more footer. A year picker replaces the whole list with a
 * new year request.
 */
package com.briveno.mingxintai.ui.doctorfragment

import android.graphics.Color
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.chad.library.adapter.base.entity.node.BaseNode
import com.briveno.mingxintai.R
import com.briveno.mingxintai.adapter.IncomeAdapter
import com.briveno.mingxintai.base.BaseVMFragment
import com.briveno.mingxintai.ui.bean.DayIncomeBeanNode
import com.briveno.mingxintai.ui.bean.MonthIncomeBeanNode
import com.briveno.mingxintai.ui.viewmodule.DoctorIncomeViewModel
import com.briveno.mingxintai.ui.viewmodule.ShareViewModel
import com.briveno.mingxintai.util.DateUtils
import com.briveno.mingxintai.util.ServerConstants
import com.briveno.mingxintai.util.ToastUtil
import java.util.Calendar
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * mPage, currentMonthBean, currentDayBean and currentPosition are written by the click handlers
 * before each month request and read by the uiState observer on its response, so they always
 * describe the latest request issued.
 */
class DoctorIncomeFragment : BaseVMFragment<DoctorIncomeViewModel>() {
    //share viewmodel
    val mShareViewmodel: ShareViewModel by activityViewModels()
    //网络请求所需参数
    private var access_token:String = ""
    /**
     * access_token and user_id stay empty until initData copies them from the shared account info.
     */
    private var user_id:String  = ""
    //收入列表Adapter
    private val mIncomeAdapter:IncomeAdapter by lazy { IncomeAdapter() }
    //当前年份
    var currentYear = 0
    //选择的年份
    var selectYear = 0
    //年份按钮
    private var yearTv:TextView?=null
    //年收入标题
    private var yearIncomeTv:TextView?=null
    //每页收入数量
    val SIZE = 10
    //当前加载更多需要的页面
    var mPage = 1
    //当前点击月份项
    var currentMonthBean: BaseNode? = null
    //当前点击加载更多的日收入项
    var currentDayBean: BaseNode? = null

    //当前点击条目的position
    var currentPosition: Int = 0

    override fun getLayoutResId(): Int {
        return R.layout.doctor_fragment_income
    }

    override fun initVM(): DoctorIncomeViewModel {
        return getViewModel()
    }

    override fun initView() {
        //当前时间获取当前年份
        currentYear = DateUtils.getDateYear(System.currentTimeMillis())
        // selectYear starts at the current year, so the first label and the initData request both
        // use it until the picker changes it.
        selectYear = currentYear

        //退回上一级
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener{
            nav()!!.popBackStack()
        }
        //年份
        yearTv = requireView().findViewById<TextView>(R.id.year_tv)
        //年收入
        yearIncomeTv = requireView().findViewById<TextView>(R.id.year_income_tv)
        // The label is only written for a non-zero year, so a failed year lookup leaves the
        // layout's default text.
        if (selectYear != 0) {
            yearTv?.text = selectYear.toString() + "年"
        }
        requireView().findViewById<TextView>(R.id.year_bill_title).setOnClickListener{
            showTimePicker()
        }
        initRecycleView()
    }
    ///初始化刷新
    private fun initRecycleView(){
        val rv = requireView().findViewById<RecyclerView>(R.id.income_rv)
        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = mIncomeAdapter
        //点击事件
        mIncomeAdapter.setOnItemChildClickListener { adapter, view, position ->
            val data = adapter.data[position]
            //加载更多
            if (view.id == R.id.foot_tv && data is DayIncomeBeanNode){
                //当前点击位置
                currentDayBean = data
                // findParentNode gives the flat-list index of the month that owns the clicked day
                // entry; that month becomes the insertion target for the next page.
                val parentPosition =  mIncomeAdapter.findParentNode(currentDayBean as BaseNode);
                var monthNode:BaseNode = mIncomeAdapter.data.get(parentPosition)
                if (monthNode is MonthIncomeBeanNode){
                    currentMonthBean = monthNode
                    // The footer node stores the page it arrived on, so a footer from page 1
                    // requests page 2; a mPage above 1 sends the observer into its append branch.
                    mPage = data.page + 1
                    // The observer redraws this row after clearing the footer flag on
                    // currentDayBean.
                    currentPosition = position
                    mViewModel.getMonthIncome(access_token,selectYear,monthNode.month,SIZE,mPage);
                }
            }
        }
        //条目的点击收起
        mIncomeAdapter.setOnItemClickListener { adapter, view, position ->
            val data = adapter.data[position]
            if (data is MonthIncomeBeanNode) {
                // 点击表拓展或收起
                mIncomeAdapter.expandOrCollapse(position,true);
                // Month nodes from the year response start with an empty days list, so the first
                // expand of a month with a positive amount fetches page 1; a month with zero
                // amount is never requested.
                if (data.amount>0&&(data.days.isNullOrEmpty())){
                    mPage = 1
                    mViewModel.getMonthIncome(access_token,selectYear,data.month,SIZE,mPage);
                    // Set right after the request call; the observer uses it as the parent for the
                    // returned day entries.
                    currentMonthBean = data
                }
            }
        }
    }

    /// 筛选年份
    fun showTimePicker() {
        val minCalendar = Calendar.getInstance()
        // Calendar.set(year, month, day) takes a zero-based month, so this is 1 February 2019, the
        // earliest selectable date.
        minCalendar[2019, 1] = 1
        val maxCalendar = Calendar.getInstance()
        //截至到当前时间
        maxCalendar[currentYear, 1] = 1
        // On confirm, only the year of the picked date is kept; it updates the label and triggers
        // a fresh year request, whose response replaces the list.
        val pvTime = TimePickerBuilder(requireContext()) { date, v ->
            selectYear = DateUtils.getDateYear(date?.time!!)
            if (selectYear != 0) {
                yearTv?.text = "${selectYear}年"
            }
            mViewModel.getYearIncome(access_token, selectYear)
        }
            .setSubmitText("确定") //确定按钮文字
            .setCancelText("取消") //取消按钮文字
            .setCancelColor(Color.GRAY) //取消按钮文字颜色
            .setSubmitColor(Color.BLACK) //确定
            .setSubCalSize(16) //确定和取消文字大小
            .setType(booleanArrayOf(true, false, false, false, false, false))
            .isCenterLabel(false)
            .setItemVisibleCount(5)
            .setRangDate(minCalendar, maxCalendar) //起始终止年月日设定
            .setDate(maxCalendar) //默认选中当前时间
            .build()
        pvTime.show()
    }
    override fun initData() {
        // accountInfo is force-unwrapped, so this throws if the shared view model has no account
        // info when initData runs.
        mShareViewmodel.accountInfo!!.run {
            this@DoctorIncomeFragment.access_token = access_token
            this@DoctorIncomeFragment.user_id = user_id
        }
        //请求当前年份的信息
        mViewModel.getYearIncome(access_token,selectYear)
    }

    // 直接替换适配器的 data（该 setter 在 BRVAH 中为 internal）
    @Suppress("INVISIBLE_SETTER")
    override fun startObserve() {
        // Observing with viewLifecycleOwner stops delivery once the fragment's view is destroyed;
        // one emission can carry loading, error, month and year results together, and each is
        // handled independently below.
        mViewModel.uiState.observe(viewLifecycleOwner) {
            //每个订阅 block 都 包含一个DoctorIncomeUiModel对象，
            // 他有多个属性 可进行判空 配置 showLoading showError 等
            //处理显示loadingDialog

            if (it.showLoading) {
                showProgressBar(it.loadingText)
            } else {
                closeProgressBar()
            }
            //处理错误信息
            if (!it.showLoading && !TextUtils.isEmpty(it.showError)
                && !it.showError!!.contains("success")
                ){
                // An error toast appears only after loading has ended, for a non-empty message
                // that does not contain "success".
                ToastUtil.toastShortMessage(it.showError)
            }
            //接收到月份收入
            if (it.showMonth != null){
                // errcode 0 means the month page succeeded; mPage tells whether it was the first
                // page of a month or a load-more page.
                if (it.showMonth?.errcode == 0){
                    var inc_monthList = it.showMonth!!.income
                    //说明是本月份的新请求
                    if ( mPage == 1){
                        //表明没有请求更多的数据
                        if (inc_monthList.isNullOrEmpty()){
                            // A first page with no entries only shows a toast; the month stays
                            // expanded with no children.
                            ToastUtil.toastShortMessage("没有查询到更多信息")
                        }else{
                            // Every returned entry becomes a day node under currentMonthBean; only
                            // a full page gets a footer. With SIZE 10, a 10-entry page puts the
                            // footer on its 10th node, while a 7-entry page has none because the
                            // month is assumed exhausted.
                            for ((i, month) in inc_monthList.withIndex()) {
                                val dayIncomeBean = DayIncomeBeanNode()
                                dayIncomeBean.visitor_id = month.visitor_id
                                dayIncomeBean.nick = month.nick
                                dayIncomeBean.name = month.name
                                dayIncomeBean.product = month.product
                                dayIncomeBean.amount = month.amount
                                dayIncomeBean.create_time = month.create_time
                                //默认不显示追加 点击按钮
                                dayIncomeBean.hasFoot = false
                                //表明后面可能还有更多等待加载
                                if (inc_monthList.size >= SIZE&&
                                    i==inc_monthList.size-1){
                                    dayIncomeBean.hasFoot = true
                                    // The footer remembers this page so the next footer click asks
                                    // for mPage + 1.
                                    dayIncomeBean.page = mPage
                                    mIncomeAdapter.nodeAddData(currentMonthBean as BaseNode,
                                        dayIncomeBean)
                                }else{
                                    //表明是已经加载完毕 没有加载更多按钮
                                    mIncomeAdapter.nodeAddData(currentMonthBean as BaseNode,
                                        dayIncomeBean)
                                }
                            }
                        }
                    }else{
                        //说明不是本月份的新请求
                        (currentDayBean as DayIncomeBeanNode).hasFoot = false
                        // The old footer is hidden and its row redrawn before the new entries are
                        // appended, so at most one footer remains, on the newest last entry.
                        mIncomeAdapter.notifyItemChanged(currentPosition)
                        //表明没有请求更多的数据
                        if (inc_monthList.isNullOrEmpty()){
                            // An empty load-more page means the previous page was exactly full and
                            // nothing followed.
                            ToastUtil.toastShortMessage("已加载完本月所有信息")
                        }else{
                            for ((i, month) in inc_monthList.withIndex()) {
                                val dayIncomeBean = DayIncomeBeanNode()
                                dayIncomeBean.visitor_id = month.visitor_id
                                dayIncomeBean.nick = month.nick
                                dayIncomeBean.name = month.name
                                dayIncomeBean.product = month.product
                                dayIncomeBean.amount = month.amount
                                dayIncomeBean.create_time = month.create_time
                                //默认不显示追加 点击按钮
                                dayIncomeBean.hasFoot = false
                                //表明后面可能还有更多等待加载
                                if (inc_monthList.size >= SIZE
                                    && i == inc_monthList.size - 1
                                ){
                                    dayIncomeBean.hasFoot = true
                                    dayIncomeBean.page = mPage
                                    mIncomeAdapter.nodeAddData(currentMonthBean as BaseNode,
                                        dayIncomeBean)
                                }else{
                                    //表明是已经加载完毕 没有加载更多按钮
                                    mIncomeAdapter.nodeAddData(currentMonthBean as BaseNode,
                                        dayIncomeBean)

                                }
                            }
                        }
                    }
                }else{
                    // A known error code maps to a readable message; otherwise the server's errmsg
                    // is shown.
                    val error = ServerConstants.getErrorMessage(it.showMonth!!.errcode)
                    if (!error.isNullOrEmpty()){
                        ToastUtil.toastShortMessage("查询失败:${error}")
                    }else{
                        ToastUtil.toastShortMessage("查询失败${it.showMonth!!.errmsg}")
                    }
                }
            }
            //接收到年度收入
            if (it.showYear != null){
                if (it.showYear?.errcode == 0){
                    // A fresh list is built even when the year has no income, so an empty year
                    // clears the previous year's months.
                    var list = arrayListOf<BaseNode>()
                    var inc_monthList = it.showYear!!.income
                    if (inc_monthList.isNullOrEmpty()){
                        ToastUtil.toastShortMessage("没有查询到本年度收入信息")
                    }else{
                        for (month in inc_monthList) {
                            val monthIncomeBean = MonthIncomeBeanNode()
                            monthIncomeBean.month = month.month
                            monthIncomeBean.amount = month.amount
                            // Each month gets an empty days list and starts collapsed, which makes
                            // its first expand fetch page 1.
                            monthIncomeBean.days = arrayListOf()
                            monthIncomeBean.isExpanded = false
                            list.add(monthIncomeBean)
                        }
                    }
                    // Replacing the adapter data wholesale discards all day entries loaded for the
                    // previous year; notifyDataSetChanged then redraws every row.
                    mIncomeAdapter.data = list
                    mIncomeAdapter.notifyDataSetChanged()
                    // total is divided by 100 for display, so a total of 12345 is shown as 123.45.
                    yearIncomeTv?.text = "年总收入：${ it.showYear!!.total.toFloat()/100}"
                }else{
                    // The same code-to-message lookup as the month branch, falling back to errmsg.
                    val error = ServerConstants.getErrorMessage(it.showYear!!.errcode)
                    if (!error.isNullOrEmpty()){
                        ToastUtil.toastShortMessage("查询失败:${error}")
                    }else{
                        ToastUtil.toastShortMessage("查询失败${it.showYear!!.errmsg}")
                    }
                }
            }

        }
    }
}
