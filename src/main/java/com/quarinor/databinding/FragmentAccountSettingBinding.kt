/*
 * Collects the views of fragment_account_setting in the constructor. These are a nested toolbar
 * binding, an image, text rows for the profile fields and change password, a save button and a
 * progress bar. Each lookup runs once against the root and throws on a missing id, so every field
 * is non-null afterwards.
 */
package com.quarinor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.quarinor.R

/** Binding of layout fragment_account_setting. */
class FragmentAccountSettingBinding(root: View) : BaseBinding(root) {
    @JvmField
    val toolbar: CustomToolbarBinding = CustomToolbarBinding.bind(find(R.id.toolbar))

    @JvmField
    val img: ImageView = find(R.id.img)

    @JvmField
    val nickName: TextView = find(R.id.nick_name)

    @JvmField
    val fullName: TextView = find(R.id.full_name)

    @JvmField
    val country: TextView = find(R.id.country)

    @JvmField
    val email: TextView = find(R.id.email)

    @JvmField
    val gender: TextView = find(R.id.gender)

    @JvmField
    val birthDate: TextView = find(R.id.birth_date)

    /**
     * This is a TextView, not a button; any tap handling is attached by whoever uses the binding.
     */
    @JvmField
    val changePassword: TextView = find(R.id.change_password)

    @JvmField
    val saveBtn: Button = find(R.id.save_btn)

    @JvmField
    val loadingPb: ProgressBar = find(R.id.loading_pb)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentAccountSettingBinding(inflate(inflater, R.layout.fragment_account_setting, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = FragmentAccountSettingBinding(view)
    }
}
