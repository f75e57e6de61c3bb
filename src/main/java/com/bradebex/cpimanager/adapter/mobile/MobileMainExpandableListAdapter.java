/*
 * Feeds an expandable list with exactly two groups: group 0 shows place rows from mCpiPlaces and
 * group 1 shows enquiry rows from mCpiEnquiries. Each group header shows a label and the current
 * size of its list, both built by getGroup. The refresh methods replace one list's contents and
 * notify the list view, which then calls back the count, group and child methods to rebuild its
 * rows. A tap on a row's more-options area goes to the registered OnClickListener with the group
 * index and the child position.
 */
package com.bradebex.cpimanager.adapter.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.entity.CpiEnquiry;
import com.bradebex.cpimanager.entity.CpiPlace;
import com.bradebex.cpimanager.util.CommonUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MobileMainExpandableListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    /**
     * Children of group 0. The field is never reassigned; refreshPlaces only replaces its
     * contents.
     */
    private List<CpiPlace> mCpiPlaces = new ArrayList<>();
    private List<CpiEnquiry> mCpiEnquiries = new ArrayList<>();
    /**
     * May stay null; each click handler checks it before calling.
     */
    private OnClickListener mOnClickListener;

    public MobileMainExpandableListAdapter(Context context) {
        super();
        mContext = context;
    }

    @Override
    public int getGroupCount() {
        // Fixed at two, and each switch below handles only positions 0 and 1.
        return 2;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public List<String> getGroup(int groupPosition) {
        // Holds the group label at index 0 and the child count as text at index 1, which
        // getGroupView reads back by those same indexes.
        List<String> rs = new ArrayList<>(2);
        switch (groupPosition) {
            case 0:
                rs.add(mContext.getResources().getString(R.string.lbl_group_place1));
                rs.add(String.valueOf(mCpiPlaces.size()));
                break;
            case 1:
                rs.add(mContext.getResources().getString(R.string.lbl_group_place2));
                rs.add(String.valueOf(mCpiEnquiries.size()));
                break;
        }
        return rs;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs group and child into one id; for example, group 1 and child 5 give 1005.
        return groupPosition * 1000 + childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        List<String> listTitle = getGroup(groupPosition);
        // Header rows are reused as they are, because every header uses the same layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.zm_adapter_expandable_group_row, parent, false);
        }
        TextView txtGroupName = (TextView) convertView.findViewById(R.id.listTitle);
        TextView txtGroupCount = (TextView) convertView.findViewById(R.id.listCount);

        txtGroupName.setText(listTitle.get(0));
        txtGroupCount.setText(listTitle.get(1));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int size = 0;
        switch (groupPosition) {
            case 0:
                size = mCpiPlaces.size();
                break;
            case 1:
                size = mCpiEnquiries.size();
                break;
        }
        return size;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object child = null;
        switch (groupPosition) {
            case 0:
                child = mCpiPlaces.get(childPosition);
                break;
            case 1:
                child = mCpiEnquiries.get(childPosition);
                break;
        }
        return child;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Group 0 uses the place layout; any other group index goes to the enquiry layout.
        return groupPosition == 0 ? getPlaceChildView(childPosition, isLastChild, convertView, parent)
                : getEnquiryChildView(childPosition, isLastChild, convertView, parent);
    }

    private View getPlaceChildView(final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CpiPlace place = mCpiPlaces.get(childPosition);
        PlaceViewHolder placeVh;

        // The tag check is needed because the list keeps one pool of child views for both groups,
        // so convertView may be an enquiry row; in that case a new place row is inflated instead
        // of casting the wrong holder.
        if (convertView != null && (convertView.getTag() instanceof PlaceViewHolder)) {
            placeVh = (PlaceViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.zm_adapter_expandable_place_row, parent, false);
            placeVh = new PlaceViewHolder();
            placeVh.txtCode = (TextView) convertView.findViewById(R.id.txtCode);
            placeVh.txtDistance = (TextView) convertView.findViewById(R.id.txtDistance);
            placeVh.txtAddress = (TextView) convertView.findViewById(R.id.txtAddress);
            placeVh.layoutMore = convertView.findViewById(R.id.layoutMore);
            convertView.setTag(placeVh);
        }

        // A null or non-1 isTt takes the second label; for example, code P01, isTt 1 and itemCount
        // 12 show "P01 - [Thành thị] (12)".
        final String areaType = (place.getIsTt() != null && place.getIsTt() == 1) ? "[Thành thị] " : "[Nông thôn] ";
        placeVh.txtCode.setText(place.getPlaceCode() + " - " + areaType + "(" + place.getItemCount() + ")");
        placeVh.txtAddress.setText(place.getPlaceName());
        placeVh.txtDistance.setText(place.getPlaceDistance());
        // The listener is set again on every bind because a recycled row would otherwise report
        // the position it was first bound to.
        placeVh.layoutMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickListener != null) {
                    mOnClickListener.onMoreOptionClick(view, 0, childPosition);
                }
            }
        });
        return convertView;
    }

    private View getEnquiryChildView(final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CpiEnquiry enquiry = mCpiEnquiries.get(childPosition);
        EnquiryViewHolder enquiryVh;

        if (convertView != null && (convertView.getTag() instanceof EnquiryViewHolder)) {
            enquiryVh = (EnquiryViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.zm_adapter_expandable_enquiry_row, parent, false);
            enquiryVh = new EnquiryViewHolder();
            enquiryVh.imgEnquiryStt = (CircleImageView) convertView.findViewById(R.id.imgEnquiryStt);
            enquiryVh.txtCode = (TextView) convertView.findViewById(R.id.txtCode);
            enquiryVh.txtCheckStatus = (TextView) convertView.findViewById(R.id.txtCheckStatus);
            enquiryVh.txtAddress = (TextView) convertView.findViewById(R.id.txtAddress);
            enquiryVh.txtChecker = (TextView) convertView.findViewById(R.id.txtChecker);
            enquiryVh.viewChecker = convertView.findViewById(R.id.viewChecker);
            enquiryVh.layoutMore = convertView.findViewById(R.id.layoutMore);
            convertView.setTag(enquiryVh);
        }

        enquiryVh.txtCode.setText(enquiry.getEnquiryCode());
        // An isActive of 0 selects the first status text, and any other value selects the second.
        enquiryVh.txtCheckStatus.setText(enquiry.getIsActive() == 0 ? "Đã duyệt" : "Chưa duyệt");
        final String areaType = (enquiry.getPlaceIsTt() != null && enquiry.getPlaceIsTt() == 1) ? "[Thành thị] " : "[Nông thôn] ";
        enquiryVh.txtAddress.setText(areaType + enquiry.getPlaceName());

        // The checker line appears only when the login name is non-null and non-empty; otherwise
        // the whole checker view is hidden, not just its text.
        if (enquiry.getCheckLoginname() != null && !"".equals(enquiry.getCheckLoginname())) {
            enquiryVh.viewChecker.setVisibility(View.VISIBLE);
            enquiryVh.txtChecker.setText(enquiry.getCheckLoginname() + " - " + CommonUtil.cpiTime2String(enquiry.getCheckTime()));
        } else {
            enquiryVh.viewChecker.setVisibility(View.GONE);
        }

        // Icon priority: a temporary enquiry is checked first, then a missing code, and only an
        // enquiry with a code looks at isActive and the failed-result flag.
        if (enquiry.getIsTemporary() == 1) {
            // Cuộc khảo sát tạm thời -> ảnh khác
            enquiryVh.imgEnquiryStt.setImageResource(R.drawable.ic_job_search);
        } else if (enquiry.getEnquiryCode() == null || "".equals(enquiry.getEnquiryCode())) {
            // Chưa phát số
            enquiryVh.imgEnquiryStt.setImageResource(R.drawable.ic_pencil);
        } else {
            // Đã phát số
            if (enquiry.getIsActive() == 0) {
                enquiryVh.imgEnquiryStt.setImageResource(R.drawable.ic_success);
            } else if (enquiry.getIsActive() == 1) {
                if (enquiry.isExistFailResult()) {
                    // Kết quả sai
                    enquiryVh.imgEnquiryStt.setImageResource(R.drawable.ic_exclamation);
                } else {
                    enquiryVh.imgEnquiryStt.setImageResource(R.drawable.ic_stopwatch);
                }
            }
        }

        enquiryVh.layoutMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickListener != null) {
                    mOnClickListener.onMoreOptionClick(view, 1, childPosition);
                }
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    public void refreshPlaces(List<CpiPlace> places) {
        // Copies into the adapter's own list, so later changes to the caller's list are not seen
        // until the next refresh.
        mCpiPlaces.clear();
        mCpiPlaces.addAll(places);
        // Makes the list ask again for the counts and views of both groups.
        notifyDataSetChanged();
    }

    public void refreshEnquiries(List<CpiEnquiry> enquiries) {
        mCpiEnquiries.clear();
        mCpiEnquiries.addAll(enquiries);
        notifyDataSetChanged();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    /**
     * The host supplies this; groupPos is 0 for a place row and 1 for an enquiry row.
     */
    public interface OnClickListener {
        void onMoreOptionClick(View v, int groupPos, int childPos);
    }

    /**
     * Kept in the row's tag so that a reused row skips the findViewById lookups.
     */
    private class PlaceViewHolder {
        TextView txtCode;
        TextView txtDistance;
        TextView txtAddress;
        View layoutMore;
    }

    private class EnquiryViewHolder {
        CircleImageView imgEnquiryStt;
        TextView txtCode;
        TextView txtCheckStatus;
        TextView txtAddress;
        TextView txtChecker;
        View viewChecker;
        View layoutMore;
    }
}
