/*
 * Shows a filterable, pageable list of counsellors and offers a chat with a support contact. Each
 * filter control (the search box, the drop-down spinners, the right-hand drawer grids, the four
 * sort buttons and pull-to-refresh) writes into the single DoctorInfoListRequest in doctorSelect,
 * resets its page to 1 and asks DoctorListViewModel for the list. Replies arrive through uiState
 * in startObserve, which replaces or appends adapter rows, advances doctorSelect.page after each
 * full page and sets hasMore, which the load-more listener reads. initViewData must run before the
 * other set-up steps because they dereference doctorSelect with !!, and access_token is only
 * filled in initData from the activity-scoped ShareViewModel.
 */
package com.briveno.mingxintai.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.qcloud.tuicore.TUICore
import com.briveno.mingxintai.App
import com.briveno.mingxintai.R
import com.briveno.mingxintai.adapter.HomeDoctorInfoAdapter
import com.briveno.mingxintai.adapter.RadioGridAdapter
import com.briveno.mingxintai.base.BaseVMFragment
import com.briveno.mingxintai.model.bean.DoctorInfoBean
import com.briveno.mingxintai.model.bean.DoctorInfoListRequest
import com.briveno.mingxintai.model.bean.GetCustomerServiceStaffResponse
import com.briveno.mingxintai.model.bean.PriceRange
import com.briveno.mingxintai.ui.viewmodule.DoctorListViewModel
import com.briveno.mingxintai.ui.viewmodule.ShareViewModel
import com.briveno.mingxintai.util.ServerConstants
import com.briveno.mingxintai.util.ToastUtil
import com.briveno.mingxintai.view.MyLoadMoreView
import com.briveno.mingxintai.view.SpaceItemDecoration
import com.briveno.mingxintai.view.SpinnerPopwindowGridRv


import org.koin.androidx.viewmodel.ext.android.getViewModel

class HomeFragment : BaseVMFragment<DoctorListViewModel>() {
    /**
     * Resolves the DoctorListViewModel through Koin; every request this fragment makes goes
     * through mViewModel.
     */
    override fun initVM(): DoctorListViewModel {
        return getViewModel()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_home
    }

    val TAG = "HomeFragment";
    //接口参数
    private var access_token :String= ""
    private var user_id:String= ""
    /**
     * The one request object that all filters change in place and that every list query sends. It
     * is null only until initViewData runs, which is why the code reaches it with !!. Its page
     * field is also the paging cursor that startObserve advances.
     */
    private var doctorSelect: DoctorInfoListRequest ?= null
    /**
     * Set only from a customer-service reply with errcode 0. While it is null, the chat button
     * shows a toast instead of opening a chat.
     */
    private var customer:GetCustomerServiceStaffResponse ?= null;

    //控件
    private var timeTv:TextView ?=null;
    /**
     * Each spinner is built on the first tap of its label and then kept, so later taps reuse the
     * same popup and only update its highlighted row.
     */
    private var timeSpinner:SpinnerPopwindowGridRv? = null;
    private var locationTv:TextView ?=null;
    private var locationSpinner:SpinnerPopwindowGridRv? = null;
    private var priceTv:TextView ?=null;
    private var priceSpinner:SpinnerPopwindowGridRv? = null;
    private var categoryTv:TextView ?=null;
    private var categorySpinner:SpinnerPopwindowGridRv? = null;

    //筛选抽屉
    private var consultGv:GridView? = null;
    /**
     * Grid taps change only these tentative values. select_sure_btn copies them into doctorSelect,
     * and the cancel button closes the drawer without touching doctorSelect.
     */
    private var consult_temp:Int = 0;
    private var genderGv:GridView? = null;
    private var gender_temp:Int = 0;
    private var ageGv:GridView? = null;
    private var age_temp:Int = 0;
    private var mDrawerLayout: DrawerLayout? = null

    //排序按钮
    private var default_select_tv: TextView ?= null;
    private var today_free_select_tv: TextView ?=null;
    private var most_select_tv: TextView ?= null;
    private var price_low_select_tv:TextView ?=null;

