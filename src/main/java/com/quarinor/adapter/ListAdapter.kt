/*
 * Backs an autocomplete-style list of strings: itemsAll keeps the starting items, and the filter
 * matches typed text against them case-insensitively and pushes the matches back into the adapter.
 * Filtering fills the shared suggestions list and publishes a copy of it. Publishing clears the
 * adapter and adds the matches, and getView draws each entry into the text1 TextView of the
 * viewResourceId layout.
 */
package com.quarinor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import com.quarinor.R
import java.util.Locale

class ListAdapter(
    context: Context,
    private val viewResourceId: Int,
    private val items: List<String>
) : ArrayAdapter<String>(context, viewResourceId, items) {

    /**
     * Snapshot of the constructor items taken in init, so filtering still sees the full set after
     * publishResults has cleared the adapter.
     */
    private val itemsAll: MutableList<String> = mutableListOf()

    private val suggestions: MutableList<String> = mutableListOf()

    init {
        itemsAll.addAll(items)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var v = convertView
        if (v == null) {
            val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            v = vi.inflate(viewResourceId, null)
        }

        val item = items[position]

        val name = v?.findViewById<View>(R.id.text1) as TextView
        name.text = item
        return v!!
    }

    private var nameFilter: Filter = object : Filter() {

        override fun convertResultToString(resultValue: Any): CharSequence {
            return resultValue as String
        }

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filterResults = FilterResults()
            if (constraint != null) {
                suggestions.clear()
                // Both sides are lowercased in the Indonesian locale, so "Ab" matches "cab"; a
                // null constraint leaves the result values null and the count 0.
                suggestions += itemsAll.filter { it.lowercase(Locale("in", "ID")).contains(constraint.toString().lowercase(Locale("in", "ID"))) }
                // A copy is published, so the next filtering never changes a list the UI reads.
                filterResults.values = ArrayList(suggestions)
                filterResults.count = suggestions.size
            }
            return filterResults
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {

            if (results != null && results.values != null) {

                val filteredList = results.values as List<String>

                // A filter with no matches leaves the shown list as it was instead of clearing it.
                if (results.count > 0) {
                    clear()
                    addAll(filteredList)
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun getFilter(): Filter {
        return nameFilter
    }
}
