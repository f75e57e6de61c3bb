/*
 * Drives the survey dialog end to end under a smallest-width-600dp configuration. After login it
 * stores current emonth and period 1 in the CPI preferences, opens MainActivity and picks the
 * survey menu item. It then fills the dialog's choices and free-text fields and taps save. Last,
 * it checks that the server's first CpiSurvey row holds the eight expected answer strings. Saving
 * reaches the server asynchronously, so the test waits until a survey row exists before reading
 * it.
 */
package com.bradebex.cpimanager.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.Checkable;
import android.widget.EditText;

import com.bradebex.cpimanager.CpiTestCase;
import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.activity.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

public class SurverFragmentTest extends CpiTestCase {

    @Test
    @Config(qualifiers = "sw600dp")
    public void answersReachTheServer() throws Exception {
        Intent main = login(USER, PASSWORD);
        // commit writes synchronously, so both values are stored before the activity is built two
        // lines below.
        context.getSharedPreferences("CPI", Context.MODE_PRIVATE).edit()
                .putLong("PREF_CURRENT_EMONTH", 1).putLong("PREF_CURRENT_PERIOD", 1).commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        a.onNavigationItemSelected(((NavigationView) a.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_survey));
        // The menu choice shows the dialog through a fragment transaction, which runs later by
        // default. Running pending transactions here lets findFragmentByTag find the dialog at
        // once.
        a.getFragmentManager().executePendingTransactions();
        Dialog dialog = ((DialogFragment) a.getFragmentManager().findFragmentByTag("dialog")).getDialog();

        for (int id : new int[]{R.id.answer1Yes, R.id.answer2No, R.id.answer3a, R.id.answer3c,
                R.id.answer4No, R.id.answer6b, R.id.answer7a}) {
            ((Checkable) dialog.findViewById(id)).setChecked(true);
        }
        ((EditText) dialog.findViewById(R.id.answer3eText)).setText("Pin yếu");
        ((EditText) dialog.findViewById(R.id.answer5Text)).setText("Không có");
        ((EditText) dialog.findViewById(R.id.answer8Text)).setText("Thêm bản đồ");
        dialog.findViewById(R.id.ibSave).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.rows("CpiSurvey").isEmpty();
            }
        });

        JsonObject survey = server.rows("CpiSurvey").get(0);
        // ANSWER3 must join the two checked options and the 3e text with newlines, in that order.
        // Index i is compared with column ANSWER(i+1), so expected[2] goes with ANSWER3.
        String[] expected = {"Có", "Không", "Kết nối mạng không ổn định\nThiết bị chạy chậm\nPin yếu", "Không",
                "Không có", "Bình thường", "Hài lòng", "Thêm bản đồ"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], survey.get("ANSWER" + (i + 1)).getAsString());
        }
    }
}
