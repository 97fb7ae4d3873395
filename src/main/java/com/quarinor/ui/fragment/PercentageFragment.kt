/*
 * Shows reading progress for two testament tabs, old at position 0 and new at 1, inside a view
 * pager. On view creation it first loads a JSON copy of the progress model from default shared
 * preferences. It then builds the two tabs, picks the starting tab, and replaces the model with
 * live values from the view model as they arrive. Each page change and each data update ends in
 * setProgress, which reads the shared home field.
 */
package com.quarinor.ui.fragment

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import com.quarinor.adapter.PagerAdapter
import com.quarinor.databinding.FragmentPercentageBinding
import com.quarinor.model.response.success.GlobalProgressModel
import com.quarinor.viewmodel.ScriptureViewModel
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson

class PercentageFragment : Fragment() {
    private val data: PercentageFragmentArgs by navArgs()
    var home: GlobalProgressModel? = null
    lateinit var viewModel: ScriptureViewModel
    lateinit var binding: FragmentPercentageBinding
    lateinit var adapter: PagerAdapter
    companion object {
        /**
         * Shared by all instances, so the last chosen tab outlives this fragment and is reused
         * when no tab argument is given.
         */
        var activeTab: Int? = null
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        binding = FragmentPercentageBinding.inflate(inflater, container, false)
        viewModel = ViewModelProvider(this)[ScriptureViewModel::class.java]
        val sp: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(requireContext())
        val gson = Gson()
        val json: String? = sp.getString("com.bibletag.util.GlobalProgressModel", null)
        // When nothing is stored, json is null and Gson returns null, so home stays unset and
        // progress shows 0 until the view model delivers.
        val cachedHome = gson.fromJson(json, GlobalProgressModel::class.java)
        if (cachedHome != null) home = cachedHome
        adapter = PagerAdapter(childFragmentManager)
        // Tab titles come from preferences; the old testament key defaults to "PERJANJIAN LAMA", the
        // new one to "PERJANJIAN BARU"
        adapter.addFragment(
            OldScripturesFragment(), sp.getString(
                "com.bibletag.util.OldScripture", "PERJANJIAN LAMA"
            )!!
        )
        adapter.addFragment(
            NewScripturesFragment(), sp.getString(
                "com.bibletag.util.NewScripture", "PERJANJIAN BARU"
            )!!
        )
        binding.viewpager.adapter = adapter
        binding.testamentTab.setupWithViewPager(binding.viewpager)
        binding.testamentTab.addOnTabSelectedListener(object :
            TabLayout.ViewPagerOnTabSelectedListener(binding.viewpager) {
            // Besides moving the pager, the position is remembered in activeTab and the bar
            // switches to that testament's value.
            override fun onTabSelected(tab: TabLayout.Tab) {
                binding.viewpager.currentItem = tab.position
                activeTab = tab.position
                setProgress(tab.position)
            }
        })
        // The starting tab follows this order: a navigation argument wins, then the remembered
        // tab, then 0; for example, tabId "1" opens the second tab and shows new testament
        // progress.
        if (data.tabId != null) {
            activeTab = data.tabId?.toInt()
            binding.viewpager.currentItem = activeTab!!
            setProgress(activeTab!!)
        } else {
            if (activeTab != null) {
                binding.viewpager.currentItem = activeTab!!
                setProgress(activeTab!!)
            } else {
                binding.viewpager.currentItem = 0
                setProgress(0)
            }
        }
        for (i in 0 until binding.testamentTab.tabCount) {
            // The tab layout's first child is treated as the strip holding the tab views; the two
            // tabs get 10 px margins on the sides that face each other.
            val tab = (binding.testamentTab.getChildAt(0) as ViewGroup).getChildAt(i)
            when (i) {
                0 -> setTabMargin(tab, 0, 10)
                1 -> setTabMargin(tab, 10, 0)
            }
        }
        // Reapplies progress for whichever page is showing when fresh data arrives.
        viewModel.home.observe(viewLifecycleOwner) {
            home = it
            setProgress(binding.viewpager.currentItem)
        }
        return binding.root
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
    fun setProgress(position: Int) {
        // The bar takes the integer form while the text prints the stored value; a null home or
        // field shows 0, and positions other than 0 and 1 change nothing.
        when (position) {
            0 -> {
                binding.progressBar.progress = home?.oldTestamentProgress?.toInt() ?: 0
                binding.progressBarText.text = "${home?.oldTestamentProgress ?: 0}%"
            }
            1 -> {
                binding.progressBar.progress = home?.newTestamentProgress?.toInt() ?: 0
                binding.progressBarText.text = "${home?.newTestamentProgress ?: 0}%"
            }
        }
    }
    fun setTabMargin(childAt: View, left: Int, right: Int) {
        // Expects the tab view to carry margin layout params; margins are in pixels, and
        // requestLayout makes the new values take effect.
        val p = childAt.layoutParams as ViewGroup.MarginLayoutParams
        p.setMargins(left, 0, right, 0)
        childAt.requestLayout()
    }
}
