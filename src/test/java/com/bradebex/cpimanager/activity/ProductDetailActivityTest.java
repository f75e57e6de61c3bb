/*
 * Checks that tapping the second product row of place 1 starts the detail screen with item id 2
 * and folder "01". It then builds that screen from the captured intent and compares its code,
 * name, unit and view type texts. The picture is awaited by polling until the ImageView has a
 * drawable.
 */
package com.bradebex.cpimanager.activity;

import android.content.Intent;
import android.widget.ImageView;

import com.bradebex.cpimanager.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ProductDetailActivityTest extends SurveyTestCase {

    @Test
    public void productRowOpensItemDetail() throws Exception {
        ProductInputActivity a = openPlace(0);
        tapListRow(a, 1, R.id.layoutProduct);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(2L, intent.getLongExtra(ProductDetailActivity.P_ITEM_ID, -1));
        assertEquals("01", intent.getStringExtra(ProductDetailActivity.P_FOLDER));

        // Building from the captured intent means the detail screen gets exactly the extras the
        // list sent.
        ProductDetailActivity d = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        assertEquals("0121003", text(d, R.id.txtCode));
        assertEquals("Nước mắm Nam Ngư chai 500ml", text(d, R.id.txtName));
        assertEquals("chai 0,5 lít", text(d, R.id.txtUnit));
        assertEquals("Cân trọng lượng", text(d, R.id.txtViewType));
        // The picture (here the placeholder: there is no file) arrives through Picasso.
        waitFor(() -> ((ImageView) d.findViewById(R.id.imgBig)).getDrawable() != null);
    }
}
