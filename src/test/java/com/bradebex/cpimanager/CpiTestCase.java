package com.bradebex.cpimanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bradebex.cpimanager.activity.LoginActivity;
import com.bradebex.cpimanager.ormsqlite.DatabaseManager;
import com.bradebex.cpimanager.syn.SyncDataOffline;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import cpistub.CpiStubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in CPI server, which the app reaches through
 * its own server settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CpiTestCase {
    protected static final String USER = "dtv01";
    protected static final String PASSWORD = "123456";

    protected CpiStubServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        resetSingletons();
        context = RuntimeEnvironment.getApplication();
        serve(new File("stubs/cpi-data.json"));
    }

    /** Starts the stand-in on this seed data (in place of a running one) and points the app at it. */
    protected void serve(File data) {
        if (server != null) {
            server.stop();
        }
        server = new CpiStubServer(0, data);
        server.start();
        context.getSharedPreferences("CPI", Context.MODE_PRIVATE).edit()
                .putString("auth_url", server.getBaseUrl())
                .putString("business_url", server.getBaseUrl())
                .putString("notify_url", server.getBaseUrl())
                .commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The app keeps its database and DAOs in static singletons; each test starts with new ones. */
    private static void resetSingletons() throws Exception {
        String[] classes = {"ormsqlite.DbHelper", "ormsqlite.DatabaseManager", "dao.BaseDao", "dao.CpiAreaDao",
                "dao.CpiEmonthDao", "dao.CpiEnquiryDao", "dao.CpiItemDao", "dao.CpiMessageDao", "dao.CpiResultDao",
                "dao.CpiUserPlaceDao", "dao.CpiUserProvinceDao", "dao.HistorySynDao", "dao.LogSynDao"};
        for (String name : classes) {
            for (Field field : Class.forName("com.bradebex.cpimanager." + name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        SyncDataOffline.isProcess = false;
    }

    /** Runs the main looper, where Retrofit delivers its callbacks, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForSync() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !SyncDataOffline.isProcess;
            }
        });
    }

    /** The first column of the first row the query finds in the app's database, or null. */
    protected String queryValue(String sql, String... args) {
        Cursor c = DatabaseManager.getInstance().getHelper(context).getReadableDatabase().rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Runs one statement on the app's database, e.g. to give rows the state a sync would leave. */
    protected void execSql(String sql, Object... args) {
        DatabaseManager.getInstance().getHelper(context).getWritableDatabase().execSQL(sql, args);
    }

    /** The launcher with the login name and password typed in and the login button pressed. */
    protected static LoginActivity submitLogin(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.txtLoginName)).setText(user);
        ((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    /** Signs in on the launcher and lets the first sync run; returns the screen it started. */
    protected static Intent login(String user, String password) throws Exception {
        final LoginActivity activity = submitLogin(user, password);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The visible text of the latest dialog (title, message, custom views, buttons), one line each. */
    protected static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : visibleText(dialog.getWindow().getDecorView());
    }

    private static String visibleText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(visibleText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** Presses a button of the latest (support) AlertDialog and runs what it posts. */
    protected static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, with the network callbacks it receives, for this long in real time. */
    protected static void runLooperFor(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Lays a view out at 480 x 2000 px, so that a RecyclerView binds its rows. */
    protected static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
