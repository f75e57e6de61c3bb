/*
 * Lets the user enter or edit one price observation for an item at a place in a period, and hands
 * it back to the caller as a PriceInputBean in the result intent. The period, item, place,
 * position and an optional earlier result arrive as intent extras, and CpiService supplies the
 * unit, observation code, province replace name and latest earlier result. Three radio options
 * (normal, replace, assign) decide which fields show, which are validated and what the bean holds.
 * Amount, price and the extra price are edited in ValueInputActivity and come back through
 * onActivityResult. Saving validates, may ask for confirmation when the price deviates too far
 * from the last one, then finishes with RESULT_OK; back and up finish with RESULT_CANCELED.
 */
package com.bradebex.cpimanager.activity.mobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.activity.ValueInputActivity;
import com.bradebex.cpimanager.bean.PriceInputBean;
import com.bradebex.cpimanager.common.MessageKeys;
import com.bradebex.cpimanager.dao.CpiService;
import com.bradebex.cpimanager.entity.CpiItem;
import com.bradebex.cpimanager.entity.CpiItemProvince;
import com.bradebex.cpimanager.entity.CpiObservion;
import com.bradebex.cpimanager.entity.CpiPeriod;
import com.bradebex.cpimanager.entity.CpiPlace;
import com.bradebex.cpimanager.entity.CpiResult;
import com.bradebex.cpimanager.entity.CpiUnit;
import com.bradebex.cpimanager.entity.CpiUnitObservation;
import com.bradebex.cpimanager.util.AppConstant;
import com.bradebex.cpimanager.util.CommonUtil;

import java.math.BigDecimal;
import java.util.Date;

public class MobilePriceInputActivity extends AppCompatActivity {

