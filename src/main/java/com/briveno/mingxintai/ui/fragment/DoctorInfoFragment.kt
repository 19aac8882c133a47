/*
 * Shows one doctor's profile, comments and weekly timetable, and runs the booking of a
 * consultation with them. initData takes the token and doctor id from the shared view model and
 * fires the DoctorViewModel requests. startObserve receives each uiState and sends its non-null
 * fields to the header, the consultation-way list, the schedule, the comment list, the follow
 * state and the booking results. A booking needs a way (consultType, an index into
 * listConsultSettings), then a cell of the five-column drawer grid built by renewDrawerAdapter. A
 * normal slot goes through checkVipRequest and BookPopwindow, while a plus cell goes through
 * BookAddPopwindow, uploading an image first when one was picked.
 */
package com.briveno.mingxintai.ui.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.BackgroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.qcloud.tuicore.TUICore
import com.briveno.mingxintai.R
import com.briveno.mingxintai.adapter.EvaluateAdapter
import com.briveno.mingxintai.base.BaseVMFragment
import com.briveno.mingxintai.ext.getScreenHeight
import com.briveno.mingxintai.model.bean.BookAddNoRequestBean
import com.briveno.mingxintai.model.bean.BookRequestBean
import com.briveno.mingxintai.model.bean.BookScheduleBean
import com.briveno.mingxintai.model.bean.CommentBean
import com.briveno.mingxintai.model.bean.DoctorAddSchedule
import com.briveno.mingxintai.model.bean.DoctorConsultationSettingsResponse
import com.briveno.mingxintai.model.bean.DoctorInfoBean
import com.briveno.mingxintai.model.bean.DoctorSchedule
import com.briveno.mingxintai.model.bean.UserInfoResponse
import com.briveno.mingxintai.ui.viewmodule.DoctorViewModel
import com.briveno.mingxintai.ui.viewmodule.ShareViewModel
import com.briveno.mingxintai.util.DateUtils
import com.briveno.mingxintai.util.GlideEngine
import com.briveno.mingxintai.util.ServerConstants
import com.briveno.mingxintai.util.ToastUtil
import com.briveno.mingxintai.view.AppBarStateChangeListener
import com.briveno.mingxintai.view.BookAddPopwindow
import com.briveno.mingxintai.view.BookAddSuccessDialog
import com.briveno.mingxintai.view.BookErrorDialog
import com.briveno.mingxintai.view.BookPopwindow
import com.briveno.mingxintai.view.MyDialog
import com.briveno.mingxintai.view.MyLoadMoreView
import com.briveno.mingxintai.view.SpaceItemDecoration
import com.briveno.mingxintai.view.SpinnerPopwindow
import com.briveno.mingxintai.view.WebPopwindow
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Every set-up step calls requireView(), so initView and the listeners it installs can run only
 * once the layout from getLayoutResId is inflated; the view fields below stay null until then.
 */
class DoctorInfoFragment : BaseVMFragment<DoctorViewModel>() {

    /**
     * Shared view model that supplies accountInfo, doctorId and loginUserInfo. initData
     * dereferences accountInfo with !!, so it must already hold the signed-in account when this
     * screen loads its data.
     */
    val mShareViewmodel: ShareViewModel by createViewModelLazy(ShareViewModel::class,
        ActivityViewModelStoreProvider(this), ActivityViewModelFactoryProvider(this))

    /**
     * Koin supplies the DoctorViewModel whose uiState startObserve watches and whose request
     * methods the buttons here call.
     */
    override fun initVM(): DoctorViewModel = getViewModel()

    /**
     * Adapter of the drawer time grid, created on first access. renewDrawerAdapter replaces its
     * data wholesale, and the time selector treats empty data as meaning no bookable time.
     */
    private val scheduleAdapter by lazy(ScheduleAdapterFactory)

    private var tabLayout: TabLayout? = null            //标签控件
    private var appBarLayout: AppBarLayout? = null      //列表顶部
    private var serviceLy: LinearLayout? = null        //服务显示界面
    private var evaluateLy: LinearLayout? = null       //评价显示界面
    private var bottomLy:View? = null               //底部固定界面
    private var collapsingToolbarLayout: CollapsingToolbarLayout? = null    //顶部折叠布局
    private var evaluateAdapter: EvaluateAdapter? = null    //评价RV适配器
    private var evaluateRv: RecyclerView? = null
    private var goodTv: TextView? = null                    //擅长领域
    var resultWayChoiceTv: TextView? = null     //咨询结果方式
    var resultTimeChoiceTv: TextView? = null
    private var infoDetailTv: TextView? = null
    private var doctorInfoMoreTv: TextView? = null
    private var doctorNoticeDetailTv: TextView? = null
    private var drawerLy: DrawerLayout? = null

    var zhiqinWindow: WebPopwindow? = null
    var bookPop: BookPopwindow? = null
    var spinnerPopwindow: SpinnerPopwindow? = null

    /**
     * Set in initData from the shared account and passed with every request, so requests sent from
     * listeners assume initData has already run.
     */
    var access_token = ""
    private var user_id = ""

    /**
     * Follow state shown by the heart icon. The follow button sends its negation, and it flips
     * only when the server answers errcode 0.
     */
    private var mFollowStatus = false

    var doctor_id = ""
    /**
     * -1 means no way has been chosen yet. Any other value indexes listConsultSettings, and the
     * label-to-code tables below turn that label into the request code.
     */
    var consultType = -1

    private var doctorInfoBean:DoctorInfoBean? = null
    //评价bean
    private val listCommentBean = arrayListOf<CommentBean>()
    private val PAGE_SIZE = 8
    /**
     * Labels of the ways this doctor has switched on. Each consultation-settings response clears
     * and refills this list in place, so every holder of this list sees the new contents.
     */
    var listConsultSettings = arrayListOf<String>()
    /**
     * Flat cell list behind the five-column drawer grid; schedulePos and the adapter position both
     * index it.
     */
    var listSchedules = arrayListOf<BookScheduleBean>()

    /**
     * Cell confirmed with the drawer's sure button. Its start and end are seconds since the epoch,
     * which is why every use multiplies them by 1000.
     */
    var bookScheduleBean: BookScheduleBean? = null
    /**
     * -1 means no cell is chosen; plus cells and restoreChoice reset it to -1.
     */
    var schedulePos = -1
    /**
     * Plus cell last tapped; its date goes into the add-booking request, with or without an
     * uploaded image.
     */
    var bookAddScheduleBean: BookScheduleBean? = null

    /**
     * Days of the current week, read once when the fragment is created; each schedule request and
     * each grid rebuild uses this same list.
     */
    var listDate = DateUtils.currentWeekDays

    /**
     * Cleared when a schedule response carries neither slots nor plus entries; while it is false
     * the time selector only shows a toast.
     */
    var time_free = true

