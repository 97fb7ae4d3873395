/*
 * Lists reminders in a RecyclerView with their time, note and an active toggle, reading the count
 * and rows from the mData list given to the constructor. Flipping the toggle writes the new state
 * into the Reminder and saves it through the holder's ReminderDao. A tap and a long press each
 * pass the row's reminder to their own ReminderClickListener.
 */
package com.quarinor.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.quarinor.databinding.ReminderItemBinding
import com.quarinor.model.Reminder

class ReminderAdapter(
    private val mData: List<Reminder>,
    private val reminderClickListener: ReminderClickListener,
    private val longReminderClickListener: ReminderClickListener
) : androidx.recyclerview.widget.ListAdapter<Reminder, RecyclerView.ViewHolder>(diffCallback) {

    companion object {
        val diffCallback = ReminderDiffCallback()


    }

    override fun getItemCount() = mData.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val reminderHolder = holder as ReminderViewHolder
        val data = mData[position]
        val binding = reminderHolder.binding
        binding.time.text = data.time
        binding.note.text = data.note
        // Drop the recycled view's listener so setting the state doesn't update another reminder
        binding.isActive.setOnCheckedChangeListener(null)
        binding.isActive.isChecked = data.isActive
        binding.isActive.setOnCheckedChangeListener { _, isChecked ->
            data.isActive = isChecked
            reminderHolder.reminderDao.update(data)
        }

        reminderHolder.itemView.setOnClickListener {
            reminderClickListener.clickListener(mData[position])
        }

        reminderHolder.itemView.setOnLongClickListener {
            longReminderClickListener.clickListener(mData[position])
            // Returning true consumes the long press, so the normal click listener does not also
            // fire.
            true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Rows may draw past the parent's bounds; attachToRoot is false because RecyclerView
        // attaches the view itself.
        parent.clipChildren = false
        val binding = ReminderItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ReminderViewHolder(binding)
    }

    class ReminderDiffCallback : DiffUtil.ItemCallback<Reminder>() {

        override fun areItemsTheSame(oldItem: Reminder, newItem: Reminder): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: Reminder, newItem: Reminder): Boolean {
            return oldItem.id == newItem.id
        }
    }
}
