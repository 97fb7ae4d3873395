/*
 * Parses and formats date text, builds month and year lists from a join date, and returns today's
 * or yesterday's date as a string. Parsing and the SimpleDateFormat paths use a Locale built from
 * the RegionId preference, which defaults to "en". The join-date helpers parse with yyyy-MM-dd
 * through parseToDate and fall back to the current date when the text does not parse.
 */
package com.quarinor.util

import android.content.Context
import android.os.Build
import androidx.preference.PreferenceManager
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {

    /**
     * Returns null when the text does not match the pattern; only ParseException is caught.
     */
    fun parseToDate(text: String?, inputFormat: String?, context: Context?): Date? {

        return try {
            val region = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("com.bibletag.util.RegionId", "en")
            val localeData = Locale(region!!)
            val sdf = SimpleDateFormat(inputFormat, localeData)
            sdf.parse(text)
        } catch (e: ParseException) {
            null
        }
    }

    /**
     * Returns 1-based month numbers from the join month, or from 1, up to 12, or up to the current
     * month when year is the current year. Example: for the current year, with current month index
     * 4 and a join month index of 1 in that year, startMonth is 2 and the list is 2, 3, 4, 5.
     */
    fun printMonthsInAYear(year: Int, joinAt: String?, context: Context): MutableList<Int> {
        val start: Calendar = Calendar.getInstance()
        val end: Calendar = Calendar.getInstance()
        val list = mutableListOf<Int>()

        end[Calendar.YEAR] = year

        // To restrict to current month if year is current year
        val endMonth = if (start[Calendar.YEAR] == end[Calendar.YEAR])
            start[Calendar.MONTH]
        else
            end.getActualMaximum(Calendar.MONTH)
        end.clear()
        end[Calendar.YEAR] = year

        val parsedJoinDate = parseToDate(joinAt, "yyyy-MM-dd", context)
        val joinDate = Calendar.getInstance()
        if (parsedJoinDate != null) {
            joinDate.time = parsedJoinDate
        }
        // An unparsable join date leaves joinDate at now, so for the current year only the current
        // month is returned.
        val startMonth = if (joinDate[Calendar.YEAR] == year)
            (joinDate[Calendar.MONTH].inc())
        else
            1
        // endMonth is 0-based, so inc() makes the upper bound 1-based like startMonth.
        for (month in startMonth..endMonth.inc()) {
            list.add(month)// month index starts with 0
            end.add(Calendar.MONTH, 1)
        }
        return list
    }

    /**
     * Lists every year from the join year through the current year. An unparsable join date yields
     * just the current year, and a join year after the current one yields an empty list.
     */
    fun printYearAfterAYear(joinAt: String?, context: Context): List<Int> {
        val parsedJoinDate = parseToDate(joinAt, "yyyy-MM-dd", context)
        val joinDate = Calendar.getInstance()
        if (parsedJoinDate != null) {
            joinDate.time = parsedJoinDate
        }
        val startYear = joinDate[Calendar.YEAR]

        val end: Calendar = Calendar.getInstance()
        val endYear = end[Calendar.YEAR]
        val list = mutableListOf<Int>()
        for (year in startYear..endYear) {
            list.add(year)
            end.add(Calendar.YEAR, 1)
        }
        return list
    }

    fun toDateString(text: String, inputFormat: String?, outputFormat: String?, context: Context?): String? {

        val date = parseToDate(text, inputFormat, context)

        date?.let {
            val region = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("com.bibletag.util.RegionId", "en")
            val localeData = Locale(region!!)
            val sdf = SimpleDateFormat(outputFormat, localeData)
            return sdf.format(date)
        }

        return null
    }

    fun todayDate(outputFormat: String?, context: Context): String {
        // On API 26 and above, the pattern is applied through java.time with the default locale;
        // older versions format with the RegionId locale.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val current = LocalDateTime.now()

            val formatter = DateTimeFormatter.ofPattern(outputFormat)

            current.format(formatter)
        } else {
            val calendar = Calendar.getInstance()
            toDateString(calendar.timeInMillis, outputFormat, context)
        }
    }

    fun yesterdayDate(outputFormat: String?, context: Context?): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val current = LocalDateTime.now().minus(1, ChronoUnit.DAYS)
            val formatter = DateTimeFormatter.ofPattern(outputFormat)

            current.format(formatter)
        } else {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_YEAR, -1)
            toDateString(calendar.timeInMillis, outputFormat, context)
        }
    }

    /**
     * SimpleDateFormat.format accepts the Long as epoch milliseconds.
     */
    fun toDateString(millis: Long, outputFormat: String?, context: Context?): String {
        val region =
            PreferenceManager.getDefaultSharedPreferences(context).getString(
                "com.bibletag.util.RegionId", "en")
        return SimpleDateFormat(outputFormat, Locale(region!!)).format(millis)
    }

}
