package com.briveno.mingxintai.ui.viewmodule

/**
 * 网络请求异常的UI状态更新
 */
internal class CheckVipNetworkErrorUpdate(private val model: DoctorViewModel) {

    operator fun invoke() {
        // Reports the failure through showError (a toast), not showVipFailed.
        model.emitDoctorUiState(
            showLoading = false,
            showError = "网络错误，请检查网络"
        )
    }
}
