/*
 * Wraps the root of its layout and keeps the single ImageView found under it by id. inflate
 * creates that root from the layout resource first, while bind wraps a view the caller already
 * holds.
 */
package com.quarinor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.quarinor.R

/** Binding of layout fragment_splash. */
class FragmentSplashBinding(root: View) : BaseBinding(root) {
    @JvmField
    val img: ImageView = find(R.id.img)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentSplashBinding(inflate(inflater, R.layout.fragment_splash, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = FragmentSplashBinding(view)
    }
}
