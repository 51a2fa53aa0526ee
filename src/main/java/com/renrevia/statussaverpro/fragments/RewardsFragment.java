/*
 * Shows the rewards screen and starts GameActivity when its one button is tapped; the fragment
 * keeps no other state.
 */
package com.renrevia.statussaverpro.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.renrevia.statussaverpro.GameActivity;
import com.renrevia.statussaverpro.R;

public class RewardsFragment extends Fragment {
   Button PlayForRewardsBtn;

    public RewardsFragment() {
    }

    public static Fragment newInstance() {
        return new RewardsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_rewards, container, false);
        // The button is looked up on the root that was just inflated, because getView() does not
        // return that view until onCreateView has returned it.
        PlayForRewardsBtn = rootView.findViewById(R.id.btn_play_for_rewards);
        PlayForRewardsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is started from the context this fragment is attached to when the
                // tap happens.
                startActivity(new Intent(getContext(),GameActivity.class));
            }
        });

        return rootView;
    }



}
