/*
 * Holds the scripture list and loading bar of fragment_scriptures, both found once in the
 * constructor. inflate makes a root and bind wraps one already inflated; either throws if an id is
 * missing.
 */
package com.quarinor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.quarinor.R

/** Binding of layout fragment_scriptures. */
class FragmentScripturesBinding(root: View) : BaseBinding(root) {
    @JvmField
    val scriptRv: RecyclerView = find(R.id.script_rv)

    @JvmField
    val loadingPb: ProgressBar = find(R.id.loading_pb)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentScripturesBinding(inflate(inflater, R.layout.fragment_scriptures, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = FragmentScripturesBinding(view)
    }
}
