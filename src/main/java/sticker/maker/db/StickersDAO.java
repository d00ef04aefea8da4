/*
 * Room implements these against sticker_packs. Insert, delete and update run on the caller's
 * thread. The list query returns LiveData that Room fills off the main thread and refreshes after
 * each write to the table.
 */
package sticker.maker.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface StickersDAO {
    /**
     * IGNORE: an insert whose id already exists is skipped without an error.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(StickerPacksItem stickerPacks);

    @Delete
    void delete(StickerPacksItem stickerPacks);

    @Update
    void update(StickerPacksItem stickerPacks);

    @Query("DELETE FROM sticker_packs")
    void deleteAllStickers();

    @Query("SELECT * FROM sticker_packs ORDER BY id ASC")
    LiveData<List<StickerPacksItem>> getStickerPacksList();
}
