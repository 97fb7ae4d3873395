/*
 * Shows clauses in a RecyclerView, each as a gray vertical progress bar labelled with its clause
 * value. A tap is passed to a ClausesClickListener. Item count and binding read mData, the list
 * given to the constructor.
 */
package com.quarinor.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.quarinor.databinding.VerticalProgressBarItemGrayBinding
import com.quarinor.model.response.success.Clause

class ClausesAdapter(
    data: List<Clause>,
    val clausesClickListener: ClausesClickListener
) : ListAdapter<Clause, ClausesViewHolder>(ClauseDiffCallback) {
    val mData: List<Clause> = data

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClausesViewHolder {
        // With clipChildren off, rows may draw outside their bounds inside the parent.
        parent.clipChildren = false
        val binding = VerticalProgressBarItemGrayBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ClausesViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ClausesViewHolder, position: Int) {
        val item = mData[position]
        holder.binding.apply {
            tv.text = item.clause.toString()
            // toInt drops the fraction, so a progress of 42.9 shows as 42.
            pb.progress = item.progress.toInt()
        }
        holder.itemView.setOnClickListener {
            // The listener reads mData at the position captured when the row was bound.
            clausesClickListener.clickListener(mData[position])
        }

    }

    /**
     * Items count as the same when they are equal, while contents are compared only by
     * scriptureId.
     */
    companion object ClauseDiffCallback : DiffUtil.ItemCallback<Clause>() {

        override fun areItemsTheSame(oldItem: Clause, newItem: Clause): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: Clause, newItem: Clause): Boolean {
            return oldItem.scriptureId == newItem.scriptureId
        }
    }
}
