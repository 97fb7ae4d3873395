/*
 * Collects the views of its layout, each looked up once by id while the constructor runs. The
 * toolbar is not a plain view: the view found under R.id.toolbar is wrapped by
 * CustomToolbarBinding.bind, so its own children are resolved as part of building this binding.
 * inflate creates the root from R.layout.fragment_verification, and bind wraps an existing one.
 */
package com.quarinor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.quarinor.R

/** Binding of layout fragment_verification. */
class FragmentVerificationBinding(root: View) : BaseBinding(root) {
    @JvmField
    val toolbar: CustomToolbarBinding = CustomToolbarBinding.bind(find(R.id.toolbar))

    @JvmField
    val emailText: TextView = find(R.id.email_text)

    /**
     * et1 to et6 are six separate EditText views with one id each; nothing in this class groups or
     * orders them, so code that joins their text has to list all six itself.
     */
    @JvmField
    val et1: EditText = find(R.id.et1)

    @JvmField
    val et2: EditText = find(R.id.et2)

    @JvmField
    val et3: EditText = find(R.id.et3)

    @JvmField
    val et4: EditText = find(R.id.et4)

    @JvmField
    val et5: EditText = find(R.id.et5)

    @JvmField
    val et6: EditText = find(R.id.et6)

    @JvmField
    val verifyBtn: Button = find(R.id.verify_btn)

    @JvmField
    val resendText: TextView = find(R.id.resend_text)

    @JvmField
    val loadingPb: ProgressBar = find(R.id.loading_pb)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentVerificationBinding(inflate(inflater, R.layout.fragment_verification, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = FragmentVerificationBinding(view)
    }
}
