/*
 * Backs an AdapterView with a list of places and uses each place's id as the item id. getView
 * inflates a row only when none is given for recycling, stores its looked-up views in a ViewHolder
 * kept as the row's tag, and reuses that holder when the row comes back.
 */
package com.bradebex.cpimanager.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.entity.CpiPlace;

import java.util.ArrayList;
import java.util.List;

public class HomeItemAdapter extends BaseAdapter {
    private List<CpiPlace> cpiPlaceList = new ArrayList<>();
    private Activity mContext;
    private String accountType;

    public HomeItemAdapter(Activity c, List<CpiPlace> cpiPlaceList) {
        mContext = c;
        // The given list is kept by reference, not copied, so changes the caller makes show up on
        // the next getCount or getItem.
        this.cpiPlaceList = cpiPlaceList;
    }

    @Override
    public int getCount() {
        return cpiPlaceList.size();
    }

    @Override
    public Object getItem(int position) {
        return cpiPlaceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return cpiPlaceList.get(position).getId();
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        ViewHolder holder;
        if (row == null) {
            row = mContext.getLayoutInflater().inflate(R.layout.fragment_home_item, parent, false);
            holder = new ViewHolder();
            holder.address = (TextView) row.findViewById(R.id.address);
            holder.area = (TextView) row.findViewById(R.id.area);
            holder.status = (TextView) row.findViewById(R.id.status);
            holder.iconStatus = (ImageView) row.findViewById(R.id.icon_status);
            holder.edit = (ImageView) row.findViewById(R.id.edit);
            holder.view = (ImageView) row.findViewById(R.id.item_view);
            // Keeping the holder as the tag lets the else branch skip the view lookups for
            // recycled rows.
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        return row;
    }

    class ViewHolder {
        TextView address, area, status;
        ImageView edit, iconStatus, view;
    }
}
