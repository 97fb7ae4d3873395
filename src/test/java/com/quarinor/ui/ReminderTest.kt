/*
 * Robolectric tests for reminders, covering ReminderActivity's list and dialogs, ReminderService,
 * which schedules alarms, and AlarmReceiver, which posts the notification. Results are checked
 * through reminderDao and the shadow AlarmManager and NotificationManager. Adding a reminder goes
 * add button, reminder dialog, time picker, then OK, and the main looper is idled after each click
 * so the next dialog exists and the click listeners have run. The activity only records a start of
 * ReminderService, and runStartedService takes that recorded intent and runs the service so an
 * alarm gets scheduled. Unlike the other screen tests, no sign-in is needed.
 */
package com.quarinor.ui

import android.app.AlarmManager
import android.app.TimePickerDialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.quarinor.R
import com.quarinor.model.db.AppDatabase
import com.quarinor.receiver.AlarmReceiver
import com.quarinor.service.ReminderService
import com.quarinor.tearDownApp
import com.quarinor.ui.activity.ReminderActivity
import com.quarinor.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks AppDatabase.getInstance afresh for the DAO.
     */
    private val reminders get() = AppDatabase.getInstance(app).reminderDao()
    /**
     * The shadow of the system AlarmManager, which records scheduled alarms for inspection.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @After
    fun close() = tearDownApp()

    /** A minute from now, today (waiting out the last minute of a day). */
    private fun laterToday(): Calendar {
        // Adding a minute at 23:59 would roll into tomorrow, say 23:59:40 to 00:00 next day, while
        // the picker takes only hour and minute and would give today's 00:00, already past; so the
        // loop sleeps until midnight has passed.
        while (Calendar.getInstance()[Calendar.HOUR_OF_DAY] == 23 && Calendar.getInstance()[Calendar.MINUTE] == 59) Thread.sleep(1000)
        // Seconds and milliseconds are zeroed so the result matches a time picked to the minute,
        // which is what the alarm check compares against.
        return Calendar.getInstance().apply { add(Calendar.MINUTE, 1); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
    }

    /** Runs the service the activity started, as Android would. */
    private fun runStartedService() {
        // Takes the oldest service start recorded since the last clear; it fails below if that
        // start was not ReminderService.
        val started = shadowOf(app).nextStartedService
        assertEquals(ReminderService::class.java.name, started.component!!.className)
        // Builds the service with the recorded intent and runs onCreate, then onStartCommand with
        // flags 0 and start id 1, as the system would after startService.
        Robolectric.buildService(ReminderService::class.java, started).create().startCommand(0, 1)
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the click posted to the main thread, such as closing the dialog and
        // saving.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Adds a reminder through the add button's dialog, picking [time] in the time picker. */
    private fun addReminder(activity: ReminderActivity, time: Calendar, note: String) {
        activity.findViewById<android.view.View>(R.id.add_button)!!.performClick()
        val reminderDialog = dialog()
        // Clicking the time field opens a TimePickerDialog over the reminder dialog.
        reminderDialog.findViewById<EditText>(R.id.time)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After the idle, the latest dialog is the picker; the reminder dialog stays referenced
        // through reminderDialog.
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        // updateTime sets the picker to the chosen hour and minute before its OK is pressed.
        picker.updateTime(time[Calendar.HOUR_OF_DAY], time[Calendar.MINUTE])
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        reminderDialog.findViewById<EditText>(R.id.note)!!.setText(note)
        reminderDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun row(activity: ReminderActivity): RecyclerView.ViewHolder {
        val list = activity.findViewById<RecyclerView>(R.id.reminder_rv)!!
        // Rows are bound after layout, so the first one may not exist at once.
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        return list.findViewHolderForAdapterPosition(0)!!
    }

    @Test
    fun addingAReminderListsStoresAndSchedulesIt() {
        val activity = Robolectric.buildActivity(ReminderActivity::class.java).setup().get()
        // Clears service starts recorded during setup, so runStartedService sees the one caused by
        // adding the reminder.
        shadowOf(app).clearStartedServices()
        val time = laterToday()
        addReminder(activity, time, "Read Psalms")
        // The stored time is zero-padded hours and minutes, for example 7:05 is stored as "07:05",
        // with the note beside it.
        assertEquals(listOf("%02d:%02d".format(time[Calendar.HOUR_OF_DAY], time[Calendar.MINUTE]) to "Read Psalms"),
            reminders.getData().map { it.time to it.note })
        assertEquals("Read Psalms", row(activity).itemView.findViewById<android.widget.TextView>(R.id.note)!!.text.toString())
        // The alarm exists only after the service the activity started has run.
        runStartedService()
        // Both sides are divided by 1000, so the alarm must fall in the same second as the picked
        // minute.
        assertEquals(time.timeInMillis / 1000, alarms.nextScheduledAlarm!!.triggerAtTime / 1000)
    }

    @Test
    fun switchingEditingAndDeletingAreStored() {
        // Inserted before launch, so the list shows this active 06:30 reminder as its first row.
        reminders.insert(com.quarinor.model.Reminder("06:30", "Morning", true))
        val activity = Robolectric.buildActivity(ReminderActivity::class.java).setup().get()
        val switch = row(activity).itemView.findViewById<SwitchCompat>(R.id.is_active)!!
        // Each switch click is stored at once, with no looper idling, and two clicks bring it back
        // to active.
        switch.performClick()
        assertEquals(false, reminders.getData()[0].isActive)
        switch.performClick()
        assertEquals(true, reminders.getData()[0].isActive)

        // Clicking a row opens its edit dialog; only the note changes, so the time stays 06:30.
        row(activity).itemView.performClick()
        dialog().findViewById<EditText>(R.id.note)!!.setText("Morning prayer")
        ok()
        assertEquals(listOf("06:30" to "Morning prayer"), reminders.getData().map { it.time to it.note })

        // A long click asks for confirmation, and OK deletes the reminder from the database.
        row(activity).itemView.performLongClick()
        ok()
        assertTrue(reminders.getData().isEmpty())
    }

    @Test
    fun theAlarmPostsTheNotificationWithTheNote() {
        val time = laterToday()
        // Stored with a time one minute ahead, in the same zero-padded format the add dialog
        // produces.
        reminders.insert(com.quarinor.model.Reminder("%02d:%02d".format(time[Calendar.HOUR_OF_DAY], time[Calendar.MINUTE]), "Evening psalm", true))
        // Starts ReminderService directly with a plain intent instead of through the activity.
        fun schedule() = Robolectric.buildService(ReminderService::class.java, Intent(app, ReminderService::class.java)).create().startCommand(0, 1)
        schedule()
        // A note edited after the alarm was first set reaches the alarm set again.
        reminders.update(reminders.getData()[0].apply { note = "Evening reading" })
        schedule()
        // The alarm the second run of the service scheduled.
        val alarm = alarms.nextScheduledAlarm!!
        // Delivers the intent saved in the alarm's PendingIntent straight to AlarmReceiver, rather
        // than waiting for the trigger time.
        AlarmReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
        // single fails unless exactly one notification was posted, so the two scheduling runs do
        // not lead to two notifications.
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        // The notification must go to the channel with this id.
        assertEquals("com.bibletag.receiver.alarm", notification.channelId)
        assertEquals("Evening reading", shadowOf(notification).contentText)
    }
}
