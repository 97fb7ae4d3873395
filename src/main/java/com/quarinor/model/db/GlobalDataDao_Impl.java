/*
 * Maps GlobalProgressModel objects to and from the GlobalProgressModel table through Room. The
 * constructor builds one reusable statement helper for each kind of write: two INSERT OR REPLACE
 * adapters, a delete adapter and an update adapter keyed on incrementId, and a shared DELETE of
 * every row. Each public write first checks that it is not inside a suspending transaction, then
 * opens a transaction, runs one helper and marks success, so a thrown error rolls the whole call
 * back. getData reads at most ten rows and rebuilds each object through its constructor, then sets
 * incrementId separately.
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

import com.quarinor.model.response.success.GlobalProgressModel;

import java.util.ArrayList;
import java.util.List;

/**
 * This class reads and writes the GlobalProgressModel row of the signed-in user. Each write runs in its own transaction.
 */
public final class GlobalDataDao_Impl implements GlobalDataDao {
  /**
   * The database that every statement and transaction in this class runs against; all helpers
   * below are created on this same instance.
   */
  public final RoomDatabase __db;

  /**
   * Used by insert and insertAll. Its SQL is INSERT OR REPLACE, so a row whose incrementId already
   * exists is replaced rather than rejected.
   */
  public final EntityInsertionAdapter __insertionAdapterOfGlobalProgressModel;

  /**
   * Used only by insertRedundant. Its SQL and bindings match the first insertion adapter, so both
   * insert paths replace on a key clash.
   */
  public final EntityInsertionAdapter __insertionAdapterOfGlobalProgressModel_1;

  /**
   * Deletes by incrementId alone; every other field of the object passed in is ignored.
   */
  public final EntityDeletionOrUpdateAdapter __deletionAdapterOfGlobalProgressModel;

  /**
   * UPDATE OR ABORT keyed on incrementId: an object with no matching row changes nothing, and a
   * constraint failure aborts the statement with an exception.
   */
  public final EntityDeletionOrUpdateAdapter __updateAdapterOfGlobalProgressModel;

