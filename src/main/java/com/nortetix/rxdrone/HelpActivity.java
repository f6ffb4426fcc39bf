package com.nortetix.rxdrone;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The camera drone's help screen: the instructions shipped in assets.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl("file:///android_asset/help.html");
    }
}
