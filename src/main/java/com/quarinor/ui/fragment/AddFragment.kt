/*
 * Gives an input screen where typed text gets autocomplete suggestions from a JSON string list
 * kept in default shared preferences. When Add is tapped, the text is checked with saveString.
 * Accepted input is pushed into a three-entry recent queue in preferences and then handed to
 * ScriptureViewModel for a timeline update and a send. Two observers on the view model react to
 * the results: progressStatus drives the progress bar and clears the field, and response shows a
 * toast and bumps a counter at most once while a preferences flag stays unset.
 */
package com.quarinor.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.quarinor.R
import com.quarinor.adapter.ListAdapter
import com.quarinor.adapter.SpaceTokenizer
import com.quarinor.databinding.FragmentAddBinding
import com.quarinor.util.Status
import com.quarinor.util.hideKeyboard
import com.quarinor.util.saveString
import com.quarinor.util.showToast
import com.quarinor.viewmodel.ScriptureViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.LinkedList
import java.util.Queue

class AddFragment : Fragment() {

    /**
     * Set in onCreateView before any observer or click listener that reads it is registered.
     */
    lateinit var binding: FragmentAddBinding
    lateinit var viewModel: ScriptureViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAddBinding.inflate(inflater, container, false)
        // ViewModelProvider(this) scopes the view model to this fragment, so it outlives
        // configuration changes but not the fragment itself.
        viewModel = ViewModelProvider(this)[ScriptureViewModel::class.java]

        val type = StringListTypeToken().type
        val json = PreferenceManager.getDefaultSharedPreferences(requireContext())
            .getString("com.bibletag.util.String", null)
        // Gson returns null for a null JSON string, so a missing preference skips the autocomplete
        // setup entirely.
        val list = Gson().fromJson<List<String?>>(json, type)
        if(list!=null){
            // filterNotNull drops null entries that the List<String?> token allows in the stored
            // JSON.
            val adapter = ListAdapter(requireContext(), R.layout.text_layout, list.filterNotNull().toMutableList())

            binding.apply {
                readEdt.setAdapter(adapter)
                readEdt.setTokenizer(SpaceTokenizer())
                // Threshold 1 shows suggestions after the first character of each token.
                readEdt.threshold = 1
            }
        }


        viewModel.response.observe(
            viewLifecycleOwner,
            { response ->
                if (response == null) return@observe
                // A response with null messages is ignored completely, so neither the toast nor
                // the counter update happens.
                val message = response.messages ?: return@observe
                message.showToast(requireContext())
                //Update progress
                val isToday = PreferenceManager.getDefaultSharedPreferences(requireContext())
                        .getInt("com.bibletag.util.isTodayHaveProgress", 0)
                // Any flag value other than 1, including the default 0 for a missing key, counts
                // as not yet counted. For example, with SpeedCount 4 and flag 0, the flag becomes
                // 1 and the count becomes 5, and a second response leaves both alone. This
                // fragment never sets the flag back.
                if (isToday != 1) { //That's mean user hasn't yet send progress today so we have to update/increase speed count
                    //Set status true
                    val editor = PreferenceManager.getDefaultSharedPreferences(requireContext())
                        .edit()
                    editor.putInt("com.bibletag.util.isTodayHaveProgress", 1)
                    editor.apply()
                    //Update speed count
                    val oldValue = PreferenceManager.getDefaultSharedPreferences(requireContext()).getInt(
                        "com.bibletag.util.SpeedCount", 0)
                    val editor2 = PreferenceManager.getDefaultSharedPreferences(requireContext())
                        .edit()
                    editor2.putInt("com.bibletag.util.SpeedCount", oldValue+1)
                    editor2.apply()
                }
            }
        )
        viewModel.progressStatus.observe(
            viewLifecycleOwner,
            { status ->
                if(status != null){
                    // Status values not listed below fall to else, which only hides the bar.
                    when(status){
                        Status.LOADING -> {
                            binding.loadingPb.visibility = View.VISIBLE
                        }
                        Status.SUCCESS -> {
                            // SUCCESS and DONE clear the input, while ERROR keeps the text so it
                            // can be corrected.
                            binding.readEdt.setText("")
                            binding.loadingPb.visibility = View.GONE

                        }
                        Status.ERROR -> {
                            binding.loadingPb.visibility = View.GONE
                            val message = getString(R.string.invalid_data)
                            message.showToast(requireContext())
                        }
                        // DONE also drops focus from the field, unlike SUCCESS.
                        Status.DONE -> {
                            binding.apply {
                                readEdt.setText("")
                                readEdt.clearFocus()
                                loadingPb.visibility = View.GONE

                            }
                        }
                        else -> {
                            binding.loadingPb.visibility = View.GONE
                        }
                    }
                }else{
                    // A null status hides the bar too, so it never stays visible without a status.
                    binding.loadingPb.visibility = View.GONE
                }
            }
        )


        binding.addButton.setOnClickListener {
            // Empty input only shows the fill_input toast. Nothing is validated, stored or sent.
            if (binding.readEdt.text.isNotEmpty()) {

                requireContext().hideKeyboard(requireView())
                //Send progress to backend here
                val string = binding.readEdt.text.toString()
                // A null result from saveString means invalid input: the invalid_data toast is
                // shown and the queue and view model are left untouched.
                val data = saveString(string,requireView(),requireContext())
                if(data!=null){
                    // Text containing ";" is split, and each piece, exactly as split returns it,
                    // goes into the recent queue as its own entry.
                    if(string.contains(";")){
                        val array = string.split(";")
                        for(item in array){
                            val type = object : TypeToken<Queue<String>>() {}.type
                            val json = PreferenceManager.getDefaultSharedPreferences(requireContext())
                                .getString("com.bibletag.util.Queue",null)
                            // The queue is read again from preferences on every piece, so pieces
                            // saved earlier in this loop are counted toward the limit.
                            val queue : Queue<String> = Gson().fromJson(json, type) ?: LinkedList()

                            // Keep only the three most recent entries
                            val q = if(queue.size == 3){
                                queue.remove()
                                queue.add(item)
                                queue
                            }else{
                                queue.add(item)
                                queue
                            }
                            val new = Gson().toJson(q)
                            // The core-ktx edit block applies asynchronously by default, but the
                            // next read in the loop still sees the new value in memory.
                            PreferenceManager.getDefaultSharedPreferences(requireContext()).edit {
                                putString("com.bibletag.util.Queue", "$new")
                            }
                        }
                    }else{
                        val type = object : TypeToken<Queue<String>>() {}.type
                        val json = PreferenceManager.getDefaultSharedPreferences(requireContext())
                            .getString("com.bibletag.util.Queue",null)
                        val queue : Queue<String> = Gson().fromJson(json, type) ?: LinkedList()

                        // Keep only the three most recent entries
                        val q = if(queue.size == 3){
                            queue.remove()
                            queue.add(string)
                            queue
                        }else{
                            queue.add(string)
                            queue
                        }
                        val new = Gson().toJson(q)
                        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit {
                            putString("com.bibletag.util.Queue", "$new")
                        }
                    }


                    // The timeline gets the raw text, while sendProgress gets the parsed result
                    // from saveString.
                    viewModel.updateReadingTimeline(string,requireContext())

                    viewModel.sendProgress(data,requireContext(),false, null)

                }else{
                    val message = getString(R.string.invalid_data)
                    message.showToast(requireContext())
                }
            } else {
                val message = getString(R.string.fill_input)
                message.showToast(requireContext())
            }
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This runs on each view teardown, while the observers bound to viewLifecycleOwner stop at
        // this point.
        viewModel.clearValue()
    }

}
