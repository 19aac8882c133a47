package com.briveno.mingxintai.ui.viewmodule

/**
 * Blocks consultation with vipStatus 3; passes no message or error text.
 */
internal class CheckVipStatusThreeUpdate(private val model: DoctorViewModel) {
    operator fun invoke() {
        model.emitDoctorUiState(
            isConsultationReady = false,
            vipStatus = 3
        )
    }
}
