/*
 * Holds the appointment screen's state and talks to four repositories. Fetch calls move repository
 * work onto the IO dispatcher and resume on Main. Every UI update goes through
 * emitAppointmentUiState, which puts a new AppointmentUiModel into the uiState LiveData. Helper
 * checks read single bits of a booking flag byte.
 */
package com.briveno.mingxintai.ui.book

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.briveno.mingxintai.base.BaseViewModel
import com.briveno.mingxintai.model.bean.PatientOrderWrapper
import com.briveno.mingxintai.model.repository.BookListRepository
import com.briveno.mingxintai.model.repository.CreateRoomRepository
import com.briveno.mingxintai.model.repository.PatientOrderRepository
import com.briveno.mingxintai.model.repository.UserCheckRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BookListViewModel(
    private val bookListRepository: BookListRepository,
    private val userCheckRepository: UserCheckRepository,
    private val createRoomRepository: CreateRoomRepository,
    private val patientOrderRepository: PatientOrderRepository
) :
    BaseViewModel() {
    val tag = "BookListViewModel"

    fun getBookList(unionid: String) {
        // The repository call runs on IO through withContext, then the coroutine resumes on Main.
        // The job belongs to viewModelScope, so it is cancelled when the ViewModel is cleared.
        viewModelScope.launch(Dispatchers.Main) {
            val result = withContext(Dispatchers.IO) {
                bookListRepository.getBookList(unionid)
            }
        }
    }


    /**
     * The default of -1 matches the default currentWeekPosition in emitAppointmentUiState.
     */
    fun getPatientOrder(position: Int = -1, bookList: Array<AppointmentFragment.WeekItem>?) {
        viewModelScope.launch {
            emitAppointmentUiState(currentWeekPosition = position, bookList = bookList)
        }
    }


    fun getUserCheck(orderId: Int, unionid: String) {
        viewModelScope.launch(Dispatchers.Main) {
            val result = withContext(Dispatchers.IO) {
                userCheckRepository.getUserCheck(orderId, unionid)
            }
        }
    }

    /**
     * As a data class with an Array field, equals and hashCode compare bookList by reference, not
     * by its contents.
     */
    data class AppointmentUiModel constructor(
        val showLoading: Boolean,
        val loadingText: String,
        val currentWeekPosition: Int,
        val bookList: Array<AppointmentFragment.WeekItem>?,
        val showError: String?,
        val room_id: Int = 0,
        val showSuccess: List<PatientOrderWrapper>?
    )

    private val _uiState = MutableLiveData<AppointmentUiModel>()
    val uiState: LiveData<AppointmentUiModel>
        get() = _uiState

    /**
     * Each call builds a whole new model. Any argument left out falls back to its default, so a
     * caller must pass again every field it wants to keep.
     */
    internal fun emitAppointmentUiState(
        showLoading: Boolean = false,
        loadingText: String = "",
        currentWeekPosition: Int = -1,
        bookList: Array<AppointmentFragment.WeekItem>? = null,
        showError: String? = null,
        room_id: Int = 0,
        showSuccess: List<PatientOrderWrapper>? = null
    ) {
        val uiModel = AppointmentUiModel(
            showLoading,
            loadingText,
            currentWeekPosition,
            bookList,
            showError,
            room_id,
            showSuccess
        )
        // Setting value must happen on the main thread, which the Main-dispatched launches above
        // provide.
        _uiState.value = uiModel
    }


    // Flag bits: 0x01 normal, 0x02 temporary, 0x04 VIP appointment
    fun isHaveAppointment(bookFlag: Byte): Boolean {
        // Any positive byte counts. Zero and negative bytes, such as 0x80 read as -128, give
        // false.
        return bookFlag > 0
    }

    fun isHaveNormalAppointment(bookFlag: Byte): Boolean {
        // For example, 0x05 and 0x01 gives 1, so this is true.
        return (bookFlag.toInt() and 0x01) > 0
    }

    fun isHaveTempAppointment(bookFlag: Byte): Boolean {
        return (bookFlag.toInt() and 0x02) > 0
    }

    fun isHaveVipAppointment(bookFlag: Byte): Boolean {
        // For example, 0x05 and 0x04 gives 4, which is true, while 0x03 gives 0, which is false.
        return (bookFlag.toInt() and 0x04) > 0
    }
}
