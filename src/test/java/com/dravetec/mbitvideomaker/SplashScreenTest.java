/*
 * Launches the splash activity under Robolectric against a stub server fed from a temporary copy
 * of the ads configuration, and checks that each case tested (served config, server down, offline
 * with retry, empty config, missing key, unknown ad type, missing native key) ends by starting
 * Start_Activity. Splash_screen keeps its ad settings in static fields, so the tests read results
 * there and in the "addetails" string of the "myadddata" preferences, and reset the statics they
 * depend on.
 */
package com.dravetec.mbitvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    private StubServer server;
    private File data;

    @Before
    public void setUp() throws Exception {
        // These statics outlive each activity and test, so without this reset one test's fetched
        // values would leak into the next.
        Splash_screen.ads = false;
        Splash_screen.adtype = "";
        data = Files.createTempDirectory("ads").toFile();
        // Each test serves its own copy, so splashWithConfig can overwrite ads.properties without
        // touching the checked-in stub file.
        Files.copy(new File("stubs/server/ads.properties").toPath(), new File(data, "ads.properties").toPath());
        server = Stub.start(data);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the splash opens its next screen, which it returns. */
    static Intent nextScreen(android.app.Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda stores it through
        // the array on the very call that finds it.
        Stub.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private Splash_screen splashWithConfig(String json) throws Exception {
        // The file maps the app's package name to the raw configuration text; an empty json string
        // gives that key an empty value.
        Files.write(new File(data, "ads.properties").toPath(),
                ("com.dravetec.mbitvideomaker=" + json).getBytes("UTF-8"));
        return Robolectric.buildActivity(Splash_screen.class).setup().get();
    }

    private static String stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("myadddata", Context.MODE_PRIVATE).getString("addetails", null);
    }

    @Test
    public void fetchesConfigurationTriesInterstitialAndOpensHome() throws Exception {
        Splash_screen splash = Robolectric.buildActivity(Splash_screen.class).setup().get();
        Intent next = nextScreen(splash);
        assertEquals(Start_Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(stored().contains("\"fb_interstitial\""));
        // Values from the stubbed configuration: its ad type, its interstitial key in finter, and
        // a built interstitial object.
        assertEquals("facebook", Splash_screen.adtype);
        assertEquals("IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID", Splash_screen.finter);
        assertNotNull(Splash_screen.interstitialAd);
        assertTrue(splash.isFinishing());

        // A relaunch, with the configuration already stored by the first run, still reaches the
        // home screen.
        Splash_screen relaunched = Robolectric.buildActivity(Splash_screen.class).setup().get();
        assertEquals(Start_Activity.class.getName(), nextScreen(relaunched).getComponent().getClassName());
    }

    @Test
    public void serverDownTriesBackupThenOpensHome() throws Exception {
        // Stopping the server first makes the configuration request fail; the splash must still
        // open the home screen.
        server.stop();
        Splash_screen splash = Robolectric.buildActivity(Splash_screen.class).setup().get();
        assertEquals(Start_Activity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }

    @Test
    public void offlineShowsTryAgainUntilConnected() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, down);
        // With mobile disconnected and no wifi entry, the splash shows a dialog whose neutral
        // button reads "Try Again".
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        Splash_screen splash = Robolectric.buildActivity(Splash_screen.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Try Again", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A retry while still offline puts up a fresh dialog instead of moving on.
        assertTrue(ShadowAlertDialog.getLatestDialog() != dialog);

        NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // After wifi connects, pressing the newest dialog's button lets the splash open the home
        // screen.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, up);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(Start_Activity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }

    @Test
    public void emptyConfigurationOpensHomeWithoutAd() throws Exception {
        // Cleared first because interstitialAd is static; a value set by an earlier test would
        // otherwise decide the null check below.
        Splash_screen.interstitialAd = null;
        Splash_screen splash = splashWithConfig("");
        assertEquals(Start_Activity.class.getName(), nextScreen(splash).getComponent().getClassName());
        // An empty configuration is still stored, as "" rather than null.
        assertEquals("", stored());
        assertEquals(null, Splash_screen.interstitialAd);
    }

    @Test
    public void missingRequiredKeyKeepsKeysReadBeforeItAndOpensHome() throws Exception {
        Splash_screen splash = splashWithConfig("{\"banner_key\":\"b1\",\"interstitial_key\":\"i1\",\"fb_banner\":\"fb1\",\"fb_interstitial\":\"fi1\",\"fb_native\":\"fn1\",\"adtype\":\"admob\"}");
        assertEquals(Start_Activity.class.getName(), nextScreen(splash).getComponent().getClassName());
        // The json has no "tc" key, yet gbanner and adtype keep the values read from it, and only
        // one screen is started.
        assertEquals("b1", Splash_screen.gbanner);
        assertEquals("admob", Splash_screen.adtype);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void otherAdNetworkOpensHomeWithoutAd() throws Exception {
        Splash_screen splash = splashWithConfig("{\"banner_key\":\"b3\",\"interstitial_key\":\"i3\",\"fb_banner\":\"\",\"fb_interstitial\":\"\",\"fb_native\":\"\",\"adtype\":\"disabled\",\"tc\":\"0\"}");
        assertEquals(Start_Activity.class.getName(), nextScreen(splash).getComponent().getClassName());
        // An unrecognised ad type is kept as given in adtype.
        assertEquals("disabled", Splash_screen.adtype);
    }

    @Test
    public void adMobConfigurationWithoutNativeKeyUsesDefault() throws Exception {
        // Seeded with a stale value so the check below proves gnative is replaced by a default
        // when the configuration has no native key.
        Splash_screen.gnative = "old";
        Splash_screen splash = splashWithConfig("{\"banner_key\":\"b2\",\"interstitial_key\":\"i2\",\"fb_banner\":\"\",\"fb_interstitial\":\"\",\"fb_native\":\"\",\"adtype\":\"ad mob\",\"tc\":\"1\"}");
        assertEquals(Start_Activity.class.getName(), nextScreen(splash).getComponent().getClassName());
        assertEquals("ca-app-pub-3940256099942544/2247696110", Splash_screen.gnative);
        // The served "ad mob" is stored as "admob", the interstitial key i2 is taken as given, and
        // ads stays false.
        assertEquals("admob", Splash_screen.adtype);
        assertEquals("i2", Splash_screen.ginter);
        assertTrue(!Splash_screen.ads);
    }
}
