/*
 * Finds the Toolbar of custom_toolbar under the given root. The other bindings build one from
 * their toolbar view, so its search stays inside that view.
 */
package com.quarinor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.quarinor.R

/** Binding of layout custom_toolbar. */
class CustomToolbarBinding(root: View) : BaseBinding(root) {
    @JvmField
    val customToolbar: Toolbar = find(R.id.custom_toolbar)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            CustomToolbarBinding(inflate(inflater, R.layout.custom_toolbar, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = CustomToolbarBinding(view)
    }
}
