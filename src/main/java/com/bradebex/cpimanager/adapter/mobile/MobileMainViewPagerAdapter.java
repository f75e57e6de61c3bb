/*
 * Supplies a two-page pager in which page 0 is the info fragment and page 1 is the list fragment,
 * each kept in a field. Data and selection changes from the host screen pass through this adapter
 * to the list fragment only. The info fragment is reached only through getInfoFragment.
 */
package com.bradebex.cpimanager.adapter.mobile;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bradebex.cpimanager.entity.CpiEmonth;
import com.bradebex.cpimanager.entity.CpiEnquiry;
import com.bradebex.cpimanager.entity.CpiPeriod;
import com.bradebex.cpimanager.entity.CpiPlace;
import com.bradebex.cpimanager.fragment.mobile.MobileMainInfoFragment;
import com.bradebex.cpimanager.fragment.mobile.MobileMainListFragment;

import java.util.List;

/**
 * Holds one instance of each fragment for the adapter's lifetime; getItem always hands back these
 * same objects, so calls made through the adapter reach the fragments it created, or the ones the
 * fragment manager restored after a recreation.
 */
public class MobileMainViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * These defaults are built after super(fm) and before the loop below, which swaps in any
     * matching fragment the manager already holds.
     */
    private MobileMainInfoFragment mFragmentInfo = new MobileMainInfoFragment();
    private MobileMainListFragment mFragmentList = new MobileMainListFragment();

    public MobileMainViewPagerAdapter(FragmentManager fm) {
        super(fm);
        // If the manager holds several fragments of one type, the last one found is kept.
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof MobileMainInfoFragment) {
                mFragmentInfo = (MobileMainInfoFragment) fragment;
            } else if (fragment instanceof MobileMainListFragment) {
                mFragmentList = (MobileMainListFragment) fragment;
            }
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Positions outside 0 and 1 return null; getCount keeps the pager within range.
        switch (position) {
            case 0:
                fragment = mFragmentInfo;
                break;
            case 1:
                fragment = mFragmentList;
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        switch (position) {
            case 0:
                title = "TỔNG HỢP";
                break;
            case 1:
                title = "DANH SÁCH CHI TIẾT";
                break;
        }
        return title;
    }

    /**
     * Delegates to the list fragment, and the adapter keeps no copy of the data.
     */
    public void refreshPlaces(List<CpiPlace> places) {
        mFragmentList.refreshPlaces(places);
    }

    public void refreshEnquiries(List<CpiEnquiry> enquiries) {
        mFragmentList.refreshEnquiries(enquiries);
    }

    public MobileMainInfoFragment getInfoFragment() {
        return mFragmentInfo;
    }

    public MobileMainListFragment getListFragment() {
        return mFragmentList;
    }

    public void setCurrentEmonth(CpiEmonth cpiEmonth) {
        mCurrentEmonth = cpiEmonth;
        // Only the list fragment receives the month; the info fragment is not told.
        mFragmentList.setCurrentEmonth(cpiEmonth);
    }

    public void setCurrentPeriod(CpiPeriod cpiPeriod) {
        mCurrentPeriod = cpiPeriod;
        // As with the month, the period goes to the list fragment only.
        mFragmentList.setCurrentPeriod(cpiPeriod);
    }

    private CpiEmonth mCurrentEmonth;
    private CpiPeriod mCurrentPeriod;
}
