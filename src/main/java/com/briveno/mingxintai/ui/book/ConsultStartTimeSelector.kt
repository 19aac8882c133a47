/*
 * Key selector that returns the wrapped order's consult_start_time wherever a
 * (PatientOrderWrapper) -> Long is expected.
 */
package com.briveno.mingxintai.ui.book

import com.briveno.mingxintai.model.bean.PatientOrderWrapper

object ConsultStartTimeSelector : (PatientOrderWrapper)->Long{
    override fun invoke(it: PatientOrderWrapper): Long = it.patientOrder!!.consult_start_time
}
