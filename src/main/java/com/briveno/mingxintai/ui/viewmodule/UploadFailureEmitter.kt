/*
 * Emits doctor UI state with loading off and an upload-failure message that ends with the
 * response's HTTP status code.
 */
package com.briveno.mingxintai.ui.viewmodule

import kotlin.jvm.internal.Ref
import okhttp3.ResponseBody
import retrofit2.Response

class UploadFailureEmitter(private val viewModel: DoctorViewModel, private val respUp: Ref.ObjectRef<Response<ResponseBody>?>) {
    operator fun invoke() {
        // respUp.element must be non-null when this is invoked, or the !! throws.
        viewModel.emitDoctorUiState(showLoading = false, showError = "图片上传失败${respUp.element!!.code()}")

    }
}
