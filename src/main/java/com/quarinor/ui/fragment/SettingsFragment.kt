/*
 * Builds the settings screen from a progress model cached as JSON in the default shared
 * preferences. If that model is missing, the screen asks the view model for home data, and the
 * `home` observer fills the views later. An integer guest flag in the same preferences decides
 * which account views show. Observers on the view model's LiveData drive toasts, the loading
 * spinner and, after logout, a wipe of all preferences and a jump to login. `setView` fills the
 * profile and sync texts and wires the navigation buttons, so it needs `binding` to be inflated
 * first.
 */
package com.quarinor.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.quarinor.R
import com.quarinor.databinding.FragmentSettingsBinding
import com.quarinor.model.response.success.GlobalProgressModel
import com.quarinor.model.response.success.ResponseFromBackend
import com.quarinor.model.response.success.StatusResponse
import com.quarinor.task.ResetTask
import com.quarinor.ui.activity.AccountSettingActivity
import com.quarinor.ui.activity.ColorThemeActivity
import com.quarinor.ui.activity.HelpCenterActivity
import com.quarinor.ui.activity.LanguageActivity
import com.quarinor.ui.activity.LoginActivity
import com.quarinor.ui.activity.ReminderActivity
import com.quarinor.util.Status
import com.quarinor.util.Util
import com.quarinor.util.showToast
import com.quarinor.viewmodel.ScriptureViewModel
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Locale

class SettingsFragment : Fragment() {
    /**
     * Assigned at the start of onCreateView; setView and every observer read it, so none may run
     * before inflation.
     */
    lateinit var binding: FragmentSettingsBinding
    lateinit var viewModel: ScriptureViewModel
    /**
     * Holds the decoded model; inside onCreateView a local `pref` hides this field, which is why
     * the assignment uses `this.pref`.
     */
    var pref: GlobalProgressModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSettingsBinding.inflate(inflater, container, false)
        viewModel = ViewModelProvider(this)[ScriptureViewModel::class.java]
        val pref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // With a null JSON string, Gson returns null, so a missing key lands in the null branch
        // below.
        val data = Gson().fromJson(
            pref.getString("com.bibletag.util.GlobalProgressModel", null),
            GlobalProgressModel::class.java
        )
        this.pref = data

        // When the model is null, setView is not called here; it runs once `home` emits.
        when (data) {
            null -> {
                viewModel.getHomeData(requireContext())
            }

            else -> {
                setView(data)
            }
        }
        // The flag defaults to 0, so a device with no stored flag is treated as a signed-in user,
        // not a guest.
        if (pref.getInt("com.bibletag.util.IsGuest", 0) == 1) {
            binding.email.visibility = View.GONE
            binding.authBtn.visibility = View.VISIBLE
        } else {
            binding.accountSetting.visibility = View.VISIBLE
        }

