/*
 * Shows the priced items for one place and period, lets the surveyor open a product's photo or
 * enter its price, and returns the collected results to the caller. onCreate reads the emonth,
 * period, place and enquiry from the launching intent and resolves the province to choose the
 * image folder. It then starts LoadItemTask, which loads the items and their unit codes off the
 * main thread; its onPostExecute pairs them with any saved results in the adapter. Price entry
 * goes to MobilePriceInputActivity with request code 200 and comes back through onActivityResult,
 * which stores the result and refreshes the list. Leaving the screen hands back the adapter's
 * results and whether every price was entered.
 */
package com.bradebex.cpimanager.activity.mobile;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.adapter.mobile.MobileResultRvAdapter;
import com.bradebex.cpimanager.bean.PriceInputBean;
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
import com.bradebex.cpimanager.util.AppConstant;

import java.util.ArrayList;
import java.util.List;

public class MobileResultsActivity extends AppCompatActivity implements MobileResultRvAdapter.OnClickListener {

    private ActionBar mActionBar;

    private RecyclerView mRvResult;
    private MobileResultRvAdapter mRvAdapter;

    private CpiEmonth mEmonth;
    private CpiPeriod mPeriod;
    private CpiPlace mPlace;
    private CpiEnquiry mEnquiry;
    /**
     * Province code used as the image folder name. It stays null when the province or its code is
     * missing, and is passed unchanged to both the detail screen and the price-input screen.
     */
    private String mFolderName;
    private List<CpiItem> mItems;

    private BaseDao<CpiUnit> unitDao;
    private BaseDao<CpiEnquiryStt> cpiEnquirySttBaseDao;
    private CpiProvince mProvince;
    private CpiService cpiService;

