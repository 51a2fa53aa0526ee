/*
 * Activity that only shows the activity_key_board layout and adds no behaviour of its own.
 */
package com.renrevia.statussaverpro;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class KeyBoard extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_board);
    }
}
