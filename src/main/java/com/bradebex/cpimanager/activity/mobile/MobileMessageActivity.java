/*
 * Shows the user's notifications from a web service, newest first, and remembers when the newest
 * one was created. onCreate sets up the toolbar with an up arrow and a RecyclerView backed by
 * MobileMessageRvAdapter, then calls loadMessage. loadMessage sends a Base64-encoded ordering
 * condition through NotifyService with the session token. Its asynchronous callback hands the
 * returned list to the adapter and stores the first item's creation time under
 * MessageKeys.PREF_LAST_NOTIFY in the MessageKeys.PREF_NAME preferences.
 */
package com.bradebex.cpimanager.activity.mobile;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.adapter.mobile.MobileMessageRvAdapter;
import com.bradebex.cpimanager.common.GlobalApplication;
import com.bradebex.cpimanager.common.MessageKeys;
import com.bradebex.cpimanager.entity.SdaNotify;
import com.bradebex.cpimanager.model.ResponModel;
import com.bradebex.cpimanager.webservice.NotifyService;
import com.bradebex.cpimanager.webservice.WebServiceFactory;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MobileMessageActivity extends AppCompatActivity {

    private RecyclerView mRvMessage;
    private MobileMessageRvAdapter mMessageRvAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_message);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mRvMessage = (RecyclerView) findViewById(R.id.rvMessage);
        mRvMessage.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is attached before loadMessage runs, so the success callback always finds it
        // set.
        mMessageRvAdapter = new MobileMessageRvAdapter(this);
        mRvMessage.setAdapter(mMessageRvAdapter);
        loadMessage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The toolbar's up arrow acts like the back key; other items fall through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void loadMessage() {
        NotifyService ws = WebServiceFactory.createNotifyService(GlobalApplication.getSessionManager().getTokenCode(this), this);
        // Asks for ordering by CREATE_TIME descending, which is why the first returned item is
        // treated as the newest.
        String sConditions = "{'ApiData':{'ORDER_FIELD':'CREATE_TIME','ORDER_DIRECTION':'DESC'}}";
        // NO_WRAP keeps the encoded text on one line with no line breaks; getBytes uses the
        // platform default charset.
        sConditions = Base64.encodeToString(sConditions.getBytes(), Base64.NO_WRAP);
        ws.getNotify(sConditions, new Callback<ResponModel<SdaNotify>>() {
            @Override
            public void success(ResponModel<SdaNotify> sdaNotifyResponModel, Response response) {
                List<SdaNotify> notifies = sdaNotifyResponModel.getDataList();
                // The list reaches the adapter before the null and empty check below, so a null or
                // empty reply is passed on as well.
                mMessageRvAdapter.refreshData(notifies);
                if (notifies != null && !notifies.isEmpty()) {
                    SdaNotify notify = notifies.get(0);
                    SharedPreferences sharedPrefs = getSharedPreferences(MessageKeys.PREF_NAME,
                            MODE_PRIVATE);
                    SharedPreferences.Editor ed = sharedPrefs.edit();
                    // Only the first item's creation time is stored; a null or empty reply leaves
                    // the earlier stored value untouched. apply writes it in the background.
                    ed.putLong(MessageKeys.PREF_LAST_NOTIFY, notify.getCreateTime());
                    ed.apply();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request is only logged, and the list keeps whatever it already showed.
                Log.d("XXX", "Failure");
            }
        });
    }
}
