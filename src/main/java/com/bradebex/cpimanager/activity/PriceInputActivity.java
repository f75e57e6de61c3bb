/*
 * Lets the user enter or edit one surveyed price for an item at a place, and hands the entry back
 * to the launching screen as a PriceInputBean in the result intent. onCreate reads the user,
 * period, place, item, row position and any earlier result from the intent extras. It resolves
 * unit and observation codes through CpiService, fills the form, then attaches listeners. The
 * three radio options (normal, replacement, assigned) decide which fields are shown, which are
 * validated and what the bean carries. Saving validates the form and may ask to confirm a large
 * price change against the latest earlier result, then finishes with RESULT_OK; cancel finishes
 * with RESULT_CANCELED.
 */
package com.bradebex.cpimanager.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.bean.PriceInputBean;
import com.bradebex.cpimanager.dao.CpiService;
import com.bradebex.cpimanager.entity.CpiItem;
import com.bradebex.cpimanager.entity.CpiItemProvince;
import com.bradebex.cpimanager.entity.CpiObservion;
import com.bradebex.cpimanager.entity.CpiPeriod;
import com.bradebex.cpimanager.entity.CpiPlace;
import com.bradebex.cpimanager.entity.CpiResult;
import com.bradebex.cpimanager.entity.CpiUnit;
import com.bradebex.cpimanager.entity.CpiUnitObservation;
import com.bradebex.cpimanager.util.CommonUtil;

import java.math.BigDecimal;
import java.util.Date;

public class PriceInputActivity extends AppCompatActivity {
    /**
     * Public request code for screens that start this activity for a result; nothing inside this
     * class reads it.
     */
    public static final int PRICE_INPUT_REQUEST_CODE = 1;

    /**
     * Intent extra keys: P_INPUT_BEAN names the returned bean, and the others name inputs read in
     * onCreate.
     */
    public static final String P_INPUT_BEAN = "P_INPUT_BEAN";
    public static final String P_FOLDER = "P_FOLDER";
    public static final String P_POSITION = "P_POSITION";
    public static final String P_OLD_RESULT = "P_OLD_RESULT";
    public static final String P_ITEM = "P_ITEM";
    public static final String P_USER = "PARAM_INTENT_USER";
    public static final String P_PERIOD = "PARAM_INTENT_PERIOD";
    public static final String P_PLACE = "PARAM_INTENT_PLACE";
    public static final String P_EMONTH = "PARAM_INTENT_EMONTH";

    private TextView mTxtName;
    private TextView mTxtUnit;
    private EditText mTxtAmount;
    private TextView mTxtViewType;
    private EditText mTxtPrice;
    private EditText mTxtXPrice;
    private EditText mTxtReplaceName;
    private EditText mTxtNote;
    private TextView mTxtCheckNote;
    private ImageView mImgPicture;

    /**
     * Separator views; changeGuiByRadioOption hides line2 to line4 together with the amount and
     * price blocks in assigned mode.
     */
    private View line1;
    private View line2;
    private View line3;
    private View line4;
    private View line5;

    private TextView mLblNote;
    private RadioButton mRadNormal;
    private RadioButton mRadReplace;
    private RadioButton mRadAssign;

    private View mLayoutCheckNote;
    private View mLayoutNote;
    private View mLayoutReplace;
    private View mLayoutPrice;
    private View mLayoutXPrice;
    private View mLayoutAmount;


    private CpiItem mCpiItem;
    private String mFolder;
    /**
     * Row position taken from P_POSITION, -1 when the extra is absent; it is copied into the
     * returned bean unchanged.
     */
    private int mPosition = -1;
    private String mUser;
    private CpiPeriod mPeriod;
    private CpiPlace mCpiPlace;

    /**
     * Collects the unit and item ids first and the entered values on save; it is the single object
     * returned in the result intent.
     */
    private PriceInputBean inputBean = new PriceInputBean();
    /**
     * Earlier result for this row when editing; null means a fresh entry, which makes showItemInfo
     * prefill from the latest earlier result instead.
     */
    private CpiResult mCpiResult;

