/*
 * Schedules a wake-up alarm for each active reminder stored in the database whose "HH:mm" time is
 * still ahead today, and registers a high-importance notification channel on Android O and later.
 * Each alarm is a PendingIntent broadcast to AlarmReceiver that carries the reminder's note and
 * id. All of this happens in onStart. When the service is destroyed or its task is removed, it
 * sends an explicit broadcast to AutoStartReceiver with FromService set to true.
 */
package com.quarinor.service

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.IBinder

import com.quarinor.model.db.AppDatabase
import com.quarinor.receiver.AlarmReceiver
import com.quarinor.receiver.AutoStartReceiver

import java.util.Calendar

import timber.log.Timber

class ReminderService: Service() {

    /**
     * Log tag used for every Timber call in this service.
     */
    val tag = ReminderService::class.java.simpleName
    var mNotificationManager: NotificationManager? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        super.onDestroy()
        Timber.tag(tag).d("onDestroy")
        sendBroadcast(
            Intent(applicationContext, AutoStartReceiver::class.java)
                .putExtra("FromService", true)
        )
    }

    override fun onStart(intent: Intent?, startid: Int) {
        // mNotificationManager is responsible to post the notifications in the phone
        mNotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Reads every stored reminder synchronously; an empty list gives zero-length arrays and
        // schedules nothing.
        val data = AppDatabase.getInstance(this).reminderDao().getData()
        // Both arrays are indexed by the reminder's position in data.
        val manager = arrayOfNulls<AlarmManager>(data.size)
        val intentArray = arrayOfNulls<Intent>(data.size)
        for (i in data.indices) {
            intentArray[i] = Intent(this, AlarmReceiver::class.java)
                .putExtra("Title", "QuariNor")
                .putExtra("Text", data[i].note)
                .putExtra("NotificationId", data[i].id)

            // The request code is the reminder id, so each reminder gets its own PendingIntent.
            // Running again with the same id targets the alarm set last time, and
            // FLAG_UPDATE_CURRENT gives it the current note.
            val pendingIntent = PendingIntent.getBroadcast(
                this,
                data[i].id,
                intentArray[i]!!,
                PendingIntent.FLAG_UPDATE_CURRENT
            )

            // reminder time is stored as "HH:mm"
            val calendar: Calendar = Calendar.getInstance()
            // "07:30" gives hour 7 and minute 30; with no colon, both substringBefore and
            // substringAfter return the whole string, so "7" becomes 07:07, and any non-numeric
            // part throws NumberFormatException out of onStart.
            calendar.set(Calendar.HOUR_OF_DAY, data[i].time.substringBefore(":").toInt())
            calendar.set(Calendar.MINUTE, data[i].time.substringAfter(":").toInt())
            // The date stays today and the milliseconds stay those of the current moment, because
            // Calendar.getInstance starts from now and only hour, minute and second are replaced.
            calendar.set(Calendar.SECOND, 0)

            // alarmManager assists in maintaining the scheduling when
            // the app is not used or the system goes to sleep
            manager[i] =
                applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Cancelling first clears an alarm set by an earlier run under the same request code,
            // so a reminder that is now inactive or already past gets no stale alarm.
            manager[i]?.cancel(pendingIntent)
            // A past time is not moved to tomorrow: at 14:00, an active "09:15" reminder gets no
            // alarm, while "18:00" fires at 18:00 today.
            if (data[i].isActive && calendar.timeInMillis > System.currentTimeMillis()){
                // RTC_WAKEUP wakes the device at wall-clock time; on API 19 and later, set is
                // inexact, so the system may deliver the alarm late.
                manager[i]?.set(
                    AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent
                )
            }

        }

        mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // NotificationChannel exists only from API 26; creating a channel with an existing id
        // later does not change its importance, lights or vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "com.bibletag.receiver.alarm", "Stand up notification",
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.enableVibration(true)
            channel.description = "Notifies every 15 minutes to stand up and walk"
            mNotificationManager?.createNotificationChannel(channel)
        }

        Timber.tag(tag).d("onStart")
    }

    /**
     * Called when the user removes the app's task; it sends the same broadcast as onDestroy.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        Timber.tag(tag).d("onTaskRemoved")
        sendBroadcast(
            Intent(applicationContext, AutoStartReceiver::class.java)
                .putExtra("FromService", true)
        )
    }
}
