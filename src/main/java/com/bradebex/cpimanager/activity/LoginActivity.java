/*
 * Checks that both fields are filled, then calls the login service. On success it writes the login
 * name, user name, token and renew code to the shared SessionManager and starts SyncDataOffline
 * under a progress dialog that the back button cannot close. The activity is the sync's listener:
 * progress moves the dialog's bar, and an error only changes its title. Completion, or the
 * dialog's negative button, looks up the user's provinces in the local tables and either opens one
 * directly or asks which to open. mLoginName is set in the login callback before the sync starts
 * and is read afterwards by onSyncComplete and openMain.
 */
package com.bradebex.cpimanager.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.activity.mobile.MobileMainActivity;
import com.bradebex.cpimanager.common.GlobalApplication;
import com.bradebex.cpimanager.common.SessionManager;
import com.bradebex.cpimanager.dao.CpiService;
import com.bradebex.cpimanager.dao.CpiUserProvinceDao;
import com.bradebex.cpimanager.entity.CpiProvince;
import com.bradebex.cpimanager.fragment.ConfigServerFragment;
import com.bradebex.cpimanager.listener.SyncListener;
import com.bradebex.cpimanager.model.LoginModel;
import com.bradebex.cpimanager.model.ResponLoginModel;
import com.bradebex.cpimanager.syn.SyncDataOffline;
import com.bradebex.cpimanager.webservice.WebServiceFactory;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Launcher. Signs in, stores the session, runs the first sync, then opens the main screen of the
 * user's province: MainActivity on a tablet (smallest width 600dp or more), else
 * MobileMainActivity.
 */
