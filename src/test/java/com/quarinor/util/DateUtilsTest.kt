/*
 * Checks the calendar drawer's year and month lists for a join date two years back. The date is
 * taken from the current clock, so the expectations hold in any year.
 */
package com.quarinor.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DateUtilsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val now = Calendar.getInstance()

    @Test
    fun calendarDrawerListsTheYearsAndMonthsSinceJoining() {
        val thisYear = now[Calendar.YEAR]
        val joined = "${thisYear - 2}-03-15"
        assertEquals((thisYear - 2..thisYear).toList(), DateUtils.printYearAfterAYear(joined, context))
        assertEquals((3..12).toList(), DateUtils.printMonthsInAYear(thisYear - 2, joined, context))
        // Calendar.MONTH counts from 0. In the sixth month it is 5, so the expected list is 1..6.
        assertEquals((1..now[Calendar.MONTH] + 1).toList(), DateUtils.printMonthsInAYear(thisYear, joined, context))
    }
}