    /**
     * The list's touch listener reads its refreshing state, and the observer clears that state
     * when loading ends.
     */
    private var swipeRefreshLayout:SwipeRefreshLayout ?= null;

    /**
     * Order matters here. initViewData comes first because every later step reads doctorSelect
     * with !!, and selectBtnInit then highlights the sort button that matches doctorSelect.sort.
     */
    override fun initView() {
        initViewData();

        searchLayoutInit();
        popwindowLayoutInit();
        drawerlayoutInit();
        selectBtnInit();
        initRecycleView();

        val customerBtn = requireView().findViewById<FloatingActionButton>(R.id.customer_btn);
        customerBtn.setOnClickListener {
            // customer stays null until a successful support-contact reply, for example while that
            // request is still running or after it failed.
            if(customer == null){
                ToastUtil.toastShortMessage("获取客服信息失败")
            }else{
                val bundle = Bundle()
                // Starts the TUIKit one-to-one chat page registered as TUIC2CChatActivity, passing
                // the support contact's name, avatar URL and id.
                bundle.putInt("chatType", V2TIMConversation.V2TIM_C2C)
                bundle.putString("chatName", customer?.name)
                bundle.putString("faceUrl", customer?.image)
                bundle.putString("chatId", customer?.id)
                TUICore.startActivity("TUIC2CChatActivity", bundle)
            }
        }
    }

    private fun initViewData(){
        // Every filter starts at a neutral value. The size given here is what startObserve
        // compares each reply's length against to decide whether more pages remain.
        doctorSelect = DoctorInfoListRequest("",0,0,0,0, PriceRange(0,0),"",30,1);
    }
    private fun searchLayoutInit(){
        val searchBtn = requireView().findViewById<Button>(R.id.search_go_btn);
        searchBtn.setOnClickListener {
            val etText = requireView().findViewById<EditText>(R.id.search_edit);
            // A name search restarts at page 1 but reuses the filter request's size and page
            // fields. As a result, startObserve advances the same counter for both kinds of query.
            doctorSelect!!.page = 1;
            mViewModel.getDoctorListByName(access_token,etText.text.toString(),doctorSelect!!.size,doctorSelect!!.page);
        }
    }
    /**
     * Filled by the directions reply in startObserve, with '全部' always first. The category spinner
     * is built with this same list object.
     */
    private val listCategory = ArrayList<String>()
    /**
     * The tapped position in listTime is stored directly as doctorSelect.time, so reordering these
     * entries changes what is sent.
     */
    private val listTime = arrayListOf("全天", "上午", "下午","晚上")
    /**
     * Rows map to fixed PriceRange bounds in the price spinner's click handler and are mapped back
     * when the spinner reopens. Keep both mappings in step with this list.
     */
    private val listPrice = arrayListOf("不限", "400以下", "400-500元","500-800元","800元以上")
    /**
     * Drawer positions for listMode and listGender are stored unchanged as mode and gender.
     * listAge positions are turned into birth decades (1 -> 1960 up to 4 -> 1990, with 0 -> 0).
     */
    private val listMode = arrayListOf("不限", "音频咨询", "视频咨询","线下咨询")
    private val listGender = arrayListOf("不限", "男性", "女性")
    private val listAge = arrayListOf("不限", "60后", "70后","80后","90后")

