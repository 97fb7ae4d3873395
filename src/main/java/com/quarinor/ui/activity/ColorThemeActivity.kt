/*
 * Lets the user preview and save one of four color themes. The previewed choice lives in the
 * companion's colorTheme, which outlives restarts of this activity within the process. Tapping a
 * color card sets it and relaunches this activity with a fade, so onCreate applies the matching
 * style. Meanwhile the card for the theme already stored in shared preferences is tinted. Save
 * writes colorTheme under the app theme key, and back or up returns to MainActivity with the
 * settings fragment requested.
 */
package com.quarinor.ui.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.preference.PreferenceManager
import com.quarinor.R
import com.quarinor.databinding.ActivityColorThemeBinding
import com.quarinor.util.ContextUtils
import com.quarinor.util.showToast
import java.util.Locale

class ColorThemeActivity : AppCompatActivity() {

    /**
     * Kept in the companion rather than on the instance so the value survives the
     * finish-and-restart that each card tap performs. It is never loaded from the saved
     * preference, so a fresh launch previews yellow or the last tapped color.
     */
    companion object {
        // Theme being previewed; stored only when the user saves it
        var colorTheme: String = "Yellow"
    }

    // Applies the saved language to the base context
    override fun attachBaseContext(newBase: Context) {

        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(newBase)
        val retrievedLanguage = sharedPrefs.getString("com.bibletag.util.Locale", "en")!!
        val locale = Locale(retrievedLanguage)
        val res = newBase.resources
        val config = res.configuration
        var context = newBase
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val localeList = LocaleList(locale)
            LocaleList.setDefault(localeList)
            config.setLocales(localeList)
            context = newBase.createConfigurationContext(config)

        } else {
            config.setLocale(locale)
            res.updateConfiguration(config, res.displayMetrics)
        }
        super.attachBaseContext(ContextUtils(context))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this)
        val retrievedLanguage = sharedPrefs.getString("com.bibletag.util.Locale", "en")!!

        val locale = Locale(retrievedLanguage)
        val res = resources
        val config = res.configuration
        var context: Context
        context = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val localeList = LocaleList(locale)
            LocaleList.setDefault(localeList)
            config.setLocales(localeList)
            createConfigurationContext(config)

        } else {
            config.setLocale(locale)
            res.updateConfiguration(config, res.displayMetrics)
            this
        }

        ContextUtils(context)

        // setTheme runs before setContentView so the preview theme styles the inflated layout; an
        // unrecognized value keeps the manifest theme.
        when (colorTheme) {
            "Yellow" -> setTheme(R.style.Theme_App)
            "Red" -> setTheme(R.style.Theme_App_Red)
            "Blue" -> setTheme(R.style.Theme_App_Blue)
            "Green" -> setTheme(R.style.Theme_App_Green)
        }

        binding = DataBindingUtil.setContentView<ActivityColorThemeBinding>(
            this, R.layout.activity_color_theme
        )
        binding.toolbar.customToolbar.title = getString(R.string.color_theme)
        setSupportActionBar(binding.toolbar.customToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Highlight the currently saved theme
        val sharedPrefsForTheme = PreferenceManager.getDefaultSharedPreferences(this)
        val theme = sharedPrefsForTheme.getString("com.bibletag.util.AppTheme", "Default")!!
        // Tinting follows the saved preference, not colorTheme, so after tapping an unsaved color
        // the previously saved card stays tinted; with the "Default" fallback no card is tinted.
        when (theme) {
            "Yellow" -> {
                binding.yellow.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorAccentTransparent))
            }
            "Red" -> {
                binding.red.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorRedAccentTransparent))
            }
            "Blue" -> {
                binding.blue.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorBlueAccentTransparent))
            }
            "Green" -> {
                binding.green.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorGreenAccentTransparent))
            }
        }


        // Each card stores its name in colorTheme and relaunches this activity, because a theme
        // set with setTheme only takes effect in a fresh onCreate; finish removes the old instance
        // so only one copy stays on the back stack.
        binding.yellow.setOnClickListener {
            colorTheme = "Yellow"
            startActivity(Intent(this, ColorThemeActivity::class.java))
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            finish()
        }

        binding.blue.setOnClickListener {
            colorTheme = "Blue"
            startActivity(Intent(this, ColorThemeActivity::class.java))
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            finish()
        }

        binding.red.setOnClickListener {
            colorTheme = "Red"
            startActivity(Intent(this, ColorThemeActivity::class.java))
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            finish()
        }

        binding.green.setOnClickListener {
            colorTheme = "Green"
            startActivity(Intent(this, ColorThemeActivity::class.java))
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            finish()
        }

        // Persists the previewed theme, then relaunches so the tinted card reflects the new saved
        // value. apply writes to disk asynchronously, but the in-memory preferences already hold
        // the new value when the relaunched activity reads them.
        binding.saveThemeColor.setOnClickListener {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
            val editor: SharedPreferences.Editor = sharedPreferences.edit()
            editor.putString("com.bibletag.util.AppTheme", colorTheme)
            editor.apply()

            startActivity(Intent(this, ColorThemeActivity::class.java))
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            finish()

            showToast(getString(R.string.the_theme_has_been_saved), this)
        }

    }

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityColorThemeBinding

    /**
     * Besides dispatching back, it explicitly starts MainActivity with a setFragment extra naming
     * SettingsFragment, so the user lands on settings rather than wherever the stack would return.
     */
    override fun onBackPressed() {
        onBackPressedDispatcher.onBackPressed()
        startActivity(Intent(this, MainActivity::class.java).putExtra("setFragment", "SettingsFragment"))
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up behaves like back and opens MainActivity on the settings fragment; the call still
            // falls through to the superclass for its return value.
            android.R.id.home -> {
                startActivity(Intent(this, MainActivity::class.java).putExtra("setFragment", "SettingsFragment"))
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
