/*
 * Lets the user pick a start date and time for a booking with five NumberPickers, and shows the
 * end time that follows from it. setBeanData or setBookAddDate seeds the pickers from the bean's
 * date string and duration. After that, each picker listener updates its own field and calls
 * renewTime, which recomputes mStartTimeSec and mEndTimeSec in seconds and refreshes endTv. Year
 * and month changes first rebuild the day range through renewDayPk. The sure button only forwards
 * to the caller's listener, which then reads getStartTime, getEndTime and getBeanData.
 */
package com.briveno.mingxintai.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.NumberPicker
import android.widget.PopupWindow
import android.widget.TextView

import com.briveno.mingxintai.R
import com.briveno.mingxintai.model.bean.AddNoApplyInfo
import com.briveno.mingxintai.util.DateUtils

class BookAddAgreePopWindow(context: Context, clickListener: View.OnClickListener) : PopupWindow() {

    /**
     * These fields mirror the picker values; NumberPicker.setValue does not fire the change
     * listener, so setBookAddDate and renewDayPk assign them directly before calling renewTime.
     */
    private var year: Int = 0
    private var month: Int = 0
    private var day: Int = 0
    private var hour: Int = 0
    private var minutes: Int = 0
    private var endTv: TextView? = null
    private var dateTemp: Long = 0
    /**
     * Booking length in minutes; renewTime adds it to the start as mDuration * 60 seconds.
     */
    private var mDuration: Int = 0
    /**
     * Start of the booking in seconds, which renewTime gets by dividing the DateUtils millisecond
     * value by 1000.
     */
    var mStartTimeSec: Long = 0
    var mEndTimeSec: Long = 0
    var mBean: AddNoApplyInfo? = null
    /**
     * Keeps the bean so getBeanData can return it on confirm, then seeds the pickers from its date
     * and duration.
     */
    fun setBeanData(bean: AddNoApplyInfo) {
        mBean = bean
        setBookAddDate(bean.date, bean.time_duration)
    }

