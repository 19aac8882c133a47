package com.briveno.mingxintai.ui.viewmodule

/**
 * Blocks consultation with vipStatus 1; passes no message or error text.
 */
internal class CheckVipStatusOneUpdate(private val model: DoctorViewModel) {
    operator fun invoke() {
        model.emitDoctorUiState(
            isConsultationReady = false,
            vipStatus = 1
        )
    }
}
