package com.briveno.mingxintai.ui.viewmodule

import kotlin.jvm.internal.Ref

internal suspend fun showUserInfoError(model: DoctorViewModel, err: Ref.ObjectRef<String?>) {
    // Throws NullPointerException if err.element is null. Runs on the caller's dispatcher.
    model.emitDoctorUiState(false, showError = err.element!!)
}
