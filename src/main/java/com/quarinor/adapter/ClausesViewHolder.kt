/*
 * Holds the binding for one gray progress-bar row and uses its root as the item view.
 */
package com.quarinor.adapter

import androidx.recyclerview.widget.RecyclerView
import com.quarinor.databinding.VerticalProgressBarItemGrayBinding

class ClausesViewHolder(val binding: VerticalProgressBarItemGrayBinding) :
    RecyclerView.ViewHolder(binding.root) {

}
