/*
 * Puts the appointment screen into a loading state through the model. It then has the model load
 * the patient order list for bookList and position. The load runs on the IO dispatcher, so the
 * suspending caller waits until it finishes.
 */
package com.briveno.mingxintai.ui.book

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PatientOrderLoader(
    private val model: BookListViewModel,
    private val bookList: Array<AppointmentFragment.WeekItem>,
    private val position: Int
) {
    suspend fun load() {
        model.emitAppointmentUiState(
            showLoading = true,
            loadingText = "加载预约信息中..."
        )

        withContext(Dispatchers.IO) {
            model.loadPatientOrderList(bookList, position)
        }
    }
}
