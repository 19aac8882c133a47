package com.briveno.mingxintai.ui.viewmodule

internal class CheckVipBookPaymentUpdate(private val model: DoctorViewModel) {

    operator fun invoke() {
        // Payment is required first, so this text goes to questionError.
        model.emitDoctorUiState(
            isConsultationReady = false,
            questionError = "请前往公众号进行预约支付购买"
        )
    }
}
