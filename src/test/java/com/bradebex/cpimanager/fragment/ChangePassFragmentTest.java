/*
 * Tests the change password dialog reached from the navigation drawer of the phone main screen.
 * openChangePass logs in, stores current month and period 1 in the CPI preferences before the main
 * screen is built, selects the drawer item and returns the dialog of the fragment tagged "dialog".
 * fill types the three fields, presses save and hands back the old password field. One test
 * changes the password, then checks that the old one is refused and the new one accepted. The
 * other checks empty, mismatched and wrong old password input, and that the server's stored
 * password stays unchanged.
 */
package com.bradebex.cpimanager.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import com.bradebex.cpimanager.CpiTestCase;
import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.activity.LoginActivity;
import com.bradebex.cpimanager.activity.mobile.MobileMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ChangePassFragmentTest extends CpiTestCase {

    /** Signs in, opens the phone main screen and picks "change password" in its drawer. */
    private Dialog openChangePass() throws Exception {
        Intent main = login(USER, PASSWORD);
        context.getSharedPreferences("CPI", Context.MODE_PRIVATE).edit()
                .putLong("PREF_CURRENT_EMONTH", 1).putLong("PREF_CURRENT_PERIOD", 1).commit();
        MobileMainActivity a = Robolectric.buildActivity(MobileMainActivity.class, main).setup().get();
        a.onNavigationItemSelected(((NavigationView) a.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_change_pass));
        // Pending transactions are run now so that findFragmentByTag finds the dialog fragment
        // just shown.
        a.getFragmentManager().executePendingTransactions();
        return ((DialogFragment) a.getFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    private static EditText fill(Dialog dialog, String oldPass, String newPass, String newPassRe) {
        ((EditText) dialog.findViewById(R.id.old_pass)).setText(oldPass);
        ((EditText) dialog.findViewById(R.id.new_pass)).setText(newPass);
        ((EditText) dialog.findViewById(R.id.new_pass_re)).setText(newPassRe);
        dialog.findViewById(R.id.ibSave).performClick();
        // The old password field is returned because that is where the server's refusal appears.
        return (EditText) dialog.findViewById(R.id.old_pass);
    }

    @Test
    public void nextLoginTakesOnlyTheNewPassword() throws Exception {
        final Dialog dialog = openChangePass();
        fill(dialog, PASSWORD, "moi@2026", "moi@2026");
        // The change completes later; the dialog closing marks that the server accepted it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
        assertEquals("Đổi mật khẩu thành công", ShadowToast.getTextOfLatestToast());

        // submitLogin is used instead of login so that the refused attempt leaves a login screen
        // to inspect; the refusal shows as an error on the password field.
        LoginActivity refused = submitLogin(USER, PASSWORD);
        final EditText password = (EditText) refused.findViewById(R.id.txtPassword);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return password.getError() != null;
            }
        });
        assertNotNull(login(USER, "moi@2026"));
    }

    @Test
    public void emptyOrDifferingFieldsAndWrongOldPasswordAreRefused() throws Exception {
        Dialog dialog = openChangePass();
        EditText newPassRe = (EditText) dialog.findViewById(R.id.new_pass_re);
        String required = context.getString(R.string.error_field_required);

        // With every field empty, all three fields get the required error at once, not just the
        // first.
        EditText oldPass = fill(dialog, "", "", "");
        assertEquals(required, oldPass.getError().toString());
        assertEquals(required, ((EditText) dialog.findViewById(R.id.new_pass)).getError().toString());
        assertEquals(required, newPassRe.getError().toString());

        fill(dialog, PASSWORD, "moi@2026", "khac");
        // Mismatched new password fields set pass_re_invalid on the repeat field.
        assertEquals(context.getString(R.string.pass_re_invalid), newPassRe.getError().toString());

        // The earlier required error is cleared so that the wait below can only end on the
        // server's answer.
        oldPass.setError(null);
        final EditText old = fill(dialog, "sai", "moi@2026", "moi@2026");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return old.getError() != null;
            }
        });
        assertEquals("Mật khẩu cũ không đúng", old.getError().toString());
        // server.rows("User") reads the server's User table, whose PASSWORD column must still hold
        // the original password.
        assertEquals(PASSWORD, server.rows("User").get(0).get("PASSWORD").getAsString());
    }
}
