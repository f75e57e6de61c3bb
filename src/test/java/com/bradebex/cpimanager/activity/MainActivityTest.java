package com.bradebex.cpimanager.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradebex.cpimanager.CpiTestCase;
import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.common.GlobalApplication;
import com.bradebex.cpimanager.dao.BaseDao;
import com.bradebex.cpimanager.dao.CpiEnquiryDao;
import com.bradebex.cpimanager.dao.CpiService;
import com.bradebex.cpimanager.dao.LogSynDao;
import com.bradebex.cpimanager.entity.CpiEnquiry;
import com.bradebex.cpimanager.entity.CpiPlace;
import com.bradebex.cpimanager.entity.CpiResult;
import com.bradebex.cpimanager.entity.LogSyn;
import com.bradebex.cpimanager.syn.SyncDataOffline;
import com.bradebex.cpimanager.util.CommonUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "sw600dp")
public class MainActivityTest extends CpiTestCase {

    /** Logs in and returns the tablet main screen's intent, with month 12/2026, period 1 chosen. */
    private Intent loginWithPeriod() throws Exception {
        Intent main = login(USER, PASSWORD);
        context.getSharedPreferences("CPI", Context.MODE_PRIVATE).edit()
                .putLong("PREF_CURRENT_EMONTH", 1).putLong("PREF_CURRENT_PERIOD", 1).commit();
        return main;
    }

    private static MainActivity open(Intent main) {
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Taps the bell and lets the sync it starts run to its end. */
    private static ProgressDialog syncByBell(MainActivity activity) throws Exception {
        final Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.imgNotification).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof ProgressDialog;
            }
        });
        waitForSync();
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    private static int bellIcon(MainActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.imgNotification)).getDrawable()).getCreatedFromResId();
    }

    private static String placeCount(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.txtPlaceCount)).getText().toString();
    }

    @Test
    public void bellSyncsAndReloadsLists() throws Exception {
        Intent main = loginWithPeriod();
        // The places were lost locally: the list is empty until a manual sync downloads them again.
        new BaseDao<>(context, CpiPlace.class).deleteAll();
        new BaseDao<>(context, LogSyn.class).delete(LogSynDao.getInstance(context).getByTableName("CpiPlace"));
        MainActivity activity = open(main);
        assertEquals("0", placeCount(activity));

        ProgressDialog progress = syncByBell(activity);

        assertFalse(progress.isShowing());
        assertEquals(3, new BaseDao<>(context, CpiPlace.class).getAll().size());
        assertEquals("3", placeCount(activity));
    }

    private static String latestMessage() {
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Network down, a sync running, an expired token (renewed) and a dead renew code. */
    @Test
    public void bellChecksNetworkRunningSyncAndToken() throws Exception {
        MainActivity activity = open(loginWithPeriod());
        View bell = activity.findViewById(R.id.imgNotification);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        bell.performClick();
        assertTrue(latestMessage().startsWith("B\u1ea1n c\u1ea7n k\u1ebft n\u1ed1i wifi"));
        shadowOf(cm).setActiveNetworkInfo(network);

        SyncDataOffline.isProcess = true;
        bell.performClick();
        assertTrue(latestMessage().startsWith("Ti\u1ebfn tr\u00ecnh \u0111\u1ed3ng b\u1ed9"));
        SyncDataOffline.isProcess = false;

        server.expireTokens();
        assertFalse(syncByBell(activity).isShowing());

        server.expireTokens();
        GlobalApplication.getSessionManager().setRenewCode("wrong", context);
        bell.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog
                        && latestMessage().startsWith("Phi\u00ean l\u00e0m vi\u1ec7c \u0111\u00e3 h\u1ebft hi\u1ec7u l\u1ef1c");
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).peekNextStartedActivity().getComponent().getClassName());
        assertEquals("", GlobalApplication.getSessionManager().getTokenCode(context));
    }

    @Test
    public void finishedEnquiryAndCorrectedResultAreUploaded() throws Exception {
        Intent main = loginWithPeriod();
        CpiService service = new CpiService(context);
        CpiEnquiry enquiry = new CpiEnquiry();
        enquiry.setCreateTime(CommonUtil.date2CpiTimeLong(new Date()));
        enquiry.setPlaceId(1L);
        enquiry.setPeriodId(1L);
        enquiry.setCreator(USER);
        enquiry.setEnquirySttId(1L);
        enquiry.setIsActive(1);
        enquiry.setStartTime(enquiry.getCreateTime());
        CpiResult priced = new CpiResult();
        priced.setItemId(1L);
        priced.setUnitId(1L);
        priced.setAmount(BigDecimal.ONE);
        priced.setPrice(new BigDecimal("17000"));
        priced.setIsActive(1);
        // Started, priced, then finished: the way ProductInputActivity queues the enquiry.
        enquiry = service.insertCpiEnquiryWithResults(enquiry, Collections.singletonList(priced), true);
        enquiry.setFinishTime(CommonUtil.date2CpiTimeLong(new Date()));
        enquiry.setIsTemporary(0);
        service.updateCpiEnquiry(enquiry, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        MainActivity activity = controller.get();
        assertEquals(R.drawable.ic_notifications_active, bellIcon(activity));

        syncByBell(activity);

        String mobileCode = enquiry.getMobileCode();
        CpiEnquiry stored = CpiEnquiryDao.getInstance(context).getById(mobileCode);
        assertNotNull(stored.getId());
        assertEquals(server.rows("CpiEnquiry").get(0).get("ENQUIRY_CODE").getAsString(), stored.getEnquiryCode());
        assertEquals(mobileCode, server.rows("CpiEnquiry").get(0).get("MOBILE_CODE").getAsString());
        assertEquals(1, server.rows("CpiResult").size());
        CpiResult result = service.getCpiResultsByEnquiry(mobileCode).get(0);
        assertEquals(stored.getId(), result.getEnquiryId());
        assertEquals(R.drawable.ic_notifications_none, bellIcon(activity));

        // A checker's rejection corrected on ResultActivity, back on the main screen.
        result.setPrice(new BigDecimal("18000"));
        service.updateCpiResult(result, false);
        controller.pause().resume();
        assertEquals(R.drawable.ic_notifications_active, bellIcon(activity));

        syncByBell(activity);

        JsonObject uploaded = server.rows("CpiResult").get(0);
        assertEquals(18000, uploaded.get("PRICE").getAsInt());
        assertEquals(uploaded.get("MODIFY_TIME").getAsLong(),
                service.getCpiResultsByEnquiry(mobileCode).get(0).getModifyTime().longValue());
        assertEquals(0, service.countWaitingData());
        assertEquals(R.drawable.ic_notifications_none, bellIcon(activity));
    }
}
