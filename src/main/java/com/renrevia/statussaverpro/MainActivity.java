package com.renrevia.statussaverpro;

import android.os.Bundle;

import androidx.appcompat.app.o;

/**
 * Only shows activity_main; it has no logic.
 */
public class MainActivity extends o {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