    /**
     * Set from the launching intent and defaults to false; while it is false, tapping a product
     * shows a toast instead of opening price entry.
     */
    private boolean mHasStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zm_activity_mobile_results);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setTitle(R.string.title_activity_mobile_results);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        mHasStarted = getIntent().getBooleanExtra(AppConstant.PARAM_INTENT_HAS_STARTED, false);

        mEmonth = (CpiEmonth) getIntent().getSerializableExtra(AppConstant.PARAM_INTENT_EMONTH);
        mPeriod = (CpiPeriod) getIntent().getSerializableExtra(AppConstant.PARAM_INTENT_PERIOD);
        mPlace = (CpiPlace) getIntent().getSerializableExtra(AppConstant.PARAM_INTENT_PLACE);
        mEnquiry = (CpiEnquiry) getIntent().getSerializableExtra(AppConstant.PARAM_INTENT_ENQUIRY);
        cpiService = new CpiService(this);
        unitDao = new BaseDao<>(this, CpiUnit.class);
        cpiEnquirySttBaseDao = new BaseDao<>(this, CpiEnquiryStt.class);

        // The intent must carry the emonth extra, because its province id is read here without a
        // check.
        mProvince = cpiService.getCpiProvinceById(mEmonth.getProvinceId());
        if (mProvince != null && mProvince.getProvinceCode() != null)
            mFolderName = mProvince.getProvinceCode();

        mRvResult = (RecyclerView) findViewById(R.id.rvResult);
        mRvResult.setLayoutManager(new LinearLayoutManager(this));
        mRvAdapter = new MobileResultRvAdapter(this, mProvince);
        mRvAdapter.setOnClickListener(this);
        mRvResult.setAdapter(mRvAdapter);

        // The shared thread pool lets this load run alongside other AsyncTasks instead of waiting
        // in the serial queue. The adapter stays empty until onPostExecute fills it.
        new LoadItemTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Both Back and the Up arrow end here, so the caller always gets RESULT_OK with the adapter's
     * current results and the all-priced flag, even when nothing was edited.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        boolean isAllPriceInput = mRvAdapter.isInputAllPrice();

        data.putExtra(AppConstant.DATA_INTENT_ALL_PRICE_INPUT, isAllPriceInput);
        data.putExtra(AppConstant.DATA_INTENT_CPI_RESULTS, mRvAdapter.getCpiResults());

        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onImageClick(CpiItem cpiItem, CpiResult cpiResult, int position) {
        Intent intent = new Intent(this, MobileProductDetailActivity.class);
        intent.putExtra(AppConstant.PARAM_INTENT_ITEM, cpiItem);
        intent.putExtra(AppConstant.PARAM_INTENT_FOLDER, mFolderName);
        startActivity(intent);
    }

    @Override
    public void onProductClick(CpiItem cpiItem, CpiResult cpiResult, int position) {
        // Price entry is refused until the enquiry has been started; the toast asks the user to go
        // back to the previous screen and start it.
        if (!mHasStarted) {
            Toast.makeText(MobileResultsActivity.this, "Vui lòng quay lại màn hình trước để bắt đầu điều tra.", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, MobilePriceInputActivity.class);
        intent.putExtra(AppConstant.PARAM_INTENT_PERIOD, mPeriod);
        intent.putExtra(AppConstant.PARAM_INTENT_ITEM, cpiItem);
        intent.putExtra(AppConstant.PARAM_INTENT_POSITION, position);
        intent.putExtra(AppConstant.PARAM_INTENT_EMONTH, mEmonth);
        intent.putExtra(AppConstant.PARAM_INTENT_PLACE, mPlace);
        intent.putExtra(AppConstant.PARAM_INTENT_FOLDER, mFolderName);
        // The old-result extra is added only when the row already has a result; for a fresh row it
        // is absent.
        if (cpiResult != null) {
            intent.putExtra(AppConstant.PARAM_INTENT_OLD_RESULT, cpiResult);
        }
        // 200 is the request code that onActivityResult checks to recognise a returning price
        // entry.
        startActivityForResult(intent, AppConstant.REQUEST_CODE_PRICE_INPUT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == AppConstant.REQUEST_CODE_PRICE_INPUT) {
                PriceInputBean inputBean = (PriceInputBean) data.getSerializableExtra(AppConstant.DATA_INTENT_INPUT_BEAN);
                // A negative position is ignored and nothing is stored. Otherwise the bean is
                // written into the adapter first, and the row's result is then read back from the
                // adapter's list.
                if (inputBean.getPosition() >= 0) {
                    mRvAdapter.setItemPrice(inputBean.getPosition(), inputBean);
                    CpiResult result = mRvAdapter.getCpiResults().get(inputBean.getPosition());
                    if (result == null)
                        Toast.makeText(this, "Lỗi lưu dữ liệu, vui lòng nhập lại thông tin điều tra.", Toast.LENGTH_SHORT).show();
                    else {
                        // Ties the result to the enquiry's mobile code, or to an empty string when
                        // the screen was opened without an enquiry.
                        result.setEnquiryMobileCode(mEnquiry == null ? "" : mEnquiry.getMobileCode());

                        // A result with a non-empty mobile code is updated; one without a code is
                        // inserted. The second argument is true when there is no enquiry or the
                        // enquiry's isTemporary equals 1.
                        if (result.getMobileCode() != null && !"".equals(result.getMobileCode()))
                            cpiService.updateCpiResult(result, mEnquiry == null || mEnquiry.getIsTemporary() == 1);
                        else
                            cpiService.insertCpiResult(result, mEnquiry == null || mEnquiry.getIsTemporary() == 1);
                        mRvAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Loads the items for the place and the period type on a worker thread, then hands them to the
     * adapter on the main thread.
     */
    private class LoadItemTask extends AsyncTask<Void, Void, List<CpiItem>> {
        @Override
        protected List<CpiItem> doInBackground(Void... params) {
            List<CpiItem> rs = cpiService.getCpiItemByPlaceAndPeriodType(
                    mPlace.getId(),
                    mPeriod.getPeriodTypeId());

            // Items with a unit observation id or a unit id get a unit code here. The observation's
            // code is preferred; the plain unit's code is the fallback, used when there is no
            // observation or its lookup returns null. Other items keep whatever unit code they
            // already had.
            for (CpiItem item : rs) {
                if (item.getUnitObservationId() != null || item.getUnitId() != null) {
                    CpiUnitObservation uo = cpiService.getCpiUnitObservationById(item.getUnitObservationId());
                    if (uo != null)
                        item.setUnitCode(uo.getUnitObservationCode());
                    else if (item.getUnitId() != null) {
                        CpiUnit unit = unitDao.getById(item.getUnitId());
                        if (unit != null)
                            item.setUnitCode(unit.getUnitCode());
                    }
                }
            }

            return rs;
        }

        @Override
        protected void onPostExecute(List<CpiItem> items) {
            super.onPostExecute(items);

            mItems = items;
            List<CpiResult> results;
            // With no enquiry there are no saved results, so the adapter receives the items with
            // an empty result list.
            if (mEnquiry != null)
                results = cpiService.getCpiResultsByEnquiry(mEnquiry.getMobileCode());
            else
                results = new ArrayList<>();
            mRvAdapter.refreshData(mItems, results);
        }
    }
}
