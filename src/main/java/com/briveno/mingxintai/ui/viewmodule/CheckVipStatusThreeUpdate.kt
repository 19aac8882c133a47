package com.briveno.mingxintai.ui.viewmodule

/**
 * Emits showBookView 3, which switches the extra slots off; passes no message or error text.
 */
internal class CheckVipStatusThreeUpdate(private val model: DoctorViewModel) {
    operator fun invoke() {
        model.emitDoctorUiState(
            showLoading = false,
            showBookView = 3
        )
    }
}
