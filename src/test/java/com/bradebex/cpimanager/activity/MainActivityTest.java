/*
 * Exercises the tablet MainActivity, forced to sw600dp for every test, after a real login against
 * the test server. The tests cover choosing a month and period, the place and enquiry lists with
 * distances, counters and icons, and the map screen. They also cover reset and logout from the
 * drawer and syncs started by the bell. Helpers tap list rows and dialog buttons, lay out fragment
 * RecyclerViews so their rows bind, and write the chosen month and period straight into the CPI
 * preferences. Each test logs in first, because the main screen is opened with the intent that the
 * login screen starts.
 */
package com.bradebex.cpimanager.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.bradebex.cpimanager.CpiTestCase;
import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.common.GlobalApplication;
import com.bradebex.cpimanager.dao.BaseDao;
import com.bradebex.cpimanager.dao.CpiEnquiryDao;
import com.bradebex.cpimanager.dao.CpiService;
import com.bradebex.cpimanager.dao.LogSynDao;
import com.bradebex.cpimanager.entity.CpiEnquiry;
import com.bradebex.cpimanager.entity.CpiPeriod;
import com.bradebex.cpimanager.entity.CpiPlace;
import com.bradebex.cpimanager.entity.CpiResult;
import com.bradebex.cpimanager.entity.CpiUserPlace;
import com.bradebex.cpimanager.entity.LogSyn;
import com.bradebex.cpimanager.fragment.EnquiryFragment;
import com.bradebex.cpimanager.fragment.PlaceFragment;
import com.bradebex.cpimanager.syn.SyncDataOffline;
import com.bradebex.cpimanager.util.CommonUtil;
import com.google.android.gms.maps.MapView;
import com.google.gson.JsonObject;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "sw600dp")
public class MainActivityTest extends CpiTestCase {

