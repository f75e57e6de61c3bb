/*
 * Shows a summary text and four counts (places, enquiries, locked, open) and reports card clicks
 * to an optional listener. Each setter stores its value in a field and writes it to the matching
 * TextView only if the view has been built. onCreateView copies all stored values into the newly
 * bound views, so setters can be called before or after the view exists. Clicks on the place card
 * call onPlaceViewClick, while the enquiry, lock and open cards all call onEnquiryViewClick.
 */
package com.bradebex.cpimanager.fragment.mobile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradebex.cpimanager.R;

/**
 * Hiển thị các thông tin tổng quan
 */
public class MobileMainInfoFragment extends Fragment {
    /**
     * View references stay null until onCreateView binds them, so each setter checks for null
     * before writing.
     */
    private TextView mTxtTotalInfo;
    private TextView mTxtPlaceCount;
    private TextView mTxtEnquiryCount;
    private TextView mTxtLockCount;
    private TextView mTxtOpenCount;
    /**
     * These hold the last values passed to the setters; an empty text and zeros are shown until a
     * setter is called.
     */
    private String mTotalInfo = "";
    private int mEnquiryCount = 0;
    private int mPlaceCount = 0;
    private int mLockCount = 0;
    private int mOpenCount = 0;
    /**
     * Replaced by setCardEventListener; while it is null, card clicks do nothing.
     */
    private CardEventListener cardEventListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.zm_fragment_main_info, container, false);

        mTxtTotalInfo = (TextView) v.findViewById(R.id.txtTotalInfo);
        mTxtPlaceCount = (TextView) v.findViewById(R.id.txtPlaceCount);
        mTxtEnquiryCount = (TextView) v.findViewById(R.id.txtEnquiryCount);
        mTxtLockCount = (TextView) v.findViewById(R.id.txtLockCount);
        mTxtOpenCount = (TextView) v.findViewById(R.id.txtOpenCount);

        // Copy the stored values into the new views so that values set while no view existed, or
        // before a recreation, are not lost.
        mTxtTotalInfo.setText(mTotalInfo);
        mTxtEnquiryCount.setText(String.valueOf(mEnquiryCount));
        mTxtPlaceCount.setText(String.valueOf(mPlaceCount));
        mTxtLockCount.setText(String.valueOf(mLockCount));
        mTxtOpenCount.setText(String.valueOf(mOpenCount));

        handleEvent(v);

        return v;
    }

    /**
     * Xử lý event
     */
    private void handleEvent(final View fragmentView) {
        // The listener field is read at click time, so a listener set after the view is built
        // still receives clicks.
        View.OnClickListener placeViewListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cardEventListener != null) {
                    cardEventListener.onPlaceViewClick();
                }
            }
        };

        View.OnClickListener enquiryViewListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cardEventListener != null) {
                    cardEventListener.onEnquiryViewClick();
                }
            }
        };

        fragmentView.findViewById(R.id.cardPlaceCount).setOnClickListener(placeViewListener);
        fragmentView.findViewById(R.id.cardEnquiryCount).setOnClickListener(enquiryViewListener);
        // The lock and open cards share the enquiry listener, so a click on any of these three
        // cards is reported as onEnquiryViewClick.
        fragmentView.findViewById(R.id.cardLockCount).setOnClickListener(enquiryViewListener);
        fragmentView.findViewById(R.id.cardOpenCount).setOnClickListener(enquiryViewListener);
    }

    /**
     * The value is always stored, so a recreated view shows the latest one, and shown at once
     * when the view exists.
     */
    public void setPlaceCount(int placeCount) {
        mPlaceCount = placeCount;
        if (mTxtPlaceCount != null) {
            mTxtPlaceCount.setText(String.valueOf(placeCount));
        }
    }

    public void setEnquiryCount(int enquiryCount) {
        mEnquiryCount = enquiryCount;
        if (mTxtEnquiryCount != null) {
            mTxtEnquiryCount.setText(String.valueOf(enquiryCount));
        }
    }

    public void setLockCount(int lockCount) {
        mLockCount = lockCount;
        if (mTxtLockCount != null) {
            mTxtLockCount.setText(String.valueOf(lockCount));
        }
    }

    public void setOpenCount(int openCount) {
        mOpenCount = openCount;
        if (mTxtOpenCount != null) {
            mTxtOpenCount.setText(String.valueOf(openCount));
        }
    }

    public void setTotalInfo(String totalInfo) {
        mTotalInfo = totalInfo;
        if (mTxtTotalInfo != null) {
            mTxtTotalInfo.setText(totalInfo);
        }
    }

    public void setCardEventListener(CardEventListener listener) {
        this.cardEventListener = listener;
    }

    /**
     * Listener cho sự kiện click vào các nút trên CardView
     */
    public interface CardEventListener {
        void onPlaceViewClick();

        void onEnquiryViewClick();
    }
}
