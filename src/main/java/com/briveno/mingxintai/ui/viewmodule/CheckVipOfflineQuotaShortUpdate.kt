/*
 * Turns loading off and sends the offline-consultation shortfall text through showVipFailed, not
 * showError, like CheckVipBookPaymentUpdate.
 */
package com.briveno.mingxintai.ui.viewmodule

/**
 * VIP线下额度不足的UI状态更新
 */
internal class CheckVipOfflineQuotaShortUpdate(private val model: DoctorViewModel) {

    operator fun invoke() {
        model.emitDoctorUiState(
            showLoading = false,
            showVipFailed = "您的会员卡中剩余的线下咨询次数不足以抵扣，请前往公众号支付购买"
        )
    }
}
