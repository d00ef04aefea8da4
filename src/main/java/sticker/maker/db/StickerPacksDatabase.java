/*
 * A Room database with the single sticker_packs table, stored in a file named
 * sticker_packs_database.
 */
package sticker.maker.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {StickerPacksItem.class}, version = 1)
public abstract class StickerPacksDatabase extends RoomDatabase {
    private static StickerPacksDatabase instance;

    public abstract StickersDAO stickersDAO();

    // synchronized ensures concurrent first calls build only one instance. The application context
    // is used so the instance does not hold on to an activity.
    public static synchronized StickerPacksDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(),
                    StickerPacksDatabase.class, "sticker_packs_database").build();
        }
        return instance;
    }
}