    private CpiService cpiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_input);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true );
        getSupportActionBar().setTitle("Nhập giá điều tra");

        // Init view
        mRadNormal = (RadioButton) findViewById(R.id.radNormal);
        mRadReplace = (RadioButton) findViewById(R.id.radReplace);
        mRadAssign = (RadioButton) findViewById(R.id.radAssign);
        mTxtName = (TextView) findViewById(R.id.txtName);
        mTxtUnit = (TextView) findViewById(R.id.txtUnit);
        mTxtViewType = (TextView) findViewById(R.id.txtViewType);
        mTxtCheckNote = (TextView) findViewById(R.id.txtCheckNote);
        mTxtAmount = (EditText) findViewById(R.id.txtAmount);
        mTxtPrice = (EditText) findViewById(R.id.txtPrice);
        mTxtXPrice = (EditText) findViewById(R.id.txtXPrice);
        mTxtReplaceName = (EditText) findViewById(R.id.txtReplaceName);
        mTxtNote = (EditText) findViewById(R.id.txtNote);
        mImgPicture = (ImageView) findViewById(R.id.imgPicture);

        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);
        line4 = findViewById(R.id.line4);
        line5 = findViewById(R.id.line5);

        mLblNote = (TextView) findViewById(R.id.lblNote);

        mLayoutAmount = findViewById(R.id.layoutAmount);
        mLayoutPrice = findViewById(R.id.layoutPrice);
        mLayoutNote = findViewById(R.id.layoutNote);
        mLayoutReplace = findViewById(R.id.layoutReplace);
        mLayoutXPrice = findViewById(R.id.layoutXPrice);
        mLayoutCheckNote = findViewById(R.id.layoutCheckNote);

        // Retrieve data
        mUser = getIntent().getStringExtra(P_USER);
        mPeriod = (CpiPeriod) getIntent().getSerializableExtra(P_PERIOD);
        mCpiItem = (CpiItem) getIntent().getSerializableExtra(P_ITEM);
        mCpiPlace = (CpiPlace) getIntent().getSerializableExtra(P_PLACE);
        // The default unit comes from the item; showItemInfo replaces it when an existing result
        // names its own unit.
        inputBean.setUnitId(mCpiItem.getUnitId());

        mPosition = getIntent().getIntExtra(P_POSITION, -1);
        mCpiResult = (CpiResult) getIntent().getSerializableExtra(P_OLD_RESULT);
        mFolder = getIntent().getStringExtra(P_FOLDER);

        cpiService = new CpiService(this);

        CpiUnit unit;
        // The unit code falls back to an empty string when the item has no unit id or the id
        // matches no unit.
        if (mCpiItem.getUnitId() != null) {
            unit = cpiService.getCpiUnitById(mCpiItem.getUnitId());
            if (unit != null) {
                inputBean.setUnitCode(unit.getUnitCode());
            } else {
                inputBean.setUnitCode("");
            }
        } else {
            inputBean.setUnitCode("");
        }

        // The observation code is looked up only for positive ids and stored on the item so
        // showItemInfo can display it; a missing record gives an empty code.
        if (mCpiItem.getObservionId() != null && mCpiItem.getObservionId() > 0) {
            CpiObservion observion = cpiService.getCpiObservionById(mCpiItem.getObservionId());
            mCpiItem.setObservionCode(observion != null ? observion.getObservionCode() : "");
        }

        // The form is filled before handleEvent attaches the radio listeners, so setChecked calls
        // made while restoring values fire no callbacks; showItemInfo calls changeGuiByRadioOption
        // itself instead.
        showItemInfo();

        handleEvent();
    }

    private void showItemInfo() {
        // The picture is read from the passed folder and named by item code plus .jpg, so code A01
        // loads A01.jpg.
        CommonUtil.readOriginalFile(this, mImgPicture, mFolder, mCpiItem.getItemCode() + ".jpg");
        mTxtName.setText(mCpiItem.getItemName());
        // The unit label prefers the unit-observation code and falls back to the item's unit code;
        // with neither a unit-observation id nor a unit id the label keeps its layout text.
        if (mCpiItem.getUnitObservationId() != null || mCpiItem.getUnitId() != null) {
            CpiUnitObservation uo = cpiService.getCpiUnitObservationById(mCpiItem.getUnitObservationId());
            if (uo != null) {
                mTxtUnit.setText(uo.getUnitObservationCode());
            } else {
                mTxtUnit.setText(mCpiItem.getUnitCode());
            }
        }
        mTxtViewType.setText(mCpiItem.getObservionCode());
        // if exist result
        if (mCpiResult != null) {
            mLayoutCheckNote.setVisibility(View.VISIBLE);
            // notFound encodes the option: null is normal, 1 is replacement and 2 is assigned; any
            // other value leaves the radios as laid out.
            if (mCpiResult.getNotFound() == null)
                mRadNormal.setChecked(true);
            else if (mCpiResult.getNotFound() == CpiResult.NOT_FOUND_REPLACE)
                mRadReplace.setChecked(true);
            else if (mCpiResult.getNotFound() == CpiResult.NOT_FOUND_ASSIGN)
                mRadAssign.setChecked(true);

            // The layout is switched before saved values are written back, because switching to
            // assigned mode clears amount, price, note and replacement name and would otherwise
            // wipe them.
            changeGuiByRadioOption();

            mTxtAmount.setText(mCpiResult.getAmount() == null ? "" : CommonUtil.currency2String(mCpiResult.getAmount().doubleValue()));
            // A unit saved with the result overrides the item's default unit in the bean.
            if (mCpiResult.getUnitId() != null) {
                CpiUnit u = cpiService.getCpiUnitById(mCpiResult.getUnitId());
                if (u != null) {
                    inputBean.setUnitCode(u.getUnitCode());
                    inputBean.setUnitId(u.getId());
                }
            }
            inputBean.setItemId(mCpiResult.getItemId());
            // replace product
            mTxtReplaceName.setText(mCpiResult.getReplaceName() == null ? "" : mCpiResult.getReplaceName());

            mTxtPrice.setText(mCpiResult.getPrice() == null ? "" : mCpiResult.getPrice().toString());
            mTxtXPrice.setText(mCpiResult.getRememberPrice() == null ? "" : mCpiResult.getRememberPrice().toString());
            mTxtNote.setText(mCpiResult.getEnquiryNote());

            // The check note only overwrites the text when present, and its block is shown only
            // for existing results.
            if (mCpiResult.getCheckNote() != null)
                mTxtCheckNote.setText(mCpiResult.getCheckNote());
        } else  {
            // Copy amount of last period
            CpiResult lastResult = cpiService.getLatestResultOfItemAtPlace(mUser, new Date(), mCpiPlace.getId(), mCpiItem.getId(), mPeriod.getId());
            if (lastResult != null && lastResult.getAmount() != null)
                mTxtAmount.setText(CommonUtil.currency2String(lastResult.getAmount().doubleValue()));

            // A replacement (1) in the latest result is carried forward with its name; an assigned
            // (2) or normal latest result leaves the radios as laid out.
            if (lastResult != null
                    && lastResult.getNotFound() != null && lastResult.getNotFound() != CpiResult.NOT_FOUND_ASSIGN) {
                if (lastResult.getNotFound() == CpiResult.NOT_FOUND_REPLACE) {
                    // Ton tai mat hang thay the trong ky truoc
                    mRadReplace.setChecked(true);
                    mTxtReplaceName.setText(lastResult.getReplaceName() == null ? "" : lastResult.getReplaceName());
                    changeGuiByRadioOption();
                }
            }
        }

        mTxtAmount.setSelection(mTxtAmount.getText().length());
    }

    private void handleEvent() {
        // Event for radio
        mRadNormal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeGuiByRadioOption();
            }
        });

        mRadReplace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeGuiByRadioOption();
            }
        });

        mRadAssign.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeGuiByRadioOption();
            }
        });

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnPriceResult();
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelInput();
            }
        });
    }

    /**
     * Validate requirement fields
     * @return true if required fields do not empty
     */
    private boolean validateData() {
        // Collects every error instead of stopping at the first, so each invalid field gets its
        // own error mark in one pass.
        boolean hasError = false;
        // Amount and price are required only outside assigned mode, where their fields are hidden.
        if (!mRadAssign.isChecked()) {
            if (mTxtAmount.getText().toString().equals("")) {
                mTxtAmount.setError(getString(R.string.error_field_required));
                hasError = true;
            } else {
                // The amount must parse to a value above zero and, when the item sets both bounds,
                // lie within them inclusive; with min 1, max 10 and input 12 the min/max message
                // is shown with 1 and 10 filled in. An unparseable amount gets the positive-value
                // message.
                BigDecimal num = CommonUtil.string2BigDecimal(mTxtAmount.getText().toString());
                if (num != null && num.compareTo(BigDecimal.ZERO) > 0) {
                    if (mCpiItem.getAmountMin() != null && mCpiItem.getAmountMax() != null &&
                            (num.compareTo(mCpiItem.getAmountMin()) < 0 || num.compareTo(mCpiItem.getAmountMax()) > 0)) {
                        String errMsg = getResources().getString(R.string.msg_amount_min_max);
                        errMsg = String.format(errMsg, String.valueOf(mCpiItem.getAmountMin()),
                                String.valueOf(mCpiItem.getAmountMax()));
                        mTxtAmount.setError(errMsg);
                        hasError = true;
                    }
                } else {
                    mTxtAmount.setError(getString(R.string.error_field_positive));
                    hasError = true;
                }
            }

            if (mTxtPrice.getText().toString().equals("")) {
                mTxtPrice.setError(getString(R.string.error_field_required));
                hasError = true;
            } else {
                BigDecimal num = CommonUtil.string2BigDecimal(mTxtPrice.getText().toString());
                // An unparseable price is treated the same as zero or a negative price.
                if (num == null || num.compareTo(BigDecimal.ZERO) <= 0) {
                    mTxtPrice.setError(getString(R.string.error_field_positive));
                    hasError = true;
                }
            }
        }

        if (mRadReplace.isChecked()) {
            if (mTxtReplaceName.getText().toString().equals("")) {
                mTxtReplaceName.setError(getString(R.string.error_field_required));
                hasError = true;
            }
        }

        // In assigned mode the note carries the only information, so it is required and takes
        // focus when empty.
        if (mRadAssign.isChecked()) {
            if (mTxtNote.getText().toString().equals("")) {
                mTxtNote.setError(getString(R.string.error_field_required));
                mTxtNote.requestFocus();
                hasError = true;
            }
        }

        return !hasError;
    }

    /**
     * Tra ket qua ve
     */
    private void returnPriceResult() {
        // Invalid input only shows a toast and keeps the screen open with the field errors set.
        if (!validateData()) {
            Toast.makeText(this, R.string.msg_info_require, Toast.LENGTH_LONG).show();
        } else if (mRadAssign.isChecked()) {
            saveInput();
        } else {
            // The latest earlier result is read again here rather than reused from showItemInfo;
            // its price is stored on the bean whether or not a comparison follows, and null when
            // none exists.
            CpiResult lastResult = cpiService.getLatestResultOfItemAtPlace(mUser, new Date(), mCpiPlace.getId(), mCpiItem.getId(), mPeriod.getId());
            if (lastResult != null) {
                inputBean.setLastPrice(lastResult.getPrice());
            } else {
                inputBean.setLastPrice(null);
            }

            BigDecimal price = CommonUtil.string2BigDecimal(mTxtPrice.getText().toString());
            BigDecimal amount = CommonUtil.string2BigDecimal(mTxtAmount.getText().toString());
            CpiItemProvince itemProvince = cpiService.getCpiItemProvinceByItemId(mCpiItem.getId());
            // The deviation check runs only when the item's province settings define an alert
            // threshold and an earlier result exists; otherwise the entry is saved directly.
            if (itemProvince == null || itemProvince.getDeviationPriceAlert() == null) {
                saveInput();
            } else {
                if (lastResult == null) {
                    saveInput();
                } else {
                    // So sanh gia
                    BigDecimal deviatePrice = CommonUtil.checkPrice(price, amount, lastResult.getPrice(),
                            lastResult.getAmount());

                    // Only a deviation strictly above the threshold asks for confirmation; an
                    // equal value saves directly.
                    if (deviatePrice.compareTo(itemProvince.getDeviationPriceAlert()) > 0) {
                        // Neu chenh lech lon hon -> Thi phai alert xac nhan mat hang thuc hay khong?
                        int rate = deviatePrice.multiply(BigDecimal.TEN)
                                .multiply(BigDecimal.TEN).intValue();
                        showConfirmPrice(rate);
                    } else {
                        saveInput();
                    }
                }
            }
        }
    }

    /**
     * Confirm saves anyway; cancel keeps the screen open and moves focus to the price field for
     * correction.
     */
    private void showConfirmPrice(int rate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_abnormal_price);
        builder.setMessage("Giá bạn nhập chênh lệch " + rate + "% so với mức giá của lần điều tra gần nhất. Tiếp tục lưu dữ liệu với giá này?");
        builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // User clicked OK button
                dialog.dismiss();
                saveInput();
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // User cancelled the dialog
                dialog.dismiss();
                mTxtPrice.requestFocus();
            }
        });
        builder.show();
    }

    /**
     * Builds the result bean from the checked option, attaches it under P_INPUT_BEAN and finishes
     * with RESULT_OK.
     */
    private void saveInput() {
        Intent intent = new Intent();
        inputBean.setPosition(mPosition);
        // Normal mode resets the unit to the item's own unit and drops one taken from an earlier
        // result; replacement mode keeps whatever unit the bean already holds.
        if (mRadNormal.isChecked()) {
            inputBean.setNotFound(null);
            inputBean.setUnitId(mCpiItem.getUnitId());
            CpiUnit unit = mCpiItem.getUnitId() != null ? cpiService.getCpiUnitById(mCpiItem.getUnitId()) : null;
            inputBean.setUnitCode(unit != null ? unit.getUnitCode() : "");
        } else if (mRadReplace.isChecked()) {
            inputBean.setNotFound(CpiResult.NOT_FOUND_REPLACE);
        } else if (mRadAssign.isChecked()) {
            inputBean.setNotFound(CpiResult.NOT_FOUND_ASSIGN);
            inputBean.setUnitId(null);
            inputBean.setEnquiryNote(mTxtNote.getText().toString());
            inputBean.setPrice(null);
            inputBean.setAmount(null);
            intent.putExtra(P_INPUT_BEAN, inputBean);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        // Them thong tin replace
        inputBean.setReplaceName(mTxtReplaceName.getText().toString());
        inputBean.setEnquiryNote(mTxtNote.getText().toString());
        // Values are parsed again from the fields; validateData has already required them to be
        // positive.
        inputBean.setPrice(CommonUtil.string2BigDecimal(mTxtPrice.getText().toString()));
        inputBean.setAmount(CommonUtil.string2BigDecimal(mTxtAmount.getText().toString()));
        inputBean.setRememberPrice(CommonUtil.string2BigDecimal(mTxtXPrice.getText().toString()));

        intent.putExtra(P_INPUT_BEAN, inputBean);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void cancelInput() {
        // Returns no bean, so the caller receives only the cancel code.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Shows or hides field groups to match the checked radio and does nothing when none is
     * checked; leaving assigned mode does not bring back the values it cleared.
     */
    private void changeGuiByRadioOption() {
        if (mRadNormal.isChecked()) {
            // none replace product
            mLayoutReplace.setVisibility(View.GONE);
            mLayoutAmount.setVisibility(View.VISIBLE);
            mLayoutPrice.setVisibility(View.VISIBLE);
            mLblNote.setText(R.string.lbl_note);

            line2.setVisibility(View.VISIBLE);
            line3.setVisibility(View.VISIBLE);
            line4.setVisibility(View.VISIBLE);
            // none replace product
            mTxtReplaceName.setText("");
        } else if (mRadReplace.isChecked()) {
            // replace product
            mLayoutReplace.setVisibility(View.VISIBLE);
            mLayoutAmount.setVisibility(View.VISIBLE);
            mLayoutPrice.setVisibility(View.VISIBLE);
            mLblNote.setText(R.string.lbl_note);

            line2.setVisibility(View.VISIBLE);
            line3.setVisibility(View.VISIBLE);
            line4.setVisibility(View.VISIBLE);
        } else if (mRadAssign.isChecked()) {
            // Neu la ket qua phan cong
            mLayoutReplace.setVisibility(View.GONE);
            mLayoutAmount.setVisibility(View.GONE);
            mLayoutPrice.setVisibility(View.GONE);
            mLblNote.setText(R.string.lbl_note_require);

            line2.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            line4.setVisibility(View.GONE);

            // Because these fields are cleared, switching to assigned and back loses anything
            // typed.
            mTxtAmount.setText("");
            mTxtPrice.setText("");
            mTxtNote.setText("");
            mTxtReplaceName.setText("");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_price_input_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow behaves like Back, and the event still passes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
