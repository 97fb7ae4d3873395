/*
 * Shows a reading timeline as RecyclerView rows: each ReadingTimeLine.Data gets a day-of-month
 * label, a weekday or today label, and a spinner with its details text. Item count and binding
 * both read the mData list passed to the constructor. DatesViewHolder supplies the binding and
 * context, and tapping a row hands that row's data to the DatesClickListener.
 */
package com.quarinor.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.quarinor.R
import com.quarinor.databinding.DatesItemLayoutBinding
import com.quarinor.model.response.success.ReadingTimeLine
import com.quarinor.util.DateUtils
import com.quarinor.util.capitalizeFully
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DatesAdapter(
    private val mData: List<ReadingTimeLine.Data>,
    private val datesClickListener: DatesClickListener
) : androidx.recyclerview.widget.ListAdapter<ReadingTimeLine.Data, RecyclerView.ViewHolder>(diffCallback) {

    companion object {
        val diffCallback = DatesDiffCallback()


    }

    override fun getItemCount() = mData.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val dateHolder = holder as DatesViewHolder
        val data = mData[position]

        val binding = dateHolder.binding
        binding.date.text = DateUtils.toDateString(
            data.readAt,
            "yyyy-MM-dd",
            "dd",
            dateHolder.context
        )

        var date: Date? = null
        try {
            // The locale comes from the stored region id preference, defaulting to en; a readAt
            // that fails to parse as yyyy-MM-dd leaves date null, so the day label is not set.
            val locale = Locale(PreferenceManager.getDefaultSharedPreferences(dateHolder.context).getString("com.bibletag.util.RegionId", "en")!!)
            date = SimpleDateFormat("yyyy-MM-dd", locale).parse(data.readAt)
        } catch (e: ParseException) {
        }
        if (date != null) {
            val milliseconds = date.time
            // The parsed date is midnight of that day, which isToday compares with the current day
            // to choose the today string over a weekday name.
            binding.day.text = if (android.text.format.DateUtils.isToday(milliseconds)) dateHolder.context.getString(R.string.today)
            else DateUtils.toDateString(
                data.readAt,
                "yyyy-MM-dd",
                "EEEE",
                dateHolder.context
            )
        }
        val res: Array<String>
        // Without details the spinner is made INVISIBLE, which keeps its space in the row, and it
        // gets one empty entry.
        if (data.details != null) {
            binding.spinner.visibility = View.VISIBLE
            var details = StringBuilder()
            // Guest users (IsGuest equal to 1) see the parts in reverse: "a;b" gives the
            // capitalizeFully form of b, a newline, then that of a, with no trailing newline.
            if (PreferenceManager.getDefaultSharedPreferences(dateHolder.context).getInt("com.bibletag.util.IsGuest", 0) == 1) {
                // Guest: one detail per line, in reverse order
                if (data.details!!.contains(";")) {
                    data.details!!.split(";").reversed().forEachIndexed { index, s ->
                        details.append(s.capitalizeFully())
                        if (data.details!!.split(";").reversed().lastIndex != index) {
                            details.append("\n")
                        }
                    }
                }

                // Text with no semicolon leaves the builder empty, so the whole string passes
                // through capitalizeFully as one line.
                val result = if (details.isNotEmpty()) details.toString() else data.details!!.capitalizeFully()
                res = arrayOf(result)
            } else {
                var items = arrayListOf<String>()
                if (data.details!!.contains(";")) {
                    data.details!!.split(";").forEach { s ->
                        items.add(s.capitalizeFully())
                    }

                }
                // Other users keep the order: "x;y" is joined back with ";" after capitalizeFully,
                // then each ";" becomes a newline.
                val result = if (items.isNotEmpty()) items.joinToString(";") else data.details!!.capitalizeFully()
                res = arrayOf(result.replace(";", "\n"))
            }
        } else {
            binding.spinner.visibility = View.INVISIBLE
            res = arrayOf("")
        }
        val aa = ArrayAdapter(dateHolder.context, R.layout.spinner_item, res)
        binding.spinner.adapter = aa

        dateHolder.itemView.setOnClickListener {
            datesClickListener.clickListener(mData[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // clipChildren false lets rows draw past the parent's bounds; attachToRoot is false
        // because RecyclerView attaches the view itself.
        parent.clipChildren = false
        val binding = DatesItemLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DatesViewHolder(binding)
    }

    class DatesDiffCallback : DiffUtil.ItemCallback<ReadingTimeLine.Data>() {

        override fun areItemsTheSame(oldItem: ReadingTimeLine.Data, newItem: ReadingTimeLine.Data): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: ReadingTimeLine.Data, newItem: ReadingTimeLine.Data): Boolean {
            return oldItem.readAt == newItem.readAt
        }
    }
}
