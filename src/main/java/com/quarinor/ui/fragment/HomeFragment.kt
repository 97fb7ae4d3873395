/*
 * Runs the home screen: it shows reading progress, the daily streak and the latest reads, and
 * takes new reading entries. onCreateView starts a guest login or a home-data fetch, then observes
 * view-model LiveData that re-reads cached preferences and redraws. getPreferences turns the JSON
 * GlobalProgressModel stored in default SharedPreferences into bars, labels and input listeners.
 * The keys SpeedCount (the streak), isTodayHaveProgress, Queue (the last three entries) and
 * GlobalProgressModel are shared state read and written across the observers and helpers. The OK
 * button queues the entry, updates the timeline and sends progress, and the response observer adds
 * one to the streak at most once a day.
 */
package com.quarinor.ui.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager

import com.quarinor.R
import com.quarinor.adapter.ListAdapter
import com.quarinor.adapter.SpaceTokenizer
import com.quarinor.databinding.FragmentHomeBinding
import com.quarinor.model.db.AppDatabase
import com.quarinor.model.response.success.GlobalProgressModel
import com.quarinor.model.response.success.LatestLogsModel
import com.quarinor.util.DateUtils
import com.quarinor.util.Status
import com.quarinor.util.hideKeyboard
import com.quarinor.util.preferenceData
import com.quarinor.util.saveString
import com.quarinor.util.showToast
import com.quarinor.viewmodel.ScriptureViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.text.SimpleDateFormat
import java.util.LinkedList
import java.util.Locale
import java.util.Queue

