/*
 * Shows a sign-up form, checks its four fields locally and passes valid input to the view model's
 * register call. All the wiring happens in onCreateView: the toolbar, a tappable login link, the
 * button's checks, and observers on the view model's result, message and status LiveData. A result
 * that carries a message is shown as a toast and leads to the verification screen with the email
 * saved when the form was sent. Server field errors under FORBIDDEN_ENTITY go into the email and
 * nickname helper texts, and status controls the progress bar. The back arrow and menu item
 * navigate up, or close the activity for guests, and clearValue runs when the view is destroyed.
 */
package com.quarinor.ui.fragment.authentication

import android.os.Bundle
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation.findNavController
import androidx.preference.PreferenceManager

import com.quarinor.R
import com.quarinor.databinding.FragmentRegisterBinding
import com.quarinor.util.Status
import com.quarinor.util.hideKeyboard
import com.quarinor.util.isValidEmail
import com.quarinor.util.showToast
import com.quarinor.viewmodel.AuthenticationViewModel

class RegisterFragment : Fragment() {

    /**
     * Recreated on every onCreateView, so each new view gets its own binding.
     */
    lateinit var binding: FragmentRegisterBinding
    lateinit var viewModel: AuthenticationViewModel
    /**
     * Set only after a form passes validation, and read by the result observer when it builds the
     * navigation arguments, so it must be set before a result with a message arrives.
     */
    lateinit var emailToActivate: String


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = FragmentRegisterBinding.inflate(inflater, container, false)
        // The view model is scoped to this fragment, so it survives the view being destroyed and
        // rebuilt.
        viewModel = ViewModelProvider(this).get(AuthenticationViewModel::class.java)
        // Without this flag onCreateOptionsMenu is never called, and the login menu item does not
        // appear.
        super.setHasOptionsMenu(true)
        val activity: AppCompatActivity = requireActivity() as AppCompatActivity
        binding.toolbar.customToolbar.title = getString(R.string.register)
        activity.setSupportActionBar(binding.toolbar.customToolbar)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Keep the email field from forcing upper-case input
        binding.email.inputType = binding.email.inputType and InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS.inv()

