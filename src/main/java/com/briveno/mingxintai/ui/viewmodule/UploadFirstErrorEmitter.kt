package com.briveno.mingxintai.ui.viewmodule

class UploadFirstErrorEmitter(private val viewModel: DoctorViewModel) {
    operator fun invoke() {
        // Emits the same network-error state with showLoading set to false.
        viewModel.emitDoctorUiState(showLoading = false, showError = "网络错误，请检查网络")
    }
}
