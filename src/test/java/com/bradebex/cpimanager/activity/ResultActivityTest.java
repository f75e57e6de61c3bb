/*
 * Checks the result screen of a finished enquiry under Robolectric: its header, the icon and
 * colour of each result row, correcting a result and the approved and empty cases. The test
 * finishes a survey of place 1, then edits the database as a sync would leave it, with server ids,
 * an enquiry code, a checker, item 2 marked inactive and the sync queue emptied. It opens the
 * screen through the enquiry tab and rebuilds it from that intent for each later case.
 */
package com.bradebex.cpimanager.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.entity.CpiEnquiry;
import com.bradebex.cpimanager.fragment.EnquiryFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ResultActivityTest extends SurveyTestCase {

    /** Icon resource and background colour of a result row. */
    private static void assertRow(ResultActivity r, int row, int icon, int color) {
        // Compares the row icon by the resource id its drawable was created from, and the row
        // background by its colour.
        ListView list = (ListView) r.findViewById(R.id.listView);
        View v = list.getAdapter().getView(row, null, list);
        assertEquals(icon, shadowOf(((ImageView) v.findViewById(R.id.imgPicture)).getDrawable()).getCreatedFromResId());
        assertEquals(r.getResources().getColor(color), ((ColorDrawable) v.findViewById(R.id.layoutRow).getBackground()).getColor());
    }

    @Test
    public void finishedEnquiryShowsReviewAndTakesCorrection() throws Exception {
        setPosition(NEAR_LAT, NEAR_LNG);
        ProductInputActivity a = openPlace(0);
        startSurvey(a);
        enterPrice(a, 0, "1", "20.000");
        enterPrice(a, 1, "1", "40.000");
        enterPrice(a, 2, "1", "65.000");
        click(a.findViewById(R.id.btnFinish));
        waitFor(() -> "0".equals(queryValue("SELECT isTemporary FROM CpiEnquiry")));
        // As a sync leaves it: server ids and code, checked by gsv01, item 2 rejected, item 3 not uploaded yet.
        execSql("UPDATE CpiEnquiry SET id = 501, enquiryCode = 'PDT-501', checkLoginname = 'gsv01', checkTime = 20261205100000");
        // Items 1 and 2 get server ids 601 and 602; item 3 keeps none.
        execSql("UPDATE CpiResult SET id = 600 + itemId WHERE itemId < 3");
        execSql("UPDATE CpiResult SET isActive = 0 WHERE itemId = 2");
        execSql("DELETE FROM HistorySyn");

        Intent review = tapRow(openMain(), EnquiryFragment.class, 0, R.id.layoutBody);
        assertEquals(ResultActivity.class.getName(), review.getComponent().getClassName());
        ResultActivity r = Robolectric.buildActivity(ResultActivity.class, review).setup().get();
        assertEquals("PDT-501", text(r, R.id.txtCode));
        assertEquals("gsv01", text(r, R.id.txtChecker));
        // With item 2 inactive the status reads as not passed.
        assertEquals(r.getString(R.string.lbl_enquiry_not_ok_1), text(r, R.id.txtStatus));
        // Rows are a checked item, the inactive item 2 in red, and item 3, which has no server id,
        // with the pencil icon.
        assertRow(r, 0, R.drawable.ic_success, R.color.colorBackgroundLight);
        assertRow(r, 1, R.drawable.ic_exclamation, R.color.colorBackgroundRed);
        assertRow(r, 2, R.drawable.ic_pencil, R.color.colorBackgroundLight);

        // While the enquiry is open a result can be corrected; the change is queued as an update.
        PriceInputActivity p = tapPrice(r, 1);
        type(p, R.id.txtPrice, "42.000");
        save(r, p);
        assertEquals("42000", queryValue("SELECT price FROM CpiResult WHERE itemId = 2"));
        assertEquals("1", queryValue("SELECT syncStatus FROM HistorySyn WHERE tableName = 'CpiResult' AND serverId = 602"));

        // An approved enquiry says so and takes no correction.
        CpiEnquiry approved = (CpiEnquiry) review.getSerializableExtra(ResultActivity.P_ENQUIRY);
        // The extra is changed only in this copy of the intent; isActive 0 gives the approved
        // status, and tapping a row then opens no entry screen.
        approved.setIsActive(0);
        r = Robolectric.buildActivity(ResultActivity.class, new Intent(review).putExtra(ResultActivity.P_ENQUIRY, approved)).setup().get();
        assertEquals(r.getString(R.string.lbl_enquiry_ok_0), text(r, R.id.txtStatus));
        assertNull(tapPrice(r, 0));

        // A result not yet priced shows yellow; without an enquiry the screen shows an empty list.
        execSql("UPDATE CpiResult SET price = NULL WHERE itemId = 3");
        // Item 3 without a price keeps the pencil icon but turns yellow.
        assertRow(Robolectric.buildActivity(ResultActivity.class, review).setup().get(), 2, R.drawable.ic_pencil, R.color.colorBackgroundYellow);
        Intent noEnquiry = new Intent(review);
        // Without the enquiry extra the screen still opens, with an empty list.
        noEnquiry.removeExtra(ResultActivity.P_ENQUIRY);
        r = Robolectric.buildActivity(ResultActivity.class, noEnquiry).setup().get();
        assertEquals(0, ((ListView) r.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
