package com.quarinor.ui

import android.content.Intent
import android.os.Looper
import android.widget.Button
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
import com.quarinor.ui.activity.LoginActivity
import com.quarinor.ui.activity.MainActivity
import com.quarinor.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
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
        destination?.let { intent.putExtra("destination", it) }
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    private fun LoginActivity.screen() = Navigation.findNavController(this, R.id.nav_host_fragment).currentDestination?.id

    private fun LoginActivity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)

    private fun LoginActivity.click(id: Int) = findViewById<android.view.View>(id)!!.performClick()

    private fun LoginActivity.startedMainActivity() = shadowOf(this).nextStartedActivity?.component?.className == MainActivity::class.java.name

    @Test
    fun firstStartFillsTheDatabaseAndLandsOnSignIn() {
        prefs.edit().putString("com.bibletag.util.token", "old").commit()
        val activity = launch()
        assertEquals(R.id.splashFragment, activity.screen())
        assertNull(prefs.getString("com.bibletag.util.token", null))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(R.id.enterFragment, activity.screen())
        IO_EXECUTOR.submit {}.get()
        assertEquals(66, AppDatabase.getInstance(app).scriptureDao().getAllScriptures().size)
    }

    @Test
    fun signInRefusesEmptyAndWrongInputAndKeepsTheToken() {
        StandIn.account(Repository(AppDatabase.getInstance(app)), "lydia")
        val activity = launch("loginFragment")
        assertEquals(R.id.enterFragment, activity.screen())
        activity.click(R.id.login_btn)
        assertEquals(app.getString(R.string.the_email_field_is_required), activity.findViewById<TextInputLayout>(R.id.email_layout)!!.helperText)

        activity.type(R.id.email, "lydia@example.org")
        activity.type(R.id.password, "wrong-password")
        activity.click(R.id.login_btn)
        waitFor { ShadowToast.getTextOfLatestToast()?.contains("credentials") == true }
        assertNull(prefs.getString("com.bibletag.util.token", null))

        activity.type(R.id.password, "secret123")
        activity.click(R.id.login_btn)
        waitFor { activity.isFinishing }
        assertEquals(1, prefs.getInt("com.bibletag.util.AuthenticationState", 0))
        assertEquals(true, prefs.getString("com.bibletag.util.token", null)?.isNotEmpty())
        assertEquals(true, activity.startedMainActivity())
    }

    @Test
    fun skipGoesOnAsAGuest() {
        val activity = launch("loginFragment")
        activity.click(R.id.skip_btn)
        assertEquals(1, prefs.getInt("com.bibletag.util.IsGuest", 0))
        assertEquals(1, prefs.getInt("com.bibletag.util.AuthenticationState", 0))
        assertEquals(true, activity.startedMainActivity())
    }

    @Test
    fun registerThenTheIssuedCodeSignsIn() {
        val activity = launch("registerFragment")
        activity.type(R.id.nick_name, "miriam")
        activity.type(R.id.email, "miriam@example.org")
        activity.type(R.id.password, "secret123")
        activity.type(R.id.confirmation_password, "secret123")
        activity.click(R.id.register_btn)
        waitFor { activity.screen() == R.id.verificationFragment }

        StandIn.codeFor("miriam@example.org").forEachIndexed { i, digit ->
            activity.type(listOf(R.id.et1, R.id.et2, R.id.et3, R.id.et4, R.id.et5, R.id.et6)[i], digit.toString())
        }
        val verify = activity.findViewById<Button>(R.id.verify_btn)!!
        assertEquals(true, verify.isEnabled)
        verify.performClick()
        waitFor { activity.isFinishing }
        assertEquals(0, prefs.getInt("com.bibletag.util.IsGuest", 0))
        assertEquals(true, prefs.getString("com.bibletag.util.token", null)?.isNotEmpty())
        assertEquals(true, activity.startedMainActivity())
    }

    @Test
    fun forgotPasswordGetsTheResetCodeMessage() {
        StandIn.account(Repository(AppDatabase.getInstance(app)), "hannah")
        val activity = launch("forgotPasswordFragment")
        activity.findViewById<TextInputEditText>(R.id.email)!!.setText("hannah@example.org")
        activity.click(R.id.next_btn)
        waitFor { ShadowToast.getTextOfLatestToast()?.contains("reset code") == true }
        assertEquals("hannah@example.org", StandIn.server.mailbox().last().to)
    }
}
