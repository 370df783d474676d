/*
 * Builds the concrete Room database: an open helper that creates, drops and validates the `lives`
 * and `topics` tables, an invalidation tracker watching both tables, and lazily created DAO
 * instances. On open, Room calls the delegate. It creates the tables for a new file, and for an
 * existing file it checks that the actual schema matches the expected one, column by column and
 * index by index. The schema text in `createAllTables`, the expected `TableInfo` in
 * `onValidateSchema` and the entity annotations must all describe the same tables. If they differ,
 * validation fails when the database opens.
 */
package com.telnetia.app.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

@SuppressWarnings("all")
public final class LiveDatabase_Impl extends LiveDatabase {
  /**
   * Volatile, so the unlocked fast-path read in `liveDao()` sees a DAO fully built by another
   * thread.
   */
  private volatile LiveDao _liveDao;

  private volatile TopicDao _topicDao;

  @NonNull
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(
          @NonNull final DatabaseConfiguration configuration) {
    // The 8 must match the version in the `@Database` annotation. Room compares it with the file's
    // stored version to decide whether to create, migrate or destructively reset the database.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Column types and NOT NULL flags follow the Java field types: int and boolean become
        // INTEGER NOT NULL, String becomes TEXT that may be null, and the Date column is held as
        // TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `lives` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_id` INTEGER NOT NULL, `id_live` TEXT, `name` TEXT, `url` TEXT, `img_url` TEXT, `type` TEXT, `agent` TEXT, `backup` TEXT, `id_topic` TEXT, `name_topic` TEXT, `img_url_topic` TEXT, `is_favorite` INTEGER NOT NULL, `last_play_time` TEXT, `last_source` INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_lives_id_topic_type` ON `lives` (`id_topic`, `type`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_lives_id_live` ON `lives` (`id_live`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_lives_name` ON `lives` (`name`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_lives_is_favorite` ON `lives` (`is_favorite`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `topics` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id_topic` TEXT, `name_topic` TEXT, `img_url_topic` TEXT, `type` TEXT)");
        // Room reads back the hash stored in this table on open and compares it with the identity
        // hash passed to the helper below. The literal written here must equal that argument, or
        // the opened file is treated as having a different schema.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e0e98efaed8bea1a6cdfc33fe0c8fd84')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Both tables are dropped before the callbacks hear of the destructive migration.
        // `createAllTables` then rebuilds them empty.
        db.execSQL("DROP TABLE IF EXISTS `lives`");
        db.execSQL("DROP TABLE IF EXISTS `topics`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      protected void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Runs the user callbacks after the tables exist, so they can safely write to the new
        // schema.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The database handle is stored and the invalidation tracker is set up before any callback
        // runs. This way, queries made from an `onOpen` callback already have a live database and
        // change tracking.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Drops the full-text-search sync triggers before a migration runs, so they do not fire
        // against tables that are being changed. Neither table here is a full-text table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @NonNull
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(
              @NonNull final SupportSQLiteDatabase db) {
        // Each Column holds the name, type, not-null flag, primary-key position, default value and
        // where that default came from. Only `uid` has position 1, making it the single-column
        // key. The map is sized for the table's 15 columns.
        final HashMap<String, TableInfo.Column> _columnsLives = new HashMap<String, TableInfo.Column>(15);
        _columnsLives.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        _columnsLives.put("order_id", new TableInfo.Column("order_id", "INTEGER", true, 0, null, 1));
        _columnsLives.put("id_live", new TableInfo.Column("id_live", "TEXT", false, 0, null, 1));
        _columnsLives.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsLives.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        _columnsLives.put("img_url", new TableInfo.Column("img_url", "TEXT", false, 0, null, 1));
        _columnsLives.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsLives.put("agent", new TableInfo.Column("agent", "TEXT", false, 0, null, 1));
        _columnsLives.put("backup", new TableInfo.Column("backup", "TEXT", false, 0, null, 1));
        _columnsLives.put("id_topic", new TableInfo.Column("id_topic", "TEXT", false, 0, null, 1));
        _columnsLives.put("name_topic", new TableInfo.Column("name_topic", "TEXT", false, 0, null, 1));
        _columnsLives.put("img_url_topic", new TableInfo.Column("img_url_topic", "TEXT", false, 0, null, 1));
        _columnsLives.put("is_favorite", new TableInfo.Column("is_favorite", "INTEGER", true, 0, null, 1));
        _columnsLives.put("last_play_time", new TableInfo.Column("last_play_time", "TEXT", false, 0, null, 1));
        _columnsLives.put("last_source", new TableInfo.Column("last_source", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLives = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLives = new HashSet<TableInfo.Index>(4);
        _indicesLives.add(new TableInfo.Index("index_lives_id_topic_type", false, Arrays.asList("id_topic", "type")));
        _indicesLives.add(new TableInfo.Index("index_lives_id_live", false, Arrays.asList("id_live")));
        _indicesLives.add(new TableInfo.Index("index_lives_name", false, Arrays.asList("name")));
        _indicesLives.add(new TableInfo.Index("index_lives_is_favorite", false, Arrays.asList("is_favorite")));
        final TableInfo _infoLives = new TableInfo("lives", _columnsLives, _foreignKeysLives, _indicesLives);
        // `TableInfo.read` queries the live file's columns, foreign keys and indexes, and `equals`
        // compares all of them. A missing index, for example, fails validation just as a wrong
        // column type does.
        final TableInfo _existingLives = TableInfo.read(db, "lives");
        if (!_infoLives.equals(_existingLives)) {
          return new RoomOpenHelper.ValidationResult(false, "lives(com.telnetia.app.db.LiveData).\n"
                  + " Expected:\n" + _infoLives + "\n"
                  + " Found:\n" + _existingLives);
        }
        // `topics` is checked only after `lives` passes, so a failure report names the first table
        // that differs.
        final HashMap<String, TableInfo.Column> _columnsTopics = new HashMap<String, TableInfo.Column>(5);
        _columnsTopics.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        _columnsTopics.put("id_topic", new TableInfo.Column("id_topic", "TEXT", false, 0, null, 1));
        _columnsTopics.put("name_topic", new TableInfo.Column("name_topic", "TEXT", false, 0, null, 1));
        _columnsTopics.put("img_url_topic", new TableInfo.Column("img_url_topic", "TEXT", false, 0, null, 1));
        _columnsTopics.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTopics = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTopics = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTopics = new TableInfo("topics", _columnsTopics, _foreignKeysTopics, _indicesTopics);
        final TableInfo _existingTopics = TableInfo.read(db, "topics");
        if (!_infoTopics.equals(_existingTopics)) {
          return new RoomOpenHelper.ValidationResult(false, "topics(com.telnetia.app.db.TopicData).\n"
                  + " Expected:\n" + _infoTopics + "\n"
                  + " Found:\n" + _existingTopics);
        }
        // The check succeeds only when both tables match exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e0e98efaed8bea1a6cdfc33fe0c8fd84", "df5330e81c76e5be7f43d9f64b93ba63");
    // The open helper is built from the caller's factory and file name, with the delegate above as
    // its callback. Creation, upgrade and open therefore all pass through that delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @NonNull
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Registers both table names so Room can tell observers when a write changes either table.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "lives","topics");
  }

  @Override
  public void clearAllTables() {
    // Clearing both tables runs in one transaction, so either both are emptied or neither is.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `lives`");
      _db.execSQL("DELETE FROM `topics`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends, moving the write-ahead log into the main
      // file. VACUUM then runs only when WAL is off, since it cannot run inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.isWriteAheadLoggingEnabled()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @NonNull
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Lists, for each DAO, the type converter classes its implementation declares it needs. Room
    // checks these against the converters registered with the database.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(LiveDao.class, LiveDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TopicDao.class, TopicDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public LiveDao liveDao() {
    // Double-checked creation: the unlocked read returns an existing DAO, and the check is
    // repeated under the lock so two threads cannot each create one.
    if (_liveDao != null) {
      return _liveDao;
    } else {
      synchronized(this) {
        if(_liveDao == null) {
          _liveDao = new LiveDao_Impl(this);
        }
        return _liveDao;
      }
    }
  }

  @Override
  public TopicDao topicDao() {
    if (_topicDao != null) {
      return _topicDao;
    } else {
      synchronized(this) {
        if(_topicDao == null) {
          _topicDao = new TopicDao_Impl(this);
        }
        return _topicDao;
      }
    }
  }
}