    private fun popwindowLayoutInit(){


        categoryTv = requireView().findViewById<TextView>(R.id.category_tv);
        categoryTv!!.setOnClickListener {
            if(categorySpinner == null){
                categorySpinner = SpinnerPopwindowGridRv(requireContext(),
                    "服务类别", listCategory,OnItemClickListener { _, _, position ->
                        categorySpinner!!.dismiss();
                        // '全部' means no category filter, so it is sent as an empty direction.
                        if(listCategory[position] == "全部"){
                            doctorSelect?.direction = "";
                        }else{
                            doctorSelect?.direction = listCategory[position];
                        }
                        doctorSelect!!.page = 1;
                        mViewModel.getDoctorList(access_token,doctorSelect!!);
                    });
            }

            // Finds the row to highlight. An empty direction keeps row 0, which is '全部'. A
            // direction missing from the list, or an empty list before the directions reply has
            // arrived, also leaves row 0.
            var select = 0;
            if(listCategory.size > 0){
                for((index,text) in listCategory.withIndex()){
                    if(doctorSelect?.direction == ""){
                        break;
                    }
                    if(text == doctorSelect?.direction){
                        select = index;
                        break;
                    }
                }
            }
            categorySpinner!!.setSelected(select);
            popWindowShow(categorySpinner);
        };
        timeTv = requireView().findViewById<TextView>(R.id.time_tv);
        timeTv!!.setOnClickListener {
            if(timeSpinner == null){
                timeSpinner = SpinnerPopwindowGridRv(requireContext(),
                    "时间", listTime,OnItemClickListener { _, _, position ->
                        timeSpinner!!.dismiss();
                        doctorSelect?.time = position
                        doctorSelect!!.page = 1;
                        mViewModel.getDoctorList(access_token,doctorSelect!!);
                    });
            }
            val select = doctorSelect!!.time
            timeSpinner!!.setSelected(select!!);
            popWindowShow(timeSpinner);
        }
        priceTv = requireView().findViewById<TextView>(R.id.price_tv);
        priceTv!!.setOnClickListener {
            if(priceSpinner == null){
                priceSpinner = SpinnerPopwindowGridRv(requireContext(),
                    "价格范围", listPrice,OnItemClickListener { _, _, position ->
                        val pricerange = doctorSelect?.price
                        when (position) {
                            0 -> {
                                pricerange?.min = 0
                                pricerange?.max = 0
                            }
                            1 -> {
                                pricerange?.min = 0
                                pricerange?.max = 400
                            }
                            2 -> {
                                pricerange?.min = 400
                                pricerange?.max = 500
                            }
                            3 -> {
                                pricerange?.min = 500
                                pricerange?.max = 800
                            }
                            4 -> {
                                pricerange?.min = 800
                                pricerange?.max = 10000
                            }
                        }
                        priceSpinner!!.dismiss();
                        doctorSelect!!.page = 1;
                        mViewModel.getDoctorList(access_token,doctorSelect!!);
                    });
            }
            // 根据当前价格区间选中对应选项
            val select = doctorSelect?.price
            // Maps the bounds back to a row, testing in order. For example, 400/500 fails the
            // first two tests because min is not 0, so it selects row 2. 800/10000 passes min >=
            // 500 but fails max <= 800, so it falls through to row 4.
            if(select?.min == 0 && select?.max == 0){
                priceSpinner!!.setSelected(0);
            }
            else if(select?.min == 0 && select?.max!! <= 400){
                priceSpinner!!.setSelected(1);
            }
            else if(select?.min!! >= 400 && select?.max!! <= 500){
                priceSpinner!!.setSelected(2);
            }
            else if(select?.min!! >= 500 && select?.max!! <= 800){
                priceSpinner!!.setSelected(3);
            }
            else{
                priceSpinner!!.setSelected(4);
            }
            popWindowShow(priceSpinner);

        }
    }

