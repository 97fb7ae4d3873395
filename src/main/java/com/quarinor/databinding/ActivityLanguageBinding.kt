/*
 * Finds the controls of activity_language as the binding is constructed. These are two radio
 * groups, each with an en and an in button, an apply button, a progress bar and a nested toolbar
 * binding. Every lookup must succeed, or construction throws.
 */
package com.quarinor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import com.quarinor.R

/** Binding of layout activity_language. */
class ActivityLanguageBinding(root: View) : BaseBinding(root) {
    /**
     * Its lookups are confined to the toolbar view's subtree, so a matching id elsewhere in the
     * layout is not picked up there.
     */
    @JvmField
    val toolbar: CustomToolbarBinding = CustomToolbarBinding.bind(find(R.id.toolbar))

    @JvmField
    val contentLanguage: RadioGroup = find(R.id.content_language)

    @JvmField
    val enContent: RadioButton = find(R.id.en_content)

    @JvmField
    val inContent: RadioButton = find(R.id.in_content)

    @JvmField
    val appsLanguage: RadioGroup = find(R.id.apps_language)

    @JvmField
    val enApps: RadioButton = find(R.id.en_apps)

    @JvmField
    val inApps: RadioButton = find(R.id.in_apps)

    @JvmField
    val applyButton: Button = find(R.id.apply_button)

    @JvmField
    val loadingPb: ProgressBar = find(R.id.loading_pb)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ActivityLanguageBinding(inflate(inflater, R.layout.activity_language, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = ActivityLanguageBinding(view)
    }
}
