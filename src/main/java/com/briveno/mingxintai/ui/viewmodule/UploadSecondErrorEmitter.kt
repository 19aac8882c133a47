package com.briveno.mingxintai.ui.viewmodule

class UploadSecondErrorEmitter(private val viewModel: DoctorViewModel) {
    operator fun invoke() {
        // Emits the same network-error state with isSuccess set to false.
        viewModel.emitDoctorUiState(isSuccess = false, errorMsg = "网络错误，请检查网络")
    }
}
