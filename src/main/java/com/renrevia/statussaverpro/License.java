/*
 * Screen that shows the privacy policy page bundled in the app's assets, loaded into a WebView in
 * the activity_license layout.
 */
package com.renrevia.statussaverpro;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class License extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        WebView mWeb=findViewById(R.id.webView);
        mWeb.loadUrl("file:///android_asset/privacy_policy.html");
    }
}
