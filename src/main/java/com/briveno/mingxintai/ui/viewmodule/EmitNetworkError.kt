/*
 * Shows a failed user-info UI state with a fixed network-error message.
 */
package com.briveno.mingxintai.ui.viewmodule

internal fun UserInfoViewModel.emitNetworkError() {
    emitUserInfoUiState(
        false,
        showError = "网络错误，请检查网络",
    )
}
