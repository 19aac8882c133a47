package com.briveno.mingxintai.ui.viewmodule

/**
 * Blocks consultation with vipStatus 2; passes no message or error text.
 */
internal class CheckVipStatusTwoUpdate(private val model: DoctorViewModel) {
    operator fun invoke() {
        model.emitDoctorUiState(
            isConsultationReady = false,
            vipStatus = 2
        )
    }
}
