/*
 * Builds the appointment list for one week entry by fetching patient orders for each appointment
 * kind that entry has, then emitting the result to the view model on the main thread. Three
 * sequential repository calls (normal, temp, vip) each split their results into pending and
 * completed wrappers, adding to two lists that each begin with a title wrapper. After all calls,
 * each list is either sorted and titled with its count or loses its title. The completed list is
 * then appended after the pending one, and the combined list is emitted.
 */
package com.briveno.mingxintai.ui.book

import com.briveno.mingxintai.base.Result
import com.briveno.mingxintai.model.bean.PatientOrderMultiItem
import com.briveno.mingxintai.model.bean.PatientOrderWrapper
import kotlin.comparisons.compareBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * bookList and its element at position must be non-null, or the !! accesses throw; position is
 * also reported back as currentWeekPosition on success.
 */
class PatientOrderLoadBlock(private val viewModel: BookListViewModel, private val bookList: Array<AppointmentFragment.WeekItem?>?, private val position: Int) {

    /**
     * Repository calls run on the caller's dispatcher; only the emit calls are switched to
     * Dispatchers.Main.
     */
    suspend fun load() {
        val patientOrderList = mutableListOf<PatientOrderWrapper>()
        val pendingTitle = PatientOrderWrapper(PatientOrderMultiItem.TITLE)
        patientOrderList.add(pendingTitle)
        val completedList = mutableListOf<PatientOrderWrapper>()
        val completedTitle = PatientOrderWrapper(PatientOrderMultiItem.TITLE)
        completedList.add(completedTitle)
        // Counts are kept apart from list sizes because each list also holds a title wrapper; they
        // decide whether titles stay and which sorts run.
        var yiwancheng = 0
        var weiwancheng = 0
        // Each kind is fetched with its own book id and type argument (1 here, 3 for temp, 2 for
        // vip), so results from several kinds merge into the same two lists.
        if (viewModel.isHaveNormalAppointment(bookList!![position]!!.isAppointment)) {
            val patientOrderResult = viewModel.patientOrderRepository.getPatientOrder(bookList[position]!!.normal_book_id, 1)
            if (patientOrderResult is Result.Success) {
                var patientOrderWrapper: PatientOrderWrapper
                // On success both weiwancheng and yiwancheng must be non-null, or the !! throws.
                if (patientOrderResult.data.weiwancheng!!.size > 0) {
                    weiwancheng += patientOrderResult.data.weiwancheng!!.size
                    patientOrderResult.data.weiwancheng!!.forEach {
                        patientOrderWrapper = PatientOrderWrapper()
                        patientOrderWrapper.patientOrder = it
                        patientOrderList.add(patientOrderWrapper)
                    }
                }
                if (patientOrderResult.data.yiwancheng!!.size > 0) {
                    yiwancheng += patientOrderResult.data.yiwancheng!!.size
                    patientOrderResult.data.yiwancheng!!.forEach {
                        patientOrderWrapper = PatientOrderWrapper()
                        patientOrderWrapper.patientOrder = it
                        // Completed entries are marked disabled, unlike pending ones.
                        patientOrderWrapper.enable = false
                        completedList.add(patientOrderWrapper)
                    }
                }
            } else if (patientOrderResult is Result.Error) {
                // An error is emitted at once, but loading goes on with the remaining kinds, and
                // the final emission below still runs after it.
                withContext(Dispatchers.Main) {
                    viewModel.emitAppointmentUiState(
                        false,
                        showError = patientOrderResult.exception.message
                    )
                }
            }
        }
        // Same handling as the normal kind, using temp_book_id.
        if (viewModel.isHaveTempAppointment(bookList[position]!!.isAppointment)) {
            val patientOrderResult = viewModel.patientOrderRepository.getPatientOrder(bookList[position]!!.temp_book_id, 3)
            if (patientOrderResult is Result.Success) {
                var patientOrderWrapper: PatientOrderWrapper
                if (patientOrderResult.data.weiwancheng!!.size > 0) {
                    weiwancheng += patientOrderResult.data.weiwancheng!!.size
                    patientOrderResult.data.weiwancheng!!.forEach {
                        patientOrderWrapper = PatientOrderWrapper()
                        patientOrderWrapper.patientOrder = it
                        patientOrderList.add(patientOrderWrapper)
                    }
                }
                if (patientOrderResult.data.yiwancheng!!.size > 0) {
                    yiwancheng += patientOrderResult.data.yiwancheng!!.size
                    patientOrderResult.data.yiwancheng!!.forEach {
                        patientOrderWrapper = PatientOrderWrapper()
                        patientOrderWrapper.patientOrder = it
                        patientOrderWrapper.enable = false
                        completedList.add(patientOrderWrapper)
                    }
                }
            } else if (patientOrderResult is Result.Error) {
                withContext(Dispatchers.Main) {
                    viewModel.emitAppointmentUiState(
                        false,
                        showError = patientOrderResult.exception.message
                    )
                }
            }
        }
        // Same handling again, using vip_book_id.
        if (viewModel.isHaveVipAppointment(bookList[position]!!.isAppointment)) {
            val patientOrderResult = viewModel.patientOrderRepository.getPatientOrder(bookList[position]!!.vip_book_id, 2)
            if (patientOrderResult is Result.Success) {
                var patientOrderWrapper: PatientOrderWrapper
                if (patientOrderResult.data.weiwancheng!!.size > 0) {
                    weiwancheng += patientOrderResult.data.weiwancheng!!.size
                    patientOrderResult.data.weiwancheng!!.forEach {
                        patientOrderWrapper = PatientOrderWrapper()
                        patientOrderWrapper.patientOrder = it
                        patientOrderList.add(patientOrderWrapper)
                    }
                }
                if (patientOrderResult.data.yiwancheng!!.size > 0) {
                    yiwancheng += patientOrderResult.data.yiwancheng!!.size
                    patientOrderResult.data.yiwancheng!!.forEach {
                        patientOrderWrapper = PatientOrderWrapper()
                        patientOrderWrapper.patientOrder = it
                        patientOrderWrapper.enable = false
                        completedList.add(patientOrderWrapper)
                    }
                }
            } else if (patientOrderResult is Result.Error) {
                withContext(Dispatchers.Main) {
                    viewModel.emitAppointmentUiState(
                        false,
                        showError = patientOrderResult.exception.message
                    )
                }
            }
        }

        if (yiwancheng > 0) {
            // The title wrapper has no patientOrder, so its keys are null, and compareBy ranks
            // null before any value, keeping the title first. For example, orders ending at 10 and
            // 8 sort as title, 8, 10. Because sortWith is stable, the title also stays first when
            // every order's end_time and cleaned are null.
            completedList.sortWith(compareBy({ it.patientOrder?.end_time }, { it.patientOrder?.cleaned }))
            completedTitle.title = "已完成 (${yiwancheng})"
        } else {
            // With no completed orders, the completed title is dropped and completedList
            // becomes empty.
            completedList.remove(completedTitle)
        }

        if (weiwancheng > 0) {
            // With 2 normal and 1 vip pending orders, weiwancheng is 3 and the title ends in
            // "(3)".
            pendingTitle.title = "日常安排 (${weiwancheng})"
            patientOrderList.sortWith(compareBy({ it.patientOrder?.end_time }, { it.patientOrder?.cleaned }))
        } else {
            // Without pending orders the list may later start directly with the completed title.
            patientOrderList.remove(pendingTitle)
        }

        if (yiwancheng > 0) {
            // Completed entries, title included, always follow all pending entries rather than
            // being sorted among them.
            patientOrderList.addAll(completedList)
        }

        withContext(Dispatchers.Main) {
            // The list is non-empty only if some order was found, since both titles are removed
            // when their counts are zero. Otherwise only the loading flag is emitted.
            if (patientOrderList.size > 0) {
                viewModel.emitAppointmentUiState(
                    false,
                    currentWeekPosition = position,
                    showSuccess = patientOrderList
                )
            } else {
                viewModel.emitAppointmentUiState(false)
            }
        }
    }
}
