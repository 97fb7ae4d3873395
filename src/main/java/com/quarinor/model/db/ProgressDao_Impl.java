/*
 * Stores Progress records, each an id with data and text strings, in the progress table through
 * Room. The constructor prepares the statements: an INSERT OR IGNORE used by insert and insertAll,
 * an INSERT OR REPLACE used by insertRedundant, a delete and an update keyed on id, and two shared
 * deletes, one for a single id and one for every row. Every write first checks that it is not in a
 * suspending transaction, then runs in its own transaction, which commits only if the statement
 * finishes. getAll returns every row in no set order.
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

import com.quarinor.model.request.Progress;

import java.util.ArrayList;
import java.util.List;

/**
 * This class reads and writes the Progress rows queued for the server. Each write runs in its own transaction.
 */
public final class ProgressDao_Impl implements ProgressDao {
  public final RoomDatabase __db;

  /**
   * Used by insert and insertAll. OR IGNORE means an entity whose id already exists is skipped and
   * the stored row is kept.
   */
  public final EntityInsertionAdapter __insertionAdapterOfProgress;

  /**
   * Used only by insertRedundant. OR REPLACE means an existing row with the same id is
   * overwritten.
   */
  public final EntityInsertionAdapter __insertionAdapterOfProgress_1;

  public final EntityDeletionOrUpdateAdapter __deletionAdapterOfProgress;

  public final EntityDeletionOrUpdateAdapter __updateAdapterOfProgress;

  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ProgressDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProgress = new EntityInsertionAdapter<Progress>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL rather than as the key 0, so an unsaved Progress
        // with id 0 is not stored under 0, while an id of 7 is written as 7.
        return "INSERT OR IGNORE INTO `Progress`(`id`,`data`,`text`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Progress value) {
        stmt.bindLong(1, value.getId());
        if (value.getData() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getData());
        }
        if (value.getText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getText());
        }
      }
    };
    this.__insertionAdapterOfProgress_1 = new EntityInsertionAdapter<Progress>(__db) {
      @Override
      public String createQuery() {
        // Has the same columns and nullif as the adapter above, but with REPLACE instead of IGNORE
        // on a key clash.
        return "INSERT OR REPLACE INTO `Progress`(`id`,`data`,`text`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Progress value) {
        stmt.bindLong(1, value.getId());
        if (value.getData() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getData());
        }
        if (value.getText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getText());
        }
      }
    };
    this.__deletionAdapterOfProgress = new EntityDeletionOrUpdateAdapter<Progress>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Progress` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Progress value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfProgress = new EntityDeletionOrUpdateAdapter<Progress>(__db) {
      @Override
      public String createQuery() {
        // The key is bound at index 1 and again at 4 for the WHERE clause. There is no nullif
        // here, so an id of 0 matches only a row stored with id 0.
        return "UPDATE OR ABORT `Progress` SET `id` = ?,`data` = ?,`text` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Progress value) {
        stmt.bindLong(1, value.getId());
        if (value.getData() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getData());
        }
        if (value.getText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getText());
        }
        stmt.bindLong(4, value.getId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite table names ignore case, so progress here names the same table as `Progress` in
        // the adapters.
        final String _query = "DELETE FROM progress WHERE id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM progress";
        return _query;
      }
    };
  }

  /**
   * Uses the IGNORE adapter, so an entity whose id already exists leaves the stored row untouched.
   */
  @Override
  public List<Long> insert(final Progress... entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfProgress.insertAndReturnIdsList(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Puts the whole list in one transaction, so a throw on any item rolls back all of them.
   */
  @Override
  public List<Long> insertAll(final List<? extends Progress> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfProgress.insertAndReturnIdsList(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Uses the REPLACE adapter, so it overwrites a row with the same id that insert would have
   * skipped.
   */
  @Override
  public List<Long> insertRedundant(final Progress... entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfProgress_1.insertAndReturnIdsList(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Matches by id only, and the count of changed rows is discarded, so a missing row goes
   * unnoticed.
   */
  @Override
  public void update(final Progress entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfProgress.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<? extends Progress> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfProgress.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Progress entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfProgress.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Reads every row with no ORDER BY, so the list order is whatever SQLite yields; an empty table
   * gives an empty list.
   */
  @Override
  public List<Progress> getAll() {
    final String _sql = "SELECT * FROM progress";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final List<Progress> _result = new ArrayList<Progress>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Each Progress is built from data and text only, and its id is then set from the id
        // column.
        final Progress _item = new Progress(_cursor.isNull(_cursorIndexOfData) ? null : _cursor.getString(_cursorIndexOfData), _cursor.isNull(_cursorIndexOfText) ? null : _cursor.getString(_cursorIndexOfText));
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Unlike delete(Progress), this takes a bare id and binds it to the shared statement before the
   * transaction opens; an id matching no row deletes nothing.
   */
  @Override
  public void delete(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    _stmt.bindLong(1, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Empties the table with one statement inside one transaction.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally, so the shared statement can be reused by the next call even after a
      // failure.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
