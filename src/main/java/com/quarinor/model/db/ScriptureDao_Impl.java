/*
 * Stores and reads Scripture rows in the `scripture` table and counts rows of the `verse` table,
 * all through the one RoomDatabase passed to the constructor. The constructor prepares reusable
 * insert, update and delete adapters and two shared statements. The methods then bind arguments to
 * these or to pooled queries, run them, and map cursors back into Scripture objects by column
 * name. Every write, and calculateProgress, runs between beginTransaction and endTransaction, so a
 * throw before setTransactionSuccessful rolls it back. Every acquired query or shared statement is
 * released in a finally block so it can be reused.
 */
package com.quarinor.model.db;

import android.database.Cursor;
import androidx.room.util.CursorUtil;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.quarinor.model.response.success.Scripture;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ScriptureDao_Impl implements ScriptureDao {
  // The database that every adapter, shared statement and query in this class runs against; it
  // also owns the transactions the methods open and close.
  public final RoomDatabase __db;

  // Used only by insert, and pairs with the OR IGNORE query below.
  public final EntityInsertionAdapter<Scripture> __insertionAdapterOfScripture;

  // Used by insertRedundant and insertAll; it binds the same columns as the field above but
  // carries OR REPLACE.
  public final EntityInsertionAdapter<Scripture> __insertionAdapterOfScripture_1;

  // Used by delete(Scripture), and matches rows on id alone.
  public final EntityDeletionOrUpdateAdapter<Scripture> __deletionAdapterOfScripture;

  // Used by update and updateAll, and rewrites every column of the row whose id matches.
  public final EntityDeletionOrUpdateAdapter<Scripture> __updateAdapterOfScripture;

  // Clears the whole scripture table; used by the no-argument delete().
  public final SharedSQLiteStatement __preparedStmtOfDelete;

  // Sets progress for one id; used by updateScriptureProgress.
  public final SharedSQLiteStatement __preparedStmtOfUpdateScriptureProgress;

  // Builds every adapter and shared statement once, so each later call only binds and executes;
  // each of them keeps a reference to __db.
  public ScriptureDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScripture = new EntityInsertionAdapter<Scripture>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE means a row whose id already exists is skipped, so insert keeps the stored
        // progress.
        return "INSERT OR IGNORE INTO `Scripture`(`id`,`testamentId`,`name`,`abbreviation`,`progress`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Scripture value) {
        // Placeholders follow the column order of the INSERT: id, testamentId, name (taken from
        // getScripture), abbreviation, progress. The int ids widen to long for bindLong.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTestamentId());
        // bindString does not accept null, so a missing name or abbreviation is written as SQL
        // NULL instead.
        if (value.getScripture() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getScripture());
        }
        if (value.getAbbreviation() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAbbreviation());
        }
        stmt.bindDouble(5, value.getProgress());
      }
    };
    this.__insertionAdapterOfScripture_1 = new EntityInsertionAdapter<Scripture>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row whose id already exists is deleted and inserted again, so
        // insertRedundant and insertAll overwrite the stored progress with whatever the passed
        // object holds.
        return "INSERT OR REPLACE INTO `Scripture`(`id`,`testamentId`,`name`,`abbreviation`,`progress`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Scripture value) {
        // The binding is identical to the OR IGNORE adapter; only the conflict clause in the query
        // differs.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTestamentId());
        if (value.getScripture() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getScripture());
        }
        if (value.getAbbreviation() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAbbreviation());
        }
        stmt.bindDouble(5, value.getProgress());
      }
    };
    this.__deletionAdapterOfScripture = new EntityDeletionOrUpdateAdapter<Scripture>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Scripture` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Scripture value) {
        // Only the id is bound, so the other fields of the passed object have no effect on which
        // row is deleted.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfScripture = new EntityDeletionOrUpdateAdapter<Scripture>(__db) {
      @Override
      public String createQuery() {
        // Placeholder 6 is the WHERE id. UPDATE OR ABORT makes a constraint violation abort this
        // statement and throw, which rolls back the transaction opened in update or updateAll.
        return "UPDATE OR ABORT `Scripture` SET `id` = ?,`testamentId` = ?,`name` = ?,`abbreviation` = ?,`progress` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Scripture value) {
        // Positions 1 to 5 are the SET values. The same id goes to both position 1 and position 6,
        // so the row's id is rewritten to itself.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTestamentId());
        if (value.getScripture() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getScripture());
        }
        if (value.getAbbreviation() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAbbreviation());
        }
        stmt.bindDouble(5, value.getProgress());
        stmt.bindLong(6, value.getId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every scripture row is removed.
        final String _query = "DELETE FROM scripture";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateScriptureProgress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is progress and placeholder 2 is id, the order in which
        // updateScriptureProgress binds them.
        final String _query = "UPDATE scripture SET progress = ? WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public double calculateProgress(final int id) {
    // The default body from ScriptureDao runs between begin and end, so whatever it reads or
    // writes commits together. If it throws, setTransactionSuccessful is skipped and
    // endTransaction rolls back.
    __db.beginTransaction();
    try {
      double _result = ScriptureDao.DefaultImpls.calculateProgress(ScriptureDao_Impl.this, id);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int countReadVerse(final int scripture_id, final boolean isRead) {
    final String _sql = "SELECT COUNT(*) FROM verse WHERE scriptureId = ? AND isRead = ?";
    // Acquires a pooled query object sized for two arguments; it must be released after use, which
    // the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, scripture_id);
    _argIndex = 2;
    // SQLite has no boolean type, so isRead is bound as 1 or 0. For example, counting read verses
    // of scripture 3 binds 3 and then 1.
    _statement.bindLong(_argIndex, isRead ? 1 : 0);
    // This check fails fast if the blocking query is run from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) yields exactly one row even when nothing matches, so the usual result is that
      // row's value, with 0 meaning no verses. The else branch only covers an empty cursor.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Runs on both success and exception, so neither the cursor nor the pooled query is left
      // open.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countVerse(final int scripture_id) {
    // Same shape as countReadVerse without the isRead filter, so the result counts every verse of
    // the scripture, read or not.
    final String _sql = "SELECT COUNT(*) FROM verse WHERE scriptureId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, scripture_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getAllScriptureString() {
    final String _sql = "SELECT name FROM scripture";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // getCount sizes the list up front. The cursor starts before the first row, so an empty
      // table gives an empty list. A NULL name yields a null entry in the list.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Scripture> getAllScriptures() {
    final String _sql = "SELECT * FROM scripture";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // SELECT * leaves column order to the table, so each index is looked up by name once before
      // the loop. A missing column throws IllegalArgumentException rather than reading the wrong
      // field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTestamentId = CursorUtil.getColumnIndexOrThrow(_cursor, "testamentId");
      final int _cursorIndexOfScripture = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAbbreviation = CursorUtil.getColumnIndexOrThrow(_cursor, "abbreviation");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final List<Scripture> _result = new ArrayList<Scripture>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Scripture _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpTestamentId;
        _tmpTestamentId = _cursor.getInt(_cursorIndexOfTestamentId);
        final String _tmpScripture;
        _tmpScripture = _cursor.getString(_cursorIndexOfScripture);
        final String _tmpAbbreviation;
        _tmpAbbreviation = _cursor.getString(_cursorIndexOfAbbreviation);
        final double _tmpProgress;
        _tmpProgress = _cursor.getDouble(_cursorIndexOfProgress);
        // The name column fills the field that getScripture returns, the same mapping the adapters
        // use when writing.
        _item = new Scripture(_tmpId,_tmpTestamentId,_tmpScripture,_tmpAbbreviation,_tmpProgress);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Scripture> getScriptureName(final int scripture_id) {
    // Filters on id, so the list is empty when no row has that id; rows are mapped the same way as
    // in getAllScriptures.
    final String _sql = "SELECT * FROM scripture WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, scripture_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTestamentId = CursorUtil.getColumnIndexOrThrow(_cursor, "testamentId");
      final int _cursorIndexOfScripture = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAbbreviation = CursorUtil.getColumnIndexOrThrow(_cursor, "abbreviation");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final List<Scripture> _result = new ArrayList<Scripture>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Scripture _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpTestamentId;
        _tmpTestamentId = _cursor.getInt(_cursorIndexOfTestamentId);
        final String _tmpScripture;
        _tmpScripture = _cursor.getString(_cursorIndexOfScripture);
        final String _tmpAbbreviation;
        _tmpAbbreviation = _cursor.getString(_cursorIndexOfAbbreviation);
        final double _tmpProgress;
        _tmpProgress = _cursor.getDouble(_cursorIndexOfProgress);
        _item = new Scripture(_tmpId,_tmpTestamentId,_tmpScripture,_tmpAbbreviation,_tmpProgress);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Scripture> getScriptures(final int testamentId) {
    // Returns every scripture of one testament, or an empty list if none; rows are mapped exactly
    // as in getAllScriptures.
    final String _sql = "SELECT * FROM scripture WHERE testamentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, testamentId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTestamentId = CursorUtil.getColumnIndexOrThrow(_cursor, "testamentId");
      final int _cursorIndexOfScripture = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAbbreviation = CursorUtil.getColumnIndexOrThrow(_cursor, "abbreviation");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final List<Scripture> _result = new ArrayList<Scripture>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Scripture _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpTestamentId;
        _tmpTestamentId = _cursor.getInt(_cursorIndexOfTestamentId);
        final String _tmpScripture;
        _tmpScripture = _cursor.getString(_cursorIndexOfScripture);
        final String _tmpAbbreviation;
        _tmpAbbreviation = _cursor.getString(_cursorIndexOfAbbreviation);
        final double _tmpProgress;
        _tmpProgress = _cursor.getDouble(_cursorIndexOfProgress);
        _item = new Scripture(_tmpId,_tmpTestamentId,_tmpScripture,_tmpAbbreviation,_tmpProgress);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Long> insertAll(final List<? extends Scripture> scripture) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction for the whole list: either every row is written or none is. The returned
      // row ids follow the input order, and an empty input gives an empty list. ResetTask writes
      // its zeroed scriptures back through here, so a stored row is replaced.
      List<Long> _result = __insertionAdapterOfScripture_1.insertAndReturnIdsList(scripture);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<? extends Scripture> scripture) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each object is updated by its own id inside one transaction. An id with no stored row
      // changes nothing and raises no error, and a failure on any element rolls back the whole
      // list.
      __updateAdapterOfScripture.handleMultiple(scripture);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateScriptureProgress(final int id, final double progress) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the transaction opens. It is released in
    // the finally block after the transaction ends, so the next caller can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateScriptureProgress.acquire();
    int _argIndex = 1;
    _stmt.bindDouble(_argIndex, progress);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Touches only rows with this id; an unknown id leaves the table unchanged.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateScriptureProgress.release(_stmt);
    }
  }

  @Override
  public void delete(final Scripture scripture) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes by id only, so a scripture that isn't in the table makes this a no-op.
      __deletionAdapterOfScripture.handle(scripture);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(final Scripture... scripture) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All given scriptures go in within one transaction, and the returned list has one entry per
      // argument, in argument order. Compare insertRedundant, which writes the same columns but
      // replaces a stored row instead of keeping it.
      List<Long> _result = __insertionAdapterOfScripture.insertAndReturnIdsList(scripture);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertRedundant(final Scripture... scripture) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Use this rather than insert when the passed object's values must win over what is already
      // stored for that id.
      List<Long> _result = __insertionAdapterOfScripture_1.insertAndReturnIdsList(scripture);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Scripture scripture) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Unlike insertRedundant, this never adds a row: if the id isn't stored, nothing changes.
      __updateAdapterOfScripture.handle(scripture);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // Removes all rows in one statement; Scripture objects already held by callers are left as
      // they are.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }
}
