package com.briveno.mingxintai.ui.viewmodule

/**
 * 将VIP状态设为3的UI状态更新
 */
internal class CheckVipStatusThreeRetryUpdate(private val model: DoctorViewModel) {

    operator fun invoke() {
        // Emits the same state as CheckVipStatusThreeUpdate: loading off, showBookView 3.
        model.emitDoctorUiState(
            showLoading = false,
            showBookView = 3
        )
    }
}
