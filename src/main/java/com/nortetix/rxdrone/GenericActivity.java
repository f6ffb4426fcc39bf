/*
 * Accepts only the media viewer tag and finishes at once for any other. It reads the list of paths
 * and the starting position, then shows one item at a time. showItem picks the VideoView or the
 * ImageView by the file's extension and hides the other; prev and next move one step, stopping at
 * either end without wrapping. Playback pauses when the screen goes to the background.
 */
package com.nortetix.rxdrone;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Hosts a screen chosen by "key_fragment_tag" with its arguments in the Bundle "key_data".
 * Tag 7 is the media viewer: it shows the photo or video file at "position" of "path_list" and
 * pages through the list (its callers give file paths: "uri_state" false).
 */
public class GenericActivity extends Activity implements View.OnClickListener {
    private static final int TAG_MEDIA_VIEWER = 7;

    private ArrayList<String> mPaths;
    private int mPosition;
    private ImageView mImage;
    private VideoView mVideo;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("key_fragment_tag", -1) != TAG_MEDIA_VIEWER) {
            finish();
            return;
        }
        // The Bundle and its path_list are used without a null check, so both must be present.
        Bundle data = getIntent().getBundleExtra("key_data");
        mPaths = data.getStringArrayList("path_list");
        // a position outside the list shows the first item
        mPosition = data.getInt("position", 0);
        if (mPosition < 0 || mPosition >= mPaths.size()) {
            mPosition = 0;
        }
        setContentView(R.layout.activity_generic);
        mImage = findViewById(R.id.generic_image);
        mVideo = findViewById(R.id.generic_video);
        // Gives the video on-screen play, pause and seek controls.
        mVideo.setMediaController(new MediaController(this));
        mTitle = findViewById(R.id.generic_title);
        findViewById(R.id.generic_prev).setOnClickListener(this);
        findViewById(R.id.generic_next).setOnClickListener(this);
        showItem();
    }

    @Override
    public void onClick(View v) {
        // Any button other than next counts as prev.
        int step = v.getId() == R.id.generic_next ? 1 : -1;
        int next = mPosition + step;
        // At the ends the tap does nothing: at position 0, prev gives -1, which is ignored.
        if (next >= 0 && next < mPaths.size()) {
            mPosition = next;
            showItem();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mVideo stays null when onCreate finished early for another tag.
        if (mVideo != null) {
            mVideo.pause();
        }
    }

    private void showItem() {
        String path = mPaths.get(mPosition);
        // For position 2 in a list of ten this reads "3/10  " followed by the file name.
        mTitle.setText((mPosition + 1) + "/" + mPaths.size() + "  " + new File(path).getName());
        // Stops the previous video before every switch, also when the next item is a photo.
        mVideo.stopPlayback();
        if (isVideo(path)) {
            // Drops the old picture so its bitmap is not kept while the view is hidden.
            mImage.setImageDrawable(null);
            mImage.setVisibility(View.GONE);
            mVideo.setVisibility(View.VISIBLE);
            mVideo.setVideoPath(path);
            mVideo.start();
        } else {
            mVideo.setVisibility(View.GONE);
            mImage.setVisibility(View.VISIBLE);
            // null (no picture) when the file cannot be decoded
            mImage.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }

    private boolean isVideo(String path) {
        // Locale.US keeps lowercasing independent of the phone's language, so "CLIP.MP4" matches
        // ".mp4". Any other extension is shown as a picture.
        String lower = path.toLowerCase(Locale.US);
        return lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".mkv")
                || lower.endsWith(".avi") || lower.endsWith(".mov");
    }
}
