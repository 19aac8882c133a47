/*
 * Emits a UI state that stops loading and shows a network error.
 */
package com.briveno.mingxintai.ui.viewmodule

fun showDoctorBookList2Error(model: DoctorBookViewModel) {
    model.emitDoctorBookUiState(
        showLoading = false,
        showError = "网络错误，请检查网络",
    )
}
