/*
 * Tests account flows against the running server: logging in, how the splash routes a stored
 * log-in, where passwords and codes are sent, binding Google sign-in, resetting a password and
 * applying a profile. Most tests log in through WithServer.logIn, which leaves a token in the
 * "setting" preferences, then build ActivitySplash or another screen and use waitFor until the
 * server's answer has been handled on the main looper. Server-side changes, such as expiring
 * tokens, banning a user or reading a sent code, go through the shared server object.
 */
package com.zalrevo.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.zalrevo.app.R;
import com.zalrevo.app.WithServer;
import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.net.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends WithServer {

    @Test
    public void logInReachesTheMainScreenAndConnectsTheWebsocket() {
        // logIn returns the intent the log-in screen started; after that the splash is set up, and
        // the test waits until the application's ws_is_connext flag is set.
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
        // The toast only follows the server's reply from another thread, so it is awaited before
        // its text is compared; the log-in screen must neither finish nor start another screen.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Incorrect e-mail or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void storedLoginWithoutANameGoesToMoreInfoWhereADeniedLocationOpensThePicker() {
        logIn("nora@example.com", "nora-pass-1");
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Moving the looper clock on two seconds lets delayed work posted by the splash run at
        // once, rather than over many 20 ms passes of waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = nextStarted(splash);
        assertEquals(ActivityMoreInfo.class.getName(), next.getComponent().getClassName());

        ActivityMoreInfo more = Robolectric.buildActivity(ActivityMoreInfo.class, next).setup().get();
        more.findViewById(R.id.layout_location).performClick();
        // The result denies every requested permission, with one entry per requested name.
        String[] asked = shadowOf(more).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        waitFor(() -> { // a denial before the country list has come asks for the list again
            // The result is delivered again on each pass with the latest request code, since a
            // denial can lead to a new request; the wait ends once a showing dialog holds the
            // country list view.
            more.onRequestPermissionsResult(shadowOf(more).getLastRequestedPermission().requestCode, asked, denied);
            Dialog picker = ShadowDialog.getLatestDialog();
            return picker != null && picker.isShowing() && picker.findViewById(R.id.listview_country) != null;
        });
    }

    @Test
    public void passwordsAndCodesTravelInTheBodyNotInTheAddress() {
        // These requests are only built, not executed, so request() exposes their method and URL
        // without contacting the server.
        List<Request> requests = Arrays.asList(
                ApiClient.getApiService().LoginUser("amy@example.com", "pass", "nonce").request(),
                ApiClient.getApiService().SignUpUser("new@example.com", "password", "", "", "", "", 0).request(),
                ApiClient.getApiService().ResetPwd("amy@example.com", "code", "password").request(),
                ApiClient.getApiService().AddEmailRequest("amy@example.com", "code", "password").request());
        for (Request request : requests) {
            assertEquals("POST", request.method());
            Set<String> inAddress = request.url().queryParameterNames();
            // The full URL is the failure message, so a failing request shows which parameter
            // leaked into the address.
            assertFalse(request.url().toString(), inAddress.contains("pass") || inAddress.contains("password") || inAddress.contains("code"));
        }
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheStartGoesOn() {
        logIn("amy@example.com", "amy-pass-1");
        SharedPreferences sp = ZalreVoApplication.getGlobalContext().getSharedPreferences("setting", 0);
        // The token from before expiry is kept, so the test can check that the splash replaced it
        // in the same preferences.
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
        // The ban comes after the log-in, so the stored token predates it and only a check made
        // when the app starts can reach ActivityDisabled.
        server.ban("eric@example.com");
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertEquals(ActivityDisabled.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void bindingGoogleShowsItBound() throws Exception {
        logIn("amy@example.com", "amy-pass-1");
        ActivityLoginMethods methods = Robolectric.buildActivity(ActivityLoginMethods.class).setup().get();
        View addGoogle = methods.findViewById(R.id.layout_google_off);
        // The unbound Google row is clicked only after it is shown, that is, once the screen has
        // loaded the account's connections.
        waitFor(addGoogle::isShown);
        addGoogle.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // Confirming the dialog starts a sign-in for a result; the test answers it with an id and
        // an id token as GoogleSignIn extras.
        Intent signIn = shadowOf(methods).getNextStartedActivityForResult().intent;
        shadowOf(methods).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-amy").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "id-token"));
        waitFor(() -> methods.findViewById(R.id.layout_google_on).isShown());
        assertFalse(addGoogle.isShown());
        String token = methods.getSharedPreferences("setting", 0).getString("token", "");
        // The server's record of this account's connections must now hold the id given in the
        // sign-in result.
        assertEquals("g-amy", ApiClient.getApiService().GetUserConnects(token).execute().body().data.google);
    }

    @Test
    public void aPasswordIsResetWithTheSentCodeAfterTheScreenIsRecreated() {
        ActivityController<ActivityResetPwd> controller = Robolectric.buildActivity(ActivityResetPwd.class).setup();
        ((EditText) controller.get().findViewById(R.id.et_email)).setText("dan@example.com");
        controller.get().findViewById(R.id.tv_send_code).performClick();
        // The sent code is read back from the server, so the test needs no mail.
        waitFor(() -> server.lastCode("dan@example.com") != null);
        ActivityResetPwd reset = controller.recreate().get(); // turned, as a phone is turned
        ((EditText) reset.findViewById(R.id.et_email)).setText("dan@example.com");
        ((EditText) reset.findViewById(R.id.et_code)).setText(server.lastCode("dan@example.com"));
        ((EditText) reset.findViewById(R.id.et_password)).setText("dan-pass-2");
        // Email, code and new password are entered into the recreated instance, since the fields
        // typed before recreate belonged to the old one; the screen finishing marks the reset as
        // done.
        reset.findViewById(R.id.tv_reset_pwd).performClick();
        waitFor(reset::isFinishing);
    }

    @Test
    public void applyingAProfileWithoutPhotosShowsTheServersAnswer() {
        logIn("nora@example.com", "nora-pass-1");
        ActivityMyProfile profile = Robolectric.buildActivity(ActivityMyProfile.class).setup().get();
        profile.findViewById(R.id.tv_apply).performClick();
        // This account has no photos, so the server's refusal message is expected as a toast.
        waitFor(() -> ShadowToast.showedToast("Please add a photo."));
    }
}
