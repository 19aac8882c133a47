/*
 * Unit tests of DateUtils' current-week, formatting and parsing helpers, run against the real
 * clock, and of ServerConstants' errcode-to-message lookup.
 */
package com.briveno.mingxintai.util

import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DateUtilsTest {

    @Test
    fun currentWeekRunsFromMondayToSundayAndHoldsToday() {
        val days = DateUtils.getCurrentWeekDays()
        assertEquals(7, days.size)
        assertEquals(days, DateUtils.currentWeekDays)
        // Monday is checked through the millis that getDateFromStr gives for the week's first day.
        val monday = Calendar.getInstance().apply { timeInMillis = DateUtils.getDateFromStr(days[0], "yyyy-MM-dd") }
        assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK))
        assertEquals("周一", DateUtils.getDateWeekByDate(days[0]))
        assertEquals("周日", DateUtils.getDateWeekByDate(days[6]))
        val today = DateUtils.getCurDateStr("yyyy-MM-dd")
        // getDateWeekIndex counts from 0 for Monday, so it indexes today into the list.
        assertEquals(today, days[DateUtils.getDateWeekIndex()])
    }

    @Test
    fun formatsAndParsesDates() {
        // Month 2 is February, counted from 1, as the formatted 02 and getDateMonth's 2 show; the
        // date 2024-02-29 also checks a leap day.
        val ms = DateUtils.getDateFromYMDHM(2024, 2, 29, 9, 5)
        assertEquals("2024-02-29 09:05", DateUtils.getDateStr(ms, "yyyy-MM-dd HH:mm"))
        assertEquals("02月29日", DateUtils.getSecondDateStr(ms / 1000, "MM月dd日"))
        assertEquals(2024, DateUtils.getDateYear(ms))
        assertEquals(2, DateUtils.getDateMonth(ms))
        assertEquals(29, DateUtils.getDateDay(ms))
        assertEquals("2024年02月29日", DateUtils.getDateByDateStr("2024-02-29", "yyyy-MM-dd", "yyyy年MM月dd日"))
        assertEquals(29, DateUtils.getDaysOfMonth(2024, 2))
        assertEquals(28, DateUtils.getDaysOfMonth(2023, 2))
        // Text that does not parse gives 0 rather than an exception.
        assertEquals(0L, DateUtils.getDateFromStr("not a date", "yyyy-MM-dd"))
    }

    @Test
    fun unknownErrcodeHasNoLocalMessage() {
        // An errcode with no local message gives null.
        assertNull(ServerConstants.getErrorMessage(987654))
        assertTrue(!ServerConstants.getErrorMessage(ServerConstants.ERROR_INFO_INCOMPLETE).isNullOrEmpty())
    }
}
