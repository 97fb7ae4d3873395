/*
 * Holds a verse row's binding and its root view's context, which is used for colors when binding.
 */
package com.quarinor.adapter

import androidx.recyclerview.widget.RecyclerView
import com.quarinor.databinding.VersesItemLayoutBinding

class VerseViewHolder(val binding: VersesItemLayoutBinding) : RecyclerView.ViewHolder(binding.root) {
    val context = binding.root.context
}
