/*
 * Ends loading and shows a fixed network-error message in the booking UI state.
 */
package com.briveno.mingxintai.ui.viewmodule

fun showDoctorBookListError(model: DoctorBookViewModel) {
    model.emitDoctorBookUiState(
        showLoading = false,
        showError = "网络错误，请检查网络",
    )
}
