/*
 * Stores sticker pack records in the sticker_packs table of a Room database and serves them back
 * as an observable list. The constructor builds one statement holder per kind of write: insert,
 * delete by id, full-row update and delete-all. Each holder pairs a SQL string with code that
 * binds an item's fields to the placeholders by position. Each write method runs its statement
 * inside its own transaction on the one RoomDatabase passed in. getStickerPacksList returns
 * LiveData that re-runs its query and rebuilds the whole list whenever a write invalidates the
 * sticker_packs table.
 */
package sticker.maker.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StickersDAO_Impl implements StickersDAO {
  // Shared by every statement and by the LiveData query; all transactions and invalidation notices
  // go through it.
  private final RoomDatabase __db;

  // The placeholders are bound in createQuery's column order, so adding, removing or reordering a
  // column means changing both the SQL and every index in bind together.
  private final EntityInsertionAdapter<StickerPacksItem> __insertionAdapterOfStickerPacksItem;

  private final EntityDeletionOrUpdateAdapter<StickerPacksItem> __deletionAdapterOfStickerPacksItem;

  private final EntityDeletionOrUpdateAdapter<StickerPacksItem> __updateAdapterOfStickerPacksItem;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllStickers;

  public StickersDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    // nullif(?, 0) turns an id of 0 into NULL, which lets an integer primary key take its next
    // value. An unsaved item with id 0 gets a key from the database, while a nonzero id is written
    // as given. OR IGNORE makes a row that breaks a constraint be skipped without an exception,
    // leaving the table unchanged.
    this.__insertionAdapterOfStickerPacksItem = new EntityInsertionAdapter<StickerPacksItem>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `sticker_packs` (`id`,`identifier`,`pack_name`,`auther_name`,`androidLink`,`iosLink`,`licence`,`agreement`,`pubEmail`,`pubWebsite`,`isWhitelist`,`packs_path`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StickerPacksItem value) {
        stmt.bindLong(1, value.getId());
        if (value.getIdentifier() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIdentifier());
        }
        if (value.getPackName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPackName());
        }
        if (value.getAutherName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAutherName());
        }
        if (value.getAndrodiLink() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAndrodiLink());
        }
        if (value.getIosLink() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getIosLink());
        }
        if (value.getLicence() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLicence());
        }
        if (value.getAgreement() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAgreement());
        }
        if (value.getPublisherEmail() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPublisherEmail());
        }
        if (value.getPublisherWebsite() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPublisherWebsite());
        }
        // The boolean is stored as an integer: true becomes 1 and false becomes 0, matching the
        // nonzero test used when reading rows back.
        final int _tmp;
        _tmp = value.isWhiteList() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        if (value.getPackPath() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPackPath());
        }
      }
    };
    // Only the id is bound, so an item is deleted by key alone and its other fields are ignored;
    // an id with no row deletes nothing.
    this.__deletionAdapterOfStickerPacksItem = new EntityDeletionOrUpdateAdapter<StickerPacksItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `sticker_packs` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StickerPacksItem value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // OR ABORT makes a constraint conflict abort the statement and surface as an exception rather
    // than being skipped. Every column is rewritten from the item, so null fields overwrite stored
    // values with NULL.
    this.__updateAdapterOfStickerPacksItem = new EntityDeletionOrUpdateAdapter<StickerPacksItem>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `sticker_packs` SET `id` = ?,`identifier` = ?,`pack_name` = ?,`auther_name` = ?,`androidLink` = ?,`iosLink` = ?,`licence` = ?,`agreement` = ?,`pubEmail` = ?,`pubWebsite` = ?,`isWhitelist` = ?,`packs_path` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StickerPacksItem value) {
        stmt.bindLong(1, value.getId());
        if (value.getIdentifier() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIdentifier());
        }
        if (value.getPackName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPackName());
        }
        if (value.getAutherName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAutherName());
        }
        if (value.getAndrodiLink() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAndrodiLink());
        }
        if (value.getIosLink() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getIosLink());
        }
        if (value.getLicence() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLicence());
        }
        if (value.getAgreement() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAgreement());
        }
        if (value.getPublisherEmail() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPublisherEmail());
        }
        if (value.getPublisherWebsite() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPublisherWebsite());
        }
        final int _tmp;
        _tmp = value.isWhiteList() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        if (value.getPackPath() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPackPath());
        }
        // The 13th placeholder is the WHERE key. Index 1 sets id to the same value, so the key
        // itself never changes through this path.
        stmt.bindLong(13, value.getId());
      }
    };
    // The delete-all statement is prepared once and shared. It has to be acquired and released
    // around each use.
    this.__preparedStmtOfDeleteAllStickers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sticker_packs";
        return _query;
      }
    };
  }

  @Override
  public void insert(final StickerPacksItem stickerPacks) {
    // Room refuses to run this blocking call inside a coroutine-suspending transaction, so the
    // check comes before any work.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStickerPacksItem.insert(stickerPacks);
      // Without this call endTransaction rolls the insert back. If insert throws, the call is
      // skipped and nothing is kept.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final StickerPacksItem stickerPacks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the item's id and runs the DELETE inside the transaction opened just above.
      __deletionAdapterOfStickerPacksItem.handle(stickerPacks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final StickerPacksItem stickerPacks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE; an item whose id matches no row changes nothing.
      __updateAdapterOfStickerPacksItem.handle(stickerPacks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllStickers() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction so that the finally block can release it
    // after endTransaction, whether or not the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllStickers.acquire();
    __db.beginTransaction();
    try {
      // Removes every row. Observers of getStickerPacksList then receive an empty list.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllStickers.release(_stmt);
    }
  }

  @Override
  public LiveData<List<StickerPacksItem>> getStickerPacksList() {
    // Rows come back in ascending id order, so items appear in the order the database assigned
    // their ids.
    final String _sql = "SELECT * FROM sticker_packs ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Callable is re-run each time sticker_packs is invalidated by a write, and the new list
    // is delivered to observers. The false argument means the query is not wrapped in a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"sticker_packs"}, false, new Callable<List<StickerPacksItem>>() {
      @Override
      public List<StickerPacksItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run. A missing column throws here,
          // before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfPackName = CursorUtil.getColumnIndexOrThrow(_cursor, "pack_name");
          final int _cursorIndexOfAutherName = CursorUtil.getColumnIndexOrThrow(_cursor, "auther_name");
          final int _cursorIndexOfAndrodiLink = CursorUtil.getColumnIndexOrThrow(_cursor, "androidLink");
          final int _cursorIndexOfIosLink = CursorUtil.getColumnIndexOrThrow(_cursor, "iosLink");
          final int _cursorIndexOfLicence = CursorUtil.getColumnIndexOrThrow(_cursor, "licence");
          final int _cursorIndexOfAgreement = CursorUtil.getColumnIndexOrThrow(_cursor, "agreement");
          final int _cursorIndexOfPublisherEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "pubEmail");
          final int _cursorIndexOfPublisherWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "pubWebsite");
          final int _cursorIndexOfIsWhiteList = CursorUtil.getColumnIndexOrThrow(_cursor, "isWhitelist");
          final int _cursorIndexOfPackPath = CursorUtil.getColumnIndexOrThrow(_cursor, "packs_path");
          // Capacity is set from the row count; an empty table yields an empty list, not null.
          final List<StickerPacksItem> _result = new ArrayList<StickerPacksItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpIdentifier;
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmpIdentifier = null;
            } else {
              _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
            }
            final String _tmpPackName;
            if (_cursor.isNull(_cursorIndexOfPackName)) {
              _tmpPackName = null;
            } else {
              _tmpPackName = _cursor.getString(_cursorIndexOfPackName);
            }
            final String _tmpAutherName;
            if (_cursor.isNull(_cursorIndexOfAutherName)) {
              _tmpAutherName = null;
            } else {
              _tmpAutherName = _cursor.getString(_cursorIndexOfAutherName);
            }
            final String _tmpAndrodiLink;
            if (_cursor.isNull(_cursorIndexOfAndrodiLink)) {
              _tmpAndrodiLink = null;
            } else {
              _tmpAndrodiLink = _cursor.getString(_cursorIndexOfAndrodiLink);
            }
            final String _tmpIosLink;
            if (_cursor.isNull(_cursorIndexOfIosLink)) {
              _tmpIosLink = null;
            } else {
              _tmpIosLink = _cursor.getString(_cursorIndexOfIosLink);
            }
            final String _tmpLicence;
            if (_cursor.isNull(_cursorIndexOfLicence)) {
              _tmpLicence = null;
            } else {
              _tmpLicence = _cursor.getString(_cursorIndexOfLicence);
            }
            final String _tmpAgreement;
            if (_cursor.isNull(_cursorIndexOfAgreement)) {
              _tmpAgreement = null;
            } else {
              _tmpAgreement = _cursor.getString(_cursorIndexOfAgreement);
            }
            final String _tmpPublisherEmail;
            if (_cursor.isNull(_cursorIndexOfPublisherEmail)) {
              _tmpPublisherEmail = null;
            } else {
              _tmpPublisherEmail = _cursor.getString(_cursorIndexOfPublisherEmail);
            }
            final String _tmpPublisherWebsite;
            if (_cursor.isNull(_cursorIndexOfPublisherWebsite)) {
              _tmpPublisherWebsite = null;
            } else {
              _tmpPublisherWebsite = _cursor.getString(_cursorIndexOfPublisherWebsite);
            }
            final boolean _tmpIsWhiteList;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsWhiteList);
            _tmpIsWhiteList = _tmp != 0;
            final String _tmpPackPath;
            if (_cursor.isNull(_cursorIndexOfPackPath)) {
              _tmpPackPath = null;
            } else {
              _tmpPackPath = _cursor.getString(_cursorIndexOfPackPath);
            }
            // The constructor takes every column except id, so the key is set afterwards with
            // setId. Nullable text columns pass through as null.
            final StickerPacksItem _item = new StickerPacksItem(_tmpIdentifier,_tmpPackName,_tmpAutherName,_tmpAndrodiLink,_tmpIosLink,_tmpLicence,_tmpAgreement,_tmpPublisherEmail,_tmpPublisherWebsite,_tmpIsWhiteList,_tmpPackPath);
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when mapping a row throws.
          _cursor.close();
        }
      }

      // The one RoomSQLiteQuery is reused by every re-run of call, so it goes back to Room's pool
      // only when this Callable is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Empty because every column maps to a String, int, long or boolean, none of which needs a type
  // converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
