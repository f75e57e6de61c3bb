/*
 * Checks the notification list screen. Opened from the phone drawer, it loads the server's
 * notifications, shows them newest first with formatted times, and records the newest time as
 * seen. When the server refuses the request, it shows nothing and leaves the seen time alone.
 * rowText lays the RecyclerView out before reading a row, because findViewHolderForAdapterPosition
 * returns null for rows that have not been laid out.
 */
package com.bradebex.cpimanager.activity.mobile;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bradebex.cpimanager.CpiTestCase;
import com.bradebex.cpimanager.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.bradebex.cpimanager.activity.mobile.MobileMainActivityTest.openMain;
import static com.bradebex.cpimanager.activity.mobile.MobileMainActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MobileMessageActivityTest extends CpiTestCase {

    private static String rowText(RecyclerView list, int position, int id) {
        layOut(list);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerOpensTheNotificationsNewestFirstAndRecordsTheNewest() throws Exception {
        MobileMainActivity main = openMain(context, login(USER, PASSWORD));
        // Setting -1 after openMain, which stored Long.MAX_VALUE, means the value found after
        // loading can only have been written by the list screen.
        prefs(context).edit().putLong("PREF_LAST_NOTIFY", -1).commit();
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_message));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MobileMessageActivity.class.getName(), intent.getComponent().getClassName());

        RecyclerView list = (RecyclerView) Robolectric.buildActivity(MobileMessageActivity.class, intent)
                .setup().get().findViewById(R.id.rvMessage);
        // Loading is asynchronous, so the test waits for both rows before reading them.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Đề nghị điều tra viên đồng bộ dữ liệu trước 17h ngày 10/12/2026.", rowText(list, 0, R.id.txtContent));
        assertEquals("09h00 05/12/2026", rowText(list, 0, R.id.txtTime));
        assertEquals("07h00 01/12/2026", rowText(list, 1, R.id.txtTime));
        assertEquals(20261205090000L, prefs(context).getLong("PREF_LAST_NOTIFY", -1));
    }

    @Test
    public void refusedRequestLeavesAnEmptyListAndTheLastSeenTime() throws Exception {
        login(USER, PASSWORD);
        server.expireTokens();
        // The activity is built with no intent after expireTokens. It must leave the list empty
        // and must not write PREF_LAST_NOTIFY, so the -1 default is still read back.
        RecyclerView list = (RecyclerView) Robolectric.buildActivity(MobileMessageActivity.class)
                .setup().get().findViewById(R.id.rvMessage);
        runLooperFor(1000);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(-1, prefs(context).getLong("PREF_LAST_NOTIFY", -1));
    }
}
