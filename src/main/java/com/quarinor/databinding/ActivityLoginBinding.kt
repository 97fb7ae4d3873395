/*
 * Binds activity_login without finding any child views. inflate builds and wraps a fresh root;
 * bind wraps an existing one, such as the one the mapper passes in.
 */
package com.quarinor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quarinor.R

/** Binding of layout activity_login. */
class ActivityLoginBinding(root: View) : BaseBinding(root) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ActivityLoginBinding(inflate(inflater, R.layout.activity_login, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = ActivityLoginBinding(view)
    }
}