    private TextView mTxtName, mTxtUnit, mTxtViewType, mTxtReplaceName, mTxtCheckNote;
    private RadioButton mRadNormal, mRadReplace, mRadAssign;
    private EditText mTxtAmount, mTxtPrice, mTxtNote, mTxtXPrice;
    private View mLayoutAmount, mLayoutPrice, mLayoutXPrice, mLayoutReplace, mLayoutCheckNote;
    /**
     * Filled in stages: onCreate sets the item's unit, showItemInfo may swap in an earlier
     * result's unit and item id, and saveInput sets the rest just before it is returned.
     */
    private PriceInputBean inputBean = new PriceInputBean();
    private CpiPeriod mPeriod;
    private CpiPlace mCpiPlace;
    private CpiItem mCpiItem;
    private SharedPreferences mSharedPrefs;
    private String mUser, mFolder;
    private CpiService cpiService;
    /**
     * Stays -1 when the caller sends no position; saveInput copies it into the bean as it is.
     */
    private int mPosition = -1;
    /**
     * Non-null means an earlier result is being edited and its values are restored; null means a
     * new entry.
     */
    private CpiResult mCpiResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zm_activity_mobile_price_input);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.title_activity_mobile_price_input);
        }

        mSharedPrefs = getSharedPreferences(MessageKeys.PREF_NAME, MODE_PRIVATE);
        // The login name is one of the keys for looking up the latest earlier result of this item.
        mUser = mSharedPrefs.getString(MessageKeys.PREF_LOGIN_NAME, "");
        mPeriod = (CpiPeriod) getIntent().getSerializableExtra(AppConstant.PARAM_INTENT_PERIOD);
        mCpiItem = (CpiItem) getIntent().getSerializableExtra(AppConstant.PARAM_INTENT_ITEM);
        mCpiPlace = (CpiPlace) getIntent().getSerializableExtra(AppConstant.PARAM_INTENT_PLACE);
        // Starts from the item's unit; an earlier result with a known unit replaces it in
        // showItemInfo.
        inputBean.setUnitId(mCpiItem.getUnitId());
        mPosition = getIntent().getIntExtra(AppConstant.PARAM_INTENT_POSITION, -1);
        mFolder = getIntent().getStringExtra(AppConstant.PARAM_INTENT_FOLDER);
        mCpiResult = (CpiResult) getIntent().getSerializableExtra(AppConstant.PARAM_INTENT_OLD_RESULT);
        cpiService = new CpiService(this);
        // The unit code falls back to an empty string both when the item has no unit id and when
        // the id isn't found.
        if (mCpiItem.getUnitId() != null) {
            CpiUnit unit = cpiService.getCpiUnitById(mCpiItem.getUnitId());
            if (unit != null) {
                inputBean.setUnitCode(unit.getUnitCode());
            } else {
                inputBean.setUnitCode("");
            }
        } else {
            inputBean.setUnitCode("");
        }
        // Only a positive observation id is looked up; if nothing is found the code becomes empty,
        // and otherwise the item's code is left as it came.
        if (mCpiItem.getObservionId() != null && mCpiItem.getObservionId() > 0) {
            CpiObservion observion = cpiService.getCpiObservionById(mCpiItem.getObservionId());
            mCpiItem.setObservionCode(observion != null ? observion.getObservionCode() : "");
        }

        CpiItemProvince itemProvince = cpiService.getCpiItemProvinceByItemId(mCpiItem.getId());
        // A non-empty province replace name overrides the item name on the item object itself, so
        // it is what the screen shows.
        if (itemProvince != null && itemProvince.getReplaceName() != null && !"".equals(itemProvince.getReplaceName())) {
            mCpiItem.setItemName(itemProvince.getReplaceName());
        }

        // Views must be bound before listeners are attached, and listeners before showItemInfo, so
        // checking a radio there already runs changeGuiByRadioOption.
        initViews();
        handleEvent();
        showItemInfo(mCpiItem, mCpiResult);
        // Without an old result, runs once more so the layout matches whichever radio ended up
        // checked, including none; with one, showItemInfo has done it before restoring the fields.
        if (mCpiResult == null) {
            changeGuiByRadioOption();
        }
    }

    /**
     * Every view field is null until this runs, so it has to come before any other method that
     * touches them.
     */
    private void initViews() {
        mTxtName = findViewById(R.id.txtName);
        mLayoutXPrice = findViewById(R.id.layoutXPrice);
        mTxtUnit = findViewById(R.id.txtUnit);
        mTxtViewType = findViewById(R.id.txtViewType);
        mRadAssign = findViewById(R.id.radAssign);
        mRadNormal = findViewById(R.id.radNormal);
        mRadReplace = findViewById(R.id.radReplace);
        mTxtAmount = findViewById(R.id.txtAmount);
        mTxtReplaceName = findViewById(R.id.txtReplaceName);
        mTxtPrice = findViewById(R.id.txtPrice);
        mTxtXPrice = findViewById(R.id.txtXPrice);
        mTxtNote = findViewById(R.id.txtNote);
        mTxtCheckNote = findViewById(R.id.txtCheckNote);
        mLayoutCheckNote = findViewById(R.id.layoutCheckNote);
        mLayoutAmount = findViewById(R.id.layoutAmount);
        mLayoutPrice = findViewById(R.id.layoutPrice);
        mLayoutReplace = findViewById(R.id.layoutReplace);
    }

    private void handleEvent() {
        // These fire on both check and uncheck, so switching options calls changeGuiByRadioOption
        // twice; the result depends only on the button checked at the end.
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

        // Values come from ValueInputActivity; the request codes must match those checked in
        // onActivityResult.
        mTxtAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MobilePriceInputActivity.this, ValueInputActivity.class);
                // The current text goes along so the editor opens with the value already entered.
                i.putExtra(ValueInputActivity.P_VALUE, mTxtAmount.getText().toString());
                i.putExtra(ValueInputActivity.P_CODE, ValueInputActivity.REQ_CODE_INPUT_AMOUNT);
                MobilePriceInputActivity.this.startActivityForResult(i, ValueInputActivity.REQ_CODE_INPUT_AMOUNT);
            }
        });
        mTxtPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MobilePriceInputActivity.this, ValueInputActivity.class);
                i.putExtra(ValueInputActivity.P_VALUE, mTxtPrice.getText().toString());
                i.putExtra(ValueInputActivity.P_CODE, ValueInputActivity.REQ_CODE_INPUT_PRICE);
                MobilePriceInputActivity.this.startActivityForResult(i, ValueInputActivity.REQ_CODE_INPUT_PRICE);
            }
        });
        mTxtXPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MobilePriceInputActivity.this, ValueInputActivity.class);
                i.putExtra(ValueInputActivity.P_VALUE, mTxtXPrice.getText().toString());
                i.putExtra(ValueInputActivity.P_CODE, ValueInputActivity.REQ_CODE_INPUT_XPRICE);
                MobilePriceInputActivity.this.startActivityForResult(i, ValueInputActivity.REQ_CODE_INPUT_XPRICE);
            }
        });
    }

    /**
     * Reads the mCpiItem and mCpiResult fields rather than its parameters; onCreate passes those
     * same objects.
     */
    private void showItemInfo(CpiItem cpiItem, CpiResult cpiResult) {
        mTxtName.setText(mCpiItem.getItemName());

        if (mCpiItem.getUnitObservationId() != null || mCpiItem.getUnitId() != null) {
            CpiUnitObservation uo = cpiService.getCpiUnitObservationById(mCpiItem.getUnitObservationId());
            // Without a matching unit observation, the item's own unit code is shown instead.
            if (uo != null) {
                mTxtUnit.setText(uo.getUnitObservationCode());
            } else {
                mTxtUnit.setText(mCpiItem.getUnitCode());
            }
        }

        mTxtViewType.setText(mCpiItem.getObservionCode());

        if (mCpiResult != null) {
            // The check note area is shown only when an earlier result is edited.
            mLayoutCheckNote.setVisibility(View.VISIBLE);

            // A null not-found value means the normal option; a value that matches neither
            // constant leaves every radio unchecked.
            if (mCpiResult.getNotFound() == null) {
                mRadNormal.setChecked(true);
            } else if (mCpiResult.getNotFound().intValue() == CpiResult.NOT_FOUND_REPLACE) {
                mRadReplace.setChecked(true);
            } else if (mCpiResult.getNotFound().intValue() == CpiResult.NOT_FOUND_ASSIGN) {
                mRadAssign.setChecked(true);
            }
            // Normal clears the replace name and assign clears amount, price and note, so the
            // fields are restored after this to keep the earlier values.
            changeGuiByRadioOption();
            mTxtAmount.setText(mCpiResult.getAmount() == null ? "" : CommonUtil.currency2String(mCpiResult.getAmount().doubleValue()));
            // The earlier result's unit is kept only for the replace option in the end, since
            // saveInput resets it to the item's unit for normal and clears it for assign.
            if (mCpiResult.getUnitId() != null) {
                CpiUnit unit = cpiService.getCpiUnitById(mCpiResult.getUnitId());
                // An unknown unit id keeps the item's unit.
                if (unit != null) {
                    inputBean.setUnitCode(unit.getUnitCode());
                    inputBean.setUnitId(unit.getId());
                }
            }
            // The bean's item id is set only here, so for a new entry this class leaves it unset.
            inputBean.setItemId(mCpiResult.getItemId());
            mTxtReplaceName.setText(mCpiResult.getReplaceName() == null ? "" : mCpiResult.getReplaceName());
            mTxtPrice.setText(mCpiResult.getPrice() == null ? "" : CommonUtil.currency2String(mCpiResult.getPrice().doubleValue()));
            mTxtXPrice.setText(mCpiResult.getRememberPrice() == null ? "" : CommonUtil.currency2String(mCpiResult.getRememberPrice().doubleValue()));
            mTxtNote.setText(mCpiResult.getEnquiryNote());
            if (mCpiResult.getCheckNote() != null) {
                mTxtCheckNote.setText(mCpiResult.getCheckNote());
            }
        } else {
            // For a new entry the latest earlier result pre-fills the amount; its price is not
            // copied.
            CpiResult latestResult = cpiService.getLatestResultOfItemAtPlace(mUser, new Date(),
                    mCpiPlace.getId(), mCpiItem.getId(), mPeriod.getId());
            if (latestResult != null && latestResult.getAmount() != null) {
                mTxtAmount.setText(CommonUtil.currency2String(latestResult.getAmount().doubleValue()));
            }
            // Only a latest result marked replace preselects that option and copies its replace
            // name; a normal or assign one leaves all radios unchecked.
            if (latestResult != null && latestResult.getNotFound() != null && latestResult.getNotFound().intValue() != CpiResult.NOT_FOUND_ASSIGN) {
                if(latestResult.getNotFound().intValue() == CpiResult.NOT_FOUND_REPLACE){
                    mRadReplace.setChecked(true);
                    mTxtReplaceName.setText(latestResult.getReplaceName() == null ? "" : latestResult.getReplaceName());
                    changeGuiByRadioOption();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.zm_menu_price_input_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow cancels the same way as the back key instead of navigating to a
                // parent screen.
                cancelInput();
                break;
            case R.id.menuSave:
                returnPriceResult();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Overrides the default so leaving this way always sets RESULT_CANCELED before finishing.
        cancelInput();
    }

    private void cancelInput() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * With no option checked nothing changes; the extra price layout is never toggled here, and
     * the assign option makes the note hint the required one.
     */
    private void changeGuiByRadioOption() {
        if (mRadNormal.isChecked()) {
            mLayoutReplace.setVisibility(View.GONE);
            mLayoutAmount.setVisibility(View.VISIBLE);
            mLayoutPrice.setVisibility(View.VISIBLE);
            mTxtNote.setHint(R.string.lbl_note);
            mTxtReplaceName.setText("");
        } else if (mRadReplace.isChecked()) {
            mLayoutReplace.setVisibility(View.VISIBLE);
            mLayoutAmount.setVisibility(View.VISIBLE);
            mLayoutPrice.setVisibility(View.VISIBLE);
            mTxtNote.setHint(R.string.lbl_note);
        } else if (mRadAssign.isChecked()) {
            mLayoutReplace.setVisibility(View.GONE);
            mLayoutAmount.setVisibility(View.GONE);
            mLayoutPrice.setVisibility(View.GONE);
            mTxtNote.setHint(R.string.lbl_note_require);

            // Clear some info
            mTxtAmount.setText("");
            mTxtPrice.setText("");
            mTxtNote.setText("");
            mTxtReplaceName.setText("");
        }
    }

    private void returnPriceResult() {
        // On failure the toast appears and the error marks set by validateData stay on the fields;
        // nothing is returned.
        if (!validateData()) {
            Toast.makeText(this, R.string.msg_info_require, Toast.LENGTH_LONG).show();
            return;
        }

        if(mRadAssign.isChecked()){
            // The assign option carries no price, so it skips the deviation check.
            saveInput();
        }
        else {
            // Kiem tra gia co chenh lech so voi lan truoc hay khong
            CpiResult lastResult = cpiService.getLatestResultOfItemAtPlace(mUser, new Date(),
                    mCpiPlace.getId(), mCpiItem.getId(), mPeriod.getId());
            // The last price goes into the bean, and is null when no earlier result exists.
            if (lastResult != null) {
                inputBean.setLastPrice(lastResult.getPrice());
            } else {
                inputBean.setLastPrice(null);
            }
            // Validation has already passed, so for normal and replace both values parse to
            // numbers above zero.
            BigDecimal price = CommonUtil.string2BigDecimal(mTxtPrice.getText().toString());
            BigDecimal amount = CommonUtil.string2BigDecimal(mTxtAmount.getText().toString());
            CpiItemProvince itemProvince = cpiService.getCpiItemProvinceByItemId(mCpiItem.getId());
            // Saving happens straight away when the item has no province settings, no alert
            // threshold, or no earlier result.
            if (itemProvince != null) {
                // Neu co thiet lap chenh lech gia
                if (itemProvince.getDeviationPriceAlert() != null) {
                    if (lastResult == null) {
                        // Neu khong tim duoc gia lan truoc thi khong canh bao
                        saveInput();
                    } else {
                        // Kiem tra chenh lech
                        BigDecimal deviation = CommonUtil.checkPrice(price, amount, lastResult.getPrice(), lastResult.getAmount());
                        // Only a deviation strictly above the threshold asks for confirmation;
                        // with a threshold of 0.10, a deviation of 0.15 shows the dialog, while
                        // exactly 0.10 saves directly.
                        if (deviation.compareTo(itemProvince.getDeviationPriceAlert()) > 0) {
                            // The deviation is a fraction shown as a whole percent, e.g. 0.15 × 10
                            // × 10 = 15; intValue drops any remainder, so 0.155 shows as 15.
                            int percent = deviation.multiply(BigDecimal.TEN).multiply(BigDecimal.TEN).intValue();
                            showConfirmPrice(percent);
                        } else {
                            saveInput();
                        }
                    }
                } else {
                    saveInput();
                }
            } else {
                saveInput();
            }
        }
    }

    /**
     * Continue saves and finishes; cancel keeps the screen open with focus on the price so the
     * user can correct it.
     */
    private void showConfirmPrice(int percent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Giá bất thường");
        builder.setMessage("Giá bạn nhập chênh lệch "
                + percent + "% so với mức giá của lần điều tra gần nhất. Tiếp tục lưu dữ liệu với giá này?");
        builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                saveInput();
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Focus Price input
                mTxtPrice.requestFocus();
            }
        });
        builder.show();
    }

    private boolean validateData() {
        // Every check runs even after one fails, so each invalid field gets its own error mark in
        // a single pass.
        boolean result = true;
        if (!mRadAssign.isChecked()) {
            if (mTxtAmount.getText().toString().equals("")) {
                mTxtAmount.setError(getString(R.string.error_field_required));
                result = false;
            } else {
                BigDecimal num = CommonUtil.string2BigDecimal(mTxtAmount.getText().toString());
                // A text that fails to parse gives null here and gets the same must-be-positive
                // error as zero or a negative number.
                if (num == null || num.compareTo(BigDecimal.ZERO) <= 0) {
                    mTxtAmount.setError(getString(R.string.error_field_positive));
                    result = false;
                }
            }
            if (mTxtPrice.getText().toString().equals("")) {
                mTxtPrice.setError(getString(R.string.error_field_required));
                result = false;
            } else {
                BigDecimal num = CommonUtil.string2BigDecimal(mTxtPrice.getText().toString());
                if (num == null || num.compareTo(BigDecimal.ZERO) <= 0) {
                    mTxtPrice.setError(getString(R.string.error_field_positive));
                    result = false;
                }
            }
        }
        // The replace option also needs a replacement name on top of amount and price.
        if (mRadReplace.isChecked()) {
            if (mTxtReplaceName.getText().toString().equals("")) {
                mTxtReplaceName.setError(getString(R.string.error_field_required));
                result = false;
            }
        }

        // The assign option needs only a note, and focus moves there so the user can type it at
        // once.
        if (mRadAssign.isChecked()) {
            if (mTxtNote.getText().toString().equals("")) {
                mTxtNote.setError(getString(R.string.error_field_required));
                mTxtNote.requestFocus();
                result = false;
            }
        }

        return result;
    }

    private void saveInput() {
        Intent i = new Intent();
        // The position goes back unchanged so the caller gets the index it sent.
        inputBean.setPosition(mPosition);

        if (mRadNormal.isChecked()) {
            inputBean.setNotFound(null);
            // The normal option always resets the unit to the item's own, dropping any unit
            // restored from an earlier result.
            inputBean.setUnitId(mCpiItem.getUnitId());
            CpiUnit unit = mCpiItem.getUnitId() != null ? cpiService.getCpiUnitById(mCpiItem.getUnitId()) : null;
            inputBean.setUnitCode(unit != null ? unit.getUnitCode() : "");
        } else if (mRadReplace.isChecked()) {
            // The replace option keeps whatever unit id and code onCreate or showItemInfo set.
            inputBean.setNotFound(CpiResult.NOT_FOUND_REPLACE);
        } else if (mRadAssign.isChecked()) {
            // The assign option returns early with no unit, price or amount, and its replace name
            // and extra price are not set.
            inputBean.setNotFound(CpiResult.NOT_FOUND_ASSIGN);
            inputBean.setUnitId(null);
            inputBean.setEnquiryNote(mTxtNote.getText().toString());
            inputBean.setPrice(null);
            inputBean.setAmount(null);
            i.putExtra(AppConstant.DATA_INTENT_INPUT_BEAN, inputBean);
            setResult(RESULT_OK, i);
            finish();
            return;
        }

        // With no option checked none of the branches above runs, so the bean keeps its earlier
        // not-found and unit values and only these fields change.
        inputBean.setReplaceName(mTxtReplaceName.getText().toString());
        inputBean.setEnquiryNote(mTxtNote.getText().toString());
        inputBean.setPrice(CommonUtil.string2BigDecimal(mTxtPrice.getText().toString()));
        inputBean.setAmount(CommonUtil.string2BigDecimal(mTxtAmount.getText().toString()));
        inputBean.setRememberPrice(CommonUtil.string2BigDecimal(mTxtXPrice.getText().toString()));
        i.putExtra(AppConstant.DATA_INTENT_INPUT_BEAN, inputBean);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled editor leaves the field as it was; the returned text is not checked here,
        // only when saving.
        if (resultCode == RESULT_OK) {
            // Each request code fills its own field, and an unknown code is ignored.
            if (requestCode == ValueInputActivity.REQ_CODE_INPUT_AMOUNT) {
                mTxtAmount.setText(data.getStringExtra(ValueInputActivity.P_VALUE));
            } else if (requestCode == ValueInputActivity.REQ_CODE_INPUT_PRICE) {
                mTxtPrice.setText(data.getStringExtra(ValueInputActivity.P_VALUE));
            }
            else if (requestCode == ValueInputActivity.REQ_CODE_INPUT_XPRICE) {
                mTxtXPrice.setText(data.getStringExtra(ValueInputActivity.P_VALUE));
            }
        }
    }

}
