/*
 * Wraps a callback that receives a tapped or long-pressed reminder.
 */
package com.quarinor.adapter

import com.quarinor.model.Reminder

class ReminderClickListener(val clickListener: (reminder: Reminder) -> Unit)
