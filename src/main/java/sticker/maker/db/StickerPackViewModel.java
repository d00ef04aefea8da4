package sticker.maker.db;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

public class StickerPackViewModel extends AndroidViewModel {

    public StickerPackViewModel(@NonNull Application application) {
        super(application);
    }

    public void insert(StickerPacksItem stickerPacksItem) {
        throw new UnsupportedOperationException("issue 6");
    }
}
