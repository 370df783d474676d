/*
 * Implements LiveDao with Room against one lives table, using the RoomDatabase given to the
 * constructor. Each read acquires a pooled RoomSQLiteQuery, binds its arguments, walks a cursor
 * and maps rows into LiveModel objects or a number, then closes the cursor and releases the query
 * in finally. Writes either insert LiveData through an insertion adapter or reuse one of six
 * shared statements. For the shared statements, arguments are bound before a transaction opens and
 * the statement is released after it ends. Each interface method first calls
 * assertNotSuspendingTransaction, and each write commits only when setTransactionSuccessful runs
 * before endTransaction.
 */
package com.telnetia.app.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.telnetia.app.models.data.LiveModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class LiveDao_Impl implements LiveDao {
  /**
   * The database that supplies every query, statement and transaction used below; it is set once
   * in the constructor and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Writes LiveData objects with the INSERT OR REPLACE defined below; insert and insertAll both
   * use it, each inside its own transaction.
   */
  private final EntityInsertionAdapter<LiveData> __insertionAdapterOfLiveData;

  /**
   * Each SharedSQLiteStatement field holds one write statement that is compiled on first use and
   * then reused; a method must acquire it, bind, execute and release it so later calls can reuse
   * the same compiled statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteLivesByTopic;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLiveById;

  private final SharedSQLiteStatement __preparedStmtOfRemoveFromFavorites;

  private final SharedSQLiteStatement __preparedStmtOfRemoveAllFavorites;

  private final SharedSQLiteStatement __preparedStmtOfUpdateOrder;

  private final SharedSQLiteStatement __preparedStmtOfRemoveAll;

  /**
   * Only supplies SQL text and binding logic; no statement is compiled or run until a method first
   * inserts through or acquires one of these objects.
   */
  public LiveDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLiveData = new EntityInsertionAdapter<LiveData>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE deletes any existing row that conflicts on a unique or primary key and
        // inserts the new one in its place; nullif(?, 0) turns a uid of 0 into NULL, so an object
        // whose uid is 0 stores NULL in that column instead of 0.
        return "INSERT OR REPLACE INTO `lives` (`uid`,`order_id`,`id_live`,`name`,`url`,`img_url`,`type`,`agent`,`backup`,`id_topic`,`name_topic`,`img_url_topic`,`is_favorite`,`last_play_time`,`last_source`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LiveData value) {
        // Placeholder numbers follow the column order written in createQuery; the column list and
        // these bind calls must change together, or values land in the wrong columns.
        statement.bindLong(1, value.uid);
        statement.bindLong(2, value.order_id);
        // Each String field is checked for null and bound as SQL NULL instead of being passed to
        // bindString, so missing values are stored as NULL rather than as text.
        if (value.id_live == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.id_live);
        }
        if (value.name == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.name);
        }
        if (value.url == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.url);
        }
        if (value.img_url == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.img_url);
        }
        if (value.type == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.type);
        }
        if (value.agent == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.agent);
        }
        if (value.backup == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.backup);
        }
        if (value.id_topic == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.id_topic);
        }
        if (value.name_topic == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.name_topic);
        }
        if (value.img_url_topic == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.img_url_topic);
        }
        // The boolean is stored as 1 or 0, which is the value getFavorites compares against with
        // is_favorite = 1.
        statement.bindLong(13, value.is_favorite ? 1L : 0L);
        // The date is stored as the text DateConverter produces; when the converter returns null
        // the column receives NULL.
        final String _tmp = DateConverter.dateToString(value.lastPlayTime);
        if (_tmp == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, _tmp);
        }
        statement.bindLong(15, value.lastSource);
      }
    };
    // Created once per DAO instance; the same compiled DELETE serves every call, with fresh
    // arguments bound each time.
    this.__preparedStmtOfDeleteLivesByTopic = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows matching both the type and the topic are removed; rows of other types in the
        // same topic stay.
        final String _query = "DELETE FROM lives WHERE type = ? AND id_topic = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLiveById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The WHERE clause filters on id_live alone, so a live stored under several topics is
        // updated in every one of them.
        final String _query = "UPDATE lives Set name = ?, url = ?, img_url = ?, agent = ?, backup = ?  WHERE id_live = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveFromFavorites = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the whole row for this live in this topic; rows for the same live in other
        // topics are untouched.
        final String _query = "DELETE FROM lives WHERE id_live = ? AND id_topic = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveAllFavorites = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on topic alone, so every row of the topic is deleted whatever its is_favorite
        // value.
        final String _query = "DELETE FROM lives WHERE id_topic = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateOrder = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes order_id for one live in one topic, the column getLivesByTopic and getFavorites
        // sort by.
        final String _query = "UPDATE lives Set order_id = ? WHERE id_live = ? AND id_topic = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every row in lives is deleted.
        final String _query = "delete from lives";
        return _query;
      }
    };
  }

  /**
   * Reports no converter classes for Room to supply; the date column is converted by calling
   * DateConverter directly in the insertion binding.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Inserts the whole list in one transaction: if any row fails, setTransactionSuccessful is
   * skipped and endTransaction rolls back the rows already written. An empty list commits an empty
   * transaction.
   */
  @Override
  public void insertAll(final List<LiveData> lives) {
    // Room check that throws if a suspending transaction is active and this blocking call does not
    // belong to it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLiveData.insert(lives);
      __db.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction is always closed, committing only if the success flag
      // was set just before.
      __db.endTransaction();
    }
  }

  /**
   * Counts rows whose id_live equals the argument across all topics; count(uid) skips rows whose
   * uid is NULL.
   */
  @Override
  public int countByLiveId(final String idLive) {
    final String _sql = "SELECT count (uid) FROM lives WHERE id_live = ?";
    // Takes a pooled query object sized for one argument; it must be released in finally so the
    // pool can hand it out again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds SQL NULL, and id_live = NULL is never true in SQL, so a null argument gives
    // a count of 0.
    if (idLive == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, idLive);
    }
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor into memory, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // A count query returns one row even when nothing matches, so the else branch only guards
      // against an empty cursor.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Closes the cursor before releasing the query back to the pool, on both normal return and
      // exception.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Single-row form of insertAll with the same replace-on-conflict behaviour; the one-statement
   * transaction still commits or rolls back as a unit.
   */
  @Override
  public void insert(final LiveData live) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLiveData.insert(live);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * True when at least one row pairs this live id with this topic id.
   */
  @Override
  public boolean isLiveInTopic(final String idLive, final String idTopic) {
    // LIMIT 1 limits the single output row of count, not the rows counted: three matching rows
    // give count 3, and the method returns true.
    final String _sql = "SELECT count (uid) FROM lives WHERE id_live = ? AND id_topic = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (idLive == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, idLive);
    }
    _argIndex = 2;
    if (idTopic == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, idTopic);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        // Any non-zero count is true; a count of 0 or an empty cursor gives false.
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row of the topic as a LiveModel, highest order_id first; for example, orders 1,
   * 5 and 3 come back as 5, 3, 1.
   */
  @Override
  public List<LiveModel> getLivesByTopic(final String idTopic) {
    final String _sql = "SELECT * FROM lives WHERE id_topic = ?  ORDER BY order_id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (idTopic == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, idTopic);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once per query and throw if a column is absent. Only
      // these ten columns are copied, so uid, order_id, is_favorite, last_play_time and
      // last_source never reach the LiveModel.
      final int _cursorIndexOfIdLive = CursorUtil.getColumnIndexOrThrow(_cursor, "id_live");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "agent");
      final int _cursorIndexOfBackup = CursorUtil.getColumnIndexOrThrow(_cursor, "backup");
      final int _cursorIndexOfIdTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "id_topic");
      final int _cursorIndexOfNameTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "name_topic");
      final int _cursorIndexOfImgUrlTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url_topic");
      // getCount sizes the list for all rows up front so it does not grow while filling.
      final List<LiveModel> _result = new ArrayList<LiveModel>(_cursor.getCount());
      // A fresh cursor sits before the first row, so moveToNext visits every row including the
      // first; an empty result returns an empty list, never null.
      while (_cursor.moveToNext()) {
        final LiveModel _item;
        _item = new LiveModel();
        final String _tmpId_live;
        // Checking isNull first keeps an SQL NULL as a Java null for the setter.
        if (_cursor.isNull(_cursorIndexOfIdLive)) {
          _tmpId_live = null;
        } else {
          _tmpId_live = _cursor.getString(_cursorIndexOfIdLive);
        }
        _item.setIdLive(_tmpId_live);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpImg_url;
        if (_cursor.isNull(_cursorIndexOfImgUrl)) {
          _tmpImg_url = null;
        } else {
          _tmpImg_url = _cursor.getString(_cursorIndexOfImgUrl);
        }
        _item.setImgUrl(_tmpImg_url);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final String _tmpAgent;
        if (_cursor.isNull(_cursorIndexOfAgent)) {
          _tmpAgent = null;
        } else {
          _tmpAgent = _cursor.getString(_cursorIndexOfAgent);
        }
        _item.setAgent(_tmpAgent);
        final String _tmpBackup;
        if (_cursor.isNull(_cursorIndexOfBackup)) {
          _tmpBackup = null;
        } else {
          _tmpBackup = _cursor.getString(_cursorIndexOfBackup);
        }
        _item.setBackup(_tmpBackup);
        final String _tmpId_topic;
        if (_cursor.isNull(_cursorIndexOfIdTopic)) {
          _tmpId_topic = null;
        } else {
          _tmpId_topic = _cursor.getString(_cursorIndexOfIdTopic);
        }
        _item.setIdTopic(_tmpId_topic);
        final String _tmpName_topic;
        if (_cursor.isNull(_cursorIndexOfNameTopic)) {
          _tmpName_topic = null;
        } else {
          _tmpName_topic = _cursor.getString(_cursorIndexOfNameTopic);
        }
        _item.setNameTopic(_tmpName_topic);
        final String _tmpImg_url_topic;
        if (_cursor.isNull(_cursorIndexOfImgUrlTopic)) {
          _tmpImg_url_topic = null;
        } else {
          _tmpImg_url_topic = _cursor.getString(_cursorIndexOfImgUrlTopic);
        }
        _item.setImgUrlTopic(_tmpImg_url_topic);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts the topic's rows whatever their type or favourite flag; one live stored twice in the
   * topic counts twice.
   */
  @Override
  public int countByTopic(final String idTopic) {
    final String _sql = "SELECT count (uid) FROM lives WHERE id_topic = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (idTopic == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, idTopic);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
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

  /**
   * Arguments are bound by position, not by name: the first goes to name, the second to url, the
   * third to img_url, the fourth to agent and the fifth to backup, while the sixth is the id_live
   * matched in WHERE.
   */
  @Override
  public void updateLiveById(final String liveUrl, final String liveStrUrl, final String liveImg,
      final String liveAgent, final String idLiveBackup, final String idLiveItem) {
    __db.assertNotSuspendingTransaction();
    // Acquires the shared compiled statement; arguments are bound before the transaction starts,
    // and the transaction only wraps the execute call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLiveById.acquire();
    int _argIndex = 1;
    if (liveUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, liveUrl);
    }
    _argIndex = 2;
    if (liveStrUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, liveStrUrl);
    }
    _argIndex = 3;
    if (liveImg == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, liveImg);
    }
    _argIndex = 4;
    if (liveAgent == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, liveAgent);
    }
    _argIndex = 5;
    if (idLiveBackup == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, idLiveBackup);
    }
    _argIndex = 6;
    if (idLiveItem == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, idLiveItem);
    }
    __db.beginTransaction();
    try {
      // The affected row count is discarded, so an id that matches nothing completes without any
      // signal.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction in the same finally, so the statement returns for reuse even
      // when execution throws.
      __preparedStmtOfUpdateLiveById.release(_stmt);
    }
  }

  /**
   * Returns one LiveModel per distinct id_live among rows flagged as favourite, in ascending
   * order_id, the reverse of the order getLivesByTopic uses.
   */
  @Override
  public List<LiveModel> getFavorites() {
    // GROUP BY id_live collapses a live that is favourite in several topics into one row; SQLite
    // takes the non-grouped columns, including id_topic and order_id, from one row of the group
    // without guaranteeing which.
    final String _sql = "SELECT * FROM lives WHERE is_favorite = 1 GROUP BY id_live  ORDER BY order_id ASC";
    // Zero arguments, because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdLive = CursorUtil.getColumnIndexOrThrow(_cursor, "id_live");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "agent");
      final int _cursorIndexOfBackup = CursorUtil.getColumnIndexOrThrow(_cursor, "backup");
      final int _cursorIndexOfIdTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "id_topic");
      final int _cursorIndexOfNameTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "name_topic");
      final int _cursorIndexOfImgUrlTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url_topic");
      // Rows are mapped as in getLivesByTopic, so each favourite carries the topic fields of
      // whichever row its group kept.
      final List<LiveModel> _result = new ArrayList<LiveModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LiveModel _item;
        _item = new LiveModel();
        final String _tmpId_live;
        if (_cursor.isNull(_cursorIndexOfIdLive)) {
          _tmpId_live = null;
        } else {
          _tmpId_live = _cursor.getString(_cursorIndexOfIdLive);
        }
        _item.setIdLive(_tmpId_live);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpImg_url;
        if (_cursor.isNull(_cursorIndexOfImgUrl)) {
          _tmpImg_url = null;
        } else {
          _tmpImg_url = _cursor.getString(_cursorIndexOfImgUrl);
        }
        _item.setImgUrl(_tmpImg_url);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final String _tmpAgent;
        if (_cursor.isNull(_cursorIndexOfAgent)) {
          _tmpAgent = null;
        } else {
          _tmpAgent = _cursor.getString(_cursorIndexOfAgent);
        }
        _item.setAgent(_tmpAgent);
        final String _tmpBackup;
        if (_cursor.isNull(_cursorIndexOfBackup)) {
          _tmpBackup = null;
        } else {
          _tmpBackup = _cursor.getString(_cursorIndexOfBackup);
        }
        _item.setBackup(_tmpBackup);
        final String _tmpId_topic;
        if (_cursor.isNull(_cursorIndexOfIdTopic)) {
          _tmpId_topic = null;
        } else {
          _tmpId_topic = _cursor.getString(_cursorIndexOfIdTopic);
        }
        _item.setIdTopic(_tmpId_topic);
        final String _tmpName_topic;
        if (_cursor.isNull(_cursorIndexOfNameTopic)) {
          _tmpName_topic = null;
        } else {
          _tmpName_topic = _cursor.getString(_cursorIndexOfNameTopic);
        }
        _item.setNameTopic(_tmpName_topic);
        final String _tmpImg_url_topic;
        if (_cursor.isNull(_cursorIndexOfImgUrlTopic)) {
          _tmpImg_url_topic = null;
        } else {
          _tmpImg_url_topic = _cursor.getString(_cursorIndexOfImgUrlTopic);
        }
        _item.setImgUrlTopic(_tmpImg_url_topic);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns order_id for the live within the topic, or 0 when no such row exists, so a missing row
   * and a stored 0 look the same to callers.
   */
  @Override
  public int getOrder(final String idLive, final String idTopic) {
    // With no ORDER BY or LIMIT, if several rows match, the first one SQLite returns is used.
    final String _sql = "SELECT order_id FROM lives WHERE id_live = ? AND id_topic = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (idLive == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, idLive);
    }
    _argIndex = 2;
    if (idTopic == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, idTopic);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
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

  /**
   * Removes the topic's rows of one type inside a transaction; a null type or topic binds NULL and
   * deletes nothing, since = NULL never matches.
   */
  @Override
  public void deleteLivesByTopic(final String type, final String idTopic) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLivesByTopic.acquire();
    int _argIndex = 1;
    if (type == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, type);
    }
    _argIndex = 2;
    if (idTopic == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, idTopic);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteLivesByTopic.release(_stmt);
    }
  }

  /**
   * Runs the topic-wide delete in its own transaction; afterwards countByTopic for the same id
   * returns 0.
   */
  @Override
  public void removeAllFavorites(final String idTopic) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllFavorites.acquire();
    int _argIndex = 1;
    if (idTopic == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, idTopic);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAllFavorites.release(_stmt);
    }
  }

  /**
   * Deletes the row rather than clearing is_favorite, so getLivesByTopic no longer lists the live
   * under this topic either.
   */
  @Override
  public void removeFromFavorites(final String idLive, final String idTopic) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveFromFavorites.acquire();
    int _argIndex = 1;
    if (idLive == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, idLive);
    }
    _argIndex = 2;
    if (idTopic == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, idTopic);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveFromFavorites.release(_stmt);
    }
  }

  /**
   * type must match exactly, while the second argument only needs to occur inside id_topic: with
   * type t and argument "port", a row of type t with id_topic "sports" is returned.
   */
  @Override
  public List<LiveModel> searchByTypeAndTopic(final String type, final String keyword) {
    // The argument is placed between % wildcards in SQL, so any % or _ inside it also act as
    // wildcards. An empty argument becomes '%%' and matches every non-null id_topic. SQLite's LIKE
    // ignores ASCII case by default.
    final String _sql = "SELECT * FROM lives WHERE type = ? AND id_topic LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    _argIndex = 2;
    // A null keyword makes the whole pattern NULL, so LIKE matches nothing and the list is empty.
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdLive = CursorUtil.getColumnIndexOrThrow(_cursor, "id_live");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "agent");
      final int _cursorIndexOfBackup = CursorUtil.getColumnIndexOrThrow(_cursor, "backup");
      final int _cursorIndexOfIdTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "id_topic");
      final int _cursorIndexOfNameTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "name_topic");
      final int _cursorIndexOfImgUrlTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url_topic");
      // Result order is unspecified because the query has no ORDER BY.
      final List<LiveModel> _result = new ArrayList<LiveModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LiveModel _item;
        _item = new LiveModel();
        final String _tmpId_live;
        if (_cursor.isNull(_cursorIndexOfIdLive)) {
          _tmpId_live = null;
        } else {
          _tmpId_live = _cursor.getString(_cursorIndexOfIdLive);
        }
        _item.setIdLive(_tmpId_live);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpImg_url;
        if (_cursor.isNull(_cursorIndexOfImgUrl)) {
          _tmpImg_url = null;
        } else {
          _tmpImg_url = _cursor.getString(_cursorIndexOfImgUrl);
        }
        _item.setImgUrl(_tmpImg_url);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final String _tmpAgent;
        if (_cursor.isNull(_cursorIndexOfAgent)) {
          _tmpAgent = null;
        } else {
          _tmpAgent = _cursor.getString(_cursorIndexOfAgent);
        }
        _item.setAgent(_tmpAgent);
        final String _tmpBackup;
        if (_cursor.isNull(_cursorIndexOfBackup)) {
          _tmpBackup = null;
        } else {
          _tmpBackup = _cursor.getString(_cursorIndexOfBackup);
        }
        _item.setBackup(_tmpBackup);
        final String _tmpId_topic;
        if (_cursor.isNull(_cursorIndexOfIdTopic)) {
          _tmpId_topic = null;
        } else {
          _tmpId_topic = _cursor.getString(_cursorIndexOfIdTopic);
        }
        _item.setIdTopic(_tmpId_topic);
        final String _tmpName_topic;
        if (_cursor.isNull(_cursorIndexOfNameTopic)) {
          _tmpName_topic = null;
        } else {
          _tmpName_topic = _cursor.getString(_cursorIndexOfNameTopic);
        }
        _item.setNameTopic(_tmpName_topic);
        final String _tmpImg_url_topic;
        if (_cursor.isNull(_cursorIndexOfImgUrlTopic)) {
          _tmpImg_url_topic = null;
        } else {
          _tmpImg_url_topic = _cursor.getString(_cursorIndexOfImgUrlTopic);
        }
        _item.setImgUrlTopic(_tmpImg_url_topic);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first stored row for the live id, or null when none exists; if the live is in
   * several topics, which topic's row comes back is not fixed since there is no ORDER BY.
   */
  @Override
  public LiveModel getLiveById(final String idLive) {
    final String _sql = "SELECT * FROM lives WHERE id_live = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (idLive == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, idLive);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column lookup happens before checking for a row, so a missing column throws even when no
      // live matches.
      final int _cursorIndexOfIdLive = CursorUtil.getColumnIndexOrThrow(_cursor, "id_live");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "agent");
      final int _cursorIndexOfBackup = CursorUtil.getColumnIndexOrThrow(_cursor, "backup");
      final int _cursorIndexOfIdTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "id_topic");
      final int _cursorIndexOfNameTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "name_topic");
      final int _cursorIndexOfImgUrlTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url_topic");
      final LiveModel _result;
      // moveToFirst replaces a loop because LIMIT 1 allows at most one row.
      if (_cursor.moveToFirst()) {
        _result = new LiveModel();
        final String _tmpId_live;
        if (_cursor.isNull(_cursorIndexOfIdLive)) {
          _tmpId_live = null;
        } else {
          _tmpId_live = _cursor.getString(_cursorIndexOfIdLive);
        }
        _result.setIdLive(_tmpId_live);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _result.setUrl(_tmpUrl);
        final String _tmpImg_url;
        if (_cursor.isNull(_cursorIndexOfImgUrl)) {
          _tmpImg_url = null;
        } else {
          _tmpImg_url = _cursor.getString(_cursorIndexOfImgUrl);
        }
        _result.setImgUrl(_tmpImg_url);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _result.setType(_tmpType);
        final String _tmpAgent;
        if (_cursor.isNull(_cursorIndexOfAgent)) {
          _tmpAgent = null;
        } else {
          _tmpAgent = _cursor.getString(_cursorIndexOfAgent);
        }
        _result.setAgent(_tmpAgent);
        final String _tmpBackup;
        if (_cursor.isNull(_cursorIndexOfBackup)) {
          _tmpBackup = null;
        } else {
          _tmpBackup = _cursor.getString(_cursorIndexOfBackup);
        }
        _result.setBackup(_tmpBackup);
        final String _tmpId_topic;
        if (_cursor.isNull(_cursorIndexOfIdTopic)) {
          _tmpId_topic = null;
        } else {
          _tmpId_topic = _cursor.getString(_cursorIndexOfIdTopic);
        }
        _result.setIdTopic(_tmpId_topic);
        final String _tmpName_topic;
        if (_cursor.isNull(_cursorIndexOfNameTopic)) {
          _tmpName_topic = null;
        } else {
          _tmpName_topic = _cursor.getString(_cursorIndexOfNameTopic);
        }
        _result.setNameTopic(_tmpName_topic);
        final String _tmpImg_url_topic;
        if (_cursor.isNull(_cursorIndexOfImgUrlTopic)) {
          _tmpImg_url_topic = null;
        } else {
          _tmpImg_url_topic = _cursor.getString(_cursorIndexOfImgUrlTopic);
        }
        _result.setImgUrlTopic(_tmpImg_url_topic);
      } else {
        // No match yields null rather than an empty LiveModel, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Highest order_id in the topic; for example, rows with 1, 4 and 2 give 4.
   */
  @Override
  public int getMaxOrder(final String idTopic) {
    // MAX over zero rows still returns one row holding NULL, so for an empty topic the value read
    // comes from a NULL column rather than from the else branch.
    final String _sql = "SELECT Max(order_id) FROM lives WHERE id_topic = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (idTopic == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, idTopic);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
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

  /**
   * Sets one live's order_id within one topic; other topics holding the same live keep their own
   * order.
   */
  @Override
  public void updateOrder(final String idLive, final int order, final String idTopic) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOrder.acquire();
    int _argIndex = 1;
    // order is bound first because order_id is the first placeholder in the SQL; the int widens to
    // long without loss.
    _stmt.bindLong(_argIndex, order);
    _argIndex = 2;
    if (idLive == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, idLive);
    }
    _argIndex = 3;
    if (idTopic == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, idTopic);
    }
    __db.beginTransaction();
    try {
      // Zero matching rows is not an error; nothing changes and the transaction still commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateOrder.release(_stmt);
    }
  }

  /**
   * Substring search on name across all topics and types, so the same live can appear once for
   * each topic row it is stored under.
   */
  @Override
  public List<LiveModel> searchByName(final String search) {
    // Same LIKE rules as searchByTypeAndTopic: the text is wrapped in %, wildcards in it stay
    // active, an empty string matches every non-null name and null matches nothing.
    final String _sql = "SELECT * FROM lives WHERE name LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (search == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, search);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdLive = CursorUtil.getColumnIndexOrThrow(_cursor, "id_live");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "agent");
      final int _cursorIndexOfBackup = CursorUtil.getColumnIndexOrThrow(_cursor, "backup");
      final int _cursorIndexOfIdTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "id_topic");
      final int _cursorIndexOfNameTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "name_topic");
      final int _cursorIndexOfImgUrlTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url_topic");
      final List<LiveModel> _result = new ArrayList<LiveModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LiveModel _item;
        _item = new LiveModel();
        final String _tmpId_live;
        if (_cursor.isNull(_cursorIndexOfIdLive)) {
          _tmpId_live = null;
        } else {
          _tmpId_live = _cursor.getString(_cursorIndexOfIdLive);
        }
        _item.setIdLive(_tmpId_live);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpImg_url;
        if (_cursor.isNull(_cursorIndexOfImgUrl)) {
          _tmpImg_url = null;
        } else {
          _tmpImg_url = _cursor.getString(_cursorIndexOfImgUrl);
        }
        _item.setImgUrl(_tmpImg_url);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final String _tmpAgent;
        if (_cursor.isNull(_cursorIndexOfAgent)) {
          _tmpAgent = null;
        } else {
          _tmpAgent = _cursor.getString(_cursorIndexOfAgent);
        }
        _item.setAgent(_tmpAgent);
        final String _tmpBackup;
        if (_cursor.isNull(_cursorIndexOfBackup)) {
          _tmpBackup = null;
        } else {
          _tmpBackup = _cursor.getString(_cursorIndexOfBackup);
        }
        _item.setBackup(_tmpBackup);
        final String _tmpId_topic;
        if (_cursor.isNull(_cursorIndexOfIdTopic)) {
          _tmpId_topic = null;
        } else {
          _tmpId_topic = _cursor.getString(_cursorIndexOfIdTopic);
        }
        _item.setIdTopic(_tmpId_topic);
        final String _tmpName_topic;
        if (_cursor.isNull(_cursorIndexOfNameTopic)) {
          _tmpName_topic = null;
        } else {
          _tmpName_topic = _cursor.getString(_cursorIndexOfNameTopic);
        }
        _item.setNameTopic(_tmpName_topic);
        final String _tmpImg_url_topic;
        if (_cursor.isNull(_cursorIndexOfImgUrlTopic)) {
          _tmpImg_url_topic = null;
        } else {
          _tmpImg_url_topic = _cursor.getString(_cursorIndexOfImgUrlTopic);
        }
        _item.setImgUrlTopic(_tmpImg_url_topic);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empties the lives table in one transaction; the shared statement takes no arguments, so
   * nothing is bound before executing.
   */
  @Override
  public void removeAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAll.release(_stmt);
    }
  }
}
