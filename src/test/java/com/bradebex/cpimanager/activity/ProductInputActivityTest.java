/*
 * Covers the place survey screen under Robolectric: starting a survey, the checks on period and
 * device position that guard the start, entering and editing prices, finishing, and resuming from
 * the enquiry tab. Each test sets the device position, opens a place from the main screen and
 * mostly checks results by querying CpiEnquiry, CpiResult and HistorySyn directly. Start creates a
 * temporary enquiry; saving a price writes a CpiResult row tied to it by its mobile code;
 * finishing, allowed only when every row has a price or an assigned price, clears the temporary
 * flag and queues one HistorySyn row.
 */
package com.bradebex.cpimanager.activity;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.adapter.ProductAdapter;
import com.bradebex.cpimanager.dao.CpiPeriodDao;
import com.bradebex.cpimanager.dao.CpiPlaceDao;
import com.bradebex.cpimanager.entity.CpiPlace;
import com.bradebex.cpimanager.fragment.EnquiryFragment;
import com.bradebex.cpimanager.fragment.PlaceFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ProductInputActivityTest extends SurveyTestCase {
    /**
     * Only the opening of the start confirmation's message is compared, with startsWith.
     */
    private static final String CONFIRM_START = "Bạn có chắc chắn bắt đầu điều tra";

    /** The latest dialog's message (the location warning has its own text view). */
    private static String message() {
        // Tries the custom message view first and falls back to the platform's
        // android.R.id.message when that view is absent.
        TextView t = (TextView) latestDialog().findViewById(R.id.txtMessage);
        return (t != null ? t : (TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startStoresTemporaryEnquiry() throws Exception {
        setPosition(NEAR_LAT, NEAR_LNG);
        ProductInputActivity a = openPlace(0);
        startSurvey(a);

        // Start must leave exactly one temporary enquiry with status 1 for place 1, period 1 and
        // the test user, with a start time.
        assertEquals("1", queryValue("SELECT COUNT(*) FROM CpiEnquiry WHERE isTemporary = 1 AND enquirySttId = 1"
                + " AND placeId = 1 AND periodId = 1 AND creator = ? AND startTime IS NOT NULL", USER));
        // The start latitude is the device position set above, compared within 1e-9.
        assertEquals(NEAR_LAT, Double.parseDouble(queryValue("SELECT startLatitude FROM CpiEnquiry")), 1e-9);
        assertFalse(a.findViewById(R.id.btnStart).isEnabled());
        assertTrue(a.findViewById(R.id.btnFinish).isEnabled());
        // Item 3 has a unit but no observation unit: its row shows the unit.
        ListView list = (ListView) a.findViewById(R.id.listView);
        // Row index 2 is item 3, whose unit is formatted through the unit label template.
        assertEquals(String.format(a.getString(R.string.lbl_unit_template), "cái"),
                ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.txtUnit)).getText().toString());
    }

    @Test
    public void startFollowsPeriodLockAndPosition() throws Exception {
        MainActivity main = openMain();
        Intent place1 = tapRow(main, PlaceFragment.class, 0, R.id.layoutMainPlace);
        // The same place opened with period 2 instead keeps Start disabled.
        Intent locked = new Intent(place1).putExtra(ProductInputActivity.P_PERIOD, new CpiPeriodDao(context).getById(2L));
        assertFalse(open(locked).findViewById(R.id.btnStart).isEnabled());

        // 1,6 km away: continuing needs the box ticked.
        setPosition(21.03, 105.85);
        ProductInputActivity a = open(place1);
        // Accepting the distance warning without ticking the box only toasts; on the second try,
        // with the box ticked, the start confirmation follows.
        click(a.findViewById(R.id.btnStart));
        assertEquals(a.getString(R.string.lbl_location_far_away), message());
        clickDialog(BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.lbl_location_confirm_require), ShadowToast.getTextOfLatestToast());
        click(a.findViewById(R.id.btnStart));
        ((CheckBox) latestDialog().findViewById(R.id.chkConfirm)).setChecked(true);
        clickDialog(BUTTON_POSITIVE);
        assertTrue(message().startsWith(CONFIRM_START));

        // With no position at all the screen reports that the location was not detected.
        setPosition(null, null);
        click(open(place1).findViewById(R.id.btnStart));
        assertEquals(a.getString(R.string.lbl_location_not_detect), message());

        // Place 3 has no coordinates: it takes the device's.
        setPosition(21.25, 105.84);
        click(open(tapRow(main, PlaceFragment.class, 2, R.id.layoutMainPlace)).findViewById(R.id.btnStart));
        // Accepting this first dialog stores the device coordinates on place 3, after which the
        // start confirmation appears.
        clickDialog(BUTTON_POSITIVE);
        CpiPlace stored = new CpiPlaceDao(context).getById(3L);
        assertEquals(21.25, stored.getLatitude().doubleValue(), 1e-9);
        assertEquals(105.84, stored.getLongitude().doubleValue(), 1e-9);
        assertTrue(message().startsWith(CONFIRM_START));
        // None of these attempts accepted a start confirmation, so no enquiry has a mobile code.
        assertNull(queryValue("SELECT mobileCode FROM CpiEnquiry"));
    }

    @Test
    public void enterAndEditPriceStoresResult() throws Exception {
        setPosition(NEAR_LAT, NEAR_LNG);
        ProductInputActivity a = openPlace(0);
        startSurvey(a);
        // The temporary enquiry's mobile code is what each CpiResult row points back to.
        String enquiry = queryValue("SELECT mobileCode FROM CpiEnquiry");

        PriceInputActivity p = tapPrice(a, 1);
        type(p, R.id.txtAmount, "0,5");
        type(p, R.id.txtPrice, "21.000");
        type(p, R.id.txtXPrice, "20.000");
        save(a, p);
        // Amount and prices are stored as decimal text: "0,5" becomes '0.5', "21.000" becomes
        // '21000', and the txtXPrice value is kept as rememberPrice.
        assertEquals("1", queryValue("SELECT COUNT(*) FROM CpiResult WHERE enquiryMobileCode = ? AND itemId = 2"
                + " AND amount = '0.5' AND price = '21000' AND rememberPrice = '20000' AND isActive = 1", enquiry));

        // Editing shows the stored entry; changing only the price keeps the rest.
        p = tapPrice(a, 1);
        type(p, R.id.txtPrice, "22.000");
        save(a, p);
        // The edit rewrote the same row rather than adding a second one.
        assertEquals("1", queryValue("SELECT COUNT(*) FROM CpiResult"));
        assertEquals("1", queryValue("SELECT COUNT(*) FROM CpiResult WHERE amount = '0.5' AND price = '22000'"
                + " AND rememberPrice = '20000'"));
        // Nothing is queued for sync while the enquiry is still temporary.
        assertNull(queryValue("SELECT id FROM HistorySyn"));
    }

    @Test
    public void finishNeedsEveryPriceThenQueuesEnquiry() throws Exception {
        setPosition(NEAR_LAT, NEAR_LNG);
        ProductInputActivity a = openPlace(0);
        startSurvey(a);
        enterPrice(a, 0, "1", "20.000");
        enterPrice(a, 1, "1", "40.000");
        // With only two of three rows priced, finishing is refused with a toast and the enquiry
        // stays temporary.
        click(a.findViewById(R.id.btnFinish));
        assertEquals("Bạn cần điều tra và nhập giá tất cả các mặt hàng.", ShadowToast.getTextOfLatestToast());
        assertEquals("1", queryValue("SELECT isTemporary FROM CpiEnquiry"));

        // An assigned price counts as a price.
        PriceInputActivity p = tapPrice(a, 2);
        ((RadioButton) p.findViewById(R.id.radAssign)).setChecked(true);
        type(p, R.id.txtNote, "Hết hàng");
        save(a, p);
        click(a.findViewById(R.id.btnFinish));
        // Finishing completes asynchronously, so the test polls for isTemporary to drop to 0.
        waitFor(() -> "0".equals(queryValue("SELECT isTemporary FROM CpiEnquiry")));
        String enquiry = queryValue("SELECT mobileCode FROM CpiEnquiry WHERE finishTime IS NOT NULL");
        assertEquals(NEAR_LAT, Double.parseDouble(queryValue("SELECT finishLatitude FROM CpiEnquiry")), 1e-9);
        // Exactly one sync row is queued, for the enquiry itself, with status 0, and all three
        // results carry a create time.
        assertEquals("1", queryValue("SELECT COUNT(*) FROM HistorySyn"));
        assertEquals("0", queryValue("SELECT syncStatus FROM HistorySyn WHERE tableName = 'CpiEnquiry' AND mobileCode = ?", enquiry));
        assertEquals("3", queryValue("SELECT COUNT(*) FROM CpiResult WHERE createTime IS NOT NULL"));
    }

    @Test
    public void unfinishedSurveyResumesFromEnquiryTab() throws Exception {
        setPosition(NEAR_LAT, NEAR_LNG);
        ProductInputActivity a = openPlace(0);
        startSurvey(a);
        enterPrice(a, 0, "1", "20.000");

        // For an unfinished enquiry the enquiry tab's first row opens the survey screen again
        // rather than the result screen.
        Intent resume = tapRow(openMain(), EnquiryFragment.class, 0, R.id.layoutBody);
        assertEquals(ProductInputActivity.class.getName(), resume.getComponent().getClassName());
        ProductInputActivity b = open(resume);
        assertFalse(b.findViewById(R.id.btnStart).isEnabled());
        assertTrue(b.findViewById(R.id.btnFinish).isEnabled());
        ProductAdapter adapter = (ProductAdapter) ((ListView) b.findViewById(R.id.listView)).getAdapter();
        // The adapter's results follow the row order, with null for a row that has no saved result
        // yet.
        assertEquals(20000, adapter.getCpiResults().get(0).getPrice().intValue());
        assertNull(adapter.getCpiResults().get(1));
        assertNotNull(tapPrice(b, 1));

        // A replacement stored without a price is no price.
        execSql("UPDATE CpiResult SET notFound = 1, price = NULL");
        click(open(resume).findViewById(R.id.btnFinish));
        assertEquals("Bạn cần điều tra và nhập giá tất cả các mặt hàng.", ShadowToast.getTextOfLatestToast());
    }
}
