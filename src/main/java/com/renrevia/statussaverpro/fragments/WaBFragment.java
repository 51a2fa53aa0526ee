/*
 * Hosts a banner ad above a tabbed pager whose pages come from WaBTabAdapter, and
 * setupWithViewPager keeps the tab strip in step with the pager. The ad listener hides the banner
 * when a load fails and shows it when an ad arrives, so a failed ad takes no layout space.
 */
package com.renrevia.statussaverpro.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.renrevia.statussaverpro.R;
import com.renrevia.statussaverpro.adapter.WaBTabAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

public class WaBFragment extends Fragment {

    private static final String TAG = "WaBFragment";
    private AdView mAdView;
    private String fileDestination;
    private TabLayout statusTab;
    String path;
    public static final String myPref = "preferenceName";
    private String action;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;


    public static WaBFragment newInstance() {

        return new WaBFragment();

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wa_b, container, false);
        mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        ViewPager viewPager = view.findViewById(R.id.bviewPager);
        // The child fragment manager ties the page fragments to this fragment's lifecycle instead
        // of the activity's.
        WaBTabAdapter adapter = new WaBTabAdapter(getChildFragmentManager());
        // A limit of 2 keeps up to two pages alive on each side of the current one, so switching
        // between nearby tabs does not recreate them.
        viewPager.setOffscreenPageLimit(2);

        viewPager.setAdapter(adapter);
        statusTab = view.findViewById(R.id.bstatus_tabs);
        statusTab.setupWithViewPager(viewPager);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {

                // GONE, rather than INVISIBLE, also frees the space the banner took up.
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {

                mAdView.setVisibility(View.VISIBLE);
            }
        });
        return view;
    }


}
