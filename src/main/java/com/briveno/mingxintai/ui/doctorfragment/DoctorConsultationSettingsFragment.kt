/*
 * Runs a doctor's consultation settings screen. A query at startup fills mConsultationSettings and
 * sets six service switches from it. When the user flips a switch, turning it off sends a status-0
 * update at once, and turning it on opens a price dialog whose confirm sends a status-1 update.
 * Each update goes through setDoctorConsultationSetting with a type string such as "phone" or
 * "underline", and a separate member-card dialog sends its list through setDoctorAddCardsSetting.
 * One uiState observer handles every reply and queries again after each modify, so the switches
 * are set again from the server's answer.
 */
package com.briveno.mingxintai.ui.doctorfragment

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import androidx.fragment.app.activityViewModels
import com.briveno.mingxintai.R
import com.briveno.mingxintai.base.BaseVMFragment
import com.briveno.mingxintai.model.bean.DoctorConsultationSettingsResponse
import com.briveno.mingxintai.model.bean.ModifyCardAddNumberStatusRequest
import com.briveno.mingxintai.ui.viewmodule.DoctorConsultationViewModel
import com.briveno.mingxintai.ui.viewmodule.ShareViewModel
import com.briveno.mingxintai.util.ServerConstants
import com.briveno.mingxintai.util.ToastUtil
import com.briveno.mingxintai.view.AddConfigPopwindow
import com.briveno.mingxintai.view.PricePopwindow
import com.briveno.mingxintai.view.UnderLineSettingPopwindow
import org.koin.androidx.viewmodel.ext.android.getViewModel

//问诊设置
class DoctorConsultationSettingsFragment : BaseVMFragment<DoctorConsultationViewModel>() {
    /**
     * Scoped to the host activity, so it holds the account that initData reads; accountInfo must
     * already be set when this screen loads its data.
     */
    val mShareViewmodel: ShareViewModel by activityViewModels()

    /**
     * Latest successful or failed settings reply; null until the first query returns. The dialogs
     * read prices from it for prefill, and the underline and join_group off branches read stored
     * prices from it.
     */
    private var mConsultationSettings: DoctorConsultationSettingsResponse?=null
    /**
     * The switches are kept as fields so the observer in startObserve can set their checked state
     * after each query.
     */
    private var phoneSw:Switch?=null
    private var videoSw:Switch?=null
    private var tempPhoneSw:Switch?=null
    private var tempVideoSw:Switch?=null
    private var groupSw:Switch?=null
    private var pictureSw:Switch?=null
    private var underSw:Switch?=null
    /**
     * A new dialog is built each time its switch is turned on. The field lets the confirm and
     * cancel lambdas reach that instance, because it is assigned only after the constructor
     * returns.
     */
    private var mPhonePopWindow: PricePopwindow?=null
    private var mVideoPopWindow: PricePopwindow?=null
    private var mTempPhonePopWindow: PricePopwindow?=null
    private var mTempVideoPopWindow: PricePopwindow?=null
    private var mGroupPopWindow: PricePopwindow?=null
    private var underlinePopwindow: UnderLineSettingPopwindow?=null

    private var addSw:Switch?=null
    private var addConfigPopwindow:AddConfigPopwindow?=null

    /**
     * Resolved through Koin for this fragment, separate from the activity-scoped share model
     * above.
     */
    override fun initVM() = getViewModel<DoctorConsultationViewModel>()

    override fun getLayoutResId() = R.layout.doctor_fragment_consultation

    /**
     * Both stay empty until initData copies them from the shared account; every request below
     * passes them along.
     */
    private var access_token:String=""
    private var user_id:String=""

    override fun initView() {
        // Pops this screen off the navigation back stack.
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            nav()!!.popBackStack()
        }

