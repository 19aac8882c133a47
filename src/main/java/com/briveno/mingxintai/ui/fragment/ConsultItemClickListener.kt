/*
 * Handles a pick from the consult-type spinner: stores the index, closes the popup, shows the
 * matching label and rebuilds the drawer adapter for that type.
 */
package com.briveno.mingxintai.ui.fragment

import android.view.View

import com.briveno.mingxintai.view.SpinnerPopwindow

class ConsultItemClickListener(
    private val fragment: DoctorInfoFragment
) : SpinnerPopwindow.OnItemClickListener {

    override fun onItemClick(view: View?, id: Int, str: String) {
        fragment.consultType = id
        fragment.spinnerPopwindow!!.dismiss()
        // id indexes listConsultSettings, so it must be within that list's bounds.
        fragment.resultWayChoiceTv?.text = fragment.listConsultSettings[id]
        fragment.resultTimeChoiceTv?.text = ""
        fragment.resultTimeChoiceTv?.hint = "今天"
        // Resets the schedule position so no earlier pick carries over.
        fragment.schedulePos = -1
        fragment.renewDrawerAdapter(id)
    }

}
