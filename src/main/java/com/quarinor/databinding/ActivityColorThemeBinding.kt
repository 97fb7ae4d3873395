/*
 * Looks up the toolbar and the four theme choices of activity_color_theme in the constructor, so
 * each field is set once and never null. A missing id, or a view of another class, makes
 * construction throw.
 */
package com.quarinor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.cardview.widget.CardView
import com.quarinor.R

/** Binding of layout activity_color_theme. */
class ActivityColorThemeBinding(root: View) : BaseBinding(root) {
    /**
     * The view with id toolbar becomes the root of a nested toolbar binding.
     */
    @JvmField
    val toolbar: CustomToolbarBinding = CustomToolbarBinding.bind(find(R.id.toolbar))

    @JvmField
    val yellow: CardView = find(R.id.yellow)

    @JvmField
    val red: CardView = find(R.id.red)

    @JvmField
    val blue: CardView = find(R.id.blue)

    @JvmField
    val green: CardView = find(R.id.green)

    @JvmField
    val saveThemeColor: Button = find(R.id.save_theme_color)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ActivityColorThemeBinding(inflate(inflater, R.layout.activity_color_theme, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = ActivityColorThemeBinding(view)
    }
}
