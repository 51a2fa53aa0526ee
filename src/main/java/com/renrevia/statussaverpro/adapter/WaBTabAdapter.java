/*
 * Supplies the three tabs of a pager, for images, videos and saved items. Each position gets a
 * newly created fragment and takes its title from the tabs array.
 */
package com.renrevia.statussaverpro.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renrevia.statussaverpro.fragments.SavedBFragment;
import com.renrevia.statussaverpro.fragments.WaBImagesFragment;
import com.renrevia.statussaverpro.fragments.WaBVideosFragment;

public class WaBTabAdapter extends FragmentPagerAdapter {
    int Pos;
    /**
     * Must equal the length of tabs, since getPageTitle indexes that array directly.
     */
    Integer tabNumber = 3;
    String[] tabs = {"Images", "Videos", "Saved"};

    public WaBTabAdapter(FragmentManager fm) {

        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new WaBImagesFragment();
            case 1:
                return new WaBVideosFragment();
            case 2:
                return new SavedBFragment();


        }
        // Positions outside 0–2 give null; because getCount returns 3, the pager does not request
        // them.
        return null;
    }

    @Override
    public int getCount() {
        return tabNumber;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }


}
