/*
 * Lets the user pick a content language and an app language, saves both in the default shared
 * preferences and sends them to the profile update through the view model. The saved app locale is
 * applied to the base context before the activity is created, and onCreate applies it again along
 * with the saved theme before the layout is inflated. Each radio group starts checked from the
 * preferences, and changing either group reveals the apply button, which saves the chosen codes
 * and calls updateProfile. When the view model posts a result, the activity calls
 * changeLanguageData and restarts itself, so attachBaseContext reads the new locale.
 */
package com.quarinor.ui.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.quarinor.R
import com.quarinor.databinding.ActivityLanguageBinding
import com.quarinor.model.response.success.StatusResponse
import com.quarinor.util.ContextUtils
import com.quarinor.util.Status
import com.quarinor.util.changeLanguageData
import com.quarinor.util.showToast
import com.quarinor.viewmodel.ScriptureViewModel
import java.util.Locale

class LanguageActivity : AppCompatActivity() {
    lateinit var binding: ActivityLanguageBinding
    lateinit var viewModel: ScriptureViewModel

    /**
     * Runs before onCreate, so every resource lookup in this activity uses the saved app locale,
     * which falls back to "en" when the key is missing. From Android N on, a new configuration
     * context is built. Below N, the existing resources are updated in place and newBase itself is
     * wrapped.
     */
    override fun attachBaseContext(newBase: Context) {
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(newBase)
        val localeToSwitchTo = prefs.getString("com.bibletag.util.Locale", "en")
        // The "!!" relies on the non-null default "en" passed to getString.
        val locale = Locale(localeToSwitchTo!!)
        val res = newBase.resources
        val configuration = res.configuration
        var localeUpdatedContext = newBase
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val localeList = LocaleList(locale)
            // setDefault changes the default locale for the whole process, so later
            // locale-dependent formatting follows it too.
            LocaleList.setDefault(localeList)
            configuration.setLocales(localeList)
            localeUpdatedContext = newBase.createConfigurationContext(configuration)
        } else {
            configuration.setLocale(locale)
            res.updateConfiguration(configuration, res.displayMetrics)
        }
        super.attachBaseContext(ContextUtils(localeUpdatedContext))
    }

    /**
     * After the default back handling, this opens MainActivity with the "setFragment" extra set to
     * "SettingsFragment", so the user lands back in settings with a fade.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(
            Intent(
                this,
                MainActivity::class.java
            ).putExtra("setFragment", "SettingsFragment")
        )
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Repeats the locale setup from attachBaseContext, this time against the activity's own
        // resources.
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val localeToSwitchTo = prefs.getString("com.bibletag.util.Locale", "en")
        val locale = Locale(localeToSwitchTo!!)
        val res = resources
        val configuration = res.configuration
        val localeUpdatedContext: Context
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val localeList = LocaleList(locale)
            LocaleList.setDefault(localeList)
            configuration.setLocales(localeList)
            localeUpdatedContext = createConfigurationContext(configuration)
        } else {
            configuration.setLocale(locale)
            res.updateConfiguration(configuration, res.displayMetrics)
            localeUpdatedContext = this
        }
        ContextUtils(localeUpdatedContext)
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(this)
        val theme = sharedPreferences.getString("com.bibletag.util.AppTheme", "Default")
        // The theme must be set before setContentView so the inflated views pick it up. "Default",
        // or any other value, matches no branch and keeps the theme declared for the activity.
        when (theme!!) {
            "Yellow" -> {
                setTheme(R.style.Theme_App)
            }
            "Red" -> {
                setTheme(R.style.Theme_App_Red)
            }
            "Blue" -> {
                setTheme(R.style.Theme_App_Blue)
            }
            "Green" -> {
                setTheme(R.style.Theme_App_Green)
            }
        }
        binding = DataBindingUtil.setContentView(this, R.layout.activity_language)
        viewModel = ViewModelProvider(this).get(ScriptureViewModel::class.java)
        binding.toolbar.customToolbar.title = getString(R.string.language)
        setSupportActionBar(binding.toolbar.customToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The toast appears only when both the response and its message are non-null. The language
        // data refresh and the restart happen on every emission, including a null one.
        viewModel.result.observe(this,
            Observer<StatusResponse?> { response ->
                if (response != null) {
                    if (response.message != null) {
                        showToast(getString(R.string.language_has_successfully_changed), this)
                    }
                }
                changeLanguageData(this)
                startActivity(Intent(this, LanguageActivity::class.java))
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                finish()
            })

        // Status affects only the visibility of the progress bar.
        viewModel.status.observe(this,
            Observer<Status?> { status ->
                if (status != null) {
                    // LOADING shows the progress bar
                    if (status == Status.LOADING) {
                        binding.loadingPb.visibility = View.VISIBLE
                    } else {
                        binding.loadingPb.visibility = View.GONE
                    }
                } else {
                    // A null status hides the progress bar, the same as any status but LOADING.
                    binding.loadingPb.visibility = View.GONE
                }
            })

        // The two groups are saved independently, and a group with no checked button leaves its
        // stored value as it was. The region and locale codes can differ: inApps stores RegionId
        // "id" but Locale "in". apply() writes to disk asynchronously but updates the in-memory
        // values at once, so the reads in the updateProfile call below already see the new
        // choices.
        binding.applyButton.setOnClickListener {
            when (binding.contentLanguage.checkedRadioButtonId) {
                binding.enContent.id -> {
                    val prefs: SharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(this)
                    val editor: SharedPreferences.Editor = prefs.edit()
                    editor.putString("com.bibletag.util.Locale.Content", "en")
                    editor.apply()
                }
                binding.inContent.id -> {
                    val prefs: SharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(this)
                    val editor: SharedPreferences.Editor = prefs.edit()
                    editor.putString("com.bibletag.util.Locale.Content", "in")
                    editor.apply()
                }
            }
            when (binding.appsLanguage.checkedRadioButtonId) {
                binding.enApps.id -> {
                    val prefs: SharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(this)
                    val editor: SharedPreferences.Editor = prefs.edit()
                    editor.putString("com.bibletag.util.RegionId", "en")
                    editor.putString("com.bibletag.util.Locale", "en")
                    editor.apply()
                }
                binding.inApps.id -> {
                    val prefs: SharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(this)
                    val editor: SharedPreferences.Editor = prefs.edit()
                    editor.putString("com.bibletag.util.RegionId", "id")
                    editor.putString("com.bibletag.util.Locale", "in")
                    editor.apply()
                }
            }
            // The app locale is read back with the default "en" and the content language with the
            // default "in". The other profile fields are passed as null.
            viewModel.updateProfile(this, null,null,
                PreferenceManager.getDefaultSharedPreferences(this).getString("com.bibletag.util.Locale", "en")!!,
                PreferenceManager.getDefaultSharedPreferences(this).getString("com.bibletag.util.Locale.Content", "in")!!, null,null, null)
        }
        // Since these listeners are registered before the preselection below, checking a button
        // from code also fires them. The apply button therefore shows as soon as a stored value
        // matches one of the buttons.
        binding.contentLanguage.setOnCheckedChangeListener { _, _ ->
            binding.applyButton.visibility = View.VISIBLE
        }
        binding.appsLanguage.setOnCheckedChangeListener { _, _ ->
            binding.applyButton.visibility = View.VISIBLE
        }

        val prefsContent: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val localeContent = prefsContent.getString("com.bibletag.util.Locale.Content", "in")
        // A stored value other than "en" or "in" leaves the content group unchecked. Pressing
        // apply then keeps that value.
        when (localeContent!!) {
            "en" -> {
                binding.enContent.isChecked = true
            }
            "in" -> {
                binding.inContent.isChecked = true
            }
        }
        val prefsApps: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val localeApps = prefsApps.getString("com.bibletag.util.Locale", "en")
        // The same rule applies to the app language group: only "en" and "in" preselect a button.
        when (localeApps!!) {
            "en" -> {
                binding.enApps.isChecked = true
            }
            "in" -> {
                binding.inApps.isChecked = true
            }
        }
    }

    /**
     * The up arrow gives the same result as back: it opens MainActivity on the settings fragment
     * and finishes this activity. Any other item only gets the superclass handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                startActivity(
                    Intent(
                        this,
                        MainActivity::class.java
                    ).putExtra("setFragment", "SettingsFragment")
                )
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
