/*
 * Shows places in group 0 and enquiries in group 1 of an expandable list, and keeps both lists and
 * each group's expanded flag in fields so a rebuilt view gets the same rows and group states.
 * Tapping a row, or choosing from its popup menu, opens the product input or results screen with
 * that item plus the emonth and period set by the host. While the fragment is resumed, a Handler
 * runs a task that reads the GPS location, recomputes each place's distance text and refreshes the
 * list, then reposts itself; onPause cancels it.
 */
package com.bradebex.cpimanager.fragment.mobile;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.activity.mobile.MobileProductInputActivity;
import com.bradebex.cpimanager.activity.mobile.MobileResultsActivity;
import com.bradebex.cpimanager.adapter.mobile.MobileMainExpandableListAdapter;
import com.bradebex.cpimanager.dao.CpiService;
import com.bradebex.cpimanager.entity.CpiEmonth;
import com.bradebex.cpimanager.entity.CpiEnquiry;
import com.bradebex.cpimanager.entity.CpiPeriod;
import com.bradebex.cpimanager.entity.CpiPlace;
import com.bradebex.cpimanager.util.AppConstant;
import com.bradebex.cpimanager.util.CommonUtil;
import com.bradebex.cpimanager.util.GPSTracker;

import java.math.BigDecimal;
import java.util.List;

/**
 * Hiển thị các danh sách điểm điều tra và phiếu điều tra
 */
