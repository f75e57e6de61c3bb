/*
 * Drives the numeric keypad screen key by key and checks both the text it shows and the value it
 * returns, with dots grouping thousands and a comma as the decimal mark. type maps each character
 * of a key string to a button through the parallel KEYS and IDS tables. pad starts the screen as a
 * price request with a starting value, and shown reads its display.
 */
package com.bradebex.cpimanager.activity;

import android.content.Intent;
import android.widget.TextView;

import com.bradebex.cpimanager.CpiTestCase;
import com.bradebex.cpimanager.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ValueInputActivityTest extends CpiTestCase {
    /**
     * A character's index in this string is the index of its button in IDS, so the two must keep
     * the same order; 'K' is handled apart because it is in neither.
     */
    private static final String KEYS = "0123456789,<C";
    private static final int[] IDS = {R.id.txt0, R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5, R.id.txt6,
            R.id.txt7, R.id.txt8, R.id.txt9, R.id.txtComma, R.id.imgDelete, R.id.imgClear};

    /** Presses the keypad keys: digits, ',' , '<' (delete), 'C' (clear), 'K' (000). */
    public static void type(ValueInputActivity pad, String keys) {
        for (char key : keys.toCharArray()) {
            // A character that is neither in KEYS nor 'K' gives indexOf -1 and fails with
            // ArrayIndexOutOfBoundsException; it is not skipped.
            pad.findViewById(key == 'K' ? R.id.txt000 : IDS[KEYS.indexOf(key)]).performClick();
        }
    }

    private static ValueInputActivity pad(String value) {
        Intent intent = new Intent().putExtra(ValueInputActivity.P_CODE, ValueInputActivity.REQ_CODE_INPUT_PRICE)
                .putExtra(ValueInputActivity.P_VALUE, value);
        return Robolectric.buildActivity(ValueInputActivity.class, intent).setup().get();
    }

    private static String shown(ValueInputActivity pad) {
        return ((TextView) pad.findViewById(R.id.txtValue)).getText().toString();
    }

    @Test
    public void typedNumberIsGroupedWithDotsAndReturnedWithADecimalComma() {
        ValueInputActivity pad = pad("");
        type(pad, "1234");
        assertEquals("1.234", shown(pad));
        type(pad, ",5,");
        assertEquals("1.234,5", shown(pad));
        type(pad, "0");
        assertEquals("1.234,50", shown(pad));
        type(pad, "<<<");
        assertEquals("1.234", shown(pad));
        type(pad, "<K");
        // '<' drops the last digit of 1.234, leaving 123, and 'K' then appends three zeros, giving
        // 123.000.
        assertEquals("123.000", shown(pad));
        pad.findViewById(R.id.viewOk).performClick();
        assertEquals("123.000", shadowOf(pad).getResultIntent().getStringExtra(ValueInputActivity.P_VALUE));

        pad = pad("25.000,5");
        assertEquals("25.000,5", shown(pad));
        type(pad, "C,5");
        assertEquals("0,5", shown(pad));
        // Twenty nines are typed after clearing but only fifteen are shown, so the display stops
        // taking digits at fifteen.
        type(pad, "C99999999999999999999");
        assertEquals("999.999.999.999.999", shown(pad));
    }
}
