package com.briveno.mingxintai.ui.fragment

import com.briveno.mingxintai.view.BookErrorDialog

class BookErrorSureListener(
    private val fragment: DoctorInfoFragment
) : BookErrorDialog.OnButtonClickListener {

    /**
     * getBookErrDialog() must be non-null here, or the !! throws.
     */
    override fun onSureClick() {
        fragment.getBookErrDialog()!!.dismiss()
    }

}
