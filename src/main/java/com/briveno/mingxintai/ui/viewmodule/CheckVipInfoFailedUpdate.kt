package com.briveno.mingxintai.ui.viewmodule

internal class CheckVipInfoFailedUpdate(private val model: DoctorViewModel) {
    operator fun invoke() {
        // A failed VIP lookup uses showError, like the network error.
        model.emitDoctorUiState(
            showLoading = false,
            showError = "获取vip信息失败"
        )
    }
}
