/*
 * Exposes the bottom navigation and floating action button of activity_main. Both are found once,
 * in the constructor, under the root. bind wraps an inflated root; inflate creates one first.
 */
package com.quarinor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.quarinor.R

/** Binding of layout activity_main. */
class ActivityMainBinding(root: View) : BaseBinding(root) {
    /**
     * A missing id throws NullPointerException while the binding is built.
     */
    @JvmField
    val bottomNavigation: BottomNavigationView = find(R.id.bottom_navigation)

    @JvmField
    val fab: FloatingActionButton = find(R.id.fab)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ActivityMainBinding(inflate(inflater, R.layout.activity_main, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = ActivityMainBinding(view)
    }
}
