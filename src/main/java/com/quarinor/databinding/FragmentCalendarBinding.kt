/*
 * Looks up the fragment_calendar views in the constructor. These are the drawer layout, a linear
 * layout, the burger menu image, the month and week texts, the dates list, a progress bar and the
 * expandable menu list. All are found once under the same root, and a missing id throws.
 */
package com.quarinor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.quarinor.R

/** Binding of layout fragment_calendar. */
class FragmentCalendarBinding(root: View) : BaseBinding(root) {
    @JvmField
    val drawerLayout: DrawerLayout = find(R.id.drawer_layout)

    @JvmField
    val layout: LinearLayout = find(R.id.layout)

    @JvmField
    val burgerMenu: ImageView = find(R.id.burger_menu)

    @JvmField
    val month: TextView = find(R.id.month)

    @JvmField
    val week: TextView = find(R.id.week)

    @JvmField
    val datesRv: RecyclerView = find(R.id.dates_rv)

    @JvmField
    val loadingPb: ProgressBar = find(R.id.loading_pb)

    /**
     * A plain ExpandableListView field; nothing here sets its adapter or opens the drawer.
     */
    @JvmField
    val expandableListMenu: ExpandableListView = find(R.id.expandable_list_menu)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentCalendarBinding(inflate(inflater, R.layout.fragment_calendar, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = FragmentCalendarBinding(view)
    }
}
