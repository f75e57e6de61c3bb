/*
 * Tests the phone price entry screen for one item at one place and period, fed the extras the
 * result list passes. Values either come back from the keypad screen, which keypad hands back
 * through receiveResult, or are set straight into the fields. save presses the menu item and
 * returns the PriceInputBean the screen hands back when it finishes, or null when validation keeps
 * it open. The cases cover number conversion, the required and positive checks with the replace
 * and assign choices, and the question asked when a price is far from an earlier survey at the
 * place.
 */
package com.bradebex.cpimanager.activity.mobile;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.bradebex.cpimanager.CpiTestCase;
import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.activity.ValueInputActivity;
import com.bradebex.cpimanager.bean.PriceInputBean;
import com.bradebex.cpimanager.dao.CpiPeriodDao;
import com.bradebex.cpimanager.dao.CpiService;
import com.bradebex.cpimanager.entity.CpiEnquiry;
import com.bradebex.cpimanager.entity.CpiResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Collections;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static com.bradebex.cpimanager.activity.ValueInputActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MobilePriceInputActivityTest extends CpiTestCase {

    /** The price screen for item 1 (row 0) at place 1 in period "Kỳ 1", with the extras the result list passes. */
    private MobilePriceInputActivity openItem1() throws Exception {
        login(USER, PASSWORD);
        CpiService service = new CpiService(context);
        // Period, item and place are the entities with id 1; position 0 is returned unchanged in
        // the bean.
        Intent intent = new Intent(context, MobilePriceInputActivity.class).putExtra("PARAM_INTENT_POSITION", 0)
                .putExtra("PARAM_INTENT_PERIOD", new CpiPeriodDao(context).getById(1L))
                .putExtra("PARAM_INTENT_ITEM", service.getCpiItemById(1L))
                .putExtra("PARAM_INTENT_PLACE", service.getCpiPlaceById(1L));
        return Robolectric.buildActivity(MobilePriceInputActivity.class, intent).setup().get();
    }

    /** Taps the field, types the keys on the keypad it opens, presses OK and hands the value back. */
    private static void keypad(MobilePriceInputActivity input, int field, int code, String keys) {
        input.findViewById(field).performClick();
        IntentForResult request = shadowOf(input).getNextStartedActivityForResult();
        // Each field opens the keypad with its own request code (1111 amount, 2222 price, 3333
        // remembered price), so a result lands in the field that asked for it.
        assertEquals(code, request.requestCode);
        ValueInputActivity pad = Robolectric.buildActivity(ValueInputActivity.class, request.intent).setup().get();
        type(pad, keys);
        pad.findViewById(R.id.viewOk).performClick();
        // The request's own intent goes back with the keypad's result code and data, as the
        // framework would deliver them.
        shadowOf(input).receiveResult(request.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
    }

    private static void set(MobilePriceInputActivity input, int id, String text) {
        ((EditText) input.findViewById(id)).setText(text);
    }

    private static CharSequence error(MobilePriceInputActivity input, int id) {
        return ((EditText) input.findViewById(id)).getError();
    }

    /** Presses save; returns what the screen handed back, or null when it stayed open. */
    private static PriceInputBean save(MobilePriceInputActivity input) {
        shadowOf(input).clickMenuItem(R.id.menuSave);
        // A screen that stays open has no result, so the result intent is read only once the
        // screen is finishing.
        Intent data = input.isFinishing() ? shadowOf(input).getResultIntent() : null;
        return data == null ? null : (PriceInputBean) data.getSerializableExtra("DATA_INTENT_INPUT_BEAN");
    }

    @Test
    public void keypadValuesAreReturnedAsNumbersWithTheRememberedPrice() throws Exception {
        MobilePriceInputActivity input = openItem1();
        // "1,5" is typed with the decimal comma and comes back as 1.5; 25000 shows in the field as
        // 25.000.
        keypad(input, R.id.txtAmount, 1111, "1,5");
        keypad(input, R.id.txtPrice, 2222, "25000");
        keypad(input, R.id.txtXPrice, 3333, "24000");
        assertEquals("25.000", text(input, R.id.txtPrice));
        PriceInputBean bean = save(input);
        assertEquals(0, new BigDecimal("1.5").compareTo(bean.getAmount()));
        assertEquals(0, new BigDecimal(25000).compareTo(bean.getPrice()));
        assertEquals(0, new BigDecimal(24000).compareTo(bean.getRememberPrice()));
        assertEquals(0, bean.getPosition());
        // Without the assign or replace choice, notFound stays unset.
        assertNull(bean.getNotFound());
    }

    @Test
    public void missingOrNonPositiveValuesAreRefusedAndAssignNeedsOnlyANote() throws Exception {
        MobilePriceInputActivity input = openItem1();
        // An empty form is refused with a toast, and the amount field gets the required error.
        assertNull(save(input));
        assertEquals(context.getString(R.string.msg_info_require), ShadowToast.getTextOfLatestToast());
        assertEquals(context.getString(R.string.error_field_required), error(input, R.id.txtAmount));

        set(input, R.id.txtAmount, "1");
        set(input, R.id.txtPrice, "0");
        ((RadioButton) input.findViewById(R.id.radReplace)).setChecked(true);
        // A zero price gets the positive-value error rather than the required one, and replace
        // also requires a replacement name.
        assertNull(save(input));
        assertEquals(context.getString(R.string.error_field_positive), error(input, R.id.txtPrice));
        assertEquals(context.getString(R.string.error_field_required), error(input, R.id.txtReplaceName));

        ((RadioButton) input.findViewById(R.id.radAssign)).setChecked(true);
        // Assign ignores amount and price and needs only a note. The returned bean has notFound 2,
        // and both its price and its amount are null.
        assertNull(save(input));
        assertEquals(context.getString(R.string.error_field_required), error(input, R.id.txtNote));
        set(input, R.id.txtNote, "Nghỉ bán");
        PriceInputBean bean = save(input);
        assertEquals(Integer.valueOf(2), bean.getNotFound());
        assertNull(bean.getPrice());
        assertNull(bean.getAmount());

        // Reopened, the assigned entry shows its note again.
        CpiResult assigned = new CpiResult();
        // Passing an old result with notFound 2 as PARAM_INTENT_OLD_RESULT restores the assign
        // state along with its note.
        assigned.setItemId(1L);
        assigned.setNotFound(2);
        assigned.setEnquiryNote("Nghỉ bán");
        input = Robolectric.buildActivity(MobilePriceInputActivity.class,
                new Intent(input.getIntent()).putExtra("PARAM_INTENT_OLD_RESULT", assigned)).setup().get();
        assertEquals("Nghỉ bán", text(input, R.id.txtNote));
    }

    @Test
    public void priceFarFromTheLastSurveyAtThePlaceAsksFirst() throws Exception {
        MobilePriceInputActivity input = openItem1();
        // The new price is compared against this earlier enquiry: place 1, period 2, and price
        // 20000 for item 1.
        CpiEnquiry earlier = new CpiEnquiry();
        earlier.setPlaceId(1L);
        earlier.setPeriodId(2L);
        earlier.setCreateTime(20000101000000L);
        CpiResult last = new CpiResult();
        last.setItemId(1L);
        last.setAmount(BigDecimal.ONE);
        last.setPrice(new BigDecimal(20000));
        new CpiService(context).insertCpiEnquiryWithResults(earlier, Collections.singletonList(last), true);

        set(input, R.id.txtAmount, "1");
        set(input, R.id.txtPrice, "25.000");
        // 25000 against 20000 is 25% higher, so saving asks first. Choosing No keeps the screen
        // open.
        assertNull(save(input));
        assertTrue(latestDialogText().contains("chênh lệch 25%"));
        clickDialogButton(BUTTON_NEGATIVE);
        assertFalse(input.isFinishing());
        set(input, R.id.txtPrice, "21.000");
        // 21000 saves without asking, and the bean carries the earlier 20000 as lastPrice.
        assertEquals(0, new BigDecimal(20000).compareTo(save(input).getLastPrice()));
    }
}
