package com.bradebex.cpimanager.activity.mobile;

import android.content.Context;
import android.content.Intent;

import com.bradebex.cpimanager.CpiTestCase;
import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.activity.LoginActivity;
import com.bradebex.cpimanager.common.GlobalApplication;
import com.bradebex.cpimanager.syn.SyncDataOffline;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MobileMainActivityTest extends CpiTestCase {

    /** The notify action syncs; with a dead renew code it ends the session and relaunches the launcher. */
    @Test
    public void notifyActionSyncsOrEndsExpiredSession() throws Exception {
        Intent main = login(USER, PASSWORD);
        context.getSharedPreferences("CPI", Context.MODE_PRIVATE).edit()
                .putLong("PREF_CURRENT_EMONTH", 1).putLong("PREF_CURRENT_PERIOD", 1).commit();
        final MobileMainActivity activity = Robolectric.buildActivity(MobileMainActivity.class, main).setup().get();

        shadowOf(activity).clickMenuItem(R.id.action_notify);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "\u0110\u1ed3ng b\u1ed9 d\u1eef li\u1ec7u th\u00e0nh c\u00f4ng.".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        server.expireTokens();
        GlobalApplication.getSessionManager().setRenewCode("wrong", context);
        shadowOf(activity).clickMenuItem(R.id.action_notify);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GlobalApplication.getSessionManager().getTokenCode(context).isEmpty();
            }
        });
        assertEquals("Phi\u00ean l\u00e0m vi\u1ec7c \u0111\u00e3 h\u1ebft hi\u1ec7u l\u1ef1c, vui l\u00f2ng \u0111\u0103ng nh\u1eadp l\u1ea1i.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(false, SyncDataOffline.isProcess);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
