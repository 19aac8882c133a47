package com.briveno.mingxintai.ui.book

import com.briveno.mingxintai.model.bean.PatientOrderWrapper

/**
 * Key selector returning itemType, e.g. for sorting or grouping wrappers.
 */
internal object BookListViewModelGetPatientOrder1110 : (PatientOrderWrapper) -> Int {
    override fun invoke(it: PatientOrderWrapper): Int = it.itemType
}
