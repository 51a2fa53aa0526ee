package com.renrevia.statussaverpro.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.renrevia.statussaverpro.R;

/**
 * Dialog telling the user that the account they tried to log in to has been removed.
 */
public class RemovedAccountDialogFragment extends DialogFragment {

    public static RemovedAccountDialogFragment newInstance() {

        return new RemovedAccountDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.removed_account_title)
                .setMessage(R.string.removed_account_message)
                .setPositiveButton("OK", null)
                .create();
    }
}
