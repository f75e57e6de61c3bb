/*
 * Lists enquiries in a vertical RecyclerView and keeps the values its adapter needs. Each setter
 * stores its value in a field and, if the adapter already exists, also pushes it to the adapter.
 * onCreateView builds the adapter from whatever the fields hold at that moment. Data, month and
 * period therefore reach the list whether they are set before or after the view is created.
 */
package com.bradebex.cpimanager.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.adapter.EnquiryRvAdapter;
import com.bradebex.cpimanager.entity.CpiEmonth;
import com.bradebex.cpimanager.entity.CpiEnquiry;
import com.bradebex.cpimanager.entity.CpiPeriod;

import java.util.ArrayList;
import java.util.List;

public class EnquiryFragment extends Fragment {
    private RecyclerView mListRv;
    /**
     * Owned by this fragment; setEnquiries refills this same list in place, so the adapter and the
     * fragment keep sharing one list object.
     */
    private List<CpiEnquiry> mEnquiries = new ArrayList<>();
    private EnquiryRvAdapter mEnquiryRvAdapter;
    private String mUser;
    private CpiEmonth mEmonth;
    private CpiPeriod mPeriod;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_fragment_list, container, false);
        mListRv = (RecyclerView) v.findViewById(R.id.listRv);
        mListRv.setLayoutManager(new LinearLayoutManager(mListRv.getContext()));
        // The adapter takes the user only here, so setUser called after the view exists does not
        // reach it.
        mEnquiryRvAdapter = new EnquiryRvAdapter(getContext(), mUser, mEmonth, mPeriod);
        // Enquiries set before the view existed are shown at once; an empty list gives an empty
        // view.
        mEnquiryRvAdapter.setEnquiries(mEnquiries, true);
        mListRv.setAdapter(mEnquiryRvAdapter);

        return v;
    }

    public void setUser(String mUser) {
        this.mUser = mUser;
    }

    public void setEnquiries(List<CpiEnquiry> enquiries) {
        // Copies the caller's entries, so later changes to the caller's list do not show here; a
        // null argument would throw in addAll.
        mEnquiries.clear();
        mEnquiries.addAll(enquiries);
        if (mEnquiryRvAdapter != null) {
            mEnquiryRvAdapter.setEnquiries(mEnquiries, true);
        }
    }

    public void setEmonth(CpiEmonth mEmonth) {
        this.mEmonth = mEmonth;
        if (mEnquiryRvAdapter != null) {
            mEnquiryRvAdapter.setEmonth(mEmonth);
        }
    }

    public void setPeriod(CpiPeriod mPeriod) {
        this.mPeriod = mPeriod;
        if (mEnquiryRvAdapter != null) {
            mEnquiryRvAdapter.setPeriod(mPeriod);
        }
    }
}
