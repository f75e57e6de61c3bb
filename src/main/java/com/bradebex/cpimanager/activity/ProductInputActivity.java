/*
 * Runs one price-survey visit to a place for a period. It lists the items to price, records a
 * start with time, GPS position and reverse-geocoded address, hands each item to a child
 * price-entry screen, and records a finish once every item has a price. onCreate reads the user,
 * month, period, place and an optional existing enquiry from the intent, then LoadItemTask fills
 * the adapter off the main thread. The start button goes through startInputData, location warning
 * or update dialogs and showConfirmStart; that launches LoadAddress, whose onPostExecute calls
 * doStart to save the enquiry. The finish button also resolves a position and address before
 * doFinish saves results and clears the temporary flag, and isStarted gates price entry and back
 * navigation.
 */
package com.bradebex.cpimanager.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.adapter.ProductAdapter;
import com.bradebex.cpimanager.bean.PriceInputBean;
import com.bradebex.cpimanager.common.GlobalApplication;
import com.bradebex.cpimanager.dao.BaseDao;
import com.bradebex.cpimanager.dao.CpiService;
import com.bradebex.cpimanager.entity.CpiEmonth;
import com.bradebex.cpimanager.entity.CpiEnquiry;
import com.bradebex.cpimanager.entity.CpiEnquiryStt;
import com.bradebex.cpimanager.entity.CpiItem;
import com.bradebex.cpimanager.entity.CpiPeriod;
import com.bradebex.cpimanager.entity.CpiPlace;
import com.bradebex.cpimanager.entity.CpiProvince;
import com.bradebex.cpimanager.entity.CpiResult;
import com.bradebex.cpimanager.entity.CpiUnit;
import com.bradebex.cpimanager.entity.CpiUnitObservation;
import com.bradebex.cpimanager.listener.DataChangeListener;
import com.bradebex.cpimanager.util.AppConfig;
import com.bradebex.cpimanager.util.CommonUtil;
import com.bradebex.cpimanager.util.GPSTracker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProductInputActivity extends AppCompatActivity {

    /**
     * Intent extra keys; startEdit also puts P_USER, P_PERIOD, P_EMONTH and P_PLACE on the intent
     * that opens PriceInputActivity.
     */
    public static final String P_USER = "PARAM_INTENT_USER";
    public static final String P_EMONTH = "PARAM_INTENT_EMONTH";
    public static final String P_PERIOD = "PARAM_INTENT_PERIOD";
    public static final String P_PLACE = "PARAM_INTENT_PLACE";
    public static final String P_ENQUIRY = "PARAM_INTENT_ENQUIRY";


    private View btnStart;
    private View btnFinish;
    private ListView mListView;

    private TextView txtFrom;
    private TextView txtTo;
    private TextView txtStartLocation;
    private TextView txtFinishLocation;


    private ProductAdapter productAdapter;
    private View mPbLoading;
    private View mLblLoading;

    private String mUser;
    private CpiEmonth mEmonth;
    private CpiPeriod mPeriod;
    private CpiPlace mPlace;
    private CpiEnquiry mEnquiry;
    private List<CpiItem> mItems;
    private CpiProvince mProvince;
    /**
     * Set true on start confirmation, or in onCreate when an existing enquiry is passed in, and
     * cleared by doFinish; startEdit and home navigation both check it.
     */
    private boolean isStarted = false;
    private CpiService cpiService;
    private BaseDao<CpiUnit> unitDao;
    private BaseDao<CpiEnquiryStt> cpiEnquirySttBaseDao;
    private GPSTracker mGPSTracker;

    /**
     * Set by startInputData only when a position is accepted or flagged as far away; when no
     * position is detected they keep their previous value, which is 0 on first use.
     */
    private double startLat;
    private double startLng;
    /**
     * Captured when the confirmation dialog is built, so the time shown to the user is the same
     * one doStart stores.
     */
    private Date startTime;
    /**
     * Filled by LoadAddress; they stay empty when geocoding fails or finds no address.
     */
    private String startLocation = "";
    private String finishLocation = "";
    private double finishLat = 0;
    private double finishLng = 0;
    /**
     * The province code, passed to PriceInputActivity as P_FOLDER; it stays empty when the
     * province or its code is missing.
     */
    private String folderName = "";
    /**
     * Optional, and notified only after doFinish has saved the enquiry.
     */
    private DataChangeListener dataChangeListener;

    /**
     * Builds the toolbar title from the place name, an urban label when isTt equals 1 or a rural
     * one for null or any other value, then the period type name and month. Example: isTt 0 gives
     * the name, the rural label, then " - " plus period type and month.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_input);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mPbLoading = findViewById(R.id.pbLoading);
        mLblLoading = findViewById(R.id.lblLoading);
        btnStart = findViewById(R.id.btnStart);
        btnFinish = findViewById(R.id.btnFinish);
        mListView = (ListView) findViewById(R.id.listView);
        txtFrom = (TextView) findViewById(R.id.txtFrom);
        txtTo = (TextView) findViewById(R.id.txtTo);

        txtStartLocation = (TextView) findViewById(R.id.txtStartLocation);
        txtFinishLocation = (TextView) findViewById(R.id.txtFinishLocation);

        mUser = (String) getIntent().getSerializableExtra(P_USER);
        mEmonth = (CpiEmonth) getIntent().getSerializableExtra(P_EMONTH);
        mPeriod = (CpiPeriod) getIntent().getSerializableExtra(P_PERIOD);
        mPlace = (CpiPlace) getIntent().getSerializableExtra(P_PLACE);
        mEnquiry = (CpiEnquiry) getIntent().getSerializableExtra(P_ENQUIRY);
        mGPSTracker = new GPSTracker(this);
        ActionBar actionBar = getSupportActionBar();
        String title = "";
        if (mPlace != null) {
            title = mPlace.getPlaceName() + " ("
                    + ((mPlace.getIsTt() != null && mPlace.getIsTt() == 1) ? "Thành thị" : "Nông thôn")
                    + ")";
        }
        if (mEmonth != null && mPeriod != null) {
            title += (" - " + mPeriod.getPeriodTypeName() + " " + mEmonth.toString());
        }
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        cpiService = new CpiService(this);
        unitDao = new BaseDao<CpiUnit>(this, CpiUnit.class);
        cpiEnquirySttBaseDao = new BaseDao<CpiEnquiryStt>(this, CpiEnquiryStt.class);
        // The province comes from the month's province id; its code becomes the folder name, and
        // the province object is given to the adapter.
        mProvince = cpiService.getCpiProvinceById(mEmonth.getProvinceId());
        if (mProvince != null && mProvince.getProvinceCode() != null) {
            folderName = mProvince.getProvinceCode();
        }
        productAdapter = new ProductAdapter(this, new ArrayList<CpiItem>(), mProvince);
        mListView.setAdapter(productAdapter);

        // An inactive period (isActive 0) blocks starting; a null isActive leaves start enabled.
        if (mPeriod.getIsActive() != null && mPeriod.getIsActive() == 0) {
            btnStart.setEnabled(false);
        }
        // A passed-in enquiry means resuming a survey already begun: start is blocked, finish is
        // allowed and price entry is unlocked at once.
        if (mEnquiry != null) {
            btnStart.setEnabled(false);
            btnFinish.setEnabled(true);
            isStarted = true;
            if (mEnquiry.getStartLocation() != null) {
                txtStartLocation.setText(mEnquiry.getStartLocation());
            }
            if (mEnquiry.getStartTime() != null) {
                txtFrom.setText(CommonUtil.cpiTime2String(mEnquiry.getStartTime()));
            }
        }

        handleEvent();
        // The thread pool executor lets this run alongside other AsyncTasks instead of queuing on
        // the serial default executor.
        new LoadItemTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While a survey is started, home asks for confirmation and only OK navigates back;
        // otherwise it goes back directly. Either way the call then falls through to super.
        if (item.getItemId() == android.R.id.home) {
            if (isStarted) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Chưa hoàn thành điều tra");
                builder.setMessage("Địa điểm này chưa hoàn thành điều tra. Bạn có chắc chắn thoát?");
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onBackPressed();
                    }
                });
                builder.show();
            } else {
                onBackPressed();
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the items for the place and period type on a background thread and fills in each
     * item's unit code; onPostExecute runs on the main thread, loads saved results and refreshes
     * the list.
     */
    class LoadItemTask extends AsyncTask<Void, Void, List<CpiItem>> {
        @Override
        protected List<CpiItem> doInBackground(Void... params) {
            List<CpiItem> rs = cpiService.getCpiItemByPlaceAndPeriodType(mPlace.getId(), mPeriod.getPeriodTypeId());
            for (CpiItem item : rs) {
                // The observation unit code takes precedence. The plain unit code is looked up
                // when the item has no observation id or its row is missing.
                if (item.getUnitObservationId() != null || item.getUnitId() != null) {
                    CpiUnitObservation uo = cpiService.getCpiUnitObservationById(item.getUnitObservationId());
                    if (uo != null) {
                        item.setUnitCode(uo.getUnitObservationCode());
                    } else if (item.getUnitId() != null) {
                        CpiUnit unit = unitDao.getById(item.getUnitId());
                        if (unit != null) {
                            item.setUnitCode(unit.getUnitCode());
                        }
                    }
                }
            }
            return rs;
        }

        @Override
        protected void onPostExecute(List<CpiItem> items) {
            super.onPostExecute(items);
            // startEdit indexes this list by adapter position, so it must hold the same items in
            // the same order the adapter was given.
            mItems = items;

            // A new visit starts with no results; a resumed one loads those saved under the
            // enquiry's mobile code so earlier prices show again.
            List<CpiResult> results = new ArrayList<>();

            if (mEnquiry != null) {
                results = cpiService.getCpiResultsByEnquiry(mEnquiry.getMobileCode());
            }

            productAdapter.refresh(mItems, results);

            mPbLoading.setVisibility(View.GONE);
            mLblLoading.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            // With no items there is nothing to survey, so start stays disabled.
            if (mItems.size() <= 0) {
                btnStart.setEnabled(false);
            }
        }
    }

    private void handleEvent() {

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double latitude = 0;
                double longitude = 0;
                // Without GPS, latitude and longitude stay 0, which startInputData treats as "no
                // position detected".
                boolean hasLocation = mGPSTracker.canGetLocation();
                if (hasLocation) {
                    mGPSTracker.getLocation();
                    latitude = mGPSTracker.getLatitude();
                    longitude = mGPSTracker.getLongitude();

                }
                startInputData(hasLocation, latitude, longitude);
            }
        });

        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish is refused until the adapter reports a price for every item.
                if (!productAdapter.isInputAllPrice()) {
                    Toast.makeText(ProductInputActivity.this
                            , "Bạn cần điều tra và nhập giá tất cả các mặt hàng."
                            , Toast.LENGTH_LONG).show();
                } else {
                    final ProgressDialog dialog = ProgressDialog.show(ProductInputActivity.this
                            , "Kiểm tra dữ liệu", "Bạn vui lòng chờ trong giây lát...", true, false);
                    // Fallback order for the finish position: the enquiry's stored start
                    // coordinates, then this session's start coordinates, then a fresh GPS fix
                    // overrides both. Example: a resumed enquiry started at 21.0, 105.8 with GPS
                    // off finishes at 21.0, 105.8.
                    finishLat = mEnquiry.getStartLatitude() != null ? mEnquiry.getStartLatitude().doubleValue() : startLat;
                    finishLng = mEnquiry.getStartLongitude() != null ? mEnquiry.getStartLongitude().doubleValue() : startLng;


                    if (mGPSTracker.canGetLocation()) {
                        Location finishLoc = mGPSTracker.getLocation();
                        if (finishLoc != null) {
                            finishLat = finishLoc.getLatitude();
                            finishLng = finishLoc.getLongitude();
                        }
                    }
                    // The non-cancelable progress dialog goes to LoadAddress, which dismisses it
                    // only after doFinish has run.
                    new LoadAddress(false, dialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LatLng(finishLat, finishLng));
                }
            }
        });
    }

    /**
     * Creates and saves a new enquiry with an empty result list, using the status row with id 1,
     * the active flag and the start time, address and coordinates. The returned enquiry replaces
     * mEnquiry, so results saved later in onActivityResult carry its mobile code. It runs only
     * from LoadAddress's start path, after geocoding finishes.
     */
    private void doStart() {
        Date t = new Date();
        long createTime = CommonUtil.date2CpiTimeLong(t);
        CpiEnquiry enquiry = new CpiEnquiry();
        enquiry.setCreateTime(createTime);
        enquiry.setPlaceId(mPlace.getId());
        enquiry.setPeriodId(mPeriod.getId());
        enquiry.setAppCreator(AppConfig.CPI_APP);
        enquiry.setCreator(mUser);
        enquiry.setEnquirySttId(cpiEnquirySttBaseDao.getById(1).getId());
        enquiry.setEnquiryLoginname(mUser);
        enquiry.setEnquiryUsername(GlobalApplication.getSessionManager().getUserName(this));
        enquiry.setIsActive(1);
        enquiry.setStartTime(CommonUtil.date2CpiTimeLong(startTime));
        enquiry.setStartLocation(startLocation);
        // new BigDecimal(double) keeps the exact binary value of the double, so stored coordinates
        // can carry many more digits than the GPS gave.
        enquiry.setStartLatitude(new BigDecimal(startLat));
        enquiry.setStartLongitude(new BigDecimal(startLng));

        mEnquiry = cpiService.insertCpiEnquiryWithResults(enquiry, new ArrayList<CpiResult>(), true);
    }

    /**
     * Stamps the finish time, address and coordinates, gives a create time to results that lack
     * one and saves them, and clears the temporary flag. It then updates the enquiry if it was
     * already saved, or inserts it with its results.
     */
    private void doFinish() {
        Date t = new Date();
        long createTime = CommonUtil.date2CpiTimeLong(t);

        mEnquiry.setFinishTime(CommonUtil.date2CpiTimeLong(new Date()));
        mEnquiry.setFinishLocation(finishLocation);
        mEnquiry.setFinishLatitude(new BigDecimal(finishLat));
        mEnquiry.setFinishLongitude(new BigDecimal(finishLng));

        List<CpiResult> cpiResults = productAdapter.getCpiResults();
        for (CpiResult result : cpiResults) {
            if (result.getCreateTime() == null) {
                result.setCreateTime(createTime);
                cpiService.updateCpiResult(result, true);
            }
        }
        mEnquiry.setIsTemporary(0);


        // A non-empty mobile code marks an enquiry already stored by the service.
        if (mEnquiry.getMobileCode() != null && !"".equals(mEnquiry.getMobileCode())) {
            cpiService.updateCpiEnquiry(mEnquiry, true);
        } else {
            cpiService.insertCpiEnquiryWithResults(mEnquiry, cpiResults, false);
        }
        if (dataChangeListener != null) {
            dataChangeListener.onDataChanged();
        }
        Toast.makeText(this, "Đã hoàn thành điều tra.", Toast.LENGTH_LONG).show();

        // Start was disabled when the survey began, so once finish is disabled too, neither button
        // can be used again on this screen.
        btnFinish.setEnabled(false);
        isStarted = false;
        String strFinish = CommonUtil.time2String(t);
        txtTo.setText(strFinish);
    }

    /**
     * Opens price entry for the item at position, only once an enquiry is started.
     */
    public void startEdit(int position, CpiResult oldResult) {
        if (!isStarted) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Thông báo");
            builder.setMessage("Bạn cần chọn [Bắt đầu điều tra]");
            builder.setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            // position indexes mItems; the old result is attached only when one exists. The child
            // reports back through onActivityResult under PRICE_INPUT_REQUEST_CODE.
            Intent intent = new Intent(this, PriceInputActivity.class);
            intent.putExtra(P_USER, mUser);
            intent.putExtra(P_PERIOD, mPeriod);
            intent.putExtra(PriceInputActivity.P_ITEM, mItems.get(position));
            intent.putExtra(PriceInputActivity.P_POSITION, position);
            intent.putExtra(P_EMONTH, mEmonth);
            intent.putExtra(P_PLACE, mPlace);
            intent.putExtra(PriceInputActivity.P_FOLDER, folderName);
            if (oldResult != null) {
                intent.putExtra(PriceInputActivity.P_OLD_RESULT, oldResult);
            }
            startActivityForResult(intent, PriceInputActivity.PRICE_INPUT_REQUEST_CODE);
        }

    }


    /**
     * Offered when the place has no usable coordinates. Accepting writes the current position into
     * the place, saves it and moves on to the start confirmation. The dialog can't be cancelled
     * from outside, and skipping starts nothing.
     */
    private void showUpdatePlaceLocation(final double lat, final double lng) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Cập nhật toạ độ điểm điều tra");
        builder.setMessage("Địa điểm này chưa có toạ độ, hệ thống sẽ sử dụng vị trí hiện tại của bạn để tiếp tục điều tra.");
        builder.setCancelable(false);
        builder.setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPlace.setLatitude(new BigDecimal(lat));
                mPlace.setLongitude(new BigDecimal(lng));
                cpiService.updateCpiPlace(mPlace);
                showConfirmStart();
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
     * A place counts as located when both coordinates are non-null and not both zero. The distance
     * keeps -1 when the current fix is missing. Example: a limit of 200 m and a distance of 350 m
     * gives the far-away warning with the start coordinates still stored; 150 m goes straight to
     * confirmation. A null limit accepts any distance.
     */
    private void startInputData(boolean hasLocation, double lat, double lng) {
        if (mPlace.getLatitude() != null && mPlace.getLongitude() != null
                && !(
                mPlace.getLatitude().compareTo(BigDecimal.ZERO) == 0
                        && mPlace.getLongitude().compareTo(BigDecimal.ZERO) == 0
        )) {

            double distance = -1.0D;
            double lat1 = mPlace.getLatitude().doubleValue();
            double lng1 = mPlace.getLongitude().doubleValue();
            // A latitude or longitude of exactly 0 is treated as no fix.
            if (lat != 0 && lng != 0) {
                distance = CommonUtil.meterDistanceBetweenPoints(lat1, lng1, lat, lng);
            }
            if (distance < 0 || (mPlace.getDeviationMax() != null && distance > mPlace.getDeviationMax().doubleValue())) {
                if (distance < 0) {
                    showWarningStart(R.string.lbl_location_not_detect);
                } else {
                    startLat = lat;
                    startLng = lng;
                    showWarningStart(R.string.lbl_location_far_away);
                }
            } else {
                startLat = lat;
                startLng = lng;
                showConfirmStart();
            }
        } else {
            // A place with no coordinates and no current fix can't be updated, so only the warning
            // path remains.
            if (hasLocation && lat != 0 && lng != 0) {
                startLat = lat;
                startLng = lng;
                showUpdatePlaceLocation(lat, lng);
            } else {
                showWarningStart(R.string.lbl_location_no_and_not_detect);
            }
        }
    }

    /**
     * message is a string resource id. Continue leads to the start confirmation only when the
     * checkbox is ticked; otherwise a toast asks for confirmation.
     */
    private void showWarningStart(int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.lbl_location_warning);
        final View msgView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_location_warning, null, false);
        TextView txtMessage = (TextView) msgView.findViewById(R.id.txtMessage);
        final CheckBox chkConfirm = (CheckBox) msgView.findViewById(R.id.chkConfirm);
        txtMessage.setText(message);
        builder.setView(msgView);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (chkConfirm.isChecked()) {
                    dialog.dismiss();
                    showConfirmStart();
                } else {
                    Toast.makeText(ProductInputActivity.this, R.string.lbl_location_confirm_require, Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The enquiry is not saved here: confirming updates the buttons and labels, sets isStarted and
     * starts reverse geocoding, and doStart runs once the address is back.
     */
    private void showConfirmStart() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Xác nhận bắt đầu");
        startTime = Calendar.getInstance().getTime();
        final String strStart = CommonUtil.time2String(startTime);
        builder.setMessage("Bạn có chắc chắn bắt đầu điều tra, thời gian bắt đầu là: " + strStart);
        builder.setPositiveButton("Bắt đầu", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                btnStart.setEnabled(false);
                btnFinish.setEnabled(true);

                String lblStart = getResources().getString(R.string.lbl_from_template);
                // The template's %s is filled with the formatted start time, and the result is
                // rendered as HTML.
                txtFrom.setText(Html.fromHtml(String.format(lblStart, strStart)));
                txtTo.setText("Đang thực hiện");
                isStarted = true;
                new LoadAddress(true, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LatLng(startLat, startLng));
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
     * Reverse-geocodes one position. isStart picks the start or finish path, and dialog is used
     * only on the finish path.
     */
    class LoadAddress extends AsyncTask<LatLng
            , Void, String> {
        private boolean isStart = true;
        private ProgressDialog dialog;

        LoadAddress(boolean isStart, ProgressDialog dialog) {
            this.isStart = isStart;
            this.dialog = dialog;
        }

        @Override
        protected String doInBackground(LatLng... params) {
            LatLng latLng = params[0];
            String locAddress = "";
            try {
                Geocoder geocoder = new Geocoder(ProductInputActivity.this, Locale.getDefault());
                // Asks for at most one address.
                List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    locAddress = String.format("%s, %s",
                            (address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : ""),
                            address.getCountryName());

                }

            } catch (Exception e) {
                // address stays empty when geocoding fails
            }
            return locAddress;
        }

        @Override
        protected void onPostExecute(String address) {
            super.onPostExecute(address);
            if (isStart) {
                startLocation = address;
                txtStartLocation.setText(address);
                doStart();
            } else {
                finishLocation = address;
                txtFinishLocation.setText(address);
                doFinish();
                if (dialog != null) {
                    dialog.dismiss();

                }
            }
        }
    }

    /**
     * On RESULT_OK with a non-negative position, stores the price in the adapter, takes the result
     * at the same position and links it to the enquiry's mobile code. It then updates the result
     * if it has its own mobile code or inserts it, and refreshes the list. It relies on mEnquiry
     * already being set by doStart or the intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == PriceInputActivity.PRICE_INPUT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                PriceInputBean inputBean = (PriceInputBean) data.getSerializableExtra(PriceInputActivity.P_INPUT_BEAN);
                if (inputBean.getPosition() >= 0) {

                    productAdapter.setItemPrice(inputBean.getPosition(), inputBean);
                    CpiResult result = productAdapter.getCpiResults().get(inputBean.getPosition());
                    result.setEnquiryMobileCode(mEnquiry.getMobileCode());
                    if (result.getMobileCode() != null && !"".equals(result.getMobileCode())) {
                        cpiService.updateCpiResult(result, true);

                    } else {
                        cpiService.insertCpiResult(result, true);
                    }
                    productAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Set from outside the class; doFinish calls it after saving, and a null listener is skipped.
     */
    public void setDataChangeListener(DataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

}
