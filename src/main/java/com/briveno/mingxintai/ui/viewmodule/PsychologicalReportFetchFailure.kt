/*
 * Reports a failed report fetch as a network-error UI state with loading stopped.
 */
package com.briveno.mingxintai.ui.viewmodule

fun showPsychologicalReportError(model: DoctorBookViewModel) {
    model.emitDoctorBookUiState(
        showLoading = false,
        showError = "网络错误，请检查网络",
    )
}
