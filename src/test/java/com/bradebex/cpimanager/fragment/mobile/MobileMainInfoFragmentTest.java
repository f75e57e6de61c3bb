/*
 * Checks the count cards on the first page of MobileMainActivity's pager. With two enquiries
 * added, the cards must read one place, two enquiries, one locked and one open. A tap on the
 * locked card must move the pager to its second page and expand only list group 1. A tap on the
 * place card then expands only group 0. Last, a third enquiry is added, a finished sync is
 * reported and the cards' view is rebuilt to read the new enquiry count.
 */
package com.bradebex.cpimanager.fragment.mobile;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;

import com.bradebex.cpimanager.CpiTestCase;
import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.activity.mobile.MobileMainActivity;

import org.junit.Test;

import static com.bradebex.cpimanager.activity.mobile.MobileMainActivityTest.addEnquiry;
import static com.bradebex.cpimanager.activity.mobile.MobileMainActivityTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MobileMainInfoFragmentTest extends CpiTestCase {

    @Test
    public void cardsCountPlacesAndEnquiriesAndATapOpensItsGroup() throws Exception {
        Intent main = login(USER, PASSWORD);
        addEnquiry(context, 1, 1);
        addEnquiry(context, 2, 0);
        MobileMainActivity activity = openMain(context, main);
        assertEquals("1", text(activity, R.id.txtPlaceCount));
        assertEquals("2", text(activity, R.id.txtEnquiryCount));
        assertEquals("1", text(activity, R.id.txtLockCount));
        assertEquals("1", text(activity, R.id.txtOpenCount));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.mainViewPager);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.exListMain);
        assertEquals(0, pager.getCurrentItem());
        activity.findViewById(R.id.cardLockCount).performClick();
        // The lock card's page change is checked only after the main looper runs its queued work.
        // The place-card tap below is asserted without idling, so its expansion must happen within
        // the click itself.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(list.isGroupExpanded(1));
        assertFalse(list.isGroupExpanded(0));
        activity.findViewById(R.id.cardPlaceCount).performClick();
        assertTrue(list.isGroupExpanded(0));
        assertFalse(list.isGroupExpanded(1));

        // A count set while the cards show is shown again when their view is made anew.
        addEnquiry(context, 3, 1);
        activity.onSyncComplete();
        // The tag has the android:switcher:<pager id>:<position> form that FragmentPagerAdapter
        // gives its pages, and position 0 is the cards page.
        Fragment cards = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":0");
        // commitNow runs each transaction at once, so the view is destroyed and recreated before
        // the assertion reads the count.
        activity.getSupportFragmentManager().beginTransaction().detach(cards).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(cards).commitNow();
        assertEquals("3", text(activity, R.id.txtEnquiryCount));
    }
}
