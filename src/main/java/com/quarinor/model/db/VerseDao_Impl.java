/*
 * Stores and reads Verse rows through Room, each row keyed by an auto-assigned incrementId and
 * located by scriptureId, clause and verseNumber. The constructor builds the insert, update and
 * delete adapters and two shared statements once, and each write method binds values into one of
 * them inside a transaction. That transaction commits only if no exception escapes. Reads bind
 * their arguments into a pooled query, map each cursor row back to a Verse, and release the cursor
 * and query in finally. The progress and bulk read-flag methods run VerseDao's default bodies
 * against this same instance inside one transaction.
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

import com.quarinor.model.response.success.Verse;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields are declared with raw types, so the unchecked warnings from passing Verse
 * values to them are suppressed for the whole class.
 */
@SuppressWarnings("unchecked")
public final class VerseDao_Impl implements VerseDao {
  /**
   * Every adapter and statement below is bound to this database, and every method opens, marks and
   * ends its transactions on it.
   */
  public final RoomDatabase __db;

  /**
   * Used by insert. On a conflict, INSERT OR IGNORE skips the row and keeps the stored one.
   */
  public final EntityInsertionAdapter __insertionAdapterOfVerse;

  /**
   * Used by insertRedundant and insertAll. On a conflict, INSERT OR REPLACE removes the clashing
   * row before inserting, so a re-import overwrites rows instead of failing.
   */
  public final EntityInsertionAdapter __insertionAdapterOfVerse_1;

  /**
   * Matches on incrementId alone; no other field of the Verse is compared.
   */
  public final EntityDeletionOrUpdateAdapter __deletionAdapterOfVerse;

  /**
   * Rewrites every column of the row matched by incrementId. With UPDATE OR ABORT, a constraint
   * clash throws instead of silently skipping the row.
   */
  public final EntityDeletionOrUpdateAdapter __updateAdapterOfVerse;

  /**
   * Used only by the four-argument setIsRead. It is acquired and released per call, so bound
   * arguments from one call are not left on the statement for the next.
   */
  public final SharedSQLiteStatement __preparedStmtOfSetIsRead;

