/*
 * Defines the seven-table SQLite schema behind AppDatabase and gives out one shared DAO object per
 * DAO type. createOpenHelper connects a RoomOpenHelper whose delegate creates the tables on first
 * open and drops them for destructive resets. After a migration the delegate checks every table's
 * real shape, and on each open it records the database and starts change tracking before any
 * registered callbacks run. The same seven table names appear in createAllTables, dropAllTables,
 * validateMigration, createInvalidationTracker and clearAllTables, so adding or renaming a table
 * means editing all five. The DAO getters each build their implementation lazily, once, against
 * this database object.
 */
package com.quarinor.model.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database class that Room instantiates for AppDatabase; every abstract DAO getter and
 * schema hook of the parent is answered here.
 */
@SuppressWarnings("deprecation")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Cached DAO instances start null and are filled on first request. They are volatile so a thread
   * that reads a non-null reference outside the lock also sees the fully constructed object. The
   * same holds for the six fields below.
   */
  public volatile VerseDao _verseDao;

  public volatile ClauseDao _clauseDao;

  public volatile ScriptureDao _scriptureDao;

  public volatile ProgressDao _progressDao;

  public volatile GlobalDataDao _globalDataDao;

  public volatile TimelineDao _timelineDao;

  public volatile ReminderDao _reminderDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to the delegate is the schema version. The two strings after the delegate are
    // the identity hashes that RoomOpenHelper compares with the value stored in room_master_table
    // when an existing file is opened. If the schema below changes, the version, the hashes and
    // the inserted hash must change together.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // incrementId is the AUTOINCREMENT key, so SQLite never reuses a value for it. The
        // separate id column has no unique constraint, which lets several Verse rows share the
        // same id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Verse` (`incrementId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `testamentId` INTEGER NOT NULL, `scriptureId` INTEGER NOT NULL, `clause` INTEGER NOT NULL, `verseNumber` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `counter` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Clause` (`incrementId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `scriptureId` INTEGER NOT NULL, `clause` INTEGER NOT NULL, `progress` REAL NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Scripture` (`id` INTEGER NOT NULL, `testamentId` INTEGER NOT NULL, `name` TEXT NOT NULL, `abbreviation` TEXT NOT NULL, `progress` REAL NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Progress` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` TEXT NOT NULL, `text` TEXT NOT NULL)");
        // incrementId is the primary key here but has no AUTOINCREMENT, so the row key comes from
        // the inserted object. Only the columns without NOT NULL (avatar, birthday, fullName,
        // gender, genderType, nationality) may hold null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GlobalProgressModel` (`incrementId` INTEGER NOT NULL, `avatar` TEXT, `email` TEXT NOT NULL, `birthday` TEXT, `commitDays` INTEGER NOT NULL, `fullName` TEXT, `gender` TEXT, `genderType` TEXT, `joinAt` TEXT NOT NULL, `langBible` TEXT NOT NULL, `langProfile` TEXT NOT NULL, `name` TEXT NOT NULL, `nationality` TEXT, `newTestamentProgress` REAL NOT NULL, `oldTestamentProgress` REAL NOT NULL, `totalProgress` REAL NOT NULL, PRIMARY KEY(`incrementId`))");
        // readAt is a TEXT primary key, so the table holds at most one row per readAt value.
        // details is the only nullable column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Data` (`details` TEXT, `readAt` TEXT NOT NULL, PRIMARY KEY(`readAt`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Reminder` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` TEXT NOT NULL, `note` TEXT NOT NULL, `isActive` INTEGER NOT NULL)");
        // The bookkeeping table keeps a single row whose identity_hash Room reads back on later
        // opens. INSERT OR REPLACE keeps the write to one row even if it runs again. The string
        // must stay identical to the first hash passed to RoomOpenHelper.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '32bf61353a9698ca46e259187a17f303')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops cover the same seven tables as createAllTables but not room_master_table. A
        // destructive reset followed by createAllTables therefore just replaces its row.
        _db.execSQL("DROP TABLE IF EXISTS `Verse`");
        _db.execSQL("DROP TABLE IF EXISTS `Clause`");
        _db.execSQL("DROP TABLE IF EXISTS `Scripture`");
        _db.execSQL("DROP TABLE IF EXISTS `Progress`");
        _db.execSQL("DROP TABLE IF EXISTS `GlobalProgressModel`");
        _db.execSQL("DROP TABLE IF EXISTS `Data`");
        _db.execSQL("DROP TABLE IF EXISTS `Reminder`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Runs only when the file is first created, after createAllTables. Callbacks are called in
        // registration order, and a null list skips them.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase has to be assigned before the invalidation tracker is initialised and before
        // user callbacks run, so that both already see the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears FTS synchronisation triggers before any migration runs. With no FTS tables in
        // this schema, this normally finds nothing to drop.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // Runs after migrations. For each table in turn it builds the expected TableInfo, reads
        // the actual one from the file with TableInfo.read, and throws IllegalStateException at
        // the first table that differs. The message shows both shapes. The checks follow the order
        // Verse, Clause, Scripture, Progress, GlobalProgressModel, Data, Reminder.
        final HashMap<String, TableInfo.Column> _columnsVerse = new HashMap<String, TableInfo.Column>(8);
        // The Column arguments are name, SQLite type, not-null flag and primary-key position. Here
        // incrementId is column 1 of the key, and 0 marks a column outside the key.
        _columnsVerse.put("incrementId", new TableInfo.Column("incrementId", "INTEGER", true, 1));
        _columnsVerse.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsVerse.put("testamentId", new TableInfo.Column("testamentId", "INTEGER", true, 0));
        _columnsVerse.put("scriptureId", new TableInfo.Column("scriptureId", "INTEGER", true, 0));
        _columnsVerse.put("clause", new TableInfo.Column("clause", "INTEGER", true, 0));
        _columnsVerse.put("verseNumber", new TableInfo.Column("verseNumber", "INTEGER", true, 0));
        _columnsVerse.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0));
        _columnsVerse.put("counter", new TableInfo.Column("counter", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVerse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVerse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVerse = new TableInfo("Verse", _columnsVerse, _foreignKeysVerse, _indicesVerse);
        final TableInfo _existingVerse = TableInfo.read(_db, "Verse");
        // Column names, types, nullability and key positions must all match, along with the empty
        // foreign-key and index sets. A migration that leaves an extra column or a changed NOT
        // NULL fails here.
        if (! _infoVerse.equals(_existingVerse)) {
          throw new IllegalStateException("Migration didn't properly handle Verse(com.quarinor.model.response.success.Verse).\n"
                  + " Expected:\n" + _infoVerse + "\n"
                  + " Found:\n" + _existingVerse);
        }
        final HashMap<String, TableInfo.Column> _columnsClause = new HashMap<String, TableInfo.Column>(4);
        _columnsClause.put("incrementId", new TableInfo.Column("incrementId", "INTEGER", true, 1));
        _columnsClause.put("scriptureId", new TableInfo.Column("scriptureId", "INTEGER", true, 0));
        _columnsClause.put("clause", new TableInfo.Column("clause", "INTEGER", true, 0));
        _columnsClause.put("progress", new TableInfo.Column("progress", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClause = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClause = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClause = new TableInfo("Clause", _columnsClause, _foreignKeysClause, _indicesClause);
        final TableInfo _existingClause = TableInfo.read(_db, "Clause");
        if (! _infoClause.equals(_existingClause)) {
          throw new IllegalStateException("Migration didn't properly handle Clause(com.quarinor.model.response.success.Clause).\n"
                  + " Expected:\n" + _infoClause + "\n"
                  + " Found:\n" + _existingClause);
        }
        final HashMap<String, TableInfo.Column> _columnsScripture = new HashMap<String, TableInfo.Column>(5);
        _columnsScripture.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsScripture.put("testamentId", new TableInfo.Column("testamentId", "INTEGER", true, 0));
        _columnsScripture.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsScripture.put("abbreviation", new TableInfo.Column("abbreviation", "TEXT", true, 0));
        _columnsScripture.put("progress", new TableInfo.Column("progress", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScripture = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScripture = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScripture = new TableInfo("Scripture", _columnsScripture, _foreignKeysScripture, _indicesScripture);
        final TableInfo _existingScripture = TableInfo.read(_db, "Scripture");
        if (! _infoScripture.equals(_existingScripture)) {
          throw new IllegalStateException("Migration didn't properly handle Scripture(com.quarinor.model.response.success.Scripture).\n"
                  + " Expected:\n" + _infoScripture + "\n"
                  + " Found:\n" + _existingScripture);
        }
        final HashMap<String, TableInfo.Column> _columnsProgress = new HashMap<String, TableInfo.Column>(3);
        _columnsProgress.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsProgress.put("data", new TableInfo.Column("data", "TEXT", true, 0));
        _columnsProgress.put("text", new TableInfo.Column("text", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProgress = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProgress = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProgress = new TableInfo("Progress", _columnsProgress, _foreignKeysProgress, _indicesProgress);
        final TableInfo _existingProgress = TableInfo.read(_db, "Progress");
        if (! _infoProgress.equals(_existingProgress)) {
          throw new IllegalStateException("Migration didn't properly handle Progress(com.quarinor.model.request.Progress).\n"
                  + " Expected:\n" + _infoProgress + "\n"
                  + " Found:\n" + _existingProgress);
        }
        final HashMap<String, TableInfo.Column> _columnsGlobalProgressModel = new HashMap<String, TableInfo.Column>(16);
        _columnsGlobalProgressModel.put("incrementId", new TableInfo.Column("incrementId", "INTEGER", true, 1));
        // The false flag mirrors the missing NOT NULL on avatar in createAllTables. Each nullable
        // column has to agree between the two methods or validation fails.
        _columnsGlobalProgressModel.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0));
        _columnsGlobalProgressModel.put("email", new TableInfo.Column("email", "TEXT", true, 0));
        _columnsGlobalProgressModel.put("birthday", new TableInfo.Column("birthday", "TEXT", false, 0));
        _columnsGlobalProgressModel.put("commitDays", new TableInfo.Column("commitDays", "INTEGER", true, 0));
        _columnsGlobalProgressModel.put("fullName", new TableInfo.Column("fullName", "TEXT", false, 0));
        _columnsGlobalProgressModel.put("gender", new TableInfo.Column("gender", "TEXT", false, 0));
        _columnsGlobalProgressModel.put("genderType", new TableInfo.Column("genderType", "TEXT", false, 0));
        _columnsGlobalProgressModel.put("joinAt", new TableInfo.Column("joinAt", "TEXT", true, 0));
        _columnsGlobalProgressModel.put("langBible", new TableInfo.Column("langBible", "TEXT", true, 0));
        _columnsGlobalProgressModel.put("langProfile", new TableInfo.Column("langProfile", "TEXT", true, 0));
        _columnsGlobalProgressModel.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsGlobalProgressModel.put("nationality", new TableInfo.Column("nationality", "TEXT", false, 0));
        _columnsGlobalProgressModel.put("newTestamentProgress", new TableInfo.Column("newTestamentProgress", "REAL", true, 0));
        _columnsGlobalProgressModel.put("oldTestamentProgress", new TableInfo.Column("oldTestamentProgress", "REAL", true, 0));
        _columnsGlobalProgressModel.put("totalProgress", new TableInfo.Column("totalProgress", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGlobalProgressModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGlobalProgressModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGlobalProgressModel = new TableInfo("GlobalProgressModel", _columnsGlobalProgressModel, _foreignKeysGlobalProgressModel, _indicesGlobalProgressModel);
        final TableInfo _existingGlobalProgressModel = TableInfo.read(_db, "GlobalProgressModel");
        if (! _infoGlobalProgressModel.equals(_existingGlobalProgressModel)) {
          throw new IllegalStateException("Migration didn't properly handle GlobalProgressModel(com.quarinor.model.response.success.GlobalProgressModel).\n"
                  + " Expected:\n" + _infoGlobalProgressModel + "\n"
                  + " Found:\n" + _existingGlobalProgressModel);
        }
        final HashMap<String, TableInfo.Column> _columnsData = new HashMap<String, TableInfo.Column>(2);
        _columnsData.put("details", new TableInfo.Column("details", "TEXT", false, 0));
        // readAt carries key position 1 even though it is listed second. Position comes from the
        // PRIMARY KEY clause, not from map order.
        _columnsData.put("readAt", new TableInfo.Column("readAt", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoData = new TableInfo("Data", _columnsData, _foreignKeysData, _indicesData);
        final TableInfo _existingData = TableInfo.read(_db, "Data");
        if (! _infoData.equals(_existingData)) {
          throw new IllegalStateException("Migration didn't properly handle Data(com.quarinor.model.response.success.ReadingTimeLine.Data).\n"
                  + " Expected:\n" + _infoData + "\n"
                  + " Found:\n" + _existingData);
        }
        final HashMap<String, TableInfo.Column> _columnsReminder = new HashMap<String, TableInfo.Column>(4);
        _columnsReminder.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsReminder.put("time", new TableInfo.Column("time", "TEXT", true, 0));
        _columnsReminder.put("note", new TableInfo.Column("note", "TEXT", true, 0));
        _columnsReminder.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReminder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReminder = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReminder = new TableInfo("Reminder", _columnsReminder, _foreignKeysReminder, _indicesReminder);
        final TableInfo _existingReminder = TableInfo.read(_db, "Reminder");
        if (! _infoReminder.equals(_existingReminder)) {
          throw new IllegalStateException("Migration didn't properly handle Reminder(com.quarinor.model.Reminder).\n"
                  + " Expected:\n" + _infoReminder + "\n"
                  + " Found:\n" + _existingReminder);
        }
      }
    }, "32bf61353a9698ca46e259187a17f303", "8b7ce3f22b08ad85dd1d3072fb9287ce");
    // The helper configuration takes the context and file name from Room's configuration. A null
    // name gives an in-memory database under SupportSQLiteOpenHelper rules.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory chosen in the configuration builds the actual helper. All later calls to
    // getOpenHelper on this database go through the returned object.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views. Observers are
    // therefore notified only for writes to the seven tables listed below.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Verse","Clause","Scripture","Progress","GlobalProgressModel","Data","Reminder");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All seven deletes run in one transaction, so a failure part-way leaves every table as it
      // was.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Verse`");
      _db.execSQL("DELETE FROM `Clause`");
      _db.execSQL("DELETE FROM `Scripture`");
      _db.execSQL("DELETE FROM `Progress`");
      _db.execSQL("DELETE FROM `GlobalProgressModel`");
      _db.execSQL("DELETE FROM `Data`");
      _db.execSQL("DELETE FROM `Reminder`");
      super.setTransactionSuccessful();
    } finally {
      // The transaction is ended even when a delete throws, and the cleanup below runs in both
      // cases.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log back into the main file first, so the
      // following VACUUM works on the complete data. The query result is closed at once because
      // only its side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If clearAllTables was called within an outer
      // transaction, endTransaction leaves that outer one open and this check skips the
      // compaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public VerseDao verseDao() {
    // Fast path without locking once the DAO exists.
    if (_verseDao != null) {
      return _verseDao;
    } else {
      // The lock is this database object, shared by all seven getters. Two threads racing on first
      // use build only one instance.
      synchronized(this) {
        // The value is read again under the lock because another thread may have created the DAO
        // between the unlocked check and acquiring the monitor.
        if(_verseDao == null) {
          _verseDao = new VerseDao_Impl(this);
        }
        return _verseDao;
      }
    }
  }

  @Override
  public ClauseDao clauseDao() {
    if (_clauseDao != null) {
      return _clauseDao;
    } else {
      synchronized(this) {
        if(_clauseDao == null) {
          _clauseDao = new ClauseDao_Impl(this);
        }
        return _clauseDao;
      }
    }
  }

  @Override
  public ScriptureDao scriptureDao() {
    if (_scriptureDao != null) {
      return _scriptureDao;
    } else {
      synchronized(this) {
        if(_scriptureDao == null) {
          _scriptureDao = new ScriptureDao_Impl(this);
        }
        return _scriptureDao;
      }
    }
  }

  @Override
  public ProgressDao progressDao() {
    if (_progressDao != null) {
      return _progressDao;
    } else {
      synchronized(this) {
        if(_progressDao == null) {
          _progressDao = new ProgressDao_Impl(this);
        }
        return _progressDao;
      }
    }
  }

  @Override
  public GlobalDataDao globalDataDao() {
    if (_globalDataDao != null) {
      return _globalDataDao;
    } else {
      synchronized(this) {
        if(_globalDataDao == null) {
          _globalDataDao = new GlobalDataDao_Impl(this);
        }
        return _globalDataDao;
      }
    }
  }

  @Override
  public TimelineDao timelineDao() {
    if (_timelineDao != null) {
      return _timelineDao;
    } else {
      synchronized(this) {
        if(_timelineDao == null) {
          _timelineDao = new TimelineDao_Impl(this);
        }
        return _timelineDao;
      }
    }
  }

  /**
   * Same lazy pattern as the getters above. Because every getter locks the same monitor, the first
   * build of one DAO briefly blocks threads asking for any other DAO that is still null.
   */
  @Override
  public ReminderDao reminderDao() {
    if (_reminderDao != null) {
      return _reminderDao;
    } else {
      synchronized(this) {
        if(_reminderDao == null) {
          _reminderDao = new ReminderDao_Impl(this);
        }
        return _reminderDao;
      }
    }
  }
}
