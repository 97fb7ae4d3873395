/*
 * Holds a reminder's time, note and active flag; equality and hashCode cover those three but not
 * id, so reminders that differ only in id are equal.
 */
package com.quarinor.model

class Reminder(var time: String, var note: String, var isActive: Boolean) {
    var id: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is Reminder) {
            return false
        }
        return time == other.time
                && note == other.note
                && isActive == other.isActive
    }

    override fun hashCode(): Int {
        var result = time.hashCode()
        result = 31 * result + note.hashCode()
        // The flag adds 1 when active and 0 otherwise.
        result = 31 * result + if (isActive) 1 else 0
        return result
    }

    override fun toString(): String = "Reminder(time=$time, note=$note, isActive=$isActive)"
}
