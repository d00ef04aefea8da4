/*
 * Holds a section index and a ViewPager reference for the tab pages. setIndex feeds mIndex, and
 * mText maps each new index to a "Hello world from section" string that observers of getText
 * receive. getViewPager returns null, with a debug log, until setViewPager has been called.
 */
package sticker.maker.cubiit.activities.ui.main;

import android.util.Log;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.viewpager.widget.ViewPager;

public class PageViewModel extends ViewModel {

    private MutableLiveData<Integer> mIndex = new MutableLiveData<>();
    private ViewPager viewPager;
    /**
     * The mapped value is computed only while mText has an active observer, and nothing is emitted
     * before the first setIndex.
     */
    private LiveData<String> mText = Transformations.map(mIndex, new Function<Integer, String>() {
        @Override
        public String apply(Integer input) {
            return "Hello world from section: " + input;
        }
    });

    public void setIndex(int index) {
        // setValue must be called on the main thread.
        mIndex.setValue(index);
    }

    public void setViewPager(ViewPager viewPager){
        this.viewPager = viewPager;
    }

    public ViewPager getViewPager() {
        if(viewPager !=null)
        return viewPager;
        else
            Log.d("PageViewModel", "getViewPager: must set viewPagerFirst" );
        return null;
    }

    public LiveData<String> getText() {
        return mText;
    }
}
