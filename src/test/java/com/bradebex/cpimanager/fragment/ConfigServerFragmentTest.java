/*
 * Tests the server address dialog opened from the login screen. It first stores an unreachable
 * address under auth_url and business_url and checks that the dialog shows it. Saving with the acs
 * field empty must change nothing. Saving with both fields set stores both addresses and empties
 * the CpiPlace and LogSyn tables. A new login against the test server then reloads three places,
 * and with both keys removed the session manager reports https addresses.
 */
package com.bradebex.cpimanager.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.bradebex.cpimanager.CpiTestCase;
import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.activity.LoginActivity;
import com.bradebex.cpimanager.common.GlobalApplication;
import com.bradebex.cpimanager.dao.BaseDao;
import com.bradebex.cpimanager.entity.CpiPlace;
import com.bradebex.cpimanager.entity.LogSyn;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ConfigServerFragmentTest extends CpiTestCase {

    @Test
    public void savesBothAddressesEmptiesTablesAndNextLoginUsesThem() throws Exception {
        login(USER, PASSWORD);
        // The preset address lets the dialog's initial text be told apart from the test server's
        // address.
        String unreachable = "http://127.0.0.1:1";
        SharedPreferences prefs = context.getSharedPreferences("CPI", Context.MODE_PRIVATE);
        prefs.edit().putString("auth_url", unreachable).putString("business_url", unreachable).commit();
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        launcher.findViewById(R.id.btnConfigServer).performClick();
        launcher.getFragmentManager().executePendingTransactions();
        Dialog dialog = ((DialogFragment) launcher.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        EditText acs = (EditText) dialog.findViewById(R.id.acs);
        EditText cpi = (EditText) dialog.findViewById(R.id.cpi);
        assertEquals(unreachable, acs.getText().toString());

        acs.setText("");
        cpi.setText(server.getBaseUrl());
        dialog.findViewById(R.id.ibSave).performClick();
        // Validation blocks the whole save: acs gets an error, the dialog stays open, business_url
        // is not written even though cpi was filled, and the places are kept.
        assertNotNull(acs.getError());
        assertTrue(dialog.isShowing());
        assertEquals(unreachable, prefs.getString("business_url", null));
        assertEquals(3, new BaseDao<>(context, CpiPlace.class).getAll().size());

        acs.setText(server.getBaseUrl());
        dialog.findViewById(R.id.ibSave).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(server.getBaseUrl(), prefs.getString("auth_url", null));
        assertEquals(server.getBaseUrl(), prefs.getString("business_url", null));
        // A valid save clears the local tables, so the next login has to fetch data from the new
        // addresses.
        assertEquals(0, new BaseDao<>(context, CpiPlace.class).getAll().size());
        assertEquals(0, new BaseDao<>(context, LogSyn.class).getAll().size());

        assertNotNull(login(USER, PASSWORD));
        assertEquals(3, new BaseDao<>(context, CpiPlace.class).getAll().size());

        // With no address stored, the services are reached at their built-in addresses over TLS.
        prefs.edit().remove("auth_url").remove("business_url").commit();
        assertTrue(GlobalApplication.getSessionManager().getAuthUrl(context).startsWith("https://"));
        assertTrue(GlobalApplication.getSessionManager().getBusinessUrl(context).startsWith("https://"));
    }
}