    private var mConsultationSettings: DoctorConsultationSettingsResponse? = null

    /**
     * Next comment page to request, starting at 1. It moves on only after a full page arrives, so
     * after a failed load the same page is requested again.
     */
    private var mCommentPage = 1
    private val commentSize = 10
    /**
     * Cleared once a page shorter than commentSize arrives; the load-more listener then sends
     * nothing.
     */
    private var hasMore = true
    /**
     * Raw slots and plus-entry dates from the last schedule response, which renewDrawerAdapter
     * turns into grid cells.
     */
    private var scheduleTemp:ArrayList<DoctorSchedule>? = arrayListOf()
    private var addSchedulesTemp:ArrayList<DoctorAddSchedule>? = arrayListOf()

    var mMyDialog: MyDialog? = null

    override fun getLayoutResId(): Int = R.layout.fragment_doctor

    /**
     * Finds the views, installs every listener and sets up the tab, comment, consultation, info,
     * bottom and drawer sections. Later callbacks dereference fields set here, such as drawerLy
     * and bottomLy, so it must run before any of them fire.
     */
    override fun initView() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            nav()!!.popBackStack()
        }
        //设置评价列表高度
        val screenHeight =  requireActivity().getScreenHeight()
        val appbarLyHeight = requireView().findViewById<AppBarLayout>(R.id.appbarLy).layoutParams.height
        val bottomHeight = requireView().findViewById<View>(R.id.bottom_layout).layoutParams.height
        // Comment panel height is the screen height minus the app bar height plus the bottom bar
        // height minus 80 pixels. For a 2000 px screen, a 600 px app bar and a 120 px bottom bar,
        // that gives 2000 - 600 + 120 - 80 = 1440.
        requireView().findViewById<LinearLayout>(R.id.evaluate_layout).layoutParams.height = screenHeight - appbarLyHeight + bottomHeight -80
        //AppbarLy以及collapsingToolbarLayout初始化
        bottomLy = requireView().findViewById<View>(R.id.bottom_layout)
        appBarLayout = requireView().findViewById<AppBarLayout>(R.id.appbarLy)
        collapsingToolbarLayout = requireView().findViewById(R.id.collapsingTL)
        // The collapsing toolbar shows the doctor's name only when fully collapsed. The expanded
        // and in-between states blank it, so the name does not overlap the large header.
        appBarLayout?.addOnOffsetChangedListener(object :AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: State?) {
                when (state) {
                    State.EXPANDED -> {
                        collapsingToolbarLayout?.title = ""
                    }

                    State.COLLAPSED -> {
                        collapsingToolbarLayout?.title = doctorInfoBean?.name
                    }
                    State.IDLE -> collapsingToolbarLayout?.title = ""//中间状态，不显示东西
                    else -> {}
                }
            }
        })
        //tabLayout初始化 标签
        serviceLy = requireView().findViewById<LinearLayout>(R.id.service_layout)
        evaluateLy = requireView().findViewById<LinearLayout>(R.id.evaluate_layout)
        evaluateInit()
        tabLayoutInit()

        consultLayout()
        doctorInfoLayoutInit()

        val loginUserInfo = mShareViewmodel.loginUserInfo
        // The discount hint shows only for a logged-in user whose user_type is 1; a null
        // loginUserInfo hides it.
        if (loginUserInfo != null && loginUserInfo.user_type == 1) {
            requireView().findViewById<TextView>(R.id.discounts_hint_tv).visibility = View.VISIBLE
        }else {
            requireView().findViewById<TextView>(R.id.discounts_hint_tv).visibility = View.GONE
        }

        bottomLayoutInit()
        drawerLayoutInit()
    }



    /**
     * Copies doctorInfoBean into the header and the intro text, then folds the intro and
     * highlights the specialties. It requires non-null duration and direction, which are
     * dereferenced with !!; other null fields just show as null text.
     */
    fun renewDoctorInfo() {
        //更新顶部单项布局
        requireView().findViewById<TextView>(R.id.tvDoctorName).text = doctorInfoBean?.name
        Glide.with(requireContext())
            .load(doctorInfoBean?.image)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .placeholder(R.mipmap.user_image)
            .into(requireView().findViewById<ImageView>(R.id.ivDoctorImage))
        requireView().findViewById<TextView>(R.id.tvDoctorLocation).text = doctorInfoBean?.address
        requireView().findViewById<TextView>(R.id.tvDoctorTitle).text = doctorInfoBean?.title?.replace(" ","\n")
        requireView().findViewById<TextView>(R.id.tvConsultNumber).text = "${doctorInfoBean?.times}人次"
        // duration is divided by 60 with integer division, so 90 shows as 1小时 and 59 as 0小时.
        requireView().findViewById<TextView>(R.id.tvServiceTime).text = "${doctorInfoBean?.duration!!/60}小时"
        requireView().findViewById<TextView>(R.id.tvWorkTime).text = "${doctorInfoBean?.work_age}年"
        requireView().findViewById<TextView>(R.id.tvNotifyNumber).text = "${doctorInfoBean?.followers}人"

        //更新信息布局
        infoDetailTv?.text = "【个人介绍】\n${doctorInfoBean?.brief}\n【擅长领域介绍】\n${doctorInfoBean?.domain}"

        // The line count is read only after a pause off the main thread, so the TextView has laid
        // out the new text. Up to 5 lines hides the more link; anything longer is clamped to 5
        // lines, so an 8-line intro shows 5 lines plus the link.
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                //稍作等待，确保文本行数已计算
                renewDoctorInfoDelay()
            }
            if (infoDetailTv!!.lineCount <= 5) {
                doctorInfoMoreTv?.visibility = View.GONE
            }else {
                doctorInfoMoreTv?.visibility = View.VISIBLE
                infoDetailTv?.maxLines = 5
            }
        }
        // direction is split on spaces so that each specialty is highlighted in goodTv.
        initDoctorGoodText(doctorInfoBean?.direction!!)
    }


    /**
     * Adds the service tab (tag 1) and then the comment tab (tag 2). Selecting a tab shows its
     * panel and hides the other, matched by tag rather than by position.
     */
    fun tabLayoutInit() {
        tabLayout = requireView().findViewById<TabLayout>(R.id.tablayout)
        tabLayout?.apply {
            this.addTab(this.newTab().apply {
                this.text = "服务"
                this.tag = 1
            })
            this.addTab(this.newTab().apply {
                this.text = "评价"
                this.tag = 2
            })
        }
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab?.tag) {
                    1 -> {
                        evaluateLy?.visibility = View.GONE
                        serviceLy?.visibility = View.VISIBLE
                    }
                    2 -> {
                        evaluateLy?.visibility = View.VISIBLE
                        serviceLy?.visibility = View.GONE
                    }
                }
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {

            }

            override fun onTabReselected(p0: TabLayout.Tab?) {

            }

        })
    }

    //评价RV适配器配置初始化
    fun evaluateInit() {
        // The comment list starts empty and grows only through addData in startObserve, one page
        // at a time.
        evaluateRv = requireView().findViewById<RecyclerView>(R.id.evaluate_rv)
        evaluateAdapter = EvaluateAdapter()
        evaluateRv?.layoutManager = LinearLayoutManager(activity)
        evaluateRv?.addItemDecoration(SpaceItemDecoration(Rect(0, 0, 0, 2)))
        evaluateRv?.adapter = evaluateAdapter
        //加载更多
        evaluateAdapter?.loadMoreModule?.loadMoreView = MyLoadMoreView()
        //配置加载更多
        evaluateAdapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
        //不允许点击加载更多
        evaluateAdapter?.loadMoreModule?.enableLoadMoreEndClick = false
        //加载更多操作
        evaluateAdapter?.loadMoreModule?.setOnLoadMoreListener {
            //网络访问
            if (hasMore) {
                // Requests the page in mCommentPage; startObserve advances the page and tells the
                // load-more module whether to continue, end or show a failure.
                mViewModel.getComments(access_token, doctor_id, commentSize, mCommentPage)
            }
        }
        //addChildClickViewIds必须要有，setOnItemChildClickListener才会有效
        evaluateAdapter?.addChildClickViewIds(R.id.good_img)
        evaluateAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.good_img -> {
                    // The like is toggled and the count adjusted on screen first, and then the
                    // server is told the new state. For a comment with 5 likes not yet liked, a
                    // tap gives like true and 6 likes.
                    val commentBean = adapter.data[position] as CommentBean
                    commentBean.also {
                        it.like = !it.like
                        if (it.like) {
                            it.like_num = it.like_num + 1
                        }else {
                            it.like_num = it.like_num - 1
                        }
                    }
                    adapter.notifyItemChanged(position)
                    mViewModel.doLikeComment(access_token,commentBean.id,commentBean.like)
                }
            }
        }

    }

    //咨询选项配置
    fun consultLayout() {
        resultWayChoiceTv =  requireView().findViewById<TextView>(R.id.result_way_choice_tv)
        resultWayChoiceTv?.setOnClickListener {
            // An empty list means no settings response with an enabled way has arrived, so no
            // spinner is built.
            if (listConsultSettings.isEmpty()) {
                ToastUtil.toastShortMessage("该医生未开通咨询")
                return@setOnClickListener
            }
            // The spinner is created once and holds a reference to listConsultSettings. A new way
            // clears the chosen time and rebuilds the time grid.
            if (spinnerPopwindow == null) {
                spinnerPopwindow = SpinnerPopwindow(
                    requireActivity(),
                    "请选择咨询方式",
                    listConsultSettings,
                    ConsultItemClickListener(this)
                )
                spinnerPopwindow?.also {
                    it.width = ViewGroup.LayoutParams.MATCH_PARENT
                    it.height = ViewGroup.LayoutParams.MATCH_PARENT
                    it.isOutsideTouchable = true
                    it.isFocusable = true
                    it?.animationStyle = R.style.popWindow_up_animation
                }
            }
            // With no way chosen the spinner highlights the first entry; otherwise it highlights
            // the current consultType.
            if (consultType == -1) {
                spinnerPopwindow?.setSelectId(0)
            }else {
                spinnerPopwindow?.setSelectId(consultType)
            }
            spinnerPopwindow?.showAtLocation(bottomLy, Gravity.BOTTOM, 0, 0)
        }

        resultTimeChoiceTv = requireView().findViewById<TextView>(R.id.result_time_choice_tv)
        resultTimeChoiceTv?.setOnClickListener {
            // A way must be chosen first, because the grid depends on the way's mode. This
            // listener opens the drawer only when the grid has cells and the last schedule
            // response was not empty.
            if (consultType < 0) {
                ToastUtil.toastShortMessage("请先选择咨询方式")
            }else {
                if (time_free) { //有班
                    val listTime = scheduleAdapter.data
                    if (listTime.isNullOrEmpty()) {
                        ToastUtil.toastShortMessage("该医生最近没有可以预约的时间")
                    }else {
                        drawerLy!!.openDrawer(GravityCompat.END)
                    }
                } else {
                    ToastUtil.toastShortMessage("该医生最近没有可以预约的时间")
                }
            }

        }

    }


    //信息布局初始化
    fun doctorInfoLayoutInit() {
        //专长描述
        goodTv = requireView().findViewById<TextView>(R.id.doctor_good_detail)

        //信息内容布局以及动态改变折叠
        infoDetailTv = requireView().findViewById<TextView>(R.id.info_detail_tv)
        //查看更多
        doctorInfoMoreTv = requireView().findViewById<TextView>(R.id.doctor_info_more)
        // Unfolding sets maxLines to the full lineCount measured earlier and removes the link,
        // with no way to fold the text again.
        doctorInfoMoreTv?.setOnClickListener {
            infoDetailTv?.also {
                it.maxLines = it.lineCount
            }
            doctorInfoMoreTv?.visibility = View.GONE
        }

        //信息内容布局
        doctorNoticeDetailTv = requireView().findViewById<TextView>(R.id.doctor_notice_detail_tv)
        // Fixed notice about changed, cancelled, missed and late appointments; no server data
        // feeds it.
        doctorNoticeDetailTv?.text = "【变更/取消预约说明】\n" +
                "    1. 若因不可抗因素需要变更或取消咨询预约，请至少提前24小时（一个工作日）联系平台客服并说明原因。否则咨询将如期开始，照常抵扣对应会员卡咨询次数或收费。\n" +
                "    2. 若咨询师因故需要变更/取消已安排好的咨询预约，平台将至少提前24小时联系您。\n\n" +
                "【爽约/迟到说明】\n" +
                "  若您未能至少提前24小时联系平台客服且爽约，则照常抵扣对应会员卡咨询次数或收费。\n\n" +
                "【取消、变更预约时间规则】\n" +
                "1．来访者取消或变更预约时间：\n" +
                "  （1）距离预约时间符合【预约须知】提示要求的，予以取消咨询。若是单次付费预约，则予以全额退费；\n" +
                "  （2）距离预约时间不符合【预约须知】提示要求的，不予以取消咨询。若是单次付费预约，则收取已支付全额费用，不予退费。\n\n" +
                "2．咨询师取消或变更预约时间：\n" +
                "   咨询师若需要取消或变更来访者已安排好的咨询预约，需要至少提前48小时联系平台客服，并告知合理充足且包含不可抗力因素的理由。\n" +
                "   若来访者同意取消或变更，则为来访者办理相关手续。\n" +
                "   若来访者是单次付费预约，咨询师因故需要取消，且来访者同意，则予以全额退费。\n" +
                "   若咨询师无故缺席，则为来访者取消此次预约。若来访者是单次付费预约，则为来访者全额退费。并处罚该咨询师200元。\n" +
                "   若来访者不同意取消，则平台为来访者和咨询师提供平等协商干预，具体方案由来访者和咨询师协商一致为准。平台不以任何形式承担补偿、赔偿责任，责任由过错方承担。\n\n" +
                "3．来访者迟到：\n" +
                "   心理咨询服务按原定时间开始、原定时间结束、原定时长收费，不延期、补期或退款。\n\n" +
                "4．咨询师迟到：\n" +
                "   咨询师迟到的，咨询师需要在完成原定时长心理咨询服务的基础上，补足相应咨询时间。"
    }

    fun bottomLayoutInit() {
        // Checks run in order: a way, then a confirmed time cell, then the 24-hour rule. Passing
        // them leads to checkVipRequest, whose reply with showBookView 1 opens bookPopShow.
        requireView().findViewById<Button>(R.id.select_sure_btn).setOnClickListener {
            if (listConsultSettings.isEmpty() || consultType == -1){
                ToastUtil.toastShortMessage("请先选择咨询方式")
            }else if (bookScheduleBean == null || schedulePos == -1) {
                ToastUtil.toastShortMessage("请先选择预约时间")
            }else {
                // Maps the chosen label to the request code: audio 1, video 2, offline 3,
                // temporary audio 4, temporary video 5, anything else 2. The same table appears in
                // bookPopShow and renewDrawerAdapter, and the three must stay equal.
                var type:Int = when(listConsultSettings[consultType]) {
                    "音频咨询"-> 1
                    "视频咨询"-> 2
                    "临时视频咨询"-> 5
                    "临时音频咨询"-> 4
                    "线下咨询"-> 3
                    else -> 2
                }
                //判断现在的时间是否能够修改
                if (bookScheduleBean?.start!!.toLong() * 1000 - System.currentTimeMillis() < 24 * 60 * 60 * 1000) {
                    // Reached when the slot starts less than 24 hours (86,400,000 ms) from now; a
                    // slot 10 hours away gives 36,000,000 ms. The user is warned that the booking
                    // cannot be cancelled and must confirm. The dialog is created once and reused.
                    if (mMyDialog == null) {
                        mMyDialog = MyDialog(requireContext())
                    }
                    mMyDialog?.also {
                        it.setTitle("提示")
                        it.setMessage("当前时间离您所选咨询时间不足24小时，您将无法取消预约，请知悉")
                        it.setOnEnableButtonClick("确定", VipConfirmClickListener(this, Ref.IntRef().apply { element = type }))
                        it.setOnCancelButtonClick("取消", CancelClickListener(this))
                    }
                    mMyDialog?.show()
                }else {
                    mViewModel.checkVipRequest(access_token, doctor_id,type)
                }

            }
        }

        //留言
        requireView().findViewById<View>(R.id.msg_ll).setOnClickListener {
            // 跳转聊天。
            val bundle = Bundle()
            // Opens a one-to-one chat through TUICore, using the doctor's id as the chat id and
            // the name and image for the header; nulls pass straight through if the info has not
            // loaded.
            bundle.putInt("chatType", V2TIMConversation.V2TIM_C2C)
            bundle.putString("chatName", doctorInfoBean?.name)
            bundle.putString("faceUrl", doctorInfoBean?.image)
            bundle.putString("chatId", doctorInfoBean?.id)
            TUICore.startActivity("TUIC2CChatActivity", bundle)
        }

        requireView().findViewById<View>(R.id.favorite_ll).setOnClickListener {
            // Asks for the opposite of the current state. The icon and mFollowStatus change only
            // in startObserve, when the reply is errcode 0.
            mViewModel.doFollow(access_token, doctor_id, !mFollowStatus)
        }

    }

    /**
     * Reads the stream as UTF-8 line by line and appends a newline after every line, the last one
     * included. A stream holding lines a and b separated by CRLF comes back as a, LF, b, LF.
     */
    fun getFileString(inputStream: InputStream): String {
        val inputReader = InputStreamReader(inputStream, "UTF-8")
        val output = StringBuilder()
        val bufReader = BufferedReader(inputReader)
        var line = bufReader.readLine()
        while (line != null) {
            output.append(line)
                .append("\n")
            line = bufReader.readLine()
        }
        return output.toString()
    }

    var mGoDialog:MyDialog? = null
    /**
     * Prompts the user to complete their profile. The dialog is built once, and each call replaces
     * its message and the edit-button listener, which is built with bind.
     */
    fun showGoBind(text:String, bind:Boolean) {
        if (mGoDialog == null) {
            mGoDialog = MyDialog(requireContext())
        }
        mGoDialog?.also {
            it.setTitle("提示")
            it.setMessage(text)
            it.setOnEnableButtonClick("去编辑", GoBindClickListener(bind, this))
            it.setOnCancelButtonClick("取消",object : MyDialog.OnCancelButtonClick {
                override fun onClick() {
                    mGoDialog?.dismiss()
                }
            })
        }
        mGoDialog?.show()
    }

    /**
     * Builds the booking pop-up once, with one click listener for its buttons. On every call it
     * refreshes the name, way label and time text from the current choices. It requires
     * bookScheduleBean, doctorInfoBean.name and a valid consultType, all dereferenced without
     * checks.
     */
    fun bookPopShow() {
        if (bookPop == null) {
            bookPop = BookPopwindow(requireContext(), View.OnClickListener {
                when (it.id) {
                    R.id.book_sure_btn -> {
                        var type:Int = when(listConsultSettings[consultType]) {
                            "音频咨询"-> 1
                            "视频咨询"-> 2
                            "临时视频咨询"-> 5
                            "临时音频咨询"-> 4
                            "线下咨询"-> 3
                            else -> 2
                        }
                        // agreeProtocol is set to true by the consent window's confirm button
                        // below, so the request is refused until the consent page has been opened
                        // and confirmed.
                        if (!bookPop!!.agreeProtocol) {
                            ToastUtil.toastShortMessage("请先确认心理咨询知情同意书")
                        }else {
                            // The booking goes out with the confirmed cell's id and the text typed
                            // in the pop-up; the showDoBook branch of startObserve handles the
                            // reply.
                            mViewModel.doBookRequest(access_token,
                                BookRequestBean(doctor_id,
                                    type,
                                    bookScheduleBean!!.id,
                                    bookPop!!.contentInfo)
                                )
                        }
                    }
                    // Shown after a successful booking; it closes the pop-up and opens the
                    // appointment list.
                    R.id.success_go_book_tv -> {
                        bookPop?.dismiss()
                        //跳转至我的预约界面
                        nav()!!.navigate(R.id.myAppointmentFragment)
                    }
                    R.id.tvUserProtocol_book -> {
                        if (zhiqinWindow == null) {
                            // The consent-page window is created on first use and kept. Confirming
                            // marks the booking pop-up as agreed, while cancelling just closes the
                            // window.
                            zhiqinWindow = WebPopwindow(requireContext(),"http://www.consult-portal.example/pro/#/informedContent",View.OnClickListener {
                                when(it.id) {
                                    R.id.cancle_btn -> {
                                        zhiqinWindow?.dismiss()
                                    }
                                    R.id.sure_btn -> {
                                        bookPop?.agreeProtocol = true
                                        zhiqinWindow?.dismiss()
                                    }
                                }

                            })
                        }
                        zhiqinWindow?.also {
                            it.width = ViewGroup.LayoutParams.MATCH_PARENT
                            it.height = ViewGroup.LayoutParams.MATCH_PARENT
                            it.isOutsideTouchable = true
                            it.isFocusable = true
                        }
                        zhiqinWindow?.showAtLocation(requireView(),Gravity.CENTER, 0, 0)
                    }
                }
            })
        }

        bookPop?.also {
            // The time text is the slot date reformatted from yyyy-MM-dd to yyyy年MM月dd日, then a
            // space, then the start and end as HH:mm joined by a dash.
            val bookTime = DateUtils.getDateByDateStr(bookScheduleBean!!.date, "yyyy-MM-dd", "yyyy年MM月dd日") +
                    " " + DateUtils.getDateStr(bookScheduleBean?.start!!.toLong()* 1000, "HH:mm") +
                    "-" + DateUtils.getDateStr(bookScheduleBean?.end!!.toLong() * 1000, "HH:mm")
            it.setBookInfo(doctorInfoBean?.name!!, listConsultSettings[consultType], bookTime)
            it.showBookInfo()
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.height = ViewGroup.LayoutParams.MATCH_PARENT
            it.isOutsideTouchable = true
            it.isFocusable = true
            it?.animationStyle = R.style.popWindow_up_animation
        }
        // Anchored to the bottom bar, which initView must already have stored in bottomLy.
        bookPop!!.showAtLocation(bottomLy, Gravity.BOTTOM, 0, 0)
    }

    var addPop:BookAddPopwindow? = null
    var addZhiqinWindow: WebPopwindow? = null

    companion object {
        const val REQUEST_CODE_CHOOSE = 0x1234
    }
    fun selectImg() {
        // Opens the gallery for exactly one image. A single result's real path is handed to the
        // add pop-up; any other result, and cancelling, are ignored.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setMaxSelectNum(1)
            .setImageEngine(GlideEngine().createGlideEngine())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    if (result != null && result!!.size == 1) {
                        val localMedia = result!![0]
                        addPop?.also {
                            it.setImg(localMedia?.realPath!!)
                        }
                    }
                }
                override fun onCancel() {
                }
            })
    }
    /**
     * Builds the add-booking pop-up once. Its image button asks for storage permission before the
     * gallery opens, and its confirm button needs a description and consent. Each call refreshes
     * the name, way and date from the current choices, along with the list of ways.
     */
    fun addPopShow() {
        if (addPop == null) {
            addPop = BookAddPopwindow(requireContext(), View.OnClickListener { v ->
                when (v.id) {
                    R.id.add_image_img -> {
                        // When permission is missing, the picker is opened later from
                        // onRequestPermissionsResult instead.
                        if (checkPermission()) {
                            selectImg()
                        }
                    }
                    R.id.add_sure_btn -> {
                        //请求网络预约客户
                        if (addPop?.contentInfo.isNullOrEmpty()) {
                            ToastUtil.toastShortMessage("问题描述不能为空")
                        }else if (!addPop!!.agreeProtocol) {
                            ToastUtil.toastShortMessage("请先确认心理咨询知情同意书")
                        }else {
                            // With an image, only the upload is sent here, and startObserve sends
                            // the add-booking request once showImageUrl arrives. Without an image
                            // the request goes now with an empty image URL.
                            if (!addPop?.imgPath.isNullOrEmpty()) { //有图片
                                mViewModel.doUpload(access_token, addPop!!.imgPath!!)
                            }else { //没有图片
                                mViewModel.doBookAddRequest(
                                    access_token,
                                    BookAddNoRequestBean(
                                        doctor_id,
                                        addPop?.mode!!,
                                        bookAddScheduleBean!!.date,
                                        addPop?.isNew!!,
                                        addPop?.contentInfo!!,
                                        ""
                                    )
                                )
                            }
                        }

                    }
                    R.id.tvUserProtocol_book_add -> {
                        // Separate consent window for the add pop-up, created once; confirming
                        // sets the add pop-up's agreeProtocol.
                        if (addZhiqinWindow == null) {
                            addZhiqinWindow = WebPopwindow(requireContext(), "http://www.consult-portal.example/pro/#/informedContent", View.OnClickListener {
                                when (it.id) {
                                    R.id.cancle_btn -> {
                                        addZhiqinWindow?.dismiss()
                                    }
                                    R.id.sure_btn -> {
                                        addPop?.agreeProtocol = true
                                        addZhiqinWindow?.dismiss()
                                    }
                                }

                            })
                        }
                        addZhiqinWindow?.also {
                            it.width = ViewGroup.LayoutParams.MATCH_PARENT
                            it.height = ViewGroup.LayoutParams.MATCH_PARENT
                            it.isOutsideTouchable = true
                            it.isFocusable = true
                        }
                        addZhiqinWindow?.showAtLocation(requireView(), Gravity.CENTER, 0, 0)
                    }
                }
            }, this)
        }

        addPop?.also {
            // Only the date is shown, reformatted from yyyy-MM-dd to yyyy年MM月dd日, because a plus
            // cell has no start or end time.
            val bookDate = DateUtils.getDateByDateStr(bookAddScheduleBean!!.date, "yyyy-MM-dd", "yyyy年MM月dd日")
            it.setBookInfo(doctorInfoBean?.name!!, listConsultSettings[consultType], bookDate)
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.height = ViewGroup.LayoutParams.MATCH_PARENT
            it.isOutsideTouchable = true
            it.isFocusable = true
            it?.animationStyle = R.style.popWindow_up_animation
            it.setBookWayShow(listConsultSettings)
        }
        addPop!!.showAtLocation(bottomLy, Gravity.BOTTOM, 0, 0)
    }

    var bookAddSuccessDialog: BookAddSuccessDialog? = null
    //抽屉布局初始化
    fun drawerLayoutInit() {
        drawerLy = requireView().findViewById<DrawerLayout>(R.id.drawer_layout)
        // Locked closed so that no swipe opens it; the time selector opens it in code, and the
        // buttons below close it.
        drawerLy?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        requireView().findViewById<Button>(R.id.drawer_cancle_btn).setOnClickListener {
            //关闭抽屉
            drawerLy!!.closeDrawer(GravityCompat.END)
        }

        requireView().findViewById<Button>(R.id.drawer_sure_btn).setOnClickListener {
            // Copies the cell at schedulePos into bookScheduleBean and writes the time label;
            // without a chosen cell it only shows a toast.
            if (schedulePos != -1){
                //关闭抽屉
                drawerLy!!.closeDrawer(GravityCompat.END)
                // schedulePos is an adapter position, which indexes listSchedules directly. The
                // shown time label is written only for type 2 (free) slots.
                bookScheduleBean = listSchedules[schedulePos]
                if (bookScheduleBean?.type == 2) {
                    // The label is MM-dd, taken from the slot date by dropping its five-character
                    // yyyy- prefix. It is followed by (今天)， when the date is today, or by ，
                    // otherwise, and then by the start time as HH:mm.
                    resultTimeChoiceTv?.text = ((if (bookScheduleBean?.date == DateUtils.getCurDateStr("yyyy-MM-dd")) {
                        (bookScheduleBean!!.date!!.substring(5)  + "(今天)，")
                    }else {
                        (bookScheduleBean!!.date!!.substring(5)  + "，")
                    }) + DateUtils.getDateStr(bookScheduleBean!!.start!!.toLong() * 1000, "HH:mm"))
                }
            }else{
                ToastUtil.toastShortMessage("请选择时间")
            }
        }

        requireView().findViewById<ImageView>(R.id.drawer_back_iv).setOnClickListener {
            //关闭抽屉
            drawerLy!!.closeDrawer(GravityCompat.END)
        }

        requireView().findViewById<RecyclerView>(R.id.drawer_time_rv).also {
            it.layoutManager =
                GridLayoutManager(activity, 5, GridLayoutManager.VERTICAL, false)
            it.adapter = scheduleAdapter
            scheduleAdapter.addChildClickViewIds(R.id.item_tv)
            // A plus cell (type 4) clears the selection and the label, closes the drawer and opens
            // the add pop-up for that date. Any other cell becomes the highlighted selection, to
            // be confirmed with the sure button.
            scheduleAdapter.setOnItemChildClickListener { adapter, view, position ->
                val data = adapter.data[position] as BookScheduleBean
                if (data.type == 4) { //加号
                    schedulePos = -1
                    scheduleAdapter.setSelected(schedulePos)
                    resultTimeChoiceTv?.text = ""
                    resultTimeChoiceTv?.hint = "今天"
                    drawerLy!!.closeDrawer(GravityCompat.END)

                    bookAddScheduleBean = data
                    addPopShow()
                }else {
                    schedulePos = position
                    scheduleAdapter.setSelected(schedulePos)
                }
            }
        }
    }

    var bookErrDialog: BookErrorDialog? = null
    /**
     * Rebuilds the grid for the chosen way from scheduleTemp and addSchedulesTemp. Cell types: 1
     * heads a day's first row, 0 is a blank head or filler, 2 a free slot, 3 a taken slot, 4 a
     * plus cell, and 5 marks a day whose slots of this mode are all taken. Each day starts a new
     * row of five cells: one head cell and up to four data cells. The argument is only checked for
     * being negative; the way itself is read from consultType.
     */
    @Suppress("INVISIBLE_SETTER")
    fun renewDrawerAdapter(type:Int) {
        if (type < 0) return //防止出错
        var bookType = when(listConsultSettings[consultType]) {
            "音频咨询"-> 1
            "视频咨询"-> 2
            "临时视频咨询"-> 5
            "临时音频咨询"-> 4
            "线下咨询"-> 3
            else -> 2
        }
        // Offline (code 3) matches mode 1 slots; every other way matches mode 0.
        val scheduleMode = if (bookType == 3) 1 else 0
        listSchedules.clear()
        listDate.forEach { date ->
            //一天的日期
            val listDataSchedule = arrayListOf<BookScheduleBean>()
            var bl_book = false      //判断是否有班
            var bl_same_type = false
            // First pass over this day's slots of the matching mode: bl_same_type records that any
            // exist, and bl_book records that at least one is not used.
            scheduleTemp?.forEach {
                if (it.date == date && scheduleMode == it.mode) {
                    bl_same_type = true
                    if (!it.used) { //没有被占用
                        bl_book = true
                    }
                }
            }
            // If any slot is free, every matching slot is listed in server order, taken ones as
            // type 3 and free ones as type 2.
            if (bl_book) {
                scheduleTemp?.forEach {
                    if (it.date == date && scheduleMode == it.mode) {
                        if (it.used){//被占用
                            listDataSchedule.add(BookScheduleBean(3,it.date,it.start,it.end,it.id,it.mode,0, it.used))
                        }else{//没被占用
                            listDataSchedule.add(BookScheduleBean(2,it.date,it.start,it.end,it.id,it.mode,0, it.used))
                        }
                    }
                }
            }
            // If slots exist but all are taken, the day shows one type 5 cell instead of the taken
            // slots.
            if (bl_same_type) {
                if (!bl_book) { //没有班次
                    listDataSchedule.add(BookScheduleBean(5 ,date,"0","0","0",0,0, false))
                }
            }

            //没有可预约班次时显示加号
            if (!bl_book && scheduleMode == 0 && has_add_permission ) {
                // Plus cells appear only when the day has no free slot, the way uses mode 0, and
                // the last vip check granted permission. There is one plus cell per
                // add_no_schedules entry for that day, carrying its number.
                addSchedulesTemp?.forEach {
                    if (it.date == date) {
                        listDataSchedule.add(BookScheduleBean(4 ,date,"0","0","0",0,it.number, false))
                    }
                }
            }
            // Every fourth data cell starts a row with a head cell: type 1 for the day's first
            // row, type 0 after that. Six data cells give head1, d0, d1, d2, d3, head0, d4, d5,
            // which is eight cells in all.
            if (listDataSchedule.isNotEmpty()) {
                listDataSchedule.size?.also { s->
                    for (i in 0..s-1) {
                        if (i % 4 == 0) { //主位置
                            if (i == 0) {
                                listSchedules.add(BookScheduleBean(1 ,date,"0","0","0",0,0, false))
                            }else {
                                listSchedules.add(BookScheduleBean(0,date,"0","0","0",0,0, false))
                            }
                            listSchedules.add(listDataSchedule[i])
                        }else {
                            listSchedules.add(listDataSchedule[i])
                        }
                    }
                }

                // Pads with type 0 until the total is a multiple of five, adding at most four
                // cells, so the next day starts on a new row; the eight cells above get two
                // fillers to make ten.
                for (i in 0..3) {
                    if (listSchedules.size % 5 == 0) break
                    listSchedules.add(BookScheduleBean(0,date,"0","0","0",0,0, false))
                }
            }
        }
        scheduleAdapter.data = listSchedules
        // No cell of the new grid is chosen yet.
        scheduleAdapter.setSelected(schedulePos)
        scheduleAdapter.notifyDataSetChanged()
    }

    /**
     * Clears the chosen time and way after a successful booking. The spinner must already exist,
     * because it is created on the first tap of the way selector, which a booking needs in order
     * to set consultType.
     */
    fun restoreChoice() {
        // Puts the time and way labels back to their hints and forgets both choices, so the next
        // booking must pick a way and a time again.
        resultTimeChoiceTv?.text = ""
        resultTimeChoiceTv?.hint = "今天"
        schedulePos = -1
        consultType = -1
        spinnerPopwindow!!.dismiss()
        resultWayChoiceTv?.text = ""
        resultWayChoiceTv?.hint = "请选择"
        // The week is fetched again, so the slot just taken shows as taken.
        mViewModel.getDoctorSchedules(access_token, doctor_id, listDate)
    }

    /**
     * The token and doctor id must be set before any request, because every call below and every
     * later listener sends them. All replies arrive through startObserve, in whatever order the
     * server answers.
     */
    override fun initData() {
        access_token = mShareViewmodel.accountInfo!!.access_token
        user_id = mShareViewmodel.accountInfo!!.user_id
        doctor_id = mShareViewmodel.doctorId
        mViewModel.getDoctorInfo(access_token, doctor_id)
        mViewModel.getDoctorConsultationSettings(access_token, doctor_id)
        mViewModel.getDoctorSchedules(access_token, doctor_id, listDate)
        mViewModel.getComments(access_token, doctor_id, commentSize, mCommentPage)
        mViewModel.getFollowStatus(access_token, doctor_id)
        // Its reply sets has_add_permission through showBookView 2 or 3, which decides whether
        // plus cells appear in the grid.
        mViewModel.checkVipRequest(access_token, doctor_id,99)
    }

    /**
     * One observer handles every kind of reply. A single uiState may carry several fields, which
     * are handled from top to bottom; an empty schedule reply returns early and skips the branches
     * after it in that state.
     */
    override fun startObserve() {
        mViewModel.uiState.observe(viewLifecycleOwner) {
            // 处理网络加载过程
            if (it.showLoading) {
                showProgressBar(it.loadingText)
            } else {
                closeProgressBar()
            }

            // 处理错误监听
            // 网络加载完成之后取消显示加载 View
            if (!it.showLoading) {
                // 处理错误信息
                // 当有错误的信息之后将错误信息通过 Toast 显示
                if (!TextUtils.isEmpty(it.showError) && !it.showError!!.contains("success")) {
                    // Errors show only after loading ends, and a message containing success is not
                    // treated as an error.
                    ToastUtil.toastShortMessage(it.showError)
                }
            }
            // Entries are appended in the fixed order phone, video, offline. consultType is an
            // index into this list, so the spinner labels and the request code mapping depend on
            // this order.
            if (it.showConsultationSettings != null) {
                // A way is listed only when its settings object exists and its status is 1. A
                // doctor with just video enabled therefore gives a one-entry list, in which
                // consultType 0 means video.
                mConsultationSettings = it.showConsultationSettings
                listConsultSettings.clear()
                if (mConsultationSettings?.phone != null && mConsultationSettings?.phone?.status == 1) {
                    listConsultSettings.add("音频咨询")
                }
                if (mConsultationSettings?.video != null && mConsultationSettings?.video?.status == 1) {
                    listConsultSettings.add("视频咨询")
                }
                if (mConsultationSettings?.underline != null && mConsultationSettings?.underline?.status == 1) {
                    listConsultSettings.add("线下咨询")
                }
            }

            if (it.showDoctorInfo != null) {
                // errcode 0 fills the header. Otherwise the mapped message for a known error code
                // is shown, or else the server's errmsg.
                if (it.showDoctorInfo?.errcode == 0) {
                    doctorInfoBean = it.showDoctorInfo?.info
                    renewDoctorInfo()
                }else {//界面异常
                    val errorStr =  ServerConstants.getErrorMessage(it.showDoctorInfo!!.errcode)
                    if (!errorStr.isNullOrEmpty()) {
                        ToastUtil.toastShortMessage("获取医生信息失败:" + errorStr)
                    }else {
                        ToastUtil.toastShortMessage("获取医生信息失败" + it.showDoctorInfo?.errmsg + "")
                    }
                }
            }
            if (it.showSchedules != null) {
                // Both lists are stored even when empty; renewDrawerAdapter rebuilds the grid from
                // them, not this branch.
                scheduleTemp = it.showSchedules.schedules
                addSchedulesTemp = it.showSchedules.add_no_schedules
                if (scheduleTemp.isNullOrEmpty() && addSchedulesTemp.isNullOrEmpty()) {
                    time_free = false
                    return@observe
                }
            }

            if (it.showDoBook != null) {
                // Success resets the choices and switches the pop-up to its success view. An
                // incomplete profile closes the pop-up and prompts for editing, and other errors
                // show inside the pop-up.
                if (it.showDoBook!!.errcode == 0) {
                    restoreChoice()
                    bookPop?.showSuccess()
                }else if (it.showDoBook!!.errcode == ServerConstants.ERROR_INFO_INCOMPLETE){ //信息不完整
                    if (bookPop != null && bookPop!!.isShowing) {
                        bookPop?.dismiss()
                    }
                    showGoBind("来访者信息不完善，请前往个人中心完善您的个人信息", false)
                }else {
                    val errorStr =  ServerConstants.getErrorMessage(it.showDoBook!!.errcode)
                    if (!errorStr.isNullOrEmpty()) {
                        bookPop?.showFailed(errorStr)
                    }else {
                        bookPop?.showFailed(it.showDoBook?.errmsg)
                    }
                }
            }

            if (it.showBookView != null) {
                // 1 opens the booking pop-up, and 2 and 3 grant or deny plus cells; other values
                // do nothing.
                if (it.showBookView == 1) {
                    bookPopShow()
                }else if (it.showBookView == 2) {
                    has_add_permission = true
                }else if (it.showBookView == 3) {
                    has_add_permission = false
                }
            }

            if (it.showVipFailed != null) {
                // A failed vip check shows the server's hint in a reused error dialog.
                if (bookErrDialog == null) {
                    bookErrDialog = BookErrorDialog(requireContext(), BookErrorSureListener(this))
                }
                bookErrDialog?.setHint(it.showVipFailed)
                bookErrDialog?.show()
            }

            if (it.showDoBookAdd != null) {
                // Success closes the add pop-up, resets the choices and shows a dialog whose
                // button opens the appointment list. Failures also close the pop-up before the
                // prompt or toast.
                if (it.showDoBookAdd.errcode == 0) { //预约成功跳转我的预约界面
                    addPop?.also {
                        if (it.isShowing) {
                            it.dismiss()
                        }
                    }
                    restoreChoice()
                    if (bookAddSuccessDialog == null) {
                        bookAddSuccessDialog = BookAddSuccessDialog(requireContext()) { v: View? ->
                            nav()!!.navigate(R.id.myAppointmentFragment)
                        }
                    }
                    bookAddSuccessDialog?.show()
                }else {
                    addPop?.also {
                        if (it.isShowing) {
                            it.dismiss()
                        }
                    }
                    if (it.showDoBookAdd.errcode == ServerConstants.ERROR_INFO_INCOMPLETE){ //信息不完整
                        showGoBind("来访者信息不完善，请前往个人中心完善您的个人信息", false)
                    }else {
                        val errorStr = ServerConstants.getErrorMessage(it.showDoBookAdd.errcode)
                        if (!errorStr.isNullOrEmpty()) {
                            ToastUtil.toastShortMessage("预约失败:" + errorStr)
                        }else {
                            ToastUtil.toastShortMessage("预约失败" + it.showDoBookAdd?.errmsg + "")
                        }
                    }

                }
            }

            if (it.showCommentsList != null) {
                if (it.showCommentsList.errcode == 0) {
                    val listComment = it.showCommentsList.comments
                    // A page shorter than commentSize is the last one. 23 comments in pages of 10
                    // arrive as 10, 10 and 3: the first two pages move mCommentPage to 2 and then
                    // 3, and the third ends loading. An exact multiple of 10 ends only when an
                    // empty page comes back.
                    if (listComment.size < commentSize) { //无更多数据
                        evaluateAdapter?.addData(listComment)
                        evaluateAdapter?.loadMoreModule!!.loadMoreEnd(true)
                        hasMore = false
                    }else { //有更多
                        mCommentPage++
                        evaluateAdapter?.addData(listComment)
                        evaluateAdapter?.loadMoreModule!!.loadMoreComplete()
                    }
                }else { //加载失败
                    evaluateAdapter?.loadMoreModule!!.loadMoreFail()
                    val errorStr = ServerConstants.getErrorMessage(it.showCommentsList.errcode)
                    if (!errorStr.isNullOrEmpty()) {
                        ToastUtil.toastShortMessage(errorStr)
                    }else {
                        ToastUtil.toastShortMessage(it.showCommentsList?.errmsg + "")
                    }
                }
            }

            // Second step of an add-booking with an image: the uploaded URL is sent together with
            // the pop-up's mode, new flag and text, and the plus cell's date.
            if (!it.showImageUrl.isNullOrEmpty()) { //上传后上传病例文字
                mViewModel.doBookAddRequest(access_token,
                    BookAddNoRequestBean(
                        doctor_id,
                        addPop?.mode!!,
                        bookAddScheduleBean!!.date,
                        addPop?.isNew!!,
                        addPop?.contentInfo!!, it.showImageUrl!!
                    )
                )
            }

            //关注操作反馈
            if (it.showDoFollow != null) {
                if (it.showDoFollow?.errcode == 0) {
                    // The follow action succeeded, so the stored state flips and the heart icon
                    // follows it.
                    mFollowStatus = !mFollowStatus
                    if (mFollowStatus) {
                        requireView().findViewById<View>(R.id.favorite_img).setBackgroundResource(R.mipmap.icon_like_hover)
                    }else {
                        requireView().findViewById<View>(R.id.favorite_img).setBackgroundResource(R.mipmap.icon_like_normal)
                    }
                }else {
                    val errorStr = ServerConstants.getErrorMessage(it.showDoFollow!!.errcode)
                    if (!errorStr.isNullOrEmpty()) {
                        ToastUtil.toastShortMessage("操作失败:" + errorStr)
                    }else {
                        ToastUtil.toastShortMessage("操作失败" + it.showDoFollow?.errmsg + "")
                    }
                }
            }

            //关注状态返回
            if (it.showFollowStatus != null) {
                if (it.showFollowStatus?.errcode == 0) {
                    // Takes the state from status, where 1 means followed; failures leave it as it
                    // is, without a message.
                    mFollowStatus = (it.showFollowStatus?.status!! == 1)
                    if (mFollowStatus) {
                        requireView().findViewById<View>(R.id.favorite_img).setBackgroundResource(R.mipmap.icon_like_hover)
                    }else {
                        requireView().findViewById<View>(R.id.favorite_img).setBackgroundResource(R.mipmap.icon_like_normal)
                    }
                }
            }

            //获取用户信息
            if (it.showGetInfo != null) {
                if (it.showGetInfo!!.errcode == 0) {
                    val userInfo = Ref.ObjectRef<UserInfoResponse>().apply { element = it.showGetInfo }
                    GlobalScope.launch(Dispatchers.Main) {
                        saveLoginUserInfo(userInfo)
                    }
                } else {
                    val s = ServerConstants.getErrorMessage(it.showGetInfo!!.errcode)
                    if (!s.isNullOrEmpty()) {
                        ToastUtil.toastShortMessage("获取用户信息失败:$s")
                    } else {
                        ToastUtil.toastShortMessage("获取用户信息失败" + it.showGetInfo?.errmsg + "")
                    }
                }
            }
        }
    }

    //初始化专长描述适配
    fun initDoctorGoodText(direction:String){
        // Highlights each space-separated word of direction with a light blue background. Each
        // word is located by its first occurrence, so a repeated word highlights only its first
        // place; an empty string sets empty text.
        val listHighLight = direction.split(" ")
        //分隔为集合
        val builder = SpannableStringBuilder(direction)
        if (direction.isNotEmpty()) {
            listHighLight?.forEach { item->
                val start = direction.indexOf(item)
                val end = start + item.length
                builder.setSpan(
                    BackgroundColorSpan(Color.parseColor("#D0E8FF")),
                    start,
                    end,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
        }
        goodTv?.text = builder
    }

    /**
     * Set by vip-check replies (showBookView 2 sets it true, 3 sets it false); renewDrawerAdapter
     * adds plus cells only while it is true.
     */
    var has_add_permission = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
    private val REQ_PERMISSION_CODE = 0X08
    /**
     * On API 23 and above, asks for whichever of write and read external storage is not yet
     * granted and returns false, leaving onRequestPermissionsResult to open the picker. Returns
     * true when both are held, or on older versions.
     */
    private fun checkPermission():Boolean {
        var permissionList = ArrayList<String>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val write = ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            val phone = ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE
            )

            if (write != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (phone != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }

            if (permissionList.size != 0) {
                requestPermissions(permissionList.toTypedArray(),REQ_PERMISSION_CODE)
                return false
            }
            return true
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // For this request the picker opens whatever the answer. Only the first result is checked,
        // and a denial or an empty result just adds a long toast first.
        if (requestCode ==REQ_PERMISSION_CODE) {
            if (grantResults.size != 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.toastLongMessage("未全部授权，部分功能可能无法使用！")
                    selectImg()
                } else {
                    selectImg()

                }
            }else {
                ToastUtil.toastLongMessage("未全部授权，部分功能可能无法使用！")
                selectImg()
            }

        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

    }


}
