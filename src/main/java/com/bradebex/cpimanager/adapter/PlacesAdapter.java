/*
 * Supplies one list row per CpiPlace, in list order, and shows only the place's address in each
 * row. Row views are reused through a holder stored in the view's tag, so findViewById runs once
 * per inflated row.
 */
package com.bradebex.cpimanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.entity.CpiPlace;

import java.util.List;

public class PlacesAdapter extends BaseAdapter {
    private Context context;
    private List<CpiPlace> cpiPlaces;

    public PlacesAdapter(Context context, List<CpiPlace> cpiPlaces) {
        super();
        this.context = context;
        this.cpiPlaces = cpiPlaces;
    }

    @Override
    public int getCount() {
        return cpiPlaces.size();
    }

    @Override
    public CpiPlace getItem(int position) {
        return cpiPlaces.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the index, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final CpiPlace cpiPlace = getItem(position);
        ViewHolder viewHolder;

        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder stored; otherwise the stored holder is read back.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.layout_place_row, parent, false);

            viewHolder.txtPlace = (TextView) view.findViewById(R.id.txtPlaceName);

            //set views to tag
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.txtPlace.setText(cpiPlace.getAddress());

        return view;
    }

    static class ViewHolder {
        TextView txtPlace;
    }
}
