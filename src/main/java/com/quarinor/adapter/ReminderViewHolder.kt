/*
 * Holds a reminder row's binding, its root view's context, and a ReminderDao from AppDatabase that
 * the adapter's toggle uses to save a reminder's active state.
 */
package com.quarinor.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.quarinor.databinding.ReminderItemBinding
import com.quarinor.model.db.AppDatabase
import com.quarinor.model.db.ReminderDao

class ReminderViewHolder(val binding: ReminderItemBinding) : RecyclerView.ViewHolder(binding.root) {
    val context: Context = binding.root.context
    val reminderDao: ReminderDao = AppDatabase.getInstance(context).reminderDao()
}
