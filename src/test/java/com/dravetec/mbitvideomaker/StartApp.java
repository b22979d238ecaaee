/*
 * Builds each screen from the intent the previous one started, following the app's own navigation
 * with no taps, and keeps going until 50 rounds in a row pass with no new screen. The stub server
 * listens on the stub.port system property, 8089 when unset, and the JVM's HTTP proxy is pointed
 * at it.
 */
package com.dravetec.mbitvideomaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start (not a test): starts the stub server, runs the manifest's launcher activity in
 * Robolectric until the app settles, prints each screen reached and draws the last one to
 * target/screen.png. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        int port = Integer.getInteger("stub.port", 8089);
        StubServer server = StubServer.start(port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        Activity activity = null;
        // quiet resets to 0 on each new screen, so the loop ends only after about 5 s of looper
        // time, 50 rounds of 100 ms, with nothing started.
        for (int quiet = 0; intent != null || quiet < 50; quiet++) {
            if (intent != null) {
                activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().visible().get();
                System.out.println("screen: " + activity.getClass().getSimpleName());
                quiet = 0;
            }
            // idleFor also advances the looper clock, running posts delayed up to 100 ms; the real
            // sleep lets background threads post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        // 720x1280 px is the 360x640 dp screen from @Config at xhdpi's 2x density, so the drawing
        // matches the configured device.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("drawn: target/screen.png");
        server.stop();
    }
}
