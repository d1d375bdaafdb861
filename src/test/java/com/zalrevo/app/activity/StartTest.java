/*
 * Starts the app with no one logged in and checks that the splash screen moves on to the screen
 * offering sign-up or log-in, that both buttons are shown with their labels, and that tapping
 * log-in starts the login screen.
 */
package com.zalrevo.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalrevo.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startWithoutLoginOffersSignUpAndLogIn() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // The splash screen moves on after a delay, so two seconds of main-looper time are run
        // before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityLogOrReg.class.getName(), next.getComponent().getClassName());

        ActivityLogOrReg logOrReg = Robolectric.buildActivity(ActivityLogOrReg.class, next).setup().get();
        TextView signUp = logOrReg.findViewById(R.id.tv_ok);
        TextView logIn = logOrReg.findViewById(R.id.tv_login);
        // isShown checks that the view and every one of its parents are visible, not just that the
        // view exists.
        assertTrue(signUp.isShown() && logIn.isShown());
        assertEquals(logOrReg.getString(R.string.sign_up), signUp.getText().toString());
        assertEquals(logOrReg.getString(R.string.log_in), logIn.getText().toString());

        // Only the log-in button is tapped; the sign-up path is not followed.
        logIn.performClick();
        assertEquals(ActivityLogin.class.getName(),
                shadowOf(logOrReg).getNextStartedActivity().getComponent().getClassName());
    }
}