        val loginTv = resources.getString(R.string.login)
        val spannableString = SpannableStringBuilder(
            getString(R.string.already_have_a_bible_mark_account_ogin)
        )
        // Inherits the link colour from super but turns off the underline.
        val clickableSpan = object :
            ClickableSpan() {
            override fun onClick(textView: View) {
                findNavController(requireView()).navigateUp()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false

            }
        }
        // Make the "login" part of the text a link back to the login screen
        spannableString.setSpan(
            clickableSpan,
            spannableString.indexOf(loginTv),
            spannableString.indexOf(loginTv) + loginTv.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // A ClickableSpan gets taps only when the TextView has a LinkMovementMethod.
        binding.loginText.movementMethod = LinkMovementMethod.getInstance()
        binding.loginText.text = spannableString

        // Each check below can overwrite the helper text set by an earlier one, so the later
        // message wins. An empty email first gets invalid_email, then the required-field message.
        // If password is "abcdef" and confirmation "abc", the confirmation shows the 6-character
        // message first, then the mismatch message.
        binding.registerBtn.setOnClickListener {
            with(binding) {
                var isValid = true
                // All four helper texts are cleared first, so only errors from this attempt stay
                // visible.
                nickNameLayout.helperText = ""
                emailLayout.helperText = ""
                passwordLayout.helperText = ""
                confirmationPasswordLayout.helperText = ""

                // This null check is what makes the !! calls below safe. If any field is null, the
                // form is marked invalid and shows no message.
                if (nickName.text != null && email.text != null &&
                    password.text != null && confirmationPassword.text != null
                ) {


                    if (!email.text.toString().isValidEmail()) {
                        emailLayout.helperText = getString(R.string.invalid_email)
                        isValid = false
                    }
                    if (password.text!!.length < 6) {
                        passwordLayout.helperText =
                            getString(R.string.the_password_must_be_at_least_6_characters)
                        isValid = false
                    }

                    if (confirmationPassword.text!!.length < 6) {
                        confirmationPasswordLayout.helperText =
                            getString(R.string.the_password_must_be_at_least_6_characters)
                        isValid = false
                    }

                    // Compares the full strings. Two equal passwords shorter than 6 characters
                    // pass this check and keep their length message.
                    if (password.text.toString() != confirmationPassword.text.toString()) {
                        confirmationPasswordLayout.helperText =
                            getString(R.string.password_does_not_match)
                        isValid = false
                    }

                    if (nickName.text!!.isEmpty()) {
                        nickNameLayout.helperText =
                            getString(R.string.the_nick_name_field_is_required)
                        isValid = false
                    }

                    if (email.text!!.isEmpty()) {
                        emailLayout.helperText = getString(R.string.the_email_field_is_required)
                        isValid = false
                    }
                    if (password.text!!.isEmpty()) {
                        passwordLayout.helperText =
                            getString(R.string.the_password_field_is_required)
                        isValid = false
                    }
                    if (confirmationPassword.text!!.isEmpty()) {
                        confirmationPasswordLayout.helperText =
                            getString(R.string.the_confirmation_password_field_is_required)
                        isValid = false
                    }
                } else {
                    isValid = false
                }
                if (isValid) {
                    viewModel.register(
                        nickName.text.toString(),
                        email.text.toString(),
                        password.text.toString(),
                        confirmationPassword.text.toString(),
                        requireContext()
                    )
                    emailToActivate = binding.email.text.toString()
                }
            }
        }

        // Navigates only when the result has a non-null message. A null result or message does
        // nothing.
        viewModel.result.observe(viewLifecycleOwner, {
            it?.let {
                it.message?.let {
                    it.showToast(requireContext())
                    val controller: NavController = findNavController(requireView())
                    val bundle = Bundle()
                    bundle.putString("email", emailToActivate)
                    controller.navigate(
                        R.id.action_registerFragment_to_verificationFragment,
                        bundle,
                        null
                    )
                }
            }
        })

        // Reads the current status value when a message arrives, so which branch runs depends on
        // status being updated before message. Only the first entry of each server error list is
        // shown.
        viewModel.message.observe(viewLifecycleOwner, {
            if (viewModel.status.value == Status.FORBIDDEN_ENTITY) {
                it?.errors?.email?.let { emailMessages ->
                    val emailMessage = emailMessages[0]
                    binding.emailLayout.helperText = emailMessage
                }
                it?.errors?.username?.let { usernameMessages ->
                    val usernameMessage = usernameMessages[0]
                    binding.nickNameLayout.helperText = usernameMessage
                }
            } else {
                it?.message?.let {
                    it.showToast(requireContext())
                }
            }
        })

        // The progress bar is visible only while RUNNING. Every other status hides it, and
        // NOT_CONNECTED and FAILED also show a toast.
        viewModel.status.observe(viewLifecycleOwner, {
            when (it) {
                Status.RUNNING -> {
                    binding.loadingPb.visibility = View.VISIBLE
                }

                Status.NOT_CONNECTED -> {
                    val message = getString(R.string.please_check_your_internet_connection)
                    message.showToast(requireContext())
                    binding.loadingPb.visibility = View.GONE
                }

                Status.FAILED -> {
                    val message = getString(R.string.sorry_something_went_wrong)
                    message.showToast(requireContext())
                    binding.loadingPb.visibility = View.GONE
                }

                else -> {
                    binding.loadingPb.visibility = View.GONE
                }
            }
        })

        return binding.root
    }

    /**
     * Assumes action_bar_menu has at least one item. Its first item is renamed to the login label,
     * and R.id.menu is handled in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_bar_menu, menu)
        menu.getItem(0).title = getString(R.string.login)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The keyboard is hidden for every menu item, including ones not matched below.
        requireContext().hideKeyboard(requireView())
        when (item.itemId) {
            // The guest flag is read as an int with a default of 0, so a missing key counts as not
            // a guest.
            android.R.id.home -> {
                // Guests leave the activity instead of going back in the graph
                if (PreferenceManager.getDefaultSharedPreferences(requireContext())
                        .getInt("com.bibletag.util.IsGuest", 0) == 1
                ) {
                    requireActivity().finish()
                } else {
                    findNavController(requireView()).navigateUp()
                }
            }
            R.id.menu -> {
                findNavController(requireView()).navigateUp()
            }
        }
        // Returns false even for handled items, so the selection is not marked as consumed here.
        return false
    }


    /**
     * The view model outlives the view, and LiveData gives its latest value to the observers the
     * next onCreateView registers. clearValue runs here, before that can happen.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.clearValue()
    }


}
