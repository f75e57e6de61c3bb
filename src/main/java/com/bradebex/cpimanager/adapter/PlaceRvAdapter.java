/*
 * Lists survey places with their area type, group, distance and item count, and sends taps to
 * either the map or product input. The owner replaces the list with refreshPlace and sets period,
 * emonth and user through the setters. The click listeners read those fields at tap time, so
 * ProductInputActivity receives whatever values are current at that moment.
 */
package com.bradebex.cpimanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.activity.MapsActivity;
import com.bradebex.cpimanager.activity.ProductInputActivity;
import com.bradebex.cpimanager.entity.CpiEmonth;
import com.bradebex.cpimanager.entity.CpiPeriod;
import com.bradebex.cpimanager.entity.CpiPlace;
import com.bradebex.cpimanager.util.AppConstant;

import java.util.ArrayList;
import java.util.List;

public class PlaceRvAdapter extends RecyclerView.Adapter<PlaceRvAdapter.PlaceViewHolder> {

    /**
     * Never null once constructed. refreshPlace copies into it, and getPlaces returns this same
     * list, so edits made through that list change what is shown without any notification.
     */
    private List<CpiPlace> mPlaces;
    private Context mContext;

    /**
     * Thoi gian hien hanh, sap den hoac goan nhat
     */
    private CpiEmonth mEmonth;
    private CpiPeriod mPeriod;

    private String mUser;

    public PlaceRvAdapter(Context context, String user) {
        mContext = context;
        mUser = user;
        mPlaces = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return mPlaces.size();
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_place_row, parent, false);
        return new PlaceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PlaceViewHolder holder, int position) {
        final CpiPlace place = mPlaces.get(position);

        // Only a flag equal to 1 is labelled urban. For example, null or 0 both give the rural
        // suffix.
        String s = place.getIsTt() == null || place.getIsTt() != 1 ? " (Nông thôn)" : " (Thành thị)";
        holder.txtPlaceName.setText("" + place.getPlaceName() + " (" + place.getPlaceCode() + ")" + s);

        holder.txtAddress.setText(place.getPlaceGroupName());
        holder.txtDistance.setText("Khoảng cách: " + place.getPlaceDistance());
        holder.txtCount.setText("Tổng số hàng hóa dịch vụ: " + place.getItemCount());

        holder.imgNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMapActivity(place);
            }
        });

        holder.layoutMainPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting input from a place sends no enquiry extra, unlike EnquiryRvAdapter,
                // which always passes one.
                Intent intent = new Intent(mContext, ProductInputActivity.class);
                intent.putExtra(ProductInputActivity.P_USER, mUser);
                intent.putExtra(ProductInputActivity.P_PLACE, place);
                intent.putExtra(ProductInputActivity.P_PERIOD, mPeriod);
                intent.putExtra(ProductInputActivity.P_EMONTH, mEmonth);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * The map screen receives only the place, not the period, emonth or user.
     */
    private void startMapActivity(CpiPlace place) {
        Intent intent = new Intent(mContext, MapsActivity.class);
        intent.putExtra(AppConstant.PARAM_INTENT_PLACE, place);
        mContext.startActivity(intent);
    }

    /**
     * Pass false when the caller notifies the adapter itself; the list is replaced in place either
     * way.
     */
    public void refreshPlace(List<CpiPlace> places, boolean notifyDataChange) {
        mPlaces.clear();
        mPlaces.addAll(places);
        if (notifyDataChange)
            notifyDataSetChanged();
    }

    public List<CpiPlace> getPlaces() {
        return mPlaces;
    }

    public void setPeriod(CpiPeriod period) {
        this.mPeriod = period;
    }

    public void setEmonth(CpiEmonth emonth) {
        this.mEmonth = emonth;
    }

    public void setUser(String user) {
        this.mUser = user;
    }

    class PlaceViewHolder extends RecyclerView.ViewHolder {

        final TextView txtPlaceName;
        final TextView txtAddress;
        final TextView txtDistance;
        final TextView txtCount;
        final View imgNavigation;
        final View layoutMainPlace;

        public PlaceViewHolder(View itemView) {
            super(itemView);
            txtPlaceName = (TextView) itemView.findViewById(R.id.txtPlaceName);
            txtAddress = (TextView) itemView.findViewById(R.id.txtAddress);
            txtDistance = (TextView) itemView.findViewById(R.id.txtDistance);
            txtCount = (TextView) itemView.findViewById(R.id.txtCount);
            imgNavigation = itemView.findViewById(R.id.imgNavigation);
            layoutMainPlace = itemView.findViewById(R.id.layoutMainPlace);
        }
    }
}
