/*
 * Drives LoginActivity through CpiTestCase's login helpers against the test server. A good login
 * stores the tokens and names and opens the tablet or phone main screen, depending on the sw600dp
 * qualifier. A wrong password or an empty name leaves the session empty and the screen open.
 */
package com.bradebex.cpimanager.activity;

import android.content.Intent;
import android.widget.EditText;

import com.bradebex.cpimanager.CpiTestCase;
import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.activity.mobile.MobileMainActivity;
import com.bradebex.cpimanager.common.GlobalApplication;
import com.bradebex.cpimanager.common.SessionManager;
import com.bradebex.cpimanager.entity.CpiProvince;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class LoginActivityTest extends CpiTestCase {

    @Test
    @Config(qualifiers = "sw600dp")
    public void goodLoginStoresSessionAndOpensTabletMain() throws Exception {
        // With the sw600dp qualifier the login opens MainActivity and passes the user's province
        // and login name as extras.
        Intent main = login(USER, PASSWORD);

        SessionManager session = GlobalApplication.getSessionManager();
        assertEquals(USER, session.getLoginName(context));
        assertNotNull(session.getUserName(context));
        assertFalse(session.getTokenCode(context).isEmpty());
        assertFalse(session.getRenewCode(context).isEmpty());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Hà Nội", ((CpiProvince) main.getSerializableExtra(MainActivity.P_PROVINCE)).getProvinceName());
        assertEquals(USER, main.getStringExtra(MainActivity.P_LOGIN_NAME));
    }

    @Test
    public void phoneGetsMobileMain() throws Exception {
        // Without a qualifier the default configuration is not sw600dp, so MobileMainActivity
        // opens instead.
        assertEquals(MobileMainActivity.class.getName(), login(USER, PASSWORD).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsRefusedAndStoresNothing() throws Exception {
        LoginActivity activity = submitLogin(USER, "wrong");
        final EditText password = (EditText) activity.findViewById(R.id.txtPassword);
        // The refusal appears as an error on the password field. Waiting for it makes sure the
        // server reply was handled before the session is checked.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return password.getError() != null;
            }
        });
        // The session returns empty strings when nothing was stored, so these prove neither the
        // token nor the name was saved.
        assertEquals("", GlobalApplication.getSessionManager().getTokenCode(context));
        assertEquals("", GlobalApplication.getSessionManager().getLoginName(context));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyFieldIsRefused() {
        // There is no wait: an empty login name is refused before any request is sent, so the
        // field error is already set.
        LoginActivity activity = submitLogin("", PASSWORD);
        assertNotNull(((EditText) activity.findViewById(R.id.txtLoginName)).getError());
        assertEquals("", GlobalApplication.getSessionManager().getTokenCode(context));
    }
}
