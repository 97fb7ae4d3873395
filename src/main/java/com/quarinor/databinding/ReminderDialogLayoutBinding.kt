/*
 * Wraps its dialog layout and exposes the two EditText fields, time and note, which are looked up
 * by id when the binding is built.
 */
package com.quarinor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.quarinor.R

/** Binding of layout reminder_dialog_layout. */
class ReminderDialogLayoutBinding(root: View) : BaseBinding(root) {
    @JvmField
    val time: EditText = find(R.id.time)

    @JvmField
    val note: EditText = find(R.id.note)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ReminderDialogLayoutBinding(inflate(inflater, R.layout.reminder_dialog_layout, parent, attachToParent))

        // Shorthand that inflates with a null parent and attachToParent false, so the returned
        // root is not attached to any view group until a caller places it.
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun bind(view: View) = ReminderDialogLayoutBinding(view)
    }
}