    /**
     * Runs everything already posted to the main looper, including dialog-button handlers and
     * network callbacks delivered there.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(MainActivity a, int id) {
        return text(a.findViewById(R.id.drawer_layout), id);
    }

    /**
     * performItemClick needs a row view, so the adapter builds a fresh one for the position; the
     * item id passed is the position as well.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Presses OK, then idles the looper so whatever the button posted has run before the caller
     * checks anything.
     */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Gives the resource id the ImageView's drawable was created from, so icons can be compared
     * with R.drawable ids.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The rows of the list of the given tab's fragment, laid out. */
    private static RecyclerView list(MainActivity a, Class<? extends Fragment> tab) {
        // Fragments are found by class among those the fragment manager holds. If the tab's
        // fragment is absent, the test fails with its class name.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                RecyclerView rv = (RecyclerView) f.getView().findViewById(R.id.listRv);
                // A fixed 1000 x 3000 px layout makes the RecyclerView create view holders for its
                // rows; without a layout, findViewHolderForAdapterPosition returns null.
                rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
                rv.layout(0, 0, 1000, 3000);
                return rv;
            }
        }
        throw new AssertionError(tab.getSimpleName());
    }

    private void choosePeriod(long emonthId, long periodId) {
        // Writes the same keys the period dialog stores. The main screen then opens with this
        // month and period already chosen and asks nothing.
        context.getSharedPreferences("CPI", Context.MODE_PRIVATE).edit()
                .putLong("PREF_CURRENT_EMONTH", emonthId).putLong("PREF_CURRENT_PERIOD", periodId).commit();
    }

    /** An enquiry of the user at place 1 in period 1, stored as the survey screen stores it. */
    private void surveyPlace1(boolean temporary) {
        CpiEnquiry e = new CpiEnquiry();
        e.setPlaceId(1L);
        e.setPeriodId(1L);
        e.setCreator(USER);
        e.setIsActive(1);
        e.setCreateTime(20261205090000L);
        // With temporary true the enquiry is stored as started, with false as finished but not yet
        // uploaded. No results are attached.
        new CpiService(context).insertCpiEnquiryWithResults(e, new ArrayList<CpiResult>(), temporary);
    }

    @Test
    public void monthAndPeriodMustBeChosenAndAreKept() throws Exception {
        Intent main = login(USER, PASSWORD);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // With no month or period stored, the screen opens a dialog that can't be cancelled and
        // whose Cancel button is hidden.
        AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(forced.isShowing());
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Choosing only a month and pressing OK is refused with a toast, and no period is stored.
        // The -1 is the default given to getLong, so the key is still unset.
        tap((ListView) forced.findViewById(R.id.lstEMonth), 0);
        ok(forced);
        assertEquals(context.getString(R.string.lbl_force_select_period), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, context.getSharedPreferences("CPI", Context.MODE_PRIVATE).getLong("PREF_CURRENT_PERIOD", -1));
        // A sync that ends while nothing is chosen leaves the lists alone.
        syncByBell(a);

        // Each pass picks the first month and the period at index 0 or 1, then checks the header
        // text for that period.
        String[] expected = {"KỲ 1 THÁNG 12/2026 (MỞ)", "KỲ 2 THÁNG 12/2026 (ĐÃ KHÓA)"};
        for (int period = 0; period < 2; period++) {
            a.findViewById(R.id.btnSelectPeriod).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Opened from the button, the dialog shows Cancel, unlike the forced dialog at
            // startup.
            assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            tap((ListView) dialog.findViewById(R.id.lstEMonth), 0);
            tap((ListView) dialog.findViewById(R.id.lstPeriod), period);
            ok(dialog);
            assertEquals(expected[period], text(a, R.id.txtTotalInfo));
        }

        // A month tap asks for a period of that month again; Cancel undoes the taps, also in the
        // period a place opens in.
        ShadowToast.reset();
        a.findViewById(R.id.btnSelectPeriod).performClick();
        tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstEMonth), 0);
        ok((AlertDialog) ShadowDialog.getLatestDialog());
        // A month tap alone clears the period choice for that dialog, so OK is refused again with
        // the same toast.
        assertEquals(context.getString(R.string.lbl_force_select_period), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btnSelectPeriod).performClick();
        tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstPeriod), 0);
        // Cancel after a period tap restores the earlier choice. The header still shows the second
        // period, the place opens in period 2, and the stored ids stay 1 and 2.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(expected[1], text(a, R.id.txtTotalInfo));
        list(a, PlaceFragment.class).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutMainPlace).performClick();
        // The place screen receives the period through the PARAM_INTENT_PERIOD extra, so this
        // checks the restored choice reaches it.
        assertEquals(2L, ((CpiPeriod) shadowOf(a).getNextStartedActivity().getSerializableExtra("PARAM_INTENT_PERIOD")).getId().longValue());
        assertEquals(1, context.getSharedPreferences("CPI", Context.MODE_PRIVATE).getLong("PREF_CURRENT_EMONTH", -1));
        assertEquals(2, context.getSharedPreferences("CPI", Context.MODE_PRIVATE).getLong("PREF_CURRENT_PERIOD", -1));

        // Opened again, the screen restores the choice and asks nothing.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // A new instance on the same intent reads the stored choice. An unchanged count of shown
        // dialogs proves no dialog was opened.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(expected[1], text(again, R.id.txtTotalInfo));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void listsPlacesWithDistanceAndEnquiriesWithCountersAndIcons() throws Exception {
        // Three enquiries of place 1 already on the server: locked, open with a rejected result, open.
        String enquiry = "{'ID':%d,'MOBILE_CODE':'m%d','ENQUIRY_CODE':'PDT00000%d','PLACE_ID':1,'PERIOD_ID':1,"
                + "'CREATOR':'dtv01','IS_ACTIVE':%d,'CREATE_TIME':20261203080000,'MODIFY_TIME':2026120308000%d}";
        // The seed file is copied with its empty CpiEnquiry and CpiResult arrays replaced. The
        // format arguments are the id, the mobile-code digit, the code digit, IS_ACTIVE and the
        // last MODIFY_TIME digit, and single quotes become double quotes afterwards. The one
        // result belongs to enquiry 2 and has IS_ACTIVE 0.
        String data = new String(Files.readAllBytes(new File("stubs/cpi-data.json").toPath()), StandardCharsets.UTF_8)
                .replace("\"CpiEnquiry\": []", "\"CpiEnquiry\": [" + (String.format(enquiry, 1, 1, 1, 0, 1) + ","
                        + String.format(enquiry, 2, 2, 2, 1, 2) + "," + String.format(enquiry, 3, 3, 3, 1, 3)).replace('\'', '"') + "]")
                .replace("\"CpiResult\": []", "\"CpiResult\": [{\"ID\":1,\"MOBILE_CODE\":\"r1\",\"ENQUIRY_ID\":2,"
                        + "\"ENQUIRY_MOBILE_CODE\":\"m2\",\"ITEM_ID\":1,\"PRICE\":17000,\"IS_ACTIVE\":0,\"MODIFY_TIME\":20261203080001}]");
        // The modified seed goes to a temp file, and serve restarts the server on it before the
        // login downloads it.
        File seed = File.createTempFile("cpi-data", ".json");
        seed.deleteOnExit();
        Files.write(seed.toPath(), data.getBytes(StandardCharsets.UTF_8));
        serve(seed);
        Intent main = login(USER, PASSWORD);
        // And two on the device: started, and finished but not uploaded.
        surveyPlace1(true);
        surveyPlace1(false);
        choosePeriod(1, 1);
        // Location permission, an enabled GPS provider and a last-known fix at this point let the
        // screen measure the distances to the places.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(21.0352);
        here.setLongitude(105.8500);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        MainActivity a = controller.get();
        // The screen measures the distances 5 s after it shows, then every 5 minutes, in one loop
        // however often it resumes, until it is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Pausing and resuming twice must not queue extra refreshes: locationRuns still counts a
        // single pending run.
        controller.pause().resume().pause().resume();
        assertEquals(1, locationRuns(a));

        // Place 1 is surveyed; places 2 (337 m away) and 3 (no coordinates) are left.
        assertEquals("2", text(a, R.id.txtPlaceCount));
        RecyclerView places = list(a, PlaceFragment.class);
        assertEquals(2, places.getAdapter().getItemCount());
        View row2 = places.findViewHolderForAdapterPosition(0).itemView;
        View row3 = places.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Chợ Đồng Xuân (HN-002) (Thành thị)", text(row2, R.id.txtPlaceName));
        // The distance is measured from the fix set above to place 2's stored coordinates. Place 3
        // has no coordinates, so its label keeps only the prefix.
        assertEquals("Khoảng cách: 337 m", text(row2, R.id.txtDistance));
        assertEquals("Tổng số hàng hóa dịch vụ: 2", text(row2, R.id.txtCount));
        assertEquals("Chợ Nỉ (HN-003) (Nông thôn)", text(row3, R.id.txtPlaceName));
        assertEquals("Khoảng cách: ", text(row3, R.id.txtDistance));

        // There are five enquiries, three downloaded and two stored locally. Only the downloaded
        // one with IS_ACTIVE 0 counts as locked, which leaves four open.
        assertEquals("5", text(a, R.id.txtEnquiryCount));
        assertEquals("1", text(a, R.id.txtLockCount));
        assertEquals("4", text(a, R.id.txtOpenCount));
        RecyclerView enquiries = list(a, EnquiryFragment.class);
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < enquiries.getAdapter().getItemCount(); i++) {
            icons.add(icon((ImageView) enquiries.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.imgEnquiryStt)));
        }
        // Sorted because the row order isn't under test. Each of the five enquiries must show a
        // different status icon.
        Collections.sort(icons);
        assertEquals(Arrays.asList(R.drawable.ic_exclamation, R.drawable.ic_job_search, R.drawable.ic_pencil,
                R.drawable.ic_stopwatch, R.drawable.ic_success), icons);
        // Destroying the screen must remove its pending refresh from the main queue.
        controller.pause().stop().destroy();
        assertEquals(0, locationRuns(a));
    }

    /** How many runs of the screen's location refresh wait in the main queue. */
    private static int locationRuns(MainActivity a) throws Exception {
        // Reads the screen's private Runnable by reflection and walks MessageQueue's linked list
        // of messages. It counts the messages whose callback is that same Runnable instance.
        Field runnable = MainActivity.class.getDeclaredField("updateLocationRunnable");
        Field messages = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        runnable.setAccessible(true);
        messages.setAccessible(true);
        next.setAccessible(true);
        int count = 0;
        for (Message m = (Message) messages.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            if (m.getCallback() == runnable.get(a)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void placeOpensOnTheMap() throws Exception {
        Intent main = login(USER, PASSWORD);
        choosePeriod(1, 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        // Recreated (e.g. turned), the screen fills the pages the fragment manager restores.
        controller.recreate();
        MainActivity a = controller.get();
        // Lets the restored fragments receive their data before the rows are counted.
        idle();
        assertEquals(3, list(a, PlaceFragment.class).getAdapter().getItemCount());
        // The navigation icon of the row at position 1 starts MapsActivity with that place in
        // PARAM_INTENT_PLACE.
        list(a, PlaceFragment.class).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgNavigation).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Chợ Đồng Xuân", ((CpiPlace) map.getSerializableExtra("PARAM_INTENT_PLACE")).getPlaceName());

        ActivityController<MapsActivity> m = Robolectric.buildActivity(MapsActivity.class, map).setup();
        assertEquals("Chợ Đồng Xuân", m.get().getSupportActionBar().getTitle());
        // Without Play services (as here) the place's name and coordinates stand in for the map.
        assertEquals("Chợ Đồng Xuân\nPhố Đồng Xuân, Hoàn Kiếm, Hà Nội\n21.038232, 105.849886",
                ((TextView) m.get().findViewById(R.id.txtPlaceInfo)).getText().toString());
        // The screen hands its life cycle on to the map view.
        MapView mapView = mock(MapView.class);
        // The mock replaces the private map view after setup, so only the later life-cycle calls
        // reach it.
        Field field = MapsActivity.class.getDeclaredField("mMapView");
        field.setAccessible(true);
        field.set(m.get(), mapView);
        // Pause, save, stop, low memory and restart must reach onStop, onSaveInstanceState,
        // onLowMemory and onStart on the mock.
        m.pause().saveInstanceState(new Bundle()).stop();
        m.get().onLowMemory();
        m.restart();
        verify(mapView).onStop();
        verify(mapView).onSaveInstanceState(any(Bundle.class));
        verify(mapView).onLowMemory();
        verify(mapView).onStart();

        // A place with no address shows no address line.
        CpiPlace place = (CpiPlace) map.getSerializableExtra("PARAM_INTENT_PLACE");
        place.setAddress(null);
        // A copy of the intent carries the changed place, so the earlier MapsActivity and its
        // intent are unaffected.
        m = Robolectric.buildActivity(MapsActivity.class, new Intent(map).putExtra("PARAM_INTENT_PLACE", place)).setup();
        assertEquals("Chợ Đồng Xuân\n21.038232, 105.849886", ((TextView) m.get().findViewById(R.id.txtPlaceInfo)).getText().toString());
        m.get().onLowMemory();
        m.pause().saveInstanceState(new Bundle()).stop().destroy();
    }

    /**
     * Selects a drawer item through the activity's listener, then confirms the dialog it opens
     * with OK.
     */
    private static void drawer(MainActivity a, int item) {
        NavigationView nav = (NavigationView) a.findViewById(R.id.nav_view);
        a.onNavigationItemSelected(nav.getMenu().findItem(item));
        ok((AlertDialog) ShadowDialog.getLatestDialog());
    }

    @Test
    public void resetEmptiesTheTablesAndDownloadsThemAgain() throws Exception {
        Intent main = login(USER, PASSWORD);
        // Kept to show that the reset neither logs out nor replaces the token.
        String token = GlobalApplication.getSessionManager().getTokenCode(context);
        surveyPlace1(true);
        choosePeriod(1, 1);
        final MainActivity a = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("2", text(a, R.id.txtPlaceCount));

        drawer(a, R.id.nav_reset_data);
        // The reset deletes the local tables and downloads them again. The wait ends once all
        // three places are listed and no sync is running.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "3".equals(text(a, R.id.txtPlaceCount)) && !SyncDataOffline.isProcess;
            }
        });
        assertEquals("0", text(a, R.id.txtEnquiryCount));
        // The locally started enquiry is gone, so the reset really empties the enquiry table
        // rather than only reloading it.
        assertEquals(0, new BaseDao<>(context, CpiEnquiry.class).getAll().size());
        assertEquals(USER, GlobalApplication.getSessionManager().getLoginName(context));
        assertEquals(token, GlobalApplication.getSessionManager().getTokenCode(context));

        // The same when the token has to be renewed first.
        surveyPlace1(true);
        // expireTokens makes the server refuse the current token, so the reset has to renew it
        // first. The wait ends when a progress dialog is showing and the sync is over.
        server.expireTokens();
        drawer(a, R.id.nav_reset_data);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !SyncDataOffline.isProcess);
        assertEquals(0, new BaseDao<>(context, CpiEnquiry.class).getAll().size());
        assertEquals("3", text(a, R.id.txtPlaceCount));
    }

    @Test
    public void logoutClearsDataAndSessionAndReturnsToLogin() throws Exception {
        Intent main = login(USER, PASSWORD);
        choosePeriod(1, 1);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, main).setup().get();

        // Logout is confirmed in a dialog. It then finishes the screen, starts the login screen,
        // clears both codes and empties the tables.
        drawer(a, R.id.nav_logout);
        assertTrue(a.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", GlobalApplication.getSessionManager().getTokenCode(context));
        assertEquals("", GlobalApplication.getSessionManager().getRenewCode(context));
        assertEquals(0, new BaseDao<>(context, CpiPlace.class).getAll().size());
        assertEquals(0, new BaseDao<>(context, CpiUserPlace.class).getAll().size());
        // The current period goes back to -1. Reading with 0 as the default makes an unset key
        // fail this check.
        assertEquals(-1, context.getSharedPreferences("CPI", Context.MODE_PRIVATE).getLong("PREF_CURRENT_PERIOD", 0));
    }

    /** Logs in and returns the tablet main screen's intent, with month 12/2026, period 1 chosen. */
    private Intent loginWithPeriod() throws Exception {
        Intent main = login(USER, PASSWORD);
        choosePeriod(1, 1);
        return main;
    }

    private static MainActivity open(Intent main) {
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Taps the bell and lets the sync it starts run to its end. */
    private static ProgressDialog syncByBell(MainActivity activity) throws Exception {
        // The dialog seen before the tap lets the wait spot the new progress dialog of this sync,
        // so an older progress dialog can't end the wait early.
        final Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.imgNotification).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof ProgressDialog;
            }
        });
        // Then waits until SyncDataOffline.isProcess drops, which marks the end of the sync.
        waitForSync();
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    private static int bellIcon(MainActivity activity) {
        return icon((ImageView) activity.findViewById(R.id.imgNotification));
    }

    @Test
    public void bellSyncsAndReloadsLists() throws Exception {
        Intent main = loginWithPeriod();
        // The places were lost locally: the list is empty until a manual sync downloads them again.
        new BaseDao<>(context, CpiPlace.class).deleteAll();
        // The CpiPlace sync-log row is removed along with the places, and the bell's sync then
        // downloads them again.
        new BaseDao<>(context, LogSyn.class).delete(LogSynDao.getInstance(context).getByTableName("CpiPlace"));
        MainActivity activity = open(main);
        assertEquals("0", text(activity, R.id.txtPlaceCount));

        ProgressDialog progress = syncByBell(activity);

        // The sync's progress dialog is closed when it ends.
        assertFalse(progress.isShowing());
        assertEquals(3, new BaseDao<>(context, CpiPlace.class).getAll().size());
        assertEquals("3", text(activity, R.id.txtPlaceCount));
    }

    private static String latestMessage() {
        // Reads the message text view of the latest dialog; it is used for both the alert and the
        // progress dialogs below.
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
        // With no active network the bell only shows a message and starts no sync. The original
        // network info is put back afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        bell.performClick();
        assertTrue(latestMessage().startsWith("B\u1ea1n c\u1ea7n k\u1ebft n\u1ed1i wifi"));
        shadowOf(cm).setActiveNetworkInfo(network);

        // While isProcess is set, the bell refuses to start a second sync and shows a message
        // instead.
        SyncDataOffline.isProcess = true;
        bell.performClick();
        assertTrue(latestMessage().startsWith("Ti\u1ebfn tr\u00ecnh \u0111\u1ed3ng b\u1ed9"));
        SyncDataOffline.isProcess = false;

        // With the tokens expired, the sync renews them and still completes, closing its progress
        // dialog.
        server.expireTokens();
        assertFalse(syncByBell(activity).isShowing());

        server.expireTokens();
        // A wrong renew code makes the renewal fail. The bell then shows a dialog whose OK clears
        // the session and starts the login screen.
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
        // peek leaves the intent queued instead of consuming it as getNextStartedActivity does.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).peekNextStartedActivity().getComponent().getClassName());
        assertEquals("", GlobalApplication.getSessionManager().getTokenCode(context));
    }

    @Test
    public void finishedEnquiryAndCorrectedResultAreUploaded() throws Exception {
        Intent main = loginWithPeriod();
        CpiService service = new CpiService(context);
        CpiEnquiry enquiry = new CpiEnquiry();
        // Builds the enquiry as the survey screen would, with the start time equal to the creation
        // time and one priced result for item 1.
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
        // REMEMBER_PRICE is left null and is checked after both uploads below.
        priced.setRememberPrice(null);
        priced.setIsActive(1);
        // Started, priced, then finished: the way ProductInputActivity queues the enquiry.
        enquiry = service.insertCpiEnquiryWithResults(enquiry, Collections.singletonList(priced), true);
        enquiry.setFinishTime(CommonUtil.date2CpiTimeLong(new Date()));
        enquiry.setIsTemporary(0);
        // Updating with true after setting the finish time and clearing isTemporary leaves the
        // enquiry waiting for upload, which the active bell confirms.
        service.updateCpiEnquiry(enquiry, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        MainActivity activity = controller.get();
        assertEquals(R.drawable.ic_notifications_active, bellIcon(activity));

        syncByBell(activity);

        String mobileCode = enquiry.getMobileCode();
        // After the upload, the local row found by its mobile code carries the server's id and
        // enquiry code, and its result points at that id.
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
        // Updated with false, the result still counts as waiting: resuming refreshes the bell to
        // active.
        service.updateCpiResult(result, false);
        controller.pause().resume();
        assertEquals(R.drawable.ic_notifications_active, bellIcon(activity));

        syncByBell(activity);

        JsonObject uploaded = server.rows("CpiResult").get(0);
        // The server's only CpiResult row holds the corrected price, so the second sync updated it
        // instead of adding a row.
        assertEquals(18000, uploaded.get("PRICE").getAsInt());
        // The remembered price left empty stays unset through the sync and the correction.
        assertNull(uploaded.get("REMEMBER_PRICE"));
        // The local MODIFY_TIME matches the server's and countWaitingData is 0, so nothing is left
        // to upload and the bell goes back to none.
        assertEquals(uploaded.get("MODIFY_TIME").getAsLong(),
                service.getCpiResultsByEnquiry(mobileCode).get(0).getModifyTime().longValue());
        assertEquals(0, service.countWaitingData());
        assertEquals(R.drawable.ic_notifications_none, bellIcon(activity));
    }
}
