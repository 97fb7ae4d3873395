/*
 * Finds the testament tab strip, view pager, progress bar and progress text of fragment_percentage
 * when constructed, each once and typed. inflate creates the root; bind wraps an existing one.
 */
package com.quarinor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.quarinor.R

/** Binding of layout fragment_percentage. */
class FragmentPercentageBinding(root: View) : BaseBinding(root) {
    @JvmField
    val testamentTab: TabLayout = find(R.id.testament_tab)

    /**
     * The pager and tab strip are only found here; pairing them and giving the pager its adapter
     * is left to the caller.
     */
    @JvmField
    val viewpager: ViewPager = find(R.id.viewpager)

    @JvmField
    val progressBar: ProgressBar = find(R.id.progress_bar)

    @JvmField
    val progressBarText: TextView = find(R.id.progress_bar_text)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentPercentageBinding(inflate(inflater, R.layout.fragment_percentage, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = FragmentPercentageBinding(view)
    }
}
