/*
 * Application subclass; extending MultiDexApplication enables multidex loading, and onCreate adds
 * nothing beyond the parent's startup.
 */
package com.quarinor

import androidx.multidex.MultiDexApplication

class QuariNor : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
    }
}
