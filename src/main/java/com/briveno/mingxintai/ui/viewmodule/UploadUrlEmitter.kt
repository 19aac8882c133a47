package com.briveno.mingxintai.ui.viewmodule

import kotlin.jvm.internal.Ref

class UploadUrlEmitter(private val viewModel: DoctorViewModel, private val url: Ref.ObjectRef<String>) {
    operator fun invoke() {
        // url.element is read when invoked, not when constructed. showLoading stays false.
        viewModel.emitDoctorUiState(showLoading = false, showImageUrl = url.element)
    }
}
