/*
 * Wraps the root of activity_account_setting without looking up any child views. inflate builds a
 * new root for it, and bind wraps one that already exists.
 */
package com.quarinor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quarinor.R

/** Binding of layout activity_account_setting. */
class ActivityAccountSettingBinding(root: View) : BaseBinding(root) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ActivityAccountSettingBinding(inflate(inflater, R.layout.activity_account_setting, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = ActivityAccountSettingBinding(view)
    }
}