        binding.share.setOnClickListener {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TITLE, "QuariNor")
            intent.putExtra(Intent.EXTRA_TEXT, "Hello! I'm using QuariNor.")
            intent.type = "text/plain"
            startActivity(Intent.createChooser(intent, "Share"))
        }
        binding.rateAndReview.setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.store-page.example/android")
                )
            )
        }
        binding.logout.setOnClickListener {
            viewModel.logout(requireContext())
        }
        // Any non-null message is handled as logout done: every preference is cleared, including
        // the guest flag and the cached model. The host activity is finished so Back cannot return
        // to this screen.
        viewModel.result.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (it.message != null) {
                    val text = it.message
                    showToast(text, requireContext())
                    val editor =
                        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                    editor.clear()
                    editor.apply()
                    startActivity(Intent(requireContext(), LoginActivity::class.java))
                    requireActivity().finish()
                }
            }
        })
        // Messages on this stream only produce a toast; no state changes.
        viewModel.response.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (it.messages != null) {
                    val text = it.messages
                    showToast(text, requireContext())
                }
            }
        })

        // Reads the same guest flag as above, so the logout button and the account views always
        // agree.
        if (pref.getInt("com.bibletag.util.IsGuest", 0) == 0) {
            binding.logout.visibility = View.VISIBLE
        } else {
            binding.logout.visibility = View.GONE
        }
        // The emitted value may be null; setView still sets the sync date and click listeners in
        // that case.
        viewModel.home.observe(viewLifecycleOwner, Observer {
            setView(it)
        })
        // Only LOADING shows the spinner; both error states hide it and toast, and every other
        // state, or null, just hides it.
        viewModel.status.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                when (it) {
                    Status.LOADING -> {
                        binding.loadingPb.visibility = View.VISIBLE
                    }
                    Status.CONNECTIVITY_ERROR -> {
                        binding.loadingPb.visibility = View.GONE
                        val sb = getString(R.string.please_check_your_internet_connection)
                        showToast(sb, requireContext())
                    }
                    Status.UNKNOWN_ERROR -> {
                        binding.loadingPb.visibility = View.GONE
                        val sb = getString(R.string.sorry_something_went_wrong)
                        showToast(sb, requireContext())
                    }
                    else -> {
                        binding.loadingPb.visibility = View.GONE
                    }
                }
            } else {
                binding.loadingPb.visibility = View.GONE
            }
        })
        // This handler and the register handler open the same activity and differ only in the
        // `destination` extra.
        binding.loginBtn.setOnClickListener {
            val intent = Intent(requireContext(), LoginActivity::class.java)
            intent.putExtra("destination", "loginFragment")
            startActivity(intent)
        }
        binding.registerBtn.setOnClickListener {
            val intent = Intent(requireContext(), LoginActivity::class.java)
            intent.putExtra("destination", "registerFragment")
            startActivity(intent)
        }
        return binding.root
    }

    /**
     * LiveData hands its latest value to each new observer, and this view model is scoped to the
     * fragment, so it outlives the view; it is cleared here before a new view can observe it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.clearValue()
    }

    fun setView(data: GlobalProgressModel?) {
        binding.apply {
            data?.apply {
                // Prefers the full name and falls back to `name` when it is null.
                binding.name.text = this.fullName ?: this.name
                binding.email.text = this.email!!.lowercase(Locale.getDefault())
            }
            // Uses the pattern from resources and the locale from the stored region id, defaulting
            // to "en". A missing sync time reads as 0, which formats as the epoch instant.
            lastSync.text = SimpleDateFormat(
                getString(R.string.date_format), Locale(
                    PreferenceManager.getDefaultSharedPreferences(requireContext())
                        .getString("com.bibletag.util.RegionId", "en")!!
                )
            ).format(
                PreferenceManager.getDefaultSharedPreferences(requireContext())
                    .getLong("com.bibletag.util.Last.Sync", 0)
            )
            // Reminder, language and theme each finish the host activity after starting theirs.
            // Help center and account settings do not, so Back returns to this screen.
            reminder.setOnClickListener {
                startActivity(Intent(requireContext(), ReminderActivity::class.java))
                requireActivity().overridePendingTransition(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
                )
                requireActivity().finish()
            }

            changeLanguage.setOnClickListener {
                startActivity(Intent(requireContext(), LanguageActivity::class.java))
                requireActivity().overridePendingTransition(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
                )
                requireActivity().finish()
            }
            // The current theme, defaulting to "Default", is written to a static field on the
            // theme activity before it starts.
            colorTheme.setOnClickListener {
                ColorThemeActivity.colorTheme =
                    PreferenceManager.getDefaultSharedPreferences(requireContext())
                        .getString("com.bibletag.util.AppTheme", "Default")!!
                startActivity(Intent(requireContext(), ColorThemeActivity::class.java))
                requireActivity().overridePendingTransition(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
                )
                requireActivity().finish()
            }
            helpCenter.setOnClickListener {
                startActivity(Intent(requireContext(), HelpCenterActivity::class.java))
                requireActivity().overridePendingTransition(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
                )
            }
            accountSetting.setOnClickListener {
                startActivity(Intent(requireContext(), AccountSettingActivity::class.java))
                requireActivity().overridePendingTransition(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
                )
            }
            // Each tap runs a new ResetTask, keeps its handle in the shared `Util.reset` field and
            // also asks the view model to reset progress.
            resetProgress.setOnClickListener {
                Util.reset = ResetTask().execute(requireContext())
                viewModel.resetProgress(requireContext())
            }
        }

    }
}
