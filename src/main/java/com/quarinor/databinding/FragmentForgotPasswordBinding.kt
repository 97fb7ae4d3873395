/*
 * Looks up the toolbar, email input and its layout, next button and progress bar of
 * fragment_forgot_password once, when the binding is constructed. inflate creates a fresh root;
 * bind wraps one already made.
 */
package com.quarinor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.quarinor.R

/** Binding of layout fragment_forgot_password. */
class FragmentForgotPasswordBinding(root: View) : BaseBinding(root) {
    /**
     * A nested binding searched only inside the toolbar view, so its custom_toolbar lookup cannot
     * match a view elsewhere.
     */
    @JvmField
    val toolbar: CustomToolbarBinding = CustomToolbarBinding.bind(find(R.id.toolbar))

    @JvmField
    val email: TextInputEditText = find(R.id.email)

    @JvmField
    val emailLayout: TextInputLayout = find(R.id.email_layout)

    @JvmField
    val nextBtn: Button = find(R.id.next_btn)

    @JvmField
    val loadingPb: ProgressBar = find(R.id.loading_pb)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentForgotPasswordBinding(inflate(inflater, R.layout.fragment_forgot_password, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = FragmentForgotPasswordBinding(view)
    }
}
