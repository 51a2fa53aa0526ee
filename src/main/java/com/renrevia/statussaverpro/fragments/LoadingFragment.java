/*
 * Shows a fixed loading layout and has no logic of its own; the view is inflated on each
 * onCreateView call and nothing is bound to it.
 */
package com.renrevia.statussaverpro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renrevia.statussaverpro.R;

public class LoadingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout of this fragment
        return inflater.inflate(R.layout.fragment_loading, container, false);
    }
}
