package com.nortetix.rxdrone;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page named by the "protocol_url" extra (the user service protocol).
 */
public class UserAgreementActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // links open here, not in a browser
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // The caller gives the full URL in protocol_url.
        webView.loadUrl(getIntent().getStringExtra("protocol_url"));
    }
}
