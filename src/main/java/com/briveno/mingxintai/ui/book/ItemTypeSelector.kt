package com.briveno.mingxintai.ui.book

import com.briveno.mingxintai.model.bean.PatientOrderWrapper

/**
 * Function object that returns a wrapper's itemType, for use wherever a (PatientOrderWrapper) ->
 * Int is expected.
 */
object ItemTypeSelector : (PatientOrderWrapper)->Int{
    override fun invoke(it: PatientOrderWrapper): Int = it.itemType
}
