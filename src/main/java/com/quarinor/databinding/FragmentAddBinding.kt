/*
 * Gives the text input, progress bar and add button of fragment_add as typed fields found when the
 * binding is constructed. inflate makes the root; bind wraps an existing one.
 */
package com.quarinor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.MultiAutoCompleteTextView
import android.widget.ProgressBar
import com.quarinor.R

/** Binding of layout fragment_add. */
class FragmentAddBinding(root: View) : BaseBinding(root) {
    /**
     * Typed as MultiAutoCompleteTextView, so a view of another class under this id fails
     * construction.
     */
    @JvmField
    val readEdt: MultiAutoCompleteTextView = find(R.id.read_edt)

    @JvmField
    val loadingPb: ProgressBar = find(R.id.loading_pb)

    @JvmField
    val addButton: Button = find(R.id.add_button)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentAddBinding(inflate(inflater, R.layout.fragment_add, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = FragmentAddBinding(view)
    }
}
