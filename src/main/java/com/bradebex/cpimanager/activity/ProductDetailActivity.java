/*
 * Shows the code, name, unit, observation type and picture of one item, looked up by the id passed
 * in the intent. Before display, the item name is swapped for the province-level replacement name
 * when one is set.
 */
package com.bradebex.cpimanager.activity;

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
import com.bradebex.cpimanager.entity.CpiItemProvince;
import com.bradebex.cpimanager.entity.CpiUnitObservation;
import com.bradebex.cpimanager.util.CommonUtil;

public class ProductDetailActivity extends AppCompatActivity {
    public static final String P_ITEM_ID = "P_ITEM_ID";
    public static final String P_FOLDER = "P_FOLDER";

    private TextView mTxtCode;
    private TextView mTxtName;
    private TextView mTxtUnit;
    private TextView mTxtViewType;
    private ImageView mImgBig;

    private CpiService cpiService = null;
    private String folder = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Chi tiết hàng hóa dịch vụ");
        actionBar.setDisplayHomeAsUpEnabled(true );

        mTxtCode = (TextView) findViewById(R.id.txtCode);
        mTxtName = (TextView) findViewById(R.id.txtName);
        mTxtUnit = (TextView) findViewById(R.id.txtUnit);
        mTxtViewType = (TextView) findViewById(R.id.txtViewType);
        mImgBig = (ImageView) findViewById(R.id.imgBig);

        cpiService = new CpiService(this);

        // A missing id defaults to -1, which the check below treats as no item, leaving the views
        // empty.
        Long itemId = getIntent().getLongExtra(ProductDetailActivity.P_ITEM_ID, -1l);
        folder = getIntent().getStringExtra(ProductDetailActivity.P_FOLDER);

        if (itemId >= 0) {
            CpiItem item = cpiService.getCpiItemById(itemId);
            if (item != null) {
                // Check xem có thay tên hàng không
                CpiItemProvince itemProvince = cpiService.getCpiItemProvinceByItemId(item.getId());
                // Only a non-null, non-empty replacement name overrides the item name, and the
                // change is applied to the loaded item just before display.
                if (itemProvince != null && itemProvince.getReplaceName() != null && !"".equals(itemProvince.getReplaceName())) {
                    item.setItemName(itemProvince.getReplaceName());
                }

                displayItemInfo(item);
            }
        }
    }

    private void displayItemInfo(CpiItem item) {
        mTxtCode.setText(item.getItemCode());
        mTxtName.setText(item.getItemName());

        // The observation code is shown as it is already stored on the item; no lookup by
        // observation id happens here.
        mTxtViewType.setText(item.getObservionCode());

        // The unit label prefers the unit-observation code, falls back to the item's unit code,
        // and stays unset when the item has neither a unit-observation id nor a unit id.
        if (item.getUnitObservationId() != null || item.getUnitId() != null) {
            CpiUnitObservation uo = cpiService.getCpiUnitObservationById(item.getUnitObservationId());
            if (uo != null) {
                mTxtUnit.setText(uo.getUnitObservationCode());
            } else {
                mTxtUnit.setText(item.getUnitCode());
            }
        }

        // The picture file is the item code plus .jpg inside the folder passed as P_FOLDER.
        CommonUtil.readOriginalFile(this, mImgBig, folder, item.getItemCode() + ".jpg");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts as Back, and the event still reaches the superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
