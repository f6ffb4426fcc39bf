package com.videooperate.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortetix.rxdrone.R;
import com.videooperate.bean.Song;
import com.videooperate.service.ScanLocationService;
import com.videooperate.utils.DateUtil;

import java.util.ArrayList;

/**
 * Lists the songs of the local scan; the one picked goes back as RESULT_OK with the extra "data".
 */
public class MusicLibraryActivity extends Activity {
    private ArrayAdapter<Song> mAdapter;

    /**
     * This refills the list from the latest scan each time a scan finishes, replacing the whole
     * contents.
     */
    private final BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mAdapter.clear();
            mAdapter.addAll(ScanLocationService.getSongs());
        }
    };

    /**
     * The caller receives the picked Song in onActivityResult under this requestCode, in the extra
     * "data".
     */
    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MusicLibraryActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_library);
        setTitle(R.string.music_library);
        // The adapter gets its own copy of the list, so clear() in the receiver empties the copy
        // and never the service's list.
        mAdapter = new ArrayAdapter<Song>(this, android.R.layout.simple_list_item_2, android.R.id.text1,
                new ArrayList<>(ScanLocationService.getSongs())) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Song song = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(song.songName);
                ((TextView) view.findViewById(android.R.id.text2)).setText(DateUtil.getTime(song.duration));
                return view;
            }
        };
        ListView list = findViewById(R.id.music_list);
        // The empty view shows while no songs are known, including before the first scan has
        // finished.
        list.setEmptyView(findViewById(R.id.music_empty));
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Song is Parcelable, so the picked item travels whole in the extra "data".
                setResult(RESULT_OK, new Intent().putExtra("data", mAdapter.getItem(position)));
                finish();
            }
        });
        // The receiver is registered before scan() so that this scan's done broadcast cannot
        // arrive unheard. It is not exported, and the service limits the broadcast to this
        // package.
        ContextCompat.registerReceiver(this, mScanReceiver, new IntentFilter(ScanLocationService.ACTION_SCAN_DONE),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        ScanLocationService.scan(this);
    }

    @Override
    protected void onDestroy() {
        // This pairs with the register in onCreate. Without it the receiver would keep this
        // activity alive after it is destroyed.
        unregisterReceiver(mScanReceiver);
        super.onDestroy();
    }
}
