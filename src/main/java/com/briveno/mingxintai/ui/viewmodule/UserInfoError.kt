package com.briveno.mingxintai.ui.viewmodule

import kotlin.jvm.internal.Ref

internal suspend fun showUserInfoError(model: DoctorViewModel, err: Ref.ObjectRef<String?>) {
    // An exception without a message shows the network error. Runs on the caller's dispatcher.
    model.emitDoctorUiState(false, showError = err.element ?: "网络错误，请检查网络")
}
