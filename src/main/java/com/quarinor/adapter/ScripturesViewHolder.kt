package com.quarinor.adapter

import androidx.recyclerview.widget.RecyclerView
import com.quarinor.databinding.VerticalProgressBarItemBinding

/**
 * Keeps the binding so that bind calls reach tv and pb without findViewById; binding.root is the
 * row view that RecyclerView recycles.
 */
class ScripturesViewHolder(val binding: VerticalProgressBarItemBinding) : RecyclerView.ViewHolder(binding.root)