    /**
     * Sizes a spinner to fill the window from just below categoryTv down to the bottom of the
     * decor view, then drops it under categoryTv. Every spinner uses that label as its anchor.
     * Example: a decor height of 2000 with categoryTv at y 400 and 100 tall gives a popup 1500
     * high.
     */
    private fun popWindowShow( pop:SpinnerPopwindowGridRv?){
        if(pop != null){
            pop.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            // 设置宽度
            val location = IntArray(2).also { categoryTv!!.getLocationInWindow(it) };
            pop.setHeight(requireActivity().window.decorView.height - location[1] - categoryTv!!.height);
            // 设置高度
            pop.isOutsideTouchable = true;
            // 设置外部可触摸
            pop.isFocusable = true;
        }
        // Showing is skipped while the popup is already visible, so a repeated tap only refreshes
        // its size and highlighted row.
        if(pop!!.isShowing == false){
            // 判断PopWindow是否显示
            pop.showAsDropDown(categoryTv);
        }
    }
    private fun drawerlayoutInit(){
        consultGv = requireView().findViewById<GridView>(R.id.consult_select_gv);
        consultGv?.let {
            // Each grid's starting highlight comes from the current doctorSelect value.
            it.adapter = RadioGridAdapter(requireContext(),listMode,doctorSelect!!.mode)
        }
        // Tapping a cell only records the position and moves the highlight. Nothing is sent until
        // the confirm button is pressed.
        consultGv?.setOnItemClickListener { parent, view, position, id ->
            consult_temp = position;
            (consultGv?.adapter as RadioGridAdapter).setSelect(position);
            (consultGv?.adapter as RadioGridAdapter).notifyDataSetChanged();
        }
        genderGv = requireView().findViewById<GridView>(R.id.gender_select_gv);
        genderGv?.let {
            it.adapter = RadioGridAdapter(requireContext(),listGender,doctorSelect!!.gender)
        }
        genderGv?.setOnItemClickListener { parent, view, position, id ->
            gender_temp = position;
            (genderGv?.adapter as RadioGridAdapter).setSelect(position);
            (genderGv?.adapter as RadioGridAdapter).notifyDataSetChanged();
        }
        ageGv = requireView().findViewById<GridView>(R.id.age_select_gv);
        // 年代转换为选项下标
        val ageSelect = when(doctorSelect!!.age_group){
            1960 -> 1
            1970 -> 2
            1980 -> 3
            1990 -> 4
            else -> 0
        }
        ageGv?.let {
            it.adapter = RadioGridAdapter(requireContext(),listAge,ageSelect)
        }
        ageGv?.setOnItemClickListener { parent, view, position, id ->
            age_temp = position;
            (ageGv?.adapter as RadioGridAdapter).setSelect(position);
            (ageGv?.adapter as RadioGridAdapter).notifyDataSetChanged();
        }
        mDrawerLayout = requireView().findViewById<DrawerLayout>(R.id.drawer_layout)
        val select_tv = requireView().findViewById<TextView>(R.id.select_tv);
        select_tv.setOnClickListener {
            // The filter drawer slides in from the end edge, and both drawer buttons close it from
            // that same side.
            mDrawerLayout!!.openDrawer(GravityCompat.END)
        }
        val select_cancle_btn = requireView().findViewById<TextView>(R.id.select_cancle_btn);
        select_cancle_btn.setOnClickListener {
            mDrawerLayout!!.closeDrawer(GravityCompat.END)
        }
        val select_sure_btn = requireView().findViewById<TextView>(R.id.select_sure_btn);
        // Closes the drawer, commits the tentative grid choices to doctorSelect and reruns the
        // filter query from page 1.
        select_sure_btn.setOnClickListener {
            mDrawerLayout!!.closeDrawer(GravityCompat.END)
            doctorSelect!!.mode = consult_temp
            doctorSelect!!.gender = gender_temp
            // Turns the age row into a birth decade. For example, row 3 becomes 1980, and row 0
            // clears the filter to 0.
            when(age_temp){
                0 -> doctorSelect!!.age_group = 0
                1 -> doctorSelect!!.age_group = 1960
                2 -> doctorSelect!!.age_group = 1970
                3 -> doctorSelect!!.age_group = 1980
                4 -> doctorSelect!!.age_group = 1990
            }
            doctorSelect!!.page = 1;
            mViewModel.getDoctorList(access_token,doctorSelect!!);
        }
    }

