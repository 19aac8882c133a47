package com.briveno.mingxintai.ui.book

import com.briveno.mingxintai.model.bean.PatientOrderWrapper

/**
 * Key selector by consult_start_time; every wrapper passed must carry a patientOrder.
 */
internal object BookListViewModelGetPatientOrder1111 : (PatientOrderWrapper) -> Long {
    override fun invoke(it: PatientOrderWrapper): Long = it.patientOrder!!.consult_start_time
}
