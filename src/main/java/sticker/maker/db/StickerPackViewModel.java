/*
 * Lets screens add a sticker pack row without using the database on the main thread. Inserts are
 * queued on one background thread, so they run one at a time in the order they were called.
 */
package sticker.maker.db;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StickerPackViewModel extends AndroidViewModel {
    private final StickersDAO stickersDAO;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public StickerPackViewModel(@NonNull Application application) {
        super(application);
        stickersDAO = StickerPacksDatabase.getInstance(application).stickersDAO();
    }

    public void insert(StickerPacksItem stickerPacksItem) {
        executor.execute(() -> stickersDAO.insert(stickerPacksItem));
    }
}
