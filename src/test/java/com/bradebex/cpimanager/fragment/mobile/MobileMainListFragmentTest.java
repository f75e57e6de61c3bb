/*
 * Checks the place and enquiry list of MobileMainActivity against a faked GPS fix. Place distances
 * stay empty until the main looper has run for a while. Then the first place shows its distance,
 * the second stays empty, and a lost fix ends in a toast. Item taps must open
 * MobileProductInputActivity, with ARG_TYPE and ARG_DATA describing the tapped place or enquiry.
 * fixAt sets the shadow LocationManager's last known GPS position.
 */
package com.bradebex.cpimanager.fragment.mobile;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.bradebex.cpimanager.CpiTestCase;
import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.activity.mobile.MobileMainActivity;
import com.bradebex.cpimanager.activity.mobile.MobileProductInputActivity;
import com.bradebex.cpimanager.entity.CpiEnquiry;
import com.bradebex.cpimanager.entity.CpiPlace;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.bradebex.cpimanager.activity.mobile.MobileMainActivityTest.addEnquiry;
import static com.bradebex.cpimanager.activity.mobile.MobileMainActivityTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MobileMainListFragmentTest extends CpiTestCase {

    /** Makes the shadow GPS report this last-known position (none when latitude is null). */
    public static void fixAt(Context context, Double latitude, double longitude) {
        // With a null latitude no Location is built and longitude is ignored, so the provider
        // reports no last known position.
        Location location = latitude == null ? null : new Location(LocationManager.GPS_PROVIDER);
        if (location != null) {
            location.setLatitude(latitude);
            location.setLongitude(longitude);
        }
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void placesGetTheirGpsDistanceAndRowsOpenTheSurveyScreen() throws Exception {
        Intent main = login(USER, PASSWORD);
        CpiEnquiry enquiry = addEnquiry(context, 2, 1);
        fixAt(context, 21.0390, 105.849886);
        MobileMainActivity activity = openMain(context, main);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.exListMain);
        ExpandableListAdapter lists = list.getExpandableListAdapter();
        CpiPlace place1 = (CpiPlace) lists.getChild(0, 0);
        assertEquals("HN-001", place1.getPlaceCode());
        // Right after the activity opens the distance is still empty. It is filled only once the
        // looper has run the 5 simulated seconds below.
        assertEquals("", place1.getPlaceDistance());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("2.6 km", ((CpiPlace) lists.getChild(0, 0)).getPlaceDistance());
        assertEquals("HN-003", ((CpiPlace) lists.getChild(0, 1)).getPlaceCode());
        assertEquals("", ((CpiPlace) lists.getChild(0, 1)).getPlaceDistance());
        fixAt(context, null, 0);
        // Clearing the fix and letting 5 simulated minutes pass must end in the toast saying the
        // position could not be determined.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("Không xác định được vị trí", ShadowToast.getTextOfLatestToast());

        list.expandGroup(0);
        // Flat positions count group headers. With group 0 expanded, position 0 is its header and
        // position 1 its first child, HN-001.
        list.performItemClick(null, 1, 0);
        // getNextStartedActivity takes the oldest started intent off the shadow's queue, so the
        // second call below gets the enquiry's intent.
        Intent survey = shadowOf(activity).getNextStartedActivity();
        assertEquals(MobileProductInputActivity.class.getName(), survey.getComponent().getClassName());
        assertEquals(MobileProductInputActivity.TYPE_PLACE, survey.getIntExtra("ARG_TYPE", -1));
        assertEquals("HN-001", ((CpiPlace) survey.getSerializableExtra("ARG_DATA")).getPlaceCode());
        list.collapseGroup(0);
        list.expandGroup(1);
        // With group 0 collapsed and group 1 expanded, positions 0 and 1 are the two headers, and
        // position 2 is group 1's first child, the added enquiry.
        list.performItemClick(null, 2, 0);
        survey = shadowOf(activity).getNextStartedActivity();
        assertEquals(MobileProductInputActivity.TYPE_ENQUIRY, survey.getIntExtra("ARG_TYPE", -1));
        assertEquals(enquiry.getMobileCode(), ((CpiEnquiry) survey.getSerializableExtra("ARG_DATA")).getMobileCode());
    }
}
