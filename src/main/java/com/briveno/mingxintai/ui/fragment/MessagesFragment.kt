/*
 * Shows the chat conversation list and decides what a tap on a row opens. Non-doctor users go
 * straight to the SDK chat screen. For doctors, the tap fills the shared param Bundle and asks the
 * view model for a psychological report. The uiState observer then adds the report's link and
 * opens the C2C chat activity with that Bundle. The report request sends the token and user data
 * that initData stores.
 */
package com.briveno.mingxintai.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.activityViewModels
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.qcloud.tuicore.TUICore
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationPresenter
import com.tencent.qcloud.tuikit.tuiconversation.setting.ConversationLayoutSetting
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationLayout
import com.tencent.qcloud.tuikit.tuiconversation.util.TUIConversationUtils
import com.briveno.mingxintai.R
import com.briveno.mingxintai.base.BaseVMFragment
import com.briveno.mingxintai.ui.viewmodule.DoctorBookViewModel
import com.briveno.mingxintai.ui.viewmodule.ShareViewModel
import com.briveno.mingxintai.util.ToastUtil
import org.koin.androidx.viewmodel.ext.android.getViewModel

class MessagesFragment : BaseVMFragment<DoctorBookViewModel>() {
    val TAG = "MessagesFragment"
    val mShareViewmodel by activityViewModels<ShareViewModel>()

    private var mConversationLayout: ConversationLayout? = null
    private var presenter: ConversationPresenter? = null
    override fun getLayoutResId() = R.layout.fragment_message_list

    private var access_token = ""
    private var user_id = ""
    /**
     * Reused for every tap: each tap overwrites the chat keys, so only the last tapped
     * conversation reaches the chat activity.
     */
    val param = Bundle()

    override fun initVM() = getViewModel<DoctorBookViewModel>()
    override fun initView() {

        initRecycleView()
    }
    private fun initRecycleView() {
        presenter = ConversationPresenter()
        //设置C2C单聊和群聊监听器
        presenter?.setConversationListener()
        //设置会话显示类型
        presenter?.setShowType(0)
        // requireView throws if the fragment has no view yet, so this must run after the layout is
        // inflated.
        mConversationLayout = requireView().findViewById(R.id.conversation_layout)
        mConversationLayout?.setPresenter(presenter)
        //初始化会话界面
        mConversationLayout?.initDefault()
        //自定义Conversation会话界面
       ConversationLayoutSetting.customizeConversation(mConversationLayout)

        //设置会话点击事件
        mConversationLayout!!.conversationList.setOnDeleteIconClickListener { view, position, conversationInfo -> mConversationLayout!!.deleteConversation(conversationInfo) }
       // With no logged-in user info the role check is false and the tap takes the non-doctor
       // path.
       mConversationLayout!!.conversationList.setOnItemLyoutClickListener { view, position, conversationInfo ->
           val mAccountInfo = mShareViewmodel.loginUserInfo

            if (mAccountInfo?.role == "doctor") {
                param.putInt("chatType", V2TIMConversation.V2TIM_C2C)
                param.putString("chatName", conversationInfo.title)
                param.putString("faceUrl", conversationInfo.iconPath)
                param.putString("chatId", conversationInfo.id)
                // Only this conversation's test link goes with it: drop the one an earlier tap left.
                param.remove("testLink")
                val id = conversationInfo.id
                // Nothing comes back from this call; its result arrives later through uiState, and
                // startObserve opens the chat from there.
                mViewModel.getPsychologicalReport(access_token, id)
            } else {
                TUIConversationUtils.startChatActivity(conversationInfo)
            }
        }

        restoreConversationItemBackground()
    }

    /**
     * Clears a row highlight left by an earlier click. Only the row at currentPosition is redrawn,
     * and nothing happens while the list has no adapter.
     */
    fun restoreConversationItemBackground() {
        val conversationList = mConversationLayout!!.conversationList
        if (conversationList.adapter != null) {
            val adapter = conversationList.adapter
            if (adapter.isClick) {
                adapter.isClick = false
                adapter.notifyItemChanged(adapter.currentPosition)
            }
        }
    }

    override fun initData() {
        // Throws if no account info is stored, because the later report requests need this token.
        val accountInfo = mShareViewmodel.getAccountInfo()!!
        access_token = accountInfo.access_token
        user_id = accountInfo.user_id
    }

    override fun startObserve() {


        mViewModel.uiState.observe(viewLifecycleOwner) {

            it.run {
                if (showLoading) {
                    showProgressBar(loadingText)
                } else {
                    closeProgressBar()
                }
                if (!showLoading) {
                    // Errors are shown only once loading has ended, and messages containing
                    // "success" are never toasted.
                    if (!TextUtils.isEmpty(showError) && !showError!!.contains("success")) ToastUtil.toastShortMessage(
                        showError
                    )
                }
                if (showReport != null) {
                    val item = showReport!!
                    // Only errcode 0 adds testLink. Any other code still opens the chat, just
                    // without a link.
                    if (item.errcode == 0) {
                        param.putString("testLink", item.login_url)
                    }
                    TUICore.startActivity("TUIC2CChatActivity", param)
                }
            }




        }
    }

}
