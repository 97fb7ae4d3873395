/*
 * Exposes the fragment_home views as fields assigned in declaration order during construction.
 * These are a loading bar, the reading input, tv1 and tv2, three progress bars with three
 * percentage texts, the hello, date, log and speed texts, and the add more, check and ok controls.
 * Every one must exist under the root with the declared class, or building the binding throws.
 */
package com.quarinor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.MultiAutoCompleteTextView
import android.widget.ProgressBar
import android.widget.TextView
import com.quarinor.R

/** Binding of layout fragment_home. */
class FragmentHomeBinding(root: View) : BaseBinding(root) {
    @JvmField
    val loadingPb: ProgressBar = find(R.id.loading_pb)

    @JvmField
    val readEdt: MultiAutoCompleteTextView = find(R.id.read_edt)

    @JvmField
    val tv1: TextView = find(R.id.tv1)

    @JvmField
    val tv2: TextView = find(R.id.tv2)

    /**
     * Bars for old testament, new testament and total progress; each has a matching percentage
     * TextView that is found separately.
     */
    @JvmField
    val oldTestamentPb: ProgressBar = find(R.id.old_testament_pb)

    @JvmField
    val newTestamentPb: ProgressBar = find(R.id.new_testament_pb)

    @JvmField
    val totalProgressPb: ProgressBar = find(R.id.total_progress_pb)

    @JvmField
    val oldTestamentPercentage: TextView = find(R.id.old_testament_percentage)

    @JvmField
    val newTestamentPercentage: TextView = find(R.id.new_testament_percentage)

    @JvmField
    val totalProgressPercentage: TextView = find(R.id.total_progress_percentage)

    @JvmField
    val helloText: TextView = find(R.id.hello_text)

    @JvmField
    val addMoreButton: Button = find(R.id.add_more_button)

    @JvmField
    val checkIv: CheckBox = find(R.id.check_iv)

    @JvmField
    val okButton: Button = find(R.id.ok_button)

    @JvmField
    val todayDate: TextView = find(R.id.today_date)

    @JvmField
    val latestLogText: TextView = find(R.id.latest_log_text)

    @JvmField
    val speedText: TextView = find(R.id.speed_text)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentHomeBinding(inflate(inflater, R.layout.fragment_home, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = FragmentHomeBinding(view)
    }
}
