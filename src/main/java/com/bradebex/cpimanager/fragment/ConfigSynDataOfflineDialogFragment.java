/*
 * Lets the user choose how often offline data is synced and stores the choice as an int in the
 * app's private SharedPreferences. findView builds the spinner from a fixed list of key and label
 * pairs, reads the stored key, thirty minutes when none is saved, and selects the first row with
 * that key. Save writes the key of the selected row back under the same preference name and closes
 * the dialog. Neither the item-selected listener nor the service connection changes any state, so
 * the spinner choice takes effect only through Save.
 */
package com.bradebex.cpimanager.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.common.MessageKeys;

import java.util.ArrayList;
import java.util.List;

public class ConfigSynDataOfflineDialogFragment extends DialogFragment implements View.OnClickListener {
    private Context context;
    private Button ibCancel;
    private Button ibSave;
    private Spinner spTimeSyn;
    /**
     * Built in findView; spinner positions index straight into this list, which is also the
     * adapter's backing list.
     */
    private List<SimplePickItem<Integer, String>> lstTimeConfig = null;
    private ArrayAdapter<SimplePickItem<Integer, String>> timeConfigAdapter = null;
    /**
     * Row to preselect; stays 0, the no-auto-sync row, when the stored key matches no entry.
     */
    private int position = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getActivity();
        LayoutInflater factory = getActivity().getLayoutInflater();
        final View viewDialog = factory.inflate(R.layout.fragment_config_sync_offline, null);

        // Find view
        findView(viewDialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(viewDialog);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    private void findView(View view) {
        // Button
        ibSave = (Button) view.findViewById(R.id.ibSave);
        ibSave.setOnClickListener(this);
        ibCancel = (Button) view.findViewById(R.id.ibCancel);
        ibCancel.setOnClickListener(this);

        // Spinner
        spTimeSyn = (Spinner) view.findViewById(R.id.spTimeSyn);
        spTimeSyn.setOnItemSelectedListener(onItemSelectTimeConfigListener);
        lstTimeConfig = getListTimeConfig();
        if (timeConfigAdapter == null) {
            timeConfigAdapter = new ArrayAdapter<SimplePickItem<Integer, String>>(context,
                    R.layout.spiner_item, lstTimeConfig);
            timeConfigAdapter
                    .setDropDownViewResource(R.layout.simple_spinner_dropdown);
            spTimeSyn.setAdapter(timeConfigAdapter);
        }

        SharedPreferences pre = getActivity().getSharedPreferences(MessageKeys.PREF_NAME, Activity.MODE_PRIVATE);
        // THIRTY_MIN is the default when no interval has been saved yet.
        int timeSyn = pre.getInt(MessageKeys.TIME_SYN_DATA_OFFLINE, MessageKeys.THIRTY_MIN);
        // Linear search for the first matching key; for example a stored THIRTY_MIN stops at row
        // 2, after no-auto-sync at 0 and FIFTEEN_MIN at 1.
        for (int i = 0; i < lstTimeConfig.size(); i++) {
            // The Integer key is unboxed to int here, so the comparison works by value.
            if (lstTimeConfig.get(i).getKey() == timeSyn) {
                position = i;
                break;
            }
        }

        spTimeSyn.setSelection(position);
    }

    /**
     * Rows appear in the spinner in the order added here, with ONE_MIN last; labels come from
     * string resources and only the keys are stored.
     */
    private List<SimplePickItem<Integer, String>> getListTimeConfig() {
        List<SimplePickItem<Integer, String>> lstTimeConfig = new ArrayList<SimplePickItem<Integer, String>>();
        lstTimeConfig.add(new SimplePickItem<>(MessageKeys.NOT_AUTO_SYNDATA, context.getString(R.string.not_auto_syn)));
        // Saved values depend on these keys, so changing them changes which row matches a stored
        // interval.
        lstTimeConfig.add(new SimplePickItem<>(MessageKeys.FIFTEEN_MIN, context.getString(R.string.five_minutes)));
        lstTimeConfig.add(new SimplePickItem<>(MessageKeys.THIRTY_MIN, context.getString(R.string.thirty_minutes)));
        lstTimeConfig.add(new SimplePickItem<>(MessageKeys.ONE_HOUR, context.getString(R.string.one_hour)));
        lstTimeConfig.add(new SimplePickItem<>(MessageKeys.THREE_HOURS, context.getString(R.string.three_hours)));
        lstTimeConfig.add(new SimplePickItem<>(MessageKeys.SIX_HOURS, context.getString(R.string.six_hours)));
        lstTimeConfig.add(new SimplePickItem<>(MessageKeys.TWELVE_HOURS, context.getString(R.string.twelve_hours)));
        lstTimeConfig.add(new SimplePickItem<>(MessageKeys.TWENTY_FOUR_HOURS, context.getString(R.string.twenty_four_hours)));
        lstTimeConfig.add(new SimplePickItem<>(MessageKeys.ONE_MIN, context.getString(R.string.one_minutes)));
        return lstTimeConfig;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibCancel:
                dismiss();
                break;
            case R.id.ibSave:
                // Same preference file and key that findView reads, so the next opening preselects
                // the row saved here.
                SharedPreferences pre = getActivity().getSharedPreferences(MessageKeys.PREF_NAME, Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = pre.edit();
                editor.putInt(MessageKeys.TIME_SYN_DATA_OFFLINE, lstTimeConfig.get(spTimeSyn.getSelectedItemPosition()).getKey());
                // commit writes synchronously, so the value is on disk before the toast and
                // dismiss.
                editor.commit();
                Toast.makeText(getActivity(), context.getString(R.string.config_timesyn_success), Toast.LENGTH_SHORT).show();
                dismiss();
                break;

        }
    }

    /**
     * Selection changes are ignored here; the spinner's position is read only when Save is
     * pressed.
     */
    private AdapterView.OnItemSelectedListener onItemSelectTimeConfigListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Logs connect and disconnect events under the CPI tag and keeps no reference to the binder.
     */
    protected ServiceConnection mServerConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("CPI", "onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d("CPI", "onServiceConnected");
        }
    };
}
