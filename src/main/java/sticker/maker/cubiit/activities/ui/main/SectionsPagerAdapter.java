/*
 * Supplies the two pages of a ViewPager2: page 0 is a BuiltInStickerFragment and page 1 a
 * GalleryFragment.
 */
package sticker.maker.cubiit.activities.ui.main;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import sticker.maker.cubiit.fragments.ready.BuiltInStickerFragment;

public class SectionsPagerAdapter extends FragmentStateAdapter {

    public SectionsPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Any position other than 0 yields a new GalleryFragment.
        if (position == 0) {
            return new BuiltInStickerFragment();
        } else {
            return new GalleryFragment();
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at two, so createFragment is only ever asked for positions 0 and 1.
        return 2;
    }
}
