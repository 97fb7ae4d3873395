/*
 * Wraps one reminder row and resolves its time and note text views, plus the SwitchCompat under
 * is_active, while the constructor runs.
 */
package com.quarinor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.quarinor.R

/** Binding of layout reminder_item. */
class ReminderItemBinding(root: View) : BaseBinding(root) {
    @JvmField
    val time: TextView = find(R.id.time)

    @JvmField
    val note: TextView = find(R.id.note)

    /**
     * Only the view is held here; the switch's checked state and any listener are left to the
     * caller.
     */
    @JvmField
    val isActive: SwitchCompat = find(R.id.is_active)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ReminderItemBinding(inflate(inflater, R.layout.reminder_item, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = ReminderItemBinding(view)
    }
}
