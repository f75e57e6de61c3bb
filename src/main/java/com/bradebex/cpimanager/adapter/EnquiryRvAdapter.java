/*
 * Lists enquiries as cards showing code, start and finish time, checker and place, with an icon
 * for each enquiry's state, and opens a screen when a card is tapped. The owner fills the list
 * through setEnquiries and keeps the emonth and period current through the setters. Those two
 * values, along with the user, go into every intent. A temporary enquiry opens
 * ProductInputActivity and any other enquiry opens ResultActivity. In both cases the place is
 * fetched through CpiService by the enquiry's place id.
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
import com.bradebex.cpimanager.activity.ProductInputActivity;
import com.bradebex.cpimanager.activity.ResultActivity;
import com.bradebex.cpimanager.dao.CpiService;
import com.bradebex.cpimanager.entity.CpiEmonth;
import com.bradebex.cpimanager.entity.CpiEnquiry;
import com.bradebex.cpimanager.entity.CpiPeriod;
import com.bradebex.cpimanager.entity.CpiPlace;
import com.bradebex.cpimanager.util.CommonUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class EnquiryRvAdapter extends RecyclerView.Adapter<EnquiryRvAdapter.EnquiryViewHolder> {

    /**
     * The adapter owns this list. setEnquiries clears it and copies the new entries in, so later
     * changes to the caller's list do not show until the next call.
     */
    private List<CpiEnquiry> enquiries = new ArrayList<>();
    private Context mContext;
    private String mUser;

    /**
     * Thoi gian hien hanh, sap den hoac goan nhat
     */
    private CpiEmonth mEmonth;
    private CpiPeriod mPeriod;
    private CpiService cpiService;

    public EnquiryRvAdapter(Context context, String user, CpiEmonth emonth, CpiPeriod period) {
        mUser = user;
        mContext = context;
        mEmonth = emonth;
        mPeriod = period;
        cpiService = new CpiService(context);
    }

    @Override
    public int getItemCount() {
        return enquiries.size();
    }

    @Override
    public EnquiryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_enquiry_row, parent, false);
        return new EnquiryViewHolder(v);
    }

    /**
     * The status icon follows a fixed order. Temporary (isTemporary == 1) comes first. Next, a
     * null or empty enquiry code shows the pencil. Only enquiries that have a code reach the
     * isActive check: 0 shows success, and 1 shows the exclamation icon when a failed result
     * exists, otherwise the stopwatch.
     */
    @Override
    public void onBindViewHolder(EnquiryViewHolder holder, int position) {
        // Declared final so the click listener created below can capture the enquiry for this
        // position.
        final CpiEnquiry enquiry = enquiries.get(position);
        holder.txtCode.setText(enquiry.getEnquiryCode() == null ?
                "" : String.format(mContext.getResources().getString(R.string.lbl_enquiry_code), enquiry.getEnquiryCode()));
        holder.txtTime.setText(String.format(mContext.getResources().getString(R.string.lbl_enquiry_time),
                enquiry.getStartTime() == null ? "" : CommonUtil.cpiTime2String(enquiry.getStartTime()),
                enquiry.getFinishTime() == null ? "" : CommonUtil.cpiTime2String(enquiry.getFinishTime())));
        // The checker line is shown only when a check time exists. A name without a time is
        // dropped, and a time without a name formats with an empty name.
        String checkTime = enquiry.getCheckTime() == null ? "" : CommonUtil.cpiTime2String(enquiry.getCheckTime());
        String checker = enquiry.getCheckLoginname() == null ? "" : enquiry.getCheckLoginname();
        if ("".equals(checkTime))
            holder.txtChecker.setText("");
        else holder.txtChecker.setText(String.format(mContext.getResources().getString(R.string.lbl_enquiry_checked), checker, checkTime));
        // Only a flag equal to 1 is labelled urban; null or any other value is labelled rural.
        String tt = enquiry.getPlaceIsTt() != null && enquiry.getPlaceIsTt() == 1 ? " (Thành thị)" : " (Nông thôn)";
        holder.txtPlace.setText(enquiry.getPlaceName() + tt);

        // Display status image
        if (enquiry.getIsTemporary() == 1)
            holder.imgEnquiryStt.setImageResource(R.drawable.ic_job_search);
        else if (enquiry.getEnquiryCode() == null || "".equals(enquiry.getEnquiryCode()))
            holder.imgEnquiryStt.setImageResource(R.drawable.ic_pencil); // Pending
        else if (enquiry.getIsActive() == 0) {
            // Hoan tat upload
            holder.imgEnquiryStt.setImageResource(R.drawable.ic_success);
        } else if (enquiry.getIsActive() == 1) {
            // Chua hoan tat upload
            if (enquiry.isExistFailResult())
                holder.imgEnquiryStt.setImageResource(R.drawable.ic_exclamation);
            else holder.imgEnquiryStt.setImageResource(R.drawable.ic_stopwatch);
        }

        // Tap into enquiry
        holder.layoutBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The temporary flag picks the destination: 1 opens result entry, and every other
                // value opens the result screen. Both intents carry the same user, enquiry,
                // emonth, period and place extras.
                if (enquiry.getIsTemporary() == 1) {
                    // Nhap ket qua
                    Intent intent = new Intent(mContext, ProductInputActivity.class);
                    intent.putExtra(ProductInputActivity.P_ENQUIRY, enquiry);
                    intent.putExtra(ProductInputActivity.P_USER, mUser);
                    intent.putExtra(ProductInputActivity.P_EMONTH, mEmonth);
                    intent.putExtra(ProductInputActivity.P_PERIOD, mPeriod);
                    // The place is looked up when the card is tapped, not when it is bound, so the
                    // lookup runs only for the card actually opened.
                    CpiPlace place = cpiService.getCpiPlaceById(enquiry.getPlaceId());
                    intent.putExtra(ProductInputActivity.P_PLACE, place);
                    mContext.startActivity(intent);
                } else {
                    // Xem ket qua
                    Intent intent = new Intent(mContext, ResultActivity.class);
                    intent.putExtra(ResultActivity.P_USER, mUser);
                    intent.putExtra(ResultActivity.P_ENQUIRY, enquiry);
                    intent.putExtra(ResultActivity.P_EMONTH, mEmonth);
                    intent.putExtra(ResultActivity.P_PERIOD, mPeriod);
                    CpiPlace place = cpiService.getCpiPlaceById(enquiry.getPlaceId());
                    intent.putExtra(ResultActivity.P_PLACE, place);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Pass false when the caller will notify the adapter itself; the data is replaced either way.
     */
    public void setEnquiries(List<CpiEnquiry> enquiries, boolean notifyDataChanged) {
        this.enquiries.clear();
        this.enquiries.addAll(enquiries);
        if (notifyDataChanged) notifyDataSetChanged();
    }

    /**
     * The click listeners read this field when tapped, so rows that are already bound also send
     * the new value.
     */
    public void setEmonth(CpiEmonth mEmonth) {
        this.mEmonth = mEmonth;
    }

    public void setPeriod(CpiPeriod mPeriod) {
        this.mPeriod = mPeriod;
    }

    /**
     * Caches the row's views once per holder so that rebinding does not repeat findViewById.
     */
    class EnquiryViewHolder extends RecyclerView.ViewHolder {

        final CircleImageView imgEnquiryStt;
        final View layoutBody;
        final TextView txtCode;
        final TextView txtTime;
        final TextView txtPlace;
        final TextView txtChecker;

        EnquiryViewHolder(View itemView) {
            super(itemView);
            imgEnquiryStt = (CircleImageView) itemView.findViewById(R.id.imgEnquiryStt);
            layoutBody = itemView.findViewById(R.id.layoutBody);
            txtCode = (TextView) itemView.findViewById(R.id.txtCode);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);
            txtPlace = (TextView) itemView.findViewById(R.id.txtPlace);
            txtChecker = (TextView) itemView.findViewById(R.id.txtChecker);
        }
    }
}
