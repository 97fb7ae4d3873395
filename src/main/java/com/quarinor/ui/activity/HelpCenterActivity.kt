/*
 * Shows the help center screen. It applies the saved locale the same way as the other settings
 * activities, sets up a toolbar with an up button and renders the about text with its tail in
 * bold. It also wires four rows to open external web pages through ACTION_VIEW intents. Up is
 * routed through the back-press dispatcher, so it behaves the same as the system back action.
 */
package com.quarinor.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.preference.PreferenceManager
import com.quarinor.R
import com.quarinor.databinding.ActivityHelpCenterBinding
import com.quarinor.util.ContextUtils
import java.util.Locale

class HelpCenterActivity : AppCompatActivity() {

    // Applies the saved language to the base context
    override fun attachBaseContext(newBase: Context) {

        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(newBase)
        val retrievedLanguage = sharedPrefs.getString("com.bibletag.util.Locale", "en")!!
        val locale = Locale(retrievedLanguage)
        val res = newBase.resources
        val config = res.configuration
        var context = newBase
        // API 24 and later get a new configuration context built from a one-entry locale list;
        // earlier versions update the existing resources in place and keep newBase.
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

        binding = DataBindingUtil.setContentView<ActivityHelpCenterBinding>(
            this, R.layout.activity_help_center
        )
        binding.toolbar.customToolbar.title = getString(R.string.help_center)
        setSupportActionBar(binding.toolbar.customToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Bold the about text from the app name to the end
        val boldText = getString(R.string.app_name)
        val aboutBibleTagText = getString(R.string.about_bible_mark)
        val spannableString = SpannableStringBuilder(aboutBibleTagText)
        // indexOf finds the first occurrence of the app name. For example, if the about text were
        // 20 characters long and the name began at index 8, characters 8 through 19 would become
        // bold. The name must appear in the text, since a start of -1 is not a valid span index.
        val startIndex: Int = aboutBibleTagText.indexOf(boldText)
        val endIndex: Int = aboutBibleTagText.length
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range out of the bold
        // style.
        spannableString.setSpan(StyleSpan(Typeface.BOLD), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.aboutText.text = spannableString

        binding.getHelp.setOnClickListener {
            // ACTION_VIEW on a web URI hands off to whatever app handles it; if none is installed,
            // startActivity throws ActivityNotFoundException.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example")))
        }

        binding.termsAndCondition.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/term-condition/")))
        }

        binding.privacyPolicy.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/privacy-policy-3/")))
        }

        binding.aboutBibleTag.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example")))
        }

    }

    /**
     * Set in onCreate before any listener can use it.
     */
    lateinit var binding: ActivityHelpCenterBinding
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Delegates to the dispatcher so up and system back share the same handling.
                onBackPressedDispatcher.onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
