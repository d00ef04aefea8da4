/*
 * The concrete Room database behind StickerPacksDatabase. On a new file it creates the
 * sticker_packs table and Room's master table. It registers sticker_packs with the invalidation
 * tracker so that LiveData queries refresh after writes, and it hands out one lazily built DAO.
 * createOpenHelper plugs a RoomOpenHelper delegate into the SQLite open helper factory taken from
 * the configuration. The delegate's hooks run on create, open and destructive migration, and
 * forward to any callbacks registered on the builder.
 */
package sticker.maker.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StickerPacksDatabase_Impl extends StickerPacksDatabase {
  // volatile so the unlocked first read in stickersDAO sees a fully built DAO that another thread
  // published.
  private volatile StickersDAO _stickersDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 1 must match the @Database version. The two trailing strings are the
    // identity and legacy hashes that are checked against room_master_table on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names and types must match StickerPacksItem's @ColumnInfo names; the boolean
        // isWhitelist is stored as a NOT NULL INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sticker_packs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `identifier` TEXT, `pack_name` TEXT, `auther_name` TEXT, `androidLink` TEXT, `iosLink` TEXT, `licence` TEXT, `agreement` TEXT, `pubEmail` TEXT, `pubWebsite` TEXT, `isWhitelist` INTEGER NOT NULL, `packs_path` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room compares this hash on every open, so it must match the one passed below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cadd88a391e3892d61e1182b1e489017')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `sticker_packs`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the open database for RoomDatabase and sets up the invalidation tracker on it
        // before any registered onOpen callback runs.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }
    }, "cadd88a391e3892d61e1182b1e489017", "cadd88a391e3892d61e1182b1e489017");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only sticker_packs is tracked; there are no views or shadow tables, hence the empty maps.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "sticker_packs");
  }

  @Override
  public void clearAllTables() {
    // Clearing all rows is refused on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `sticker_packs`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint runs, and then VACUUM when no
      // transaction is open, so the freed space leaves the file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public StickersDAO stickersDAO() {
    // Double-checked locking: once built, the DAO is returned without taking the lock.
    if (_stickersDAO != null) {
      return _stickersDAO;
    } else {
      synchronized(this) {
        if(_stickersDAO == null) {
          _stickersDAO = new StickersDAO_Impl(this);
        }
        return _stickersDAO;
      }
    }
  }
}
