package com.briveno.mingxintai.ui.viewmodule

/**
 * Emits showBookView 1, which opens the booking popup; passes no message or error text.
 */
internal class CheckVipStatusOneUpdate(private val model: DoctorViewModel) {
    operator fun invoke() {
        model.emitDoctorUiState(
            showLoading = false,
            showBookView = 1
        )
    }
}
