/*
 * Cancel-button handler that dismisses the fragment's mMyDialog, doing nothing when it is null.
 */
package com.briveno.mingxintai.ui.fragment

import com.briveno.mingxintai.view.MyDialog

class CancelClickListener(private val fragment: DoctorInfoFragment) :
    MyDialog.OnCancelButtonClick {
    override fun onClick() {
        fragment.mMyDialog?.dismiss()
    }

}
