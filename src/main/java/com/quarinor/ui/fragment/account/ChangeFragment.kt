/*
 * Shows an editable text field prefilled from the navigation arguments and, on save, sends its
 * non-empty text to ScriptureViewModel.changeEmail. The arguments also supply the toolbar title,
 * and the toolbar is installed as the activity's action bar with an up arrow. Two observers on the
 * view model react to the request: status drives the progress bar and the connectivity or
 * invalid-data toasts, while result shows either a verification prompt or the server's message.
 * Leaving the view calls clearValue on the view model.
 */
package com.quarinor.ui.fragment.account

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import com.quarinor.R
import com.quarinor.databinding.FragmentChangeBinding
import com.quarinor.util.Status
import com.quarinor.util.showToast
import com.quarinor.viewmodel.ScriptureViewModel

class ChangeFragment : Fragment() {
    private val data: ChangeFragmentArgs by navArgs()
    private lateinit var binding: FragmentChangeBinding
    private lateinit var viewModel: ScriptureViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentChangeBinding.inflate(inflater,container,false)
        // The view model is scoped to this fragment rather than to the activity, so its state is
        // not shared with other screens.
        viewModel = ViewModelProvider(this).get(ScriptureViewModel::class.java)
        // Needed so that onOptionsItemSelected receives the up-arrow click.
        setHasOptionsMenu(true)
        val title = data.Text
        val appcompat = requireActivity() as AppCompatActivity
        binding.toolbar.customToolbar.title = title
        appcompat.setSupportActionBar(binding.toolbar.customToolbar)
        val actionBar: ActionBar? = appcompat.supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        // Clears only the all-caps flag by ANDing with its inverse, keeping the other input type
        // bits set by the layout; for example TYPE_CLASS_TEXT combined with
        // TYPE_TEXT_FLAG_CAP_CHARACTERS becomes plain TYPE_CLASS_TEXT.
        binding.email.inputType = binding.email.inputType and InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS.inv()
        if (data.Value != null) {
            binding.email.setText(data.Value)
        }
        binding.saveBtn.setOnClickListener {
            // Empty input is ignored silently, with no request and no message.
            if (binding.email.text.toString().isNotEmpty()) {
                viewModel.changeEmail(requireContext(), binding.email.text.toString())
            }
        }

        // The verify prompt shows only if status already reads SUCCESS when the result arrives,
        // and home data then reloads; otherwise the server's message is shown.
        viewModel.result.observe(viewLifecycleOwner, Observer {
            if (it != null && it.message != null) {
                val success = viewModel.status.value == Status.SUCCESS
                val message = if (success) getString(R.string.verify_new_email_to_changes_email) else it.message
                showToast(message,requireContext(), Toast.LENGTH_LONG)
                if (success) {
                    viewModel.getHomeData(requireContext())
                }
            }
        })
        // Every status except LOADING hides the progress bar; only NO_INTERNET and INVALID_DATA
        // also show a toast.
        viewModel.status.observe(viewLifecycleOwner, {
            when (it) {
                Status.LOADING -> {
                    binding.loadingPb.visibility = View.VISIBLE
                }
                Status.SUCCESS -> {
                    binding.loadingPb.visibility = View.GONE
                }
                Status.NO_INTERNET -> {
                    binding.loadingPb.visibility = View.GONE
                    val message = getString(R.string.please_check_your_internet_connection)
                    showToast(message, requireContext())
                }
                Status.INVALID_DATA -> {
                    binding.loadingPb.visibility = View.GONE
                    val message = getString(R.string.invalid_data)
                    showToast(message, requireContext())
                }
                else -> binding.loadingPb.visibility = View.GONE
            }
        })
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This runs after the view is destroyed, when the observers tied to viewLifecycleOwner no
        // longer receive updates.
        viewModel.clearValue()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                requireView().findNavController().navigateUp()
            }
        }
        // Returns false for every item, including home, so the click is reported as not consumed.
        return false
    }
}
