/*
 * Hosts a two-tab pager of built-in and gallery pages and passes packs from one to the other.
 * onCreate connects the pager to SectionsPagerAdapter and labels the tabs through
 * TabLayoutMediator. When a page reports a pack through OnSendToGalleryListener.onSend, the
 * activity finds the gallery fragment by its tag, hands the pack to it and switches to that tab.
 */
package sticker.maker.cubiit.activities;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

import sticker.maker.R;
import sticker.maker.cubiit.activities.ui.main.GalleryFragment;
import sticker.maker.cubiit.activities.ui.main.OnSendToGalleryListener;
import sticker.maker.cubiit.activities.ui.main.PageViewModel;
import sticker.maker.cubiit.activities.ui.main.SectionsPagerAdapter;
import sticker.maker.whatsapp_api.StickerPack;

public class CreateNewPack extends AppCompatActivity implements OnSendToGalleryListener {
    private Toolbar toolbar;
    private TabLayout tabs;
    PageViewModel pageViewModel;
    /**
     * Static, so it is shared by every instance of this activity and kept across recreation;
     * onSend sets it to 1 after a pack is delivered.
     */
    private static int lastItem;
    ViewPager2 viewPager;

    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_pack);
        pageViewModel = new ViewModelProvider(this).get(PageViewModel.class);
        viewPager = findViewById(R.id.view_pager_new);
        tabs = findViewById(R.id.tabs);
        viewPager.setAdapter(new SectionsPagerAdapter(this));
        new TabLayoutMediator(tabs, viewPager, (tab, position) ->
                tab.setText(position == 0 ? R.string.tab_built_in : R.string.tab_gallery)).attach();
    }

    @Override
    public void onSend(StickerPack stickerPack) {
        Log.d("TAG1_", "onSend: ");
        // Looks up page 1 by the "f<position>" tag the pager adapter gives its fragments. Before
        // that page has been created, the pack is silently dropped.
        Fragment pag = getSupportFragmentManager().findFragmentByTag("f" + 1);
        if(pag!=null) {
            Log.d("TAG1", "onSend: pag is not null");
            // Throws ClassCastException if the fragment at page 1 is not a GalleryFragment.
            GalleryFragment  gale = (GalleryFragment) pag;
            Log.d("TAG1-", "onSend:gale " + gale);
            gale.onResieved(stickerPack);
            lastItem = 1;
            // The pack is handed over before the switch, so the gallery page already holds it when
            // it comes into view.
            viewPager.setCurrentItem(1);
            tabs.setScrollPosition(1, 0f, true);
        }
    }
}
