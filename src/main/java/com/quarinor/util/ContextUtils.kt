/*
 * Wraps a base Context without overriding anything, so calls reach the base.
 */
package com.quarinor.util

import android.content.Context
import android.content.ContextWrapper

class ContextUtils(base: Context) : ContextWrapper(base) {

}
