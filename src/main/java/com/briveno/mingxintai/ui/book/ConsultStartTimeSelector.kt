package com.briveno.mingxintai.ui.book

import com.briveno.mingxintai.model.bean.PatientOrderWrapper

object ConsultStartTimeSelector : (PatientOrderWrapper)->Long{
    /**
     * Throws NullPointerException when patientOrder is null, so only pass wrappers that hold an
     * order.
     */
    override fun invoke(it: PatientOrderWrapper): Long = it.patientOrder!!.consult_start_time
}
