/*
 * Gathers the back button, scripture and testament texts, two progress bars and the clauses list
 * of fragment_clauses when the binding is created. Every lookup must match a view of the declared
 * class, or construction throws.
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

/** Binding of layout fragment_clauses. */
class FragmentClausesBinding(root: View) : BaseBinding(root) {
    @JvmField
    val backButton: ImageView = find(R.id.back_button)

    @JvmField
    val scriptureText: TextView = find(R.id.scripture_text)

    @JvmField
    val testamentText: TextView = find(R.id.testament_text)

    /**
     * Two ProgressBar fields exist, progressBar and loadingPb, each under its own id and found
     * independently.
     */
    @JvmField
    val progressBar: ProgressBar = find(R.id.progress_bar)

    @JvmField
    val clausesRv: RecyclerView = find(R.id.clauses_rv)

    @JvmField
    val loadingPb: ProgressBar = find(R.id.loading_pb)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentClausesBinding(inflate(inflater, R.layout.fragment_clauses, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = FragmentClausesBinding(view)
    }
}
