/*
 * Runs one price-collection visit at a place, either from a bare place or from an existing enquiry
 * chosen by the ARG_TYPE extra. Start reads GPS once and checks it against the place's stored
 * coordinates in startInputData, which leads through dialogs to showConfirmStart. The start
 * coordinates are then reverse-geocoded by LoadAddress, and doStart inserts a new enquiry and
 * opens the results screen for request code 100. onActivityResult brings back the all-prices flag
 * and the result list. Finish then geocodes the finish point and doFinish persists the enquiry
 * with those results. Coordinates, times, address strings and flags live in fields shared by the
 * dialog callbacks and the async task.
 */
package com.bradebex.cpimanager.activity.mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.common.GlobalApplication;
import com.bradebex.cpimanager.common.MessageKeys;
import com.bradebex.cpimanager.dao.BaseDao;
import com.bradebex.cpimanager.dao.CpiService;
import com.bradebex.cpimanager.entity.CpiEmonth;
import com.bradebex.cpimanager.entity.CpiEnquiry;
import com.bradebex.cpimanager.entity.CpiEnquiryStt;
import com.bradebex.cpimanager.entity.CpiPeriod;
import com.bradebex.cpimanager.entity.CpiPlace;
import com.bradebex.cpimanager.entity.CpiResult;
import com.bradebex.cpimanager.listener.DataChangeListener;
import com.bradebex.cpimanager.util.AppConfig;
import com.bradebex.cpimanager.util.AppConstant;
import com.bradebex.cpimanager.util.CommonUtil;
import com.bradebex.cpimanager.util.GPSTracker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * All callbacks, including LoadAddress.onPostExecute, run on the main thread; only
 * LoadAddress.doInBackground runs elsewhere, and it touches no fields.
 */
public class MobileProductInputActivity extends AppCompatActivity {

    /**
     * Values of the ARG_TYPE extra; any other value, including the default -1, leaves both mPlace
     * and mEnquiry null.
     */
    public static final int TYPE_PLACE = 0;
    public static final int TYPE_ENQUIRY = 1;

    private TextView mTxtEnquiryCode, mTxtCheckStatus;
    private TextView mTxtStartLocation, mTxtFinishLocation;
    private TextView mTxtStartTime, mTxtFinishTime, mTxtCheckTime;
    private TextView mTxtChecker;
    /**
     * Set only by onActivityResult from the results screen; doFinish stamps and saves these rows.
     */
    private ArrayList<CpiResult> mCpiResults;

    private CpiPlace mPlace;
    private CpiEnquiry mEnquiry;
    private CpiEmonth mCurrentEmonth;
    private CpiPeriod mCurrentPeriod;
    private ActionBar mActionBar;
    /**
     * Captured when the confirm dialog is built, so the recorded start time is when the dialog
     * appeared, not when Start was tapped.
     */
    private Date mStartTime;
    private MenuItem mMenuStart;
    private MenuItem mMenuFinish;
    private int mType = -1;
    private GPSTracker mGPSTracker;
    private CpiService cpiService;
    private BaseDao<CpiEnquiryStt> cpiEnquirySttBaseDao;
    private String mUser;

    /**
     * Filled by LoadAddress just before doStart or doFinish reads them; they stay empty when
     * geocoding finds nothing or fails.
     */
    private String startLocation = "", finishLocation = "";
    /**
     * startLat/startLng are set in startInputData before any confirm dialog can appear;
     * finishLat/finishLng fall back to the enquiry's stored start point, or else to them, when no
     * finish fix is available.
     */
    private double startLat, startLng, finishLat = 0, finishLng = 0;

    /**
     * True once an enquiry is active; it decides whether Start reopens the results screen or runs
     * the location check.
     */
    private boolean mIsStarted = false;
    /**
     * Gate for Finish; it comes from the enquiry's temporary flag at launch and later from the
     * results screen.
     */
    private boolean mIsAllPriceInput = false;
    /**
     * True after onResume, false after onDestroy; it keeps the finish progress dialog from being
     * dismissed after the activity is gone.
     */
    private boolean isActivityAlive = false;

