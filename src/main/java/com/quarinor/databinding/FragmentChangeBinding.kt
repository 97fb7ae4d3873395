/*
 * Finds the toolbar, email field, save button and progress bar of fragment_change once at
 * construction, so each field is ready and non-null. inflate builds a new root first; bind reuses
 * an existing one.
 */
package com.quarinor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import com.quarinor.R

/** Binding of layout fragment_change. */
class FragmentChangeBinding(root: View) : BaseBinding(root) {
    @JvmField
    val toolbar: CustomToolbarBinding = CustomToolbarBinding.bind(find(R.id.toolbar))

    /**
     * A plain EditText, unlike the TextInputEditText used for email in the enter, register and
     * forgot password bindings.
     */
    @JvmField
    val email: EditText = find(R.id.email)

    @JvmField
    val saveBtn: Button = find(R.id.save_btn)

    @JvmField
    val loadingPb: ProgressBar = find(R.id.loading_pb)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentChangeBinding(inflate(inflater, R.layout.fragment_change, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = FragmentChangeBinding(view)
    }
}