  /**
   * Takes no arguments and empties the whole table.
   */
  public final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * All six adapters and statements are built here against the same database, so each later call
   * only binds values and executes.
   */
  public VerseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVerse = new EntityInsertionAdapter<Verse>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an incrementId of 0 into NULL, so a Verse that has not been stored
        // yet does not insert a literal 0 key. Any nonzero incrementId is stored as given. With
        // OR IGNORE, a row whose key is already stored is skipped and the stored row kept.
        return "INSERT OR IGNORE INTO `Verse`(`incrementId`,`id`,`testamentId`,`scriptureId`,`clause`,`verseNumber`,`isRead`,`counter`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      // Binds the eight placeholders by position in the column order of createQuery, so a change
      // to that column list must be matched here. isRead goes in as 1 or 0 because SQLite has no
      // boolean type.
      @Override
      public void bind(SupportSQLiteStatement stmt, Verse value) {
        stmt.bindLong(1, value.getIncrementId());
        stmt.bindLong(2, value.getId());
        stmt.bindLong(3, value.getTestamentId());
        stmt.bindLong(4, value.getScriptureId());
        stmt.bindLong(5, value.getClause());
        stmt.bindLong(6, value.getVerseNumber());
        final int _tmp;
        _tmp = value.isRead() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        stmt.bindLong(8, value.getCounter());
      }
    };
    this.__insertionAdapterOfVerse_1 = new EntityInsertionAdapter<Verse>(__db) {
      @Override
      public String createQuery() {
        // This is the same column list and nullif rule as the IGNORE adapter. Only the conflict
        // policy differs.
        return "INSERT OR REPLACE INTO `Verse`(`incrementId`,`id`,`testamentId`,`scriptureId`,`clause`,`verseNumber`,`isRead`,`counter`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      // Same bindings, position for position, as the IGNORE adapter. A change to either adapter's
      // columns must be copied to the other.
      @Override
      public void bind(SupportSQLiteStatement stmt, Verse value) {
        stmt.bindLong(1, value.getIncrementId());
        stmt.bindLong(2, value.getId());
        stmt.bindLong(3, value.getTestamentId());
        stmt.bindLong(4, value.getScriptureId());
        stmt.bindLong(5, value.getClause());
        stmt.bindLong(6, value.getVerseNumber());
        final int _tmp;
        _tmp = value.isRead() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        stmt.bindLong(8, value.getCounter());
      }
    };
    this.__deletionAdapterOfVerse = new EntityDeletionOrUpdateAdapter<Verse>(__db) {
      @Override
      public String createQuery() {
        // A Verse still holding incrementId 0 matches no row written by the insert adapters,
        // because nullif stored NULL there and SQLite assigned a real key, so nothing is deleted.
        return "DELETE FROM `Verse` WHERE `incrementId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Verse value) {
        stmt.bindLong(1, value.getIncrementId());
      }
    };
    this.__updateAdapterOfVerse = new EntityDeletionOrUpdateAdapter<Verse>(__db) {
      @Override
      public String createQuery() {
        // The key is bound twice, at parameter 1 in SET and at parameter 9 in WHERE, both from the
        // same getter, so this path never changes a row's key.
        return "UPDATE OR ABORT `Verse` SET `incrementId` = ?,`id` = ?,`testamentId` = ?,`scriptureId` = ?,`clause` = ?,`verseNumber` = ?,`isRead` = ?,`counter` = ? WHERE `incrementId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Verse value) {
        stmt.bindLong(1, value.getIncrementId());
        stmt.bindLong(2, value.getId());
        stmt.bindLong(3, value.getTestamentId());
        stmt.bindLong(4, value.getScriptureId());
        stmt.bindLong(5, value.getClause());
        stmt.bindLong(6, value.getVerseNumber());
        final int _tmp;
        _tmp = value.isRead() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        stmt.bindLong(8, value.getCounter());
        // Selects the row by its stored key. If no row has this key the update changes nothing and
        // raises no error.
        stmt.bindLong(9, value.getIncrementId());
      }
    };
    this.__preparedStmtOfSetIsRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Each call adds one to counter whether isRead is being set true or false. Example: two
        // calls for one verse, first true and then false, leave isRead at 0 and counter raised by
        // 2. The table is written verse here and Verse in the adapters, and SQLite matches table
        // names without regard to case.
        String _query = "UPDATE verse SET isRead = ?, counter = (counter+1) WHERE scriptureId = ? AND clause = ? AND verseNumber = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row is removed.
        String _query = "DELETE FROM verse";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertAll(final List<? extends Verse> verses) {
    // This Room check rejects the blocking call when it is made from inside a suspending Room
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // ResetTask writes its reset verses back through here, so a stored row is replaced.
      List<Long> _result = __insertionAdapterOfVerse_1.insertAndReturnIdsList(verses);
      // Marking success before endTransaction is what commits. If the insert throws, this line is
      // skipped and endTransaction rolls back every row of the list.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<? extends Verse> verses) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All verses are updated in one transaction. An ABORT on any one of them throws and rolls
      // back the updates already made in this call.
      __updateAdapterOfVerse.handleMultiple(verses);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Verse verse) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Removes at most one row, the one whose key equals this Verse's incrementId.
      __deletionAdapterOfVerse.handle(verse);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Varargs form of insertAll, with the IGNORE policy. It returns one row id per argument.
   */
  @Override
  public List<Long> insert(final Verse... verse) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns row ids in argument order. Android reports -1 for a verse that OR IGNORE skipped
      // because its key is already stored.
      List<Long> _result = __insertionAdapterOfVerse.insertAndReturnIdsList(verse);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Unlike insert, a conflicting row replaces the stored one.
   */
  @Override
  public List<Long> insertRedundant(final Verse... verse) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A verse with a clashing key replaces the stored row. Its entry in the returned list is the
      // id of the newly written row.
      List<Long> _result = __insertionAdapterOfVerse_1.insertAndReturnIdsList(verse);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Verse verse) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Matches by incrementId, so a Verse that was never stored, or was read without its key,
      // changes nothing.
      __updateAdapterOfVerse.handle(verse);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void setIsRead(final int scriptureId, final int clause, final int verseNumber,
      final boolean isRead) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before binding and released in finally after endTransaction. This
    // hands it back even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetIsRead.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = isRead ? 1 : 0;
    // Parameters follow the SQL order: isRead as 1 or 0 first, then scriptureId, clause and
    // verseNumber.
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, scriptureId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, clause);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, verseNumber);
    __db.beginTransaction();
    try {
      // Updates every row with this scriptureId, clause and verseNumber. If several rows share
      // that triple, all of them change and each counter rises.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetIsRead.release(_stmt);
    }
  }

  @Override
  public int countAllVerse() {
    final String _sql = "SELECT COUNT(*) FROM verse";
    // The query is pooled and takes no arguments. Release in finally returns it to the pool, so it
    // must not be touched after the method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) always yields one row, so the 0 branch only guards against an empty cursor.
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
  public int countAllReadVerse(final boolean isRead) {
    final String _sql = "SELECT COUNT(*) FROM verse WHERE isRead = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isRead ? 1 : 0;
    // The adapters store isRead only as 1 or 0, so true and false split the table. Example: 10
    // rows of which 3 were written with isRead true give 3 for true and 7 for false.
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
  public int countReadVerse(final int testamentId, final boolean isRead) {
    final String _sql = "SELECT COUNT(*) FROM verse WHERE isRead = ? AND testamentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isRead ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    // Both conditions must hold. Example: isRead true with testamentId 2 counts only the read rows
    // of testament 2.
    _statement.bindLong(_argIndex, testamentId);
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
  public int countVerse(final int testamentId) {
    final String _sql = "SELECT COUNT(*) FROM verse WHERE testamentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Counts every row of one testament, whatever its isRead value.
    _statement.bindLong(_argIndex, testamentId);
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
  public List<Verse> getAllVerse() {
    final String _sql = "SELECT * FROM verse";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Columns are found by name, so the column order of SELECT * does not matter. A missing
      // column makes getColumnIndexOrThrow throw IllegalArgumentException.
      final int _cursorIndexOfIncrementId = CursorUtil.getColumnIndexOrThrow(_cursor, "incrementId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTestamentId = CursorUtil.getColumnIndexOrThrow(_cursor, "testamentId");
      final int _cursorIndexOfScriptureId = CursorUtil.getColumnIndexOrThrow(_cursor, "scriptureId");
      final int _cursorIndexOfClause = CursorUtil.getColumnIndexOrThrow(_cursor, "clause");
      final int _cursorIndexOfVerseNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "verseNumber");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "counter");
      // Sized to the row count so the list does not grow while it fills.
      final List<Verse> _result = new ArrayList<Verse>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Verse _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpTestamentId;
        _tmpTestamentId = _cursor.getInt(_cursorIndexOfTestamentId);
        final int _tmpScriptureId;
        _tmpScriptureId = _cursor.getInt(_cursorIndexOfScriptureId);
        final int _tmpClause;
        _tmpClause = _cursor.getInt(_cursorIndexOfClause);
        final int _tmpVerseNumber;
        _tmpVerseNumber = _cursor.getInt(_cursorIndexOfVerseNumber);
        final boolean _tmpIsRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRead);
        // Any nonzero stored value reads as true.
        _tmpIsRead = _tmp != 0;
        final int _tmpCounter;
        _tmpCounter = _cursor.getInt(_cursorIndexOfCounter);
        // The constructor takes no incrementId, so the key is set right after. Without
        // setIncrementId the Verse would not carry its stored key, and update and delete, which
        // match on incrementId, would miss the row.
        _item = new Verse(_tmpId,_tmpTestamentId,_tmpScriptureId,_tmpClause,_tmpVerseNumber,_tmpIsRead,_tmpCounter);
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
  public void delete() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // Runs in its own transaction. Inserts made afterwards start from an empty table.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public double calculateTotalProgress() {
    __db.beginTransaction();
    try {
      // The VerseDao default body runs with this instance inside one transaction. Any query it
      // makes through this DAO therefore sees the same committed state and ends with this
      // transaction.
      double _result = VerseDao.DefaultImpls.calculateTotalProgress(VerseDao_Impl.this);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public double calculateTestamentProgress(final int testamentId) {
    __db.beginTransaction();
    try {
      // Same pattern as calculateTotalProgress, limited to one testamentId.
      double _result = VerseDao.DefaultImpls.calculateTestamentProgress(VerseDao_Impl.this, testamentId);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Verse> getVerses(final int scriptureId, final int clause) {
    // Returns every verse of one clause of a scripture. There is no ORDER BY, so the caller must
    // not rely on the order.
    final String _sql = "SELECT * FROM verse WHERE scriptureId = ? AND clause = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, scriptureId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, clause);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfIncrementId = CursorUtil.getColumnIndexOrThrow(_cursor, "incrementId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTestamentId = CursorUtil.getColumnIndexOrThrow(_cursor, "testamentId");
      final int _cursorIndexOfScriptureId = CursorUtil.getColumnIndexOrThrow(_cursor, "scriptureId");
      final int _cursorIndexOfClause = CursorUtil.getColumnIndexOrThrow(_cursor, "clause");
      final int _cursorIndexOfVerseNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "verseNumber");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "counter");
      final List<Verse> _result = new ArrayList<Verse>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Verse _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpTestamentId;
        _tmpTestamentId = _cursor.getInt(_cursorIndexOfTestamentId);
        final int _tmpScriptureId;
        _tmpScriptureId = _cursor.getInt(_cursorIndexOfScriptureId);
        final int _tmpClause;
        _tmpClause = _cursor.getInt(_cursorIndexOfClause);
        final int _tmpVerseNumber;
        _tmpVerseNumber = _cursor.getInt(_cursorIndexOfVerseNumber);
        final boolean _tmpIsRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp != 0;
        final int _tmpCounter;
        _tmpCounter = _cursor.getInt(_cursorIndexOfCounter);
        // Rows are mapped the same way as in getAllVerse, with the key set after construction.
        _item = new Verse(_tmpId,_tmpTestamentId,_tmpScriptureId,_tmpClause,_tmpVerseNumber,_tmpIsRead,_tmpCounter);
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
  public List<Verse> getVerse(final int scriptureId, final int clause, final int verseNumber) {
    // Returns a list rather than a single Verse. The list is empty when nothing matches and holds
    // more than one element if the triple is stored more than once.
    final String _sql = "SELECT * FROM verse WHERE scriptureId = ? AND clause = ? AND verseNumber = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, scriptureId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, clause);
    _argIndex = 3;
    _statement.bindLong(_argIndex, verseNumber);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfIncrementId = CursorUtil.getColumnIndexOrThrow(_cursor, "incrementId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTestamentId = CursorUtil.getColumnIndexOrThrow(_cursor, "testamentId");
      final int _cursorIndexOfScriptureId = CursorUtil.getColumnIndexOrThrow(_cursor, "scriptureId");
      final int _cursorIndexOfClause = CursorUtil.getColumnIndexOrThrow(_cursor, "clause");
      final int _cursorIndexOfVerseNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "verseNumber");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "counter");
      final List<Verse> _result = new ArrayList<Verse>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Verse _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpTestamentId;
        _tmpTestamentId = _cursor.getInt(_cursorIndexOfTestamentId);
        final int _tmpScriptureId;
        _tmpScriptureId = _cursor.getInt(_cursorIndexOfScriptureId);
        final int _tmpClause;
        _tmpClause = _cursor.getInt(_cursorIndexOfClause);
        final int _tmpVerseNumber;
        _tmpVerseNumber = _cursor.getInt(_cursorIndexOfVerseNumber);
        final boolean _tmpIsRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp != 0;
        final int _tmpCounter;
        _tmpCounter = _cursor.getInt(_cursorIndexOfCounter);
        _item = new Verse(_tmpId,_tmpTestamentId,_tmpScriptureId,_tmpClause,_tmpVerseNumber,_tmpIsRead,_tmpCounter);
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
  public void setIsReadPerClause(final int scriptureId, final int clause, final boolean isRead) {
    __db.beginTransaction();
    try {
      // Runs the VerseDao default with this DAO inside one transaction, so whatever rows it
      // changes for the clause commit together or not at all.
      VerseDao.DefaultImpls.setIsReadPerClause(VerseDao_Impl.this, scriptureId, clause, isRead);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void setIsReadPerScripture(final int scriptureId, final boolean isRead) {
    __db.beginTransaction();
    try {
      // Same pattern as setIsReadPerClause, covering every clause of one scripture.
      VerseDao.DefaultImpls.setIsReadPerScripture(VerseDao_Impl.this, scriptureId, isRead);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void setIsRead(final int testamentId, final int scriptureId, final int clause,
      final int verseNumber, final boolean isRead) {
    __db.beginTransaction();
    try {
      // This five-argument form delegates to the VerseDao default inside a transaction. The
      // four-argument setIsRead instead runs the shared UPDATE directly.
      VerseDao.DefaultImpls.setIsRead(VerseDao_Impl.this, testamentId, scriptureId, clause, verseNumber, isRead);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Verse> getVersesByScriptureId(final int scriptureId) {
    // Returns all verses of one scripture across its clauses, with no ORDER BY.
    final String _sql = "SELECT * FROM verse WHERE scriptureId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, scriptureId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfIncrementId = CursorUtil.getColumnIndexOrThrow(_cursor, "incrementId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTestamentId = CursorUtil.getColumnIndexOrThrow(_cursor, "testamentId");
      final int _cursorIndexOfScriptureId = CursorUtil.getColumnIndexOrThrow(_cursor, "scriptureId");
      final int _cursorIndexOfClause = CursorUtil.getColumnIndexOrThrow(_cursor, "clause");
      final int _cursorIndexOfVerseNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "verseNumber");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "counter");
      final List<Verse> _result = new ArrayList<Verse>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Verse _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpTestamentId;
        _tmpTestamentId = _cursor.getInt(_cursorIndexOfTestamentId);
        final int _tmpScriptureId;
        _tmpScriptureId = _cursor.getInt(_cursorIndexOfScriptureId);
        final int _tmpClause;
        _tmpClause = _cursor.getInt(_cursorIndexOfClause);
        final int _tmpVerseNumber;
        _tmpVerseNumber = _cursor.getInt(_cursorIndexOfVerseNumber);
        final boolean _tmpIsRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp != 0;
        final int _tmpCounter;
        _tmpCounter = _cursor.getInt(_cursorIndexOfCounter);
        _item = new Verse(_tmpId,_tmpTestamentId,_tmpScriptureId,_tmpClause,_tmpVerseNumber,_tmpIsRead,_tmpCounter);
        final int _tmpIncrementId;
        _tmpIncrementId = _cursor.getInt(_cursorIndexOfIncrementId);
        _item.setIncrementId(_tmpIncrementId);
        _result.add(_item);
      }
      // An unknown scriptureId yields an empty list, not null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
