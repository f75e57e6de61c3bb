package com.bradebex.cpimanager.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradebex.cpimanager.CpiTestCase;
import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.fragment.PlaceFragment;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import static org.robolectric.Shadows.shadowOf;

/** Tablet survey screens, reached as the user reaches them: from the rows of the main screen. */
@Config(qualifiers = "sw600dp")
public abstract class SurveyTestCase extends CpiTestCase {
    /** About 10 m from place 1 (Chợ Hôm, DEVIATION_MAX 200 m). */
    protected static final double NEAR_LAT = 21.0154, NEAR_LNG = 105.8508;

    private Intent mainIntent;

    /** The device position GPSTracker reads; null turns the providers off. */
    protected void setPosition(Double lat, Double lng) {
        ShadowLocationManager lm = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, lat != null);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        if (lat != null) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setTime(System.currentTimeMillis());
            lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        }
    }

    /** The main screen on month 12/2026, period 1 (signing in the first time). */
    protected MainActivity openMain() throws Exception {
        if (mainIntent == null) {
            mainIntent = login(USER, PASSWORD);
            context.getSharedPreferences("CPI", Context.MODE_PRIVATE).edit()
                    .putLong("PREF_CURRENT_EMONTH", 1).putLong("PREF_CURRENT_PERIOD", 1).commit();
        }
        return Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
    }

    /** Taps view `target` of row `row` in the main screen's tab `tab`; returns what that started. */
    protected static Intent tapRow(MainActivity main, Class<? extends Fragment> tab, int row, int target) {
        while (shadowOf(main).getNextStartedActivity() != null) {
            // Robolectric keeps earlier starts; only this tap's counts.
        }
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                RecyclerView rv = (RecyclerView) f.getView().findViewById(R.id.listRv);
                rv.measure(View.MeasureSpec.EXACTLY | 1200, View.MeasureSpec.EXACTLY | 1600);
                rv.layout(0, 0, 1200, 1600);
                rv.findViewHolderForAdapterPosition(row).itemView.findViewById(target).performClick();
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }

    /** Place 1 is row 0, place 3 row 2. */
    protected ProductInputActivity openPlace(int row) throws Exception {
        return open(tapRow(openMain(), PlaceFragment.class, row, R.id.layoutMainPlace));
    }

    protected static ProductInputActivity open(Intent intent) throws Exception {
        ProductInputActivity a = Robolectric.buildActivity(ProductInputActivity.class, intent).setup().get();
        waitFor(() -> a.findViewById(R.id.listView).getVisibility() == View.VISIBLE);
        return a;
    }

    protected static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void clickDialog(int button) {
        click(latestDialog().getButton(button));
    }

    /** Start near the place, confirmed; waits until the enquiry is stored. */
    protected void startSurvey(ProductInputActivity a) throws Exception {
        click(a.findViewById(R.id.btnStart));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> queryValue("SELECT mobileCode FROM CpiEnquiry") != null);
    }

    protected static void tapListRow(Activity a, int row, int target) {
        ListView list = (ListView) a.findViewById(R.id.listView);
        click(list.getAdapter().getView(row, null, list).findViewById(target));
    }

    /** The price screen the tap on row `row` asks for (request code 1), or null. */
    protected static PriceInputActivity tapPrice(Activity a, int row) {
        while (shadowOf(a).getNextStartedActivityForResult() != null) {
        }
        tapListRow(a, row, R.id.layoutPrice);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        return started == null || started.requestCode != 1 ? null
                : Robolectric.buildActivity(PriceInputActivity.class, started.intent).setup().get();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Saves the price screen and hands its result to the screen that opened it. */
    protected static void save(Activity from, PriceInputActivity p) {
        click(p.findViewById(R.id.btnSave));
        shadowOf(from).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    protected static void enterPrice(ProductInputActivity a, int row, String amount, String price) {
        PriceInputActivity p = tapPrice(a, row);
        type(p, R.id.txtAmount, amount);
        type(p, R.id.txtPrice, price);
        save(a, p);
    }
}
