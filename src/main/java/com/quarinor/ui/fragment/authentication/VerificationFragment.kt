/*
 * Runs the six-box email verification screen shown after sign-up, with the address arriving
 * through navigation arguments. onCreateView wires everything: the box listeners move focus and
 * gate the verify button, and the button joins the digits and calls activateAccount on a
 * fragment-scoped AuthenticationViewModel. Observers on that view model's LiveData show toasts, a
 * progress bar, a resend countdown and a resend link. A non-null access token from auth is saved
 * to default shared preferences before MainActivity starts and the host activity finishes. The
 * menu offers a guest entry that takes the same path without a token.
 */
package com.quarinor.ui.fragment.authentication

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.Editable
import android.text.Spannable
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager

import com.quarinor.R
import com.quarinor.databinding.FragmentVerificationBinding
import com.quarinor.ui.activity.MainActivity
import com.quarinor.util.Status
import com.quarinor.util.hideKeyboard
import com.quarinor.util.showToast
import com.quarinor.viewmodel.AuthenticationViewModel

class VerificationFragment: Fragment() {
    lateinit var binding: FragmentVerificationBinding
    private lateinit var viewModel: AuthenticationViewModel
    /**
     * Supplies the email address that the code is sent to and that activateAccount and
     * resendActivationCode receive.
     */
    val data by navArgs<VerificationFragmentArgs>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentVerificationBinding.inflate(
            inflater, container, false
        )
        // Scoping to the fragment means this view model is not shared with the host activity; it
        // outlives a view recreation and is then observed again.
        viewModel = ViewModelProvider(this)[AuthenticationViewModel::class.java]

