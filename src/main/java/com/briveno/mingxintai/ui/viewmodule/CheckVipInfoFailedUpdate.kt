package com.briveno.mingxintai.ui.viewmodule

internal class CheckVipInfoFailedUpdate(private val model: DoctorViewModel) {
    operator fun invoke() {
        // A failed VIP lookup uses questionMessage, like the network error.
        model.emitDoctorUiState(
            isConsultationReady = false,
            questionMessage = "获取vip信息失败"
        )
    }
}
