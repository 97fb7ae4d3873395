/*
 * Collects the views of fragment_register in the constructor. These are a nested toolbar binding;
 * four inputs (nick name, email, password and confirmation), each with its TextInputLayout; a
 * login text; a register button; and a progress bar. Lookups run in declaration order against the
 * root and throw on a missing id or a mismatched class, so all fields are non-null afterwards.
 */
package com.quarinor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.quarinor.R

/** Binding of layout fragment_register. */
class FragmentRegisterBinding(root: View) : BaseBinding(root) {
    /**
     * Built first, from the view with id toolbar.
     */
    @JvmField
    val toolbar: CustomToolbarBinding = CustomToolbarBinding.bind(find(R.id.toolbar))

    @JvmField
    val nickName: TextInputEditText = find(R.id.nick_name)

    @JvmField
    val nickNameLayout: TextInputLayout = find(R.id.nick_name_layout)

    @JvmField
    val email: TextInputEditText = find(R.id.email)

    @JvmField
    val emailLayout: TextInputLayout = find(R.id.email_layout)

    @JvmField
    val password: TextInputEditText = find(R.id.password)

    @JvmField
    val passwordLayout: TextInputLayout = find(R.id.password_layout)

    /**
     * Nothing here compares this field with password; the binding only finds the views.
     */
    @JvmField
    val confirmationPassword: TextInputEditText = find(R.id.confirmation_password)

    @JvmField
    val confirmationPasswordLayout: TextInputLayout = find(R.id.confirmation_password_layout)

    @JvmField
    val loginText: TextView = find(R.id.login_text)

    @JvmField
    val registerBtn: Button = find(R.id.register_btn)

    @JvmField
    val loadingPb: ProgressBar = find(R.id.loading_pb)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentRegisterBinding(inflate(inflater, R.layout.fragment_register, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = FragmentRegisterBinding(view)
    }
}
