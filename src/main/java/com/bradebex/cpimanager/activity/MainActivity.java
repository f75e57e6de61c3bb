/*
 * Main screen for one province and one user: it restores the saved emonth and period, fills two
 * ViewPager tabs with the user's not-yet-surveyed places and surveyed enquiries for that period,
 * and shows their counts under a header that marks the period open or locked. A period dialog
 * changes the selection and saves it to shared preferences so the next start restores it. The bell
 * icon and the reset-data menu item run an authenticate, then renew-token chain that ends in an
 * offline sync shown in a progress dialog, with this activity receiving that sync's progress,
 * completion and error as its SyncListener. While the activity is resumed, a handler loop
 * refreshes the distance from the device to each listed place, and a background sync service is
 * started and bound for the activity's lifetime. onCreate must run first: it reads the province
 * and user from the launching intent, and everything later dereferences them.
 */
package com.bradebex.cpimanager.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.activity.mobile.MobileMessageActivity;
import com.bradebex.cpimanager.adapter.MainViewPagerAdapter;
import com.bradebex.cpimanager.adapter.SimpleAdapter;
import com.bradebex.cpimanager.common.GlobalApplication;
import com.bradebex.cpimanager.common.MessageKeys;
import com.bradebex.cpimanager.dao.BaseDao;
import com.bradebex.cpimanager.dao.CpiEmonthDao;
import com.bradebex.cpimanager.dao.CpiPeriodDao;
import com.bradebex.cpimanager.dao.CpiService;
import com.bradebex.cpimanager.entity.CpiArea;
import com.bradebex.cpimanager.entity.CpiEmonth;
import com.bradebex.cpimanager.entity.CpiEmonthStt;
import com.bradebex.cpimanager.entity.CpiEnquiry;
import com.bradebex.cpimanager.entity.CpiEnquiryStt;
import com.bradebex.cpimanager.entity.CpiItem;
import com.bradebex.cpimanager.entity.CpiItemEmonth;
import com.bradebex.cpimanager.entity.CpiItemProvince;
import com.bradebex.cpimanager.entity.CpiObservion;
import com.bradebex.cpimanager.entity.CpiPeriod;
import com.bradebex.cpimanager.entity.CpiPeriodStt;
import com.bradebex.cpimanager.entity.CpiPeriodType;
import com.bradebex.cpimanager.entity.CpiPlace;
import com.bradebex.cpimanager.entity.CpiPlaceGroup;
import com.bradebex.cpimanager.entity.CpiProvince;
import com.bradebex.cpimanager.entity.CpiRequest;
import com.bradebex.cpimanager.entity.CpiResult;
import com.bradebex.cpimanager.entity.CpiUnit;
import com.bradebex.cpimanager.entity.CpiUnitConvert;
import com.bradebex.cpimanager.entity.CpiUnitObservation;
import com.bradebex.cpimanager.entity.CpiUserPlace;
import com.bradebex.cpimanager.entity.CpiUserProvince;
import com.bradebex.cpimanager.entity.HistorySyn;
import com.bradebex.cpimanager.entity.LogSyn;
import com.bradebex.cpimanager.entity.SdaNotify;
import com.bradebex.cpimanager.fragment.ChangePassFragment;
import com.bradebex.cpimanager.fragment.ConfigSynDataOfflineDialogFragment;
import com.bradebex.cpimanager.fragment.EnquiryFragment;
import com.bradebex.cpimanager.fragment.PlaceFragment;
import com.bradebex.cpimanager.fragment.SurverFragment;
import com.bradebex.cpimanager.listener.DataChangeListener;
import com.bradebex.cpimanager.listener.SyncListener;
import com.bradebex.cpimanager.model.LoginModel;
import com.bradebex.cpimanager.model.ResponLoginModel;
import com.bradebex.cpimanager.model.ResponModel;
import com.bradebex.cpimanager.syn.SyncDataOffline;
import com.bradebex.cpimanager.syn.SyncDataService;
import com.bradebex.cpimanager.util.CommonUtil;
import com.bradebex.cpimanager.util.GPSTracker;
import com.bradebex.cpimanager.webservice.LoginService;
import com.bradebex.cpimanager.webservice.NotifyService;
import com.bradebex.cpimanager.webservice.WebServiceFactory;

