package com.briveno.mingxintai.ui.viewmodule

/**
 * 将VIP状态设为2的UI状态更新
 */
internal class CheckVipStatusTwoRetryUpdate(private val model: DoctorViewModel) {

    operator fun invoke() {
        // Emits the same state as CheckVipStatusTwoUpdate: loading off, showBookView 2.
        model.emitDoctorUiState(
            showLoading = false,
            showBookView = 2
        )
    }
}
