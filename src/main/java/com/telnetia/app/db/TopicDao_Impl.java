/*
 * Carries out each `topics` operation over the shared Room database. Writes go through reusable
 * prepared statements inside a transaction. Reads bind a pooled query and copy each cursor row
 * into a `TopicModel`. Each statement, query and cursor is handed back or closed in a finally
 * block, so an exception cannot leak it.
 */
package com.telnetia.app.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.telnetia.app.models.data.TopicModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("all")
public final class TopicDao_Impl implements TopicDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TopicData> __insertionAdapterOfTopicData;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfRemoveAll;

  public TopicDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // One insertion adapter is reused for every insert call, and it prepares and binds the same
    // statement for each entity.
    this.__insertionAdapterOfTopicData = new EntityInsertionAdapter<TopicData>(__db) {
      @Override
      public String createQuery() {
        // `nullif(?, 0)` turns a uid of 0 into NULL, so new objects get an id assigned by SQLite.
        // A nonzero uid that matches an existing row replaces that row.
        return "INSERT OR REPLACE INTO `topics` (`uid`,`id_topic`,`name_topic`,`img_url_topic`,`type`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TopicData entity) {
        // Parameters are 1-based and follow the column order of the INSERT. Each String is bound
        // as NULL when null, because `bindString` does not take null.
        statement.bindLong(1, entity.uid);
        if (entity.id_topic == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.id_topic);
        }
        if (entity.name_topic == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.name_topic);
        }
        if (entity.img_url_topic == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.img_url_topic);
        }
        if (entity.type == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.type);
        }
      }
    };
    // A SharedSQLiteStatement compiles its SQL once and lends the same statement out to later
    // callers, provided each `acquire` is paired with a `release`.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM topics WHERE type = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from topics";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<TopicData> topics) {
    // The statement runs on the calling thread, so it must not be called inside a suspending
    // transaction. The whole list goes in under one transaction: if any row fails, none of them
    // are kept.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTopicData.insert(topics);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByType(final String type) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired first and bound for this call. Binding null here gives
    // `type = NULL`, which deletes nothing.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    if (type == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, type);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after the transaction ends, even on failure, so the next caller
      // can reuse it.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<TopicModel> get(final String type) {
    final String _sql = "SELECT * FROM topics WHERE type = ?";
    // A pooled query with one bind slot is taken for each call and returned through `release` in
    // the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    __db.assertNotSuspendingTransaction();
    // The `false` skips cancellation support, and the query runs directly on the calling thread.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Only these three columns are looked up. `uid` and `type` are read but not placed in the
      // result, and a missing column throws instead of returning -1.
      final int _cursorIndexOfIdTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "id_topic");
      final int _cursorIndexOfNameTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "name_topic");
      final int _cursorIndexOfImgUrlTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url_topic");
      // The cursor's row count sets the list's starting capacity. With no matching rows, the
      // result is an empty list, not null.
      final List<TopicModel> _result = new ArrayList<TopicModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        if (_cursor.isNull(_cursorIndexOfIdTopic)) {
          _item = null;
        } else {
          _item = _cursor.getString(_cursorIndexOfIdTopic);
        }
        final String _item_1;
        if (_cursor.isNull(_cursorIndexOfNameTopic)) {
          _item_1 = null;
        } else {
          _item_1 = _cursor.getString(_cursorIndexOfNameTopic);
        }
        final String _item_2;
        if (_cursor.isNull(_cursorIndexOfImgUrlTopic)) {
          _item_2 = null;
        } else {
          _item_2 = _cursor.getString(_cursorIndexOfImgUrlTopic);
        }
        // Arguments follow the id, name, image URL order. A SQL NULL in any of them reaches
        // `TopicModel` as a Java null.
        final TopicModel _item_3 = new TopicModel(_item,_item_1,_item_2);
        _result.add(_item_3);
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, on both the normal path and
      // the exception path.
      _cursor.close();
      _statement.release();
    }
  }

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

  /**
   * The `topics` columns need no type converters, so this list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