    var yearPicker: NumberPicker? = null
    var monthPicker: NumberPicker? = null
    var dayPicker: NumberPicker? = null
    var hourPicker: NumberPicker? = null
    var minutePicker: NumberPicker? = null
    fun getBeanData(): AddNoApplyInfo? {
        return mBean
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.popwindow_bookadd_agree, null)
        contentView = view
        // Swallows clicks on the content area so only taps outside it dismiss the window
        view.findViewById<View>(R.id.info_ly).setOnClickListener { v: View? -> }
        view.setOnClickListener { v: View? -> dismiss() }
        val sureBtn = view.findViewById<Button>(R.id.book_add_sure_btn)
        sureBtn.setOnClickListener(clickListener)
        endTv = view.findViewById(R.id.endtime_tv)
        yearPicker = view.findViewById(R.id.year_numberPk)
        if (yearPicker != null) {
            // Wide starting range; setBookAddDate narrows it to the booking's year and the next
            // one.
            yearPicker!!.setMinValue(2019)
            yearPicker!!.setMaxValue(2050)
            yearPicker!!.setOnValueChangedListener(NumberPicker. OnValueChangeListener { picker, oldVal, newVal ->
                year = newVal
                // A new year or month can change the month's length, for example February in a
                // leap year, so the day range is rebuilt before the time is.
                renewDayPk()
                renewTime()
            })
        }
        monthPicker = view.findViewById(R.id.month_numberPk)
        if (monthPicker != null) {
            monthPicker!!.setMinValue(1)
            monthPicker!!.setMaxValue(12)
            // Pads single digits with a zero, so 7 shows as 07; the day, hour and minute pickers
            // use the same formatter.
            monthPicker!!.setFormatter(NumberPicker.Formatter { value ->
                var strValue = value.toString()
                if (value < 10) {
                    strValue = "0$strValue"
                }
                strValue
            })
            monthPicker!!.setOnValueChangedListener(NumberPicker. OnValueChangeListener { picker, oldVal, newVal ->
                month = newVal
                renewDayPk()
                renewTime()
            })
        }
        dayPicker = view.findViewById(R.id.day_numberPk)
        if (dayPicker != null) {
            dayPicker!!.setMinValue(1)
            // 31 is only the starting maximum; renewDayPk lowers it to the length of the chosen
            // month.
            dayPicker!!.setMaxValue(31)
            dayPicker!!.setFormatter(NumberPicker.Formatter { value ->
                var strValue = value.toString()
                if (value < 10) {
                    strValue = "0$strValue"
                }
                strValue
            })
            // A day change cannot alter the month length, so only the time is recomputed.
            dayPicker!!.setOnValueChangedListener(NumberPicker. OnValueChangeListener { picker, oldVal, newVal ->
                day = newVal
                renewTime()
            })
        }
        hourPicker = view.findViewById(R.id.hour_numberPk)
        if (hourPicker != null) {
            hourPicker!!.setMinValue(0)
            hourPicker!!.setMaxValue(23)
            hourPicker!!.setFormatter(NumberPicker.Formatter { value ->
                var strValue = value.toString()
                if (value < 10) {
                    strValue = "0$strValue"
                }
                strValue
            })
            hourPicker!!.setOnValueChangedListener(NumberPicker. OnValueChangeListener { picker, oldVal, newVal ->
                hour = newVal
                renewTime()
            })
        }
        minutePicker = view.findViewById(R.id.minutes_numberPk)
        if (minutePicker != null) {
            minutePicker!!.setMinValue(0)
            minutePicker!!.setMaxValue(59)
            minutePicker!!.setFormatter(NumberPicker.Formatter { value ->
                var strValue = value.toString()
                if (value < 10) {
                    strValue = "0$strValue"
                }
                strValue
            })
            minutePicker!!.setOnValueChangedListener(NumberPicker. OnValueChangeListener { picker, oldVal, newVal ->
                minutes = newVal
                renewTime()
            })
        }
    }

    fun setBookAddDate(date: String, duration: Int) {
        dateTemp = DateUtils.getDateFromStr(date, "yyyy-MM-dd")
        year = DateUtils.getDateYear(dateTemp)
        month = DateUtils.getDateMonth(dateTemp)
        day = DateUtils.getDateDay(dateTemp)
        // A date in year Y limits the year picker to Y and Y + 1.
        yearPicker?.setMinValue(year)
        yearPicker?.setMaxValue(year + 1)
        yearPicker?.setValue(year)
        // The month is set before renewDayPk because the day maximum depends on both year and
        // month.
        monthPicker?.setValue(month)
        renewDayPk()
        // Seeding always resets the start to 00:00 on the given date.
        hour = 0
        minutes = 0
        minutePicker?.setValue(minutes)
        hourPicker?.setValue(hour)
        // The duration is stored before renewTime so the end time uses the new value.
        mDuration = duration
        renewTime()
    }

    /**
     * Clamps the remembered day to the month's length: with day 31 and a month for which
     * getDaysOfMonth gives 30, day becomes 30 and the picker shows 30.
     */
    private fun renewDayPk() {
        val dayNum = DateUtils.getDaysOfMonth(year, month)
        dayPicker?.setMaxValue(dayNum)
        if (day > dayNum) {
            day = dayNum
        }
        dayPicker?.setValue(day)
    }

    /**
     * Worked example: if the picked moment gives S seconds and mDuration is 45, mEndTimeSec is S +
     * 2700; the end is turned back into milliseconds for display as yyyy/MM/dd HH:mm.
     */
    private fun renewTime() {
        val dateLong = DateUtils.getDateFromYMDHM(year, month, day, hour, minutes)
        mStartTimeSec = dateLong / 1000
        mEndTimeSec = mStartTimeSec + mDuration * 60
        endTv?.setText("结束时间为："+ DateUtils.getDateStr(mEndTimeSec * 1000, "yyyy/MM/dd HH:mm"))
    }

    /**
     * Narrows the seconds value with toInt; the caller reads it after the sure button fires.
     */
    fun getStartTime(): Int {
        return mStartTimeSec.toInt()
    }

    fun getEndTime(): Int {
        return mEndTimeSec.toInt()
    }
}
