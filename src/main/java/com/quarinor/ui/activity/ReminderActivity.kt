/*
 * Shows the saved reminders in a list and lets the user add, edit or delete them through dialogs
 * that write straight to the reminder DAO. The language from preferences is applied twice: first
 * to the base context in attachBaseContext, then again in onCreate, before the theme is chosen and
 * the layout is inflated. After every insert, update or delete, setAdapter reloads all rows,
 * builds a new adapter and restarts ReminderService. Both the toolbar's up button and the back
 * button return to MainActivity and ask it to show the settings fragment.
 */
package com.quarinor.ui.activity

import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.preference.PreferenceManager
import com.quarinor.R
import com.quarinor.adapter.ReminderAdapter
import com.quarinor.adapter.ReminderClickListener
import com.quarinor.databinding.ActivityReminderBinding
import com.quarinor.databinding.ReminderDialogLayoutBinding
import com.quarinor.model.Reminder
import com.quarinor.model.db.AppDatabase
import com.quarinor.model.db.ReminderDao
import com.quarinor.service.ReminderService
import com.quarinor.util.ContextUtils
import com.quarinor.util.TimePickerFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ReminderActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before setAdapter runs, so it must not be read before onCreate.
     */
    lateinit var database: ReminderDao
    lateinit var binding: ActivityReminderBinding
    /**
     * Replaced by a new instance on every setAdapter call, not updated in place.
     */
    lateinit var adapter: ReminderAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Apply the user's chosen language before inflating the layout
        val prefs    = PreferenceManager.getDefaultSharedPreferences(this)
        val language = prefs.getString("com.bibletag.util.Locale", "en")
        val locale   = Locale(language!!)
        val res = resources
        val conf: Configuration = res.configuration
        // From API 24 the locale goes into a LocaleList and a configured context is created for
        // ContextUtils; older versions change the shared resources' configuration in place and use
        // the activity itself.
        val ctx = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val localeList = LocaleList(locale)
            LocaleList.setDefault(localeList)
            conf.setLocales(localeList)
            createConfigurationContext(conf)
        } else {
            conf.setLocale(locale)
            res.updateConfiguration(conf, res.displayMetrics)
            this
        }
        ContextUtils(ctx)
        val mode = prefs.getString("com.bibletag.util.AppTheme", "Default")
        // Any value other than these four, including the "Default" fallback, skips setTheme and
        // keeps the manifest theme; "Yellow" maps to the base Theme_App. This must run before
        // setContentView for the theme to take effect.
        when (mode!!) {
            "Blue"   -> setTheme(R.style.Theme_App_Blue)
            "Green"  -> setTheme(R.style.Theme_App_Green)
            "Red"    -> setTheme(R.style.Theme_App_Red)
            "Yellow" -> setTheme(R.style.Theme_App)
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_reminder)
        database = AppDatabase.getInstance(this).reminderDao()
        val toolbar = binding.toolbar.customToolbar
        toolbar.title = getString(R.string.reminder)
        setSupportActionBar(binding.toolbar.customToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setAdapter()
        binding.addButton.setOnClickListener { showReminderDialog() }
    }

    /**
     * Runs before onCreate, so resources loaded by the activity already follow the saved language.
     */
    override fun attachBaseContext(newBase: Context) {
        val prefs    = PreferenceManager.getDefaultSharedPreferences(newBase)
        val language = prefs.getString("com.bibletag.util.Locale", "en")
        val locale   = Locale(language!!)
        val res = newBase.resources
        val conf: Configuration = res.configuration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val localeList = LocaleList(locale)
            LocaleList.setDefault(localeList)
            conf.setLocales(localeList)
            super.attachBaseContext(ContextUtils(newBase.createConfigurationContext(conf)))
        } else {
            conf.setLocale(locale)
            res.updateConfiguration(conf, res.displayMetrics)
            super.attachBaseContext(ContextUtils(newBase))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow is handled like back: it opens MainActivity on the settings fragment, swaps
        // in fade animations and finishes, but the method still returns whatever super returns.
        if (item.itemId == android.R.id.home) {
            startActivity(
                Intent(this, MainActivity::class.java)
                .putExtra("setFragment", "SettingsFragment")
            )
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // The default back handling runs first, and only then does the activity start MainActivity
        // and finish itself.
        super.onBackPressed()
        startActivity(
            Intent(this, MainActivity::class.java)
            .putExtra("setFragment", "SettingsFragment")
        )
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        finish()
    }

    fun setAdapter() {
        // Loads every stored reminder; the same list is passed to the constructor and to
        // submitList.
        val data = database.getData()
        adapter  = ReminderAdapter(data,
            ReminderClickListener { data ->
                showReminderDialog(data)
            },

            ReminderClickListener { row ->
                val builder = AlertDialog.Builder(this)
                builder
                    .setMessage("Remove Reminder")
                    .setNegativeButton(getString(R.string.cancel), { dialog, _ ->
                        dialog?.dismiss()
                    })
                    .setPositiveButton(getString(R.string.ok), { dialog, _ ->
                        dialog?.dismiss()
                        database.delete(row)
                        setAdapter()
                    })

                builder.create().show()
            }
        )
        adapter.submitList(data)
        binding.reminderRv.adapter = adapter
        // Restart the service so it picks up the current reminders
        val intent = Intent(this, ReminderService::class.java)
        startService(intent)
        stopService(intent)
        startService(intent)
    }

    /**
     * With no argument the dialog creates a new reminder; with a row it fills in that row's time
     * and note and later saves over it.
     */
    fun showReminderDialog(data: Reminder? = null) {
        val dialogBinding = ReminderDialogLayoutBinding.inflate(layoutInflater)
        if (null != data) {
            dialogBinding.time.setText(data.time)
            dialogBinding.note.setText(data.note)
        }

        dialogBinding.time.setOnClickListener {
            val timePickerFragment = TimePickerFragment(
                TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                    val calendar: Calendar = Calendar.getInstance()
                    calendar.timeInMillis = System.currentTimeMillis()
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                    calendar.set(Calendar.MINUTE, minute)
                    val timeInMillis = calendar.timeInMillis
                    val prefs        = PreferenceManager.getDefaultSharedPreferences(this)
                    // The region preference, not the language preference, chooses the formatting
                    // locale.
                    val language     = prefs.getString("com.bibletag.util.RegionId", "en")
                    val locale       = Locale(language!!)
                    val time         = SimpleDateFormat("HH:mm", locale).format(timeInMillis)
                    dialogBinding.time.setText(time)
                }
            )
            timePickerFragment.show(supportFragmentManager, "timePicker")
        }
        val builder = AlertDialog.Builder(this)
        builder
            .setTitle("Set Reminder")
            .setView(dialogBinding.root)
            .setNegativeButton(getString(R.string.cancel), { dialog, _ ->
                dialog?.dismiss()
            })
            .setPositiveButton(getString(R.string.ok), { dialog, _ ->
                dialog?.dismiss()
                // A new reminder is built from the field texts and always saved as enabled. An
                // edited one changes the passed object itself and is then sent to update.
                if (null == data) {
                    val row = Reminder(
                        dialogBinding.time.text.toString(),
                        dialogBinding.note.text.toString(),
                        true
                    )
                    database.insert(row)
                } else {
                    data.time = dialogBinding.time.text.toString()
                    data.note = dialogBinding.note.text.toString()
                    database.update(data)
                }
                // Reloads the list from the database so the new or changed row shows up, and
                // restarts the service.
                setAdapter()
            })

        builder.create().show()
    }
}
