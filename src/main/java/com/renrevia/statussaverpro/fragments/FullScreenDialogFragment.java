/*
 * Shows a full-screen list of countries built from two string arrays and returns the user's choice
 * to whoever registered a Callback. onCreate applies the full-screen dialog style. onCreateView
 * fills mUploadCountry and hands it to CountriesAdapter, with this fragment as the click listener.
 * OnMessageClick looks up the tapped row in that same list, reports it and then dismisses the
 * dialog. setCallback has to be called before any row is tapped, because the click passes its
 * result straight to callback.
 */
package com.renrevia.statussaverpro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrevia.statussaverpro.R;
import com.renrevia.statussaverpro.adapter.CountriesAdapter;
import com.renrevia.statussaverpro.upload.UploadCountries;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen list of countries with their dialling codes. A tap on a row passes the country's
 * name and code back through Callback and closes the dialog.
 */
public class FullScreenDialogFragment extends DialogFragment implements CountriesAdapter.OnMessageListener {
    private List<UploadCountries> mUploadCountry;

    public static FullScreenDialogFragment newInstance() {

        return new FullScreenDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built; a call made after the dialog
        // exists would have no effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_full_screen_dialog, container, false);

        RecyclerView mRecyclerView = rootView.findViewById(R.id.countries_recycler_view);
        mUploadCountry = new ArrayList<>();
        // The names and codes are two parallel arrays: entry i of one belongs to entry i of the other.
        String[] countries = getResources().getStringArray(R.array.countries);
        String[] codes = getResources().getStringArray(R.array.country_codes);
        // The loop runs over countries, so country_codes needs at least as many entries as
        // countries.
        for (int i = 0; i < countries.length; i++) {
            mUploadCountry.add(new UploadCountries(countries[i], codes[i]));
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(new CountriesAdapter(getContext(), mUploadCountry, this));

        return rootView;
    }

    @Override
    public void OnMessageClick(int position, View v) {
        // position comes from the adapter over mUploadCountry, so it indexes this same list.
        UploadCountries picked = mUploadCountry.get(position);
        callback.onCountryClick(picked.country, picked.code);
        // The callback runs first and the dialog closes afterwards, so one tap both reports the
        // choice and closes the picker.
        dismiss();
    }

    public interface Callback {
        void onCountryClick(String countryName, String countryCode);
    }

    /**
     * Stays null until setCallback is called, and as a plain field it is not kept with the
     * fragment's saved state.
     */
    private Callback callback;
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
