/*
 * Shows the clauses of one scripture received as navigation arguments. It first shows a JSON copy
 * stored in the default shared preferences under a key ending in the scripture id, then asks the
 * view model for fresh data. Both the stored copy and each non-null value from the view model go
 * through setClauses, which rebuilds the list and sends taps to the verses screen. The status
 * observer drives the loading spinner and shows a toast on failure. Leaving the view clears the
 * view model's value.
 */
package com.quarinor.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import com.quarinor.R
import com.quarinor.adapter.ClausesAdapter
import com.quarinor.adapter.ClausesClickListener
import com.quarinor.databinding.FragmentClausesBinding
import com.quarinor.model.response.success.Clause
import com.quarinor.model.response.success.Model
import com.quarinor.model.response.success.Scripture
import com.quarinor.util.Status
import com.quarinor.util.showToast
import com.quarinor.viewmodel.ScriptureViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class ClausesFragment : Fragment() {
    private lateinit var binding: FragmentClausesBinding
    private val data: ClausesFragmentArgs by navArgs()
    private lateinit var clausesAdapter: ClausesAdapter
    private lateinit var viewModel: ScriptureViewModel
    /**
     * Model parsed from preferences, or null when nothing is stored under the key. Its nullness
     * also decides whether the spinner appears while loading.
     */
    private var pref: Model<Clause>? = null
    private lateinit var scripture: Scripture

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentClausesBinding.inflate(inflater, container, false)
        viewModel = ViewModelProvider(this).get(ScriptureViewModel::class.java)
        scripture = data.scripture

        // Load previous value first so that when opened, the value is not empty
        val pref_key = "com.bibletag.util.ClausesModel" + scripture.id
        // A TypeToken is needed because the generic type Model<Clause> is erased at runtime, and
        // Gson needs the full parameterized type to build Clause elements. Gson returns null for a
        // null string, so a missing key leaves pref null.
        val type: Type = object : TypeToken<Model<Clause>?>() {}.type
        pref = Gson().fromJson(
            PreferenceManager.getDefaultSharedPreferences(requireContext()).getString(pref_key, null), type)
        if (pref != null) setClauses(pref!!)

        // Get value
        viewModel.getClauses(requireContext(), scripture.id)
        binding.apply {
            progressBar.progress = scripture.progress.toInt()
            scriptureText.text = scripture.scripture
            scriptureText.setOnClickListener { Navigation.findNavController(it).navigateUp() }
            testamentText.setOnClickListener { Navigation.findNavController(it).navigateUp() }
            // A testamentId of 1 picks the old-testament label; any other value picks the
            // new-testament label. The built-in defaults apply when the key is missing.
            testamentText.text = if (data.testamentId == 1) {
                PreferenceManager.getDefaultSharedPreferences(requireContext())
                    .getString("com.bibletag.util.OldScripture", "PERJANJIAN LAMA")!!
            } else {
                PreferenceManager.getDefaultSharedPreferences(requireContext())
                    .getString("com.bibletag.util.NewScripture", "PERJANJIAN BARU")!!
            }
        }

        // Each non-null emission replaces the list, so fetched data overwrites the stored copy
        // shown earlier.
        viewModel.clause.observe(viewLifecycleOwner) {clause ->
            if (clause != null) setClauses(clause)
        }

        viewModel.status.observe(viewLifecycleOwner) { status ->
            status?.let {
                when(it) {
                    Status.SUCCESS -> binding.loadingPb.visibility = View.GONE
                    Status.FAILURE -> {
                        binding.loadingPb.visibility = View.GONE
                        getString(R.string.invalid_data).showToast(requireContext())
                    }

                    // When a stored copy is already on screen, the spinner stays hidden during
                    // loading.
                    Status.LOADING -> if (pref == null) binding.loadingPb.visibility = View.VISIBLE

                    else -> binding.loadingPb.visibility = View.GONE
                }
            } ?: run {
                // A null status is treated like an end of loading, so the spinner is hidden.
                binding.loadingPb.visibility = View.GONE
            }
        }

        binding.backButton.setOnClickListener { Navigation.findNavController(it).navigateUp() }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.clearValue()
    }

    /**
     * A null model is ignored. Otherwise, a new adapter is built on every call and also given the
     * list through submitList. A tap navigates with the tapped clause and the scripture's name.
     */
    fun setClauses(it: Model<Clause>?) {
        it?.let { model ->
            clausesAdapter = ClausesAdapter(model.data, ClausesClickListener {clause ->
                Navigation.findNavController(requireView()).navigate(ClausesFragmentDirections
                    .actionClausesFragmentToVersesFragment(clause, scripture.scripture))
            })

            clausesAdapter.submitList(model.data)
            binding.clausesRv.adapter = clausesAdapter
        }

    }



}
