/*
 * Shows one month of reading dates in a list, with a side drawer for picking a year and month.
 * displayData reads a cached progress model from default shared preferences. It uses the model to
 * build the drawer menu and to find the join date, and from these builds one entry per day. It
 * then merges cached timeline details and asks the view model for fresh ones. The view model's
 * home, status and timeline LiveData feed back into displayMenu, the loading bar and displays, and
 * a scroll listener shows the week of the last fully visible date.
 */
package com.quarinor.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quarinor.R
import com.quarinor.adapter.DatesAdapter
import com.quarinor.adapter.DatesClickListener
import com.quarinor.databinding.FragmentCalendarBinding
import com.quarinor.model.response.success.GlobalProgressModel
import com.quarinor.model.response.success.ReadingTimeLine
import com.quarinor.util.DateUtils
import com.quarinor.util.Status
import com.quarinor.viewmodel.ScriptureViewModel
import com.google.gson.Gson
import com.holahalo.adapter.ExpandableListAdapter
import com.holahalo.adapter.MenuClickListener
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CalendarFragment : Fragment() {

    lateinit var binding: FragmentCalendarBinding
    lateinit var viewModel: ScriptureViewModel
    /**
     * Entries shown in the list, newest first. They are replaced only when a join date is known,
     * so with no cached progress they stay empty.
     */
    var dates: List<ReadingTimeLine.Data> = ArrayList()
    var home: GlobalProgressModel? = null
    /**
     * Cached timeline of the month shown; while it is null the status observer may show the
     * loading bar.
     */
    var pref: ReadingTimeLine? = null

    lateinit var adapter: DatesAdapter
    var menuAdapter: ExpandableListAdapter? = null

    @SuppressLint("SetTextI18n")
    fun displayData(year: Int, month: Int) {
        val pref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // A missing key gives a null string, which Gson turns into a null model.
        home = Gson().fromJson(pref.getString("com.bibletag.util.GlobalProgressModel", null), GlobalProgressModel::class.java)
        // With a cached model the menu is built now; otherwise the home data is fetched and the
        // home observer builds the menu when it arrives.
        home?.let {
            displayMenu(it.joinAt)
        } ?: viewModel.getHomeData(requireContext())

        binding.month.text = DateUtils.toDateString("$year-$month", "yyyy-MM", "MMMM", requireContext())

        //  Create Dates with timeline
        home?.joinAt?.let { joined ->

            val regionId = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("com.bibletag.util.RegionId", "en")
            // These strings must equal the timeline's readAt values exactly, since displays
            // matches entries by string content.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale(regionId!!))
            val calendar = Calendar.getInstance()
            val thisYear = calendar.get(Calendar.YEAR)
            // The current month ends at today, so on the 14th lastDay is 14; any other month ends
            // at its real length, for example 29 for February 2024.
            val lastDay = if (calendar.get(Calendar.MONTH) + 1 == month && thisYear == year) calendar.get(Calendar.DAY_OF_MONTH)
            else {
                // The day is set to 1 before the month changes, so that a date such as the 31st
                // does not roll past a short month.
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month - 1)
                calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            }
            // Clearing drops today's fields and time of day, so the set below starts from a plain
            // date.
            calendar.clear()
            //  Project timeline
            val date = ArrayList<ReadingTimeLine.Data>()
            val startDate: Date? = try {
                val string = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("com.bibletag.util.RegionId", "en")
                SimpleDateFormat("yyyy-MM-dd", Locale(string!!)).parse(joined)

            } catch (e: ParseException) {
                // An unparsable join date falls through to today in joinedDate below.
                null
            }

            val joinedDate = Calendar.getInstance().apply {
                startDate?.let { time = startDate }
            }

            val joinedMonth = joinedDate.get(Calendar.MONTH)
            val joinedYear = joinedDate.get(Calendar.YEAR)
            // The join month starts at the join day and every other month at the 1st. For example,
            // joining on 2024-03-10 and viewing March starts at 10.
            val startDay = if (joinedMonth + 1 == month && joinedYear == year) joinedDate.get(Calendar.DAY_OF_MONTH) else 1
            calendar.set(year, month - 1, startDay)
            if (startDay <= lastDay)
                // One entry per day, so start 10 and last 14 give five entries, 10 to 14, each
                // with no details yet.
                for (i in startDay..lastDay) {
                    val readAt = simpleDateFormat.format(calendar.time)
                    val data = ReadingTimeLine.Data(null, readAt)
                    date.add(data)
                    calendar.add(Calendar.DATE, 1)
                }

            // dates is the same list object that is reversed next, so it ends up newest first too.
            dates = date
            //  Reverse date, so we can show today date on top
            date.reverse()
        }

        //  Display Cached Time line
        this.pref = Gson().fromJson(
                PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("com.bibletag.util.ReadingTimeLine$year$month", null),
                ReadingTimeLine::class.java)
        // Cached details for this year and month show at once, before the request below returns.
        displays(this.pref)

        //  Request time line
        viewModel.getTimeLine(requireContext(), year, month)


    }

    /**
     * Builds the drawer from the join date. Years are headers and each year's months are children,
     * both reversed from DateUtils' order.
     */
    fun displayMenu(joinedAt: String?) {
        //  Expandable List Header data
        val listDataHeader: MutableList<Int> = ArrayList()

        //  Child data
        val listChild: HashMap<Int, List<Int>> = HashMap()

        listDataHeader.addAll(DateUtils.printYearAfterAYear(joinedAt, requireContext()))
        listDataHeader.reverse()
        for (head in listDataHeader) {
            val months = DateUtils.printMonthsInAYear(head, joinedAt, requireContext())
            months.reverse()
            listChild[head] = months
        }

        // Picking a month reloads it, closes the drawer and shows the burger button again.
        val menuClick = MenuClickListener { year, month ->
            displayData(year, month)
            binding.drawerLayout.closeDrawer(GravityCompat.START)
            binding.burgerMenu.visibility = View.VISIBLE
            binding.burgerMenu.animate().alpha(1.0f)
        }
        // A new adapter replaces the old one each call and is attached at once.
        menuAdapter = ExpandableListAdapter(requireContext(), listDataHeader, listChild, menuClick)
        binding.expandableListMenu.setAdapter(menuAdapter)
    }

    @SuppressLint("SetTextI18n")
    fun displays(data: ReadingTimeLine?) {
        data?.let { timeLine ->
            for (i in timeLine.data) {
                val readAt = i.readAt
                // Only the first match is updated, and an entry with a null readAt never matches.
                val de = dates.firstOrNull { timeLine -> timeLine.readAt?.contentEquals(readAt) == true }
                de?.details = i.details
            }
        }

        // A new adapter is made on every call, so the list is rebound from the top each time.
        adapter = DatesAdapter(dates, DatesClickListener {
        })
        adapter.submitList(dates)
        binding.datesRv.adapter = adapter
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View {
        binding = FragmentCalendarBinding.inflate(inflater, container, false)
        viewModel = ViewModelProvider(this)[ScriptureViewModel::class.java]
        // Only fires with home data, which is requested when no progress model was cached.
        viewModel.home.observe(viewLifecycleOwner) { result ->
            result?.let {
                displayMenu(it.joinAt)
            }
        }

        viewModel.status.observe(viewLifecycleOwner) { status ->
            when (status) {
                // The bar shows only when no cached timeline is displayed; any other status hides
                // it.
                Status.LOADING -> if (pref == null) binding.loadingPb.visibility = View.VISIBLE
                else -> binding.loadingPb.visibility = View.GONE
            }
        }

        viewModel.timeline.observe(viewLifecycleOwner) { timeline ->
            timeline?.let {
                // Fresh details are merged into the same entries that the cache filled.
                displays(it)
            }
        }

        binding.datesRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The cast needs the list to use a LinearLayoutManager.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager

                val lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition()
                // With no fully visible item the position is -1, and getOrNull stops here.
                val data = dates.getOrNull(lastVisibleItem) ?: return

                val readAt = data.readAt

                //  Week of month of the last completely visible date
                val calendar = Calendar.getInstance()
                val date: Date? = try {
                    val string = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("com.bibletag.util.RegionId", "en")
                    SimpleDateFormat("yyyy-MM-dd", Locale(string!!)).parse(readAt)
                } catch (e: ParseException) {
                    null
                }
                // If the date does not parse, the calendar keeps today, so today's week is shown.
                date?.let { calendar.timeInMillis = it.time }

                // WEEK_OF_MONTH counts weeks by the default locale's first day of week.
                binding.week.text = getString(R.string.week_i, calendar.get(Calendar.WEEK_OF_MONTH))
            }
        })

        // Toggles the drawer; the burger button is hidden while the drawer is open.
        binding.burgerMenu.setOnClickListener {
            val drawerLayout = binding.drawerLayout
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START)
                binding.burgerMenu.visibility = View.VISIBLE
                binding.burgerMenu.animate().alpha(1.0f)
            } else {
                drawerLayout.openDrawer(GravityCompat.START)
                binding.burgerMenu.visibility = View.GONE
                binding.burgerMenu.animate().alpha(0.0f)
            }
        }

        // A transparent scrim leaves the content undimmed while it slides.
        binding.drawerLayout.setScrimColor(ContextCompat.getColor(requireContext(), android.R.color.transparent))
        binding.drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, offset: Float) {
                val content = binding.layout
                // The content follows the drawer, so at offset 0.5 with a 300 px drawer it moves
                // 150 px.
                content.translationX = offset * drawerView.width
            }

            override fun onDrawerClosed(drawerView: View) {
            }

            override fun onDrawerOpened(drawerView: View) {
            }

            // While settling the burger button reappears, and it is hidden again once idle with
            // the drawer open.
            override fun onDrawerStateChanged(newState: Int) {
                if (newState == DrawerLayout.STATE_SETTLING) {
                    binding.burgerMenu.visibility = View.VISIBLE
                    binding.burgerMenu.animate().alpha(1.0f)
                }
                if (newState == DrawerLayout.STATE_IDLE) {
                    val drawerLayout = binding.drawerLayout
                    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        binding.burgerMenu.visibility = View.GONE
                        binding.burgerMenu.animate().alpha(0.0f)
                    }
                }
            }
        })

        //  Display for current date
        val calendar = Calendar.getInstance()
        // menuAdapter is assigned in displayMenu, which displayData calls when a cached progress
        // model exists; a menu built later from the home data is attached there.
        displayData(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1)

        //  Setup Drawer menu
        binding.expandableListMenu.apply {
            setDivider(null)
            setAdapter(menuAdapter)
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.clearValue()
    }

}
