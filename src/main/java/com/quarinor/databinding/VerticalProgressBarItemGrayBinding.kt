/*
 * Has the same shape as VerticalProgressBarItemBinding, with a tv and a pb found by id, but it is
 * built from the separate layout R.layout.vertical_progress_bar_item_gray. The fields share names
 * and types, yet the two classes share no type beyond BaseBinding, so code that takes one cannot
 * be handed the other.
 */
package com.quarinor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.quarinor.R

/** Binding of layout vertical_progress_bar_item_gray. */
class VerticalProgressBarItemGrayBinding(root: View) : BaseBinding(root) {
    @JvmField
    val tv: TextView = find(R.id.tv)

    @JvmField
    val pb: ProgressBar = find(R.id.pb)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            VerticalProgressBarItemGrayBinding(inflate(inflater, R.layout.vertical_progress_bar_item_gray, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = VerticalProgressBarItemGrayBinding(view)
    }
}
