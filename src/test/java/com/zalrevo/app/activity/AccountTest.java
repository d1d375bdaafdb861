package com.zalrevo.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.zalrevo.app.R;
import com.zalrevo.app.WithServer;
import com.zalrevo.app.ZalreVoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends WithServer {

    @Test
    public void logInReachesTheMainScreenAndConnectsTheWebsocket() {
        assertEquals(ActivityMain.class.getName(), logIn("amy@example.com", "amy-pass-1").getComponent().getClassName());
        Robolectric.buildActivity(ActivitySplash.class).setup();
        waitFor(() -> ZalreVoApplication.getInstance().ws_is_connext);
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStays() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText("amy@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong");
        login.findViewById(R.id.tv_sign_in).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Incorrect e-mail or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void storedLoginWithoutANameGoesToMoreInfo() {
        logIn("nora@example.com", "nora-pass-1");
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ActivityMoreInfo.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheStartGoesOn() {
        logIn("amy@example.com", "amy-pass-1");
        SharedPreferences sp = ZalreVoApplication.getGlobalContext().getSharedPreferences("setting", 0);
        String expired = sp.getString("token", "");
        server.expireTokens();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ActivityMain.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertNotEquals(expired, sp.getString("token", ""));
    }

    @Test
    public void storedLoginOfAUserBannedSinceGoesToDisabled() {
        logIn("eric@example.com", "eric-pass-1");
        server.ban("eric@example.com");
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertEquals(ActivityDisabled.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