import java.math.BigDecimal;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, DataChangeListener, SyncListener {
    /**
     * Intent extra keys read in onCreate; the launching intent must carry both, since the title
     * and onResume dereference the province and the login name is passed to every list query.
     */
    public final static String P_LOGIN_NAME = "P_LOGIN_NAME";
    public final static String P_PROVINCE = "P_PROVINCE";
    // Declare
    private ActionBar mActionBar;
    /**
     * Emonths of the current province, reloaded on every onResume so the period dialog lists what
     * the last sync stored.
     */
    private List<CpiEmonth> mEmonths;
    /**
     * Periods of the emonth last shown in the period dialog, with their period type names filled
     * in; replaced whenever an emonth is tapped there.
     */
    private List<CpiPeriod> mPeriods;
    /**
     * Created anew by each showDialogSync; the sync callbacks set its progress and its title.
     */
    private ProgressDialog mProgressDlg;
    // Handle views
    private TextView mTxtUserName;
    private Toolbar toolbar;
    private Button mBtnSelectPeriod;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Header text built from the period, the emonth and a suffix chosen by the period's isActive
     * value.
     */
    private TextView mTxtTotalInfo;
    /**
     * Filled by loadPlaces and loadEnquiries with the sizes of the lists they load.
     */
    private TextView mTxtPlaceCount;
    private TextView mTxtEnquiryCount;
    private TextView mTxtLockCount;   // number of locked enquiries
    private TextView mTxtOpenCount;
    private ImageView mImgNotification;
    /**
     * Set in setupViewPager, either taken from the fragment manager after a recreation or created
     * new; loadPlaces and loadEnquiries push their lists into them.
     */
    private EnquiryFragment mEnquiryFragment;
    private PlaceFragment mPlaceFragment;
    /**
     * Holds the saved emonth id, period id and last notification time; resetPref writes -1 into
     * all three.
     */
    private SharedPreferences sharedPref;
    // Inject properties
    private CpiService cpiService;
    private CpiEmonthDao emonthDao;
    private CpiPeriodDao periodDao;
    /**
     * Looks up period type names, which are copied onto each period with setPeriodTypeName before
     * it is shown.
     */
    private BaseDao<CpiPeriodType> periodTypeDao;
    // extras
    private CpiProvince mProvince;
    private String mUser;
    /**
     * Current selection; null until restored from the saved ids or chosen in the period dialog,
     * and both are needed before any list is loaded.
     */
    private CpiEmonth mCurrentEmonth;
    private CpiPeriod mCurrentPeriod;
    /**
     * Used for single location fixes: by the repeating handler, by loadPlaces, and by onResume to
     * decide between starting the loop and showing the settings alert.
     */
    private GPSTracker mGPSTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mBtnSelectPeriod = (Button) findViewById(R.id.btnSelectPeriod);
        mTabLayout = (TabLayout) findViewById(R.id.tabMain);
        mViewPager = (ViewPager) findViewById(R.id.mainViewPager);

        mTxtTotalInfo = (TextView) findViewById(R.id.txtTotalInfo);
        mTxtPlaceCount = (TextView) findViewById(R.id.txtPlaceCount);
        mTxtEnquiryCount = (TextView) findViewById(R.id.txtEnquiryCount);
        mTxtLockCount = (TextView) findViewById(R.id.txtLockCount);
        mTxtOpenCount = (TextView) findViewById(R.id.txtOpenCount);
        mImgNotification = (ImageView) findViewById(R.id.imgNotification);

        mGPSTracker = new GPSTracker(this);

        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        navigationView.setCheckedItem(R.id.nav_home);
        View headerView = navigationView.getHeaderView(0);
        mTxtUserName = (TextView) headerView.findViewById(R.id.userName);

        // Inject properties
        sharedPref = getSharedPreferences(MessageKeys.PREF_NAME, Context.MODE_PRIVATE);
        cpiService = new CpiService(this);
        emonthDao = new CpiEmonthDao(this);
        periodDao = new CpiPeriodDao(this);
        periodTypeDao = new BaseDao<>(this, CpiPeriodType.class);

        // Ids of 0 or below mean no saved selection; -1 is both the default and the value
        // resetPref writes, so after a reset onResume opens the forced period dialog.
        long curEmonthId = sharedPref.getLong(MessageKeys.PREF_CURRENT_EMONTH, -1);
        if (curEmonthId > 0) {
            mCurrentEmonth = emonthDao.getById(curEmonthId);
        }
        long curPeriodId = sharedPref.getLong(MessageKeys.PREF_CURRENT_PERIOD, -1);
        if (curPeriodId > 0) {
            mCurrentPeriod = periodDao.getById(curPeriodId);
            // The period row carries only a type id; the type name used in the header comes from
            // the CpiPeriodType row.
            CpiPeriodType pType = periodTypeDao.getById(mCurrentPeriod.getPeriodTypeId());
            mCurrentPeriod.setPeriodTypeName(pType.getPeriodTypeName());
        }

        mProvince = (CpiProvince) getIntent().getSerializableExtra(P_PROVINCE);
        mUser = (String) getIntent().getSerializableExtra(P_LOGIN_NAME);
        // The drawer header name comes from the session manager, separately from the login name
        // extra used for queries and the title.
        mTxtUserName.setText(GlobalApplication.getSessionManager().getUserName(this));
        // setupViewPager runs after the selection and the user are read, because it hands mUser,
        // mCurrentEmonth and mCurrentPeriod to both fragments.
        setupViewPager();
        handleEvent();
        mActionBar.setTitle(mProvince.getProvinceName() + " (" + mUser + ")");

        // Start syn job
        Intent intent = new Intent(this, SyncDataService.class);
        // The service is both bound and started, so it stays running independently of the binding
        // until stopService; onDestroy undoes both.
        bindService(intent, mServerConn, Context.BIND_AUTO_CREATE);
        startService(intent);
    }

    /**
     * The connection only logs; the binder is not kept. The same object must be passed to
     * unbindService in onDestroy.
     */
    protected ServiceConnection mServerConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d("CPI", "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("CPI", "onServiceDisconnected");
        }
    };

    /**
     * Each run reads one location, updates place distances and reposts itself after 300000 ms.
     * When GPS can no longer give a location it does not repost, so the loop ends until the next
     * onResume starts it again.
     */
    private Runnable updateLocationRunnable = new Runnable() {
        @Override
        public void run() {
            if (mGPSTracker != null && mGPSTracker.canGetLocation()) {
                requestLocationUpdates();
                updateLocationHandler.postDelayed(updateLocationRunnable, 300000L);
            }
        }
    };

    /**
     * Created on the main thread together with the activity, so the runnable runs there and may
     * touch the place adapter.
     */
    private Handler updateLocationHandler = new Handler();

    /**
     * Takes a single fix from the tracker; no location listener is registered here.
     */
    private void requestLocationUpdates() {
        if (mGPSTracker.canGetLocation()) {
            Location loc = mGPSTracker.getLocation();
            updateDistance(loc);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mEmonths = emonthDao.getByProvince(mProvince.getId());
        // Period type name and emonth in upper case; the first suffix is used only when isActive
        // is exactly 0, while a null or any other value gives the second.
        if (mCurrentEmonth != null && mCurrentPeriod != null) {
            mTxtTotalInfo.setText(mCurrentPeriod.getPeriodTypeName().toUpperCase()
                    + " " + mCurrentEmonth.toString().toUpperCase() + (mCurrentPeriod.getIsActive() != null && mCurrentPeriod.getIsActive() == 0 ? " (ĐÃ KHÓA)" : " (M\u1ede)"));
            loadPlaces();
            loadEnquiries();
        } else {
            // With no saved selection the dialog is forced: no cancel button and not cancelable,
            // so the lists load only through its OK.
            showPeriodSelectDialog(true);
        }
        // Refreshes the bell icon from the waiting-data count whether or not a period is selected.
        onDataChanged();

        if (mGPSTracker.canGetLocation()) {
            // The first location update is delayed 5000 ms; after that the runnable repeats every
            // 5 minutes by itself. A loop left from an earlier resume is replaced, not doubled.
            updateLocationHandler.removeCallbacks(updateLocationRunnable);
            updateLocationHandler.postDelayed(updateLocationRunnable, 5000);
        } else {
            mGPSTracker.showSettingsAlert();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the service started in onCreate, unbinds it, and ends the location loop so the
        // handler stops posting to this activity.
        stopService(new Intent(this, SyncDataService.class));
        unbindService(mServerConn);
        updateLocationHandler.removeCallbacks(updateLocationRunnable);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Any trim level ends the location loop; the next onResume restarts it.
        updateLocationHandler.removeCallbacks(updateLocationRunnable);
    }

    private void handleEvent() {
        // The period button opens the same dialog as onResume, but with a cancel button.
        mBtnSelectPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPeriodSelectDialog(false);
            }
        });
        mImgNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: no network shows the settings dialog, a running offline
                // sync shows a wait notice, and only otherwise is the stored token checked with
                // the server. A rejected token and a failed request both go on to
                // renewCode(false), which keeps local data.
                if (!CommonUtil.isNetworkAvailable(MainActivity.this)){
                    showDialogNetwork();
                } else if (SyncDataOffline.isProcess) {
                    showDialogSyncProcess();
                } else if (CommonUtil.isNetworkAvailable(MainActivity.this) && !SyncDataOffline.isProcess) {
                    LoginService loginService = WebServiceFactory.createLoginService(GlobalApplication.getSessionManager().getTokenCode(MainActivity.this), MainActivity.this);
                    loginService.getAuthenticated(new Callback<ResponLoginModel<LoginModel>>() {
                        @Override
                        public void success(ResponLoginModel<LoginModel> responLoginModel, Response response) {
                            boolean success = responLoginModel.isSuccess();
                            if (success) {
                                // Valid token: the sync starts at once, with no wipe of local
                                // tables.
                                showDialogSync();
                            } else {
                                renewCode(false);
                            }
                        }
                        @Override
                        public void failure(RetrofitError error) {
                            renewCode(false);
                        }
                    });
                }
            }
        });
    }

    private void showDialogNetwork(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("Th\u00f4ng b\u00e1o");
        builder.setMessage("B\u1ea1n c\u1ea7n k\u1ebft n\u1ed1i wifi ho\u1eb7c 3G \u0111\u1ec3 truy c\u1eadp d\u1ecbch v\u1ee5");
        // The only button opens the system settings screen; the dialog is otherwise closed by back
        // or a touch outside.
        builder.setPositiveButton("Thi\u1ebft l\u1eadp", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });
        builder.show();
    }

    private void showDialogSyncProcess(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("Th\u00f4ng b\u00e1o");
        builder.setMessage("Ti\u1ebfn tr\u00ecnh \u0111\u1ed3ng b\u1ed9 \u0111ang \u0111\u01b0\u1ee3c ch\u1ea1y, vui l\u00f2ng \u0111\u1ee3i ti\u1ebfn tr\u00ecnh k\u1ebft th\u00fac.");
        // OK only closes the notice; the running sync is left alone.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

    private void showDialogExpireTime(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("Th\u00f4ng b\u00e1o");
        builder.setMessage("Phi\u00ean l\u00e0m vi\u1ec7c \u0111\u00e3 h\u1ebft hi\u1ec7u l\u1ef1c, vui l\u00f2ng \u0111\u0103ng nh\u1eadp l\u1ea1i.");
        // OK clears the saved selection and both stored tokens and opens LoginActivity; unlike
        // logout, the local tables are kept and this activity is not finished.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetPref();
                GlobalApplication.getSessionManager().setTokenCode("", MainActivity.this);
                GlobalApplication.getSessionManager().setRenewCode("", MainActivity.this);
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Second step of authentication. A successful renew goes straight into sync, after emptying
     * the local tables when resetData is true; a rejected answer or a network failure both end in
     * the expired-session dialog.
     */
    private void renewCode(final boolean resetData){
        // The renew call authenticates with the stored renew code rather than the access token.
        LoginService loginService = WebServiceFactory.createLoginServiceRenewCode(GlobalApplication.getSessionManager().getRenewCode(this), this);
        loginService.renew(new Callback<ResponLoginModel<LoginModel>>() {
            @Override
            public void success(ResponLoginModel<LoginModel> responLoginModel, Response response) {
                boolean success = responLoginModel.isSuccess();
                if (success) {
                    Log.v("CPI", "RENEW TOKEN SUCCESS");
                    // With resetData the wipe happens only after a successful renew, right before
                    // the sync that reloads the tables.
                    if (resetData) {
                        deleteAllData();
                    }
                    showDialogSync();
                } else {
                    Log.v("CPI", "RENEW TOKEN FALSE");
                    showDialogExpireTime();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.v("CPI", "RENEW TOKEN FAIL");
                showDialogExpireTime();
            }
        });
    }

    private void showDialogSync() {
        // A new dialog for each sync; max 100 matches the percent values passed to onSyncUpdate.
        mProgressDlg = new ProgressDialog(MainActivity.this);
        mProgressDlg.setTitle("Xin vui l\u00f2ng \u0111\u1ee3i trong khi d\u1eef li\u1ec7u \u0111ang \u0111\u01b0\u1ee3c c\u1eadp nh\u1eadt...");
        mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDlg.setMax(100);
        // The button calls onSyncComplete directly: it closes the dialog and reloads the lists and
        // bell icon from the local tables as they are at that moment.
        mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Tiếp tục", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                onSyncComplete();
            }
        });
        mProgressDlg.show();
        // The SyncDataOffline object is not kept; this activity is passed to it as the listener
        // for onSyncUpdate, onSyncComplete and onSyncError. runOnUiThread runs the block at once
        // when already called on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new SyncDataOffline(getApplicationContext(), MainActivity.this);
            }
        });
    }

    private void loadPlaces() {
        // Without a period there is nothing to query, and the fragment and its count keep their
        // previous content.
        if (mCurrentPeriod == null) {
            return;
        }
        // Places are selected by user, period id and period type id; the tab count is the list
        // size.
        List<CpiPlace> places = cpiService.getNotDoneCpiPlacesByUser(mUser, mCurrentPeriod.getId(), mCurrentPeriod.getPeriodTypeId());
        mPlaceFragment.refreshPlace(places);
        mTxtPlaceCount.setText(String.valueOf(places.size()));

        // updateDistance reads the places back from the fragment's adapter, so it runs after
        // refreshPlace and shows distances at once instead of waiting for the location loop.
        if (mGPSTracker.canGetLocation()) {
            final Location currentLocation = mGPSTracker.getLocation();
            updateDistance(currentLocation);
        }
    }

    private void loadEnquiries() {
        if (mCurrentPeriod != null) {
            // Enquiries are filtered by user and period id only.
            List<CpiEnquiry> enquiries = cpiService.getCpiEnquiryByUserAndPeriod(mUser, mCurrentPeriod.getId());
            mEnquiryFragment.setEnquiries(enquiries);
            mTxtEnquiryCount.setText(String.valueOf(enquiries.size()));

            // An enquiry counts as locked when isActive is 0 and as open otherwise; for 7
            // enquiries of which 2 have isActive 0 the three counts show 7, 2 and 5.
            int lockCount = 0;
            for (CpiEnquiry enquiry : enquiries) {
                if (enquiry.getIsActive() == 0)
                    lockCount++;
            }
            mTxtLockCount.setText(String.valueOf(lockCount));
            int openCount = enquiries.size() - lockCount;
            mTxtOpenCount.setText(String.valueOf(openCount));
        }
    }

    private void setupViewPager() {
        MainViewPagerAdapter adapter = new MainViewPagerAdapter(getSupportFragmentManager());
        // After a recreation the fragment manager restores both pages itself; those are kept.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlaceFragment) {
                mPlaceFragment = (PlaceFragment) fragment;
            } else if (fragment instanceof EnquiryFragment) {
                mEnquiryFragment = (EnquiryFragment) fragment;
            }
        }
        if (mPlaceFragment == null) {
            mPlaceFragment = new PlaceFragment();
        }
        // Each fragment gets the user and the current selection, which may still be null here; the
        // period dialog's OK updates them later.
        mPlaceFragment.setUser(mUser);
        mPlaceFragment.setEmonth(mCurrentEmonth);
        mPlaceFragment.setPeriod(mCurrentPeriod);
        if (mEnquiryFragment == null) {
            mEnquiryFragment = new EnquiryFragment();
        }
        mEnquiryFragment.setUser(mUser);
        mEnquiryFragment.setEmonth(mCurrentEmonth);
        mEnquiryFragment.setPeriod(mCurrentPeriod);
        // Tab order follows addFragment: places first, enquiries second.
        adapter.addFragment(mPlaceFragment, "ĐỊA ĐIỂM CHƯA ĐIỀU TRA");
        adapter.addFragment(mEnquiryFragment, "ĐỊA ĐIỂM ĐÃ ĐIỀU TRA");
        mViewPager.setAdapter(adapter);
        // The tabs are built from the pager after its adapter is set.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does it leave the
        // activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Home needs no action; the drawer is closed below as for every item.
        if (id == R.id.nav_home) {
        } else if (id == R.id.nav_reset_data) {
            // Network and running-sync checks each show their own dialog; the confirmation appears
            // only when there is a network and no sync is running.
            if (!CommonUtil.isNetworkAvailable(MainActivity.this)){
                showDialogNetwork();
            }
            if (SyncDataOffline.isProcess) {
                showDialogSyncProcess();
            }
            if (CommonUtil.isNetworkAvailable(MainActivity.this) && !SyncDataOffline.isProcess) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(R.string.title_reset_data);
                builder.setMessage(R.string.msg_reset_data);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The saved selection is cleared as soon as the user confirms, before the
                        // server answers.
                        resetPref();
                        LoginService loginService = WebServiceFactory.createLoginService(GlobalApplication.getSessionManager().getTokenCode(MainActivity.this), MainActivity.this);
                        loginService.getAuthenticated(new Callback<ResponLoginModel<LoginModel>>() {
                            @Override
                            public void success(ResponLoginModel<LoginModel> responLoginModel, Response response) {
                                boolean success = responLoginModel.isSuccess();
                                if (success) {
                                    // Valid token: tables emptied, then a sync refills them.
                                    // Otherwise renewCode(true) wipes only after a successful
                                    // renew, so a failed renew keeps the data and ends in the
                                    // expired-session dialog.
                                    deleteAllData();
                                    showDialogSync();
                                } else {
                                    renewCode(true);
                                }
                            }
                            @Override
                            public void failure(RetrofitError error) {
                                renewCode(true);
                            }
                        });
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        } else if (id == R.id.nav_change_pass) {
            ChangePassFragment changePassFragment = new ChangePassFragment();
            // These three dialogs go through the framework fragment manager with the tag "dialog".
            changePassFragment.show(getFragmentManager(), "dialog");
        } else if (id == R.id.nav_config) {
            ConfigSynDataOfflineDialogFragment configSynDataOfflineDialogFragment = new ConfigSynDataOfflineDialogFragment();
            configSynDataOfflineDialogFragment.show(getFragmentManager(), "dialog");
        } else if (id == R.id.nav_survey) {
            SurverFragment surverFragment = new SurverFragment();
            surverFragment.show(getFragmentManager(), "dialog");
        } else if (id == R.id.nav_logout) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(R.string.title_logout);
            builder.setMessage(R.string.msg_logout);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Logout empties the local tables, the saved selection and both tokens, then
                    // finishes this activity, so back does not return to it, and opens
                    // LoginActivity.
                    deleteAllData();
                    resetPref();
                    GlobalApplication.getSessionManager().setTokenCode("", MainActivity.this);
                    GlobalApplication.getSessionManager().setRenewCode("", MainActivity.this);
                    finish();
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton("Bỏ qua", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }

        // Every item closes the drawer; returning true shows the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    private void showPeriodSelectDialog(boolean forceSelect) {
        // forceSelect decides both the cancel button and cancelability; the retry on an empty OK
        // reopens with the same value.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.title_select_period);

        View v = LayoutInflater.from(this).inflate(R.layout.layout_dialog_emonth_period, null, false);
        final SimpleAdapter<CpiEmonth> emonthAdapter = new SimpleAdapter<>(MainActivity.this, mEmonths);
        ListView lstEmonth = (ListView) v.findViewById(R.id.lstEMonth);
        lstEmonth.setAdapter(emonthAdapter);

        // The current emonth is found by id, since mEmonths holds freshly loaded objects; with ids
        // [5, 8, 9] and current id 8 the index is 1, and -1 means it is not in the province's
        // list.
        int selectedEmonthIndex = -1;
        if (mCurrentEmonth != null) {
            for (int i = 0; i < mEmonths.size(); i++) {
                if (mEmonths.get(i).getId().equals(mCurrentEmonth.getId())) {
                    selectedEmonthIndex = i;
                    break;
                }
            }
            if (selectedEmonthIndex >= 0) {
                emonthAdapter.setSelectedIndex(selectedEmonthIndex);
            }
        }

        final SimpleAdapter<CpiPeriod> periodAdapter = new SimpleAdapter<>(MainActivity.this);
        ListView lstPeriod = (ListView) v.findViewById(R.id.lstPeriod);

        // Periods are listed up front only when the current emonth is in the list; otherwise the
        // period list starts empty until an emonth is tapped.
        if (selectedEmonthIndex >= 0) {
            mPeriods = periodDao.getByEmonth(mCurrentEmonth.getId());
            for (CpiPeriod p : mPeriods) {
                if (p.getEmonthId().equals(mCurrentEmonth.getId())) {
                    // Each period gets its type name copied on for display.
                    CpiPeriodType pType = periodTypeDao.getById(p.getPeriodTypeId());
                    p.setPeriodTypeName(pType.getPeriodTypeName());
                }
            }
            periodAdapter.setAdapterData(mPeriods);
        }

        int selectedPeriodIndex = -1;
        // Same id search for the current period; -1 leaves no period highlighted.
        if (mCurrentPeriod != null && mPeriods != null) {
            for (int i = 0; i < mPeriods.size(); i++) {
                if (mPeriods.get(i).getId().equals(mCurrentPeriod.getId())) {
                    selectedPeriodIndex = i;
                    break;
                }
            }
        }

        lstPeriod.setAdapter(periodAdapter);
        if (selectedPeriodIndex >= 0) {
            periodAdapter.setSelectedIndex(selectedPeriodIndex);
        }

        lstEmonth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                emonthAdapter.setSelectedIndex(position);
                // Picking an emonth lists its periods with none selected, so OK then needs one of
                // them; the taps reach the fields and the fragments only on OK.
                CpiEmonth emonth = emonthAdapter.getItem(position);
                mPeriods = periodDao.getByEmonth(emonth.getId());
                for (CpiPeriod p : mPeriods) {
                    if (p.getEmonthId().equals(emonth.getId())) {
                        CpiPeriodType pType = periodTypeDao.getById(p.getPeriodTypeId());
                        p.setPeriodTypeName(pType.getPeriodTypeName());
                    }
                }
                periodAdapter.setAdapterData(mPeriods);
            }
        });

        lstPeriod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only highlights the row in the adapter; the selection is read back on OK.
                periodAdapter.setSelectedIndex(position);
            }
        });

        builder.setView(v);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK is accepted only with both an emonth and a period selected; otherwise a toast
                // is shown and, as the button closes the dialog anyway, the dialog is shown again.
                CpiEmonth emonth = emonthAdapter.getSelectedItem();
                CpiPeriod period = periodAdapter.getSelectedItem();
                if (period != null && emonth != null) {
                    // The picked items go to the fields and both fragments, then are saved; apply
                    // writes in the background, and the next onCreate restores them from these
                    // ids.
                    mCurrentEmonth = emonth;
                    mCurrentPeriod = period;
                    if (mPlaceFragment != null) {
                        mPlaceFragment.setEmonth(mCurrentEmonth);
                        mPlaceFragment.setPeriod(mCurrentPeriod);
                    }
                    if (mEnquiryFragment != null) {
                        mEnquiryFragment.setEmonth(mCurrentEmonth);
                        mEnquiryFragment.setPeriod(mCurrentPeriod);
                    }
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putLong(MessageKeys.PREF_CURRENT_PERIOD, mCurrentPeriod.getId());
                    editor.putLong(MessageKeys.PREF_CURRENT_EMONTH, mCurrentEmonth.getId());
                    editor.apply();

                    // The period's own toString is used for this header, upper-cased, with the
                    // same isActive suffix rule as onResume.
                    mTxtTotalInfo.setText(mCurrentPeriod.toString().toUpperCase() + " " + mCurrentEmonth.toString().toUpperCase()
                            + (mCurrentPeriod.getIsActive() != null && mCurrentPeriod.getIsActive() == 0 ? " (ĐÃ KHÓA)" : " (M\u1ede)"));

                    // Both lists reload for the new period.
                    loadPlaces();
                    loadEnquiries();
                    dialog.dismiss();
                } else {
                    Toast.makeText(MainActivity.this, R.string.lbl_force_select_period, Toast.LENGTH_LONG).show();
                    showPeriodSelectDialog(forceSelect);
                }
            }
        });

        if (!forceSelect) {
            // Only a voluntary open gets a cancel button, which leaves the selection unchanged.
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        if (forceSelect) {
            builder.setCancelable(false);
        }
        builder.show();
    }

    private void updateDistance(Location currentLocation) {
        // Nothing happens without a location or before the place fragment has its adapter.
        if (currentLocation != null && mPlaceFragment != null && mPlaceFragment.getPlaceRvAdapter() != null) {

            List<CpiPlace> places = mPlaceFragment.getPlaceRvAdapter().getPlaces();
            for (CpiPlace place : places) {
                // A place needs both coordinates, and (0, 0) counts as no position; a place at
                // latitude 0 and longitude 105.8 is still measured since only one value is zero.
                // Skipped places keep their previous distance text.
                if (place.getLatitude() != null && place.getLongitude() != null
                        && (place.getLatitude().compareTo(BigDecimal.ZERO) != 0 || place.getLongitude().compareTo(BigDecimal.ZERO) != 0)) {

                    double lat1 = place.getLatitude().doubleValue();
                    double lng1 = place.getLongitude().doubleValue();
                    double lat2 = currentLocation.getLatitude();
                    double lng2 = currentLocation.getLongitude();

                    // Distance in meters between the place and the device, stored on the place as
                    // the text from meter2String.
                    double distance = CommonUtil.meterDistanceBetweenPoints(lat1, lng1, lat2, lng2);
                    place.setPlaceDistance(CommonUtil.meter2String(distance));
                }
            }
            // One notifyDataSetChanged after the loop redraws every row.
            mPlaceFragment.getPlaceRvAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onDataChanged() {
        // A negative count leaves the icon unchanged; 0 shows the empty bell and anything above,
        // such as 3, the active bell. It runs on onResume, after a sync and on each
        // DataChangeListener call.
        int count = cpiService.countWaitingData();
        if (count >= 0) {
            if (count == 0) {
                mImgNotification.setImageResource(R.drawable.ic_notifications_none);
            } else {
                mImgNotification.setImageResource(R.drawable.ic_notifications_active);
            }
        }
    }

    @Override
    public void onSyncComplete() {
        // Null when no sync dialog has been opened yet.
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
        }
        // The icon is set to empty first; onDataChanged below recounts and switches it back if
        // data still waits.
        mImgNotification.setImageResource(R.drawable.ic_notifications_none);
        loadPlaces();
        loadEnquiries();
        onDataChanged();
    }

    @Override
    public void onSyncError() {
        // Only the dialog title changes; the dialog stays open until its button runs
        // onSyncComplete.
        mProgressDlg.setTitle("C\u00f3 l\u1ed7i x\u1ea3y ra trong qu\u00e1 tr\u00ecnh c\u1eadp nh\u1eadt d\u1eef li\u1ec7u.");
    }

    @Override
    public void onSyncUpdate(int percent) {
        // percent drives a bar whose max is 100.
        mProgressDlg.setProgress(percent);
    }

    private void checkNotify() {
        final SharedPreferences sharedPref = getSharedPreferences(MessageKeys.PREF_NAME, Context.MODE_PRIVATE);
        NotifyService notifyService = WebServiceFactory.createNotifyService(GlobalApplication.getSessionManager().getTokenCode(this), this);
        String param = "{'ApiData':{'ORDER_FIELD':'CREATE_TIME','ORDER_DIRECTION':'DESC'}}";
        param = Base64.encodeToString(param.getBytes(), Base64.NO_WRAP);
        notifyService.getNotify(param, new Callback<ResponModel<SdaNotify>>() {
            @Override
            public void success(ResponModel<SdaNotify> responModel, Response response) {
                if (responModel.getDataList() != null && responModel.getDataList().size() > 0) {
                    SdaNotify lastNotify = responModel.getDataList().get(0);
                    long lastRead = sharedPref.getLong(MessageKeys.PREF_LAST_NOTIFY, -1);
                    if (lastNotify.getCreateTime() > lastRead) {
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putLong(MessageKeys.PREF_LAST_NOTIFY, lastNotify.getCreateTime());
                        editor.apply();
                        showOpenNotifyDialog();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    private void showOpenNotifyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Thông báo mới");
        builder.setMessage("Có thông báo mới, bạn có muốn xem ngay?");
        builder.setPositiveButton("Có", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                Intent intent = new Intent(MainActivity.this, MobileMessageActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("Không", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Clears the saved emonth and period and the last-seen notification time in the shared "CPI"
     * preferences; the session stays, callers that end it clear the token themselves. -1 matches
     * the defaults read in onCreate and checkNotify.
     */
    private void resetPref() {
        SharedPreferences sharedPreferences = getSharedPreferences(MessageKeys.PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(MessageKeys.PREF_CURRENT_EMONTH, -1);
        editor.putLong(MessageKeys.PREF_CURRENT_PERIOD, -1);
        editor.putLong(MessageKeys.PREF_LAST_NOTIFY, -1);
        editor.apply();
    }

    private void deleteAllData(){
        // Every imported entity table is emptied, one DAO per table, including provinces, periods,
        // user assignments, sync history and sync log; the saved selection is left to resetPref,
        // which each path that calls this also runs.
        BaseDao<CpiArea> cpiAreaBaseDao = new BaseDao<CpiArea>(MainActivity.this, CpiArea.class);
        cpiAreaBaseDao.deleteAll();
        BaseDao<CpiEmonth> cpiEmonthBaseDao = new BaseDao<CpiEmonth>(MainActivity.this, CpiEmonth.class);
        cpiEmonthBaseDao.deleteAll();
        BaseDao<CpiEmonthStt> cpiEmonthSttBaseDao = new BaseDao<CpiEmonthStt>(MainActivity.this, CpiEmonthStt.class);
        cpiEmonthSttBaseDao.deleteAll();
        BaseDao<CpiEnquiry> cpiEnquiryBaseDao = new BaseDao<CpiEnquiry>(MainActivity.this, CpiEnquiry.class);
        cpiEnquiryBaseDao.deleteAll();
        BaseDao<CpiEnquiryStt> enquirySttBaseDao = new BaseDao<CpiEnquiryStt>(MainActivity.this, CpiEnquiryStt.class);
        enquirySttBaseDao.deleteAll();
        BaseDao<CpiItem> cpiItemBaseDao = new BaseDao<CpiItem>(MainActivity.this, CpiItem.class);
        cpiItemBaseDao.deleteAll();
        BaseDao<CpiItemEmonth> itemEmonthBaseDao = new BaseDao<CpiItemEmonth>(MainActivity.this, CpiItemEmonth.class);
        itemEmonthBaseDao.deleteAll();
        BaseDao<CpiItemProvince> itemProvinceBaseDao = new BaseDao<CpiItemProvince>(MainActivity.this, CpiItemProvince.class);
        itemProvinceBaseDao.deleteAll();
        BaseDao<CpiObservion> observionBaseDao = new BaseDao<CpiObservion>(MainActivity.this, CpiObservion.class);
        observionBaseDao.deleteAll();
        BaseDao<CpiPeriod> periodBaseDao = new BaseDao<CpiPeriod>(MainActivity.this, CpiPeriod.class);
        periodBaseDao.deleteAll();
        BaseDao<CpiPeriodStt> periodSttBaseDao = new BaseDao<CpiPeriodStt>(MainActivity.this, CpiPeriodStt.class);
        periodSttBaseDao.deleteAll();
        BaseDao<CpiPeriodType> periodTypeBaseDao = new BaseDao<CpiPeriodType>(MainActivity.this, CpiPeriodType.class);
        periodTypeBaseDao.deleteAll();
        BaseDao<CpiPlace> cpiPlaceBaseDao = new BaseDao<CpiPlace>(MainActivity.this, CpiPlace.class);
        cpiPlaceBaseDao.deleteAll();
        BaseDao<CpiPlaceGroup> placeGroupBaseDao = new BaseDao<CpiPlaceGroup>(MainActivity.this, CpiPlaceGroup.class);
        placeGroupBaseDao.deleteAll();
        BaseDao<CpiProvince> cpiProvinceBaseDao = new BaseDao<CpiProvince>(MainActivity.this, CpiProvince.class);
        cpiProvinceBaseDao.deleteAll();
        BaseDao<CpiRequest> cpiRequestBaseDao = new BaseDao<CpiRequest>(MainActivity.this, CpiRequest.class);
        cpiRequestBaseDao.deleteAll();
        BaseDao<CpiResult> cpiResultBaseDao = new BaseDao<CpiResult>(MainActivity.this, CpiResult.class);
        cpiResultBaseDao.deleteAll();
        BaseDao<CpiUnit> cpiUnitBaseDao = new BaseDao<CpiUnit>(MainActivity.this, CpiUnit.class);
        cpiUnitBaseDao.deleteAll();
        BaseDao<CpiUnitConvert> unitConvertBaseDao = new BaseDao<CpiUnitConvert>(MainActivity.this, CpiUnitConvert.class);
        unitConvertBaseDao.deleteAll();
        BaseDao<CpiUserPlace> cpiUserPlaceBaseDao = new BaseDao<CpiUserPlace>(MainActivity.this, CpiUserPlace.class);
        cpiUserPlaceBaseDao.deleteAll();
        BaseDao<CpiUserProvince> userProvinceBaseDao = new BaseDao<CpiUserProvince>(MainActivity.this, CpiUserProvince.class);
        userProvinceBaseDao.deleteAll();
        BaseDao<HistorySyn> historySynBaseDao = new BaseDao<HistorySyn>(MainActivity.this, HistorySyn.class);
        historySynBaseDao.deleteAll();
        BaseDao<LogSyn> logSynBaseDao = new BaseDao<LogSyn>(MainActivity.this, LogSyn.class);
        logSynBaseDao.deleteAll();
        BaseDao<CpiUnitObservation> cpiUnitObservationBaseDao = new BaseDao<CpiUnitObservation>(MainActivity.this, CpiUnitObservation.class);
        cpiUnitObservationBaseDao.deleteAll();
    }
}
