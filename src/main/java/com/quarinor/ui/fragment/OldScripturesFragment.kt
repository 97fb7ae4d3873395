/*
 * Shows the scripture list for value 1, the counterpart of the list for value 2, with its own
 * preference key and LiveData. A JSON model cached in the default shared preferences fills the
 * RecyclerView at once, then a fetch through ScriptureViewModel replaces it when a non-empty
 * result comes in. The adapter is built by whichever source arrives first, which is why the
 * observer checks whether the lateinit field is set. The loading spinner appears only when there
 * was no cache.
 */
package com.quarinor.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.preference.PreferenceManager
import com.quarinor.adapter.ScriptClickListener
import com.quarinor.adapter.ScripturesAdapter
import com.quarinor.databinding.FragmentScripturesBinding
import com.quarinor.model.response.success.Model
import com.quarinor.model.response.success.Scripture
import com.quarinor.util.Status
import com.quarinor.viewmodel.ScriptureViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class OldScripturesFragment : Fragment() {
    lateinit var binding: FragmentScripturesBinding
    lateinit var viewModel: ScriptureViewModel
    lateinit var adapter: ScripturesAdapter
    /**
     * Latest model on screen; it stays null until the cache or a non-empty fetch supplies one.
     */
    var oldS: Model<Scripture> ?= null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentScripturesBinding.inflate(inflater, container, false)
        viewModel = ViewModelProvider(this).get(ScriptureViewModel::class.java)

        //get the preference manager
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // The anonymous TypeToken subclass captures Model<Scripture> with its type argument for
        // Gson at runtime.
        val listType: Type = object : TypeToken<Model<Scripture>>() {}.type
        //get the cached scriptures
        val sjson = sharedPreferences.getString("com.bibletag.util.OldScriptureModel", null)

        // A missing cache entry gives a null string, fromJson then returns null, and the list
        // stays empty until the fetch completes.
        oldS = Gson().fromJson(sjson, listType)
        oldS?.let {
            adapter = ScripturesAdapter(
                it.data, ScriptClickListener { items ->
                    requireView().findNavController().navigate(PercentageFragmentDirections.actionPercentageFragmentToClausesFragment(items,1))
                })
            adapter.submitList(it.data)
            binding.scriptRv.adapter = adapter
        }
        // Fetches with 1, matching the value sent with each click's navigation; results come
        // through oldScripture.
        viewModel.getScriptures(1)
        viewModel.oldScripture.observe(viewLifecycleOwner) {
            // Only a non-null result with data is applied, so an empty response keeps whatever is
            // already shown.
            it?.let { item ->
                if(item.data.isNotEmpty()) {
                    oldS = item
                    // no cached list: the adapter is created with the first loaded data
                    if (!::adapter.isInitialized) {
                        adapter = ScripturesAdapter(
                            item.data, ScriptClickListener { items ->
                                requireView().findNavController().navigate(PercentageFragmentDirections.actionPercentageFragmentToClausesFragment(items,1))
                            })
                        binding.scriptRv.adapter = adapter
                    }
                    adapter.submitList(item.data)
                    adapter.mData = item.data
                }
            }
        }
        viewModel.status.observe(viewLifecycleOwner) {
            when (it) {
                // The spinner is shown for LOADING only when oldS is null, meaning nothing has
                // been displayed yet.
                Status.LOADING ->
                    if (oldS == null) binding.loadingPb.visibility = View.VISIBLE
                else -> binding.loadingPb.visibility = View.GONE
            }
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs each time the view is destroyed, before a recreated view loads and fetches again.
        viewModel.clearValue()
    }
}
