/*
 * Shows each Scripture as a row, with its abbreviation as text and its progress in a progress bar,
 * and reports row taps to the given ScriptClickListener. onCreateViewHolder inflates a
 * ScripturesViewHolder and onBindViewHolder fills it; both the row count and the bound items are
 * read from mData.
 */
package com.quarinor.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.quarinor.databinding.VerticalProgressBarItemBinding
import com.quarinor.model.response.success.Scripture

class ScripturesAdapter(var mData: List<Scripture>, val scriptClickListener: ScriptClickListener) :
    ListAdapter<Scripture, RecyclerView.ViewHolder>(ScriptureDiffCallback) {

    /**
     * The count comes from mData, so the rows follow that list rather than one handed to
     * submitList.
     */
    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as ScripturesViewHolder
        val scripture = mData[position]
        with(h.binding) {
            this.tv.text = scripture.abbreviation
            this.pb.progress = scripture.progress.toInt()
        }

        h.itemView.setOnClickListener {
            scriptClickListener.clickListener(mData[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Lets rows draw outside their own bounds inside the list; repeating it for each new
        // holder has no further effect.
        parent.setClipChildren(false)
        val binding = VerticalProgressBarItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ScripturesViewHolder(binding)
    }

    companion object ScriptureDiffCallback : DiffUtil.ItemCallback<Scripture>() {
        override fun areItemsTheSame(oldItem: Scripture, newItem: Scripture): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: Scripture, newItem: Scripture): Boolean {
            return oldItem.id == newItem.id
        }
    }
}
