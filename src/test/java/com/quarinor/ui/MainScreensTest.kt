/*
 * Robolectric tests that drive MainActivity end to end for a freshly signed-in account, then check
 * the screens, the server and the local AppDatabase. Each test seeds server progress through
 * Repository with the test's token or types a reading into the home screen. It launches the
 * activity and polls with waitFor, because the app's loading and sending finish after the call
 * that starts them returns. read feeds the home input once the screen has loaded.
 * serverChapterProgress and readVerses read back the server's and the database's view of book 1,
 * chapter 1. tearDownApp runs after every test.
 */
package com.quarinor.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.os.SystemClock
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.MultiAutoCompleteTextView
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.navigation.Navigation
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.quarinor.R
import com.quarinor.Repository
import com.quarinor.StandIn
import com.quarinor.tearDownApp
import com.quarinor.model.db.AppDatabase
import com.quarinor.model.request.SendProgressModel
import com.quarinor.model.request.SendProgressModel.Scriptures
import com.quarinor.ui.activity.MainActivity
import com.quarinor.ui.fragment.CalendarFragment
import com.quarinor.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use builds a Repository over whatever AppDatabase.getInstance returns at
     * that moment rather than one fixed when the test object was made.
     */
    private val repository get() = Repository(AppDatabase.getInstance(app))
    /**
     * Set in signIn before every test and used for every direct server call, so the server checks
     * are made as the same account the app signed in with.
     */
    private lateinit var token: String

    @Before
    fun signIn() {
        // Android's clock in Robolectric starts at its own epoch: set it to now, so "today" agrees.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        // Read only for the effect of touching it; the value is discarded, and it comes before the
        // sign-in that uses it.
        StandIn.server
        // nanoTime modulo 100000 appends a number of up to five digits, so repeated runs rarely
        // reuse an account name; the home test only checks that the greeting contains "eve".
        token = StandIn.signIn(app, "eve" + System.nanoTime() % 100000)
    }

    @After
    fun close() = tearDownApp()

    /**
     * setup takes the activity through create, start and resume, so its views exist when this
     * returns.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.navigate(id: Int) = Navigation.findNavController(this, R.id.main_nav_host_fragment).navigate(id)

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    private fun MainActivity.read(text: String) {
        // The greeting is filled only once the home screen has loaded, so typing before then could
        // be lost or sent too early.
        waitFor { text(R.id.hello_text).isNotEmpty() }
        findViewById<MultiAutoCompleteTextView>(R.id.read_edt)!!.setText(text)
        findViewById<Button>(R.id.ok_button)!!.performClick()
    }

    /**
     * getClauses for book 1 returns its chapters, and index 0 is chapter 1; the double !! turns a
     * failed call or an empty body into an exception.
     */
    private fun serverChapterProgress() = runBlocking { repository.getClauses(token, 1)!!.body()!!.data[0].progress }

    /**
     * Verse numbers of book 1, chapter 1 that the local database marks read, in the order the DAO
     * returns them.
     */
    private fun readVerses() = AppDatabase.getInstance(app).verseDao().getVerses(1, 1).filter { it.isRead }.map { it.verseNumber }

    @Test
    fun homeShowsTheNameAndProgressFromTheServer() {
        // A Scriptures entry with an empty chapter list stands for the whole of book 1, which the
        // next wait expects to show as 6.62% of the Old Testament.
        runBlocking { repository.sendProgressModel(token, SendProgressModel(listOf(Scriptures(1, listOf())), "Kejadian")) }
        val activity = launch()
        waitFor { activity.text(R.id.old_testament_percentage) == "6.62%" } // 1533 of 23145 verses
        assertTrue(activity.text(R.id.hello_text).contains("eve"))
        // Zero shows as "0.0%" while the other figure has two decimals, so the format is not a
        // fixed number of decimals.
        assertEquals("0.0%", activity.text(R.id.new_testament_percentage))
    }

    @Test
    fun homeSyncsTheAccountsProgressFromTheServerIntoTheDatabase() {
        // This time only chapter 2 of book 1 is sent, as one Clauses entry with an empty verse
        // list.
        runBlocking { repository.sendProgressModel(token, SendProgressModel(listOf(Scriptures(1, listOf(Scriptures.Clauses(2, listOf())))), "Kejadian 2")) }
        launch()
        // PrepopulateUserDataTask waits in the app's task queue behind the first start's VerseTask.
        waitFor(120) { AppDatabase.getInstance(app).clauseDao().getClauses(1)[1].progress == 100.0 }
        // The sync also sets each verse's read flag, so every verse of book 1, chapter 2 must be
        // read, not only the chapter's percentage.
        assertTrue(AppDatabase.getInstance(app).verseDao().getVerses(1, 2).all { it.isRead })
    }

    @Test
    fun aReadingIsMarkedShownAndSentAndAMalformedOneIsRefused() {
        val activity = launch()
        // A whole chapter: "Kejadian 1" with no verse part, which the next checks expect to mark
        // all 31 verses.
        activity.read("Kejadian 1")
        waitFor { serverChapterProgress() == 100.0 }
        // (1..31) means the whole of chapter 1 reached the database, in verse order, and no other
        // verse did.
        assertEquals((1..31).toList(), readVerses())
        waitFor { activity.text(R.id.latest_log_text).contains("Kejadian 1") }

        activity.read("Kejadian x")
        // Checked right after the click without waiting, so the refusal and its toast happen on
        // the main thread within the click itself.
        assertEquals(app.getString(R.string.invalid_data), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theAddScreenRecordsSeveralReadingsAtOnce() {
        val activity = launch()
        // The floating button opens the add screen; the wait below holds until its add_button
        // exists.
        activity.findViewById<android.view.View>(R.id.fab)!!.performClick()
        waitFor { activity.findViewById<android.view.View>(R.id.add_button) != null }
        // Two readings in one entry, split by a semicolon: all of book 1, chapter 3, and verses 1
        // to 2 of book 2, chapter 1.
        activity.findViewById<MultiAutoCompleteTextView>(R.id.read_edt)!!.setText("Kejadian 3;Keluaran 1:1-2")
        activity.findViewById<Button>(R.id.add_button)!!.performClick()
        waitFor { runBlocking { repository.getClauses(token, 2)!!.body()!!.data[0].progress } > 0.0 }
        // Index 2 of book 1's chapters is chapter 3, which the first reading covers completely.
        assertEquals(100.0, runBlocking { repository.getClauses(token, 1)!!.body()!!.data[2].progress }, 0.0)
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.progress_has_been_saved) }
        // Locally only verses 1 and 2 of book 2, chapter 1 are read, matching the range 1-2.
        waitFor { AppDatabase.getInstance(app).verseDao().getVerses(2, 1).filter { it.isRead }.map { it.verseNumber } == listOf(1, 2) }
        // The input is cleared once the readings are saved.
        assertEquals("", activity.findViewById<MultiAutoCompleteTextView>(R.id.read_edt)!!.text.toString())
    }

    @Test
    fun offlineReadingIsQueuedAndSentOnALaterOpen() {
        // The shadow lets the test change what getActiveNetworkInfo reports without a real
        // network.
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // The current network is kept so it can be put back for the second launch.
        val network = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // No active network, so the app sees itself as offline for the first launch and reading.
        connectivity.setActiveNetworkInfo(null)
        launch().read("Kejadian 1:1-3")
        // While offline the reading is stored in the database's progress queue, one row for this
        // one reading.
        waitFor { runBlocking { repository.getAllProgressInDB() }.size == 1 }
        // Verses are marked read locally at once, even though nothing has reached the server yet.
        assertEquals(listOf(1, 2, 3), readVerses())
        // The server still shows 0 for the chapter, which proves the reading was held back.
        assertEquals(0.0, serverChapterProgress(), 0.0)

        connectivity.setActiveNetworkInfo(network)
        // Only a fresh launch with the network restored is expected to send the queue; the first
        // activity is not reused.
        launch()
        waitFor { runBlocking { repository.getAllProgressInDB() }.isEmpty() }
        // 3 read verses out of the chapter's 31 gives 3 / 31 = 0.0968, which the server reports as
        // 9.68.
        assertEquals(9.68, serverChapterProgress(), 0.0)
    }

    @Test
    fun progressListsTheBooksThenChaptersThenVersesWithTheReadOnesMarked() {
        val activity = launch()
        activity.read("Kejadian 1:1-3")
        waitFor { serverChapterProgress() > 0.0 }
        activity.navigate(R.id.percentageFragment)
        // The first level lists 39 books; the wait also covers the adapter being attached late.
        waitFor { activity.findViewById<RecyclerView>(R.id.script_rv)?.adapter?.itemCount == 39 }
        val books = activity.findViewById<RecyclerView>(R.id.script_rv)!!
        waitFor { books.findViewHolderForAdapterPosition(0) != null }
        books.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Clicking the first book opens its chapters, 50 of them, headed by the book's name.
        waitFor { activity.findViewById<RecyclerView>(R.id.clauses_rv)?.adapter?.itemCount == 50 }
        assertEquals("Kejadian", activity.text(R.id.scripture_text))
        val chapters = activity.findViewById<RecyclerView>(R.id.clauses_rv)!!
        waitFor { chapters.findViewHolderForAdapterPosition(0) != null }
        chapters.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Clicking chapter 1 opens its 31 verses.
        waitFor { activity.findViewById<RecyclerView>(R.id.verses_rv)?.adapter?.itemCount == 31 }
        val verses = activity.findViewById<RecyclerView>(R.id.verses_rv)!!
        // Waiting until position 4 is bound makes sure positions 2 and 3, used below, have views.
        waitFor { verses.findViewHolderForAdapterPosition(4) != null }
        // Reads the fill colour of the inner_circle GradientDrawable in a verse row; that colour
        // is how the screen marks a verse as read or not.
        fun color(position: Int) = (verses.findViewHolderForAdapterPosition(position)!!.itemView
            .findViewById<ImageView>(R.id.inner_circle)!!.drawable as GradientDrawable).color!!.defaultColor
        // Position 2 is verse 3, the last of the verses 1 to 3 that were read, so it has the
        // accent colour.
        assertEquals(ContextCompat.getColor(app, R.color.colorAccent), color(2))
        // Position 3 is verse 4, which was not read, so it stays light gray.
        assertEquals(ContextCompat.getColor(app, R.color.colorLightGray), color(3))
    }

    @Test
    fun calendarShowsTodaysReadingAndTheMonthsSinceJoining() {
        val activity = launch()
        activity.read("Kejadian 2")
        // Opening the calendar only after the server reports Old Testament progress means the
        // day's reading is on the server when the timeline is fetched.
        waitFor { runBlocking { repository.getHomeData(token)!!.body()!!.oldTestamentProgress } > 0.0 }
        activity.navigate(R.id.calendarFragment)
        waitFor { activity.findViewById<RecyclerView>(R.id.dates_rv) != null }
        val dates = activity.findViewById<RecyclerView>(R.id.dates_rv)!!
        // Position 0 of the dates list is today, as the label check below confirms; it is null
        // while that row is not bound.
        fun today() = dates.findViewHolderForAdapterPosition(0)?.itemView
        // The cached month shows first; the reading arrives with the fresh timeline.
        waitFor { today()?.findViewById<Spinner>(R.id.spinner)?.selectedItem?.toString() == "Kejadian 2" }
        // Today's row shows the today string instead of a date.
        assertEquals(app.getString(R.string.today), today()!!.findViewById<TextView>(R.id.day)!!.text.toString())
        val menu = activity.findViewById<ExpandableListView>(R.id.expandable_list_menu)!!.expandableListAdapter
        // For this new account the menu has one group with one child.
        assertEquals(1, menu.groupCount)
        assertEquals(1, menu.getChildrenCount(0))

        // With no cached progress model the screen opens, and the menu built from the home data is attached.
        val host = activity.supportFragmentManager.findFragmentById(R.id.main_nav_host_fragment)!!
        // The calendar fragment currently shown in the navigation host, or null when another
        // destination is primary.
        fun shown() = host.childFragmentManager.primaryNavigationFragment as? CalendarFragment
        // Kept so the wait below can tell the fragment built by the second navigation from this
        // first one.
        val first = shown()
        // Removing this key drops the cached progress model, so the second calendar opens with
        // nothing cached.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("com.bibletag.util.GlobalProgressModel").commit()
        activity.navigate(R.id.calendarFragment)
        // Waits for a new CalendarFragment instance whose menuAdapter has been set, which shows
        // the menu was built without the cache.
        waitFor { shown().let { it != null && it !== first && it.menuAdapter != null } }
        assertEquals(1, activity.findViewById<ExpandableListView>(R.id.expandable_list_menu)!!.expandableListAdapter.groupCount)
    }
}
