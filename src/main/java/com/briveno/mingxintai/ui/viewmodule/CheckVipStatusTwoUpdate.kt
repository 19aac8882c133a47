package com.briveno.mingxintai.ui.viewmodule

/**
 * Emits showBookView 2, which switches the extra slots on; passes no message or error text.
 */
internal class CheckVipStatusTwoUpdate(private val model: DoctorViewModel) {
    operator fun invoke() {
        model.emitDoctorUiState(
            showLoading = false,
            showBookView = 2
        )
    }
}
