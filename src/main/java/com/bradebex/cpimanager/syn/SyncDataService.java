/*
 * Background service that, on a repeating timer, checks the stored token with the server and
 * starts an offline data sync when the network is up and no sync is running. The interval comes
 * from shared preferences in minutes. Each tick moves to the main thread and calls
 * getAuthenticated; on rejection or failure it tries renewCode with the stored renew code. If
 * renewal also fails, the session is wiped and the app's launch activity restarted.
 */
package com.bradebex.cpimanager.syn;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.bradebex.cpimanager.activity.mobile.MobileMainActivity;
import com.bradebex.cpimanager.common.GlobalApplication;
import com.bradebex.cpimanager.common.MessageKeys;
import com.bradebex.cpimanager.model.LoginModel;
import com.bradebex.cpimanager.model.ResponLoginModel;
import com.bradebex.cpimanager.util.CommonUtil;
import com.bradebex.cpimanager.util.LogUtil;
import com.bradebex.cpimanager.webservice.LoginService;
import com.bradebex.cpimanager.webservice.WebServiceFactory;

import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SyncDataService extends Service {
    /**
     * Stays null when the configured interval is not positive, since no timer is created then;
     * onDestroy checks for that.
     */
    private Timer timerSyncObj;
    private Context activity;
    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate() {
        Log.v("CPI", "SERVICE SYNC START");
        super.onCreate();
        sharedPreferences = getSharedPreferences(MessageKeys.PREF_NAME, MessageKeys.PRIVATE_MODE);
        // The preference holds minutes and is converted to milliseconds; e.g. a stored 15 gives 15
        // * 60000 = 900,000 ms between runs.
        int timeConfigSyn = sharedPreferences.getInt(MessageKeys.TIME_SYN_DATA_OFFLINE, MessageKeys.THIRTY_MIN) * 60000;
        // A zero or negative setting turns periodic sync off.
        if (timeConfigSyn > 0) {
            // Created in onCreate, which runs on the main thread, so posted Runnables run on the
            // main looper instead of the Timer thread; the Toast and startActivity on the failure
            // path need that.
            final Handler handler = new Handler();
            TimerTask timertask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                activity = getApplicationContext();
                            } catch (ClassCastException e) {
                                Log.w("CPI", e);
                            }
                            // The tick is skipped when offline or when the
                            // SyncDataOffline.isProcess flag is set.
                            if (CommonUtil.isNetworkAvailable(getApplicationContext()) && !SyncDataOffline.isProcess) {
                                // Built fresh each tick from the token currently held by the
                                // session manager.
                                LoginService loginService = WebServiceFactory.createLoginService(GlobalApplication.getSessionManager().getTokenCode(getApplicationContext()), getApplicationContext());
                                loginService.getAuthenticated(new Callback<ResponLoginModel<LoginModel>>() {
                                    @Override
                                    public void success(ResponLoginModel<LoginModel> loginModel, Response response) {
                                        boolean status = loginModel.isSuccess();
                                        // A reply that reports no success is handled like a
                                        // network failure: both go to renewCode.
                                        if (status) {
                                            new SyncDataOffline(getApplicationContext(), null);
                                        } else {
                                            renewCode();
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        renewCode();
                                    }
                                });

                            }
                        }
                    });
                }
            };
            timerSyncObj = new Timer();
            // The interval serves as both delay and period, so the first check comes one full
            // interval after the service starts, not at once.
            timerSyncObj.scheduleAtFixedRate(timertask, timeConfigSyn, timeConfigSyn);
        }
    }

    /**
     * Clears the saved preferences and both codes before restarting the app at its launch
     * activity.
     */
    private void showDialogExpireTime() {
        Toast.makeText(getApplicationContext(), "Phiên làm việc đã hết hiệu lực, vui lòng đăng nhập lại.", Toast.LENGTH_LONG).show();
        MobileMainActivity.resetPref(getApplicationContext());
        GlobalApplication.getSessionManager().setTokenCode("", getApplicationContext());
        GlobalApplication.getSessionManager().setRenewCode("", getApplicationContext());
        Intent mStartActivity = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(
                        getBaseContext().getPackageName());
        //to clear the running activities from stack so that our
        // app start fresh from there main activity .
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A Service has no activity task of its own, so Android requires FLAG_ACTIVITY_NEW_TASK to
        // start an activity from it.
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mStartActivity);
    }
    private void renewCode() {
        // Uses the renew code instead of the token to build the client; a successful renewal
        // starts the sync as the authenticated path does, anything else ends the session via
        // showDialogExpireTime.
        LoginService loginService = WebServiceFactory.createLoginServiceRenewCode(GlobalApplication.getSessionManager().getRenewCode(getApplicationContext()), getApplicationContext());
        loginService.renew(new Callback<ResponLoginModel<LoginModel>>() {
            @Override
            public void success(ResponLoginModel<LoginModel> loginModel, Response response) {
                boolean status = loginModel.isSuccess();
                if (status) {
                    LogUtil.writeLog("renewCode success: RENEW TOKEN SUCCESS");
                    new SyncDataOffline(getApplicationContext(), null);
                } else {
                    LogUtil.writeLog("renewCode success: RENEW TOKEN FAIL");
                    showDialogExpireTime();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Log.v("CPI","RENEW TOKEN FAIL");
                showDialogExpireTime();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // cancel stops future ticks only; requests already sent are not cancelled here.
        if (timerSyncObj != null) {
            timerSyncObj.cancel();
        }
        super.onDestroy();
        Log.v("CPI", "SERVICE SYNC DESTROY");
    }
}
