/*
 * Turns a reminder alarm broadcast into a notification. onReceive reads the title, text and
 * reminder id from the intent extras and looks the reminder up through AppDatabase. Only when the
 * stored reminder is active does it post a notification that opens MainActivity and then start
 * ReminderService. A broadcast without a Title extra does nothing.
 */
package com.quarinor.receiver

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.quarinor.R
import com.quarinor.model.db.AppDatabase
import com.quarinor.service.ReminderService
import com.quarinor.ui.activity.MainActivity
import timber.log.Timber

class AlarmReceiver : BroadcastReceiver() {
    var mNotificationManager: NotificationManager? = null

    //Comment [quarinor] This override method is used to receive reminder notification broadcast
    override fun onReceive(context: Context?, intent: Intent?) {
        Timber.tag("AlarmReceiver").i("Receiver")
        // The notification manager is fetched again on every broadcast and kept in the field.
        mNotificationManager = context?.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
        if (intent?.getStringExtra("Title") != null) {
            val title = intent.getStringExtra("Title")
            val description = intent.getStringExtra("Text")
            // A missing extra yields id 0, which is then used both for the database lookup and as
            // the notification id.
            val reminderId = intent.getIntExtra("NotificationId", 0)
            val reminderData = AppDatabase.getInstance(context).reminderDao().getData(reminderId)
            // Indexing element 0 requires at least one stored row for this id, and only that first
            // row's isActive flag is read.
            if (reminderData[0].isActive) {
                val intentNotify = Intent(context, MainActivity::class.java).apply {
                    // These flags start MainActivity as the only activity in a fresh task.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                val pendingIntent: PendingIntent =
                    PendingIntent.getActivity(
                        context,
                        0,
                        intentNotify,
                        0
                    )
                val builder = NotificationCompat.Builder(context, "com.bibletag.receiver.alarm")
                    .setSmallIcon(R.drawable.ic_reminder)
                    .setContentTitle(title ?: "")
                    .setContentText(description ?: "")
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                builder.setDefaults(Notification.DEFAULT_ALL)
                // The reminder id doubles as the notification id, so a later alarm for the same
                // reminder replaces the notification still shown.
                mNotificationManager?.notify(reminderId, builder.build())
                // The service is started only after an active reminder has been posted.
                context.startService(Intent(context, ReminderService::class.java))
            }
        }
    }
}