  /**
   * A shared statement that deletes every row, used by the no-argument delete(); each acquire must
   * be paired with a release.
   */
  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public GlobalDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column order in this SQL fixes the bind indexes below: 1 is incrementId, 5 is
    // commitDays, 14 to 16 are the three progress doubles, and the rest are strings.
    this.__insertionAdapterOfGlobalProgressModel = new EntityInsertionAdapter<GlobalProgressModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `GlobalProgressModel`(`incrementId`,`avatar`,`email`,`birthday`,`commitDays`,`fullName`,`gender`,`genderType`,`joinAt`,`langBible`,`langProfile`,`name`,`nationality`,`newTestamentProgress`,`oldTestamentProgress`,`totalProgress`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GlobalProgressModel value) {
        // incrementId is bound exactly as held. The SQL has no nullif, so a zero is written as the
        // key 0 rather than left for the database to choose.
        stmt.bindLong(1, value.getIncrementId());
        // Each nullable string is bound as SQL NULL when absent, because bindString does not
        // accept null; the same pattern repeats for every string column.
        if (value.getAvatar() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAvatar());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEmail());
        }
        if (value.getBirthday() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBirthday());
        }
        // commitDays is read as a primitive number, so it needs no null branch.
        stmt.bindLong(5, value.getCommitDays());
        if (value.getFullName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFullName());
        }
        if (value.getGender() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getGender());
        }
        if (value.getGenderType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGenderType());
        }
        if (value.getJoinAt() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getJoinAt());
        }
        if (value.getLangBible() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLangBible());
        }
        if (value.getLangProfile() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLangProfile());
        }
        if (value.getName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getName());
        }
        if (value.getNationality() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getNationality());
        }
        // The three progress values are bound as doubles with no range check, so whatever the
        // model holds, for example 0.35 or 120.0, is stored as is.
        stmt.bindDouble(14, value.getNewTestamentProgress());
        stmt.bindDouble(15, value.getOldTestamentProgress());
        stmt.bindDouble(16, value.getTotalProgress());
      }
    };
    // The statement and bindings are identical to the adapter above, so a change to the column
    // list has to be made in both, and in the update adapter and getData too.
    this.__insertionAdapterOfGlobalProgressModel_1 = new EntityInsertionAdapter<GlobalProgressModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `GlobalProgressModel`(`incrementId`,`avatar`,`email`,`birthday`,`commitDays`,`fullName`,`gender`,`genderType`,`joinAt`,`langBible`,`langProfile`,`name`,`nationality`,`newTestamentProgress`,`oldTestamentProgress`,`totalProgress`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GlobalProgressModel value) {
        stmt.bindLong(1, value.getIncrementId());
        if (value.getAvatar() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAvatar());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEmail());
        }
        if (value.getBirthday() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBirthday());
        }
        stmt.bindLong(5, value.getCommitDays());
        if (value.getFullName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFullName());
        }
        if (value.getGender() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getGender());
        }
        if (value.getGenderType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGenderType());
        }
        if (value.getJoinAt() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getJoinAt());
        }
        if (value.getLangBible() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLangBible());
        }
        if (value.getLangProfile() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLangProfile());
        }
        if (value.getName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getName());
        }
        if (value.getNationality() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getNationality());
        }
        stmt.bindDouble(14, value.getNewTestamentProgress());
        stmt.bindDouble(15, value.getOldTestamentProgress());
        stmt.bindDouble(16, value.getTotalProgress());
      }
    };
    this.__deletionAdapterOfGlobalProgressModel = new EntityDeletionOrUpdateAdapter<GlobalProgressModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `GlobalProgressModel` WHERE `incrementId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GlobalProgressModel value) {
        stmt.bindLong(1, value.getIncrementId());
      }
    };
    this.__updateAdapterOfGlobalProgressModel = new EntityDeletionOrUpdateAdapter<GlobalProgressModel>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `GlobalProgressModel` SET `incrementId` = ?,`avatar` = ?,`email` = ?,`birthday` = ?,`commitDays` = ?,`fullName` = ?,`gender` = ?,`genderType` = ?,`joinAt` = ?,`langBible` = ?,`langProfile` = ?,`name` = ?,`nationality` = ?,`newTestamentProgress` = ?,`oldTestamentProgress` = ?,`totalProgress` = ? WHERE `incrementId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GlobalProgressModel value) {
        // Indexes 1 to 16 set every column, including incrementId itself, in the same order as the
        // insert adapters.
        stmt.bindLong(1, value.getIncrementId());
        if (value.getAvatar() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAvatar());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEmail());
        }
        if (value.getBirthday() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBirthday());
        }
        stmt.bindLong(5, value.getCommitDays());
        if (value.getFullName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFullName());
        }
        if (value.getGender() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getGender());
        }
        if (value.getGenderType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGenderType());
        }
        if (value.getJoinAt() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getJoinAt());
        }
        if (value.getLangBible() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLangBible());
        }
        if (value.getLangProfile() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLangProfile());
        }
        if (value.getName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getName());
        }
        if (value.getNationality() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getNationality());
        }
        stmt.bindDouble(14, value.getNewTestamentProgress());
        stmt.bindDouble(15, value.getOldTestamentProgress());
        stmt.bindDouble(16, value.getTotalProgress());
        // Index 17 binds the same incrementId to the WHERE clause, so an object updates only the
        // row with its own key, and the SET never moves the row to a different key.
        stmt.bindLong(17, value.getIncrementId());
      }
    };
    // Takes no parameters, so running it clears the whole table in one statement.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM GlobalProgressModel";
        return _query;
      }
    };
  }

  /**
   * Returns one row id per entity in argument order; an empty argument yields an empty list, and
   * the transaction still commits.
   */
  @Override
  public List<Long> insert(final GlobalProgressModel... entity) {
    // Rejects a call made from within a suspending transaction before any work starts; every
    // method here begins with this check.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfGlobalProgressModel.insertAndReturnIdsList(entity);
      // Reached only if the adapter did not throw; without this line, endTransaction would roll
      // back every insert of this call.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Always runs. It commits when success was marked and rolls back otherwise, then the
      // exception, if any, keeps propagating.
      __db.endTransaction();
    }
  }

  /**
   * Behaves like insert but takes a list. All rows go in one transaction, so a failure part way
   * leaves none of them stored.
   */
  @Override
  public List<Long> insertAll(final List<? extends GlobalProgressModel> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfGlobalProgressModel.insertAndReturnIdsList(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs through the second insertion adapter; given the SQL it holds, the effect is the same
   * INSERT OR REPLACE as insert.
   */
  @Override
  public List<Long> insertRedundant(final GlobalProgressModel... entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfGlobalProgressModel_1.insertAndReturnIdsList(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns nothing, so an object whose incrementId matches no row passes silently with no change.
   */
  @Override
  public void update(final GlobalProgressModel entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfGlobalProgressModel.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Each item is updated by its own incrementId inside a single transaction, so an abort on any
   * item also rolls back the items before it.
   */
  @Override
  public void updateAll(final List<? extends GlobalProgressModel> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfGlobalProgressModel.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the row whose incrementId matches the object; if none matches, nothing changes and no
   * error is raised.
   */
  @Override
  public void delete(final GlobalProgressModel entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfGlobalProgressModel.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Reads at most ten rows. The query has no ORDER BY, so when the table holds more than ten,
   * which ten come back is not fixed.
   */
  @Override
  public List<GlobalProgressModel> getData() {
    final String _sql = "SELECT * FROM GlobalProgressModel LIMIT 10";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up by name once, before the loop, so a missing column throws
      // here instead of on each row.
      final int _cursorIndexOfIncrementId = CursorUtil.getColumnIndexOrThrow(_cursor, "incrementId");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
      final int _cursorIndexOfCommitDays = CursorUtil.getColumnIndexOrThrow(_cursor, "commitDays");
      final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "fullName");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfGenderType = CursorUtil.getColumnIndexOrThrow(_cursor, "genderType");
      final int _cursorIndexOfJoinAt = CursorUtil.getColumnIndexOrThrow(_cursor, "joinAt");
      final int _cursorIndexOfLangBible = CursorUtil.getColumnIndexOrThrow(_cursor, "langBible");
      final int _cursorIndexOfLangProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "langProfile");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfNationality = CursorUtil.getColumnIndexOrThrow(_cursor, "nationality");
      final int _cursorIndexOfNewTestamentProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "newTestamentProgress");
      final int _cursorIndexOfOldTestamentProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "oldTestamentProgress");
      final int _cursorIndexOfTotalProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "totalProgress");
      // The initial capacity is the cursor's row count, which is at most ten for this query.
      final List<GlobalProgressModel> _result = new ArrayList<GlobalProgressModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // The constructor receives every column except incrementId, in a fixed order that must
        // match its parameter list; string columns that hold NULL become null.
        final GlobalProgressModel _item = new GlobalProgressModel(_cursor.isNull(_cursorIndexOfAvatar) ? null : _cursor.getString(_cursorIndexOfAvatar), _cursor.isNull(_cursorIndexOfEmail) ? null : _cursor.getString(_cursorIndexOfEmail), _cursor.isNull(_cursorIndexOfBirthday) ? null : _cursor.getString(_cursorIndexOfBirthday), _cursor.getInt(_cursorIndexOfCommitDays), _cursor.isNull(_cursorIndexOfFullName) ? null : _cursor.getString(_cursorIndexOfFullName), _cursor.isNull(_cursorIndexOfGender) ? null : _cursor.getString(_cursorIndexOfGender), _cursor.isNull(_cursorIndexOfGenderType) ? null : _cursor.getString(_cursorIndexOfGenderType), _cursor.isNull(_cursorIndexOfJoinAt) ? null : _cursor.getString(_cursorIndexOfJoinAt), _cursor.isNull(_cursorIndexOfLangBible) ? null : _cursor.getString(_cursorIndexOfLangBible), _cursor.isNull(_cursorIndexOfLangProfile) ? null : _cursor.getString(_cursorIndexOfLangProfile), _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName), _cursor.isNull(_cursorIndexOfNationality) ? null : _cursor.getString(_cursorIndexOfNationality), _cursor.getDouble(_cursorIndexOfNewTestamentProgress), _cursor.getDouble(_cursorIndexOfOldTestamentProgress), _cursor.getDouble(_cursorIndexOfTotalProgress));
        // incrementId is not a constructor argument, so it is set here; without this, a later
        // update or delete would bind whatever incrementId the constructor left.
        _item.setIncrementId(_cursor.getInt(_cursorIndexOfIncrementId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if a column lookup or a read
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Clears every GlobalProgressModel row in one transaction, whatever incrementId the rows have.
   */
  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction opens and released in finally, so the shared statement goes
    // back for reuse after success or failure.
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
