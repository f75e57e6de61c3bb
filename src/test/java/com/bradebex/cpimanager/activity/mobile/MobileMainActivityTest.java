/*
 * Exercises the phone main screen against the inherited server fixture: choosing the survey month
 * and period, searching the place lists, offering new notifications, resetting data, logging out,
 * timed sync and the notify action. Most tests log in first, then seed the preferences, then build
 * the activity, because the screen reads the chosen month, period and last-seen notification time
 * as it starts. prefs, openMain and addEnquiry are public and static so other tests can reuse
 * them. They set the same preferences and store enquiries through CpiService.
 */
package com.bradebex.cpimanager.activity.mobile;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.bradebex.cpimanager.CpiTestCase;
import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.activity.LoginActivity;
import com.bradebex.cpimanager.common.GlobalApplication;
import com.bradebex.cpimanager.dao.CpiService;
import com.bradebex.cpimanager.entity.CpiEnquiry;
import com.bradebex.cpimanager.entity.CpiPlace;
import com.bradebex.cpimanager.entity.CpiResult;
import com.bradebex.cpimanager.syn.SyncDataOffline;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MobileMainActivityTest extends CpiTestCase {
    /**
     * The toast text the tests wait for after each sync; because it is compared as a literal, any
     * change to the app's wording makes every such wait time out.
     */
    private static final String SYNC_DONE = "Đồng bộ dữ liệu thành công.";

    /**
     * The screen keeps its month, period, last-notification time and sync interval in this
     * preference file.
     */
    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("CPI", Context.MODE_PRIVATE);
    }

    /** The phone main screen with month 12/2026 and period "Kỳ 1" chosen and the notifications seen. */
    public static MobileMainActivity openMain(Context context, Intent main) {
        // A last-notification time of Long.MAX_VALUE makes every server notification count as
        // seen, so no notification dialog covers the screen. The month and period keys hold id 1,
        // which the period dialog would otherwise store.
        prefs(context).edit().putLong("PREF_CURRENT_EMONTH", 1).putLong("PREF_CURRENT_PERIOD", 1)
                .putLong("PREF_LAST_NOTIFY", Long.MAX_VALUE).commit();
        return Robolectric.buildActivity(MobileMainActivity.class, main).setup().get();
    }

    /** An enquiry of the user at the place in period 1, stored as Start stores it (temporary, no history). */
    public static CpiEnquiry addEnquiry(Context context, long placeId, int isActive) {
        CpiEnquiry enquiry = new CpiEnquiry();
        enquiry.setPlaceId(placeId);
        enquiry.setPeriodId(1L);
        enquiry.setCreator(USER);
        enquiry.setIsActive(isActive);
        // The create time is a yyyyMMddHHmmss number, the same form as PREF_LAST_NOTIFY.
        enquiry.setCreateTime(20261210080000L);
        // The empty result list stores the enquiry without any prices.
        return new CpiService(context).insertCpiEnquiryWithResults(enquiry, new ArrayList<CpiResult>(), true);
    }

    @Test
    public void periodIsForcedWhenNoneIsSavedThenSavedAndRestored() throws Exception {
        Intent main = login(USER, PASSWORD);
        // Only the notification time is seeded, so no period is saved and the screen has to force
        // a choice.
        prefs(context).edit().putLong("PREF_LAST_NOTIFY", Long.MAX_VALUE).commit();
        ActivityController<MobileMainActivity> controller = Robolectric.buildActivity(MobileMainActivity.class, main).setup();
        // The forced period dialog cannot be cancelled, unlike the one opened later from the menu.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        // Confirming with nothing selected is refused: a toast appears, the period stays unset
        // (the -1 default) and the dialog stays up.
        clickDialogButton(BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.lbl_force_select_period), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, prefs(context).getLong("PREF_CURRENT_PERIOD", -1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The lists are read only after a pause and resume, so the forced dialog must still be the
        // latest one then.
        controller.pause().resume();
        ListView months = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstEMonth);
        ListView periods = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstPeriod);
        // performItemClick with a null view selects by adapter position; position 0 in each list
        // is stored as id 1.
        months.performItemClick(null, 0, 0);
        periods.performItemClick(null, 0, 0);
        clickDialogButton(BUTTON_POSITIVE);
        assertEquals(1, prefs(context).getLong("PREF_CURRENT_EMONTH", -1));
        assertEquals(1, prefs(context).getLong("PREF_CURRENT_PERIOD", -1));
        assertEquals(" [MỞ] - KỲ 1 THÁNG 12/2026", text(controller.get(), R.id.txtTotalInfo));
        // 3 is the place count the fixture data gives for period 1 with no enquiry stored.
        assertEquals("3", text(controller.get(), R.id.txtPlaceCount));

        shadowOf(controller.get()).clickMenuItem(R.id.action_select_cycle);
        // Opened from the menu, the same dialog is cancelable. Position 1 picks the second period,
        // which is stored as id 2.
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstPeriod)).performItemClick(null, 1, 1);
        clickDialogButton(BUTTON_POSITIVE);
        assertEquals(2, prefs(context).getLong("PREF_CURRENT_PERIOD", -1));

        // A month tap asks for a period of that month again; Cancel undoes the taps.
        ShadowToast.reset();
        shadowOf(controller.get()).clickMenuItem(R.id.action_select_cycle);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstEMonth)).performItemClick(null, 0, 0);
        // A month tap clears the period choice, so OK is refused with the same toast as on the
        // first start; the reset above shows the toast is new.
        clickDialogButton(BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.lbl_force_select_period), ShadowToast.getTextOfLatestToast());
        shadowOf(controller.get()).clickMenuItem(R.id.action_select_cycle);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstPeriod)).performItemClick(null, 0, 0);
        // Cancel after a period tap keeps the saved period at 2. The choice survives the pause and
        // resume, and period 2 shows as locked.
        clickDialogButton(BUTTON_NEGATIVE);
        controller.pause().resume();
        assertEquals(" [ĐÃ KHÓA] - KỲ 2 THÁNG 12/2026", text(controller.get(), R.id.txtTotalInfo));
        assertEquals(2, prefs(context).getLong("PREF_CURRENT_PERIOD", -1));

        ShadowDialog.reset();
        ActivityController<MobileMainActivity> again = Robolectric.buildActivity(MobileMainActivity.class, main).setup();
        // With a period already saved, a fresh screen shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(" [ĐÃ KHÓA] - KỲ 2 THÁNG 12/2026", text(again.get(), R.id.txtTotalInfo));
        // Recreated (e.g. turned), the screen fills the pages the fragment manager restores.
        again.recreate();
        assertEquals(" [ĐÃ KHÓA] - KỲ 2 THÁNG 12/2026", text(again.get(), R.id.txtTotalInfo));
    }

    @Test
    public void searchFiltersBothListsByCodeOrNameAndEmptyTextClearsIt() throws Exception {
        Intent main = login(USER, PASSWORD);
        // The enquiry at place 1 moves it into group 1 of the expandable list, leaving two places
        // in group 0.
        addEnquiry(context, 1, 1);
        prefs(context).edit().putLong("PREF_CURRENT_EMONTH", 1).putLong("PREF_CURRENT_PERIOD", 1)
                .putLong("PREF_LAST_NOTIFY", Long.MAX_VALUE).commit();
        ActivityController<MobileMainActivity> controller = Robolectric.buildActivity(MobileMainActivity.class, main).setup();
        MobileMainActivity activity = controller.get();
        ExpandableListAdapter lists = ((ExpandableListView) activity.findViewById(R.id.exListMain)).getExpandableListAdapter();

        // Names match without regard to case: "hôm" finds only place 1, in group 1, and the title
        // shows the search text upper-cased.
        search(activity, "hôm");
        assertEquals(0, lists.getChildrenCount(0));
        assertEquals(1, lists.getChildrenCount(1));
        assertEquals("Tìm: HÔM", activity.getSupportActionBar().getTitle());
        // Place codes match as well, again without regard to case.
        search(activity, "hn-003");
        assertEquals(1, lists.getChildrenCount(0));
        assertEquals("HN-003", ((CpiPlace) lists.getChild(0, 0)).getPlaceCode());
        assertEquals(0, lists.getChildrenCount(1));
        // Empty text restores both groups (2 and 1) and the default title.
        search(activity, "");
        assertEquals(2, lists.getChildrenCount(0));
        assertEquals(1, lists.getChildrenCount(1));
        assertEquals("Hà Nội", activity.getSupportActionBar().getTitle());

        // Back on the screen (from a place, say), the search is gone from the lists and the cards.
        search(activity, "hôm");
        // lists was taken before the resume, so these checks pass only if the screen refills that
        // same adapter instead of setting a new one.
        controller.pause().resume();
        assertEquals(2, lists.getChildrenCount(0));
        assertEquals("2", text(activity, R.id.txtPlaceCount));
        assertEquals("Hà Nội", activity.getSupportActionBar().getTitle());
    }

    /**
     * Opens the search dialog from the action bar, types into it and confirms; a test clears the
     * filter by passing empty text.
     */
    private static void search(MobileMainActivity activity, String text) {
        shadowOf(activity).clickMenuItem(R.id.action_search);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtSearch)).setText(text);
        clickDialogButton(BUTTON_POSITIVE);
    }

    @Test
    public void newerNotificationOnResumeOffersTheMessagesOnce() throws Exception {
        Intent main = login(USER, PASSWORD);
        // A last-seen time older than the server's newest notification makes the screen offer the
        // messages when it starts.
        prefs(context).edit().putLong("PREF_CURRENT_EMONTH", 1).putLong("PREF_CURRENT_PERIOD", 1)
                .putLong("PREF_LAST_NOTIFY", 20261201070000L).commit();
        ActivityController<MobileMainActivity> controller = Robolectric.buildActivity(MobileMainActivity.class, main).setup();
        // The check runs off the main thread, so the test waits for the dialog. By then the newest
        // notification time has already been stored.
        waitFor(() -> latestDialogText().contains("Thông báo mới"));
        assertEquals(20261205090000L, prefs(context).getLong("PREF_LAST_NOTIFY", -1));
        // Confirming opens the message list screen.
        clickDialogButton(BUTTON_POSITIVE);
        assertEquals(MobileMessageActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        ShadowDialog.reset();
        // The newest time was stored before the dialog appeared, so on resume nothing is newer and
        // no dialog comes back, even after runLooperFor gives background work time.
        controller.pause().resume();
        runLooperFor(1000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void resetDataWipesAndDownloadsAgainAndLogoutEndsTheSession() throws Exception {
        Intent main = login(USER, PASSWORD);
        addEnquiry(context, 1, 1);
        MobileMainActivity activity = openMain(context, main);
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        CpiService service = new CpiService(context);

        // The drawer handler is called directly with the menu item instead of through a tap on the
        // drawer.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_reset_data));
        assertTrue(latestDialogText().contains(context.getString(R.string.title_reset_data)));
        // Confirming wipes the local enquiries, downloads the three places again and clears the
        // chosen period back to -1.
        clickDialogButton(BUTTON_POSITIVE);
        waitFor(() -> SYNC_DONE.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, service.getCpiEnquiryByUserAndPeriod(USER, 1L).size());
        assertEquals(3, service.getNotDoneCpiPlacesByUser(USER, 1, 1).size());
        assertEquals(-1, prefs(context).getLong("PREF_CURRENT_PERIOD", -1));

        // The same when the token has to be renewed first.
        addEnquiry(context, 1, 1);
        server.expireTokens();
        // The reset makes sure the wait below cannot be met by the toast from the first reset.
        ShadowToast.reset();
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_reset_data));
        clickDialogButton(BUTTON_POSITIVE);
        waitFor(() -> SYNC_DONE.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, service.getCpiEnquiryByUserAndPeriod(USER, 1L).size());

        // Logout finishes the screen, starts the login screen, empties the token and removes the
        // places, so the user has none left for period 1.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_logout));
        clickDialogButton(BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", GlobalApplication.getSessionManager().getTokenCode(context));
        assertEquals(0, service.getNotDoneCpiPlacesByUser(USER, 1, 1).size());
    }

    @Test
    public void timedSyncRunsOnlyWithAPositiveInterval() throws Exception {
        Intent main = login(USER, PASSWORD);
        ShadowToast.reset();
        // An interval of -1 turns the timed sync off: over twenty idled hours no sync starts and
        // no toast appears.
        prefs(context).edit().putInt("TimeSynchronization", -1).commit();
        ActivityController<MobileMainActivity> none = Robolectric.buildActivity(MobileMainActivity.class, main).setup();
        for (int i = 0; i < 20; i++) {
            // idleFor advances the main looper's clock and runs every post that falls due within
            // the hour.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
            runLooperFor(50);
            assertFalse(SyncDataOffline.isProcess);
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        // Choosing an interval again brings the timed sync back within that interval.
        NavigationView nav = (NavigationView) none.get().findViewById(R.id.nav_view);
        none.get().onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_config));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog config = ((DialogFragment) none.get().getFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((Spinner) config.findViewById(R.id.spTimeSyn)).setSelection(8);
        config.findViewById(R.id.ibSave).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor(() -> SYNC_DONE.equals(ShadowToast.getTextOfLatestToast()));
        // The first screen is destroyed before the next part, so the toast that part waits for has
        // to come from the new screen.
        none.pause().stop().destroy();
        ShadowToast.reset();

        // With interval 1, 50 seconds bring no sync and 10 more seconds do, which puts the first
        // timed run between 50 and 60 seconds after start.
        prefs(context).edit().putInt("TimeSynchronization", 1).commit();
        Robolectric.buildActivity(MobileMainActivity.class, main).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        runLooperFor(300);
        assertNull(ShadowToast.getTextOfLatestToast());
        // On screen, an expired token is renewed before the timed sync.
        server.expireTokens();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> SYNC_DONE.equals(ShadowToast.getTextOfLatestToast()));
    }


    /** The notify action syncs; with a dead renew code it ends the session and relaunches the launcher. */
    @Test
    public void notifyActionSyncsOrEndsExpiredSession() throws Exception {
        final MobileMainActivity activity = openMain(context, login(USER, PASSWORD));

        // The notify menu item starts a sync, and its toast ends the wait.
        shadowOf(activity).clickMenuItem(R.id.action_notify);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SYNC_DONE.equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // With tokens expired and a renew code the server does not accept, renewal fails. The
        // screen then empties the token, shows the session toast, clears the sync flag and starts
        // the login screen.
        server.expireTokens();
        GlobalApplication.getSessionManager().setRenewCode("wrong", context);
        shadowOf(activity).clickMenuItem(R.id.action_notify);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GlobalApplication.getSessionManager().getTokenCode(context).isEmpty();
            }
        });
        assertEquals("Phi\u00ean l\u00e0m vi\u1ec7c \u0111\u00e3 h\u1ebft hi\u1ec7u l\u1ef1c, vui l\u00f2ng \u0111\u0103ng nh\u1eadp l\u1ea1i.",
                ShadowToast.getTextOfLatestToast());
        // isProcess is static and so outlives the screen; a failed renewal must still leave it
        // false.
        assertEquals(false, SyncDataOffline.isProcess);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
