package com.zalrevo.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zalrevo.app.activity.ActivityLogin;
import com.zalrevo.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the app against the stand-in server, started in this JVM before the
 * app (Robolectric creates the Application before each test), as a device finds its server up.
 */
public abstract class WithServer {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(18080, 18081);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds: the server answers on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            LockSupport.parkNanos(10_000_000); // a real pause: Robolectric turns Thread.sleep into clock time
        }
        fail("timed out");
    }

    /** The screen that the activity starts next, waiting for it. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Logs in from ActivityLogin as a person would, which then closes; returns the screen it opens. */
    public static Intent logIn(String email, String password) {
        ActivityController<ActivityLogin> controller = Robolectric.buildActivity(ActivityLogin.class).setup();
        ActivityLogin login = controller.get();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.tv_sign_in).performClick();
        Intent next = nextStarted(login);
        controller.pause().stop().destroy();
        return next;
    }
}