        // Every switch listener below starts with the isPressed test. That test lets only
        // touch-driven changes through, so the isChecked writes in startObserve and in the cancel
        // handlers send no request.
        tempPhoneSw = requireView().findViewById<Switch>(R.id.temp_phone_sw)
        tempPhoneSw?.setOnCheckedChangeListener { compoundButton, checked ->
            if(!compoundButton.isPressed)
                return@setOnCheckedChangeListener
            // Turned on: the service is enabled only when the dialog is confirmed; until then
            // nothing is sent, even though the switch already shows on.
            if (checked) {
                mTempPhonePopWindow = PricePopwindow(
                    requireContext(),
                    onClickListener = View.OnClickListener {
                        // An empty VIP field keeps the dialog open with a toast and sends nothing.
                        if (mTempPhonePopWindow?.getVipPrice().isNullOrEmpty()) {
                            ToastUtil.toastShortMessage("请输入价格")
                            return@OnClickListener
                        }
                        // Both amounts are read from the VIP field, so the same number goes out
                        // twice, for example 30 and 30.
                        var jiejia = mTempPhonePopWindow?.getVipPrice()?.toInt()!!//首发价格
                        var yuanjia = mTempPhonePopWindow?.getVipPrice()?.toInt()!!
                        // Positional arguments after status are the original price, then the VIP
                        // price, then an address that is empty for this type.
                        mViewModel.setDoctorConsultationSetting(
                            access_token,
                            type = "temp_phone",
                            status = 1,
                            yuanjia, jiejia, ""
                        )
                        mTempPhonePopWindow?.dismiss()
                    },
                    onCancelListener = View.OnClickListener {
                        // checked is always true here, so this turns the switch back off. The
                        // isPressed guard then drops that change, so cancelling sends nothing.
                        mTempPhonePopWindow?.dismiss()
                        //关闭开关
                        tempPhoneSw?.isChecked = !checked
                    })
                // Full-screen, focusable popup so the price fields can take keyboard input and an
                // outside touch can close it.
                mTempPhonePopWindow?.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                    isOutsideTouchable = true
                    isFocusable = true
                    setTitle("临时音频")
                    setPriceEnable(false)
                    // Prefills the dialog from the last settings query, when it has a temp_phone
                    // entry; otherwise the fields start empty.
                    mConsultationSettings?.temp_phone?.price?.let { setNormalPrice(it) }
                    mConsultationSettings?.temp_phone?.vip_price?.let { setVipPrice(it) }
                }
                // Shown against this fragment's root view, anchored to the bottom edge.
                mTempPhonePopWindow?.showAtLocation(requireView(), Gravity.BOTTOM, 0, 0)
            } else {
                // Turned off: sends status 0 with both prices 0 and no address, so stored prices
                // are not kept for this type.
                mViewModel.setDoctorConsultationSetting(
                    access_token = access_token,
                    type = "temp_phone",
                    status = 0,
                    0, 0, ""
                )
            }
        }

        tempVideoSw = requireView().findViewById<Switch>(R.id.temp_video_sw)
        tempVideoSw?.setOnCheckedChangeListener { compoundButton, checked ->
            if(!compoundButton.isPressed)
                return@setOnCheckedChangeListener
            if (checked) {
                // Same flow as temp_phone, with type "temp_video" and its own dialog and switch.
                mTempVideoPopWindow = PricePopwindow(
                    requireContext(),
                    onClickListener = View.OnClickListener {
                        if (mTempVideoPopWindow?.getVipPrice().isNullOrEmpty()) {
                            ToastUtil.toastShortMessage("请输入价格")
                            return@OnClickListener
                        }
                        // As with temp_phone, the VIP field supplies both amounts.
                        var jiejia = mTempVideoPopWindow?.getVipPrice()?.toInt()!!//首发价格
                        var yuanjia = mTempVideoPopWindow?.getVipPrice()?.toInt()!!
                        mViewModel.setDoctorConsultationSetting(
                            access_token,
                            type = "temp_video",
                            status = 1,
                            yuanjia, jiejia, ""
                        )
                        mTempVideoPopWindow?.dismiss()
                    },
                    onCancelListener = View.OnClickListener {
                        // Closing and unchecking here is dropped by the isPressed guard, so cancel
                        // sends no request.
                        mTempVideoPopWindow?.dismiss()
                        //关闭开关
                        tempVideoSw?.isChecked = !checked
                    })
                mTempVideoPopWindow?.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                    isOutsideTouchable = true
                    isFocusable = true
                    setTitle("临时视频")
                    setPriceEnable(false)
                    // Prefill comes from the temp_video entry of the last query, when it has one.
                    mConsultationSettings?.temp_video?.price?.let { setNormalPrice(it) }
                    mConsultationSettings?.temp_video?.vip_price?.let { setVipPrice(it) }
                }
                mTempVideoPopWindow?.showAtLocation(requireView(), Gravity.BOTTOM, 0, 0)
            } else {
                // Turning it off sends status 0 with zero prices.
                mViewModel.setDoctorConsultationSetting(
                    access_token = access_token,
                    type = "temp_video",
                    status = 0,
                    0, 0, ""
                )
            }
        }

        phoneSw = requireView().findViewById<Switch>(R.id.phone_sw)
        phoneSw?.setOnCheckedChangeListener { compoundButton, checked ->
            if (!compoundButton.isPressed)
                return@setOnCheckedChangeListener
            if (checked) {
                // Unlike the temporary types, this dialog asks for two prices, and both must be
                // filled before anything is sent.
                mPhonePopWindow = PricePopwindow(
                    requireContext(),
                    onClickListener = View.OnClickListener {
                        if (mPhonePopWindow?.getVipPrice().isNullOrEmpty() || mPhonePopWindow?.getNormalPrice().isNullOrEmpty()) {
                            ToastUtil.toastShortMessage("请输入价格")
                            return@OnClickListener
                        }
                        // The VIP field gives the first-release price and the normal field gives
                        // the original price. For example, 50 and 80 are sent as original 80, VIP
                        // 50.
                        var jiejia = mPhonePopWindow?.getVipPrice()?.toInt()!!//首发价格
                        var yuanjia = mPhonePopWindow?.getNormalPrice()?.toInt()!!//原价

                        mViewModel.setDoctorConsultationSetting(
                            access_token,
                            type = "phone",
                            status = 1,
                            yuanjia,
                            jiejia, ""
                        )
                        mPhonePopWindow?.dismiss()
                    },
                    onCancelListener = View.OnClickListener {
                        mPhonePopWindow?.dismiss()
                        //关闭开关
                        phoneSw?.isChecked = !checked
                    })

                mPhonePopWindow?.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                    isOutsideTouchable = true
                    isFocusable = true
                    setTitle("音频咨询")
                    // Enables the normal-price field here, while the temporary types pass false.
                    setPriceEnable(true)
                    mConsultationSettings?.phone?.price?.let { setNormalPrice(it) }
                    mConsultationSettings?.phone?.vip_price?.let { setVipPrice(it) }

                }
                mPhonePopWindow?.showAtLocation(requireView(), Gravity.BOTTOM, 0, 0)
            } else {
                // Off sends status 0 with both prices 0, the same as the temporary types.
                mViewModel.setDoctorConsultationSetting(
                    access_token = access_token,
                    type = "phone",
                    status = 0,
                    0, 0, ""
                )
            }
        }

        videoSw = requireView().findViewById<Switch>(R.id.video_sw)
        videoSw?.setOnCheckedChangeListener { compoundButton, checked ->
            if(!compoundButton.isPressed)
                return@setOnCheckedChangeListener
            if (checked) {
                // Same two-price flow as phone, with type "video".
                mVideoPopWindow = PricePopwindow(
                    requireContext(),
                    onClickListener = View.OnClickListener {
                        if (mVideoPopWindow?.getVipPrice().isNullOrEmpty() || mVideoPopWindow?.getNormalPrice().isNullOrEmpty()) {
                            ToastUtil.toastShortMessage("请输入价格")
                            return@OnClickListener
                        }
                        // VIP and normal fields map to first-release and original price, as for
                        // phone.
                        var jiejia = mVideoPopWindow?.getVipPrice()?.toInt()!!//首发价格
                        var yuanjia = mVideoPopWindow?.getNormalPrice()?.toInt()!!//原价

                        mViewModel.setDoctorConsultationSetting(
                            access_token,
                            type = "video",
                            status = 1,
                            yuanjia,
                            jiejia, ""
                        )
                        mVideoPopWindow?.dismiss()
                    },
                    onCancelListener = View.OnClickListener {
                        // The switch returns to off without sending, for the same isPressed reason
                        // as above.
                        mVideoPopWindow?.dismiss()
                        //关闭开关
                        videoSw?.isChecked = !checked
                    })

                mVideoPopWindow?.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                    isOutsideTouchable = true
                    isFocusable = true
                    setTitle("视频咨询")
                    setPriceEnable(true)
                    // Prefill comes from the video entry of the last settings query.
                    mConsultationSettings?.video?.price?.let { setNormalPrice(it) }
                    mConsultationSettings?.video?.vip_price?.let { setVipPrice(it) }

                }
                mVideoPopWindow?.showAtLocation(requireView(), Gravity.BOTTOM, 0, 0)
            } else {
                // Off sends status 0 with both prices 0.
                mViewModel.setDoctorConsultationSetting(
                    access_token = access_token,
                    type = "video",
                    status = 0,
                    0, 0, ""
                )
            }
        }

        //会员卡
        requireView().findViewById<View>(R.id.add_rl).setOnClickListener {
            // The dialog is built before the card list is checked. With no cards it is never
            // shown, and only the toast appears.
            addConfigPopwindow = AddConfigPopwindow(
                requireContext(),
                onClickListener = View.OnClickListener {
                    // An empty or null list just closes the dialog; only a non-empty list is
                    // wrapped in ModifyCardAddNumberStatusRequest and sent.
                    val list = addConfigPopwindow?.getConfigList()
                    if (list.isNullOrEmpty()) {
                        addConfigPopwindow?.dismiss()
                        return@OnClickListener
                    }
                    mViewModel.setDoctorAddCardsSetting(
                        access_token,
                        ModifyCardAddNumberStatusRequest(list)
                    )
                    addConfigPopwindow?.dismiss()
                }
            )
            // Cards come only from the last settings query, so before that reply arrives this
            // always toasts.
            val cards = mConsultationSettings?.cards
            if (cards.isNullOrEmpty()) {
                ToastUtil.toastShortMessage("没有可设置的会员卡")
            } else {
                addConfigPopwindow?.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                    isOutsideTouchable = true
                    isFocusable = true
                    setList(cards)
                }
                addConfigPopwindow?.showAtLocation(requireView(), Gravity.BOTTOM, 0, 0)
            }
        }


        // The offline service uses its own dialog, which adds an address to the two prices.
        underSw = requireView().findViewById<Switch>(R.id.underline_sw)
        underSw?.setOnCheckedChangeListener { compoundButton, checked ->
            if(!compoundButton.isPressed)
                return@setOnCheckedChangeListener
            if (checked) {
                underlinePopwindow = UnderLineSettingPopwindow(
                    requireContext(),
                    onClickListener = View.OnClickListener {
                        // Both prices must be present. The address is not checked here, and the !!
                        // below throws if the dialog returns null for it.
                        if (underlinePopwindow?.vipPrice.isNullOrEmpty() || underlinePopwindow?.normalPrice.isNullOrEmpty()) {
                            ToastUtil.toastShortMessage("请输入价格")
                            return@OnClickListener
                        }
                        var jiejia = underlinePopwindow?.vipPrice?.toInt()!!//首发价格
                        var yuanjia = underlinePopwindow?.normalPrice?.toInt()!!//原价
                        // The address is sent as the sixth argument; this is the only type here
                        // that sends a non-empty one.
                        var address = underlinePopwindow?.address
                        mViewModel.setDoctorConsultationSetting(
                            access_token,
                            type = "underline",
                            status = 1,
                            yuanjia,
                            jiejia, address!!
                        )
                        underlinePopwindow?.dismiss()
                    },
                    onCancelListener = View.OnClickListener {
                        // Cancel closes the dialog and unchecks the switch; the isPressed guard
                        // drops that change.
                        underlinePopwindow?.dismiss()
                        //关闭开关
                        underSw?.isChecked = !checked
                    })
                underlinePopwindow?.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                    isOutsideTouchable = true
                    isFocusable = true
                    // Prices are prefilled when the last query has them, and a missing or empty
                    // address becomes an empty field.
                    setPriceEnable(true)
                    mConsultationSettings?.underline?.price?.let { setNormalPrice(it) }
                    mConsultationSettings?.underline?.vip_price?.let { setVipPrice(it) }
                    var address = mConsultationSettings?.underline?.address
                    setAddress(if (address.isNullOrEmpty()) "" else address)

                }

                underlinePopwindow?.showAtLocation(requireView(), Gravity.BOTTOM, 0, 0)
            } else {
                // Turning it off keeps the stored price, VIP price and address and changes only
                // the status. For example, stored 200, 150 and an address go out again with status
                // 0.
                var address = mConsultationSettings?.underline?.address
                mViewModel.setDoctorConsultationSetting(
                    access_token = access_token,
                    type = "underline",
                    status = 0,
                    mConsultationSettings?.underline?.price ?: 0,
                    mConsultationSettings?.underline?.vip_price ?: 0,
                    if (address.isNullOrEmpty()) "" else address
                )
            }
        }
        // Group joining uses the price dialog with the normal-price field disabled.
        groupSw = requireView().findViewById<Switch>(R.id.group_sw)
        groupSw?.setOnCheckedChangeListener { compoundButton, checked ->
            if(!compoundButton.isPressed)
                return@setOnCheckedChangeListener
            if (checked) {

                mGroupPopWindow = PricePopwindow(
                    requireContext(),
                    onClickListener = View.OnClickListener {
                        // Both fields are tested, but only the VIP field is read below.
                        if (mGroupPopWindow?.getVipPrice().isNullOrEmpty() || mGroupPopWindow?.getNormalPrice()
                                .isNullOrEmpty()
                        ) {
                            ToastUtil.toastShortMessage("请输入价格")
                            return@OnClickListener
                        }
                        // The VIP value is used as both original and first-release price.
                        var jiejia = mGroupPopWindow?.getVipPrice()?.toInt()!!//首发价格
                        var yuanjia = mGroupPopWindow?.getVipPrice()?.toInt()!!
                        mViewModel.setDoctorConsultationSetting(
                            access_token,
                            type = "join_group",
                            status = 1,
                            yuanjia, jiejia, ""
                        )
                        mGroupPopWindow?.dismiss()
                    },
                    onCancelListener = View.OnClickListener {
                        // Closes the dialog and turns the switch back off without a request.
                        mGroupPopWindow?.dismiss()
                        //关闭开关
                        groupSw?.isChecked = !checked
                    })
                mGroupPopWindow?.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                    isOutsideTouchable = true
                    isFocusable = true
                    setTitle("入群交流")
                    setPriceEnable(false)
                    // Prefill comes from the join_group entry of the last query, when it has one.
                    mConsultationSettings?.join_group?.price?.let { setNormalPrice(it) }
                    mConsultationSettings?.join_group?.vip_price?.let { setVipPrice(it) }
                }
                mGroupPopWindow?.showAtLocation(requireView(), Gravity.BOTTOM, 0, 0)
            } else {
                // Like underline, off resends the stored prices with status 0, defaulting each to
                // 0 when the entry or price is missing.
                mViewModel.setDoctorConsultationSetting(
                    access_token = access_token,
                    type = "join_group",
                    status = 0,
                    mConsultationSettings?.join_group?.price ?: 0,
                    mConsultationSettings?.join_group?.vip_price ?: 0, ""
                )
            }
        }

    }

    /**
     * Reads the token and user id before the first query; !! throws if the shared account was
     * never set.
     */
    override fun initData() {
        var accountInfo = mShareViewmodel.accountInfo!!
        access_token = accountInfo.access_token
        user_id = accountInfo.user_id

        // The reply arrives through uiState and is handled in startObserve.
        mViewModel.getDoctorConsultationSettings(access_token, user_id)

    }

    /**
     * One observer handles every state the view model posts. A single state can carry a loading
     * flag, an error text, a settings reply and a modify reply, and each block below reacts to its
     * own part.
     */
    override fun startObserve() {
        mViewModel.uiState.observe(viewLifecycleOwner) {
            // The progress bar follows showLoading on every emission.
            if (it.showLoading) {
                showProgressBar(it.loadingText)
            } else {
                closeProgressBar()
            }
            // Error text is shown only once loading has finished, and text containing "success" is
            // not shown.
            if (!it.showLoading && !TextUtils.isEmpty(it.showError)
            ) {
                if (!it.showError!!.contains("success"))
                    ToastUtil.toastShortMessage(it.showError)
            }
            //查询问诊设置
            it.showConsultationSettings?.let {
                mConsultationSettings = it
                // A switch is on unless its entry has status exactly 0. A missing entry gives
                // null, null == 0 is false, and so the switch shows on; status 1 also shows on.
                if (mConsultationSettings?.errcode == 0) {
                    phoneSw?.isChecked =
                        !(mConsultationSettings?.phone?.status == 0)

                    videoSw?.isChecked =
                        !(mConsultationSettings?.video?.status == 0)

                    tempPhoneSw?.isChecked =
                        !(mConsultationSettings?.temp_phone?.status == 0)
                    tempVideoSw?.isChecked =
                        !(mConsultationSettings?.temp_video?.status == 0)
                    groupSw?.isChecked =
                        !(mConsultationSettings?.join_group?.status == 0)
                    underSw?.isChecked =
                        !(mConsultationSettings?.underline?.status == 0)
                } else {
                    // ServerConstants maps the error code to text when it knows it; otherwise the
                    // server's own errmsg is appended.
                    var err = ServerConstants.getErrorMessage(mConsultationSettings!!.errcode)
                    if (!err.isNullOrEmpty()) {
                        ToastUtil.toastShortMessage("查询失败:" + err)
                    } else {
                        ToastUtil.toastShortMessage("查询失败" + mConsultationSettings!!.errmsg)
                    }
                }
            }
            //修改问诊设置
            it.showModifyConsultation?.let {
                // Both outcomes query the settings again. After a failed change, that reply resets
                // the switches to the server state, so a switch the user turned on can go back
                // off.
                if (it.errcode == 0) {
                    mViewModel.getDoctorConsultationSettings(access_token, user_id)
                } else {
                    mViewModel.getDoctorConsultationSettings(access_token, user_id)
                    // Failure toasts use the same code-to-text lookup as the query, with errmsg as
                    // fallback.
                    var err = ServerConstants.getErrorMessage(it.errcode)
                    if (!err.isNullOrEmpty()) {
                        ToastUtil.toastShortMessage("设置失败:" + err)
                    } else {
                        ToastUtil.toastShortMessage("设置失败" + it.errmsg)
                    }
                }
            }
        }

    }

}
