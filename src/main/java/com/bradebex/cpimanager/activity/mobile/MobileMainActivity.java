/*
 * Runs the mobile main screen for one province. It has a navigation drawer, a tabbed pager and
 * action-bar items for choosing the period, starting a sync and searching. The chosen month and
 * period are stored in the private "CPI" preferences and restored in onCreate; if either is
 * missing, onResume forces the selection dialog before anything loads. loadPlaces and
 * loadEnquiries read local rows through CpiService for the login name and period, filter them by
 * mStrSearch and hand them to the pager adapter. Every sync, manual or on the Handler timer, first
 * checks authentication, then renews the token if needed, then builds SyncDataOffline, whose
 * progress returns through the SyncListener callbacks.
 */
package com.bradebex.cpimanager.activity.mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.activity.LoginActivity;
import com.bradebex.cpimanager.activity.MainActivity;
import com.bradebex.cpimanager.adapter.SimpleAdapter;
import com.bradebex.cpimanager.adapter.mobile.MobileMainViewPagerAdapter;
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
import com.bradebex.cpimanager.fragment.SurverFragment;
import com.bradebex.cpimanager.fragment.mobile.MobileMainInfoFragment;
import com.bradebex.cpimanager.listener.DataChangeListener;
import com.bradebex.cpimanager.listener.SyncListener;
import com.bradebex.cpimanager.model.LoginModel;
import com.bradebex.cpimanager.model.ResponLoginModel;
import com.bradebex.cpimanager.model.ResponModel;
import com.bradebex.cpimanager.syn.SyncDataOffline;
import com.bradebex.cpimanager.util.CommonUtil;
import com.bradebex.cpimanager.webservice.LoginService;
import com.bradebex.cpimanager.webservice.NotifyService;
import com.bradebex.cpimanager.webservice.WebServiceFactory;

import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the drawer's item listener, as the info card's click listener, as the sync and
 * data-change listener, and as the preference listener that re-posts the timed sync when its
 * interval is saved. Sync results and local edits therefore come back here to refresh the counts
 * and the notification icon.
 */
