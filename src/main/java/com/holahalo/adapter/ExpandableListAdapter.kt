/*
 * Feeds an ExpandableListView from a list of group keys and a map from each key to its month
 * numbers, reading both on every call rather than copying them. Group rows show the key as text
 * and child rows show a month name. A tap on a child row passes the group key and the month to the
 * listener.
 */
package com.holahalo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import androidx.preference.PreferenceManager
import java.text.DateFormatSymbols
import java.util.Locale

/**
 * The calendar's drawer: the years since joining, each opening to its months (1-based), in the
 * order given. Choosing a month calls [menuClick] with its year and month.
 */
class ExpandableListAdapter(
    private val context: Context,
    private val listDataHeader: MutableList<Int>,
    private val listChild: HashMap<Int, List<Int>>,
    private val menuClick: MenuClickListener
) : BaseExpandableListAdapter() {

    /**
     * Built once from the stored language code, with "en" as the default. A later change to that
     * preference does not reach an existing adapter.
     */
    private val monthNames = DateFormatSymbols(
        Locale(PreferenceManager.getDefaultSharedPreferences(context).getString("com.bibletag.util.RegionId", "en")!!)
    ).months

    override fun getGroupCount() = listDataHeader.size

    /**
     * A group key with no entry in the map shows no children instead of failing.
     */
    override fun getChildrenCount(groupPosition: Int) = listChild[listDataHeader[groupPosition]]?.size ?: 0

    override fun getGroup(groupPosition: Int) = listDataHeader[groupPosition]

    /**
     * Throws NullPointerException if the key has no entry. The list only asks for children that
     * getChildrenCount reported.
     */
    override fun getChild(groupPosition: Int, childPosition: Int) = listChild[listDataHeader[groupPosition]]!![childPosition]

    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()

    override fun hasStableIds() = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(android.R.layout.simple_expandable_list_item_1, parent, false)
        (view as TextView).text = getGroup(groupPosition).toString()
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(android.R.layout.simple_list_item_1, parent, false)
        // Months are 1-based: month 3 reads monthNames[2], which is March under "en".
        val month = getChild(groupPosition, childPosition)
        (view as TextView).text = monthNames[month - 1]
        // The listener is set on every bind, so a recycled row reports its current group and
        // month, not those of the row it showed before.
        view.setOnClickListener { menuClick.clickListener(getGroup(groupPosition), month) }
        return view
    }
}