public class MobileMainListFragment extends Fragment implements MobileMainExpandableListAdapter.OnClickListener {
    private ExpandableListView mListView;
    private GPSTracker mGPSTracker;
    private MobileMainExpandableListAdapter mAdapter;
    /**
     * A value of 1 means expanded and 0 means collapsed; group 0 is places and group 1 is
     * enquiries, and onCreateView reapplies these flags to each new view.
     */
    private int groupPlaceStatus = 0;
    private int groupEnquiryStatus = 0;
    private CpiService mCpiService;
    private List<CpiPlace> mPlaces;
    private List<CpiEnquiry> mEnquiries;
    /**
     * Set by the host and read only when a row is opened, so a later setter call affects the next
     * screen opened without refreshing the list.
     */
    private CpiEmonth mCurrentEmonth;
    private CpiPeriod mCurrentPeriod;
    /**
     * The task reposts itself only while a location can be obtained, so once GPS becomes
     * unavailable the cycle stops until the next onResume schedules it again. The repeat delay is
     * 5 * 60 * 1000 = 300000 ms.
     */
    private Runnable updateLocationRunnable = new Runnable() {
        @Override
        public void run() {
            if (mGPSTracker != null && mGPSTracker.canGetLocation()) {
                requestLocationUpdates();

                // Đăng ký cập nhật vị trí sau mỗi 5 phút
                updateLocationHandler.postDelayed(updateLocationRunnable, (5 * 60 * 1000));
            }
        }
    };
    /**
     * Created with the Looper of the thread that constructs the fragment, so the task runs on that
     * thread.
     */
    private Handler updateLocationHandler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.zm_fragment_main_list, container, false);

        mListView = (ExpandableListView) v.findViewById(R.id.exListMain);
        // A new adapter is made for every view, so the stored lists are pushed into it right
        // after.
        mAdapter = new MobileMainExpandableListAdapter(getContext());
        mAdapter.setOnClickListener(this);
        mListView.setAdapter(mAdapter);

        // Load lại dữ liêu
        if (mPlaces != null) {
            mAdapter.refreshPlaces(mPlaces);
        }
        if (mEnquiries != null) {
            mAdapter.refreshEnquiries(mEnquiries);
        }

        // Giữ lại trạng thái của parent view
        if (groupPlaceStatus == 1) {
            mListView.expandGroup(0);
        } else {
            mListView.collapseGroup(0);
        }
        if (groupEnquiryStatus == 1) {
            mListView.expandGroup(1);
        } else {
            mListView.collapseGroup(1);
        }

        // Created here rather than in onResume, which reads mGPSTracker and therefore needs this
        // view to have been created first.
        mGPSTracker = new GPSTracker(getContext());
        mCpiService = new CpiService(getContext());

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                startProductInputActivity(groupPosition, childPosition);
                return false;
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first update runs 5 * 1000 = 5000 ms after resuming; later ones are scheduled by the
        // task itself.
        if (mGPSTracker.canGetLocation()) {
            updateLocationHandler.postDelayed(updateLocationRunnable, 5 * 1000);
        } else {
            // No update is scheduled in this case, so distances keep their old text until a later
            // resume finds a location.
            mGPSTracker.showSettingsAlert();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dừng cập nhật vị trí khi fragment không còn hiển thị
        updateLocationHandler.removeCallbacks(updateLocationRunnable);
    }

    /**
     * childPosition indexes the stored list directly, so mPlaces and mEnquiries must hold the same
     * rows, in the same order, as the adapter shows.
     */
    private void startProductInputActivity(int groupPosition, int childPosition) {
        Intent intent = new Intent(getContext(), MobileProductInputActivity.class);

        if (groupPosition == 0) {
            // Click vào danh sách điểm điều tra
            CpiPlace place = mPlaces.get(childPosition);
            intent.putExtra(AppConstant.ARG_TYPE, MobileProductInputActivity.TYPE_PLACE);
            intent.putExtra(AppConstant.ARG_DATA, place);
            intent.putExtra(AppConstant.PARAM_INTENT_EMONTH, mCurrentEmonth);
            intent.putExtra(AppConstant.PARAM_INTENT_PERIOD, mCurrentPeriod);
        } else if (groupPosition == 1) {
            // Click vào danh sách phiếu điều tra
            CpiEnquiry enquiry = mEnquiries.get(childPosition);
            intent.putExtra(AppConstant.ARG_TYPE, MobileProductInputActivity.TYPE_ENQUIRY);
            intent.putExtra(AppConstant.ARG_DATA, enquiry);
            intent.putExtra(AppConstant.PARAM_INTENT_EMONTH, mCurrentEmonth);
            intent.putExtra(AppConstant.PARAM_INTENT_PERIOD, mCurrentPeriod);
        }

        getContext().startActivity(intent);
    }

    /**
     * A null location only shows a toast and leaves distances untouched; nothing happens at all
     * while mPlaces is null.
     */
    private void updateDistance(Location currentLocation) {
        if (mPlaces != null) {
            if (currentLocation == null) {
                Toast.makeText(getContext(), "Không xác định được vị trí", Toast.LENGTH_SHORT).show();
            } else {
                for (CpiPlace place : mPlaces) {
                    // Places without coordinates, or with both coordinates exactly zero, keep
                    // their old distance text. compareTo ignores scale, so 0.000 counts as zero,
                    // while a place at latitude 0 and longitude 105 is still measured.
                    if (place.getLatitude() == null || place.getLongitude() == null) {
                        continue;
                    }

                    if ((place.getLatitude().compareTo(BigDecimal.ZERO) == 0)
                            && place.getLongitude().compareTo(BigDecimal.ZERO) == 0) {
                        continue;
                    }

                    double lat1 = place.getLatitude().doubleValue();
                    double lng1 = place.getLongitude().doubleValue();
                    double lat2 = currentLocation.getLatitude();
                    double lng2 = currentLocation.getLongitude();
                    double distance = CommonUtil.meterDistanceBetweenPoints(lat1, lng1, lat2, lng2);

                    place.setPlaceDistance(CommonUtil.meter2String(distance));
                }

                // Refresh once after the loop, since the distances were written into the place
                // objects themselves.
                mAdapter.refreshPlaces(mPlaces);
            }
        }
    }

    /**
     * The list is stored even when no adapter exists yet, so the next onCreateView and the
     * distance task use it.
     */
    public void refreshPlaces(List<CpiPlace> places) {
        if (mAdapter != null) {
            mAdapter.refreshPlaces(places);
        }

        mPlaces = places;
    }

    public void refreshEnquiries(List<CpiEnquiry> enquiries) {
        if (mAdapter != null) {
            mAdapter.refreshEnquiries(enquiries);
        }

        mEnquiries = enquiries;
    }

    /**
     * The flag is updated even without a view, so the requested state is applied when the view is
     * built.
     */
    public void expandGroupPlace() {
        if (mListView != null) {
            mListView.expandGroup(0);
        }

        groupPlaceStatus = 1;
    }

    public void expandGroupEnquiry() {
        if (mListView != null) {
            mListView.expandGroup(1);
        }

        groupEnquiryStatus = 1;
    }

    public void collapseGroupPlace() {
        if (mListView != null) {
            mListView.collapseGroup(0);
        }

        groupPlaceStatus = 0;
    }

    public void collapseGroupEnquiry() {
        if (mListView != null) {
            mListView.collapseGroup(1);
        }

        groupEnquiryStatus = 0;
    }

    /**
     * updateDistance receives whatever getLocation returns and handles a null location itself.
     */
    private void requestLocationUpdates() {
        // Update vị trí cho các điểm điều tra
        if (mGPSTracker.canGetLocation()) {
            Location loc = mGPSTracker.getLocation();
            updateDistance(loc);
        }
    }

    /**
     * Both menu actions read the stored lists by the same positions as a row click. For an enquiry
     * row the place is looked up by the enquiry's place id, so the results screen gets both; for a
     * place row the enquiry extra stays null. Every item click returns true.
     */
    @Override
    public void onMoreOptionClick(View view, final int groupPosition, final int childPosition) {
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.getMenuInflater().inflate(R.menu.popup_list_more, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.mnuViewInfo:
                        // Hiển thị thông tin chi tiết
                        startProductInputActivity(groupPosition, childPosition);
                        break;
                    case R.id.mnuViewList: {
                        // Hiển thị danh sách sản phẩm
                        CpiPlace place = null;
                        CpiEnquiry enquiry = null;

                        if (groupPosition == 0) {
                            place = mPlaces.get(childPosition);
                        } else {
                            enquiry = mEnquiries.get(childPosition);
                            place = mCpiService.getCpiPlaceById(enquiry.getPlaceId());
                        }

                        startResultActivity(place, enquiry, mCurrentEmonth, mCurrentPeriod);
                        break;
                    }
                }

                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * Hiển thị danh sách sản phẩm
     *
     * @param cpiPlace   đối tượng điểm điều tra
     * @param cpiEnquiry đối tượng phiếu điều tra
     * @param cpiEmonth  đối tượng tháng báo cáo
     * @param cpiPeriod  đối tượng kỳ điều tra
     */
    private void startResultActivity(CpiPlace cpiPlace, CpiEnquiry cpiEnquiry, CpiEmonth cpiEmonth, CpiPeriod cpiPeriod) {
        Intent intent = new Intent(getContext(), MobileResultsActivity.class);
        intent.putExtra(AppConstant.PARAM_INTENT_PLACE, cpiPlace);
        intent.putExtra(AppConstant.PARAM_INTENT_ENQUIRY, cpiEnquiry);
        intent.putExtra(AppConstant.PARAM_INTENT_EMONTH, cpiEmonth);
        intent.putExtra(AppConstant.PARAM_INTENT_PERIOD, cpiPeriod);
        // The has-started extra is always false when the results screen is opened from this list.
        intent.putExtra(AppConstant.PARAM_INTENT_HAS_STARTED, false);
        startActivity(intent);
    }

    public void setCurrentEmonth(CpiEmonth cpiEmonth) {
        this.mCurrentEmonth = cpiEmonth;
    }

    public void setCurrentPeriod(CpiPeriod cpiPeriod) {
        this.mCurrentPeriod = cpiPeriod;
    }
}
