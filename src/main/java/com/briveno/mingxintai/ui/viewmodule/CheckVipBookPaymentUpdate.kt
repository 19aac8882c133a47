package com.briveno.mingxintai.ui.viewmodule

internal class CheckVipBookPaymentUpdate(private val model: DoctorViewModel) {

    operator fun invoke() {
        // Payment is required first, so this text goes to showVipFailed (the booking error dialog).
        model.emitDoctorUiState(
            showLoading = false,
            showVipFailed = "请前往公众号进行预约支付购买"
        )
    }
}
