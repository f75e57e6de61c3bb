/*
 * Tests the offline sync interval dialog on the main screen under the sw600dp qualifier, and how
 * the chosen value drives SyncDataService. openConfig selects nav_config and returns the dialog of
 * the fragment tagged "dialog". serviceTimer creates the service, reads its private timerSyncObj
 * field by reflection, then destroys it. Picking spinner position 3 stores 60 under
 * TimeSynchronization, and a new service then has a timer; picking position 0 stores -1, and a new
 * service has none.
 */
package com.bradebex.cpimanager.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.widget.Spinner;

import com.bradebex.cpimanager.CpiTestCase;
import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.activity.MainActivity;
import com.bradebex.cpimanager.syn.SyncDataService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@Config(qualifiers = "sw600dp")
public class ConfigSynDataOfflineDialogFragmentTest extends CpiTestCase {

    /** Opens nav_config on the main screen and returns the interval spinner's dialog. */
    private static Dialog openConfig(MainActivity activity) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_config));
        activity.getFragmentManager().executePendingTransactions();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    /** The timer a freshly created SyncDataService set up, or null; the service is then stopped. */
    private static Object serviceTimer() throws Exception {
        // Only create is run, so the timer read is the one the service set up on creation.
        ServiceController<SyncDataService> service = Robolectric.buildService(SyncDataService.class).create();
        Field timer = SyncDataService.class.getDeclaredField("timerSyncObj");
        timer.setAccessible(true);
        Object value = timer.get(service.get());
        // The service is destroyed after the read so that each call works on its own instance.
        service.destroy();
        return value;
    }

    @Test
    public void chosenIntervalIsStoredAndDrivesTheSyncService() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, login(USER, PASSWORD)).setup().get();
        Dialog dialog = openConfig(activity);
        Spinner interval = (Spinner) dialog.findViewById(R.id.spTimeSyn);
        // Before any save the spinner selects the entry keyed 30.
        assertEquals(30, ((SimplePickItem<Integer, String>) interval.getSelectedItem()).getKey().intValue());

        // Position 3 holds the entry keyed 60, as the stored value below shows.
        interval.setSelection(3);
        dialog.findViewById(R.id.ibSave).performClick();

        assertEquals(60, context.getSharedPreferences("CPI", Context.MODE_PRIVATE).getInt("TimeSynchronization", 0));
        assertEquals(activity.getString(R.string.config_timesyn_success), ShadowToast.getTextOfLatestToast());
        assertNotNull(serviceTimer());

        dialog = openConfig(activity);
        interval = (Spinner) dialog.findViewById(R.id.spTimeSyn);
        // Reopening the dialog selects the saved 60, so the stored value is read back into the
        // spinner.
        assertEquals(60, ((SimplePickItem<Integer, String>) interval.getSelectedItem()).getKey().intValue());
        interval.setSelection(0);
        dialog.findViewById(R.id.ibSave).performClick();

        // Position 0 stores -1, and with that value a new service sets up no timer.
        assertEquals(-1, context.getSharedPreferences("CPI", Context.MODE_PRIVATE).getInt("TimeSynchronization", 0));
        assertNull(serviceTimer());
    }
}
