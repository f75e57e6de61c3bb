/*
 * Starts the app's launcher screen under Robolectric with all three server URLs in the CPI
 * preferences set to one address, then prints the visible view tree to stdout. When a login name
 * is given, it fills the login form and runs the main looper until the screen finishes, shows a
 * field error or raises a toast. It then prints the session values and every activity that was
 * started. print walks the view tree depth-first and skips hidden subtrees.
 */
package com.bradebex.cpimanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bradebex.cpimanager.common.GlobalApplication;
import com.bradebex.cpimanager.common.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host here, Robolectric: opens the manifest's launcher activity with the
 * server settings pointed at a running stand-in (-Dcpi.server, default http://127.0.0.1:8080) and
 * prints what the first screen shows. With -Dcpi.login and -Dcpi.password it signs in there and
 * prints the stored session and the screen that opens. Not a test: run it with -Dtest=AppHost.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        String server = System.getProperty("cpi.server", "http://127.0.0.1:8080");
        Context context = RuntimeEnvironment.getApplication();
        // The preferences are written before the activity is built, so the app reads these URLs
        // from its first screen on. commit writes them synchronously.
        context.getSharedPreferences("CPI", Context.MODE_PRIVATE).edit().putString("auth_url", server)
                .putString("business_url", server).putString("notify_url", server).commit();
        // The launcher is looked up through the package manager rather than named, so this follows
        // whatever activity the manifest marks as launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start and resume, so its layout is inflated
        // and visible before printing.
        final Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("=== " + activity.getClass().getSimpleName() + " (server " + server + ")");
        print(activity.getWindow().getDecorView());

        String login = System.getProperty("cpi.login");
        // Without a login name only the first screen is shown.
        if (login == null) {
            return;
        }
        ((EditText) activity.findViewById(R.id.txtLoginName)).setText(login);
        final EditText password = (EditText) activity.findViewById(R.id.txtPassword);
        password.setText(System.getProperty("cpi.password", ""));
        activity.findViewById(R.id.btnLogin).performClick();
        // Any of three outcomes ends the wait: a successful login finishes the activity, a refused
        // password puts an error on its field, and other failures show a toast. waitFor fails
        // after 30 seconds.
        CpiTestCase.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing() || password.getError() != null || ShadowToast.getLatestToast() != null;
            }
        });
        SessionManager session = GlobalApplication.getSessionManager();
        // Error and toast texts are appended only when present, so a successful login prints just
        // the session values.
        System.out.println("=== after login: loginName=" + session.getLoginName(context) + " userName="
                + session.getUserName(context) + " tokenCode=" + session.getTokenCode(context)
                + (password.getError() != null ? " error=" + password.getError() : "")
                + (ShadowToast.getLatestToast() != null ? " toast=" + ShadowToast.getTextOfLatestToast() : ""));
        // Drains the started intents in order; intents without an explicit component are skipped.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                System.out.println("=== next screen: " + next.getComponent().getShortClassName());
            }
        }
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so this returns before recursing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and Button are tested before TextView, which both extend, so each prints in its
        // own format. Empty plain texts are dropped.
        if (view instanceof EditText) {
            System.out.println("[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof Button) {
            System.out.println("(" + ((Button) view).getText() + ")");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
