/*
 * Shows the verses of one scripture clause. It first reads a JSON copy of the verses from the
 * default shared preferences, under a key built from the scripture id and clause number. It then
 * loads fresh verses through ScriptureViewModel and observes what that view model publishes. Both
 * sources go through setVerses. The loading bar appears only while the status is LOADING and no
 * stored copy was found.
 */
package com.quarinor.ui.fragment

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import com.quarinor.adapter.VersesAdapter
import com.quarinor.databinding.FragmentVersesBinding
import com.quarinor.model.response.success.Model
import com.quarinor.model.response.success.Verse
import com.quarinor.util.Status
import com.quarinor.viewmodel.ScriptureViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class VersesFragment : Fragment() {

    val data: VersesFragmentArgs by navArgs()
    lateinit var binding: FragmentVersesBinding
    lateinit var viewModel: ScriptureViewModel
    lateinit var adapter: VersesAdapter
    var pref: Model<Verse>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = FragmentVersesBinding.inflate(inflater, container, false)

        viewModel = ViewModelProvider(this)[ScriptureViewModel::class.java]
        // With scriptureId 3 and clause 7, the key is this prefix followed by "3:7", so each
        // clause has its own stored entry.
        val key = "com.bibletag.util.VersesModel" + data.clause.scriptureId + ":" + data.clause.clause

        // The anonymous TypeToken subclass keeps the Verse type argument, so Gson builds a
        // Model<Verse> instead of an erased Model.
        val type = object : TypeToken<Model<Verse>>() {}.type

        val sharedPref: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(requireContext())

        // Show cached verses right away while fresh ones are loaded
        pref = Gson().fromJson(sharedPref.getString(key, null), type)
        // When no entry is stored, getString returns null and Gson returns null for it. pref then
        // stays null, which lets the loading bar show below.
        pref?.let { setVerses(it) }
        viewModel.getVerses(requireContext(), data.clause.scriptureId, data.clause.clause)

        binding.apply {
            // The observer is tied to viewLifecycleOwner, so it stops with the view; null
            // emissions are ignored.
            viewModel.verse.observe(viewLifecycleOwner, Observer { it?.let { setVerses(it) } })
            scriptureText.text = data.scriptureName
            scriptureText.setOnClickListener {
                it.findNavController().navigateUp()
            }
            clausesPb.progress = data.clause.progress.toInt()
            clausesTv.text = data.clause.clause.toString()
            backButton.setOnClickListener {
                it.findNavController().navigateUp()
            }
            viewModel.status.observe(viewLifecycleOwner, Observer {
                when (it) {
                    // The loading indicator only appears when nothing is cached
                    Status.LOADING -> {
                        if (pref == null) loadingPb.visibility = View.VISIBLE
                    }
                    else -> loadingPb.visibility = View.GONE
                }
            })
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view model is scoped to the fragment, so it outlives the view; clearValue runs each
        // time the view is torn down.
        viewModel.clearValue()
    }

    /**
     * Does nothing when the model or its data is null. Otherwise it builds a new adapter on every
     * call, so fresh data replaces the cached list wholesale.
     */
    fun setVerses(it: Model<Verse>?) {
        it?.data?.let {
            adapter = VersesAdapter(it)
            adapter.submitList(it)
            binding.versesRv.adapter = adapter
        }
    }
}
