/*
 * Runs the sign-in screen. It checks the email and password on the device, calls
 * AuthenticationViewModel.login, and watches the view model's LiveData to open MainActivity once a
 * token arrives. Other buttons go to the forgot-password and register screens, or let the user
 * continue as a guest by writing flags to the default shared preferences. Observers on mAuth,
 * auth, message and status handle navigation, preference writes, toasts and the progress bar.
 */
package com.quarinor.ui.fragment.authentication

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.preference.PreferenceManager
import com.quarinor.R
import com.quarinor.databinding.FragmentEnterBinding
import com.quarinor.ui.activity.MainActivity
import com.quarinor.util.Status
import com.quarinor.util.hideKeyboard
import com.quarinor.util.isValidEmail
import com.quarinor.util.showToast
import com.quarinor.viewmodel.AuthenticationViewModel

class EnterFragment : Fragment() {
    /**
     * Assigned in onCreateView, so reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: AuthenticationViewModel
    lateinit var binding: FragmentEnterBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentEnterBinding.inflate(inflater, container, false)
        // ViewModelProvider(this) scopes the view model to this fragment, so it survives view
        // recreation while the fragment exists.
        viewModel = ViewModelProvider(this).get(AuthenticationViewModel::class.java)
        // Clears only the cap-characters bit and keeps every other input type flag, so the email
        // field does not force upper case.
        binding.email.inputType =
            binding.email.inputType and InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS.inv()
        // The forgot_password string is formatted with "?" as its argument.
        binding.forgotPasswordBtn.text = getString(R.string.forgot_password, "?")

        binding.forgotPasswordBtn.setOnClickListener {
            Navigation.findNavController(it)
                .navigate(R.id.action_enterFragment_to_forgotPasswordFragment, bundleOf())
        }

        binding.registerBtn.setOnClickListener {
            Navigation.findNavController(it)
                .navigate(R.id.action_enterFragment_to_registerFragment, bundleOf())
        }

        binding.loginBtn.setOnClickListener {
            // Starts false, so a null email or password text skips the login call entirely.
            var allInputCorrect = false
            if (binding.email.text != null && binding.password.text != null) {
                allInputCorrect = true
                if (!binding.email.text.toString().isValidEmail()) {
                    binding.emailLayout.helperText = getString(R.string.invalid_email)
                    allInputCorrect = false
                }
                // Runs after the format check, so when both checks fail the required-field message
                // replaces the invalid-email message.
                if (binding.email.text!!.isEmpty()) {
                    binding.emailLayout.helperText = getString(R.string.the_email_field_is_required)
                    allInputCorrect = false
                }
                if (binding.password.text!!.isEmpty()) {
                    binding.passwordLayout.helperText = getString(R.string.the_password_field_is_required)
                    allInputCorrect = false
                }
            }

            // Login is called only when every check passed; otherwise the helper texts stay
            // visible until the user edits a field.
            if (allInputCorrect) {
                viewModel.login(binding.email.text.toString(), binding.password.text.toString())
            }
        }

        // A non-null token sends the user to MainActivity. NEW_TASK together with CLEAR_TASK
        // empties the current task, so Back cannot return to this screen.
        viewModel.mAuth.observe(viewLifecycleOwner, {
            if (it != null) {
                if (it.token != null) {
                    requireContext().hideKeyboard(requireView())
                    val intent = Intent(requireContext(), MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    requireActivity().finish()
                }
            }
        })

        binding.skipBtn.setOnClickListener {
            // Each edit block applies its change separately. A guest is stored with IsGuest 1 and
            // AuthenticationState 1.
            PreferenceManager.getDefaultSharedPreferences(requireContext()).edit {
                putInt("com.bibletag.util.IsGuest", 1)
            }
            PreferenceManager.getDefaultSharedPreferences(requireContext()).edit {
                putInt("com.bibletag.util.AuthenticationState", 1)
            }

            // Unlike the mAuth path, this intent sets no flags and relies on finish to remove the
            // login activity.
            startActivity(Intent(requireContext(), MainActivity::class.java))
            requireActivity().finish()
        }

        // A non-null name only resets IsGuest to 0. Marking the user as authenticated, storing the
        // token and launching MainActivity all need a non-null accessToken.
        viewModel.auth.observe(viewLifecycleOwner, {
            if (it != null) {
                if (it.name != null) {
                    PreferenceManager.getDefaultSharedPreferences(requireContext()).edit {
                        putInt("com.bibletag.util.IsGuest", 0)
                    }
                }
                if (it.accessToken != null) {
                    PreferenceManager.getDefaultSharedPreferences(requireContext()).edit {
                        putInt("com.bibletag.util.AuthenticationState", 1)
                    }
                    PreferenceManager.getDefaultSharedPreferences(requireContext()).edit {
                        putString("com.bibletag.util.token", it.accessToken)
                    }

                    startActivity(Intent(requireContext(), MainActivity::class.java))
                    requireActivity().finish()
                }
            }
        })

        viewModel.message.observe(viewLifecycleOwner, {
            if (it != null) {
                if (it.message != null) {
                    showToast(it.message, requireContext())
                }
            }
        })

        // Every status except LOADING hides the progress bar. NOT_CONNECTED and FAILED also show a
        // toast first.
        viewModel.status.observe(viewLifecycleOwner, {
            when (it) {
                Status.LOADING -> {
                    binding.loadingPb.visibility = View.VISIBLE
                }
                else -> {
                    if (it == Status.NOT_CONNECTED) {
                        showToast(getString(R.string.please_check_your_internet_connection), requireContext())
                    }
                    if (it == Status.FAILED) {
                        showToast(getString(R.string.sorry_something_went_wrong), requireContext())
                    }
                    binding.loadingPb.visibility = View.GONE
                }
            }
        })

        // Editing either field clears both helper texts, so stale errors disappear as soon as the
        // user types.
        binding.email.doAfterTextChanged {
            binding.emailLayout.helperText = ""
            binding.passwordLayout.helperText = ""
        }

        binding.password.doAfterTextChanged {
            binding.emailLayout.helperText = ""
            binding.passwordLayout.helperText = ""
        }

        return binding.root
    }

    /**
     * The view model outlives the view, so clearValue is called each time the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.clearValue()
    }
}
