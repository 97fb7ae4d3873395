/*
 * Hosts the sign-in screens in a navigation graph and applies the stored language and colour theme
 * before any view is created. attachBaseContext builds the locale-adjusted base context first.
 * onCreate repeats the locale step, picks the theme, asks Play services to update the security
 * provider, inflates the layout and may open a screen named by the "destination" extra. Back
 * presses depend on the current screen: the enter screen needs two presses to leave,
 * forgot-password closes the activity only after the splash screen, and guests leave any other
 * screen at once.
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
import androidx.preference.PreferenceManager
import com.quarinor.R
import com.quarinor.databinding.ActivityLoginBinding
import com.quarinor.util.ContextUtils
import com.quarinor.util.showToast
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import java.util.Locale

class LoginActivity : AppCompatActivity() {

    /**
     * Bound to nav_host_fragment in onCreate; onBackPressed reads its current destination and back
     * stack.
     */
    lateinit var navController: NavController
    /**
     * True for 3000 ms after a back press on the enter screen; a second press in that window
     * exits.
     */
    var doubleClickToExit = false

    override fun attachBaseContext(newBase: Context) {
        val locale = Locale(
            PreferenceManager.getDefaultSharedPreferences(
                newBase
            ).getString("com.bibletag.util.Locale", "en")!!
        )
        val configuration: Configuration = newBase.resources.configuration
        // From API 24 a LocaleList becomes the default and a new configured context is created;
        // older versions update newBase's resources in place and keep newBase.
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
        // Runs before setContentView so inflated views use the chosen style; "Default" or any
        // unknown value leaves the current theme.
        when (prefs.getString("com.bibletag.util.AppTheme", "Default")!!) {
            "Yellow" -> setTheme(R.style.Theme_App)
            "Red" -> setTheme(R.style.Theme_App_Red)
            "Blue" -> setTheme(R.style.Theme_App_Blue)
            "Green" -> setTheme(R.style.Theme_App_Green)
        }

        // Google Play Services
        try {
            // A repairable failure posts a system notification so the user can fix Play services.
            ProviderInstaller.installIfNeeded(this)
        } catch (e: GooglePlayServicesRepairableException) {
            val googleAPI: GoogleApiAvailability = GoogleApiAvailability.getInstance()
            googleAPI.showErrorNotification(this, e.connectionStatusCode)
        } catch (e: GooglePlayServicesNotAvailableException) {
        }

        val binding: ActivityLoginBinding = DataBindingUtil.setContentView(
            this, R.layout.activity_login
        )

        navController = findNavController(this, R.id.nav_host_fragment)

        // Each known value opens its screen on top of the start destination, so "loginFragment"
        // opens enterFragment; other values are ignored.
        if (intent.getStringExtra("destination") != null) {
            when (intent.getStringExtra("destination")) {
                "loginFragment" -> {
                    navController.navigate(R.id.enterFragment)
                }
                "registerFragment" -> {
                    navController.navigate(R.id.registerFragment)
                }
                "forgotPasswordFragment" -> {
                    navController.navigate(R.id.forgotPasswordFragment)
                }
            }
        }
    }

    override fun onBackPressed() {
        val currentDestinationId = navController.currentDestination?.id
        val previousDestinationId = navController.previousBackStackEntry?.destination?.id
        when {
            // A press at t=0 shows the toast; another before 3000 ms runs the default back
            // handling, while one at t=4s shows the toast again.
            currentDestinationId == R.id.enterFragment -> {
                when {
                    doubleClickToExit -> {
                        super.onBackPressed()
                    }
                    else -> {
                        val message: String =
                            getString(R.string.press_the_back_button_again_to_exit)
                        message.showToast(this)
                    }
                }
                // The flag is set after the check, so the first press never exits. Each press
                // schedules its own reset on the main thread.
                doubleClickToExit = true
                Handler(Looper.getMainLooper()).postDelayed({
                    doubleClickToExit = false
                }, 3000)
            }
            currentDestinationId == R.id.forgotPasswordFragment -> {
                // The activity finishes only when the previous screen is splashFragment; otherwise
                // this branch takes no action on the press.
                if (previousDestinationId != null && previousDestinationId == R.id.splashFragment) {
                    finish()
                }
            }
            else -> {
                // A guest (flag 1) closes the activity instead of going back a screen; other users
                // get the default back handling.
                if (PreferenceManager.getDefaultSharedPreferences(this).getInt("com.bibletag.util.IsGuest", 0) == 1) {
                    finish()
                } else {
                    super.onBackPressed()
                }
            }
        }
    }
}
