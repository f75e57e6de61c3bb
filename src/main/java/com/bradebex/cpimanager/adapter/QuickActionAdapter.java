/*
 * Lists the entries of a map from integer keys to strings as selectable rows, using a caller-given
 * layout that must contain tvName and rbSelect. Each row's key is found by its position in the
 * map's iteration order. A tap checks that row's radio button and passes the key to the
 * OnItemClickListener set through setItemClickListener, which must be set before any row is
 * tapped.
 */
package com.bradebex.cpimanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.listener.OnItemClickListener;
import com.bradebex.cpimanager.util.CommonUtil;

import java.util.Iterator;
import java.util.Map;

public class QuickActionAdapter extends BaseAdapter {

    private OnItemClickListener itemClickListener;
    private Map<Integer, String> hashMapAction = null;
    private Context mContext = null;
    private int resId;
    private LayoutInflater inflater;

    public QuickActionAdapter(Context context, int resId, Map<Integer, String> hashMapAction) {
        this.mContext = context;
        this.resId = resId;
        this.hashMapAction = hashMapAction;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return hashMapAction.size();
    }

    /**
     * Rows expose no item and no id, so the chosen entry reaches callers only as the key given to
     * the listener.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        int key = 0;
        Holder selectedHolder = null;

        // Row pos takes the map's pos-th key in iteration order, whatever order rows are asked in
        Iterator<Integer> keySetIterator = hashMapAction.keySet().iterator();
        // This walk costs pos steps on every call; for keys iterating 3, 1, 8, pos 2 skips 3 and 1
        // and takes 8.
        for (int i = 0; i < pos; i++) {
            keySetIterator.next();
        }
        key = keySetIterator.next();

        String value = hashMapAction.get(key);

        if (convertView == null) {
            convertView = inflater.inflate(resId, parent, false);
            Holder holder = new Holder();


            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.rbSelect = (RadioButton) convertView.findViewById(R.id.rbSelect);

            convertView.setTag(holder);
            selectedHolder = holder;
        } else {
            selectedHolder = (Holder) convertView.getTag();
        }

        final Holder finalSelectedHolder = selectedHolder;
        final int finalKey = key;
        // The listener is replaced on every call so that a recycled row reports its current key,
        // not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalSelectedHolder.rbSelect.setChecked(true);
                itemClickListener.processItemClicked(finalKey);
            }
        });

        // The row text is the mapped string after CommonUtil.getStringForControl has processed it
        // with this context.
        selectedHolder.tvName.setText(CommonUtil.getStringForControl(value, mContext));

        return convertView;
    }

    public OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    static class Holder {
        TextView tvName;
        RadioButton rbSelect;
    }
}
