package com.renrevia.statussaverpro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.renrevia.statussaverpro.R;

/**
 * Dialog telling the user that the account they tried to log in to has been removed.
 */
public class RemovedAccountDialogFragment extends DialogFragment {

    public static RemovedAccountDialogFragment newInstance() {

        RemovedAccountDialogFragment removedAccountDialogFragment = new RemovedAccountDialogFragment();
        return removedAccountDialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_removed_account, container, false);

        Button ok = (Button) rootView.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return rootView;
    }
}
