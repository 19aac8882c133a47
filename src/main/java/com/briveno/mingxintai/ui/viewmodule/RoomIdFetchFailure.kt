package com.briveno.mingxintai.ui.viewmodule

/**
 * Always sets showLoading to false, so a failed room lookup ends the loading state.
 */
fun showRoomIdError(model: DoctorBookViewModel) {
    model.emitDoctorBookUiState(
        showLoading = false,
        showError = "网络错误，请检查网络",
    )
}
