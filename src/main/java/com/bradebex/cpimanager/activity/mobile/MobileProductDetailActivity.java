/*
 * Shows the details of one item passed in through the launching Intent: its code, name,
 * observation type code, unit code and a large picture. onCreate binds the views and creates the
 * service. It then reads the serialized item and an image root folder from the Intent extras and
 * hands both to displayItemInfo. That method fills the text fields from the item and from records
 * looked up through the service, then loads the picture.
 */
package com.bradebex.cpimanager.activity.mobile;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.dao.CpiService;
import com.bradebex.cpimanager.entity.CpiItem;
import com.bradebex.cpimanager.entity.CpiObservion;
import com.bradebex.cpimanager.entity.CpiUnitObservation;
import com.bradebex.cpimanager.util.AppConstant;
import com.bradebex.cpimanager.util.CommonUtil;

public class MobileProductDetailActivity extends AppCompatActivity {

    private ImageView mImgBig;
    private TextView mTxtCode;
    private TextView mTxtName;
    private TextView mTxtUnit;
    private TextView mTxtViewType;

    private CpiService mCpiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_product_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Makes the toolbar show an up arrow, which onOptionsItemSelected turns into a back
            // press.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mTxtCode = (TextView) findViewById(R.id.txtCode);
        mTxtName = (TextView) findViewById(R.id.txtName);
        mTxtUnit = (TextView) findViewById(R.id.txtUnit);
        mTxtViewType = (TextView) findViewById(R.id.txtViewType);
        mImgBig = (ImageView) findViewById(R.id.imgBig);

        mCpiService = new CpiService(this);

        // Both extras must be supplied by the caller, because displayItemInfo reads the item's
        // fields without a null check.
        CpiItem cpiItem = (CpiItem) getIntent().getSerializableExtra(AppConstant.PARAM_INTENT_ITEM);
        String locationRootFolder = getIntent().getStringExtra(AppConstant.PARAM_INTENT_FOLDER);

        displayItemInfo(cpiItem, locationRootFolder);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // The up arrow arrives as android.R.id.home, so it is treated like the back key and
        // reported as handled; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void displayItemInfo(CpiItem item, String locationRootFolder) {
        mTxtCode.setText(item.getItemCode());
        mTxtName.setText(item.getItemName());

        // Display ViewType and Unit
        if (item.getObservionId() != null) {
            // The type field shows the looked-up record's code and is cleared when the item has no
            // id or the record is missing.
            CpiObservion observion = mCpiService.getCpiObservionById(item.getObservionId());
            if (observion != null) {
                mTxtViewType.setText(observion.getObservionCode());
            } else {
                mTxtViewType.setText("");
            }
        } else {
            mTxtViewType.setText("");
        }
        if (item.getUnitObservationId() != null || item.getUnitId() != null) {
            // The lookup uses only the unit observation id, even when the branch was entered
            // because only the unit id is set.
            CpiUnitObservation unit = mCpiService.getCpiUnitObservationById(item.getUnitObservationId());
            if (unit != null) {
                mTxtUnit.setText(unit.getUnitObservationCode());
            } else {
                // When the unit record can't be found or the item has none, fall back to the item's
                // own unit code; with no unit id either, the field is left as the layout set it.
                mTxtUnit.setText(item.getUnitCode());
            }
        }

        // Image
        CommonUtil.readOriginalFile(this, mImgBig, locationRootFolder, item.getItemCode() + ".jpg");
    }
}
