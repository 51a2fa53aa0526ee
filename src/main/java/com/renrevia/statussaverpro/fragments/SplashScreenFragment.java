/*
 * Shows a static full-screen splash layout as a dialog. Its only logic is choosing the dialog
 * style before the view is built.
 */
package com.renrevia.statussaverpro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.renrevia.statussaverpro.R;

public class SplashScreenFragment extends DialogFragment {




    public SplashScreenFragment() {
        // Required empty public constructor
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is created, for FullscreenDialogTheme
        // to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenDialogTheme);
    }


    public static SplashScreenFragment newInstance() {

        return new SplashScreenFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_splash_screen, container, false);


        return rootView;
    }


}
