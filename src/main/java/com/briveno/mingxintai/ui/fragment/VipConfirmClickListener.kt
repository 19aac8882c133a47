/*
 * Confirm handler that closes mMyDialog, then calls checkVipRequest with the fragment's token,
 * doctor id and mode.element as read at click time.
 */
package com.briveno.mingxintai.ui.fragment

import com.briveno.mingxintai.view.MyDialog

import kotlin.jvm.internal.Ref

class VipConfirmClickListener(
    private val fragment: DoctorInfoFragment,
    private val mode: Ref.IntRef
) : MyDialog.OnEnableButtonClick {

    override fun onClick() {
        fragment.mMyDialog?.dismiss()
        fragment.mViewModel.checkVipRequest(
            fragment.access_token,
            fragment.doctor_id,
            mode.element
        )
    }

}
