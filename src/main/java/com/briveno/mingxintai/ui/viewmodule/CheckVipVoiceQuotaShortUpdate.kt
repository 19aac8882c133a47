/*
 * Clears loading and puts the voice-consultation shortfall text into showVipFailed, passing no
 * showBookView value to emitDoctorUiState.
 */
package com.briveno.mingxintai.ui.viewmodule

/**
 * VIP语音额度不足的UI状态更新
 */
internal class CheckVipVoiceQuotaShortUpdate(private val model: DoctorViewModel) {

    operator fun invoke() {
        model.emitDoctorUiState(
            showLoading = false,
            showVipFailed = "您的会员卡中剩余的语音咨询次数不足以抵扣，请前往公众号支付购买"
        )
    }
}
