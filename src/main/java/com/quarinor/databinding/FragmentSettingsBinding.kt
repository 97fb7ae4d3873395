/*
 * Holds typed references to the views of its layout, so callers reach them without repeated
 * lookups. Every field is resolved once, while the constructor runs, by calling find with a layout
 * id on the root passed to BaseBinding. The root must therefore already hold those views before
 * construction. The companion offers two entry points that both end in this constructor: inflate
 * first builds the view tree from R.layout.fragment_settings, while bind wraps a view the caller
 * already has.
 */
package com.quarinor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.quarinor.R

/** Binding of layout fragment_settings. */
class FragmentSettingsBinding(root: View) : BaseBinding(root) {
    @JvmField
    val name: TextView = find(R.id.name)

    @JvmField
    val email: TextView = find(R.id.email)

    @JvmField
    val lastSync: TextView = find(R.id.last_sync)

    @JvmField
    val authBtn: LinearLayout = find(R.id.auth_btn)

    @JvmField
    val loginBtn: Button = find(R.id.login_btn)

    @JvmField
    val registerBtn: Button = find(R.id.register_btn)

    @JvmField
    val accountSetting: TextView = find(R.id.account_setting)

    @JvmField
    val reminder: TextView = find(R.id.reminder)

    @JvmField
    val changeLanguage: TextView = find(R.id.change_language)

    @JvmField
    val colorTheme: TextView = find(R.id.color_theme)

    @JvmField
    val helpCenter: TextView = find(R.id.help_center)

    @JvmField
    val share: TextView = find(R.id.share)

    @JvmField
    val rateAndReview: TextView = find(R.id.rate_and_review)

    @JvmField
    val resetProgress: TextView = find(R.id.reset_progress)

    @JvmField
    val logout: TextView = find(R.id.logout)

    @JvmField
    val loadingPb: ProgressBar = find(R.id.loading_pb)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentSettingsBinding(inflate(inflater, R.layout.fragment_settings, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = FragmentSettingsBinding(view)
    }
}
