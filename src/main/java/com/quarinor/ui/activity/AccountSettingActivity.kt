/*
 * Hosts the account settings screen. Before the activity is attached, it reads the saved language
 * code from the default shared preferences, falling back to "en", and builds a context configured
 * for that locale. onCreate then repeats the locale setup, applies one of four stored color themes
 * and inflates the layout whose navigation host fragment drives the screen. The theme must be set
 * before setContentView so the inflated views pick up its attributes.
 */
package com.quarinor.ui.activity

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.navigation.Navigation
import androidx.preference.PreferenceManager
import com.quarinor.R
import com.quarinor.databinding.ActivityAccountSettingBinding
import com.quarinor.util.ContextUtils
import java.util.Locale

class AccountSettingActivity : AppCompatActivity() {

    // Applies the saved language to the base context
    override fun attachBaseContext(newBase: Context) {

        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(newBase)
        val retrievedLanguage = sharedPrefs.getString("com.bibletag.util.Locale", "en")!!
        val locale = Locale(retrievedLanguage)
        val res = newBase.resources
        val config = res.configuration
        var context = newBase
        // On API 24 and later the locale is wrapped in a one-entry LocaleList and a new
        // configuration context is created; older versions change the existing resources'
        // configuration in place, so context stays newBase.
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

        val sharedPrefsForTheme = PreferenceManager.getDefaultSharedPreferences(this)
        // Any value other than the four names, including the "Default" fallback, leaves the
        // manifest theme unchanged.
        val theme = sharedPrefsForTheme.getString("com.bibletag.util.AppTheme", "Default")!!
        when (theme) {
            "Yellow" -> setTheme(R.style.Theme_App)
            "Red" -> setTheme(R.style.Theme_App_Red)
            "Blue" -> setTheme(R.style.Theme_App_Blue)
            "Green" -> setTheme(R.style.Theme_App_Green)
        }

        val binding = DataBindingUtil.setContentView<ActivityAccountSettingBinding>(
            this, R.layout.activity_account_setting
        )

        // Looked up after setContentView, since the nav host fragment only exists once the layout
        // has been inflated.
        val navController = Navigation.findNavController(this, R.id.main_nav_host_fragment)

    }
}
