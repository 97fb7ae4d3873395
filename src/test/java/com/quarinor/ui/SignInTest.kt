/*
 * Robolectric tests for LoginActivity's screens: splash, sign-in, register, code verification and
 * forgotten password. They also check the preference flags it writes (token, IsGuest and
 * AuthenticationState) and the start of MainActivity that follows. launch can pass a destination
 * extra that opens a given screen, and screen reports the navigation graph's current destination
 * id. Accounts are set up with StandIn.account; verification codes and sent mail are read from
 * StandIn.server.
 */
package com.quarinor.ui

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.Button
import android.widget.TextView
import android.widget.EditText
import androidx.navigation.Navigation
import androidx.preference.PreferenceManager
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.quarinor.R
import com.quarinor.Repository
import com.quarinor.StandIn
import com.quarinor.tearDownApp
import com.quarinor.model.db.AppDatabase
import com.quarinor.model.db.IO_EXECUTOR
import com.quarinor.model.request.SendProgressModel
import com.quarinor.ui.activity.LoginActivity
import com.quarinor.ui.activity.MainActivity
import com.quarinor.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlinx.coroutines.runBlocking
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun start() {
        StandIn.server
    }

    @After
    fun close() = tearDownApp()

    private fun launch(destination: String? = null): LoginActivity {
        val intent = Intent(app, LoginActivity::class.java)
        // Without a destination the intent has no extra and the activity starts on its default
        // screen.
        destination?.let { intent.putExtra("destination", it) }
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    /**
     * Null when the controller has no current destination.
     */
    private fun LoginActivity.screen() = Navigation.findNavController(this, R.id.nav_host_fragment).currentDestination?.id

    private fun LoginActivity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)

    private fun LoginActivity.click(id: Int) = findViewById<android.view.View>(id)!!.performClick()

    /**
     * nextStartedActivity consumes the recorded start, so a second call in the same test would
     * look at a different start or at none.
     */
    private fun LoginActivity.startedMainActivity() = shadowOf(this).nextStartedActivity?.component?.className == MainActivity::class.java.name

    /** Fills in the register screen for [name] and sends it; returns on the verification screen. */
    private fun register(name: String): LoginActivity {
        val activity = launch("registerFragment")
        activity.type(R.id.nick_name, name)
        activity.type(R.id.email, "$name@example.org")
        activity.type(R.id.password, "secret123")
        activity.type(R.id.confirmation_password, "secret123")
        activity.click(R.id.register_btn)
        waitFor { activity.screen() == R.id.verificationFragment }
        return activity
    }

    @Test
    fun firstStartFillsTheDatabaseAndLandsOnSignIn() {
        // A stale token is stored before launch.
        prefs.edit().putString("com.bibletag.util.token", "old").commit()
        val activity = launch()
        // The first screen is the splash.
        assertEquals(R.id.splashFragment, activity.screen())
        // The stale token is already gone once setup returns.
        assertNull(prefs.getString("com.bibletag.util.token", null))
        // Three seconds of main-looper time carry the splash on to the enter screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(R.id.enterFragment, activity.screen())
        // Blocks until an empty task submitted to IO_EXECUTOR has completed before the database is
        // counted.
        IO_EXECUTOR.submit {}.get()
        // The scripture table holds 66 books after the first start.
        assertEquals(66, AppDatabase.getInstance(app).scriptureDao().getAllScriptures().size)
    }

    @Test
    fun signInRefusesEmptyAndWrongInputAndKeepsTheToken() {
        StandIn.account(Repository(AppDatabase.getInstance(app)), "lydia")
        val activity = launch("loginFragment")
        // The loginFragment destination opens on the enterFragment screen.
        assertEquals(R.id.enterFragment, activity.screen())
        // Pressing sign-in with nothing typed shows the required-email message as the field's
        // helper text.
        activity.click(R.id.login_btn)
        assertEquals(app.getString(R.string.the_email_field_is_required), activity.findViewById<TextInputLayout>(R.id.email_layout)!!.helperText)

        activity.type(R.id.email, "lydia@example.org")
        activity.type(R.id.password, "wrong-password")
        activity.click(R.id.login_btn)
        // A wrong password is answered by a toast mentioning credentials, and no token is stored.
        waitFor { ShadowToast.getTextOfLatestToast()?.contains("credentials") == true }
        assertNull(prefs.getString("com.bibletag.util.token", null))

        activity.type(R.id.password, "secret123")
        activity.click(R.id.login_btn)
        waitFor { activity.isFinishing }
        // A real sign-in sets IsGuest to 0 and AuthenticationState to 1; the defaults passed here
        // are the opposite values, so a missing key fails the check.
        assertEquals(0, prefs.getInt("com.bibletag.util.IsGuest", 1))
        assertEquals(1, prefs.getInt("com.bibletag.util.AuthenticationState", 0))
        // A non-empty token is stored, and MainActivity was started.
        assertEquals(true, prefs.getString("com.bibletag.util.token", null)?.isNotEmpty())
        assertEquals(true, activity.startedMainActivity())
    }

    @Test
    fun skipGoesOnAsAGuestWhoseReadingRegistersTheGuest() {
        val activity = launch("loginFragment")
        activity.click(R.id.skip_btn)
        // Skipping sets IsGuest to 1 with AuthenticationState 1, without any token yet.
        assertEquals(1, prefs.getInt("com.bibletag.util.IsGuest", 0))
        assertEquals(1, prefs.getInt("com.bibletag.util.AuthenticationState", 0))
        assertEquals(true, activity.startedMainActivity())

        IO_EXECUTOR.submit {}.get()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The guest token is only obtained once MainActivity opens, so it is waited for here.
        waitFor { prefs.getString("com.bibletag.util.token", null) != null }
        val guestToken = prefs.getString("com.bibletag.util.token", null)!!
        waitFor { main.findViewById<TextView>(R.id.hello_text)!!.text.isNotEmpty() }
        main.findViewById<EditText>(R.id.read_edt)!!.setText("Kejadian 1")
        main.findViewById<Button>(R.id.ok_button)!!.performClick()
        // The guest's reading reaches the server under the guest token.
        waitFor { runBlocking { Repository(AppDatabase.getInstance(app)).getHomeData(guestToken)!!.body()!!.totalProgress } > 0.0 }
    }

    @Test
    fun signInAfterGuestReadingMergesTheGuestsProgress() {
        val repository = Repository(AppDatabase.getInstance(app))
        StandIn.account(repository, "tabitha")
        // A guest token obtained directly, with progress sent for the whole of book 40.
        val guestToken = runBlocking { com.quarinor.loginAsGuest()!!.body()!!.accessToken }
        runBlocking { repository.sendProgressModel(guestToken, SendProgressModel(listOf(SendProgressModel.Scriptures(40, listOf())), "Matius")) }
        // Preferences are set as if the app were signed in as that guest before the sign-in screen
        // opens.
        prefs.edit().putString("com.bibletag.util.token", guestToken).putInt("com.bibletag.util.IsGuest", 1)
            .putInt("com.bibletag.util.AuthenticationState", 1).commit()
        val activity = launch("loginFragment")
        activity.type(R.id.email, "tabitha@example.org")
        activity.type(R.id.password, "secret123")
        activity.click(R.id.login_btn)
        waitFor { activity.isFinishing }
        assertEquals(0, prefs.getInt("com.bibletag.util.IsGuest", 1))
        val token = prefs.getString("com.bibletag.util.token", null)!!
        // After signing in, the account's New Testament progress is non-zero, carrying over the
        // guest's reading of book 40.
        assertTrue(runBlocking { repository.getHomeData(token)!!.body()!!.newTestamentProgress } > 0.0)
        // The guest token is refused afterwards.
        assertEquals(401, runBlocking { repository.getHomeData(guestToken)!!.code() })
    }

    @Test
    fun registerThenTheIssuedCodeSignsIn() {
        val activity = register("miriam")

        // Each digit of the code issued for the address goes into its own box, et1 to et6 in
        // order.
        StandIn.codeFor("miriam@example.org").forEachIndexed { i, digit ->
            activity.type(listOf(R.id.et1, R.id.et2, R.id.et3, R.id.et4, R.id.et5, R.id.et6)[i], digit.toString())
        }
        val verify = activity.findViewById<Button>(R.id.verify_btn)!!
        // The verify button is enabled once all six boxes are filled.
        assertEquals(true, verify.isEnabled)
        verify.performClick()
        waitFor { activity.isFinishing }
        assertEquals(0, prefs.getInt("com.bibletag.util.IsGuest", 1))
        assertEquals(true, prefs.getString("com.bibletag.util.token", null)?.isNotEmpty())
        assertEquals(true, activity.startedMainActivity())
    }

    @Test
    fun afterTheCountdownTheCodeCanBeSentAgain() {
        val activity = register("priscilla")
        // Five minutes and two seconds of main-looper time run out the resend countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(2))
        val resend = activity.findViewById<TextView>(R.id.resend_text)!!
        // After the countdown the resend text holds exactly one clickable span, which is clicked
        // directly.
        val link = (resend.text as Spanned).getSpans(0, resend.text.length, ClickableSpan::class.java).single()
        link.onClick(resend)
        // Two messages to the address: the one from registering and the resent one.
        waitFor { StandIn.server.mailbox().count { it.to == "priscilla@example.org" } == 2 }
    }

    @Test
    fun forgotPasswordGetsTheResetCodeMessage() {
        StandIn.account(Repository(AppDatabase.getInstance(app)), "hannah")
        val activity = launch("forgotPasswordFragment")
        activity.findViewById<TextInputEditText>(R.id.email)!!.setText("hannah@example.org")
        activity.click(R.id.next_btn)
        waitFor { ShadowToast.getTextOfLatestToast()?.contains("reset code") == true }
        // The last message in the mailbox went to the address that asked for the reset.
        assertEquals("hannah@example.org", StandIn.server.mailbox().last().to)
    }
}
