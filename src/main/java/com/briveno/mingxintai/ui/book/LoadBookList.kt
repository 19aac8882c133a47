/*
 * Runs the booking-list request off the main thread. It then folds normal, temporary and VIP
 * bookings into seven per-day WeekItems, each holding a bit-mask isAppointment and the booking ids
 * to use. If today's slot has any bit set, it keeps loading and hands off to getPatientOrder for
 * today; otherwise it ends the loading state. Every outcome is reported through
 * emitAppointmentUiState, and the loading state comes first.
 */
package com.briveno.mingxintai.ui.book

import com.briveno.mingxintai.base.Result
import com.briveno.mingxintai.util.DateUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the weekly booking options for unionid and emits them as per-day WeekItems, then loads
 * today's orders if today can be booked.
 */
internal suspend fun BookListViewModel.loadBookList(unionid: String) {
    // 显示加载状态
    emitAppointmentUiState(
        showLoading = true,
        loadingText = "加载中..."
    )

    // The request runs on the IO dispatcher, and the result is handled back on the caller's
    // context.
    when (val result = withContext(Dispatchers.IO) {
        getBookListResult(unionid)
    }) {
        is Result.Success -> {
            // Requires doc_book_info and all three day lists to be non-null; `!!` throws
            // otherwise.
            val normal_book_info = result.data.doc_book_info!!.normal_book_info!!
            // All three lists are dereferenced before any slot is filled, so a single null list
            // throws before data is built.
            val temp_book_info = result.data.doc_book_info!!.temp_book_info!!
            val vip_book_info = result.data.doc_book_info!!.vip_book_info!!

            // 构建根据result.data 结构初始化数据源
            val data = Array(7) {
                // Slot 0 is Monday and slot 6 is Sunday; a day with no usable entry keeps flag 0
                // and ids 0.
                AppointmentFragment.WeekItem(0, 0, 0, 0)
            }

            // isAppointment 位标记: 1 普通, 2 临时, 4 VIP
            normal_book_info.forEachIndexed { _, bean ->
                val index = when (bean.book_day) {
                    "周一" -> 0
                    "周二" -> 1
                    "周三" -> 2
                    "周四" -> 3
                    "周五" -> 4
                    "周六" -> 5
                    "周日" -> 6
                    else -> -1
                }
                // Unknown day names and entries with book_num 0 are skipped. A later entry for the
                // same day overwrites the id.
                if (index >= 0 && bean.book_num > 0) {
                    // Flags accumulate by OR: normal (1) plus VIP (4) on one day gives 5.
                    data[index].isAppointment = (data[index].isAppointment.toInt() or 1).toByte()
                    data[index].normal_book_id = bean.book_id
                }
            }

            // Uses the same day mapping as the normal list. A day with both normal and temporary
            // bookings ends with mask 1 or 2 = 3.
            temp_book_info.forEachIndexed { _, bean ->
                val index = when (bean.book_day) {
                    "周一" -> 0
                    "周二" -> 1
                    "周三" -> 2
                    "周四" -> 3
                    "周五" -> 4
                    "周六" -> 5
                    "周日" -> 6
                    else -> -1
                }
                if (index >= 0 && bean.book_num > 0) {
                    // The OR keeps any bit the normal list already set.
                    data[index].isAppointment = (data[index].isAppointment.toInt() or 2).toByte()
                    data[index].temp_book_id = bean.book_id
                }
            }

            // Sets bit 4 and vip_book_id. With all three kinds on one day, the mask reaches 7.
            vip_book_info.forEachIndexed { _, bean ->
                val index = when (bean.book_day) {
                    "周一" -> 0
                    "周二" -> 1
                    "周三" -> 2
                    "周四" -> 3
                    "周五" -> 4
                    "周六" -> 5
                    "周日" -> 6
                    else -> -1
                }
                if (index >= 0 && bean.book_num > 0) {
                    data[index].isAppointment = (data[index].isAppointment.toInt() or 4).toByte()
                    // As in the other lists, a later VIP entry for the same day replaces the
                    // earlier id.
                    data[index].vip_book_id = bean.book_id
                }
            }

            // The value indexes the 7-slot array, so DateUtils.getDateWeekIndex must return 0 to 6
            // in the same Monday-first order.
            val currentTabIndex =
                DateUtils.getDateWeekIndex()
            // 获取当天可预约方式
            val currentAppointment = data[currentTabIndex].isAppointment
            // Loading stays true because getPatientOrder continues loading for this day.
            if (isHaveAppointment(currentAppointment)) {
                // 可以预约,获取当前可预约类型到预约发起方式
                emitAppointmentUiState(
                    showLoading = true,
                    loadingText = "",
                    currentWeekPosition = DateUtils.getDateWeekIndex(),
                    bookList = data
                )
                // 返回结果后默认加载当天预约信息
                getPatientOrder(currentTabIndex, data)
            } else {
                // 不可预约
                emitAppointmentUiState(
                    showLoading = false,
                    bookList = data
                )
            }
        }

        is Result.Error -> {
            // Only the exception's message reaches the UI, and no bookList is passed with it.
            emitAppointmentUiState(
                showLoading = false,
                showError = result.exception.message
            )
        }
    }
}
