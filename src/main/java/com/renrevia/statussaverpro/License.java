package com.renrevia.statussaverpro;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.o;

public class License extends o {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        WebView mWeb=(WebView) findViewById(R.id.webView);
        mWeb.loadUrl("file:///android_asset/privacy_policy.html");
    }
}
