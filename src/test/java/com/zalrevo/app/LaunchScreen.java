/*
 * Drives the app from its entry screen under Robolectric, with WithServer's server running, and
 * saves a PNG of each screen reached. The test picks the first activity, then loops: start builds
 * and sets up that activity, runs it for about three seconds, draws its decor view into a bitmap
 * and writes it under target/screenshots, and the intent that activity started becomes the next
 * screen. The loop ends at the first screen that starts nothing, or after six screens.
 */
package com.zalrevo.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * "Starts the app": runs the stand-in server, starts the launcher activity (or -Dlaunch.activity=...),
 * lets it run, follows each screen it starts, and writes a PNG of every screen reached to
 * target/screenshots/. Run: mvn -q test-compile exec:exec@launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchScreen extends WithServer {

    @Test
    public void launchAndScreenshot() throws Exception {
        Intent intent = new Intent();
        String name = System.getProperty("launch.activity");
        if (name == null || name.isEmpty()) {
            android.content.Context app = RuntimeEnvironment.getApplication();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            // Without -Dlaunch.activity, the launcher activity is looked up in this app's own
            // package, and the first match in the returned list is used.
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            assertTrue("no launcher activity in the manifest", !found.isEmpty());
            name = found.get(0).activityInfo.name;
        }
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        for (int screen = 0; intent != null && screen < 6; screen++) {
            Activity activity = start(intent);
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // The class comes from the intent's component, so the next started intent must name a
        // class that extends Activity.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // let the screen run: its timers, and the server's answers on the main thread
        for (int i = 0; i < 30; i++) {
            LockSupport.parkNanos(100_000_000); // a real pause: Robolectric turns Thread.sleep into clock time
            // Each pass waits 100 ms of real time for the server's threads and then moves the main
            // looper's clock on by 100 ms, so 30 passes give about three seconds of each.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws if the decor view's width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        // Two screens of the same class write the same file, since it is named by the simple class
        // name alone.
        File png = new File(dir, cls.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + root.getWidth() + "x" + root.getHeight() + ": " + png.getAbsolutePath());
        return activity;
    }
}
