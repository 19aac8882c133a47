package com.briveno.mingxintai.ui.viewmodule

/**
 * Ends loading and sets a fixed message whatever the exception's actual cause was.
 */
fun showDoctorBookListError(model: DoctorBookViewModel) {
    model.emitDoctorBookUiState(
        isLoading = false,
        errorMessage = "网络错误，请检查网络",
    )
}
