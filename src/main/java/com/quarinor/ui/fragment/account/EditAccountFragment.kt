/*
 * Hosts one screen that edits a single account attribute, with the Field navigation argument
 * choosing both the visible inputs and what the save button sends. onCreateView inflates the
 * binding, scopes a ScriptureViewModel to the fragment and titles the toolbar from Text. It then
 * wires click listeners that call updateProfile, login or changePassword. Replies arrive through
 * three LiveData streams observed with the view's lifecycle: result shows a toast and may reload
 * home data, auth forwards to the change screen, and status drives the progress bar.
 */
package com.quarinor.ui.fragment.account

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import com.quarinor.R
import com.quarinor.databinding.FragmentEditAccountBinding
import com.quarinor.model.response.success.GlobalProgressModel
import com.quarinor.ui.activity.LoginActivity
import com.quarinor.util.Status
import com.quarinor.util.showToast
import com.quarinor.viewmodel.ScriptureViewModel
import com.google.gson.Gson

class EditAccountFragment : Fragment() {

    /**
     * Built lazily from the fragment's arguments by EditAccountFragmentArgs.fromBundle, so a
     * missing Text argument throws on first access.
     */
    val data: EditAccountFragmentArgs by navArgs()
    lateinit var binding: FragmentEditAccountBinding
    private lateinit var viewModel: ScriptureViewModel


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = FragmentEditAccountBinding.inflate(inflater, container, false)
        // Scoped to the fragment rather than the view, so the same instance outlives view
        // recreation and its LiveData replays the latest value to the observers registered below.
        viewModel = ViewModelProvider(this).get(ScriptureViewModel::class.java)
        setHasOptionsMenu(true)
        val topHeader = data.Text

        (requireActivity() as AppCompatActivity).also { activity ->
            binding.toolbar.customToolbar.title = topHeader
            activity.setSupportActionBar(binding.toolbar.customToolbar)
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        binding.forgotPasswordBtn.text =
            getString(R.string.forgot_password, "?")
        val value = data.Value
        val field = data.Field

        // Branch order matters: any non-null Value shows the plain text field unless field is 4,
        // so field 5 shows the change-password layout only when Value is null. Field 4 shows the
        // password entry and relabels save as continue.
        if (value != null && field != 4) {
            binding.editText.setText(value)
            binding.editText.visibility = View.VISIBLE
        } else if (field == 4) {
            binding.passwordLayout.visibility = View.VISIBLE
            binding.text.visibility = View.VISIBLE
            binding.forgotPasswordBtn.visibility = View.VISIBLE
            binding.saveBtn.text = getString(R.string._continue)
        } else if (field == 5) {
            binding.changePasswordLayout.visibility = View.VISIBLE
        }

        binding.saveBtn.setOnClickListener {
            // Fields 1, 2 and 3 each put the entered text in a different updateProfile slot
            // (first, second and seventh after the context) and pass null for the rest.
            if (field == 1) {
                viewModel.updateProfile(
                    requireContext(),
                    binding.editText.text.toString(),
                    null, null, null, null, null, null
                )
            }
            if (field == 2) {
                viewModel.updateProfile(
                    requireContext(),
                    null,
                    binding.editText.text.toString(),
                    null, null, null, null, null
                )
            }
            if (field == 3) {
                viewModel.updateProfile(
                    requireContext(),
                    null, null,
                    null, null, null, null,
                    binding.editText.text.toString()
                )
            }
            if (field == 4) {
                // Re-authenticate with the stored account e-mail and the entered password
                val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
                val json = preferences.getString("com.bibletag.util.GlobalProgressModel", null)
                // With no stored model, getString yields null, Gson returns null for it, and the
                // click sends nothing.
                Gson().fromJson(json, GlobalProgressModel::class.java)?.let { data ->
                    viewModel.login(data.email, binding.password.text.toString())
                }

            }

            if (field == 5) {
                // Nothing is sent and no message is shown unless the new password and its
                // confirmation match and all three inputs are non-empty; two empty new fields
                // match but still fail the second check.
                if (binding.newPassword.text.toString() == binding.confirmNewPassword.text.toString()) {
                    if (binding.oldPassword.text.toString().isNotEmpty() &&
                        binding.newPassword.text.toString().isNotEmpty() && binding.confirmNewPassword.text.toString().isNotEmpty()
                    ) {
                        viewModel.changePassword(
                            requireContext(), binding.oldPassword.text.toString(),
                            binding.newPassword.text.toString(), binding.confirmNewPassword.text.toString()
                        )
                    }
                }
            }
        }

        binding.forgotPasswordBtn.setOnClickListener {
            startActivity(Intent(requireContext(), LoginActivity::class.java)
                    .putExtra("destination", "forgotPasswordFragment"))
        }


        // Only a non-null message produces a toast, and home data reloads only if status reads
        // SUCCESS at the moment the result arrives.
        viewModel.result.observe(viewLifecycleOwner, Observer {
            it?.let { data ->
                data.message?.let { message ->
                    message.showToast(requireContext())
                    if (viewModel.status.value == Status.SUCCESS)
                        viewModel.getHomeData(requireContext())
                }
            }
        })

        // Any non-null auth value, such as the one the field 4 login produces, forwards to the
        // change screen with the same Field, Text and Value this screen received.
        viewModel.auth.observe(viewLifecycleOwner, Observer {
            it?.let {
                requireView().findNavController().navigate(
                    R.id.action_editAccountFragment_to_changeFragment,
                    Bundle().apply {
                        putInt("Field", field)
                        putString("Text", topHeader)
                        putString("Value", value)
                    })
            }
        })

        viewModel.status.observe(viewLifecycleOwner, Observer {
            when (it) {
                Status.LOADING -> {
                    binding.loadingPb.visibility = View.VISIBLE
                }
                // Every error shows the connection message, whatever its cause.
                Status.ERROR -> {
                    binding.loadingPb.visibility = View.GONE
                    getString(R.string.please_check_your_internet_connection).also { message ->
                        message.showToast(requireContext())
                    }
                }
                else -> { binding.loadingPb.visibility = View.GONE }
            }
        })

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.clearValue()
    }

    /**
     * The toolbar up arrow navigates up the nav graph instead of finishing the activity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            requireView().findNavController().navigateUp()

        return false
    }

}
