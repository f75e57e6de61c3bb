/*
 * Drives the survey screen for place 1 through its Start and Finish menu items and checks what
 * each leaves in the local database. surveyIntent builds the screen's intent from a type, a place
 * or enquiry, and month and period 1, and the results test reuses it. start presses Start, accepts
 * the confirmation and returns the pending launch of the result list. Location rules are exercised
 * by setting the position with fixAt before the menu is pressed, and by turning the GPS provider
 * off. Stored enquiries are read back through CpiService for USER and period 1, and upload queuing
 * is seen through countWaitingData and HistorySyn rows.
 */
package com.bradebex.cpimanager.activity.mobile;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.CheckBox;

import com.bradebex.cpimanager.CpiTestCase;
import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.dao.BaseDao;
import com.bradebex.cpimanager.dao.CpiEmonthDao;
import com.bradebex.cpimanager.dao.CpiPeriodDao;
import com.bradebex.cpimanager.dao.CpiService;
import com.bradebex.cpimanager.entity.CpiEnquiry;
import com.bradebex.cpimanager.entity.HistorySyn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.bradebex.cpimanager.activity.mobile.MobileResultsActivityTest.enterPrice;
import static com.bradebex.cpimanager.activity.mobile.MobileResultsActivityTest.openResults;
import static com.bradebex.cpimanager.fragment.mobile.MobileMainListFragmentTest.fixAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MobileProductInputActivityTest extends CpiTestCase {

    /** The survey screen's intent as the main list builds it, for month 12/2026 and period "Kỳ 1". */
    public static Intent surveyIntent(Context context, int type, Serializable placeOrEnquiry) {
        // ARG_DATA holds a place or an enquiry to match ARG_TYPE, as the callers pair them:
        // TYPE_PLACE with a CpiPlace, TYPE_ENQUIRY with a CpiEnquiry.
        return new Intent(context, MobileProductInputActivity.class).putExtra("ARG_TYPE", type)
                .putExtra("ARG_DATA", placeOrEnquiry)
                .putExtra("PARAM_INTENT_EMONTH", new CpiEmonthDao(context).getById(1L))
                .putExtra("PARAM_INTENT_PERIOD", new CpiPeriodDao(context).getById(1L));
    }

    private MobileProductInputActivity openPlace1() {
        return Robolectric.buildActivity(MobileProductInputActivity.class, surveyIntent(context,
                MobileProductInputActivity.TYPE_PLACE, new CpiService(context).getCpiPlaceById(1L))).setup().get();
    }

    /** Presses Start, confirms and waits for the result list it opens. */
    private static IntentForResult start(MobileProductInputActivity survey) throws Exception {
        shadowOf(survey).clickMenuItem(R.id.menuStart);
        // The plain start confirmation must already be showing here, so any far-location dialog
        // has to be passed before this helper is called.
        assertTrue(latestDialogText().contains("Xác nhận bắt đầu"));
        clickDialogButton(BUTTON_POSITIVE);
        // The result list is launched some time after the confirmation, so the pending launch is
        // peeked until its component is MobileResultsActivity and only then taken off the queue.
        waitFor(() -> MobileResultsActivity.class.getName().equals(
                shadowOf(survey).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        return shadowOf(survey).getNextStartedActivityForResult();
    }

    @Test
    public void startNearThePlaceStoresATemporaryEnquiryAndOpensTheItems() throws Exception {
        login(USER, PASSWORD);
        // The position is fixed before the screen is opened; these coordinates are the near case,
        // while the far test below uses 21.03, 105.85.
        fixAt(context, 21.0154, 105.8508);
        IntentForResult results = start(openPlace1());
        // The launch asks for a result with request code 100 and marks the enquiry as started,
        // which the result list receives.
        assertEquals(100, results.requestCode);
        assertTrue(results.intent.getBooleanExtra("PARAM_INTENT_HAS_STARTED", false));
        CpiEnquiry stored = new CpiService(context).getCpiEnquiryByUserAndPeriod(USER, 1L).get(0);
        // After Start the enquiry is stored with the temporary flag 1 and bound to place 1, and
        // nothing is queued for upload yet, as the zero waiting count shows.
        assertEquals(1, stored.getIsTemporary());
        assertEquals(Long.valueOf(1), stored.getPlaceId());
        // The enquiry handed to the result list is matched to the stored one by mobile code rather
        // than by reference.
        assertEquals(stored.getMobileCode(), ((CpiEnquiry) results.intent.getSerializableExtra("PARAM_INTENT_ENQUIRY")).getMobileCode());
        assertEquals(0, new CpiService(context).countWaitingData());

        // Reopened from the list, the started enquiry can finish without a visit to its items.
        MobileProductInputActivity reopened = Robolectric.buildActivity(MobileProductInputActivity.class,
                surveyIntent(context, MobileProductInputActivity.TYPE_ENQUIRY, stored)).setup().get();
        shadowOf(reopened).clickMenuItem(R.id.menuFinish);
        // Finishing completes later, so the wait ends only when the waiting count reaches 1, that
        // is when one record has been queued.
        waitFor(() -> new CpiService(context).countWaitingData() == 1);
    }

    @Test
    public void farOrUnknownPositionStartsOnlyWithTheTickedConfirmation() throws Exception {
        login(USER, PASSWORD);
        fixAt(context, 21.03, 105.85);
        MobileProductInputActivity survey = openPlace1();
        shadowOf(survey).clickMenuItem(R.id.menuStart);
        assertTrue(latestDialogText().contains(context.getString(R.string.lbl_location_far_away)));
        // Accepting without ticking the box is refused: the confirm-required toast appears and the
        // far-away dialog stays up, as the next two checks show.
        clickDialogButton(BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.lbl_location_confirm_require), ShadowToast.getTextOfLatestToast());
        assertTrue(latestDialogText().contains(context.getString(R.string.lbl_location_far_away)));

        shadowOf(survey).clickMenuItem(R.id.menuStart);
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.chkConfirm)).setChecked(true);
        clickDialogButton(BUTTON_POSITIVE);
        assertTrue(latestDialogText().contains("Xác nhận bắt đầu"));

        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(survey).clickMenuItem(R.id.menuStart);
        assertTrue(latestDialogText().contains(context.getString(R.string.lbl_location_not_detect)));
        // None of the branches above accepted the start confirmation, so no enquiry may have been
        // stored for the user and period.
        assertEquals(0, new CpiService(context).getCpiEnquiryByUserAndPeriod(USER, 1L).size());
    }

    @Test
    public void finishOnceEveryItemIsPricedQueuesTheEnquiryForUpload() throws Exception {
        login(USER, PASSWORD);
        fixAt(context, 21.0154, 105.8508);
        MobileProductInputActivity survey = openPlace1();
        IntentForResult request = start(survey);
        // Three rows are priced one per pass; at row 1 the third row is still unpriced, so Finish
        // is refused with msg_info_missing.
        for (int row = 0; row < 3; row++) {
            // Each pass builds a new result list from the same request intent, prices one row,
            // leaves it with back and delivers its result code and intent to the survey by hand.
            MobileResultsActivity results = openResults(request.intent);
            enterPrice(results, row, "1", "25.000");
            results.onBackPressed();
            shadowOf(survey).receiveResult(request.intent, shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
            if (row == 1) {
                shadowOf(survey).clickMenuItem(R.id.menuFinish);
                assertEquals(context.getString(R.string.msg_info_missing), ShadowToast.getTextOfLatestToast());
            }
        }
        shadowOf(survey).clickMenuItem(R.id.menuFinish);
        CpiService service = new CpiService(context);
        // The queued count is polled because finishing completes after the menu click returns.
        waitFor(() -> service.countWaitingData() == 1);
        assertEquals(context.getString(R.string.msg_finish), ShadowToast.getTextOfLatestToast());
        // The single HistorySyn row is the finished enquiry: table CpiEnquiry, sync status 0 and
        // the enquiry's mobile code; the enquiry itself has its temporary flag cleared to 0 and a
        // finish time set.
        HistorySyn queued = new BaseDao<>(context, HistorySyn.class).getAll().get(0);
        CpiEnquiry finished = service.getCpiEnquiryByUserAndPeriod(USER, 1L).get(0);
        assertEquals("CpiEnquiry", queued.getTableName());
        assertEquals(0, (int) queued.getSyncStatus());
        assertEquals(finished.getMobileCode(), queued.getMobileCode());
        assertEquals(0, finished.getIsTemporary());
        assertNotNull(finished.getFinishTime());
    }
}
