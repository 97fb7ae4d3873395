/*
 * Holds the date text, day text and spinner of one dates_item_layout row, all found once in the
 * constructor. bind wraps an inflated row and inflate makes a new one. A missing id throws while
 * building.
 */
package com.quarinor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import com.quarinor.R

/** Binding of layout dates_item_layout. */
class DatesItemLayoutBinding(root: View) : BaseBinding(root) {
    @JvmField
    val date: TextView = find(R.id.date)

    @JvmField
    val day: TextView = find(R.id.day)

    @JvmField
    val spinner: Spinner = find(R.id.spinner)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            DatesItemLayoutBinding(inflate(inflater, R.layout.dates_item_layout, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = DatesItemLayoutBinding(view)
    }
}
