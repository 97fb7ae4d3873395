/*
 * Builds typed fields for fragment_enter in the constructor. These are email and password inputs,
 * each with its TextInputLayout, a forgot password text, register, login and skip buttons, and a
 * progress bar. A missing id or a wrong view class throws before the binding exists.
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

/** Binding of layout fragment_enter. */
class FragmentEnterBinding(root: View) : BaseBinding(root) {
    @JvmField
    val email: TextInputEditText = find(R.id.email)

    /**
     * Both the input and its TextInputLayout are exposed, so callers can reach the layout's own
     * features, such as error text, separately from the field.
     */
    @JvmField
    val emailLayout: TextInputLayout = find(R.id.email_layout)

    @JvmField
    val password: TextInputEditText = find(R.id.password)

    @JvmField
    val passwordLayout: TextInputLayout = find(R.id.password_layout)

    @JvmField
    val forgotPasswordBtn: TextView = find(R.id.forgot_password_btn)

    @JvmField
    val registerBtn: Button = find(R.id.register_btn)

    @JvmField
    val loginBtn: Button = find(R.id.login_btn)

    @JvmField
    val skipBtn: Button = find(R.id.skip_btn)

    @JvmField
    val loadingPb: ProgressBar = find(R.id.loading_pb)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentEnterBinding(inflate(inflater, R.layout.fragment_enter, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = FragmentEnterBinding(view)
    }
}
