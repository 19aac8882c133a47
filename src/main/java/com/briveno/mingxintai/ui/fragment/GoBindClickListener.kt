/*
 * Dialog confirm handler that navigates to phoneBindFragment when bind is true, otherwise to
 * myInfoFragment, then dismisses mGoDialog if it is set.
 */
package com.briveno.mingxintai.ui.fragment

import com.briveno.mingxintai.R
import com.briveno.mingxintai.view.MyDialog

class GoBindClickListener(
    private val bind: Boolean,
    private val fragment: DoctorInfoFragment
) :
    MyDialog.OnEnableButtonClick {

    override fun onClick() {
        if (bind) {
            fragment.nav()!!.navigate(R.id.phoneBindFragment)
        } else {
            fragment.nav()!!.navigate(R.id.myInfoFragment)
        }
        fragment.mGoDialog?.dismiss()
    }

}
