package com.bradebex.cpimanager.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradebex.cpimanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List rows showing each item's toString(); the row at the selected index is highlighted.
 */
public class SimpleAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mData;
    private int mSelectedIndex = -1;

    public SimpleAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public SimpleAdapter(Context context, List<T> data) {
        mContext = context;
        mData = data;
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
        notifyDataSetChanged();
    }

    /**
     * The item of the selected row, or null when no row of the current data is selected.
     */
    public T getSelectedItem() {
        return mSelectedIndex >= 0 && mSelectedIndex < getCount() ? getItem(mSelectedIndex) : null;
    }

    /**
     * Replaces the rows; the selection is cleared because its index belonged to the old rows.
     */
    public void setAdapterData(List<T> data) {
        mData = data;
        mSelectedIndex = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        view.setText(String.valueOf(getItem(position)));
        view.setBackgroundColor(position == mSelectedIndex
                ? mContext.getResources().getColor(R.color.colorBackgroundYellow) : Color.TRANSPARENT);
        return view;
    }
}
