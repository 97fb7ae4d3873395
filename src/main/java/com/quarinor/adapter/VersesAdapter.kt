/*
 * Shows each Verse as a row with its verse number and an inner circle tinted by read state. The
 * row count and bound items come from mData, not from a list given to submitList;
 * onCreateViewHolder inflates a VerseViewHolder that onBindViewHolder fills.
 */
package com.quarinor.adapter

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.quarinor.R
import com.quarinor.databinding.VersesItemLayoutBinding
import com.quarinor.model.response.success.Verse
import com.quarinor.util.getColorFromAttr

class VersesAdapter(val mData: List<Verse>) :
    ListAdapter<Verse, RecyclerView.ViewHolder>(VerseDiffCallback) {

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = (holder as VerseViewHolder)
        val verse = mData[position]
        with(h.binding) {
            tv.text = verse.verseNumber.toString()

            // mutate() keeps the recolor on this row's drawable instead of the state shared by
            // drawables from the same resource; the cast needs innerCircle to hold a
            // GradientDrawable. Both branches set a color, so a recycled row never keeps its
            // previous tint.
            if (verse.isRead){
                (innerCircle.drawable.mutate() as GradientDrawable).setColor(h.context.getColorFromAttr(R.attr.colorAccent))
            } else {
                (innerCircle.drawable.mutate() as GradientDrawable).setColor(ContextCompat.getColor(h.context, R.color.colorLightGray))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        parent.setClipChildren(false)
        val binding = VersesItemLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VerseViewHolder(binding)
    }

    companion object VerseDiffCallback : DiffUtil.ItemCallback<Verse>() {
        override fun areItemsTheSame(oldItem: Verse, newItem: Verse): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: Verse, newItem: Verse): Boolean {
            return oldItem.id == newItem.id
        }
    }
}
