/*
 * Holds a timeline row's view binding and the context of its root view for use while binding.
 */
package com.quarinor.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.quarinor.databinding.DatesItemLayoutBinding

class DatesViewHolder(val binding: DatesItemLayoutBinding) : RecyclerView.ViewHolder(binding.root) {
    val context: Context = binding.root.context
}
