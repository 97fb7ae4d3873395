/*
 * Hosts the main screens in a navigation graph and applies the stored language and colour theme
 * the same way the login activity does. onCreate inflates the layout and links the bottom
 * navigation bar to the nav controller, so tabs and destinations stay in step. It makes the
 * floating button open the add screen and may open settings from the launch intent. On the home
 * screen a back press must come twice within two seconds to leave; on other screens it uses the
 * default handling.
 */
package com.quarinor.ui.activity

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.LocaleList
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.navigation.NavController
import androidx.navigation.Navigation.findNavController
import androidx.navigation.ui.NavigationUI
import androidx.preference.PreferenceManager
import com.quarinor.R
import com.quarinor.databinding.ActivityMainBinding
import com.quarinor.util.ContextUtils
import com.quarinor.util.showToast
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.util.Locale

class MainActivity : AppCompatActivity() {

    lateinit var navController: NavController
    /**
     * Kept as a field because the bottom bar and the floating button are reached through it after
     * inflation.
     */
    lateinit var binding: ActivityMainBinding
    /**
     * True for 2000 ms after a back press on the home screen; a second press in that window exits.
     */
    var doubleClickToExit = false

    override fun attachBaseContext(newBase: Context) {
        val locale = Locale(
            PreferenceManager.getDefaultSharedPreferences(
                newBase
            ).getString("com.bibletag.util.Locale", "en")!!
        )
        val configuration: Configuration = newBase.resources.configuration
        // API 24 and above get a new configured context with the locale as the default list; older
        // versions change the base resources in place.
        val context: Context = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val localeList = LocaleList(locale)
            LocaleList.setDefault(localeList)
            configuration.setLocales(localeList)
            newBase.createConfigurationContext(configuration)
        } else {
            configuration.setLocale(locale)
            newBase.resources.updateConfiguration(configuration, newBase.resources.displayMetrics)
            newBase
        }
        super.attachBaseContext(ContextUtils(context))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val locale = Locale(
            PreferenceManager.getDefaultSharedPreferences(
                this
            ).getString("com.bibletag.util.Locale", "en")!!
        )
        val configuration: Configuration = this.resources.configuration
        val context: Context = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val localeList = LocaleList(locale)
            LocaleList.setDefault(localeList)
            configuration.setLocales(localeList)
            this.createConfigurationContext(configuration)
        } else {
            configuration.setLocale(locale)
            this.resources.updateConfiguration(configuration, this.resources.displayMetrics)
            this
        }
        ContextUtils(context)

        // set app theme
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // Applied before setContentView so views inflate with the chosen style; "Default" and
        // other values leave the theme unchanged.
        when (prefs.getString("com.bibletag.util.AppTheme", "Default")!!) {
            "Yellow" -> setTheme(R.style.Theme_App)
            "Red" -> setTheme(R.style.Theme_App_Red)
            "Blue" -> setTheme(R.style.Theme_App_Blue)
            "Green" -> setTheme(R.style.Theme_App_Green)
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)

        navController = findNavController(this, R.id.main_nav_host_fragment)

        val bottomNavigationView: BottomNavigationView = binding.bottomNavigation
        // Selecting a tab navigates to the destination with the same id, and the selected tab
        // follows navigation changes.
        NavigationUI.setupWithNavController(bottomNavigationView, navController)

        binding.fab.setOnClickListener {
            navController.navigate(R.id.addFragment)
        }

        // A "SettingsFragment" value in "setFragment" opens settings on top of the start
        // destination, once; a recreated activity keeps its restored back stack. Other values are
        // ignored.
        if (savedInstanceState == null && intent.getStringExtra("setFragment") != null) {
            when (intent.getStringExtra("setFragment")) {
                "SettingsFragment" -> navController.navigate(R.id.settingsFragment)
            }
        }
    }

    override fun onBackPressed() {
        val currentDestinationId = navController.currentDestination?.id
        when {
            // A press at t=0 shows the toast; one at t=1s exits, while one at t=3s shows the toast
            // again because the posted reset has cleared the flag.
            currentDestinationId == R.id.homeFragment -> {
                when {
                    doubleClickToExit -> {
                        @Suppress("DEPRECATION")
                        super.onBackPressed()
                    }
                    else -> {
                        val message: String =
                            getString(R.string.press_the_back_button_again_to_exit)
                        message.showToast(this)
                    }
                }
                // The flag is set after the check, so a first press never exits. Every press posts
                // its own reset.
                doubleClickToExit = true
                Handler(Looper.getMainLooper()).postDelayed({
                    doubleClickToExit = false
                }, 2000)
            }
            else -> {
                @Suppress("DEPRECATION")
                super.onBackPressed()
            }
        }
    }

}
