/*
 * Number keypad screen that builds a decimal value as text, grouped with '.' and using ',' for the
 * fraction, and returns it as P_VALUE with RESULT_OK. The starting intent may carry a request
 * code, which only sets the title, and a starting value. Each key goes through onClick to
 * appendNumber, deleteNumber or a reset. appendNumber and deleteNumber keep mValue and
 * hasFractionalPart in step, and reFormat rebuilds the grouped text from a BigDecimal.
 */
package com.bradebex.cpimanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bradebex.cpimanager.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ValueInputActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView mTxtValue;
    /**
     * A caller passes one of the request codes below as P_CODE to choose the title; an unknown or
     * missing code leaves the title unchanged.
     */
    public static final String P_CODE = "P_CODE";
    public static final String P_VALUE = "P_VALUE";
    public static final int REQ_CODE_INPUT_AMOUNT = 1111;
    public static final int REQ_CODE_INPUT_PRICE = 2222;
    public static final int REQ_CODE_INPUT_XPRICE = 3333;

    /**
     * Held and returned in display form, for example "1.234,5", so the receiver must handle the
     * '.' and ',' separators itself.
     */
    private String mValue = "0";
    private DecimalFormat df;
    private DecimalFormat dfnd;
    /**
     * True once mValue contains a comma; it selects df over dfnd and makes digit keys append
     * without regrouping.
     */
    private boolean hasFractionalPart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_value_input);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
        actionBar.setDisplayHomeAsUpEnabled(true);

        mTxtValue = (TextView) findViewById(R.id.txtValue);

        findViewById(R.id.txt000).setOnClickListener(this);
        findViewById(R.id.txt0).setOnClickListener(this);
        findViewById(R.id.txt1).setOnClickListener(this);
        findViewById(R.id.txt2).setOnClickListener(this);
        findViewById(R.id.txt3).setOnClickListener(this);
        findViewById(R.id.txt4).setOnClickListener(this);
        findViewById(R.id.txt5).setOnClickListener(this);
        findViewById(R.id.txt6).setOnClickListener(this);
        findViewById(R.id.txt7).setOnClickListener(this);
        findViewById(R.id.txt8).setOnClickListener(this);
        findViewById(R.id.txt9).setOnClickListener(this);
        findViewById(R.id.txtComma).setOnClickListener(this);
        findViewById(R.id.imgDelete).setOnClickListener(this);
        findViewById(R.id.imgClear).setOnClickListener(this);
        findViewById(R.id.viewOk).setOnClickListener(this);

        // The separators are set explicitly, so grouping uses '.' and the decimal mark is ','.
        DecimalFormatSymbols vnSymbol = new DecimalFormatSymbols(new Locale("vi_VN"));
        vnSymbol.setGroupingSeparator('.');
        vnSymbol.setDecimalSeparator(',');
        df = new DecimalFormat("#,###.####");
        // Keeps a just-typed comma through reFormat: "1234," parses as 1234 and is shown as
        // "1.234,".
        df.setDecimalSeparatorAlwaysShown(true);
        df.setDecimalFormatSymbols(vnSymbol);

        dfnd = new DecimalFormat("#,###");
        dfnd.setDecimalFormatSymbols(vnSymbol);

        int code = getIntent().getIntExtra(P_CODE, -1);
        switch (code){
            case REQ_CODE_INPUT_AMOUNT:
                actionBar.setTitle("Khối lượng quan sát");
                break;
            case REQ_CODE_INPUT_PRICE:
                actionBar.setTitle("Giá điều tra");
                break;
            case REQ_CODE_INPUT_XPRICE:
                actionBar.setTitle("Giá hồi tưởng");
                break;
        }

        String inputData = getIntent().getStringExtra(P_VALUE);
        // A passed value must already use this '.' and ',' form, because reFormat parses it that
        // way.
        if (inputData != null && !"".equals(inputData)){
            mValue = inputData;
            if (mValue.contains(",")){
                hasFractionalPart = true;
            }
            reFormat();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.imgDelete:
                deleteNumber();
                break;

            case R.id.imgClear:
                mValue = "0";
                mTxtValue.setText(mValue);
                hasFractionalPart = false;
                break;

            case R.id.viewOk:
                Intent i = new Intent();
                i.putExtra(P_VALUE, mValue);
                setResult(RESULT_OK, i);
                finish();
                break;

            default:
                appendNumber(((TextView) v).getText().toString());
                break;
        }
    }

    private void appendNumber(String num){
        // The limit counts the separators as well: a key is taken while the text is at most 18
        // characters long.
        if (mValue.length() <= 18) {
            // Digits after the comma are appended as typed without reFormat, and a second comma
            // falls to the else branch, where it is ignored.
            if (hasFractionalPart && !num.equals(",")){
                mValue += num;
                mTxtValue.setText(mValue);
            } else {
                // a leading comma keeps the zero so the value stays parseable
                if (mValue.equals("0") && !",".equals(num)) {
                    // Replaces the lone zero; with the 000 key, "000" parses to 0 and is shown as
                    // "0".
                    mValue = num;
                } else if(",".equals(num)) {
                    if (!mValue.contains(",")){
                        mValue += num;
                        hasFractionalPart = true;
                    }
                } else {
                    // Each digit regroups the integer part: "1.234" plus "5" gives "1.2345", which
                    // reFormat turns into 12345 and shows as "12.345".
                    mValue = mValue + num;
                }
                reFormat();
            }
        }
    }

    private void deleteNumber(){
        // mValue is never empty here, because every path resets an empty value to "0"; deleting
        // from "7" gives "" and then "0".
        char c = mValue.charAt(mValue.length() - 1);
        if (c == ','){
            mValue = mValue.substring(0, mValue.length() - 1);
            hasFractionalPart = false;
        } else if (c >= '0' && c<='9') {
            mValue = mValue.substring(0, mValue.length()-1);
        }
        if (mValue.equals("")){
            mValue = "0";
        }
        reFormat();
    }

    private void reFormat(){

        // Grouping dots are removed and the comma becomes the decimal point so BigDecimal can
        // parse the text.
        mValue = mValue.replace(".", "").replace(",",".");
        BigDecimal dec = new BigDecimal(mValue);
        if (hasFractionalPart) {
            // df keeps at most four fraction digits, so a value typed with more is rounded the
            // next time reFormat runs, for example after a delete.
            mValue = df.format(dec);

        } else {
            mValue = dfnd.format(dec);
        }
        mTxtValue.setText(mValue);
    }
}
