/*
 * Drives the price entry screen under Robolectric through its validation rules and the
 * confirmation asked for an abnormal price. The test first stores an earlier enquiry for place 1
 * with one result for item 1 through CpiService, so the screen has a previous amount and price to
 * offer and compare against. It then opens place 1 from the main screen, starts the survey and
 * reopens the entry screen of the first row for each case. Each successful save is read back
 * through bean(), which takes the PriceInputBean from the activity's result intent.
 */
package com.bradebex.cpimanager.activity;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.bean.PriceInputBean;
import com.bradebex.cpimanager.dao.CpiService;
import com.bradebex.cpimanager.entity.CpiEnquiry;
import com.bradebex.cpimanager.entity.CpiResult;
import com.bradebex.cpimanager.fragment.PlaceFragment;
import com.bradebex.cpimanager.util.CommonUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PriceInputActivityTest extends SurveyTestCase {

    /**
     * Returns the field's error text as a String, or null when no error is set, so it can be
     * compared directly with resource strings.
     */
    private static String error(PriceInputActivity p, int id) {
        CharSequence e = ((EditText) p.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    private static PriceInputBean bean(PriceInputActivity p) {
        // Asserting that the screen is finishing first makes a rejected save fail here, instead of
        // reading a result intent that was never set.
        assertTrue(p.isFinishing());
        return (PriceInputBean) shadowOf(p).getResultIntent().getSerializableExtra(PriceInputActivity.P_INPUT_BEAN);
    }

    @Test
    public void entryRulesAndAbnormalPriceConfirmation() throws Exception {
        setPosition(NEAR_LAT, NEAR_LNG);
        MainActivity main = openMain();
        // Last month at place 1: item 1 (0,1..100 kg, alert above 10 %) cost 10.000 for 0,5 kg.
        CpiEnquiry last = new CpiEnquiry();
        last.setPlaceId(1L);
        last.setPeriodId(99L);
        last.setCreator(USER);
        // The earlier enquiry is dated 30 × 86 400 000 ms, that is 30 days, before now, under
        // period 99 rather than the survey's own period.
        last.setCreateTime(CommonUtil.date2CpiTimeLong(new Date(System.currentTimeMillis() - 30L * 86400000L)));
        CpiResult lastResult = new CpiResult();
        lastResult.setItemId(1L);
        lastResult.setAmount(new BigDecimal("0.5"));
        lastResult.setPrice(new BigDecimal("10000"));
        new CpiService(context).insertCpiEnquiryWithResults(last, Collections.singletonList(lastResult), false);
        ProductInputActivity a = open(tapRow(main, PlaceFragment.class, 0, R.id.layoutMainPlace));
        startSurvey(a);

        PriceInputActivity p = tapPrice(a, 0);
        String required = p.getString(R.string.error_field_required);
        String positive = p.getString(R.string.error_field_positive);
        // The amount field is prefilled with the earlier 0.5, shown with a comma as decimal
        // separator.
        assertEquals("0,5", text(p, R.id.txtAmount));
        type(p, R.id.txtAmount, "");
        click(p.findViewById(R.id.btnSave));
        assertEquals(required, error(p, R.id.txtAmount));
        assertEquals(required, error(p, R.id.txtPrice));
        assertEquals(p.getString(R.string.msg_info_require), ShadowToast.getTextOfLatestToast());
        // 200 is above the item's upper bound of 100, and a price of 0 is not empty, so it fails
        // the positive check rather than the required one.
        type(p, R.id.txtAmount, "200");
        type(p, R.id.txtPrice, "0");
        click(p.findViewById(R.id.btnSave));
        assertEquals("Khối lượng phải nằm trong khoảng 0.1 – 100", error(p, R.id.txtAmount));
        assertEquals(positive, error(p, R.id.txtPrice));
        // Text that does not parse as a number is not empty either, so both fields report the
        // positive-value error.
        type(p, R.id.txtAmount, "1,2,3");
        type(p, R.id.txtPrice, ",");
        click(p.findViewById(R.id.btnSave));
        assertEquals(positive, error(p, R.id.txtAmount));
        assertEquals(positive, error(p, R.id.txtPrice));
        // A replacement needs its name; an assigned price needs only a note.
        ((RadioButton) p.findViewById(R.id.radReplace)).setChecked(true);
        type(p, R.id.txtAmount, "1");
        type(p, R.id.txtPrice, "20.000");
        click(p.findViewById(R.id.btnSave));
        assertEquals(required, error(p, R.id.txtReplaceName));
        ((RadioButton) p.findViewById(R.id.radAssign)).setChecked(true);
        click(p.findViewById(R.id.btnSave));
        assertEquals(required, error(p, R.id.txtNote));
        // A note error keeps the screen open; only the save below, with a note, returns a result.
        assertFalse(p.isFinishing());
        type(p, R.id.txtNote, "Hết hàng");
        click(p.findViewById(R.id.btnSave));
        // An assigned price is returned as notFound 2 with no price.
        assertEquals(Integer.valueOf(2), bean(p).getNotFound());
        assertNull(bean(p).getPrice());

        // 11.000 for the offered 0,5 kg is 10 % up, at the limit: saved directly. 15.000 is 50 %: confirmed first.
        p = tapPrice(a, 0);
        type(p, R.id.txtPrice, "11.000");
        click(p.findViewById(R.id.btnSave));
        // 11.000 against the earlier 10.000 is a rise of exactly 10 %, which does not trip the
        // alert, and the amount keeps the offered 0.5.
        assertEquals(0, new BigDecimal("0.5").compareTo(bean(p).getAmount()));
        assertEquals(10000, bean(p).getLastPrice().intValue());
        p = tapPrice(a, 0);
        type(p, R.id.txtPrice, "15.000");
        click(p.findViewById(R.id.btnSave));
        assertEquals(p.getString(R.string.title_abnormal_price),
                ((TextView) latestDialog().findViewById(R.id.alertTitle)).getText().toString());
        // Declining keeps the screen open; saving again shows the dialog again, and accepting
        // returns the 15.000 price unchanged.
        clickDialog(BUTTON_NEGATIVE);
        assertFalse(p.isFinishing());
        click(p.findViewById(R.id.btnSave));
        clickDialog(BUTTON_POSITIVE);
        assertEquals(15000, bean(p).getPrice().intValue());
    }
}
