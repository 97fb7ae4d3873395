package com.quarinor.ui.fragment.authentication

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.preference.PreferenceManager
import com.quarinor.R
import com.quarinor.databinding.FragmentForgotPasswordBinding
import com.quarinor.ui.activity.MainActivity
import com.quarinor.util.Status
import com.quarinor.util.capitalizeFully
import com.quarinor.util.hideKeyboard
import com.quarinor.util.isValidEmail
import com.quarinor.util.showToast
import com.quarinor.viewmodel.AuthenticationViewModel

/**
 *The Forgot Password Fragment.
 */
class ForgotPasswordFragment : Fragment() {

    // Variables
    lateinit var viewModel: AuthenticationViewModel
    lateinit var binding: FragmentForgotPasswordBinding
    lateinit var emailToActivate: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentForgotPasswordBinding.inflate(inflater, container, false)

        // Initialize viewModel
        viewModel = ViewModelProvider(this)[AuthenticationViewModel::class.java]

        // Adds a menu to the action bar
        setHasOptionsMenu(true)

        // Display the customised toolbar
        (requireActivity() as AppCompatActivity).apply {
            binding.toolbar.customToolbar.title = this@ForgotPasswordFragment.getString(R.string.forgot_password, "").capitalizeFully()
            setSupportActionBar(binding.toolbar.customToolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        // Remove the all-caps flag from the email edittext
        binding.email.apply {
            // Clears only the all-caps flag and keeps every other input-type bit, so the field
            // stays an email field.
            inputType = inputType and InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS.inv()
        }

        // Set a listener to check if an email is given and if it isn't sends a message
        binding.nextBtn.setOnClickListener {
            // A null or empty field gets the "required" message. A non-empty but malformed address
            // gets the "invalid" message instead.
            if (binding.email.text != null && binding.email.text!!.isNotEmpty()) {
                if (binding.email.text.toString().isValidEmail()) {
                    // emailToActivate is assigned only here, just before the request, so it must
                    // not be read before the first valid submit.
                    emailToActivate = binding.email.text.toString()

                    // Request the reset code
                    viewModel.sendResetCode(emailToActivate)
                } else {
                    binding.emailLayout.helperText = getString(R.string.invalid_email)
                }
            } else {
                binding.emailLayout.helperText = getString(R.string.the_email_field_is_required)
            }
        }

        // Return value: Checks if a message is sent back and returns the message to the UI
        viewModel.result.observe(viewLifecycleOwner) { statusResponse ->
            if (statusResponse?.message != null) {
                // The screen navigates back only when the response carries a message. A response
                // with a null message leaves the user on this screen.
                statusResponse.message.showToast(requireContext())

                // Navigate to previous fragment
                this@ForgotPasswordFragment.requireView().findNavController().navigateUp()
            }
        }

        // Error message value: Displays any error returned from sending data to the endpoint to the UI
        viewModel.message.observe(viewLifecycleOwner) { errorMessage ->
            when (viewModel.status.value) {
                // A FORBIDDEN_ENTITY status puts the first email error under the field instead of
                // in a toast. The branch depends on the status value at the moment the message
                // arrives.
                Status.FORBIDDEN_ENTITY -> errorMessage?.errors?.email?.let {
                    binding.emailLayout.helperText = it[0]
                }
                else -> errorMessage?.message?.let {
                    it.showToast(requireContext())
                }
            }
        }

        // Status value: Change the state of the view based on the status code returned from trying to use the internet
        viewModel.status.observe(viewLifecycleOwner) { status ->
            when (status) {
                // Only LOADING shows the spinner. Every other status, including errors, hides it.
                Status.LOADING -> {
                    binding.loadingPb.visibility = View.VISIBLE
                }
                else -> {
                    if (status == Status.NOT_CONNECTED) {
                        getString(R.string.please_check_your_internet_connection).showToast(requireContext())
                    }

                    if (status == Status.FAILED) {
                        getString(R.string.sorry_something_went_wrong).showToast(requireContext())
                    }

                    binding.loadingPb.visibility = View.GONE
                }
            }
        }

        // Email Edittext
        binding.email.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

            override fun afterTextChanged(s: Editable?) {
                // Any edit clears the helper text, so a validation or server error disappears as
                // soon as the user types.
                binding.emailLayout.helperText = ""
            }
        })

        return binding.root
    }

    /**
     *Creates the actionbar item
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_bar_menu, menu)

        // Set the title of the action menu button
        val searchItem: MenuItem = menu.getItem(0)
        // getItem(0) needs the inflated menu to hold at least one item. Otherwise it throws.
        searchItem.title = this.getString(R.string.login_guest)
    }

    /**
     *Clears the view model's values when the view is destroyed
     */
    override fun onDestroyView() {
        super.onDestroyView()

        // Clear the view model's values
        viewModel.clearValue()
    }

    /**
     *Logic for the menu button
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val previousNavControllerId = this@ForgotPasswordFragment.requireView().findNavController().previousBackStackEntry?.destination?.id

        // Hide soft keyboard
        requireContext().hideKeyboard(this@ForgotPasswordFragment.requireView())

        when (item.itemId) {
            android.R.id.home -> {
                // If this screen was opened from the splash screen, the activity finishes rather
                // than returning to the splash.
                if (previousNavControllerId != null && previousNavControllerId == R.id.splashFragment) {
                    requireActivity().finish()
                } else {
                    // Navigate to previous fragment
                    this@ForgotPasswordFragment.requireView().findNavController().navigateUp()
                }
            }

            // Log in as a guest
            R.id.menu -> {
                PreferenceManager.getDefaultSharedPreferences(requireContext())
                    .edit().apply {
                        // The guest flag and the authentication state are both set to 1 before
                        // MainActivity starts. apply() writes them in the background.
                        putInt("com.bibletag.util.IsGuest", 1)
                        apply()
                    }

                // Set the authentication state of the app
                PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().apply {
                    putInt("com.bibletag.util.AuthenticationState", 1)
                    apply()
                }

                // Navigate to the main activity
                startActivity(Intent(this@ForgotPasswordFragment.requireContext(), MainActivity::class.java))
                // Finishing stops Back from returning to the authentication screens.
                requireActivity().finish()
            }
        }
        // Returning false lets the default handling of the item continue.
        return false
    }
}
