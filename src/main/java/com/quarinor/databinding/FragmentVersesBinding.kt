/*
 * Gives typed access to the views of its layout: a back button image, two text views, two progress
 * bars and a RecyclerView. All are resolved by id on the root while the constructor runs. inflate
 * first builds that root from R.layout.fragment_verses, and bind reuses one that exists.
 */
package com.quarinor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quarinor.R

/** Binding of layout fragment_verses. */
class FragmentVersesBinding(root: View) : BaseBinding(root) {
    @JvmField
    val backButton: ImageView = find(R.id.back_button)

    @JvmField
    val scriptureText: TextView = find(R.id.scripture_text)

    @JvmField
    val clausesTv: TextView = find(R.id.clauses_tv)

    @JvmField
    val clausesPb: ProgressBar = find(R.id.clauses_pb)

    /**
     * The RecyclerView is only found here; no adapter or layout manager is set on it in this
     * class.
     */
    @JvmField
    val versesRv: RecyclerView = find(R.id.verses_rv)

    @JvmField
    val loadingPb: ProgressBar = find(R.id.loading_pb)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentVersesBinding(inflate(inflater, R.layout.fragment_verses, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = FragmentVersesBinding(view)
    }
}
