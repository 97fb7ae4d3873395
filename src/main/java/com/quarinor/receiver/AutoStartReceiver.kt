package com.quarinor.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * onReceive has an empty body, so every broadcast delivered here is ignored.
 */
class AutoStartReceiver : BroadcastReceiver() {
    //Comment [quarinor] This override method is used to receive auto start notification broadcast
    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
