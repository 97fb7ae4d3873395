/*
 * Stores one string in default shared preferences with apply, so the write completes
 * asynchronously.
 */
package com.quarinor.util

import android.content.Context
import androidx.preference.PreferenceManager

class PreferenceUtil {

    fun setData(context: Context, key: String, data: String?) {
        PreferenceManager.getDefaultSharedPreferences(
            context
        ).edit()
            .putString(key, data).apply()
    }


}
