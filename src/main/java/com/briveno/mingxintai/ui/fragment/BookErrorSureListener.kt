package com.briveno.mingxintai.ui.fragment

import com.briveno.mingxintai.view.BookErrorDialog

class BookErrorSureListener(
    private val fragment: DoctorInfoFragment
) : BookErrorDialog.OnButtonClickListener {

    /**
     * bookErrDialog must be non-null here, or the !! throws.
     */
    override fun onSureClick() {
        fragment.bookErrDialog!!.dismiss()
    }

}
