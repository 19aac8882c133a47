package com.briveno.mingxintai.ui.book

import com.briveno.mingxintai.model.bean.PatientOrderWrapper

/**
 * Function object that returns a wrapper's itemType, for use wherever a (PatientOrderWrapper) ->
 * Int is expected.
 * Key selector returning itemType, e.g. for sorting or grouping wrappers.
 */
object ItemTypeSelector : (PatientOrderWrapper)->Int{
    override fun invoke(it: PatientOrderWrapper): Int = it.itemType
}