        // Without this flag the system never calls onCreateOptionsMenu, so the guest item would
        // not appear.
        setHasOptionsMenu(true)
        val activity = requireActivity() as AppCompatActivity
        binding.toolbar.customToolbar.title = getString(R.string.email_verification)
        activity.setSupportActionBar(binding.toolbar.customToolbar)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val userEmail = data.email
        val spannableString =
            SpannableStringBuilder(
                resources.getString(
                    R.string.verification_code_has_been_sent_via_email_to,
                    data.email
                )
            )
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(p0: View) {
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(requireContext(), R.color.colorDarkGrayish)
            }
        }

        spannableString.setSpan(
            clickableSpan,
            spannableString.indexOf(userEmail),
            spannableString.indexOf(userEmail) + userEmail.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.emailText.movementMethod = LinkMovementMethod.getInstance()
        binding.emailText.text = spannableString

        val et1 = binding.et1
        val et2 = binding.et2
        val et3 = binding.et3
        val et4 = binding.et4
        val et5 = binding.et5
        val et6 = binding.et6

        // Moves focus forward when the current digit is filled, back otherwise
        fun doEditTextLogic(
            prevEditText: EditText,
            currentEditText: EditText,
            nextEditText: EditText
        ) {
            // When the current box has a digit, the next box is enabled and focused, and its text
            // is selected so the next keystroke replaces any old digit. An empty box sends focus
            // back and disables the verify button, so a full code can never sit behind a cleared
            // box.
            if (currentEditText.text.isNotEmpty()) {
                nextEditText.selectAll()
                nextEditText.isEnabled = true
                nextEditText.requestFocus()
            } else {
                prevEditText.requestFocus()
                binding.verifyBtn.isEnabled = false
                binding.verifyBtn.backgroundTintList =
                    ContextCompat.getColorStateList(requireContext(), R.color.colorGray)
            }
        }

        // Only ACTION_DOWN of the delete key is handled, so a single press is not counted twice.
        // Returning false lets the box still process the key and delete its character.
        et1.setOnKeyListener { _, _, event: KeyEvent ->
            if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DEL) {
                if (et1.text.isNotEmpty()) {
                    et2.isEnabled = true
                    et2.requestFocus()
                } else {
                    et1.requestFocus()
                    // Disabling et2 when the first box is empty keeps input starting at the first
                    // box.
                    et2.isEnabled = false
                    binding.verifyBtn.isEnabled = false
                    binding.verifyBtn.backgroundTintList =
                        ContextCompat.getColorStateList(requireContext(), R.color.colorGray)
                }
            }
            return@setOnKeyListener false
        }

        et1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // The first box has no previous box, so it refocuses itself instead of calling
            // doEditTextLogic.
            override fun afterTextChanged(editable: Editable?) {
                if (et1.text.isNotEmpty()) {
                    et2.isEnabled = true
                    et2.requestFocus()
                } else {
                    et1.requestFocus()
                    binding.verifyBtn.isEnabled = false
                    binding.verifyBtn.backgroundTintList =
                        ContextCompat.getColorStateList(requireContext(), R.color.colorGray)
                }
            }
        })

        et2.setOnKeyListener { _, _, event: KeyEvent ->
            if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DEL) {
                // The key listener and the text watcher call the same logic with the same
                // neighbours; each middle box from et2 to et5 is wired the same way with its own
                // previous and next box.
                doEditTextLogic(et1, et2, et3)
            }
            return@setOnKeyListener false
        }

        et2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                doEditTextLogic(et1, et2, et3)
            }
        })

        et3.setOnKeyListener { _, _, event: KeyEvent ->
            if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DEL) {
                doEditTextLogic(et2, et3, et4)
            }
            return@setOnKeyListener false
        }

        et3.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                doEditTextLogic(et2, et3, et4)
            }
        })

        et4.setOnKeyListener { _, _, event: KeyEvent ->
            if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DEL) {
                doEditTextLogic(et3, et4, et5)
            }
            return@setOnKeyListener false
        }

        et4.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                doEditTextLogic(et3, et4, et5)
            }
        })

        et5.setOnKeyListener { _, _, event: KeyEvent ->
            if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DEL) {
                doEditTextLogic(et4, et5, et6)
            }
            return@setOnKeyListener false
        }

        et5.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                doEditTextLogic(et4, et5, et6)
            }
        })

        // The last box has no next box, so delete only moves focus back; clearing its digit
        // disables the button through its text watcher.
        et6.setOnKeyListener { _, _, event: KeyEvent ->
            if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DEL) {
                et5.requestFocus()
            }
            return@setOnKeyListener false
        }

        et6.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                // Only the last box enables the verify button, because focus reaches it only after
                // the earlier boxes are filled in order.
                if (et6.text.isNotEmpty()) {
                    binding.verifyBtn.isEnabled = true
                    binding.verifyBtn.backgroundTintList =
                        ContextCompat.getColorStateList(requireContext(), R.color.colorAccent)
                } else {
                    binding.verifyBtn.isEnabled = false
                    binding.verifyBtn.backgroundTintList =
                        ContextCompat.getColorStateList(requireContext(), R.color.colorGray)
                }
            }
        })

        viewModel.result.observe(viewLifecycleOwner) { response ->
            if (response?.message != null) {
                val message = response.message
                showToast(message, requireContext())
            }
        }

        viewModel.message.observe(viewLifecycleOwner) { response ->
            if (viewModel.status.value == Status.FORBIDDEN_ENTITY) {
                response?.errors?.email?.get(0)?.let { showToast(it, requireContext()) }
            } else {
                response?.message?.let { showToast(it, requireContext()) }
            }
        }

        // Every state other than LOADING hides the progress bar, so a success or any unlisted
        // status also clears it.
        viewModel.status.observe(viewLifecycleOwner) { status ->
            when (status) {
                Status.LOADING -> {
                    binding.loadingPb.visibility = View.VISIBLE
                }
                Status.NOT_CONNECTED -> {
                    val message = getString(R.string.please_check_your_internet_connection)
                    showToast(message, requireContext())
                    binding.loadingPb.visibility = View.GONE
                }
                Status.FAILED -> {
                    val message = getString(R.string.sorry_something_went_wrong)
                    showToast(message, requireContext())
                    binding.loadingPb.visibility = View.GONE
                }
                else -> binding.loadingPb.visibility = View.GONE
            }
        }

        viewModel.auth.observe(viewLifecycleOwner) { auth ->
            val isGuest = (auth != null && auth.name == null)
            PreferenceManager.getDefaultSharedPreferences(requireContext()).edit {
                putInt("com.bibletag.util.IsGuest", if (isGuest) 1 else 0)
            }
            // Nothing else is saved and there is no navigation unless an access token is present.
            // Finishing the host activity takes it off the back stack, so back from MainActivity
            // does not return here.
            if (auth != null) {
                auth.accessToken?.let {
                    PreferenceManager.getDefaultSharedPreferences(requireContext()).edit {
                        putInt("com.bibletag.util.AuthenticationState", 1)
                    }
                    PreferenceManager.getDefaultSharedPreferences(requireContext()).edit {
                        putString("com.bibletag.util.token", it)
                    }
                    startActivity(Intent(requireContext(), MainActivity::class.java))
                    requireActivity().finish()
                }
            }
        }

        binding.verifyBtn.setOnClickListener {
            requireContext().hideKeyboard(requireView())
            // The six box texts are joined in order, for example boxes 4, 8, 1, 0, 3, 7 give
            // "481037"; an empty box adds nothing and shortens the code.
            val code = with(binding) {
                "${et1.text}${et2.text}${et3.text}${et4.text}${et5.text}${et6.text}"
            }

            viewModel.activateAccount(userEmail, code)
        }

        // Five-minute countdown
        val timerEndDate = SystemClock.elapsedRealtime() + 300000
        viewModel.startTimer(timerEndDate)
        viewModel.timer.observe(viewLifecycleOwner) { date ->
            with(binding) {
                // The cast means timer must hold a SpannableStringBuilder; any other type throws
                // ClassCastException here.
                resendText.text = date as SpannableStringBuilder
            }
        }

        viewModel.showResendCode.observe(viewLifecycleOwner) { showResendCode ->
            if (showResendCode == true) {
                with(binding) {
                    val part =
                        resources.getString(R.string.resending)
                    val spannableString =
                        SpannableStringBuilder(
                            resources.getString(R.string.didnt_receive_the_code_resending)
                        )
                    val clickableSpan = object : ClickableSpan() {
                        override fun onClick(p0: View) {
                            // A click starts a fresh five-minute deadline before requesting a new
                            // code.
                            viewModel.startTimer(SystemClock.elapsedRealtime() + 300000)
                            viewModel.resendActivationCode(userEmail)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.isUnderlineText = false
                        }
                    }
                    // The span covers only the first place where the resending text appears inside
                    // the longer string, so only that phrase can be clicked.
                    spannableString.setSpan(
                        clickableSpan,
                        spannableString.indexOf(part),
                        spannableString.indexOf(part) + part.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    resendText.movementMethod = LinkMovementMethod.getInstance()
                    resendText.text = spannableString
                }
                // LiveData passes its latest value to each new observer, so resetting the flag to
                // false keeps the link from being rebuilt when the view is recreated; it is built
                // again only when the view model posts true.
                viewModel._showResendCode.value = false
            }
        }

        return binding.root
    }

    /**
     * clearValue on the view model runs each time the view is destroyed, while the view model
     * itself can outlive the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.clearValue()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_bar_menu, menu)
        // Relies on action_bar_menu having at least one item; its first item is retitled as the
        // guest login.
        menu.getItem(0).title = getString(R.string.login_guest)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        requireContext().hideKeyboard(requireView())
        when (item.itemId) {
            android.R.id.home -> Navigation.findNavController(requireView()).navigateUp()
            // Guest login stores the same authentication state as a verified login, with the guest
            // flag set and no token, then enters MainActivity the same way.
            R.id.menu -> {
                PreferenceManager.getDefaultSharedPreferences(requireContext()).edit {
                    putInt("com.bibletag.util.IsGuest", 1)
                }
                PreferenceManager.getDefaultSharedPreferences(requireContext()).edit {
                    putInt("com.bibletag.util.AuthenticationState", 1)
                }
                startActivity(Intent(requireContext(), MainActivity::class.java))
                requireActivity().finish()
            }
        }
        // False is returned even after the up or guest action has been handled.
        return false
    }
}