class HomeFragment : Fragment() {
    private lateinit var viewModel: ScriptureViewModel
    private lateinit var binding: FragmentHomeBinding
    /**
     * Holds the model last read from preferences. It stays null until stored JSON exists, and the
     * status observer uses it to decide whether the spinner shows.
     */
    var pref: GlobalProgressModel? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentHomeBinding.inflate(inflater, container, false)
        viewModel = ViewModelProvider(this).get(ScriptureViewModel::class.java)
        // A guest flag of 1 marks a guest. A guest with no stored token logs in, a guest with a
        // token makes neither call, and anyone else fetches home data.
        val isGuest =
            PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getInt("com.bibletag.util.IsGuest", 0)
        if (isGuest == 1) {
            val token =
                PreferenceManager.getDefaultSharedPreferences(requireContext())
                    .getString("com.bibletag.util.token", null)
            if (token == null) viewModel.loginAsGuest()
        } else viewModel.getHomeData(requireContext())
        // The reset only runs when the view-model flag compares equal to false.
        if (ScriptureViewModel.isResetProgressSuccess == false) viewModel.resetProgress(requireContext())
        // Fills the screen from cached preferences before any network result arrives.
        getPreferences()
        viewModel.home.observe(viewLifecycleOwner) { prefModel ->
            if (prefModel != null) {
                getPreferences()

                // The latest log is requested only if status is SUCCESS at the moment the home
                // value is emitted.
                if (viewModel.status.value == Status.SUCCESS) viewModel.getLatestLog(
                    requireContext()
                )
            }
        }
        viewModel.latestLogs.observe(viewLifecycleOwner) { latestLog ->
            if (latestLog != null) {
                latestLog.data?.let { data ->
                    if (data.isNotEmpty()) {
                        // Matching is exact string equality against today's date in yyyy-MM-dd
                        // form.
                        val todayData = arrayListOf<LatestLogsModel.Data>()
                        for (log in data) {
                            if (log.updatedAt == DateUtils.todayDate(
                                    "yyyy-MM-dd",
                                    requireContext()
                                )
                            ) todayData.add(log)
                        }
                        // The 1/0 flag stored here gates both setSpeedCount and the streak
                        // increment in the response observer.
                        if (todayData.isNotEmpty()) PreferenceManager.getDefaultSharedPreferences(
                            requireContext()
                        ).edit {
                            putInt("com.bibletag.util.isTodayHaveProgress", 1)
                        }
                        else PreferenceManager.getDefaultSharedPreferences(requireContext()).edit {
                            putInt("com.bibletag.util.isTodayHaveProgress", 0)
                        }
                        // With no log from yesterday, setSpeedCount runs, but it only zeroes the
                        // streak when today's flag is 0. For example, logs only from three days
                        // ago leave the flag 0, so the streak goes to 0 and is hidden. A log today
                        // with none yesterday leaves the flag 1, so nothing changes.
                        var isContainYesterday = false
                        for (log in data) {
                            if (log.updatedAt == DateUtils.yesterdayDate("yyyy-MM-dd", requireContext())) {
                                isContainYesterday = true
                                break
                            }
                        }
                        if (!isContainYesterday) setSpeedCount()
                        setLatestLog()
                    }
                }
            }
        }
        // Each response carrying messages counts today once. For example, with SpeedCount 4 and
        // the flag 0, the flag becomes 1 and 5 is stored and shown. A second response that day
        // leaves 5 alone.
        viewModel.response.observe(viewLifecycleOwner) { response ->
            response?.let { r ->
                r.messages?.let { messages ->
                    showToast(
                        messages,
                        requireContext()
                    )
                    if (PreferenceManager.getDefaultSharedPreferences(requireContext())
                            .getInt("com.bibletag.util.isTodayHaveProgress", 0) != 1
                    ) {
                        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit {
                            putInt("com.bibletag.util.isTodayHaveProgress", 1)
                        }
                        val count =
                            PreferenceManager.getDefaultSharedPreferences(requireContext())
                                .getInt("com.bibletag.util.SpeedCount", 0)
                        val newCount = count + 1
                        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit {
                            putInt("com.bibletag.util.SpeedCount", newCount)
                        }
                        setSpeedReadSpannable(newCount)
                    }
                    // The OK button has already pushed the new entries into the stored queue, so
                    // redrawing here shows them.
                    setLatestLog()
                }
            }
        }
        viewModel.status.observe(viewLifecycleOwner) {
            when (it) {
                Status.LOADING -> {
                    // During LOADING the spinner appears only when there is no cached model or its
                    // name is empty.
                    if (pref == null || pref!!.name == "") binding.loadingPb.visibility =
                        View.VISIBLE
                }
                Status.ERROR -> {
                    binding.loadingPb.visibility = View.GONE
                    showToast(getString(R.string.invalid_data), requireContext())
                }
                else -> {
                    binding.loadingPb.visibility = View.GONE
                }
            }
        }
        viewModel.progressStatus.observe(viewLifecycleOwner) {
            when (it) {
                Status.LOADING -> binding.loadingPb.visibility = View.VISIBLE
                Status.ERROR -> {
                    binding.loadingPb.visibility = View.GONE
                    showToast(getString(R.string.invalid_data), requireContext())
                }
                // DONE and SUCCESS both empty and unfocus the input.
                Status.DONE -> {
                    binding.loadingPb.visibility = View.GONE
                    binding.readEdt.setText("")
                    binding.readEdt.clearFocus()
                }
                Status.SUCCESS -> {
                    binding.readEdt.setText("")
                    binding.readEdt.clearFocus()
                    binding.loadingPb.visibility = View.GONE
                }
                else -> {
                    binding.loadingPb.visibility = View.GONE
                }
            }
        }
        preferenceData(requireContext())
        return binding.root
    }

    /**
     * The view model is scoped to the fragment, not its view, so it outlives this view. clearValue
     * is called every time the view is torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.clearValue()
    }

    /**
     * Gson returns null for a null JSON string, so with nothing stored pref stays null. In that
     * case only the latest-log redraw and the suggestion adapter below still run.
     */
    fun getPreferences() {
        val gsonP = Gson()
        val jsonP =
            PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getString("com.bibletag.util.GlobalProgressModel", null)
        pref = gsonP.fromJson(jsonP, GlobalProgressModel::class.java)
        pref?.let {
            val isGuest =
                PreferenceManager.getDefaultSharedPreferences(requireContext())
                    .getInt("com.bibletag.util.IsGuest", 0)
            // For guests the stored name is overwritten with "Guest" and the model is written
            // back.
            if (isGuest == 1) {
                pref!!.name = "Guest"
                PreferenceManager.getDefaultSharedPreferences(requireContext()).edit {
                    val gson = Gson()
                    val json = gson.toJson(pref)
                    putString("com.bibletag.util.GlobalProgressModel", json)
                }
            }
            // Three bold ranges are set on the hint: from the end of the input_examples_ text to
            // the first "or", between the first and last "or", and after the last "or" to the end.
            // This needs the placeholder to start with that text and to contain "or", since
            // indexOf returning -1 would make setSpan throw.
            val space = getString(R.string.input_examples_)
            val placeHolder = getString(R.string.input_examples)
            val or = getString(R.string.or)
            val spannableString = SpannableStringBuilder(placeHolder)
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                space.length,
                placeHolder.indexOf(or),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                placeHolder.indexOf(or) + or.length,
                placeHolder.lastIndexOf(or),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                placeHolder.lastIndexOf(or) + or.length,
                placeHolder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            binding.readEdt.hint = spannableString
            pref?.let {
                // The fixed strings are defaults used when no scripture label has been stored.
                binding.tv1.text =
                    PreferenceManager.getDefaultSharedPreferences(requireContext()).getString(
                        "com.bibletag.util.OldScripture", "PERJANJIAN LAMA"
                    )!!
                binding.tv2.text =
                    PreferenceManager.getDefaultSharedPreferences(requireContext()).getString(
                        "com.bibletag.util.NewScripture", "PERJANJIAN BARU"
                    )!!
                // The bars receive toInt() of each value, while the labels below print the value
                // unchanged.
                binding.newTestamentPb.progress = it.newTestamentProgress.toInt()
                binding.oldTestamentPb.progress = it.oldTestamentProgress.toInt()
                binding.totalProgressPb.progress = it.totalProgress.toInt()
                binding.newTestamentPercentage.text = "${it.newTestamentProgress}%"
                binding.oldTestamentPercentage.text = "${it.oldTestamentProgress}%"
                binding.totalProgressPercentage.text = "${it.totalProgress}%"
                binding.helloText.text = getString(R.string.hello_text, it.name)
                // A nonzero commitDays from the server replaces the local streak. A zero keeps the
                // local value, which is why setSpeedCount zeroes commitDays in the stored model.
                val commitDays = it.commitDays
                if (commitDays != 0) PreferenceManager.getDefaultSharedPreferences(
                    requireContext()
                ).edit {
                    putInt("com.bibletag.util.SpeedCount", commitDays)
                }
                // The streak breaks when the local timeline has no entry for yesterday
                val timeline =
                    AppDatabase.getInstance(requireContext()).timelineDao().getData()
                // An empty timeline skips the yesterday check, so the streak is never reset from
                // here in that case.
                if (timeline.isNotEmpty()) {
                    val yesterdayEntry = timeline.find { entry ->
                        entry.readAt.contentEquals(
                            DateUtils.yesterdayDate("yyyy-MM-dd", requireContext())
                        )
                    }
                    if (yesterdayEntry == null) setSpeedCount()
                }
                // Shows the stored count after any override or reset above.
                setSpeedReadSpannable(
                    PreferenceManager.getDefaultSharedPreferences(requireContext())
                        .getInt("com.bibletag.util.SpeedCount", 0)
                )
                binding.addMoreButton.setOnClickListener { view ->
                    showToast("Coming soon", view.context)
                }
                // Checking puts the input into edit mode. Unchecking empties it, greys it and
                // hides OK. The add-more button is hidden in both cases.
                binding.checkIv.setOnCheckedChangeListener { view, isChecked ->
                    if (isChecked) {
                        binding.readEdt.requestFocus()
                        binding.readEdt.background =
                            ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.white_bg
                            )
                        binding.okButton.visibility = View.VISIBLE
                    } else {
                        binding.readEdt.setText("")
                        binding.readEdt.clearFocus()
                        binding.readEdt.background =
                            ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.light_gray_bg
                            )
                        binding.okButton.visibility = View.INVISIBLE
                    }
                    binding.addMoreButton.visibility = View.GONE
                }
                // Any focus change, gained or lost, empties the text, whitens the background and
                // shows OK, then mirrors focus into the checkbox. On losing focus, isChecked
                // becomes false, which fires the checked listener, and that greys the field and
                // hides OK again.
                binding.readEdt.onFocusChangeListener =
                    View.OnFocusChangeListener { view, isFocus ->
                        binding.readEdt.setText("")
                        binding.readEdt.background =
                            ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.white_bg
                            )
                        binding.okButton.visibility = View.VISIBLE
                        binding.checkIv.isChecked = isFocus
                    }
                binding.okButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // Empty input gets the fill_input toast. saveString returning null gets
                        // the invalid_data toast and nothing is stored or sent.
                        if (binding.readEdt.text.isNotEmpty()) {
                            requireContext().hideKeyboard(requireView())
                            val latest = binding.readEdt.text.toString()
                            val sendProgressModel = saveString(
                                latest,
                                requireView(),
                                requireContext()
                            )
                            if (sendProgressModel != null) {
                                // Entries separated by ";" are queued one by one, without
                                // trimming. The queue is capped at three by dropping the head
                                // before adding. For example, [a,b,c] with input "d;e" becomes
                                // [b,c,d] and then [c,d,e].
                                if (latest.contains(";")) {
                                    val s = latest.split(";")
                                    for (element in s) {
                                        // The anonymous TypeToken subclass keeps the generic
                                        // Queue<String> type for Gson.
                                        val type =
                                            object :
                                                TypeToken<Queue<String>>() {}.type
                                        val prefs =
                                            PreferenceManager.getDefaultSharedPreferences(
                                                requireContext()
                                            )
                                        val json =
                                            prefs.getString("com.bibletag.util.Queue", null)
                                        val gson = Gson()
                                        var q =
                                            gson.fromJson<Queue<String>>(json, type)
                                        // A missing key gives a null queue, so a new empty list is
                                        // used.
                                        if (q == null) q = LinkedList()
                                        if (q.size == 3) {
                                            q.remove()
                                            q.add(element)
                                        } else q.add(element)
                                        PreferenceManager.getDefaultSharedPreferences(
                                            requireContext()
                                        ).edit {
                                            val g = Gson()
                                            val j = g.toJson(q)
                                            putString("com.bibletag.util.Queue", j)
                                        }
                                    }
                                } else {
                                    val type =
                                        object :
                                            TypeToken<Queue<String>>() {}.type
                                    val prefs =
                                        PreferenceManager.getDefaultSharedPreferences(
                                            requireContext()
                                        )
                                    val json =
                                        prefs.getString("com.bibletag.util.Queue", null)
                                    val gson = Gson()
                                    var q =
                                        gson.fromJson<Queue<String>>(json, type)
                                    if (q == null) q = LinkedList()
                                    if (q.size == 3) {
                                        q.remove()
                                        q.add(latest)
                                    } else q.add(latest)
                                    PreferenceManager.getDefaultSharedPreferences(
                                        requireContext()
                                    ).edit {
                                        val g = Gson()
                                        val j = g.toJson(q)
                                        putString("com.bibletag.util.Queue", j)
                                    }
                                }
                                // The timeline update and the progress request both get the whole
                                // raw input, not the split pieces.
                                viewModel.updateReadingTimeline(
                                    latest,
                                    requireContext()
                                )
                                viewModel.sendProgress(
                                    sendProgressModel,
                                    requireContext(),
                                    false,
                                    null
                                )
                            } else showToast(
                                getString(R.string.invalid_data),
                                requireContext()
                            )
                        } else showToast(getString(R.string.fill_input), requireContext())
                    }
                })

                binding.oldTestamentPb.setOnClickListener { view ->
                    showToast("Coming soon", view.context)
                }
                binding.newTestamentPb.setOnClickListener { view ->
                    showToast("Coming soon", view.context)
                }
            }
            // Runs whenever a model exists, and uses the RegionId locale (default "en") for the
            // full weekday name, two-digit day and full month name.
            binding.readEdt.clearFocus()
            binding.todayDate.text = SimpleDateFormat(
                "EEEE, dd MMMM", Locale(
                    PreferenceManager.getDefaultSharedPreferences(
                        requireContext()
                    ).getString(
                        "com.bibletag.util.RegionId", "en"
                    )!!
                )
            ).format(System.currentTimeMillis())
        }
        // Runs whether or not a model was found.
        setLatestLog()

        // Autocomplete suggestions come from a JSON string list under its own key. The adapter is
        // replaced on every call, and a threshold of 1 shows suggestions after one typed
        // character.
        val token =
            object : TypeToken<List<String>>() {
            }.type
        val prefs =
            PreferenceManager.getDefaultSharedPreferences(requireContext())
        val json =
            prefs.getString("com.bibletag.util.String", null)
        val gson = Gson()
        val q =
            gson.fromJson<List<String>>(json, token)
        q?.let {
            val adapter =
                ListAdapter(
                    requireContext(),
                    R.layout.text_layout,
                    it.toMutableList()
                )
            binding.readEdt.setAdapter(adapter)
            binding.readEdt.setTokenizer(SpaceTokenizer())
            binding.readEdt.threshold = 1
        }
    }

    /**
     * Shows the queued entries newest first, one per line, starting with a newline. For example,
     * [a,b,c] becomes "\nc\nb\na\n". An empty queue yields "\n", which is blank, so the text is
     * left unchanged, as it is when no queue is stored.
     */
    fun setLatestLog() {
        val token =
            object : TypeToken<Queue<String>>() {}.type
        val prefs =
            PreferenceManager.getDefaultSharedPreferences(requireContext())
        val json =
            prefs.getString("com.bibletag.util.Queue", null)
        val gson = Gson()
        val q =
            gson.fromJson<Queue<String>>(json, token)
        val latest = q?.let {
            val builder = StringBuilder()
            builder.append("\n")
            for (s in it.reversed()) {
                builder.append(s)
                builder.append("\n")
            }
            return@let builder.toString()
        }
        if (latest != null) {
            if (latest.isNotBlank()) {
                // Formatting with an empty argument gives the heading's length. Sizing and bolding
                // that many leading characters fits the heading only when the argument comes last
                // in the template.
                val before = getString(R.string.latest_read, "")
                val s = SpannableStringBuilder(getString(R.string.latest_read, latest))
                s.setSpan(
                    RelativeSizeSpan(1.2f),
                    0,
                    before.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                s.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    before.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                binding.latestLogText.text = s
            }
        }
    }

    /**
     * Zeroes the streak only when nothing was counted today. It also writes commitDays 0 back into
     * the stored model, so the next getPreferences keeps the local 0 instead of restoring the old
     * streak.
     */
    fun setSpeedCount() {
        val isTodayHaveProgress =
            PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getInt("com.bibletag.util.isTodayHaveProgress", 0)
        if (isTodayHaveProgress == 0) {
            PreferenceManager.getDefaultSharedPreferences(requireContext()).edit {
                putInt("com.bibletag.util.SpeedCount", 0)
            }
            if (pref != null) {
                pref?.let {
                    it.commitDays = 0
                }
                PreferenceManager.getDefaultSharedPreferences(requireContext()).edit {
                    val gson = Gson()
                    val json = gson.toJson(pref)
                    putString(
                        "com.bibletag.util.GlobalProgressModel",
                        json
                    )
                }
            }
            setSpeedReadSpannable(0)
        }
    }

    /**
     * A positive count shows the sentence with its "_days" part enlarged 1.5 times and bolded,
     * found with indexOf. A zero or negative count hides the text but keeps its space.
     */
    fun setSpeedReadSpannable(count: Int) {
        if (count > 0) {
            val before =
                getString(R.string._days, count)
            val s =
                SpannableStringBuilder(
                    getString(
                        R.string.you_have_read_for_days_in_a_row,
                        count
                    )
                )
            s.setSpan(
                RelativeSizeSpan(1.5f),
                s.indexOf(before),
                s.indexOf(before) + before.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            s.setSpan(
                StyleSpan(Typeface.BOLD),
                s.indexOf(before),
                s.indexOf(before) + before.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            binding.speedText.text = s
            binding.speedText.visibility = View.VISIBLE
        } else binding.speedText.visibility = View.INVISIBLE
    }
}
