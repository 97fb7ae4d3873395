/*
 * Maps Reminder objects to the Reminder table through Room. The constructor builds one statement
 * adapter for each SQL shape. Each public method either runs an adapter inside a transaction, or
 * runs a SELECT and turns cursor rows back into Reminder objects. All adapters share the one
 * RoomDatabase passed in, and every method asserts it is not inside a suspending transaction
 * before touching it. There are two insert modes: insert and insertAll skip a row whose key
 * already exists, while insertRedundant overwrites it.
 */
package com.quarinor.model.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.quarinor.model.Reminder;

import java.util.ArrayList;
import java.util.List;

/**
 * This class reads and writes Reminder rows. Each write runs in its own transaction.
 */
public final class ReminderDao_Impl implements ReminderDao {
  public final RoomDatabase __db;

  /**
   * OR IGNORE adapter used by insert and insertAll; a row that conflicts with a stored one is left
   * as stored, and its returned id is -1.
   */
  public final EntityInsertionAdapter __insertionAdapterOfReminder;

  /**
   * OR REPLACE adapter used only by insertRedundant: a conflicting stored row is deleted and the
   * new one is written in its place.
   */
  public final EntityInsertionAdapter __insertionAdapterOfReminder_1;

  public final EntityDeletionOrUpdateAdapter __deletionAdapterOfReminder;

  public final EntityDeletionOrUpdateAdapter __updateAdapterOfReminder;

  /**
   * The one statement that delete() acquires and releases on every call; it takes no arguments.
   */
  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public ReminderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReminder = new EntityInsertionAdapter<Reminder>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a Reminder still at id 0 goes in with a NULL
        // key, while an id of 7 is written as 7.
        return "INSERT OR IGNORE INTO `Reminder`(`id`,`time`,`note`,`isActive`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Reminder value) {
        // Bind indexes are 1-based and follow the column list: id, time, note, isActive; null
        // strings need bindNull because bindString does not accept null.
        stmt.bindLong(1, value.getId());
        if (value.getTime() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTime());
        }
        if (value.getNote() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNote());
        }
        // isActive is stored as 1 or 0; getData reads any nonzero value back as true.
        stmt.bindLong(4, value.isActive() ? 1 : 0);
      }
    };
    this.__insertionAdapterOfReminder_1 = new EntityInsertionAdapter<Reminder>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Reminder`(`id`,`time`,`note`,`isActive`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Reminder value) {
        stmt.bindLong(1, value.getId());
        if (value.getTime() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTime());
        }
        if (value.getNote() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNote());
        }
        stmt.bindLong(4, value.isActive() ? 1 : 0);
      }
    };
    this.__deletionAdapterOfReminder = new EntityDeletionOrUpdateAdapter<Reminder>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so the other fields of the passed Reminder play no part in
        // deletion.
        return "DELETE FROM `Reminder` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Reminder value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfReminder = new EntityDeletionOrUpdateAdapter<Reminder>(__db) {
      @Override
      public String createQuery() {
        // The id is bound twice from the same getId, once to the SET list and once to the WHERE
        // clause, so the key never changes; OR ABORT undoes this statement and throws on a
        // constraint error.
        return "UPDATE OR ABORT `Reminder` SET `id` = ?,`time` = ?,`note` = ?,`isActive` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Reminder value) {
        stmt.bindLong(1, value.getId());
        if (value.getTime() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTime());
        }
        if (value.getNote() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNote());
        }
        stmt.bindLong(4, value.isActive() ? 1 : 0);
        stmt.bindLong(5, value.getId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Lower-case reminder names the same table as `Reminder`, since SQLite table names ignore
        // case; with no WHERE, every row is removed.
        final String _query = "DELETE FROM reminder";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insert(final Reminder... entity) {
    // setTransactionSuccessful is reached only if the adapter returns, and endTransaction in
    // finally then commits, or rolls back if it threw, so a failure on the third of three rows
    // leaves none of them stored.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One id per input, in input order; an ignored row gives -1, so two Reminders where only the
      // first collides give -1 and then the new row's id.
      List<Long> _result = __insertionAdapterOfReminder.insertAndReturnIdsList(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<? extends Reminder> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfReminder.insertAndReturnIdsList(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertRedundant(final Reminder... entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same flow as insert, but through the OR REPLACE adapter, so no row is skipped and every
      // returned id is of a written row.
      List<Long> _result = __insertionAdapterOfReminder_1.insertAndReturnIdsList(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Reminder entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the count of changed rows, which is dropped here; an id that matches no row
      // updates nothing and raises no error.
      __updateAdapterOfReminder.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<? extends Reminder> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per element, all within this one transaction.
      __updateAdapterOfReminder.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Reminder entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfReminder.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Reminder> getData() {
    // time is compared as text, so rows follow string order, and SQLite puts NULL times first in
    // ascending order.
    final String _sql = "SELECT * FROM reminder ORDER BY time ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column indexes are looked up by name once, before the loop; a missing column throws here
      // rather than partway through the rows.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
      final List<Reminder> _result = new ArrayList<Reminder>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // The constructor takes time, note and isActive, so the id is read as an int and set
        // afterwards.
        final Reminder _item = new Reminder(_cursor.isNull(_cursorIndexOfTime) ? null : _cursor.getString(_cursorIndexOfTime), _cursor.isNull(_cursorIndexOfNote) ? null : _cursor.getString(_cursorIndexOfNote), _cursor.getInt(_cursorIndexOfIsActive) != 0);
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement and release returns it; release comes after
    // endTransaction, so the statement is held until the transaction is over.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<Reminder> getData(final int id) {
    // The result is a list rather than one object; when no row has that id it is empty.
    final String _sql = "SELECT * FROM reminder WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The int id is widened to long for binding.
    _statement.bindLong(1, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
      final List<Reminder> _result = new ArrayList<Reminder>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Reminder _item = new Reminder(_cursor.isNull(_cursorIndexOfTime) ? null : _cursor.getString(_cursorIndexOfTime), _cursor.isNull(_cursorIndexOfNote) ? null : _cursor.getString(_cursorIndexOfNote), _cursor.getInt(_cursorIndexOfIsActive) != 0);
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