    private DataChangeListener mDataChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zm_activity_mobile_product_input);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        initViews();
        // Empty string when no login is stored; the value becomes the creator and enquiry login of
        // new enquiries.
        SharedPreferences preferences = getSharedPreferences(MessageKeys.PREF_NAME, Context.MODE_PRIVATE);
        mUser = preferences.getString(MessageKeys.PREF_LOGIN_NAME, "");
        mType = getIntent().getIntExtra(AppConstant.ARG_TYPE, -1);
        mCurrentEmonth = (CpiEmonth) getIntent().getSerializableExtra(AppConstant.PARAM_INTENT_EMONTH);
        mCurrentPeriod = (CpiPeriod) getIntent().getSerializableExtra(AppConstant.PARAM_INTENT_PERIOD);
        mGPSTracker = new GPSTracker(this);
        cpiService = new CpiService(this);
        // Used only in doStart to look up the status record with id 1.
        cpiEnquirySttBaseDao = new BaseDao<>(this, CpiEnquiryStt.class);

        // Place mode: there is no enquiry yet, so every field shows the no-data text and Start
        // must pass the location check.
        if (mType == TYPE_PLACE) {
            mPlace = (CpiPlace) getIntent().getSerializableExtra(AppConstant.ARG_DATA);
            displayPlaceInfo(mPlace);
            if (mActionBar != null) {
                mActionBar.setTitle(mPlace.getPlaceName());
            }
            mIsAllPriceInput = false;
        } else if (mType == TYPE_ENQUIRY) {
            mEnquiry = (CpiEnquiry) getIntent().getSerializableExtra(AppConstant.ARG_DATA);
            // Enquiry mode loads the place from the database by the enquiry's place id; the title
            // falls back to the place name when the code is null or empty.
            mPlace = cpiService.getCpiPlaceById(mEnquiry.getPlaceId());
            displayEnquiryInfo(mEnquiry);
            if (mActionBar != null) {
                if(mEnquiry.getEnquiryCode() != null && !"".equals(mEnquiry.getEnquiryCode())) {
                    mActionBar.setTitle(mEnquiry.getEnquiryCode());
                }else {
                    mActionBar.setTitle(mPlace.getPlaceName());
                }
            }
            // A null active flag counts as started; only an explicit 0 means the visit has not
            // begun.
            if (mEnquiry.getIsActive() != null && mEnquiry.getIsActive() == 0) {
                mIsStarted = false;
            } else {
                mIsStarted = true;
            }
            // A non-zero temporary flag is taken as all prices already input, so Finish is
            // accepted without first visiting the results screen.
            mIsAllPriceInput = mEnquiry.getIsTemporary() != 0;
        }

        // Edit mode, and so a returned result, happens only when the visit has started; otherwise
        // the results screen opens read-only.
        findViewById(R.id.btnShowResult).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startResultActivity(mPlace, mEnquiry, mCurrentEmonth, mCurrentPeriod, mIsStarted);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityAlive = true;
    }

    /**
     * isEdit true uses request code 100, the only launch that feeds onActivityResult; isEdit false
     * uses startActivity, so nothing comes back.
     */
    private void startResultActivity(CpiPlace cpiPlace, CpiEnquiry cpiEnquiry,
                                     CpiEmonth cpiCurrentEmonth, CpiPeriod cpiCurrentPeriod, boolean isEdit) {
        Intent intent = new Intent(this, MobileResultsActivity.class);
        intent.putExtra(AppConstant.PARAM_INTENT_PLACE, cpiPlace);
        intent.putExtra(AppConstant.PARAM_INTENT_ENQUIRY, cpiEnquiry);
        intent.putExtra(AppConstant.PARAM_INTENT_EMONTH, cpiCurrentEmonth);
        intent.putExtra(AppConstant.PARAM_INTENT_PERIOD, cpiCurrentPeriod);
        if (isEdit) {
            intent.putExtra(AppConstant.PARAM_INTENT_HAS_STARTED, true);
            startActivityForResult(intent, AppConstant.REQUEST_CODE_DIEUTRA);
        } else {
            intent.putExtra(AppConstant.PARAM_INTENT_HAS_STARTED, false);
            startActivity(intent);
        }
    }

    private void initViews() {
        mTxtEnquiryCode = (TextView) findViewById(R.id.txtEnquiryCode);
        mTxtCheckStatus = (TextView) findViewById(R.id.txtCheckStatus);
        mTxtStartLocation = (TextView) findViewById(R.id.txtStartLocation);
        mTxtFinishLocation = (TextView) findViewById(R.id.txtFinishLocation);
        mTxtStartTime = (TextView) findViewById(R.id.txtStartTime);
        mTxtFinishTime = (TextView) findViewById(R.id.txtFinishTime);
        mTxtCheckTime = (TextView) findViewById(R.id.txtCheckTime);
        mTxtChecker = (TextView) findViewById(R.id.txtChecker);
    }

    /**
     * The place argument is ignored; a place alone has no enquiry data, so all eight fields get
     * the no-data text.
     */
    private void displayPlaceInfo(CpiPlace place) {
        mTxtEnquiryCode.setText(R.string.msg_no_data);
        mTxtCheckStatus.setText(R.string.msg_no_data);
        mTxtStartLocation.setText(R.string.msg_no_data);
        mTxtFinishLocation.setText(R.string.msg_no_data);
        mTxtStartTime.setText(R.string.msg_no_data);
        mTxtFinishTime.setText(R.string.msg_no_data);
        mTxtCheckTime.setText(R.string.msg_no_data);
        mTxtChecker.setText(R.string.msg_no_data);
    }

    /**
     * A null enquiry leaves the fields as they are; a missing checker shows blank rather than the
     * no-data text.
     */
    private void displayEnquiryInfo(CpiEnquiry cpiEnquiry) {
        if (cpiEnquiry != null) {
            mTxtEnquiryCode.setText(cpiEnquiry.getEnquiryCode());
            String msgNoData = getResources().getString(R.string.msg_no_data);
            mTxtStartLocation.setText(cpiEnquiry.getStartLocation() != null ? cpiEnquiry.getStartLocation() : msgNoData);
            mTxtFinishLocation.setText(cpiEnquiry.getFinishLocation() != null ? cpiEnquiry.getFinishLocation() : msgNoData);
            mTxtStartTime.setText(cpiEnquiry.getStartTime() != null ? CommonUtil.cpiTime2String(cpiEnquiry
                    .getStartTime()) : msgNoData);
            mTxtFinishTime.setText(cpiEnquiry.getFinishTime() != null ? CommonUtil.cpiTime2String(cpiEnquiry
                    .getFinishTime()) : msgNoData);
            mTxtCheckTime.setText(cpiEnquiry.getCheckTime() != null ? CommonUtil.cpiTime2String(cpiEnquiry
                    .getCheckTime()) : msgNoData);
            mTxtChecker.setText(cpiEnquiry.getCheckLoginname() != null && !"".equals(cpiEnquiry
                    .getCheckLoginname()) ? cpiEnquiry.getCheckLoginname() : "");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.zm_menu_result_activity, menu);
        // Items are read by position, so the menu resource must keep Start first and Finish
        // second. Start shows for place mode or a temporary enquiry; a non-temporary (finished)
        // enquiry hides both. Finish stays hidden until a start is confirmed or the results screen
        // reports all prices.
        if (menu.size() == 2) {
            mMenuStart = menu.getItem(0);
            mMenuFinish = menu.getItem(1);
            if (mEnquiry == null || mEnquiry.getIsTemporary() != 0) {
                mMenuStart.setVisible(true);
                mMenuFinish.setVisible(false);
            } else {
                mMenuStart.setVisible(false);
                mMenuFinish.setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menuStart:
                // An active visit just reopens the results screen in edit mode. Otherwise GPS is
                // read once, and the coordinates stay 0 when it is unavailable; startInputData
                // treats 0 as no fix.
                if (mIsStarted) {
                    startResultActivity(mPlace, mEnquiry, mCurrentEmonth, mCurrentPeriod, true);
                } else {
                    double myLatitude = 0;
                    double myLongitude = 0;
                    boolean hasLocation = mGPSTracker.canGetLocation();
                    if (hasLocation) {
                        mGPSTracker.getLocation();
                        myLatitude = mGPSTracker.getLatitude();
                        myLongitude = mGPSTracker.getLongitude();
                    }
                    startInputData(hasLocation, myLatitude, myLongitude);
                }
                break;
            case R.id.menuFinish:
                // Finish is refused with a toast until every price is input, as reported by the
                // enquiry flag or the results screen.
                if (!mIsAllPriceInput){
                    Toast.makeText(MobileProductInputActivity.this,
                            R.string.msg_info_missing, Toast.LENGTH_LONG).show();
                    break;
                }
                // Indeterminate and not cancelable; it is dismissed by LoadAddress after doFinish
                // runs.
                ProgressDialog dialog = ProgressDialog.show(this,
                        getResources().getString(R.string.title_checking),
                        getResources().getString(R.string.msg_waiting), true, false);
                // Default to the start point, the stored one for an enquiry started earlier, so the
                // finish is still saved when GPS is off or returns no location.
                finishLat = mEnquiry.getStartLatitude() != null ? mEnquiry.getStartLatitude().doubleValue() : startLat;
                finishLng = mEnquiry.getStartLongitude() != null ? mEnquiry.getStartLongitude().doubleValue() : startLng;
                if (mGPSTracker.canGetLocation()) {
                    Location location = mGPSTracker.getLocation();
                    if(location != null) {
                        finishLat = location.getLatitude();
                        finishLng = location.getLongitude();
                    }
                }
                // Reverse geocoding runs on the thread pool; doFinish runs only when the address
                // comes back.
                new LoadAddress(false, dialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LatLng(finishLat,
                        finishLng));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Picks the start path. If the place has no stored coordinates (null, or both exactly zero), a
     * device fix is needed and is offered as the new place location. Otherwise the distance to the
     * place is compared with the place's deviation limit. Example: limit 100 m, distance 250 m
     * gives the far-away warning; 80 m goes straight to confirmation. With a null limit, any
     * detected distance is accepted.
     */
    private void startInputData(boolean hasLocation, double myLatitude, double myLongitude) {
        if (mPlace.getLatitude() == null || mPlace.getLongitude() == null
                || (mPlace.getLatitude().compareTo(BigDecimal.ZERO) == 0
                && mPlace.getLongitude().compareTo(BigDecimal.ZERO) == 0)) {
            // A zero in either coordinate counts as no fix, the same as GPS being unavailable.
            if (!hasLocation || myLatitude == 0 || myLongitude == 0) {
                showWarningStart(R.string.lbl_location_no_and_not_detect);
                return;
            }
            startLat = myLatitude;
            startLng = myLongitude;
            showUpdatePlaceLocation(myLatitude, myLongitude);
            return;
        }
        // -1 marks that no device fix exists; the distance is computed only when both device
        // coordinates are non-zero.
        double distance = -1;
        double placeLatitude = mPlace.getLatitude().doubleValue();
        double placeLongitude = mPlace.getLongitude().doubleValue();
        if(myLatitude != 0 && myLongitude != 0) {
            distance = CommonUtil.meterDistanceBetweenPoints(placeLatitude, placeLongitude, myLatitude, myLongitude);
        }
        if(distance < 0 || (mPlace.getDeviationMax() != null && distance > mPlace.getDeviationMax().doubleValue())) {
            if(distance < 0){
                showWarningStart(R.string.lbl_location_not_detect);
                return;
            }
            // Even when far away, the device coordinates become the start point if the user ticks
            // the confirmation and continues.
            startLat = myLatitude;
            startLng = myLongitude;
            showWarningStart(R.string.lbl_location_far_away);
            return;
        }
        startLat = myLatitude;
        startLng = myLongitude;
        showConfirmStart();
    }

    /**
     * The dialog cannot be dismissed by tapping outside; OK stores the fix on the place and
     * persists it before confirming, while Cancel aborts the start without touching the place.
     */
    private void showUpdatePlaceLocation(final double lat, final double lng) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_gps_update);
        builder.setMessage(R.string.msg_gps_update);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // BigDecimal(double) keeps the exact binary value of the double, not a rounded
                // decimal.
                mPlace.setLatitude(new BigDecimal(lat));
                mPlace.setLongitude(new BigDecimal(lng));
                cpiService.updateCpiPlace(mPlace);
                showConfirmStart();
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Continue moves on to showConfirmStart only when the checkbox is ticked; otherwise only a
     * toast is shown and no start happens.
     */
    private void showWarningStart(int msgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.lbl_location_warning);
        View msgView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_location_warning, null, false);
        TextView txtMessage = (TextView) msgView.findViewById(R.id.txtMessage);
        final CheckBox chkConfirm = (CheckBox) msgView.findViewById(R.id.chkConfirm);
        txtMessage.setText(msgId);
        builder.setView(msgView);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (chkConfirm.isChecked()) {
                    dialogInterface.dismiss();
                    showConfirmStart();
                } else {
                    Toast.makeText(MobileProductInputActivity.this, R.string.lbl_location_confirm_require, Toast
                            .LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Start switches the menu to Finish, shows the start time and marks the visit started. It then
     * geocodes the start point, and doStart runs once the address arrives. The enquiry is
     * therefore inserted slightly after these UI changes.
     */
    private void showConfirmStart() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_confirm_start);
        mStartTime = Calendar.getInstance().getTime();
        final String strStart = CommonUtil.time2String(mStartTime);
        builder.setMessage(String.format(getResources().getString(R.string.msg_confirm_start), strStart));
        builder.setPositiveButton(R.string.btn_start, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                mMenuStart.setVisible(false);
                mMenuFinish.setVisible(true);
                String lblStart = getResources().getString(R.string.lbl_from_template);
                mTxtStartTime.setText(Html.fromHtml(String.format(lblStart, strStart)));
                mTxtFinishTime.setText(R.string.lbl_doing);
                mIsStarted = true;
                new LoadAddress(true, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LatLng(startLat,
                        startLng));
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Builds and inserts a fresh active enquiry. createTime is when the address arrived, while
     * startTime is the earlier mStartTime. The status is the record with id 1, and the enquiry is
     * inserted with an empty result list before the results screen opens in edit mode.
     */
    private void doStart() {
        Date createDate = new Date();
        long createTime = CommonUtil.date2CpiTimeLong(createDate);
        CpiEnquiry cpiEnquiry = new CpiEnquiry();
        cpiEnquiry.setCreateTime(createTime);
        cpiEnquiry.setPlaceId(mPlace.getId());
        cpiEnquiry.setPeriodId(mCurrentPeriod.getId());
        cpiEnquiry.setAppCreator(AppConfig.CPI_APP);
        cpiEnquiry.setCreator(mUser);
        cpiEnquiry.setEnquirySttId(cpiEnquirySttBaseDao.getById(1).getId());
        cpiEnquiry.setEnquiryLoginname(mUser);
        cpiEnquiry.setEnquiryUsername(GlobalApplication.getSessionManager().getUserName(this));
        cpiEnquiry.setIsActive(1);
        cpiEnquiry.setStartTime(CommonUtil.date2CpiTimeLong(mStartTime));
        cpiEnquiry.setStartLocation(startLocation);
        cpiEnquiry.setStartLatitude(new BigDecimal(startLat));
        cpiEnquiry.setStartLongitude(new BigDecimal(startLng));
        // The inserted enquiry replaces mEnquiry, so Finish and the results screen work on the
        // stored entity.
        mEnquiry = cpiService.insertCpiEnquiryWithResults(cpiEnquiry, new ArrayList<CpiResult>(), true);
        startResultActivity(mPlace, mEnquiry, mCurrentEmonth, mCurrentPeriod, true);
    }

    /**
     * Stamps finish time and location and gives rows without a create time the finish time. It
     * clears the temporary flag, which leaves both menu items hidden when this enquiry is
     * reopened. Then it saves, notifies the listener and resets the UI.
     */
    private void doFinish() {
        Date finishDate = new Date();
        long createTime = CommonUtil.date2CpiTimeLong(finishDate);
        mEnquiry.setFinishTime(CommonUtil.date2CpiTimeLong(new Date()));
        mEnquiry.setFinishLocation(finishLocation);
        mEnquiry.setFinishLatitude(new BigDecimal(finishLat));
        mEnquiry.setFinishLongitude(new BigDecimal(finishLng));
        // Without a return from the results screen, the enquiry's stored results are used.
        if (mCpiResults == null) {
            mCpiResults = new ArrayList<>(cpiService.getCpiResultsByEnquiry(mEnquiry.getMobileCode()));
        }
        for (CpiResult cpiResult : mCpiResults) {
            if (cpiResult.getCreateTime() == null) {
                cpiResult.setCreateTime(createTime);
                cpiService.updateCpiResult(cpiResult, true);
            }
        }
        mEnquiry.setIsTemporary(0);
        // An enquiry without a mobile code is inserted together with its results; one with a code
        // is updated instead.
        if (mEnquiry.getMobileCode() == null || "".equals(mEnquiry.getMobileCode())) {
            cpiService.insertCpiEnquiryWithResults(mEnquiry, mCpiResults, false);
        } else {
            cpiService.updateCpiEnquiry(mEnquiry, true);
        }
        if(mDataChangeListener != null) {
            mDataChangeListener.onDataChanged();
        }
        Toast.makeText(MobileProductInputActivity.this, R.string.msg_finish, Toast.LENGTH_LONG).show();
        mMenuFinish.setVisible(false);
        mIsStarted = false;
        String strFinish = CommonUtil.time2String(finishDate);
        mTxtFinishTime.setText(strFinish);
    }

    /**
     * A one-shot task; isStart selects which address field is filled and whether doStart or
     * doFinish follows. Only the finish path passes a progress dialog.
     */
    class LoadAddress extends AsyncTask<LatLng, Void, String> {

        private boolean isStart = true;
        private ProgressDialog dialog;

        LoadAddress(boolean isStart, ProgressDialog dialog){
            this.isStart = isStart;
            this.dialog = dialog;
        }

        @Override
        protected String doInBackground(LatLng... latLngs) {
            LatLng latLng = latLngs[0];
            String locAddress = "";
            try {
                // Uses a Vietnamese-locale geocoder and keeps only the first line of the first
                // match. Any exception, such as no network or no geocoder backend, yields an empty
                // string so the start or finish still goes ahead.
                Geocoder geocoder = new Geocoder(MobileProductInputActivity.this, new Locale("vi", "VN"));
                List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                if(addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    // getMaxAddressLineIndex returns -1 when the address has no lines.
                    if(address.getMaxAddressLineIndex() >= 0){
                        locAddress = address.getAddressLine(0);
                    } else {
                        locAddress = "";
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return locAddress;
        }

        @Override
        protected void onPostExecute(String address) {
            super.onPostExecute(address);
            // Runs on the main thread, so updating views and fields here is allowed.
            if(isStart){
                startLocation = address;
                mTxtStartLocation.setText(address);
                doStart();
            } else {
                finishLocation = address;
                mTxtFinishLocation.setText(address);
                doFinish();
                // The dialog is dismissed only while the activity has not been destroyed.
                if(isActivityAlive && dialog != null){
                    dialog.dismiss();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityAlive = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the edit-mode launch (code 100) is used; backing out of the
        // results screen leaves flags and results unchanged.
        if(resultCode == RESULT_OK && requestCode == AppConstant.REQUEST_CODE_DIEUTRA) {
            mIsAllPriceInput = data.getBooleanExtra(AppConstant.DATA_INTENT_ALL_PRICE_INPUT, false);
            // Menu items change only while the enquiry is absent or temporary. Example: all prices
            // input gives Start hidden and Finish shown; otherwise the reverse.
            if (mEnquiry == null || mEnquiry.getIsTemporary() != 0) {
                mMenuStart.setVisible(!mIsAllPriceInput);
                mMenuFinish.setVisible(mIsAllPriceInput);
            }
            // The whole list is replaced by what the results screen returned.
            mCpiResults = (ArrayList<CpiResult>) data.getSerializableExtra(AppConstant.DATA_INTENT_CPI_RESULTS);
        }
    }

    /**
     * Optional; when set, it is told after doFinish has saved the enquiry.
     */
    public void setDataChangeListener(DataChangeListener dataChangeListener){
        mDataChangeListener = dataChangeListener;
    }
}
