/*
 * Supplies the three tabs of a pager, for images, videos and saved items. getItem creates a new
 * fragment for each position, and getPageTitle reads the label from the tabs array at the same
 * index.
 */
package com.renrevia.statussaverpro.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renrevia.statussaverpro.fragments.WaImagesFragment;
import com.renrevia.statussaverpro.fragments.WaSavedFragment;
import com.renrevia.statussaverpro.fragments.WaVideosFragment;

public class WaTabAdapter extends FragmentPagerAdapter {
    int Pos;
    /**
     * Must equal the length of tabs, since getPageTitle indexes that array without a bounds check.
     */
    Integer tabNumber = 3;

    String[] tabs = {"Images", "Videos", "Saved"};

    public WaTabAdapter(FragmentManager fm) {

        super(fm);

        getItem(Pos);
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new WaImagesFragment();
            case 1:
                return new WaVideosFragment();
            case 2:
                return new WaSavedFragment();


        }
        // Any position other than 0, 1 or 2 gives null; because getCount returns 3, the pager does
        // not ask for one.
        return null;
    }

    @Override
    public int getCount() {
        return tabNumber;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An index outside 0–2 throws ArrayIndexOutOfBoundsException.
        return tabs[position];
    }


}
