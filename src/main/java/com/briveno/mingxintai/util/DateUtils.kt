/*
 * Formats and parses dates with a new SimpleDateFormat in the CHINA locale, and reads calendar
 * fields from millisecond values. The week helpers treat Monday as the first day, through
 * getDateWeekIndex.
 */
package com.briveno.mingxintai.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 日期工具，按本地时区；毫秒参数名为 ms，秒参数名为 sec，月份从 1 开始
 */
object DateUtils {
    private val WEEK_NAMES = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

    /**
     * 本周一至周日的日期 "yyyy-MM-dd"
     */
    val currentWeekDays: ArrayList<String>
        /**
         * JvmName keeps this getter from clashing on the JVM with getCurrentWeekDays below.
         * Example: on a Wednesday the index is 2, so the calendar steps back two days to Monday,
         * then collects seven dates; a new list is built on each read.
         */
        @JvmName("currentWeekDays") get() {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_MONTH, -getDateWeekIndex())
            val days = ArrayList<String>()
            repeat(7) {
                days.add(getDateStr(calendar.timeInMillis, "yyyy-MM-dd"))
                calendar.add(Calendar.DAY_OF_MONTH, 1)
            }
            return days
        }

    @JvmStatic
    fun getCurrentWeekDays(): ArrayList<String> = currentWeekDays

    /**
     * A fresh formatter per call means no SimpleDateFormat instance is shared between threads.
     */
    @JvmStatic
    fun getDateStr(ms: Long, format: String): String = SimpleDateFormat(format, Locale.CHINA).format(ms)

    @JvmStatic
    fun getSecondDateStr(sec: Long, format: String): String = getDateStr(sec * 1000, format)

    @JvmStatic
    fun getCurDateStr(format: String): String = getDateStr(System.currentTimeMillis(), format)

    /**
     * 日期字符串转毫秒，无法解析时为 0
     */
    @JvmStatic
    fun getDateFromStr(date: String?, format: String): Long = try {
        // A null date is parsed as an empty string, which fails and gives 0; default lenient
        // parsing rolls out-of-range fields over instead of failing.
        SimpleDateFormat(format, Locale.CHINA).parse(date ?: "")?.time ?: 0
    } catch (e: ParseException) {
        0
    }

    @JvmStatic
    fun getDateByDateStr(date: String?, inFormat: String, outFormat: String): String =
        getDateStr(getDateFromStr(date, inFormat), outFormat)

    @JvmStatic
    fun getDateWeek(ms: Long): String = WEEK_NAMES[calendarOf(ms).get(Calendar.DAY_OF_WEEK) - 1]

    @JvmStatic
    fun getDateWeekByDate(date: String?): String = getDateWeek(getDateFromStr(date, "yyyy-MM-dd"))

    @JvmStatic
    fun getDateYear(ms: Long): Int = calendarOf(ms).get(Calendar.YEAR)

    @JvmStatic
    fun getDateMonth(ms: Long): Int = calendarOf(ms).get(Calendar.MONTH) + 1

    @JvmStatic
    fun getDateDay(ms: Long): Int = calendarOf(ms).get(Calendar.DAY_OF_MONTH)

    @JvmStatic
    fun getCurDay(): Int = getDateDay(System.currentTimeMillis())

    /**
     * 今天是本周第几天：0 周一 … 6 周日
     */
    @JvmStatic
    fun getDateWeekIndex(): Int = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7

    @JvmStatic
    fun getDaysOfMonth(year: Int, month: Int): Int {
        val calendar = Calendar.getInstance()
        // clear() zeroes the time fields, so only year and month matter; for example, 2024 and 2
        // give 29.
        calendar.clear()
        calendar.set(year, month - 1, 1)
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    @JvmStatic
    fun getDateFromYMDHM(year: Int, month: Int, day: Int, hour: Int, minute: Int): Long {
        val calendar = Calendar.getInstance()
        calendar.clear()
        // Seconds and milliseconds stay 0 after clear(); the month is converted to Calendar's
        // 0-based value.
        calendar.set(year, month - 1, day, hour, minute)
        return calendar.timeInMillis
    }

    private fun calendarOf(ms: Long): Calendar = Calendar.getInstance().apply { timeInMillis = ms }
}