public class MobileMainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        MobileMainInfoFragment.CardEventListener, SyncListener, DataChangeListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Pager holding the info and list fragments; the tab layout is bound to it, so tab index 1
     * selects the second page.
     */
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * Owns the info fragment, which shows counts and the period summary, and the list fragment,
     * which shows places and enquiries. Every reload is pushed through this adapter.
     */
    private MobileMainViewPagerAdapter mMainViewPagerAdapter;
    /**
     * Source of the user's unfinished places, enquiries and the count of waiting data that drives
     * the notification icon.
     */
    private CpiService cpiService;
    private CpiEmonthDao emonthDao;
    /**
     * Used only to turn a period's type id into the type name shown in the summary line and the
     * period list.
     */
    private BaseDao<CpiPeriodType> periodTypeDao;
    private CpiPeriodDao periodDao;
    /**
     * Province passed in by the starting intent; onResume reads its id to load the months, so it
     * must be present.
     */
    private CpiProvince mProvince;
    /**
     * The month chosen in the selection dialog. It is assigned as soon as a row is tapped, so
     * cancelling the dialog does not restore the previous value.
     */
    private CpiEmonth mCurrentEmonth;
    /**
     * The period chosen in the selection dialog; while it is null, loadPlaces and loadEnquiries do
     * nothing.
     */
    private CpiPeriod mCurrentPeriod;
    /**
     * Menu item 0, kept so onDataChanged can swap its icon; it stays null until the options menu
     * is created.
     */
    private MenuItem mMenuNotify;
    /**
     * Number of records waiting to be sent: 0 shows the empty bell, any other value the active
     * bell.
     */
    private int mWaitingCount = 0;
    /**
     * Upper-cased search text, where an empty string means no filter. A reload with updateCount
     * true clears it back to empty.
     */
    private String mStrSearch = "";
    /**
     * The province name, put back as the toolbar title when a search is cleared or the counts are
     * reloaded.
     */
    private String mActionBarTitle = "";
    /**
     * Login name from the intent; CpiService uses it to select this user's places and enquiries.
     */
    private String mUser;
    /**
     * Gates the network dialog and the token renewal started by the timed sync; both are skipped
     * while it is false.
     */
    private boolean isActivityVisible = false;
    /**
     * Periods of the month currently chosen in the dialog, each with its type name filled in from
     * periodTypeDao.
     */
    private List<CpiPeriod> mPeriods;
    /**
     * Months of the current province, loaded on every onResume; the selection dialog lists them,
     * so it relies on onResume having run.
     */
    private List<CpiEmonth> mEmonths;
    private ProgressDialog mProgressDlg;
    /**
     * The private "CPI" preferences file, also used by resetPref and checkNotify. It must be set
     * before mSyncRunnable first runs, because the runnable reads the interval from it.
     */
    private SharedPreferences sharedPref;
    /**
     * Created once in onCreate with the token held at that moment and reused by every timed sync
     * check.
     */
    private LoginService loginService;

    private ActionBar mActionBar;

    /**
     * Builds the toolbar, drawer and pager, restores the saved month and period, and hands the
     * period and month to the list fragment. It ends by scheduling the first timed sync.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zm_activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Puts the toolbar's drawer toggle icon into the drawer's current open or closed state.
        toggle.syncState();

        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(R.id.nav_home);

        //Lay ten nguoi dung
        View headerView = navigationView.getHeaderView(0);
        TextView txtUserName = (TextView) headerView.findViewById(R.id.userName);
        txtUserName.setText(GlobalApplication.getSessionManager().getUserName(this));

        mTabLayout = (TabLayout) findViewById(R.id.tabMain);
        mViewPager = (ViewPager) findViewById(R.id.mainViewPager);

        // Must be set before the restore below and before the runnable is posted, since both read
        // from it.
        sharedPref = this.getSharedPreferences(MessageKeys.PREF_NAME, Context.MODE_PRIVATE);

        cpiService = new CpiService(this);
        emonthDao = new CpiEmonthDao(this);
        periodDao = new CpiPeriodDao(this);
        periodTypeDao = new BaseDao<>(this, CpiPeriodType.class);


        // A stored value of -1, the default or the value resetPref writes, is not greater than 0,
        // so nothing is restored and mCurrentEmonth stays null.
        long curEmonthId = sharedPref.getLong(MessageKeys.PREF_CURRENT_EMONTH, -1);
        if (curEmonthId > 0) {
            mCurrentEmonth = emonthDao.getById(curEmonthId);
        }

        // The restored period gets its type name filled in because onResume builds the summary
        // line from getPeriodTypeName.
        long curPeriodId = sharedPref.getLong(MessageKeys.PREF_CURRENT_PERIOD, -1);
        if (curPeriodId > 0) {
            mCurrentPeriod = periodDao.getById(curPeriodId);
            CpiPeriodType pType = periodTypeDao.getById(mCurrentPeriod.getPeriodTypeId());
            mCurrentPeriod.setPeriodTypeName(pType.getPeriodTypeName());
        }

        //Lay dl chon tinh
        mProvince = (CpiProvince) getIntent().getSerializableExtra(MainActivity.P_PROVINCE);
        // The province name becomes both the toolbar title and the saved title that is put back
        // after a search.
        if (mActionBar != null && mProvince != null) {
            mActionBar.setTitle(mProvince.getProvinceName());
            mActionBarTitle = mProvince.getProvinceName();
        }

        //Lay user
        mUser = (String) getIntent().getSerializableExtra(MainActivity.P_LOGIN_NAME);
        // The list fragment is given the restored period and month right away; if nothing was
        // restored, both stay null until the dialog's OK button sets them.
        mMainViewPagerAdapter = new MobileMainViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mMainViewPagerAdapter);

        mTabLayout.setupWithViewPager(mViewPager);

        mMainViewPagerAdapter.getInfoFragment().setCardEventListener(this);
        mMainViewPagerAdapter.getListFragment().setCurrentPeriod(mCurrentPeriod);
        mMainViewPagerAdapter.getListFragment().setCurrentEmonth(mCurrentEmonth);

        // create login service
        loginService = WebServiceFactory.createLoginService(GlobalApplication.getSessionManager().getTokenCode(this), this);
        // The setting is in minutes and the Handler wants milliseconds: the default of 30 gives 30
        // × 60000 = 1,800,000 ms before the first timed sync.
        int timeConfigSyn = sharedPref.getInt(MessageKeys.TIME_SYN_DATA_OFFLINE, MessageKeys.THIRTY_MIN) * 60000;
        mSyncHandler.postDelayed(mSyncRunnable, timeConfigSyn);
        sharedPref.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Runs on every return to the screen. With a month and period already chosen, it rebuilds the
     * summary and reloads both lists with fresh counts, then checks for new notifications.
     * Otherwise it opens the selection dialog in forced mode, which cannot be cancelled. In both
     * cases it refreshes the waiting-data icon.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isActivityVisible = true;

        mEmonths = emonthDao.getByProvince(mProvince.getId());

        if (mCurrentEmonth != null && mCurrentPeriod != null) {
            // The summary puts one label first when the period's isActive is 0 and the other label
            // when it is anything else, including null. The upper-cased period type name and month
            // text follow.
            String totalInfo = (mCurrentPeriod.getIsActive() != null && mCurrentPeriod.getIsActive() == 0 ? " [ĐÃ KHÓA] - " : " [MỞ] - ")
                    + mCurrentPeriod.getPeriodTypeName().toUpperCase() + " " +
                    mCurrentEmonth.toString().toUpperCase();

            mMainViewPagerAdapter.getInfoFragment().setTotalInfo(totalInfo);
            // Passing true makes each load store its count in the info fragment and clear any
            // search in force.
            loadPlaces(true);
            loadEnquiries(true);
            checkNotify();
        } else {
            showPeriodSelectDialog(true);
        }

        onDataChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending timed sync so the Handler stops posting the runnable once the
        // activity is gone.
        mSyncHandler.removeCallbacks(mSyncRunnable);
        sharedPref.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Saving a new sync interval cancels the pending timed sync and posts it again with that
     * interval, so an interval chosen after "no automatic sync" brings the timed sync back.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (MessageKeys.TIME_SYN_DATA_OFFLINE.equals(key)) {
            mSyncHandler.removeCallbacks(mSyncRunnable);
            int timeConfigSyn = sharedPref.getInt(MessageKeys.TIME_SYN_DATA_OFFLINE, MessageKeys.THIRTY_MIN) * 60000;
            mSyncHandler.postDelayed(mSyncRunnable, timeConfigSyn);
        }
    }

    /**
     * Asks for a place code or name and reloads both lists filtered by that text. An empty entry
     * clears the filter and puts back the province title.
     */
    private void showSearchDialog() {
        View searchView = LayoutInflater.from(this).inflate(R.layout.layout_search_place, null, false);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("Nhập mã hoặc tên địa điểm");
        builder.setView(searchView);
        final EditText txtSearch = (EditText) searchView.findViewById(R.id.txtSearch);
        builder.setPositiveButton("Tìm kiếm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Upper-cased so that the filters, which upper-case the code and name too, match
                // without regard to case.
                mStrSearch = txtSearch.getText().toString().toUpperCase();
                if (!"".equals(mStrSearch)) {
                    mActionBar.setTitle("Tìm: " + mStrSearch);
                } else {
                    mActionBar.setTitle(mActionBarTitle);
                }

                // Both loads get false so the search survives: with true, each would clear
                // mStrSearch before filtering.
                loadPlaces(false);
                loadEnquiries(false);
                dialog.dismiss();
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

    /**
     * Fetches the notification list newest first and offers to open the message screen when the
     * newest one is later than the time last recorded. A failed request is ignored.
     */
    private void checkNotify() {
        final SharedPreferences sharedPref = this.getSharedPreferences(MessageKeys.PREF_NAME, Context.MODE_PRIVATE);
        // create notify service
        NotifyService notifyService = WebServiceFactory.createNotifyService(GlobalApplication.getSessionManager().getTokenCode(this), this);
        // The query text is Base64-encoded, with no line breaks, before it is sent as the request
        // parameter.
        String param = "{'ApiData':{'ORDER_FIELD':'CREATE_TIME','ORDER_DIRECTION':'DESC'}}";
        param = Base64.encodeToString(param.getBytes(), Base64.NO_WRAP);
        notifyService.getNotify(
                param,
                new Callback<ResponModel<SdaNotify>>() {
                    @Override
                    public void success(ResponModel<SdaNotify> responModel, Response response) {
                        if (responModel.getDataList() != null && responModel.getDataList().size() > 0) {
                            // Because the list is ordered by CREATE_TIME descending, item 0 is the
                            // newest notification.
                            SdaNotify lastNotify = responModel.getDataList().get(0);
                            long lastRead = sharedPref.getLong(MessageKeys.PREF_LAST_NOTIFY, -1);
                            // The stored default of -1, also written by resetPref, makes any real
                            // create time count as new. Saving the time before the dialog opens
                            // means each notification prompts only once.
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
                }
        );

    }

    /**
     * Lets the user open MobileMessageActivity now or dismiss the prompt; the notification is
     * already marked as read either way.
     */
    private void showOpenNotifyDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(MobileMainActivity.this);
        builder.setTitle("Thông báo mới");
        builder.setMessage("Có thông báo mới, bạn có muốn xem ngay?");
        builder.setPositiveButton("Có", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(MobileMainActivity.this, MobileMessageActivity.class);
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
     * Inflates the action-bar menu and, when it has more than one item, keeps item 0 as the
     * notification item. Its icon is set from the current waiting count.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.zm_main, menu);

        if (menu.size() > 1) {
            mMenuNotify = menu.getItem(0);
            if (mWaitingCount == 0) {
                mMenuNotify.setIcon(R.drawable.ic_notifications_none);
            } else {
                mMenuNotify.setIcon(R.drawable.ic_notifications_active);
            }
        }

        return true;
    }

    /**
     * Handles the three action-bar items: choosing the period (which can be cancelled), the
     * notification item, which starts a manual sync, and search.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_select_cycle) {
            showPeriodSelectDialog(false);
            return true;
        }

        if (id == R.id.action_notify) {
            // A manual sync needs a network and no sync already running; each missing condition
            // shows its own dialog instead.
            if (!CommonUtil.isNetworkAvailable(this)) {
                showDialogNetwork();
            } else if (SyncDataOffline.isProcess) {
                showDialogSyncProcess();
            } else if (CommonUtil.isNetworkAvailable(this) && !SyncDataOffline.isProcess) {
                // create login service
                LoginService loginService = WebServiceFactory.createLoginService(GlobalApplication.getSessionManager().getTokenCode(this), this);
                // Creates a login service with the current token. A confirmed session opens the
                // sync dialog at once. A rejected session or a failed request goes to
                // renewCode(true, false), which opens the sync dialog only if the renewal succeeds.
                loginService.getAuthenticated(new Callback<ResponLoginModel<LoginModel>>() {
                    @Override
                    public void success(ResponLoginModel<LoginModel> resModel, Response response) {
                        boolean success = resModel.isSuccess();
                        if (success) {
                            showDialogSync();
                        } else if (!success) {
                            renewCode(true, false);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        renewCode(true, false);
                    }
                });
            }

            return true;
        }

        if (id == R.id.action_search) {
            showSearchDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the drawer actions: reset, change password, sync settings, survey, logout and messages.
     * It then always closes the drawer; choosing home only closes it.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.nav_home) {

        } else if (id == R.id.nav_reset_data) {
            // check network available
            if (!CommonUtil.isNetworkAvailable(this)) {
                showDialogNetwork();
            }
            // check sync process
            if (SyncDataOffline.isProcess) {
                showDialogSyncProcess();
            }
            if (CommonUtil.isNetworkAvailable(this) && !SyncDataOffline.isProcess) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setTitle(R.string.title_reset_data);
                builder.setMessage(R.string.msg_reset_data);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // clear pref
                        MobileMainActivity.resetPref(MobileMainActivity.this);
                        // create login service
                        LoginService loginService = WebServiceFactory.createLoginService(GlobalApplication.getSessionManager().getTokenCode(MobileMainActivity.this), MobileMainActivity.this);
                        // check authenticated
                        loginService.getAuthenticated(new Callback<ResponLoginModel<LoginModel>>() {
                            @Override
                            public void success(ResponLoginModel<LoginModel> resModel, Response response) {
                                boolean success = resModel.isSuccess();
                                // Local tables are wiped only after the server confirms the
                                // session, and the full sync starts straight after the wipe.
                                if (success) {
                                    // delete all data
                                    MobileMainActivity.this.deleteAllData();
                                    // SYNC
                                    MobileMainActivity.this.showDialogSync();
                                } else if (!success) {
                                    renewCode(true, true);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                renewCode(true, true);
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
            changePassFragment.show(this.getFragmentManager(), "dialog");
        } else if (id == R.id.nav_config) {
            // Shows the settings dialog; an interval saved there re-posts the timed sync through
            // onSharedPreferenceChanged.
            ConfigSynDataOfflineDialogFragment configSynDataOfflineDialogFragment = new ConfigSynDataOfflineDialogFragment();
            configSynDataOfflineDialogFragment.show(this.getFragmentManager(), "dialog");
        } else if (id == R.id.nav_survey) {
            SurverFragment surverFragment = new SurverFragment();
            surverFragment.show(this.getFragmentManager(), "dialog");
        } else if (id == R.id.nav_logout) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.title_logout);
            builder.setMessage(R.string.msg_logout);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Logout wipes every local table and the saved selection and empties both
                    // tokens. It then closes this screen before starting the login screen.
                    MobileMainActivity.this.deleteAllData();
                    resetPref(MobileMainActivity.this);
                    GlobalApplication.getSessionManager().setTokenCode("", MobileMainActivity.this);
                    GlobalApplication.getSessionManager().setRenewCode("", MobileMainActivity.this);
                    MobileMainActivity.this.finish();
                    Intent intent = new Intent(MobileMainActivity.this, LoginActivity.class);
                    MobileMainActivity.this.startActivity(intent);

                }
            });
            builder.setNegativeButton("Bỏ qua", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else if (id == R.id.nav_message) {
            Intent intent = new Intent(this, MobileMessageActivity.class);
            startActivity(intent);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Loads this user's unfinished places for the current period and type, keeps those whose code
     * or name contains the search text, and sorts them. With updateCount true, it first clears the
     * search and restores the title, so all places are listed, and it stores the place count.
     */
    private void loadPlaces(boolean updateCount) {
        if (mCurrentPeriod != null) {
            if (updateCount) {
                mStrSearch = "";
                mActionBar.setTitle(mActionBarTitle);
            }
            List<CpiPlace> places = cpiService.getNotDoneCpiPlacesByUser(mUser, mCurrentPeriod.getId(), mCurrentPeriod.getPeriodTypeId());

            if (!"".equals(mStrSearch)) {
                // The loop runs backwards so a removal never shifts an entry that has not been
                // checked yet. With 3 places where only index 1 fails, the loop checks 2, removes
                // 1, then checks 0.
                for (int i = places.size() - 1; i >= 0; i--) {
                    CpiPlace p = places.get(i);
                    if (p.getPlaceCode().toUpperCase().contains(mStrSearch) ||
                            p.getPlaceName().toUpperCase().contains(mStrSearch)) {
                        continue;
                    } else {
                        places.remove(i);
                    }
                }
            }

            // Sorts by the natural order of CpiPlace.
            Collections.sort(places);
            mMainViewPagerAdapter.refreshPlaces(places);
            if (updateCount) {
                mMainViewPagerAdapter.getInfoFragment().setPlaceCount(places.size());
            }
        }
    }

    /**
     * Loads the user's enquiries for the current period, filters them the same way as places, and
     * passes them to the adapter. With updateCount true, it first clears the search as loadPlaces
     * does, and it stores the total, locked and open counts.
     */
    private void loadEnquiries(boolean updateCount) {
        if (mCurrentPeriod != null) {
            if (updateCount) {
                mStrSearch = "";
                mActionBar.setTitle(mActionBarTitle);
            }
            // load du lieu
            List<CpiEnquiry> enquiries = cpiService.getCpiEnquiryByUserAndPeriod(mUser, mCurrentPeriod.getId());

            if (!"".equals(mStrSearch)) {
                // The backward loop is used for the same reason as in loadPlaces: removals leave
                // the unvisited lower indexes in place.
                for (int i = enquiries.size() - 1; i >= 0; i--) {
                    CpiEnquiry e = enquiries.get(i);
                    if (e.getPlaceCode().toUpperCase().contains(mStrSearch) ||
                            e.getPlaceName().toUpperCase().contains(mStrSearch)) {
                        continue;
                    } else {
                        enquiries.remove(i);
                    }
                }
            }

            // do du lieu ra
            mMainViewPagerAdapter.refreshEnquiries(enquiries);

            if (updateCount) {
                mMainViewPagerAdapter.getInfoFragment().setEnquiryCount(enquiries.size());

                // An enquiry counts as locked when isActive is 0 and as open otherwise. For 10
                // enquiries with 3 zeros, the info card shows 3 locked and 7 open.
                int lockCount = 0;
                for (CpiEnquiry enquiry : enquiries) {
                    if (enquiry.getIsActive() == 0) {
                        lockCount++;
                    }
                }

                mMainViewPagerAdapter.getInfoFragment().setLockCount(lockCount);
                int openCount = enquiries.size() - lockCount;
                mMainViewPagerAdapter.getInfoFragment().setOpenCount(openCount);
            }
        }
    }

    /**
     * Shows the month list and the periods of the chosen month, with the current choices
     * highlighted. OK saves the choice to preferences and reloads everything. With forceSelect,
     * the dialog has no cancel button and cannot be dismissed by back or outside taps.
     */
    private void showPeriodSelectDialog(boolean forceSelect) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.title_select_period);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_emonth_period, null, false);
        final SimpleAdapter<CpiEmonth> emonthAdapter = new SimpleAdapter<>(this, mEmonths);
        ListView lstEmonth = (ListView) dialogView.findViewById(R.id.lstEMonth);
        lstEmonth.setAdapter(emonthAdapter);

        // Finds the current month by id so it can be highlighted; the index stays -1 when it is
        // not among this province's months.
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

        final SimpleAdapter<CpiPeriod> periodAdapter = new SimpleAdapter<>(this);
        ListView lstPeriod = (ListView) dialogView.findViewById(R.id.lstPeriod);

        // Periods are listed only when the current month was found. Otherwise the period list
        // starts empty until a month is tapped.
        if (selectedEmonthIndex >= 0) {
            mPeriods = periodDao.getByEmonth(mCurrentEmonth.getId());
            for (CpiPeriod p : mPeriods) {
                if (p.getEmonthId().equals(mCurrentEmonth.getId())) {
                    CpiPeriodType pType = periodTypeDao.getById(p.getPeriodTypeId());
                    // Type names are filled in here because the list and the summary line show
                    // them.
                    p.setPeriodTypeName(pType.getPeriodTypeName());
                }
            }

            periodAdapter.setAdapterData(mPeriods);
        }

        // This search may run over a period list left over from an earlier dialog if no month is
        // highlighted. A match only sets the highlight.
        int selectedPeriodIndex = -1;
        if (mCurrentPeriod != null) {
            if (mPeriods != null) {
                for (int i = 0; i < mPeriods.size(); i++) {
                    if (mPeriods.get(i).getId().equals(mCurrentPeriod.getId())) {
                        selectedPeriodIndex = i;
                        break;
                    }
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
                // Tapping a month lists its periods with none selected, so OK then needs one of
                // them; the taps reach mCurrentEmonth and mCurrentPeriod only on OK.
                emonthAdapter.setSelectedIndex(position);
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
                periodAdapter.setSelectedIndex(position);
            }
        });


        builder.setView(dialogView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without both a month and a period, OK shows a toast and the dialog again, and
                // returns before anything is saved or reloaded.
                CpiEmonth emonth = emonthAdapter.getSelectedItem();
                CpiPeriod period = periodAdapter.getSelectedItem();
                if (period == null || emonth == null) {
                    Toast.makeText(MobileMainActivity.this, R.string.lbl_force_select_period, Toast.LENGTH_LONG).show();
                    showPeriodSelectDialog(forceSelect);
                    return;
                }
                mCurrentEmonth = emonth;
                mCurrentPeriod = period;

                // The saved ids are what onCreate restores on the next start.
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putLong(MessageKeys.PREF_CURRENT_PERIOD, mCurrentPeriod.getId());
                editor.putLong(MessageKeys.PREF_CURRENT_EMONTH, mCurrentEmonth.getId());
                editor.apply();

                String totalInfo = (mCurrentPeriod.getIsActive() != null && mCurrentPeriod.getIsActive() == 0 ? " [ĐÃ KHÓA] - " : " [MỞ] - ")
                        + mCurrentPeriod.getPeriodTypeName().toUpperCase() + " " +
                        mCurrentEmonth.toString().toUpperCase();

                // The new summary uses the same labels as in onResume.
                mMainViewPagerAdapter.getInfoFragment().setTotalInfo(totalInfo);
                mMainViewPagerAdapter.getListFragment().setCurrentPeriod(mCurrentPeriod);
                mMainViewPagerAdapter.getListFragment().setCurrentEmonth(mCurrentEmonth);
                loadPlaces(true);
                loadEnquiries(true);
                dialog.dismiss();
            }
        });


        if (!forceSelect) {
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

    /**
     * Info-card tap on places: switches to the second tab and shows only the place group.
     */
    @Override
    public void onPlaceViewClick() {
        mTabLayout.getTabAt(1).select();
        mMainViewPagerAdapter.getListFragment().expandGroupPlace();
        mMainViewPagerAdapter.getListFragment().collapseGroupEnquiry();
    }

    /**
     * Info-card tap on enquiries: switches to the second tab and shows only the enquiry group.
     */
    @Override
    public void onEnquiryViewClick() {
        mTabLayout.getTabAt(1).select();
        mMainViewPagerAdapter.getListFragment().expandGroupEnquiry();
        mMainViewPagerAdapter.getListFragment().collapseGroupPlace();
    }

    /**
     * Tells the user that a network is needed; its one button opens the system settings.
     */
    private void showDialogNetwork() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(MobileMainActivity.this);
        builder.setTitle("Thông báo");
        builder.setMessage("Bạn cần kết nối wifi hoặc 3G để truy cập dịch vụ");
        builder.setPositiveButton("Thiết lập", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                MobileMainActivity.this.startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * Tells the user that a sync is already running; its button only closes the dialog.
     */
    private void showDialogSyncProcess() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(MobileMainActivity.this);
        builder.setTitle("Thông báo");
        builder.setMessage("Tiến trình đồng bộ đang được chạy, vui lòng đợi tiến trình kết thúc.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }

    /**
     * Ends the session after a failed token renewal. It clears the saved selection and both
     * tokens, then starts the app's launch activity again with CLEAR_TOP and NEW_TASK. This
     * activity itself is not finished here.
     */
    private void showDialogExpireTime() {
        Toast.makeText(getApplicationContext(), "Phiên làm việc đã hết hiệu lực, vui lòng đăng nhập lại.", Toast.LENGTH_LONG).show();
        MobileMainActivity.resetPref(getApplicationContext());
        GlobalApplication.getSessionManager().setTokenCode("", getApplicationContext());
        GlobalApplication.getSessionManager().setRenewCode("", getApplicationContext());
        Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Asks the server for a new token using the stored renew code. On success it empties the local
     * tables when resetData is true and opens the sync dialog when showDialog is true. A rejected
     * renewal or a failed request goes to showDialogExpireTime.
     */
    private void renewCode(final boolean showDialog, final boolean resetData) {
        LoginService loginService = WebServiceFactory.createLoginServiceRenewCode(GlobalApplication.getSessionManager().getRenewCode(MobileMainActivity.this), MobileMainActivity.this);
        loginService.renew(
                new Callback<ResponLoginModel<LoginModel>>() {
                    @Override
                    public void success(ResponLoginModel<LoginModel> resModel, Response response) {
                        boolean success = resModel.isSuccess();
                        if (success) {
                            Log.v("CPI", "RENEW TOKEN SUCCESS");
                            if (resetData) {
                                MobileMainActivity.this.deleteAllData();
                            }
                            if (showDialog) {
                                MobileMainActivity.this.showDialogSync();
                            }
                        } else if (!success) {
                            Log.v("CPI", "RENEW TOKEN FALSE");
                            MobileMainActivity.this.showDialogExpireTime();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.v("CPI", "RENEW TOKEN FAIL");
                        MobileMainActivity.this.showDialogExpireTime();
                    }
                }
        );
    }

    // sync data
    private void showDialogSync() {
        // A new progress dialog is made on every call and stored in mProgressDlg, so the sync
        // callbacks always act on the latest one. Its maximum of 100 matches the percent passed to
        // onSyncUpdate.
        mProgressDlg = new ProgressDialog(MobileMainActivity.this);
        mProgressDlg.setTitle("Xin vui lòng đợi trong khi dữ liệu đang được cập nhật...");
        mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDlg.setMax(100);

        // The button does not stop the sync. It runs onSyncComplete, which closes the dialog and
        // reloads the lists.
        mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Tiếp tục",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        onSyncComplete();
                    }
                });

        mProgressDlg.show();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Builds the sync object with this activity as its SyncListener, so progress and
                // results return to the callbacks below.
                new SyncDataOffline(getApplicationContext(), MobileMainActivity.this);
            }
        });
    }

    /**
     * Writes -1 for the saved month, period and last-notify time, so nothing is restored on the
     * next start and any notification counts as new. The session stays: callers that end it
     * clear the token themselves.
     */
    public static void resetPref(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MessageKeys.PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(MessageKeys.PREF_CURRENT_EMONTH, -1);
        editor.putLong(MessageKeys.PREF_CURRENT_PERIOD, -1);
        editor.putLong(MessageKeys.PREF_LAST_NOTIFY, -1);
        editor.apply();
    }

    /**
     * Empties every local table that the sync fills, one table per entity class. It is used by
     * reset, after authentication succeeds, and by logout.
     */
    private void deleteAllData() {
        {
            (new BaseDao<>(this, CpiArea.class)).deleteAll();
            (new BaseDao<>(this, CpiEmonth.class)).deleteAll();
            (new BaseDao<>(this, CpiEmonthStt.class)).deleteAll();
            (new BaseDao<>(this, CpiEnquiry.class)).deleteAll();
            (new BaseDao<>(this, CpiEnquiryStt.class)).deleteAll();
            (new BaseDao<>(this, CpiItem.class)).deleteAll();
            (new BaseDao<>(this, CpiItemEmonth.class)).deleteAll();
            (new BaseDao<>(this, CpiItemProvince.class)).deleteAll();
            (new BaseDao<>(this, CpiObservion.class)).deleteAll();
            (new BaseDao<>(this, CpiPeriod.class)).deleteAll();
            (new BaseDao<>(this, CpiPeriodStt.class)).deleteAll();
            (new BaseDao<>(this, CpiPeriodType.class)).deleteAll();
            (new BaseDao<>(this, CpiPlace.class)).deleteAll();
            (new BaseDao<>(this, CpiPlaceGroup.class)).deleteAll();
            (new BaseDao<>(this, CpiProvince.class)).deleteAll();
            (new BaseDao<>(this, CpiRequest.class)).deleteAll();
            (new BaseDao<>(this, CpiResult.class)).deleteAll();
            (new BaseDao<>(this, CpiUnit.class)).deleteAll();
            (new BaseDao<>(this, CpiUnitConvert.class)).deleteAll();
            (new BaseDao<>(this, CpiUserPlace.class)).deleteAll();
            (new BaseDao<>(this, CpiUserProvince.class)).deleteAll();
            (new BaseDao<>(this, HistorySyn.class)).deleteAll();
            (new BaseDao<>(this, LogSyn.class)).deleteAll();
            (new BaseDao<>(this, CpiUnitObservation.class)).deleteAll();
        }
    }

    /**
     * Created when the activity is built, so the Handler posts the timed sync to the main thread.
     */
    private final Handler mSyncHandler = new Handler();
    /**
     * The timed sync. While the interval is above 0, every path posts the runnable again exactly
     * once: when offline, when a sync is already running, and in both authentication callbacks
     * unless the screen has been destroyed meanwhile.
     * Without those posts the timer would stop after one run.
     */
    private final Runnable mSyncRunnable = new Runnable() {
        @Override
        public void run() {
            // The interval is read again on each run, so a change to TimeSynchronization takes
            // effect from the next scheduling.
            final int timeConfigSyn = sharedPref.getInt(MessageKeys.TIME_SYN_DATA_OFFLINE, MessageKeys.THIRTY_MIN) * 60000;
            // "No automatic sync" (-1): neither sync nor schedule, as SyncDataService does.
            if (timeConfigSyn <= 0) return;
            // check network available
            if (!CommonUtil.isNetworkAvailable(MobileMainActivity.this)) {
                if (MobileMainActivity.this.isActivityVisible) {
                    showDialogNetwork();
                }
                mSyncHandler.postDelayed(mSyncRunnable, timeConfigSyn);
                return;
            }
            // check sync process
            if (SyncDataOffline.isProcess) {
                mSyncHandler.postDelayed(mSyncRunnable, timeConfigSyn);
                return;
            }
            // check authenticated
            loginService.getAuthenticated(new Callback<ResponLoginModel<LoginModel>>() {
                @Override
                public void success(ResponLoginModel<LoginModel> resModel, Response response) {
                    boolean success = resModel.isSuccess();
                    if (success) {
                        // sync data
                        new SyncDataOffline(getApplicationContext(), MobileMainActivity.this);
                    } else if (!success) {
                        // Renewal, and with it the sync dialog, is attempted only while
                        // isActivityVisible is true; otherwise this run just reschedules.
                        if (MobileMainActivity.this.isActivityVisible) {
                            renewCode(true, false);
                        }
                    }
                    if (!isDestroyed()) {
                        mSyncHandler.postDelayed(mSyncRunnable, timeConfigSyn);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (MobileMainActivity.this.isActivityVisible) {
                        renewCode(true, false);
                    }
                    if (!isDestroyed()) {
                        mSyncHandler.postDelayed(mSyncRunnable, timeConfigSyn);
                    }
                }
            });
        }
    };

    /**
     * Called when a sync finishes and also by the progress dialog's button. It closes the dialog
     * if there is one, shows a toast, reloads both lists with fresh counts and refreshes the
     * waiting-data icon.
     */
    @Override
    public void onSyncComplete() {
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
        }

        Toast.makeText(this, "Đồng bộ dữ liệu thành công.", Toast.LENGTH_SHORT).show();

        loadPlaces(true);
        loadEnquiries(true);
        onDataChanged();
    }

    /**
     * Changes only the dialog title; the dialog stays open until its button is pressed.
     */
    @Override
    public void onSyncError() {
        if (mProgressDlg != null) {
            mProgressDlg.setTitle("Đồng bộ dữ liệu lỗi.");
        }
    }

    /**
     * Moves the bar to the reported percent, within the 0 to 100 range set in showDialogSync.
     */
    @Override
    public void onSyncUpdate(int percent) {
        if (mProgressDlg != null) {
            mProgressDlg.setProgress(percent);
        }
    }

    /**
     * Recounts waiting data and switches the bell icon. A negative count, or a menu not yet
     * created, leaves the icon unchanged; onCreateOptionsMenu sets the icon from mWaitingCount
     * later.
     */
    @Override
    public void onDataChanged() {
        mWaitingCount = cpiService.countWaitingData();

        if (mWaitingCount >= 0 && mMenuNotify != null) {
            if (mWaitingCount == 0) {
                mMenuNotify.setIcon(R.drawable.ic_notifications_none);
            } else {
                mMenuNotify.setIcon(R.drawable.ic_notifications_active);
            }
        }
    }
}
