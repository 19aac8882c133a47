/*
 * Suspend callable that reports the network-error message through the view model's user-info
 * state.
 */
package com.briveno.mingxintai.ui.viewmodule

internal class DirectionsNetworkErrorAction(
    private val viewModel: UserInfoViewModel
) : suspend () -> Unit {
    override suspend fun invoke() {
        viewModel.emitUserInfoUiState(false, showError = "网络错误，请检查网络")
    }

}
