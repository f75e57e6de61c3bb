/*
 * Lists places in a vertical RecyclerView and fills in each place's item count in the background.
 * Setters store the period, month, user and places in fields and forward them to the adapter once
 * it exists. onCreateView builds the adapter from those fields and then starts
 * UpdatePlaceItemAsyncTask. That task counts each place's items for the current period type
 * through CpiService and asks the adapter to redraw when it finishes.
 */
package com.bradebex.cpimanager.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.adapter.PlaceRvAdapter;
import com.bradebex.cpimanager.dao.CpiService;
import com.bradebex.cpimanager.entity.CpiEmonth;
import com.bradebex.cpimanager.entity.CpiItem;
import com.bradebex.cpimanager.entity.CpiPeriod;
import com.bradebex.cpimanager.entity.CpiPlace;

import java.util.ArrayList;
import java.util.List;

public class PlaceFragment extends Fragment {
    private RecyclerView mListRv;

    private List<CpiPlace> mPlaces = new ArrayList<>();
    private CpiPeriod mPeriod;
    private CpiEmonth mEmonth;
    private PlaceRvAdapter placeRvAdapter;
    private String mUser;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_fragment_list, container, false);
        mListRv = (RecyclerView) v.findViewById(R.id.listRv);
        mListRv.setLayoutManager(new LinearLayoutManager(mListRv.getContext()));
        placeRvAdapter = new PlaceRvAdapter(getContext(), mUser);
        // Period and month are set before the first refresh, so the first binding of rows already
        // sees them.
        placeRvAdapter.setPeriod(mPeriod);
        placeRvAdapter.setEmonth(mEmonth);
        placeRvAdapter.refreshPlace(mPlaces, true);
        mListRv.setAdapter(placeRvAdapter);

        // Runs on the shared thread pool instead of the serial executor, so it does not wait
        // behind other AsyncTasks. A period must be set before this point whenever places exist,
        // because the task reads its period type.
        new UpdatePlaceItemAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return v;
    }

    public void refreshPlace(List<CpiPlace> places) {
        // The list is refilled in place so the adapter keeps the same list object; places added
        // after the count task starts are not counted by that task.
        mPlaces.clear();
        mPlaces.addAll(places);
        if (placeRvAdapter != null) {
            placeRvAdapter.refreshPlace(mPlaces, true);
        }
    }

    public void setPeriod(CpiPeriod period) {
        mPeriod = period;
        if (placeRvAdapter != null) {
            placeRvAdapter.setPeriod(period);
        }
    }

    public void setUser(String u) {
        mUser = u;
        if (placeRvAdapter != null) {
            placeRvAdapter.setUser(u);
        }
    }

    public void setEmonth(CpiEmonth emonth) {
        mEmonth = emonth;
        if (placeRvAdapter != null) {
            placeRvAdapter.setEmonth(emonth);
        }
    }

    public PlaceRvAdapter getPlaceRvAdapter() {
        return placeRvAdapter;
    }

    /**
     * Inner (non-static) class, so it reads mPeriod and placeRvAdapter from the fragment at run
     * time.
     */
    class UpdatePlaceItemAsyncTask extends AsyncTask<Void, Void, Void> {
        // Copied on the UI thread when the task is made, so refreshPlace can refill mPlaces
        // meanwhile.
        private final List<CpiPlace> places = new ArrayList<>(mPlaces);

        @Override
        protected Void doInBackground(Void... params) {
            CpiService cpiService = new CpiService(getContext());
            if (mPlaces != null) {
                // The copy holds the same CpiPlace objects as mPlaces, so setItemCount changes the
                // places the adapter shows; only the redraw waits for onPostExecute.
                for (CpiPlace place : places) {
                    // Each count comes from fetching the full item list for the place and period
                    // type and taking its size; a place with no items gets 0.
                    List<CpiItem> items = cpiService.getCpiItemByPlaceAndPeriodType(place.getId(), mPeriod.getPeriodTypeId());
                    place.setItemCount(items.size());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the UI thread, which notifyDataSetChanged requires; the null
            // check covers a task that finishes with no adapter built.
            if (placeRvAdapter != null) {
                placeRvAdapter.notifyDataSetChanged();
            }
        }
    }
}
