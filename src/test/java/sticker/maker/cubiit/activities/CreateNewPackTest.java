/*
 * Robolectric tests for the pack creation screen, whose built-in and gallery tabs drive a
 * ViewPager2. Both tests set the static StickerPacksManager.stickerPacksContainer directly, call
 * onSend to report a sent pack, and expect the pager to switch to the gallery tab. The gallery
 * list is reached through fragment tag "f1", the tag ViewPager2's FragmentStateAdapter gives the
 * fragment at position 1. Fresco is initialized before the activity is built in each test.
 */
package sticker.maker.cubiit.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sticker.maker.HomePacksTest;
import sticker.maker.R;
import sticker.maker.constants.Constants;
import sticker.maker.identities.StickerPacksContainer;
import sticker.maker.utils.StickerPacksManager;
import sticker.maker.whatsapp_api.StickerPack;

@RunWith(RobolectricTestRunner.class)
public class CreateNewPackTest {

    /**
     * Runs main-looper work due within one simulated second, enough for tab switches and page
     * changes to settle.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void twoTabsAndASentPackLandsInTheGallery() {
        Fresco.initialize(RuntimeEnvironment.getApplication());
        CreateNewPack activity = Robolectric.buildActivity(CreateNewPack.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        ViewPager2 pager = activity.findViewById(R.id.view_pager_new);
        assertEquals(2, tabs.getTabCount());
        assertEquals(activity.getString(R.string.tab_built_in), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.tab_gallery), tabs.getTabAt(1).getText().toString());

        // Selecting the gallery tab and then the first tab must leave the pager at page 0, so tab
        // selection drives the pager.
        tabs.getTabAt(1).select();
        idle();
        tabs.getTabAt(0).select();
        idle();
        assertEquals(0, pager.getCurrentItem());

        StickerPack pack = new StickerPack(".pack", "Cats", "orin", "tray.png", "", "", "", "");
        // The container holds only the sent pack, so the gallery must list exactly one item.
        StickerPacksManager.stickerPacksContainer = new StickerPacksContainer("", "", Collections.singletonList(pack));
        // onSend must move both the pager and the tab strip to position 1.
        activity.onSend(pack);
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, tabs.getSelectedTabPosition());
        RecyclerView gallery = activity.getSupportFragmentManager().findFragmentByTag("f1").requireView()
                .findViewById(R.id.recyler_view_create_new_pack_gallery);
        assertEquals(1, gallery.getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "w100dp-h600dp")
    public void aOnePreviewGalleryDeletesTheChosenPackAfterASendAndKeepsOneDivider() throws Exception {
        Fresco.initialize(RuntimeEnvironment.getApplication());
        StickerPack older = new StickerPack(".older", "Older", "orin", "tray.png", "", "", "", "");
        StickerPack newer = new StickerPack(".newer", "Newer", "orin", "tray.png", "", "", "", "");
        // Only the newer pack gets a directory, built as the stickers path plus its identifier,
        // holding one webp file.
        File dir = new File(Constants.STICKERS_DIRECTORY_PATH + newer.identifier);
        dir.mkdirs();
        new File(dir, "1.webp").createNewFile();
        StickerPacksManager.stickerPacksContainer = new StickerPacksContainer("", "", Arrays.asList(older, newer));
        ActivityController<CreateNewPack> controller = Robolectric.buildActivity(CreateNewPack.class).setup();
        CreateNewPack activity = controller.get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        StickerPack sent = new StickerPack(".sent", "Sent", "orin", "tray.png", "", "", "", "");
        // The sent pack is added to the container before onSend, so the gallery rebuilt afterwards
        // holds three packs.
        StickerPacksManager.stickerPacksContainer.addStickerPack(sent);
        activity.onSend(sent);
        idle();
        RecyclerView gallery = activity.getSupportFragmentManager().findFragmentByTag("f1").requireView()
                .findViewById(R.id.recyler_view_create_new_pack_gallery);
        // the "Newer" row, bound at 0 before the send
        HomePacksTest.deleteRow(activity, gallery, 1);
        // Names are collected in container order. Older and Sent remaining shows that deleting row
        // 1 removed Newer, not the sent pack.
        List<String> names = new ArrayList<>();
        for (StickerPack pack : StickerPacksManager.stickerPacksContainer.getStickerPacks()) names.add(pack.name);
        assertEquals(Arrays.asList("Older", "Sent"), names);

        // Pausing and resuming reruns the gallery's resume-time setup, and exactly one item
        // decoration must remain afterwards.
        controller.pause().resume();
        idle();
        assertEquals(1, gallery.getItemDecorationCount());
    }
}