    /**
     * Each sort button writes its sort key ('' for default, 'today', 'book', 'price'), highlights
     * itself through doQuickSelect and reloads page 1. The other filters in doctorSelect are kept.
     */
    private fun selectBtnInit(){
        default_select_tv = requireView().findViewById<TextView>(R.id.default_select_tv);
        default_select_tv?.let {
            it.setOnClickListener {
                doctorSelect?.sort = "";
                doQuickSelect(0);
                doctorSelect!!.page = 1;
                mViewModel.getDoctorList(access_token,doctorSelect!!);
            }
        }
        today_free_select_tv = requireView().findViewById<TextView>(R.id.today_select_tv);
        today_free_select_tv?.let {
            it.setOnClickListener {
                doctorSelect?.sort = "today";
                doQuickSelect(1);
                doctorSelect!!.page = 1;
                mViewModel.getDoctorList(access_token,doctorSelect!!);
            }
        }
        most_select_tv = requireView().findViewById<TextView>(R.id.most_select_tv);
        most_select_tv?.let {
            it.setOnClickListener {
                doctorSelect?.sort = "book";
                doQuickSelect(2);
                doctorSelect!!.page = 1;
                mViewModel.getDoctorList(access_token,doctorSelect!!);
            }
        }
        price_low_select_tv = requireView().findViewById<TextView>(R.id.price_low_select_tv);
        price_low_select_tv?.let {
            it.setOnClickListener {
                doctorSelect?.sort = "price";
                doQuickSelect(3);
                doctorSelect!!.page = 1;
                mViewModel.getDoctorList(access_token,doctorSelect!!);
            }
        }
        // Runs after the listeners are attached, so the starting highlight matches
        // doctorSelect.sort before any tap. A sort value outside the four keys leaves every button
        // grey.
        when (doctorSelect?.sort) {
            "" -> doQuickSelect(0)
            "today" -> doQuickSelect(1)
            "book" -> doQuickSelect(2)
            "price" -> doQuickSelect(3)
         }
    }

    /**
     * Paints all four sort buttons grey first, then paints the one at index mode blue with white
     * text. An index other than 0 to 3 leaves all of them grey.
     */
    private fun doQuickSelect(mode:Int){
        default_select_tv?.let {
            it.setBackgroundResource(R.drawable.recetangle_fill_gray_bg);
            it.setTextColor(Color.parseColor("#333333"))
        }
        today_free_select_tv?.let {
            it.setBackgroundResource(R.drawable.recetangle_fill_gray_bg);
            it.setTextColor(Color.parseColor("#333333"))
        }
        most_select_tv?.let {
            it.setBackgroundResource(R.drawable.recetangle_fill_gray_bg);
            it.setTextColor(Color.parseColor("#333333"))
        }
        price_low_select_tv?.let {
            it.setBackgroundResource(R.drawable.recetangle_fill_gray_bg);
            it.setTextColor(Color.parseColor("#333333"))
        }
        when(mode){
            0 -> {
                default_select_tv?.let {
                    it.setBackgroundResource(R.drawable.recetangle_fill_blue_bg);
                    it.setTextColor(Color.WHITE)
                }
            }
            1 -> {
                today_free_select_tv?.let {
                    it.setBackgroundResource(R.drawable.recetangle_fill_blue_bg);
                    it.setTextColor(Color.WHITE)
                }
            }
            2 -> {
                most_select_tv?.let {
                    it.setBackgroundResource(R.drawable.recetangle_fill_blue_bg);
                    it.setTextColor(Color.WHITE)
                }
            }
            3 -> {
                price_low_select_tv?.let {
                    it.setBackgroundResource(R.drawable.recetangle_fill_blue_bg);
                    it.setTextColor(Color.WHITE)
                }
            }
        }
    }
    private fun initRecycleView(){

        // Wires the list, its paging footer and pull-to-refresh. Touches on the list are consumed
        // while a refresh is running, so the list cannot be scrolled during that time.
        val rv = requireView().findViewById<RecyclerView>(R.id.rvOrder);
        swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout);
        rv!!.layoutManager = LinearLayoutManager(activity)
        rv.addItemDecoration(SpaceItemDecoration(Rect(11, 11, 11, 0)))
        // 刷新时拦截列表触摸
        rv.setOnTouchListener(View.OnTouchListener { _, _ -> swipeRefreshLayout!!.isRefreshing })
        // Hands the tapped doctor's id to the next screen through the activity-scoped
        // ShareViewModel, since no navigation arguments are passed, and then navigates to
        // doctorInfoFragment.
        homeDoctorInfoAdapter.setOnItemClickListener { adapter, view, position ->
            val data = adapter.data[position] as DoctorInfoBean
            mShareViewmodel.doctorId = data.id
            nav()!!.navigate(R.id.doctorInfoFragment)
        }
        homeDoctorInfoAdapter.loadMoreModule.loadMoreView = MyLoadMoreView()
        // Load-more does not fire when the first page fails to fill the screen, and the end footer
        // does not respond to taps.
        homeDoctorInfoAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        homeDoctorInfoAdapter.loadMoreModule.enableLoadMoreEndClick = false

