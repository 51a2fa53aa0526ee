/*
 * Hosts the WhatsApp status tabs under a banner ad. onCreateView inflates the layout, starts an ad
 * request, fills the ViewPager with a WaTabAdapter, and binds the TabLayout to that pager so tab
 * titles and swipes stay in step. The ad listener keeps the banner hidden when the request fails
 * and shows it once an ad arrives, so a failed ad takes no space.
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
import com.renrevia.statussaverpro.adapter.WaTabAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

public class WaFragment extends Fragment {

    private TabLayout statusTab;
    private AdView mAdView;

    private static final String TAG = "WaFragment";

    public static final String myPref = "preferenceName";
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private String fileDestination;
    private String action;
    String path;

    public WaFragment() {
        // Required empty public constructor
    }


    /**
     * Factory with no arguments; it only calls the empty constructor, which the framework also
     * uses when it recreates the fragment.
     */
    public static WaFragment newInstance() {
        return new WaFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_wa, container, false);
        mAdView = v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        ViewPager viewPager = v.findViewById(R.id.viewPager);
        // The child fragment manager is used because the tab pages are nested inside this
        // fragment, so their lifecycle follows this fragment rather than the activity.
        viewPager.setAdapter(new WaTabAdapter(getChildFragmentManager()));

        statusTab = v.findViewById(R.id.status_tabs);
        // setupWithViewPager takes the tab titles from the pager's adapter, so the adapter has to
        // be set before this call.
        statusTab.setupWithViewPager(viewPager);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad is loaded.
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        return v;
    }



}
