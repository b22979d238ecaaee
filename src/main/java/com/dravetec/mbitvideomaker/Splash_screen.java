/*
 * Picks an interstitial ad network from a server-fetched JSON config, loads one interstitial, and
 * then opens Start_Activity. Control runs from onCreate to Checkinternet, which blocks behind a
 * retry dialog until mobile or Wi-Fi is connected. It then goes to getdata, which POSTs the
 * package name and stores the reply in the "myadddata" preferences, and on to loadads, which
 * parses that reply into the static key fields and starts a load. The first load callback calls
 * next(), which opens Start_Activity and shows the ad if one is loaded. Any failure along the way
 * opens Start_Activity without an ad.
 */
package com.dravetec.mbitvideomaker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash_screen extends AppCompatActivity {

    /**
     * These start with built-in values and are overwritten by loadads when the config parses; of
     * them, ginter feeds the Google Mobile Ads interstitial and finter the com.facebook.ads one.
     */
    public static String gbanner = "ca-app-pub-3940256099942544/6300978111";
    public static String fbanner = "YOUR_PLACEMENT_ID";
    public static String finter = "YOUR_PLACEMENT_ID";
    public static String fnative = "YOUR_PLACEMENT_ID";
    public static String gnative = "ca-app-pub-3940256099942544/2247696110";
    public static String ginter = "ca-app-pub-3940256099942544/1033173712";
    /**
     * Set from the config's "adtype" and normalised in loadads; next() branches on it, so it must
     * be set before next() runs.
     */
    public static String adtype = "";
    /**
     * Filled from the config's "tc" field; nothing in this class reads it afterwards.
     */
    public static String tc = "";
    /**
     * Kept static and reloaded after each dismissal, so the object stays ready for a later show.
     */
    public static InterstitialAd interstitialAd;
    public static com.google.android.gms.ads.InterstitialAd interstitialAd1;
    /**
     * One per splash screen, so a relaunch in the same process moves on again. It makes sure only
     * the first load outcome moves on from the splash screen.
     */
    public Boolean next = false;
    /**
     * True after an interstitial loads and false after a load error; next() leaves without an ad
     * while it is false. Being static, its value carries over to a later splash instance in the
     * same process.
     */
    public static Boolean ads = false;

    SharedPreferences myadpref = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Registers a device hash with the com.facebook.ads SDK so that device receives test ads.
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        Checkinternet();
    }

    /**
     * Only the mobile and Wi-Fi network types are checked, so any other transport counts as
     * offline. Because the dialog can't be cancelled and its only button reruns this check, the
     * user stays on the splash screen until a connection appears.
     */
    public void Checkinternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Either network type may be absent on a device (e.g. no mobile radio)
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean connected = ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED));
        if (connected) {
            getdata(0);
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Alert");
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Please Check Your Internet Connection");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Try Again",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Checkinternet();
                        }
                    });
            alertDialog.show();
        }
    }

    /**
     * mytye 0 uses the primary endpoint and 1 the backup. A network error at 0 retries once at 1,
     * and an error at 1 opens Start_Activity, so at most two requests are made. Each call builds
     * its own request queue.
     */
    void getdata(final int mytye) {

        String url = "";
        if (mytye == 0) {
            url = "http://primary-host.example/ads_admin/api.php";
        } else {
            url = "http://backup-host.example/addmob_admin/api.php";
        }


        RequestQueue queue = Volley.newRequestQueue(Splash_screen.this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The old contents are cleared before the raw body is stored, so only
                            // this reply remains; it is kept unparsed and loadads reads it back
                            // from here.
                            myadpref = getSharedPreferences("myadddata", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = myadpref.edit();
                            edit.clear().commit();
                            edit.putString("addetails", response);
                            edit.apply();
                            edit.commit();

                            loadads();

                        } catch (Exception e) {
                            startActivity(new Intent(Splash_screen.this, Start_Activity.class));
                            finish();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mytye == 1) {

                            startActivity(new Intent(Splash_screen.this, Start_Activity.class));
                            finish();

                        } else {
                            getdata(1);
                        }
                    }
                }
        ) {
            // Sent as form fields of the POST, so the server can return the config for this app's
            // package.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("package_name", getApplicationContext().getPackageName());

                return params;
            }
        };
        queue.add(postRequest);

    }

    /**
     * An empty stored body skips ads. The seven keys read first are all required: a missing one
     * throws JSONException and moves on without ads, but the fields assigned before it keep their
     * new values. Only native_key is optional and falls back to its default.
     */
    private void loadads() {
        myadpref = getSharedPreferences("myadddata", Context.MODE_PRIVATE);

        String myad = myadpref.getString("addetails", "");
        if (myad == null || myad.equals("")) {
            startActivity(new Intent(Splash_screen.this, Start_Activity.class));
            finish();
        } else {

            try {
                JSONObject obj = new JSONObject(myad);
                gbanner = obj.getString("banner_key");
                ginter = obj.getString("interstitial_key");
                fbanner = obj.getString("fb_banner");
                finter = obj.getString("fb_interstitial");
                fnative = obj.getString("fb_native");
                adtype = obj.getString("adtype");
                tc = obj.getString("tc");
                try {
                    gnative = obj.getString("native_key");
                } catch (JSONException e) {
                    gnative = "ca-app-pub-3940256099942544/2247696110";
                }

            } catch (JSONException e) {
                e.printStackTrace();
                startActivity(new Intent(Splash_screen.this, Start_Activity.class));
                finish();
                return;
            }


            // Only "facebook" and "admob" load an interstitial; any other value goes straight on.
            // An empty value means "facebook", and "ad mob" is accepted as "admob".
            if (adtype.equals("")) {
                adtype = "facebook";
            }
            if (adtype.equals("ad mob")) {
                adtype = "admob";
            }
            if (adtype.equals("facebook")) {
                // onError and onAdLoaded both reach next() through the next flag, so whichever
                // fires first moves on and the other does nothing.
                interstitialAd = new InterstitialAd(Splash_screen.this, finter);
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        ads = false;
                        if (!next) {
                            next = true;
                            next();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        ads = true;
                        if (!next) {
                            next = true;
                            next();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Starts a new load as soon as a shown ad is closed, so the static object
                        // holds a fresh ad afterwards.
                        interstitialAd.loadAd();
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
                interstitialAd.loadAd();
            } else {
                if (adtype.equals("admob")) {
                    interstitialAd1 = new com.google.android.gms.ads.InterstitialAd(Splash_screen.this);
                    interstitialAd1.setAdUnitId(ginter);
                    // Unlike the facebook path, a load failure here opens Start_Activity directly
                    // instead of going through next().
                    interstitialAd1.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            ads = true;
                            if (!next) {
                                next = true;
                                next();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            ads = false;
                            if (!next) {
                                next = true;
                                startActivity(new Intent(Splash_screen.this, Start_Activity.class));
                                finish();
                            }
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdLeftApplication() {
                        }

                        @Override
                        public void onAdClosed() {
                            interstitialAd1.loadAd(new AdRequest.Builder().build());
                        }
                    });
                    interstitialAd1.loadAd(new AdRequest.Builder().build());
                } else {
                    startActivity(new Intent(Splash_screen.this, Start_Activity.class));
                    finish();
                }
            }
        }
    }

    /**
     * With ads false it leaves at once. Otherwise it opens Start_Activity, finishes this screen
     * and shows the loaded interstitial. If the SDK does not yet report the ad as loaded, it posts
     * itself again every 500 ms until it does; for example, a third check would run about one
     * second after the first.
     */
    public void next() {
        if (!ads) {
            startActivity(new Intent(Splash_screen.this, Start_Activity.class));
            finish();
        } else {

            if (adtype.equals("facebook")) {
                if (interstitialAd.isAdLoaded()) {

                    // Start_Activity is launched and the splash finished before show(), so the
                    // interstitial appears while the next screen is already starting.
                    startActivity(new Intent(Splash_screen.this, Start_Activity.class));
                    finish();
                    interstitialAd.show();
                } else {
                    if (ads) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                next();
                            }
                        }, 500);
                    } else {
                        startActivity(new Intent(Splash_screen.this, Start_Activity.class));
                        finish();

                    }
                }

            } else {

                if (adtype.equals("admob")) {
                    if (interstitialAd1.isLoaded()) {
                        startActivity(new Intent(Splash_screen.this, Start_Activity.class));
                        finish();
                        interstitialAd1.show();
                    } else {

                        if (ads) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    next();
                                }
                            }, 500);
                        } else {
                            startActivity(new Intent(Splash_screen.this, Start_Activity.class));
                            finish();

                        }
                    }
                }
            }
        }
    }


}
