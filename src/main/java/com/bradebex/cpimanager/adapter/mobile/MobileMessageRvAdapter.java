/*
 * Shows notification messages in a RecyclerView, one row per entry with its content and its
 * formatted creation time. refreshData replaces the whole list and redraws every row. Each row is
 * bound by index straight from that list.
 */
package com.bradebex.cpimanager.adapter.mobile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.entity.SdaNotify;
import com.bradebex.cpimanager.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class MobileMessageRvAdapter extends RecyclerView.Adapter<MobileMessageRvAdapter.ViewHolder> {
    private Context mContext;
    private List<SdaNotify> mCpiMessages = new ArrayList<>();

    public MobileMessageRvAdapter(Context context) {
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent only
        // supplies layout params.
        View v = LayoutInflater.from(mContext).inflate(R.layout.zm_layout_message_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SdaNotify notify = mCpiMessages.get(position);
        // A null entry clears both texts so that a recycled row does not keep the previous
        // message.
        if (notify != null) {
            holder.txtContent.setText(notify.getContent());
            holder.txtTime.setText(CommonUtil.cpiTime2String(notify.getCreateTime()));
        } else {
            holder.txtContent.setText("");
            holder.txtTime.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return mCpiMessages.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an entry's id changes when entries before it are added
        // or removed.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtContent;
        TextView txtTime;

        /**
         * Looks up the views once per holder, and every later bind reuses them.
         */
        public ViewHolder(View view) {
            super(view);
            txtContent = (TextView) view.findViewById(R.id.txtContent);
            txtTime = (TextView) view.findViewById(R.id.txtTime);
        }
    }

    /**
     * Copies the given list; null (a refused request) leaves the list empty.
     */
    public void refreshData(List<SdaNotify> messages) {
        mCpiMessages.clear();
        if (messages != null) {
            mCpiMessages.addAll(messages);
        }
        // Redraws all rows, since any entry may have changed.
        notifyDataSetChanged();
    }
}
