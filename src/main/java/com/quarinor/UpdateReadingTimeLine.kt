/*
 * Adds reading IDs to today's timeline row in the local database, then rebuilds this month's
 * cached timeline. On the IO dispatcher, it inserts the row, calls getReadingTimeLine for the
 * current year and month, turns the result into Gson JSON and stores it in preferences.
 */
package com.quarinor

import android.content.Context
import com.quarinor.model.response.success.ReadingTimeLine
import com.quarinor.util.DateUtils
import com.quarinor.util.PreferenceUtil
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Calendar

suspend fun Repository.updateReadingTimeLine(context: Context, readingIDs: String) {
    withContext(Dispatchers.IO) {

        val list = database.timelineDao().today(DateUtils.todayDate("yyyy-MM-dd",context))
        val data: ReadingTimeLine.Data
        // With no row for today, a new Data with null details is made, so details becomes
        // readingIDs alone.
        if (list.isEmpty()) {
            data = ReadingTimeLine.Data(null, DateUtils.todayDate("yyyy-MM-dd",context))
        } else {
            data = list[0]
        }

        val details = data.details?.run {
            val sb = StringBuilder(this)
            // A ';' is added only if the text doesn't already end with one: "3;4" plus "7" gives
            // "3;4;7".
            if (sb.last() != ';') {
                sb.append(";")
            }
            sb.append(readingIDs).toString()
        } ?: readingIDs

        data.details = details
        database.timelineDao().insert(data)

        // Update cache
        val preferenceUtil = PreferenceUtil()
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH counts from zero, so March puts 2 in the key.
        val month = calendar.get(Calendar.MONTH)
        val key =
            "com.bibletag.util.ReadingTimeLine" + year + month
        val gson = Gson()
        val response = getReadingTimeLine(year, month, context)
        val json: String = gson.toJson(response, ReadingTimeLine::class.java)
        preferenceUtil.setData(context, key, json)
    }
}
