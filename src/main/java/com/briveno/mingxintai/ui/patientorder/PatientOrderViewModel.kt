/*
 * Fetches orders for a book through the repository on the IO dispatcher and publishes them to
 * LiveData for observers, replacing the previous list on each call.
 */
package com.briveno.mingxintai.ui.patientorder

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.briveno.mingxintai.base.BaseViewModel
import com.briveno.mingxintai.base.Result
import com.briveno.mingxintai.model.bean.PatientOrder
import com.briveno.mingxintai.model.repository.PatientOrderRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PatientOrderViewModel(private val patientOrderRepository: PatientOrderRepository) : BaseViewModel() {

    private val _mPatientOrder =MutableLiveData<List<PatientOrder>>();


    /**
     * Returns the same backing instance as _mPatientOrder.
     */
    val patientOrder:MutableLiveData<List<PatientOrder>>
        get() = _mPatientOrder


    fun getPatientOrder(book_id:Int,type:Int){
        // Launching on Main lets the result be assigned through value, which must happen on the
        // main thread.
        viewModelScope.launch (Dispatchers.Main) {
           // Loads the orders off the main thread, then publishes the unfinished and the completed
           // ones.
           val  result= withContext(Dispatchers.IO){
               patientOrderRepository.getPatientOrder(book_id,type)
            }
            // A non-Success result leaves the old value; null data yields an empty list; two
            // weiwancheng and three yiwancheng entries give five, weiwancheng first.
            if (result is Result.Success) _mPatientOrder.value =
                result.data?.weiwancheng.orEmpty() + result.data?.yiwancheng.orEmpty()


        }
    }
}