        // This relies on the observer having already bumped page after the last full reply.
        // hasMore keeps it from asking again once the end has been reached. After a name search
        // the next page is that search's.
        homeDoctorInfoAdapter.loadMoreModule.setOnLoadMoreListener {
            if(hasMore == true){
                val name = mViewModel.searchName
                if(name != null) mViewModel.getDoctorListByName(access_token,name,doctorSelect!!.size,doctorSelect!!.page)
                else mViewModel.getDoctorList(access_token,doctorSelect!!)
            }

        }
        rv.adapter = homeDoctorInfoAdapter
        // Pull-to-refresh always reruns the filter query from page 1, even after a name search.
        // The refresh spinner stops when the observer sees loading end.
        swipeRefreshLayout!!.setOnRefreshListener {
            doctorSelect!!.page = 1
            mViewModel.getDoctorList(access_token,doctorSelect!!);
        }

    }


    /**
     * Created on first use. initRecycleView and the observer in startObserve share this single
     * instance.
     */
    private  val homeDoctorInfoAdapter: HomeDoctorInfoAdapter by lazy {
        HomeDoctorInfoAdapter()
    }
    /**
     * Scoped to the activity. It supplies accountInfo to this fragment and carries the chosen
     * doctor id beyond this fragment's navigation.
     */
    val mShareViewmodel: ShareViewModel by activityViewModels()

    /**
     * Copies the token and user id from the shared account info, where !! throws if accountInfo is
     * not set. It then starts three separate requests: page 1 of the list, the support contact and
     * the category list. doctorSelect must already have been created by initViewData.
     */
    override fun initData() {
        mShareViewmodel.accountInfo!!.apply {
            // The left-hand sides are qualified so that they name this fragment's fields rather
            // than any same-named property of the apply receiver.
            this@HomeFragment.access_token = access_token
            this@HomeFragment.user_id = user_id
        }
        doctorSelect!!.page = 1
        mViewModel.getDoctorList(access_token,doctorSelect!!);
        mViewModel.getCustomerInfo(access_token);
        mViewModel.getDirections(access_token);
    }

    /**
     * Starts true. Each successful list reply sets it, and the load-more listener reads it before
     * asking for another page.
     */
    private var hasMore = true
    override fun startObserve() {

        // A single uiState carries loading state, an error text and up to three payloads. Each
        // branch below acts only on the parts that are non-null.
        mViewModel.uiState.observe(viewLifecycleOwner) { data ->
            if(data.showLoading){
                showProgressBar(data.loadingText)
            } else{
                closeProgressBar()
                // The refresh spinner stops whenever loading ends, whatever the outcome.
                swipeRefreshLayout!!.isRefreshing = false;
            }

            // A toast appears only once loading has finished, and only for a non-empty error text
            // that does not contain 'success'.
            if(data.showLoading == false && !TextUtils.isEmpty(data.showError) && !data.showError!!.contains("success")){
                ToastUtil.toastShortMessage(data.showError)
            }
            data.showSuccess?.let {
                // page is still the one asked for: a first page replaces the list, a further one is
                // appended; a failed query keeps what is shown.
                if(doctorSelect!!.page == 1 && it.errcode == 0) homeDoctorInfoAdapter.data.clear();
                    if(it.errcode == 0){
                    homeDoctorInfoAdapter.addData(it!!.doctors)
                    val size = it!!.doctors.size
                    // A reply shorter than the requested size ends paging. For example, with size
                    // 30, a reply of 12 rows sets hasMore to false and shows the end footer. A
                    // reply of exactly 30 rows moves page from 1 to 2 and allows another load,
                    // even if the next page turns out to be empty.
                    if(size < doctorSelect!!.size){
                        hasMore = false
                        homeDoctorInfoAdapter.loadMoreModule.loadMoreEnd(false)
                        val adapterList = homeDoctorInfoAdapter.data
                        // The empty view is attached only when the last page leaves the adapter
                        // with no rows at all.
                        if (adapterList == null || adapterList.isEmpty()) {
                            val emptyView = LayoutInflater.from(context)
                                .inflate(R.layout.empty_view, null)
                            emptyView.findViewById<TextView>(R.id.tvEmpty).text = "没有查询到匹配的咨询师"
                            homeDoctorInfoAdapter.setEmptyView(emptyView)
                        }
                    }else{
                        doctorSelect!!.page += 1
                        hasMore = true
                        homeDoctorInfoAdapter.loadMoreModule.loadMoreComplete()
                    }
                }else{
                    // On a failed query, the footer shows its fail state and page is not advanced,
                    // so a retry asks for the same page again. The toast prefers the message
                    // ServerConstants maps from errcode and falls back to errmsg.
                    homeDoctorInfoAdapter.loadMoreModule.loadMoreFail()
                    val message = ServerConstants.getErrorMessage(it.errcode)
                    if(!message.isNullOrEmpty()){
                        ToastUtil.toastShortMessage("查询失败:"+message);
                    }else{
                        ToastUtil.toastShortMessage("查询失败"+it!!.errmsg);
                    }
                }
            }
            data.showCustomer?.let {
                if(it!!.errcode == 0){
                    customer = it;
                }
            }
            data.showDirections?.let {
                // Rebuilt from scratch on every directions reply. On an error only '全部' remains,
                // so the category spinner still offers the no-filter row.
                listCategory.clear()
                listCategory.add("全部");
                if(it!!.errcode == 0){
                    it.directions?.forEach {
                        listCategory.add(it);
                    }
                }
            }
        }
    }

    /**
     * Dismisses any spinner popup that is showing, so none stays on screen once the fragment
     * stops. The spinner objects themselves are kept and reused on the next tap.
     */
    override fun onStop() {
        categorySpinner?.let {
            if (it.isShowing()) {
                it.dismiss();
            }
        }
        locationSpinner?.let {
            if (it.isShowing()) {
                it.dismiss();
            }
        }
        timeSpinner?.let {
            if (it.isShowing()) {
                it.dismiss();
            }
        }
        priceSpinner?.let {
            if (it.isShowing()) {
                it.dismiss();
            }
        }
        super.onStop()
    }

    private val REQ_PERMISSION_CODE = 0x100
    private val REQ_MIC_PERMISSION_CODE = 0x101
    private fun checkMicPermission(): Boolean {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ||
                ActivityCompat.checkSelfPermission(App.CONTEXT, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(App.CONTEXT, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
    }

    private fun checkCameraPermission(): Boolean {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ||
                ActivityCompat.checkSelfPermission(App.CONTEXT, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(App.CONTEXT, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(App.CONTEXT, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
    }

    private fun checkPermission(activity: Activity?): Boolean {
        var ret = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = ArrayList<String>()
            if (ActivityCompat.checkSelfPermission(App.CONTEXT, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA)
            }
            if (ActivityCompat.checkSelfPermission(App.CONTEXT, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO)
            }
            if (ActivityCompat.checkSelfPermission(App.CONTEXT, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE)
            }
            if (permissions.size != 0) {
                requestPermissions(permissions.toTypedArray(), REQ_PERMISSION_CODE)
                ret = false
            }
        }
        return ret
    }

    private fun checkMicPermission(activity: Activity): Boolean {
        var ret = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = ArrayList<String>()
            if (ActivityCompat.checkSelfPermission(App.CONTEXT, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO)
            }
            if (ActivityCompat.checkSelfPermission(App.CONTEXT, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE)
            }
            if (permissions.size != 0) {
                requestPermissions(permissions.toTypedArray(), REQ_MIC_PERMISSION_CODE)
                ret = false
            }
        }
        return ret
    }
}
