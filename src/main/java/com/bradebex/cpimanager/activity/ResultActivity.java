/*
 * Shows the stored results of one enquiry passed in the starting intent, with a header holding its
 * code, times, checker and status, and lets each row be edited in PriceInputActivity. onCreate
 * reads the intent extras, loads the rows through CpiService and hands them, the enquiry and the
 * province to ResultAdapter. startEdit forwards one row and the context extras to price input.
 * onActivityResult writes the returned values into the same adapter row, saves that row and then
 * calls the optional DataChangeListener, so the list, the adapter and the database stay in step
 * through the list position.
 */
package com.bradebex.cpimanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.adapter.ResultAdapter;
import com.bradebex.cpimanager.bean.PriceInputBean;
import com.bradebex.cpimanager.dao.CpiService;
import com.bradebex.cpimanager.entity.CpiEmonth;
import com.bradebex.cpimanager.entity.CpiEnquiry;
import com.bradebex.cpimanager.entity.CpiItem;
import com.bradebex.cpimanager.entity.CpiPeriod;
import com.bradebex.cpimanager.entity.CpiPlace;
import com.bradebex.cpimanager.entity.CpiProvince;
import com.bradebex.cpimanager.entity.CpiResult;
import com.bradebex.cpimanager.listener.DataChangeListener;
import com.bradebex.cpimanager.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ResultActivity extends AppCompatActivity  {

    /**
     * Extra keys for starting this screen; the enquiry, month, period and place are read as
     * Serializable values and the user as a String.
     */
    public static final String P_ENQUIRY = "PARAM_INTENT_ENQUIRY";

    public static final String P_EMONTH = "PARAM_INTENT_EMONTH";
    public static final String P_PERIOD = "PARAM_INTENT_PERIOD";

    public static final String P_PLACE = "PARAM_INTENT_PLACE";
    public static final String P_USER = "PARAM_INTENT_USER";

    private ActionBar mActionBar;

    private CpiService cpiService;
    /**
     * The same list is given to the adapter, and its indexes are the positions used by startEdit
     * and onActivityResult.
     */
    private List<CpiResult> mResults;
    private ResultAdapter mResultAdapter;
    private CpiEnquiry mEnquiry;
    private CpiEmonth mEmonth;
    private CpiPeriod mPeriod;

    private CpiPlace mPlace;
    private String mUser;

    private ListView mListView;
    private TextView mTxtCode;
    private TextView mTxtChecker;
    private TextView mTxtStatus;
    private TextView mTxtCheckTime;
    private TextView mTxtFrom;
    private TextView mTxtTo;

    /**
     * Stays empty unless a month was passed and its province has a code; it is sent to price input
     * as the folder extra.
     */
    private String folderName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);

        cpiService = new CpiService(this);
        mListView = (ListView) findViewById(R.id.listView);

        mTxtCode = (TextView) findViewById(R.id.txtCode);
        mTxtChecker = (TextView) findViewById(R.id.txtChecker);
        mTxtStatus = (TextView) findViewById(R.id.txtStatus);
        mTxtCheckTime = (TextView) findViewById(R.id.txtCheckTime);
        mTxtFrom = (TextView) findViewById(R.id.txtFrom);
        mTxtTo = (TextView) findViewById(R.id.txtTo);

        // Any extra may be absent and read as null; only the enquiry and the month are checked
        // here, and the others are passed on to price input unchanged.
        mUser = getIntent().getStringExtra(P_USER);
        mEnquiry = (CpiEnquiry) getIntent().getSerializableExtra(P_ENQUIRY);
        mEmonth = (CpiEmonth) getIntent().getSerializableExtra(P_EMONTH);
        mPeriod = (CpiPeriod) getIntent().getSerializableExtra(P_PERIOD);
        mPlace = (CpiPlace) getIntent().getSerializableExtra(P_PLACE);

        if (mEnquiry != null) {
            mActionBar.setTitle("Kết quả phiếu điều tra: " + mEnquiry.getEnquiryCode());
            // Rows are looked up by the enquiry's mobile code, because the enquiry code can still
            // be empty, which displayInfo treats as not yet synced.
            mResults = cpiService.getCpiResultsByEnquiry(mEnquiry.getMobileCode());
        } else {
            // Without an enquiry the list starts empty and the header keeps its layout text, since
            // displayInfo is skipped below.
            mResults = new ArrayList<>();
        }
        CpiProvince province = null;
        if (mEmonth !=  null){
            province = cpiService.getCpiProvinceById(mEmonth.getProvinceId());
            if (province !=  null && province.getProvinceCode() != null){
                folderName = province.getProvinceCode();
            }
        }

        // The province may be null here, when no month was passed or no province matches its id.
        mResultAdapter = new ResultAdapter(ResultActivity.this, mEnquiry, mResults, province);
        mListView.setAdapter(mResultAdapter);

        if (mEnquiry != null) {
            displayInfo();
        }
    }

    private void displayInfo(){
        mTxtCode.setText(mEnquiry.getEnquiryCode() == null ? "" : mEnquiry.getEnquiryCode());
        mTxtFrom.setText(mEnquiry.getStartTime() == null ? "" : CommonUtil.cpiTime2String(mEnquiry.getStartTime()));
        mTxtTo.setText(mEnquiry.getFinishTime() == null ? "" : CommonUtil.cpiTime2String(mEnquiry.getFinishTime()));
        mTxtChecker.setText((mEnquiry.getCheckLoginname() == null ? "" : mEnquiry.getCheckLoginname()));

        // A non-empty enquiry code selects the synced branch, and then isActive 0 or 1 picks the
        // label. Any other isActive value leaves the status text unset. isActive is unboxed, so it
        // must be non-null once the code is set.
        if (mEnquiry.getEnquiryCode() != null && !mEnquiry.getEnquiryCode().equals("")) {
            // mã điều tra khác null. phiếu điều tra đã synz , có thể đã duyệt hoặc chưa duyệt

            if (mEnquiry.getIsActive().intValue() == 0) {
                // phiếu đã duyệt
                mTxtStatus.setText(R.string.lbl_enquiry_ok_0);
            } else if (mEnquiry.getIsActive().intValue() == 1
                    ) {
                // phiếu chưa duyệt

               if (mEnquiry.isExistFailResult()) {
                   // Applies when isExistFailResult is true; otherwise the unapproved enquiry gets
                   // the waiting-for-approval text.
                   mTxtStatus.setText(R.string.lbl_enquiry_not_ok_1);
               } else {
                   mTxtStatus.setText("Chờ phê duyệt");
               }

            }
        } else {
            // phiếu chưa synz
            mTxtStatus.setText("Chưa đồng bộ");
        }
        mTxtCheckTime.setText(mEnquiry.getCheckTime() == null ? "" : CommonUtil.cpiTime2String(mEnquiry.getCheckTime()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * position indexes mResults and is sent as P_POSITION so the edited row can be found again.
     */
    public void startEdit(int position) {
        // The row's item is fetched again by its item id, and the row itself is sent as
        // P_OLD_RESULT along with the user, period, month, place and folder.
        Intent intent = new Intent(ResultActivity.this, PriceInputActivity.class);

        CpiItem item = cpiService.getCpiItemById(mResults.get(position).getItemId());
        intent.putExtra(PriceInputActivity.P_USER, mUser);
        intent.putExtra(PriceInputActivity.P_PERIOD, mPeriod);
        intent.putExtra(PriceInputActivity.P_ITEM, item);
        intent.putExtra(PriceInputActivity.P_POSITION, position);
        intent.putExtra(PriceInputActivity.P_EMONTH, mEmonth);
        intent.putExtra(PriceInputActivity.P_PLACE, mPlace);
        intent.putExtra(PriceInputActivity.P_OLD_RESULT, mResults.get(position));
        intent.putExtra(PriceInputActivity.P_FOLDER, folderName);
        startActivityForResult(intent, PriceInputActivity.PRICE_INPUT_REQUEST_CODE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK reply from price input is handled. Cancelling the edit leaves both the list and
        // the database unchanged.
        if (requestCode == PriceInputActivity.PRICE_INPUT_REQUEST_CODE && resultCode == RESULT_OK) {


            // data is read without a null check, so an OK reply must carry the input bean; a
            // negative position leaves everything unchanged.
            PriceInputBean inputBean = (PriceInputBean) data.getSerializableExtra(PriceInputActivity.P_INPUT_BEAN);
            if (inputBean.getPosition() >= 0) {

                        mResultAdapter.updateResult(inputBean.getPosition(), inputBean);

                        // The row is read back from the adapter after updateResult, so what gets
                        // saved is the adapter's row after the edit.
                        cpiService.updateCpiResult(mResultAdapter.getItem(inputBean.getPosition()), false);
                        // Called only after the save; when no listener was set, nothing further
                        // happens.
                        if (dataChangeListener != null){
                            dataChangeListener.onDataChanged();
                        }

            }
        }
    }

    private DataChangeListener dataChangeListener;

    public void setDataChangeListener(DataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

}
