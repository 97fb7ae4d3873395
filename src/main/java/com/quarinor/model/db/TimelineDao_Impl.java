/*
 * Stores ReadingTimeLine.Data rows in the Data table through Room; delete and update find rows by
 * readAt. The constructor builds the statement adapters against one RoomDatabase. insert,
 * insertAll and insertRedundant all go through OR REPLACE adapters, so writing a conflicting row
 * replaces the stored one instead of failing. Reads return every row in readAt order, or only the
 * rows whose readAt equals a given string, and rebuild each Data from its two text columns.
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

import com.quarinor.model.response.success.ReadingTimeLine;

import java.util.ArrayList;
import java.util.List;

/**
 * This class reads and writes the reading timeline, one Data row a day keyed by readAt. Each write runs in its own transaction.
 */
public final class TimelineDao_Impl implements TimelineDao {
  public final RoomDatabase __db;

  /**
   * Used by insert and insertAll; OR REPLACE removes a row that conflicts on a unique column and
   * writes the new one.
   */
  public final EntityInsertionAdapter __insertionAdapterOfData;

  /**
   * Used only by insertRedundant; its SQL and binding match the first adapter's, so all three
   * insert methods store rows the same way.
   */
  public final EntityInsertionAdapter __insertionAdapterOfData_1;

  public final EntityDeletionOrUpdateAdapter __deletionAdapterOfData;

  public final EntityDeletionOrUpdateAdapter __updateAdapterOfData;

  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public TimelineDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfData = new EntityInsertionAdapter<ReadingTimeLine.Data>(__db) {
      @Override
      public String createQuery() {
        // Either column may be null, and bindNull is used then, since bindString does not take
        // null.
        return "INSERT OR REPLACE INTO `Data`(`details`,`readAt`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadingTimeLine.Data value) {
        if (value.getDetails() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDetails());
        }
        if (value.getReadAt() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getReadAt());
        }
      }
    };
    this.__insertionAdapterOfData_1 = new EntityInsertionAdapter<ReadingTimeLine.Data>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Data`(`details`,`readAt`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadingTimeLine.Data value) {
        if (value.getDetails() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDetails());
        }
        if (value.getReadAt() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getReadAt());
        }
      }
    };
    this.__deletionAdapterOfData = new EntityDeletionOrUpdateAdapter<ReadingTimeLine.Data>(__db) {
      @Override
      public String createQuery() {
        // A null readAt binds NULL, and readAt = NULL is never true in SQL, so such a Data deletes
        // nothing.
        return "DELETE FROM `Data` WHERE `readAt` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadingTimeLine.Data value) {
        if (value.getReadAt() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getReadAt());
        }
      }
    };
    this.__updateAdapterOfData = new EntityDeletionOrUpdateAdapter<ReadingTimeLine.Data>(__db) {
      @Override
      public String createQuery() {
        // Both the SET value and the WHERE match for readAt come from the same getter, so only
        // details changes; a readAt with no row is left alone and raises no error.
        return "UPDATE OR ABORT `Data` SET `details` = ?,`readAt` = ? WHERE `readAt` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadingTimeLine.Data value) {
        if (value.getDetails() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDetails());
        }
        if (value.getReadAt() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getReadAt());
        }
        if (value.getReadAt() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getReadAt());
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE, this clears the whole timeline at once.
        final String _query = "DELETE FROM Data";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insert(final ReadingTimeLine.Data... entity) {
    __db.assertNotSuspendingTransaction();
    // Writes commit only if the adapter returns; an exception skips setTransactionSuccessful, and
    // endTransaction then rolls back every row of the call.
    __db.beginTransaction();
    try {
      // Returns the rowid SQLite reports for each input, in order, not the readAt values.
      List<Long> _result = __insertionAdapterOfData.insertAndReturnIdsList(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<? extends ReadingTimeLine.Data> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfData.insertAndReturnIdsList(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertRedundant(final ReadingTimeLine.Data... entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same effect as insert, since both adapters replace on conflict.
      List<Long> _result = __insertionAdapterOfData_1.insertAndReturnIdsList(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ReadingTimeLine.Data entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfData.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<? extends ReadingTimeLine.Data> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element is matched by its own readAt, inside the single transaction.
      __updateAdapterOfData.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ReadingTimeLine.Data entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfData.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ReadingTimeLine.Data> getData() {
    // readAt is text, so this ascending default order is string order, with NULL values first.
    final String _sql = "SELECT * FROM Data ORDER BY readAt";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "details");
      final int _cursorIndexOfReadAt = CursorUtil.getColumnIndexOrThrow(_cursor, "readAt");
      // Presized to the row count; each Data is rebuilt from details and readAt, with SQL NULL
      // mapped to null.
      final List<ReadingTimeLine.Data> _result = new ArrayList<ReadingTimeLine.Data>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ReadingTimeLine.Data _item = new ReadingTimeLine.Data(_cursor.isNull(_cursorIndexOfDetails) ? null : _cursor.getString(_cursorIndexOfDetails), _cursor.isNull(_cursorIndexOfReadAt) ? null : _cursor.getString(_cursorIndexOfReadAt));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ReadingTimeLine.Data> today(final String todayDate) {
    // Matches the string exactly as stored: the same day written in another format finds nothing,
    // and a null argument binds NULL, which matches no row.
    final String _sql = "SELECT * FROM Data WHERE readAt=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (todayDate == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, todayDate);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "details");
      final int _cursorIndexOfReadAt = CursorUtil.getColumnIndexOrThrow(_cursor, "readAt");
      final List<ReadingTimeLine.Data> _result = new ArrayList<ReadingTimeLine.Data>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ReadingTimeLine.Data _item = new ReadingTimeLine.Data(_cursor.isNull(_cursorIndexOfDetails) ? null : _cursor.getString(_cursorIndexOfDetails), _cursor.isNull(_cursorIndexOfReadAt) ? null : _cursor.getString(_cursorIndexOfReadAt));
        _result.add(_item);
      }
      // Empty when no row carries that readAt.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is held for the whole transaction and handed back only after
    // endTransaction.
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
}
