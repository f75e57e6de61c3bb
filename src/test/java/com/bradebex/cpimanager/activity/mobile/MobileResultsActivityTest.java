/*
 * Checks that changing a price on an uploaded enquiry that is still active queues the changed
 * result for upload, and that the result list of an inactive enquiry refuses edits. It also
 * supplies openResults, row and enterPrice, which the detail and survey tests import. openResults
 * builds the list activity and waits for its adapter to fill. row lays out the RecyclerView so
 * view holders exist before one is looked up. enterPrice runs a price screen from a row tap and
 * feeds its result back to the list. The test seeds an enquiry with three priced results, runs an
 * offline sync, then edits through the survey screen.
 */
package com.bradebex.cpimanager.activity.mobile;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.bradebex.cpimanager.CpiTestCase;
import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.dao.BaseDao;
import com.bradebex.cpimanager.dao.CpiService;
import com.bradebex.cpimanager.entity.CpiEnquiry;
import com.bradebex.cpimanager.entity.CpiResult;
import com.bradebex.cpimanager.entity.HistorySyn;
import com.bradebex.cpimanager.syn.SyncDataOffline;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import static com.bradebex.cpimanager.activity.mobile.MobileProductInputActivityTest.surveyIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MobileResultsActivityTest extends CpiTestCase {

    /** The result list built from the intent, once its items are loaded. */
    public static MobileResultsActivity openResults(Intent intent) throws Exception {
        MobileResultsActivity results = Robolectric.buildActivity(MobileResultsActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) results.findViewById(R.id.rvResult);
        // The items arrive after setup returns, so the adapter is polled until it has a row; a
        // list that stays empty would keep this waiting.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return results;
    }

    public static View row(MobileResultsActivity results, int position, int id) {
        RecyclerView list = (RecyclerView) results.findViewById(R.id.rvResult);
        // Without a layout pass the RecyclerView has bound no holders, and
        // findViewHolderForAdapterPosition would return null.
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Taps the row's product, types amount and price on the price screen, saves and hands the result back. */
    public static void enterPrice(MobileResultsActivity results, int position, String amount, String price) {
        row(results, position, R.id.layoutProduct).performClick();
        IntentForResult request = shadowOf(results).getNextStartedActivityForResult();
        MobilePriceInputActivity input = Robolectric.buildActivity(MobilePriceInputActivity.class, request.intent).setup().get();
        ((EditText) input.findViewById(R.id.txtAmount)).setText(amount);
        ((EditText) input.findViewById(R.id.txtPrice)).setText(price);
        // Saving sets the price screen's result code and intent, which are read back on the next
        // line.
        shadowOf(input).clickMenuItem(R.id.menuSave);
        // The two activities are built separately, so the list only learns of the saved price when
        // the result is delivered to it by hand.
        shadowOf(results).receiveResult(request.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        // Idling the main looper runs any work the list posted while handling the result, before
        // callers make their checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void correctingAnOpenFinishedEnquiryQueuesTheResultUpdate() throws Exception {
        login(USER, PASSWORD);
        CpiService service = new CpiService(context);
        CpiEnquiry finished = new CpiEnquiry();
        finished.setPlaceId(1L);
        finished.setPeriodId(1L);
        finished.setCreator(USER);
        finished.setIsActive(1);
        finished.setCreateTime(20261210080000L);
        List<CpiResult> prices = new ArrayList<>();
        for (long item = 1; item <= 3; item++) {
            CpiResult result = new CpiResult();
            result.setItemId(item);
            result.setIsActive(1);
            result.setAmount(BigDecimal.ONE);
            result.setPrice(new BigDecimal(20000));
            // Remembered prices start as null on every result; the loop after the edit checks they
            // stay null.
            result.setRememberPrice(null);
            prices.add(result);
        }
        service.insertCpiEnquiryWithResults(finished, prices, false);
        new SyncDataOffline(context, null);
        // waitForSync follows the construction of SyncDataOffline, so the enquiry read next is the
        // one as it stands after the sync.
        waitForSync();
        CpiEnquiry uploaded = service.getCpiEnquiryByUserAndPeriod(USER, 1L).get(0);

        MobileProductInputActivity survey = Robolectric.buildActivity(MobileProductInputActivity.class,
                surveyIntent(context, MobileProductInputActivity.TYPE_ENQUIRY, uploaded)).setup().get();
        survey.findViewById(R.id.btnShowResult).performClick();
        // Row 0 gets amount 2 and price 30.000, replacing the seeded amount 1 and price 20000.
        enterPrice(openResults(shadowOf(survey).getNextStartedActivityForResult().intent), 0, "2", "30.000");
        // The edit queues a HistorySyn row for table CpiResult with sync status 1, where the
        // survey test sees status 0 for a newly finished enquiry.
        HistorySyn queued = new BaseDao<>(context, HistorySyn.class).getAll().get(0);
        assertEquals("CpiResult", queued.getTableName());
        assertEquals(1, (int) queued.getSyncStatus());
        assertEquals(1, service.countWaitingData());
        // The remembered prices left empty stay empty after the sync, also in the corrected row.
        for (CpiResult result : service.getCpiResultsByEnquiry(uploaded.getMobileCode())) {
            assertNull(result.getRememberPrice());
        }

        // Only the object passed in the intent is made inactive, not the stored row, and that is
        // enough for the new survey screen to open a locked list.
        uploaded.setIsActive(0);
        survey = Robolectric.buildActivity(MobileProductInputActivity.class,
                surveyIntent(context, MobileProductInputActivity.TYPE_ENQUIRY, uploaded)).setup().get();
        // Launches left over from building the screen are cleared so that the next started
        // activity is the list opened by this click.
        shadowOf(survey).clearNextStartedActivities();
        survey.findViewById(R.id.btnShowResult).performClick();
        MobileResultsActivity locked = openResults(shadowOf(survey).getNextStartedActivity());
        row(locked, 0, R.id.layoutProduct).performClick();
        // On the locked list a product tap starts no price screen and shows a toast instead.
        assertNull(shadowOf(locked).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Vui lòng quay lại màn hình trước"));
    }
}
