/*
 * Room database with seven entity tables and seven DAOs, reached through one lazily built instance
 * per process. getInstance hands back the cached instance, or builds it under a lock the first
 * time. The build permits queries on the main thread. When no migration path exists for an upgrade
 * or downgrade, Room drops and recreates the tables, losing stored rows.
 */
package com.quarinor.model.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.quarinor.model.Reminder
import com.quarinor.model.request.Progress
import com.quarinor.model.response.success.Clause
import com.quarinor.model.response.success.GlobalProgressModel
import com.quarinor.model.response.success.ReadingTimeLine
import com.quarinor.model.response.success.Scripture
import com.quarinor.model.response.success.Verse

@Database(entities = [GlobalProgressModel::class, Progress::class, Scripture::class, Verse::class, Reminder::class, Clause::class, ReadingTimeLine.Data::class], version = 2, exportSchema = false)
abstract class AppDatabase: RoomDatabase() {
    abstract fun scriptureDao(): ScriptureDao
    abstract fun verseDao(): VerseDao
    abstract fun reminderDao(): ReminderDao
    abstract fun timelineDao(): TimelineDao
    abstract fun globalDataDao(): GlobalDataDao
    abstract fun progressDao(): ProgressDao
    abstract fun clauseDao(): ClauseDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null
        private fun buildDatabase(context: Context): AppDatabase{
            // The application context is used so the cached database never holds on to an Activity
            // or other short-lived context.
            return Room.databaseBuilder(context.applicationContext,
                AppDatabase::class.java, "bibletag.db")
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .fallbackToDestructiveMigrationOnDowngrade()
                .build()
        }

        fun getInstance(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(
                    context
                ).also { INSTANCE = it }
            }
    }
}
