/*
 * Takes the user's text and, on send, builds a mail intent with the app name and the feedback word
 * as subject and the text as body. It opens a chooser of mail apps and closes the screen; back
 * just closes it.
 */
package com.nortetix.rxdrone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Feedback: the user writes what happened and sends it with the phone's mail app.
 */
public class FeedbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        final EditText text = findViewById(R.id.feedback_text);
        findViewById(R.id.feedback_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bare mailto: URI carries no recipient, and ACTION_SENDTO with it matches only
                // apps that handle mail.
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.feedback));
                mail.putExtra(Intent.EXTRA_TEXT, text.getText().toString());
                startActivity(Intent.createChooser(mail, getString(R.string.send)));
                // The screen finishes right after the chooser opens, so the typed text is gone if
                // the user backs out of it.
                finish();
            }
        });
    }
}
