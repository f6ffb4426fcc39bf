/*
 * Offers a photos button and a videos button. A tap closes the dialog and starts AlbumListActivity
 * with true for photos and false otherwise.
 */
package com.nortetix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.nortetix.rxdrone.R;
import com.videooperate.activity.AlbumListActivity;

/**
 * The home screen's album button: opens the phone's album on its photos or on its videos.
 */
public class RxAlbumDialog extends Dialog implements View.OnClickListener {

    public RxAlbumDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rx_album);
        findViewById(R.id.rx_album_photos).setOnClickListener(this);
        findViewById(R.id.rx_album_videos).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Any clicked view other than the photos button, here only the videos button, opens the
        // videos side.
        AlbumListActivity.start(getContext(), v.getId() == R.id.rx_album_photos);
    }
}
