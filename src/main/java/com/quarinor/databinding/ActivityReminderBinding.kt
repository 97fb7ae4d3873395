/*
 * Builds typed handles to activity_reminder's toolbar, reminder list and add button when
 * constructed, so callers never see a null field. The nested toolbar binding is built before the
 * other two lookups.
 */
package com.quarinor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.quarinor.R

/** Binding of layout activity_reminder. */
class ActivityReminderBinding(root: View) : BaseBinding(root) {
    @JvmField
    val toolbar: CustomToolbarBinding = CustomToolbarBinding.bind(find(R.id.toolbar))

    /**
     * Only the view is found here; its adapter and layout manager are left to the caller.
     */
    @JvmField
    val reminderRv: RecyclerView = find(R.id.reminder_rv)

    @JvmField
    val addButton: FloatingActionButton = find(R.id.add_button)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ActivityReminderBinding(inflate(inflater, R.layout.activity_reminder, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = ActivityReminderBinding(view)
    }
}
