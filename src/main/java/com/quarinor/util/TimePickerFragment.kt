/*
 * Wraps the platform TimePickerDialog in a DialogFragment, so the fragment manager shows and
 * dismisses it.
 */
package com.quarinor.util

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.util.Calendar

/**
 * A 24-hour time picker opened at the current time; the chosen time goes to [listener].
 */
class TimePickerFragment(private val listener: TimePickerDialog.OnTimeSetListener) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Calendar.getInstance reads the current moment in the default time zone, and HOUR_OF_DAY
        // runs 0 to 23, so at 9 pm the picker opens on 21.
        val now = Calendar.getInstance()
        return TimePickerDialog(requireContext(), listener, now[Calendar.HOUR_OF_DAY], now[Calendar.MINUTE], true)
    }
}
