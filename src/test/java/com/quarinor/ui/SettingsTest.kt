/*
 * Robolectric tests for the settings screen and the activities it leads to: language, colour
 * theme, help centre and account settings. Results are checked against SharedPreferences,
 * AppDatabase and the server. Each test signs in a fresh account under name; home fetches the
 * server's home data with whatever token preferences hold at that moment, and falls back to the
 * sign-in token when none is stored, so it follows refreshed tokens. settings opens MainActivity
 * with the setFragment extra naming the settings screen. start builds any activity from an intent,
 * usually the one the previous screen recorded as started, because Robolectric only records starts
 * and does not perform them.
 */
package com.quarinor.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.navigation.Navigation
import androidx.preference.PreferenceManager
import com.quarinor.R
import com.quarinor.Repository
import com.quarinor.StandIn
import com.quarinor.model.db.AppDatabase
import com.quarinor.model.request.SendProgressModel
import com.quarinor.tearDownApp
import com.quarinor.ui.activity.AccountSettingActivity
import com.quarinor.ui.activity.ColorThemeActivity
import com.quarinor.ui.activity.HelpCenterActivity
import com.quarinor.ui.activity.LanguageActivity
import com.quarinor.ui.activity.LoginActivity
import com.quarinor.ui.activity.MainActivity
import com.quarinor.ui.fragment.account.AccountSettingFragment
import com.quarinor.viewmodel.ScriptureViewModel
import com.quarinor.settle
import com.quarinor.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    private val repository get() = Repository(AppDatabase.getInstance(app))
    /**
     * A number of up to five digits from nanoTime keeps each test's account name apart; the login
     * calls below build the email from it.
     */
    private val name = "abel" + System.nanoTime() % 100000
    /**
     * Set in signIn; the token-refresh test replaces it with a short-lived one.
     */
    private lateinit var token: String

    @Before
    fun signIn() {
        StandIn.server
        token = StandIn.signIn(app, name)
    }

    @After
    fun close() = tearDownApp()

    private fun settings(): MainActivity = Robolectric.buildActivity(
        MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("setFragment", "SettingsFragment")
    ).setup().get()

    /**
     * reified lets the activity class come from the type argument; a null intent builds the
     * activity with a default one.
     */
    private inline fun <reified T : Activity> start(intent: Intent?): T = Robolectric.buildActivity(T::class.java, intent).setup().get()

    private fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()

    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * Uses the stored token when there is one, so after a refresh or a sign-out the call goes out
     * with the same token the app would use.
     */
    private fun home() = runBlocking { repository.getHomeData(prefs.getString("com.bibletag.util.token", token)!!)!!.body()!! }

    @Test
    fun logoutClearsThePreferencesAndTheServerRefusesTheOldToken() {
        val activity = settings()
        activity.click(R.id.logout)
        // Logging out finishes the settings activity; the wait holds until it does.
        waitFor { activity.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The stored token is removed from preferences.
        assertNull(prefs.getString("com.bibletag.util.token", null))
        // The old token is refused by the server with 401, so logging out also ends the session
        // there, not only on the device.
        assertEquals(401, runBlocking { repository.getHomeData(token)!!.code() })
    }

    @Test
    fun resetProgressBringsItBackToZeroHereAndOnTheServer() {
        // Progress is sent through ScriptureViewModel directly, not through a screen, to give the
        // reset something to clear.
        val reading = ScriptureViewModel(app)
        reading.sendProgress(SendProgressModel(listOf(SendProgressModel.Scriptures(1, listOf())), "Kejadian"), app, false)
        // Waits for both the view model's home data and the server to show progress, so the reset
        // starts from a non-zero state.
        waitFor { reading.home.value != null && home().oldTestamentProgress > 0.0 }
        val activity = settings()
        // The user resets once the screen has loaded and the start's sync has finished.
        settle()
        activity.click(R.id.reset_progress)
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.progress_was_reset) }
        // The server's total is back to zero once the toast shows.
        assertEquals(0.0, home().totalProgress, 0.0)
        // Clearing the local read flags is waited for separately, with a longer limit than the
        // default.
        waitFor(120) { AppDatabase.getInstance(app).verseDao().countAllReadVerse() == 0 }
        // The stored global data's total progress is reset as well.
        assertEquals(0.0, AppDatabase.getInstance(app).globalDataDao().getData()[0].totalProgress, 0.0)
    }

    @Test
    fun switchingToIndonesianChangesTheTextsTheBookNamesAndTheServersLanguages() {
        // Starts with English content, so switching to Indonesian has to rename things.
        prefs.edit().putString("com.bibletag.util.Locale.Content", "en").commit()
        // Books 1 and 11 are given English names first, so the switch must replace names stored in
        // the database.
        AppDatabase.getInstance(app).scriptureDao().updateAll(listOf(
            AppDatabase.getInstance(app).scriptureDao().getScriptureName(1)[0].apply { scripture = "Genesis" },
            AppDatabase.getInstance(app).scriptureDao().getScriptureName(11)[0].apply { scripture = "1 Kings" }))
        // The queue is a JSON array of pending readings written with the book names of the current
        // language.
        prefs.edit().putString("com.bibletag.util.Queue", "[\"Genesis 1\",\"1 Kings 3\"]").commit()
        // The settings button only records a start of LanguageActivity, which is then built by
        // hand below.
        settings().let { it.click(R.id.change_language); assertEquals(LanguageActivity::class.java.name, shadowOf(it).nextStartedActivity.component!!.className) }
        val language = start<LanguageActivity>(null)
        // The title is still English before the change is applied.
        assertEquals("Language", (language.findViewById<androidx.appcompat.widget.Toolbar>(R.id.custom_toolbar)!!).title)
        // Both radio buttons are checked, so the change applies to the app's texts and to the book
        // names.
        language.findViewById<RadioButton>(R.id.in_content)!!.isChecked = true
        language.findViewById<RadioButton>(R.id.in_apps)!!.isChecked = true
        language.click(R.id.apply_button)
        waitFor { language.isFinishing }
        waitFor { AppDatabase.getInstance(app).scriptureDao().getScriptureName(1)[0].scripture == "KEJADIAN" }
        // Queued readings keep their books under the new names, a book with a number too.
        waitFor { prefs.getString("com.bibletag.util.Queue", null) == "[\"KEJADIAN 1\",\"1 RAJA-RAJA 3\"]" }
        // The server's profile language and Bible language are both switched to "in".
        assertEquals("in", home().langProfile)
        assertEquals("in", home().langBible)
        // Applying records a restart of LanguageActivity; the rebuilt activity must show its title
        // in Indonesian.
        val again = start<LanguageActivity>(shadowOf(language).nextStartedActivity)
        assertEquals("Bahasa", again.findViewById<androidx.appcompat.widget.Toolbar>(R.id.custom_toolbar)!!.title)
    }

    @Test
    fun savingTheRedThemeMakesTheActivitiesUseIt() {
        settings().let { it.click(R.id.color_theme); assertEquals(ColorThemeActivity::class.java.name, shadowOf(it).nextStartedActivity.component!!.className) }
        val theme = start<ColorThemeActivity>(null)
        // Choosing red records a start of a preview ColorThemeActivity, which is built from that
        // recorded intent.
        theme.click(R.id.red)
        val preview = start<ColorThemeActivity>(shadowOf(theme).nextStartedActivity)
        preview.click(R.id.save_theme_color)
        // The choice is stored under this preference key as the string "Red".
        assertEquals("Red", prefs.getString("com.bibletag.util.AppTheme", null))
        // Three different activity types are created after saving, so the theme has to be applied
        // when each activity is built, not only on the screen that saved it.
        for (activity in listOf(settings(), start<LoginActivity>(null), start<AccountSettingActivity>(null))) {
            // The resolved colorPrimary attribute of the activity's theme, as a colour value in
            // data.
            val primary = TypedValue().also { activity.theme.resolveAttribute(R.attr.colorPrimary, it, true) }
            assertEquals(ContextCompat.getColor(app, R.color.red), primary.data)
        }
    }

    @Test
    fun helpCentreLinksOpenTheBrowser() {
        val help = start<HelpCenterActivity>(null)
        // The about text mentions the app's name.
        assertTrue(help.text(R.id.about_text).contains(app.getString(R.string.app_name)))
        help.click(R.id.get_help)
        val browser = shadowOf(help).nextStartedActivity
        // The help link only records an ACTION_VIEW intent with an https address; no browser is
        // opened.
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https", browser.data!!.scheme)
    }

    /**
     * Opens the edit screen for one field, saves new text, and returns to the account list ready
     * for the next call.
     */
    private fun AccountSettingActivity.edit(field: Int, text: String) {
        click(field)
        waitFor { findViewById<View>(R.id.edit_text)?.visibility == View.VISIBLE }
        findViewById<EditText>(R.id.edit_text)!!.setText(text)
        click(R.id.save_btn)
        // The edit must be confirmed by this toast before going on.
        waitFor { ShadowToast.getTextOfLatestToast() == "Your profile was updated." }
        // Resetting the toast keeps the next call's wait from matching this toast again.
        ShadowToast.reset()
        // Going back up returns to the account list, whose nick_name view shows it is displayed
        // again.
        Navigation.findNavController(this, R.id.main_nav_host_fragment).navigateUp()
        waitFor { findViewById<View>(R.id.nick_name) != null }
    }

    @Test
    fun accountFieldsReachTheServerAndShowAfterTheReload() {
        val account = start<AccountSettingActivity>(null)
        account.edit(R.id.nick_name, "$name-2")
        account.edit(R.id.full_name, "Abel Adamson")
        account.edit(R.id.country, "Indonesia")
        // Waits for the list to show the server's values again after the edits.
        waitFor { account.text(R.id.full_name) == "Abel Adamson" && account.text(R.id.country) == "Indonesia" }
        assertEquals("$name-2", account.text(R.id.nick_name))

        // Registers jpg as image/jpeg, so looking up the type of me.jpg's extension yields a
        // value.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg")
        // The account form is the first child fragment of the primary navigation fragment; its
        // file is set directly instead of through a picker.
        val fragment = account.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments[0] as AccountSettingFragment
        // A three-byte file in the cache directory is enough to be uploaded as the avatar.
        fragment.file = File(app.cacheDir, "me.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Gender and birth date are put straight into their text views, and the save reads them
        // from there.
        account.findViewById<TextView>(R.id.gender)!!.text = app.getString(R.string.female)
        account.findViewById<TextView>(R.id.birth_date)!!.text = "1990-5-17"
        account.click(R.id.save_btn)
        // Each three-second idle lets delayed main-thread work from the save run before the
        // matching server value is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The female choice reaches the server as gender "0".
        waitFor { home().gender == "0" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitFor { home().birthday == "1990-5-17" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The avatar address on the server ends with the uploaded file's name.
        waitFor { home().avatar?.endsWith("/me.jpg") == true }
        waitFor { account.text(R.id.birth_date) == "1990-5-17" }
        assertEquals(app.getString(R.string.female), account.text(R.id.gender))
    }

    @Test
    fun passwordChangeIsRefusedWhenTheConfirmationDiffersAndEmailChangesAfterThePasswordCheck() {
        val account = start<AccountSettingActivity>(null)
        account.click(R.id.change_password)
        waitFor { account.findViewById<View>(R.id.change_password_layout)?.visibility == View.VISIBLE }
        account.findViewById<EditText>(R.id.old_password)!!.setText("secret123")
        account.findViewById<EditText>(R.id.new_password)!!.setText("secret456")
        account.findViewById<EditText>(R.id.confirm_new_password)!!.setText("secret789")
        // The new password and its confirmation differ, so the save must not go through.
        account.click(R.id.save_btn)
        shadowOf(Looper.getMainLooper()).idle()
        // No toast is shown for the mismatch.
        assertNull(ShadowToast.getTextOfLatestToast())
        // The old password still signs in, so the server was not changed.
        assertEquals(200, runBlocking { repository.login("$name@example.org", "secret123")!!.code() })

        account.findViewById<EditText>(R.id.confirm_new_password)!!.setText("secret456")
        account.click(R.id.save_btn)
        // With a matching confirmation the change is confirmed by this toast, and the new password
        // signs in below.
        waitFor { ShadowToast.getTextOfLatestToast() == "Your password was changed." }
        assertEquals(200, runBlocking { repository.login("$name@example.org", "secret456")!!.code() })

        Navigation.findNavController(account, R.id.main_nav_host_fragment).navigateUp()
        waitFor { account.findViewById<View>(R.id.email) != null }
        account.click(R.id.email)
        // Changing the email first asks for the current password.
        waitFor { account.findViewById<View>(R.id.password_layout)?.visibility == View.VISIBLE }
        account.findViewById<EditText>(R.id.password)!!.setText("secret456")
        account.click(R.id.save_btn)
        // Only once the password is accepted does the email view become an EditText that can be
        // typed into.
        waitFor { account.findViewById<View>(R.id.email)?.let { it is EditText } == true }
        account.findViewById<EditText>(R.id.email)!!.setText("$name@example.net")
        account.click(R.id.save_btn)
        // The server holds the new address.
        waitFor { home().email == "$name@example.net" }
    }

    @Test
    fun anExpiredTokenIsRefreshedAndTheAccountCallRetried() {
        // Only this login runs with stub.tokenSeconds at "1"; the finally block clears the
        // property even if login throws, so the rest of the test runs without it.
        System.setProperty("stub.tokenSeconds", "1")
        try {
            token = runBlocking { repository.login("$name@example.org", "secret123")!!.body()!!.accessToken }
        } finally {
            System.clearProperty("stub.tokenSeconds")
        }
        // The short-lived token is stored as the app's token.
        prefs.edit().putString("com.bibletag.util.token", token).commit()
        // Waiting 1.5 seconds makes the token older than its one-second setting before the account
        // screen uses it.
        Thread.sleep(1500)
        val account = start<AccountSettingActivity>(null)
        account.edit(R.id.full_name, "Abel Refreshed")
        // A different token is stored after the edit, showing that a new one was obtained and
        // saved.
        assertNotEquals(token, prefs.getString("com.bibletag.util.token", null))
        // The retried call reached the server, because the new full name is there.
        assertEquals("Abel Refreshed", home().fullName)
    }
}
