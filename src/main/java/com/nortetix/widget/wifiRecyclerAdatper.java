/*
 * Binds each wifiBean of the given list to a row: the SSID text, signal bars picked by image
 * level, and the connected mark shown only when the bean's state is true. The list is held by
 * reference, so changes to it appear only after the caller notifies the adapter.
 */
package com.nortetix.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.rxdrone.R;

import java.util.List;

/**
 * The home screen's network list: one row per network with its signal level and, for the network
 * the phone is on, the connected mark. A tap goes to the OnItemClickLitener.
 */
public class wifiRecyclerAdatper extends RecyclerView.Adapter<wifiRecyclerAdatper.ViewHolder> {

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    private final Context mContext;
    private final List<wifiBean> mList;
    private OnItemClickLitener mOnItemClickLitener;

    public wifiRecyclerAdatper(Context context, List<wifiBean> list) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        mOnItemClickLitener = onItemClickLitener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_wifi, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        wifiBean bean = mList.get(position);
        holder.ssid.setText(bean.getWifiSSID());
        // the level-list picks the bars for 0..4
        holder.level.setImageLevel(bean.getLevel());
        // GONE, not INVISIBLE, so an unconnected row takes no layout space for the mark.
        holder.state.setVisibility(bean.getState() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still receives taps.
                if (mOnItemClickLitener != null) {
                    // getLayoutPosition is read at click time rather than captured from position,
                    // so the index stays right after rows move without a rebind.
                    mOnItemClickLitener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of failing.
        return mList == null ? 0 : mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView level;
        final TextView ssid;
        final TextView state;

        ViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder, so each rebind reuses them.
            level = itemView.findViewById(R.id.wifi_item_level);
            ssid = itemView.findViewById(R.id.wifi_item_ssid);
            state = itemView.findViewById(R.id.wifi_item_state);
        }
    }
}