public class LoginActivity extends AppCompatActivity implements SyncListener {
    private EditText mTxtLoginName;
    private EditText mTxtPassword;
    /**
     * Created in showDialogSync and null before that, which onSyncComplete checks.
     */
    private ProgressDialog mProgressDlg;
    /**
     * The login name as returned by the server, not as typed; it keys the province lookup and is
     * passed on as an extra.
     */
    private String mLoginName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        mTxtLoginName = (EditText) findViewById(R.id.txtLoginName);
        mTxtPassword = (EditText) findViewById(R.id.txtPassword);
        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
        Button btnConfigServer = (Button) findViewById(R.id.btnConfigServer);
        btnConfigServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown through the framework FragmentManager, not the support one.
                new ConfigServerFragment().show(getFragmentManager(), "dialog");
            }
        });

        // The survey screens read the position; nothing else asks for the permission.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }

    /**
     * The name is checked before the password, so when both are empty only the name field gets the
     * error.
     */
    private void attemptLogin() {
        final String loginName = mTxtLoginName.getText().toString();
        String password = mTxtPassword.getText().toString();
        if (TextUtils.isEmpty(loginName)) {
            mTxtLoginName.setError(getString(R.string.error_field_required));
            mTxtLoginName.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            mTxtPassword.setError(getString(R.string.error_field_required));
            mTxtPassword.requestFocus();
            return;
        }
        // The credentials go to the factory, so the service built here carries them; login()
        // itself takes only the callback.
        WebServiceFactory.createLoginService(loginName, password, this).login(new Callback<ResponLoginModel<LoginModel>>() {
            @Override
            public void success(ResponLoginModel<LoginModel> responLoginModel, Response response) {
                // An HTTP success can still carry a rejected login, which isSuccess tells apart.
                if (responLoginModel.isSuccess()) {
                    LoginModel data = responLoginModel.getData();
                    SessionManager session = GlobalApplication.getSessionManager();
                    mLoginName = data.getLoginName();
                    session.setLoginName(mLoginName, LoginActivity.this);
                    session.setUserName(data.getUserName(), LoginActivity.this);
                    session.setTokenCode(data.getTokenCode(), LoginActivity.this);
                    session.setRenewCode(data.getRenewCode(), LoginActivity.this);
                    showDialogSync();
                } else {
                    // A rejected login shows the server's first message under the password field.
                    mTxtPassword.setError(responLoginModel.getParam().getMessages().get(0));
                    mTxtPassword.requestFocus();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network, HTTP and conversion errors all end here and only show a toast; nothing
                // is written to the session.
                Toast.makeText(LoginActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * First sync of the user's data, with the progress dialog of the main screens.
     */
    private void showDialogSync() {
        // The dialog exists before the sync starts, so onSyncUpdate has a dialog to update;
        // constructing SyncDataOffline starts the sync, which reports back through this activity.
        mProgressDlg = new ProgressDialog(this);
        mProgressDlg.setTitle("Xin vui l\u00f2ng \u0111\u1ee3i trong khi d\u1eef li\u1ec7u \u0111ang \u0111\u01b0\u1ee3c c\u1eadp nh\u1eadt...");
        mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // With a maximum of 100, the progress values are treated as percentages.
        mProgressDlg.setMax(100);
        mProgressDlg.setCancelable(false);
        // Lets the user go on without waiting. The click listener runs before the dialog closes
        // itself, so onSyncComplete still finds it showing.
        mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Ti\u1ebfp t\u1ee5c", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                onSyncComplete();
            }
        });
        mProgressDlg.show();
        new SyncDataOffline(getApplicationContext(), this);
    }

    @Override
    public void onSyncUpdate(int progress) {
        mProgressDlg.setProgress(progress);
    }

    @Override
    public void onSyncError() {
        // Only the title changes and the dialog stays up, so the user leaves through the negative
        // button.
        mProgressDlg.setTitle("C\u00f3 l\u1ed7i x\u1ea3y ra trong qu\u00e1 tr\u00ecnh c\u1eadp nh\u1eadt d\u1eef li\u1ec7u.");
    }

    /**
     * Opens the province the user is assigned to; with several the user picks one.
     */
    @Override
    public void onSyncComplete() {
        // Keeps the province step to one run. Whichever comes first, the button or the sync's
        // completion, dismisses the dialog, and the later call returns here.
        if (mProgressDlg == null || !mProgressDlg.isShowing()) {
            return;
        }
        mProgressDlg.dismiss();
        CpiService cpiService = new CpiService(this);
        final List<CpiProvince> provinces = new ArrayList<>();
        // Ids with no province in the local table are skipped, so the counts below include only
        // provinces that could be loaded.
        for (Long provinceId : new CpiUserProvinceDao(this).getProvinceIdByUser(mLoginName)) {
            CpiProvince province = cpiService.getCpiProvinceById(provinceId);
            if (province != null) {
                provinces.add(province);
            }
        }
        // With no province the user stays on the login screen.
        if (provinces.isEmpty()) {
            Toast.makeText(this, "T\u00e0i kho\u1ea3n ch\u01b0a \u0111\u01b0\u1ee3c ph\u00e2n c\u00f4ng t\u1ec9nh n\u00e0o.", Toast.LENGTH_LONG).show();
        } else if (provinces.size() == 1) {
            openMain(provinces.get(0));
        } else {
            // The names are in the same order as the provinces, so the tapped row maps straight
            // back; with three provinces, tapping the second row gives which = 1.
            String[] names = new String[provinces.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = provinces.get(i).getProvinceName();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Ch\u1ecdn t\u1ec9nh");
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openMain(provinces.get(which));
                }
            });
            builder.show();
        }
    }

    private void openMain(CpiProvince province) {
        // The smallest width does not change with orientation; a 411dp phone opens
        // MobileMainActivity whether held upright or sideways.
        boolean isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        Intent intent = new Intent(this, isTablet ? MainActivity.class : MobileMainActivity.class);
        // Both target screens read these extras under the keys declared on MainActivity.
        intent.putExtra(MainActivity.P_PROVINCE, province);
        intent.putExtra(MainActivity.P_LOGIN_NAME, mLoginName);
        startActivity(intent);
        // Finishing takes the login screen off the back stack, so Back from the main screen does
        // not return here.
        finish();
    }
}
