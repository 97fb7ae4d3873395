package com.quarinor.ui.fragment.authentication

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import androidx.preference.PreferenceManager
import com.quarinor.R
import com.quarinor.databinding.FragmentSplashBinding
import com.quarinor.ui.activity.MainActivity
import com.quarinor.util.decodeSampledBitmapFromResource
import com.quarinor.util.prepopulateDatabase
import com.quarinor.util.removeAllDataFromDatabase
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Launch screen that routes by the stored authentication state: value 1 opens MainActivity and
 * anything else opens the sign-in flow.
 */
class SplashFragment : Fragment() {

    lateinit var binding: FragmentSplashBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSplashBinding.inflate(inflater, container, false)
        binding.img.setImageBitmap(decodeSampledBitmapFromResource(resources, R.drawable.splash_img, 400, 400))

        val context = requireContext()
        // A missing key reads as 0, so a fresh install takes the not-logged-in branch.
        val state = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("com.bibletag.util.AuthenticationState", 0)
        if (state == 0) {
            // Not logged in: clear all stored preferences
            val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
            // Clearing everything also removes the authentication state key, so it stays 0 on the
            // re-read below.
            editor.clear()
            editor.apply()

            // Remove all data from the database
            removeAllDataFromDatabase(context)
            // Fill the database with its initial data in the background
            prepopulateDatabase(context)
        }

        // After 3 seconds, continue to the main screen or to the sign-in flow
        viewLifecycleOwner.lifecycleScope.launch {
            // The scope is tied to the fragment's view, so this wait and the navigation are
            // cancelled if another screen replaces the splash first.
            delay(3000)
            // Re-read after the delay instead of reusing state, so a value written during the wait
            // decides the route.
            val values = PreferenceManager.getDefaultSharedPreferences(requireContext())
                    .getInt("com.bibletag.util.AuthenticationState", 0)
            if (values == 1) {
                startActivity(Intent(requireContext(), MainActivity::class.java))
                // Finishing the host activity keeps Back from returning to the splash.
                requireActivity().finish()
            } else {
                requireView().findNavController().navigate(
                    R.id.action_splashFragment_to_enterFragment,
                    bundleOf()
                )
            }
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
