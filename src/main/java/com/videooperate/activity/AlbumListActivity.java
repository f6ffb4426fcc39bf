package com.videooperate.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortetix.rxdrone.GenericActivity;
import com.nortetix.rxdrone.R;
import com.videooperate.service.ScanLocationService;

import java.io.File;
import java.util.ArrayList;

/**
 * The phone's album: the photos or the videos in the camera folder, as the local scan found
 * them. A tap opens the file in the viewer (GenericActivity), which can page through the rest.
 */
public class AlbumListActivity extends Activity {
    private static final String EXTRA_PHOTO = "is_photo";
    private ArrayAdapter<String> mAdapter;
    private boolean mPhoto;

    private final BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            show(mPhoto);
        }
    };

    /** isPhoto: open on the photos, else on the videos */
    public static void start(Context context, boolean isPhoto) {
        context.startActivity(new Intent(context, AlbumListActivity.class).putExtra(EXTRA_PHOTO, isPhoto));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);
        setTitle(R.string.album);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                File file = new File(getItem(position));
                ((TextView) view.findViewById(android.R.id.text1)).setText(file.getName());
                ((TextView) view.findViewById(android.R.id.text2)).setText(
                        DateFormat.format("yyyy-MM-dd HH:mm:ss", file.lastModified()));
                return view;
            }
        };
        ListView list = findViewById(R.id.album_list);
        list.setEmptyView(findViewById(R.id.album_empty));
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(position);
            }
        });
        findViewById(R.id.album_photos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(true);
            }
        });
        findViewById(R.id.album_videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(false);
            }
        });
        show(getIntent().getBooleanExtra(EXTRA_PHOTO, true));
        ContextCompat.registerReceiver(this, mScanReceiver, new IntentFilter(ScanLocationService.ACTION_SCAN_DONE),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        ScanLocationService.scan(this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mScanReceiver);
        super.onDestroy();
    }

    private void show(boolean photo) {
        mPhoto = photo;
        findViewById(R.id.album_photos).setEnabled(!photo);
        findViewById(R.id.album_videos).setEnabled(photo);
        mAdapter.clear();
        mAdapter.addAll(photo ? ScanLocationService.getPhotos() : ScanLocationService.getVideos());
    }

    private void open(int position) {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            paths.add(mAdapter.getItem(i));
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("path_list", paths);
        bundle.putInt("position", position);
        bundle.putBoolean("uri_state", false);
        Intent intent = new Intent(this, GenericActivity.class);
        intent.putExtra("key_fragment_tag", 7);
        intent.putExtra("key_data", bundle);
        startActivity(intent);
    }
}
