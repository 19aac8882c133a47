package com.briveno.mingxintai.ui.viewmodule

/**
 * Always sets isLoading to false, so a failed room lookup ends the loading state.
 */
fun showRoomIdError(model: DoctorBookViewModel) {
    model.emitDoctorBookUiState(
        isLoading = false,
        errorMessage = "网络错误，请检查网络",
    )
}
