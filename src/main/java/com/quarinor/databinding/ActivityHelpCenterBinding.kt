/*
 * Gives typed access to the toolbar and five text rows of activity_help_center. All of them are
 * found eagerly when the binding is built. inflate creates and wraps a new root; bind wraps an
 * existing one.
 */
package com.quarinor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quarinor.R

/** Binding of layout activity_help_center. */
class ActivityHelpCenterBinding(root: View) : BaseBinding(root) {
    /**
     * A nested binding whose own lookups run only inside the view with id toolbar.
     */
    @JvmField
    val toolbar: CustomToolbarBinding = CustomToolbarBinding.bind(find(R.id.toolbar))

    @JvmField
    val aboutText: TextView = find(R.id.about_text)

    @JvmField
    val getHelp: TextView = find(R.id.get_help)

    @JvmField
    val termsAndCondition: TextView = find(R.id.terms_and_condition)

    @JvmField
    val privacyPolicy: TextView = find(R.id.privacy_policy)

    @JvmField
    val aboutBibleTag: TextView = find(R.id.about_bible_tag)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ActivityHelpCenterBinding(inflate(inflater, R.layout.activity_help_center, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = ActivityHelpCenterBinding(view)
    }
}
