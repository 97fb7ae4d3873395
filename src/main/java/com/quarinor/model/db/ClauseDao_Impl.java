/*
 * Stores and reads Clause rows in a Room database, where each row ties a scriptureId and clause
 * number to a progress value and is keyed by incrementId. The constructor builds the reusable
 * statement objects once. Every write method runs its statement inside a transaction that commits
 * only when setTransactionSuccessful is reached, so an exception rolls the write back. Reads take
 * a pooled query, map cursor rows to Clause objects, and release both the cursor and the query in
 * finally. Two methods hand their work to the interface's default bodies inside one transaction,
 * and the two count queries read the verse table rather than the clause table.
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

import com.quarinor.model.response.success.Clause;

import java.util.ArrayList;
import java.util.List;

public final class ClauseDao_Impl implements ClauseDao {
  public final RoomDatabase __db;

  /**
   * Insert that skips a conflicting row. Used by insert.
   */
  public final EntityInsertionAdapter __insertionAdapterOfClause;

  /**
   * Insert that replaces a conflicting row. Used by insertAll and insertRedundant.
   */
  public final EntityInsertionAdapter __insertionAdapterOfClause_1;

  /**
   * Matches the row by incrementId alone; the other fields of the passed Clause are ignored.
   */
  public final EntityDeletionOrUpdateAdapter __deletionAdapterOfClause;

  public final EntityDeletionOrUpdateAdapter __updateAdapterOfClause;

  /**
   * Shared statements are compiled once and reused, so each acquire must be paired with a release.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateClauseProgress;

  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public ClauseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClause = new EntityInsertionAdapter<Clause>(__db) {
      @Override
      public String createQuery() {
        // An incrementId of 0 is sent as NULL, so an unsaved Clause lets the database pick the key
        // instead of being stored under 0. With OR IGNORE, a row that conflicts with an existing
        // one is skipped and the stored row is kept.
        return "INSERT OR IGNORE INTO `Clause`(`incrementId`,`scriptureId`,`clause`,`progress`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Clause value) {
        stmt.bindLong(1, value.getIncrementId());
        stmt.bindLong(2, value.getScriptureId());
        stmt.bindLong(3, value.getClause());
        stmt.bindDouble(4, value.getProgress());
      }
    };
    this.__insertionAdapterOfClause_1 = new EntityInsertionAdapter<Clause>(__db) {
      @Override
      public String createQuery() {
        // This is the same insert but with OR REPLACE, so a conflicting row replaces the stored
        // one.
        return "INSERT OR REPLACE INTO `Clause`(`incrementId`,`scriptureId`,`clause`,`progress`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Clause value) {
        stmt.bindLong(1, value.getIncrementId());
        stmt.bindLong(2, value.getScriptureId());
        stmt.bindLong(3, value.getClause());
        stmt.bindDouble(4, value.getProgress());
      }
    };
    this.__deletionAdapterOfClause = new EntityDeletionOrUpdateAdapter<Clause>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Clause` WHERE `incrementId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Clause value) {
        stmt.bindLong(1, value.getIncrementId());
      }
    };
    this.__updateAdapterOfClause = new EntityDeletionOrUpdateAdapter<Clause>(__db) {
      @Override
      public String createQuery() {
        // The key is written back to itself and is also used in WHERE, so the matched row keeps
        // its key while the other three columns take the Clause's values. If no row has that key,
        // nothing changes and no error is raised. OR ABORT makes a constraint conflict throw.
        return "UPDATE OR ABORT `Clause` SET `incrementId` = ?,`scriptureId` = ?,`clause` = ?,`progress` = ? WHERE `incrementId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Clause value) {
        stmt.bindLong(1, value.getIncrementId());
        stmt.bindLong(2, value.getScriptureId());
        stmt.bindLong(3, value.getClause());
        stmt.bindDouble(4, value.getProgress());
        // The fifth binding fills the WHERE placeholder, so the bind positions must stay in step
        // with the SQL above.
        stmt.bindLong(5, value.getIncrementId());
      }
    };
    this.__preparedStmtOfUpdateClauseProgress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by the scriptureId and clause pair, not by the key, so this can change
        // several rows or none. The lowercase table name reaches the same table as `Clause`, since
        // SQLite table names ignore case.
        final String _query = "UPDATE clause SET progress = ? WHERE scriptureId = ? AND clause = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so this empties the whole table.
        final String _query = "DELETE FROM clause";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertAll(final List<? extends Clause> clauses) {
    // Room's guard fails fast if this blocking call is made from within a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The ids are returned in the same order as the input list. ResetTask writes its zeroed
      // clauses back through here, so a stored row is replaced.
      List<Long> _result = __insertionAdapterOfClause_1.insertAndReturnIdsList(clauses);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<? extends Clause> clauses) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each Clause is updated by its incrementId, and the count of changed rows is dropped. If
      // one update aborts, the exception skips setTransactionSuccessful and the whole batch rolls
      // back.
      __updateAdapterOfClause.handleMultiple(clauses);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateClauseProgress(final List<Clause> clauses) {
    __db.beginTransaction();
    try {
      // The default body's DAO calls join this outer transaction, because their own begin and end
      // pairs nest inside it. The whole batch therefore commits or rolls back as one.
      ClauseDao.DefaultImpls.updateClauseProgress(ClauseDao_Impl.this, clauses);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Clause clause) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfClause.handle(clause);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public double calculateProgress(final int scriptureId, final int clause) {
    __db.beginTransaction();
    try {
      // The default body computes the value. Its reads, and any writes it makes, share one
      // transaction that commits only if it returns normally.
      double _result = ClauseDao.DefaultImpls.calculateProgress(ClauseDao_Impl.this, scriptureId, clause);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(final Clause... clauses) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // This uses the OR IGNORE adapter, and the returned list holds one id per argument, in
      // argument order.
      List<Long> _result = __insertionAdapterOfClause.insertAndReturnIdsList(clauses);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertRedundant(final Clause... clauses) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Under SQLite's REPLACE, a conflicting stored row is deleted and this one is inserted, so
      // every column comes from the argument.
      List<Long> _result = __insertionAdapterOfClause_1.insertAndReturnIdsList(clauses);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Clause clause) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A single-row form of updateAll, with the same key matching and abort rule.
      __updateAdapterOfClause.handle(clause);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateClauseProgress(final int scriptureId, final int clauseNo, final double progress) {
    __db.assertNotSuspendingTransaction();
    // acquire returns the shared compiled statement, or a new one if the shared one is in use, so
    // it must be released in the finally below.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateClauseProgress.acquire();
    int _argIndex = 1;
    // Positions follow the SQL, and progress is placeholder 1 because SET comes before WHERE. For
    // example, (3, 7, 0.5) sets progress to 0.5 on the rows with scriptureId 3 and clause 7.
    _stmt.bindDouble(_argIndex, progress);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, scriptureId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, clauseNo);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The release runs even when execution throws, so the shared statement is free for the next
      // call.
      __preparedStmtOfUpdateClauseProgress.release(_stmt);
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // Removes every row in one transaction.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public int countVerse(final int scriptureId, final int clause) {
    // Counts rows of the verse table, not the clause table, for one scriptureId and clause.
    final String _sql = "SELECT COUNT(*) FROM verse WHERE scriptureId = ? AND clause = ?";
    // The 2 is the number of placeholders. The pooled query is handed back by release in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, scriptureId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, clause);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) yields one row even when nothing matches, so a miss normally reads 0 from the
      // query itself. The else branch only covers an empty cursor.
      if(_cursor.moveToFirst()) {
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
  public int countReadVerse(final int scriptureId, final int clause, final boolean isRead) {
    final String _sql = "SELECT COUNT(*) FROM verse WHERE scriptureId = ? AND clause = ? AND isRead = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, scriptureId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, clause);
    _argIndex = 3;
    // SQLite has no boolean type, so isRead is bound as 1 or 0 and matches rows that store the
    // flag that way.
    final int _tmp = isRead ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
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
  public List<Clause> getAllClause() {
    // The scriptureId values 1 and 2 are fixed in the SQL rather than passed in, so rows with any
    // other scriptureId are never returned.
    final String _sql = "SELECT * FROM clause WHERE scriptureId = 1 OR scriptureId = 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up by name once per query, so the column order of SELECT *
      // does not matter, and a missing column throws.
      final int _cursorIndexOfIncrementId = CursorUtil.getColumnIndexOrThrow(_cursor, "incrementId");
      final int _cursorIndexOfScriptureId = CursorUtil.getColumnIndexOrThrow(_cursor, "scriptureId");
      final int _cursorIndexOfClause = CursorUtil.getColumnIndexOrThrow(_cursor, "clause");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      // Presized to the row count. With no rows the result is an empty list, not null.
      final List<Clause> _result = new ArrayList<Clause>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Clause _item;
        final int _tmpScriptureId;
        _tmpScriptureId = _cursor.getInt(_cursorIndexOfScriptureId);
        final int _tmpClause;
        _tmpClause = _cursor.getInt(_cursorIndexOfClause);
        final double _tmpProgress;
        _tmpProgress = _cursor.getDouble(_cursorIndexOfProgress);
        // The constructor takes three fields and the key is set afterwards. Each returned Clause
        // therefore carries its stored key and can be passed to update or delete.
        _item = new com.quarinor.model.response.success.Clause(_tmpScriptureId,_tmpClause,_tmpProgress);
        final int _tmpIncrementId;
        _tmpIncrementId = _cursor.getInt(_cursorIndexOfIncrementId);
        _item.setIncrementId(_tmpIncrementId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Clause> getClauses(final int scriptureId) {
    // Uses the same row mapping as getAllClause, filtered by the given scriptureId. For example,
    // scriptureId 4 returns only the rows stored with 4.
    final String _sql = "SELECT * FROM clause WHERE scriptureId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, scriptureId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfIncrementId = CursorUtil.getColumnIndexOrThrow(_cursor, "incrementId");
      final int _cursorIndexOfScriptureId = CursorUtil.getColumnIndexOrThrow(_cursor, "scriptureId");
      final int _cursorIndexOfClause = CursorUtil.getColumnIndexOrThrow(_cursor, "clause");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final List<Clause> _result = new ArrayList<Clause>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Clause _item;
        final int _tmpScriptureId;
        _tmpScriptureId = _cursor.getInt(_cursorIndexOfScriptureId);
        final int _tmpClause;
        _tmpClause = _cursor.getInt(_cursorIndexOfClause);
        final double _tmpProgress;
        _tmpProgress = _cursor.getDouble(_cursorIndexOfProgress);
        _item = new com.quarinor.model.response.success.Clause(_tmpScriptureId,_tmpClause,_tmpProgress);
        final int _tmpIncrementId;
        _tmpIncrementId = _cursor.getInt(_cursorIndexOfIncrementId);
        _item.setIncrementId(_tmpIncrementId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
