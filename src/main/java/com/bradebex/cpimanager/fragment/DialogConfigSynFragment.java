/*
 * Shows a small menu dialog of configuration and sync actions and opens the dialog for the chosen
 * one. onCreateDialog inflates the layout, wires the back button and passes the key-to-label map
 * from getHashMapQuickAction to a QuickActionAdapter. The adapter reports clicks back to
 * processItemClicked, which opens the chosen action's dialog and then dismisses this one. Any key
 * with no matching case simply dismisses.
 */
package com.bradebex.cpimanager.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.adapter.QuickActionAdapter;
import com.bradebex.cpimanager.common.MessageKeys;
import com.bradebex.cpimanager.listener.OnItemClickListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DialogConfigSynFragment extends DialogFragment implements OnItemClickListener, View.OnClickListener {
    private Context context;
    private ImageButton ibBack;
    /**
     * Checked against 1 when the menu is built; when it equals 1 the offline-sync entry is left
     * out and the list shows no rows.
     */
    private int type;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getActivity();
        View viewDialog = getActivity().getLayoutInflater().inflate(R.layout.dialog_config_syn, null);
        ibBack = (ImageButton) viewDialog.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(viewDialog);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        // context must already be set above, because getHashMapQuickAction reads its labels
        // through it.
        QuickActionAdapter actionAdapter = new QuickActionAdapter(context, R.layout.row_config_action, getHashMapQuickAction());
        actionAdapter.setItemClickListener(this);

        ListView listView = (ListView) viewDialog.findViewById(R.id.lvAction);
        listView.setAdapter(actionAdapter);
        return dialog;
    }

    private Map<Integer, String> getHashMapQuickAction() {
        // Keys are MessageKeys constants and values are display labels; a ConcurrentHashMap
        // rejects null keys and values, so a null label would throw here.
        Map<Integer, String> hashMapAction = new ConcurrentHashMap<Integer, String>();
        if (type != 1) {
            hashMapAction.put(MessageKeys.CONFIG_SYN_DATA_OFFLINE, context.getString(R.string.sync_offline));
        }
        return hashMapAction;
    }

    @Override
    public void processItemClicked(int key) {
        switch (key) {
            case MessageKeys.CONFIG_SYN_DATA_OFFLINE:
                ConfigSynDataOfflineDialogFragment configSynDataOfflineDialogFragment = new ConfigSynDataOfflineDialogFragment();
                // Shown through the activity's fragment manager, so it stays open after this
                // dialog dismisses on the next line.
                configSynDataOfflineDialogFragment.show(getActivity().getFragmentManager(), "dialog");
                break;
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
