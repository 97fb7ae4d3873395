/*
 * Finds every view of fragment_edit_account while the binding is built. These are a TextView and
 * EditText pair, a password field inside a TextInputLayout, a LinearLayout, three further password
 * EditTexts, a forgot password text, a save button, a progress bar and the toolbar binding. All
 * are looked up whether or not the screen shows them, so the layout must contain every id.
 */
package com.quarinor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.quarinor.R

/** Binding of layout fragment_edit_account. */
class FragmentEditAccountBinding(root: View) : BaseBinding(root) {
    @JvmField
    val toolbar: CustomToolbarBinding = CustomToolbarBinding.bind(find(R.id.toolbar))

    @JvmField
    val text: TextView = find(R.id.text)

    @JvmField
    val editText: EditText = find(R.id.edit_text)

    @JvmField
    val passwordLayout: TextInputLayout = find(R.id.password_layout)

    @JvmField
    val password: TextInputEditText = find(R.id.password)

    /**
     * Kept as a LinearLayout. The three password EditTexts are separate fields found under the
     * root, not through this view.
     */
    @JvmField
    val changePasswordLayout: LinearLayout = find(R.id.change_password_layout)

    @JvmField
    val oldPassword: EditText = find(R.id.old_password)

    @JvmField
    val newPassword: EditText = find(R.id.new_password)

    @JvmField
    val confirmNewPassword: EditText = find(R.id.confirm_new_password)

    @JvmField
    val forgotPasswordBtn: TextView = find(R.id.forgot_password_btn)

    @JvmField
    val saveBtn: Button = find(R.id.save_btn)

    @JvmField
    val loadingPb: ProgressBar = find(R.id.loading_pb)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentEditAccountBinding(inflate(inflater, R.layout.fragment_edit_account, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = FragmentEditAccountBinding(view)
    }
}
