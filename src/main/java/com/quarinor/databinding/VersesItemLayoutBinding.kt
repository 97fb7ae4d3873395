/*
 * Wraps one item view, resolving the text view tv and the image view innerCircle by id during
 * construction. inflate creates the view from R.layout.verses_item_layout, and bind wraps a view
 * that has already been inflated.
 */
package com.quarinor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quarinor.R

/** Binding of layout verses_item_layout. */
class VersesItemLayoutBinding(root: View) : BaseBinding(root) {
    @JvmField
    val tv: TextView = find(R.id.tv)

    @JvmField
    val innerCircle: ImageView = find(R.id.inner_circle)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            VersesItemLayoutBinding(inflate(inflater, R.layout.verses_item_layout, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = VersesItemLayoutBinding(view)
    }
}
