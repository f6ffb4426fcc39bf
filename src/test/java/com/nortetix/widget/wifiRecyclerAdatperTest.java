/*
 * Builds a wifiRecyclerAdatper over two wifiBean rows and binds one ViewHolder to each in turn,
 * checking that the SSID, the state marker and the signal level reach the row's views and that a
 * row click reports the bound position.
 */
package com.nortetix.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetix.rxdrone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class wifiRecyclerAdatperTest {

    /**
     * Fills only the three fields a row shows.
     */
    private static wifiBean bean(String ssid, boolean state, int level) {
        wifiBean bean = new wifiBean();
        bean.setWifiSSID(ssid);
        bean.setState(state);
        bean.setLevel(level);
        return bean;
    }

    @Test
    public void rowsShowNetworksAndClickGivesPosition() {
        List<wifiBean> list = new ArrayList<>();
        list.add(bean("RX-Drone-1", false, 1));
        list.add(bean("RX-Drone-2", true, 4));
        wifiRecyclerAdatper adapter = new wifiRecyclerAdatper(RuntimeEnvironment.getApplication(), list);
        List<Integer> clicked = new ArrayList<>();
        adapter.setOnItemClickLitener((view, position) -> clicked.add(position));
        assertEquals(2, adapter.getItemCount());

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // The holder is made directly with view type 0 under a plain FrameLayout, with no
        // RecyclerView involved.
        wifiRecyclerAdatper.ViewHolder row = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(row, 1);
        assertEquals("RX-Drone-2", ((TextView) row.itemView.findViewById(R.id.wifi_item_ssid)).getText().toString());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.wifi_item_state).getVisibility());
        // The bean's level reaches the icon as its drawable level, here 4.
        assertEquals(4, ((ImageView) row.itemView.findViewById(R.id.wifi_item_level)).getDrawable().getLevel());
        // The click reports the position the holder was last bound to, 1.
        row.itemView.performClick();
        assertEquals(List.of(1), clicked);

        // Rebinding the same holder to a row with state false must hide the marker, so binding
        // sets visibility both ways.
        adapter.bindViewHolder(row, 0);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.wifi_item_state).getVisibility());
    }
}
