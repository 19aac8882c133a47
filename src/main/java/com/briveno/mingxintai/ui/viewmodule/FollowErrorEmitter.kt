/*
 * Emits doctor UI state with loading off and a network-error message.
 */
package com.briveno.mingxintai.ui.viewmodule

class FollowErrorEmitter(private val viewModel: DoctorViewModel) {
    operator fun invoke() {
        viewModel.emitDoctorUiState(showLoading = false, showError = "网络错误，请检查网络")
    }
}
