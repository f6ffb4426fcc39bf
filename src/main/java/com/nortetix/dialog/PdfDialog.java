/*
 * Builds an untitled dialog in its constructor whose WebView loads the named file from the app's
 * assets folder. It fills the whole screen and closes with its own button.
 */
package com.nortetix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.nortetix.rxdrone.R;

/**
 * Shows one of the html documents shipped in assets (user agreement, privacy policy).
 */
public class PdfDialog extends Dialog {

    public PdfDialog(Context context, String htmlFileName) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pdf);
        WebView webView = findViewById(R.id.pdf_dialog_web);
        webView.loadUrl("file:///android_asset/" + htmlFileName);
        findViewById(R.id.pdf_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Called after setContentView so the window fills the screen instead of wrapping its
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
