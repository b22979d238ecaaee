/*
 * Shows a saved image whose path arrives in the "FinalURI" extra and offers sharing and navigation
 * from it. Each share button wraps the file in a FileProvider content Uri and sends ACTION_SEND
 * with a promotional text through a chooser. Three of them target a fixed app package, and the
 * fourth lets any image handler answer. Home opens Start_Activity. The creation button and back
 * both go to SavedPhotoActivity through creationintent, which may show a Splash_screen
 * interstitial on the way.
 */
package com.dravetec.mbitvideomaker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.dravetec.mbitvideomaker.R;
import com.dravetec.mbitvideomaker.Splash_screen;
import com.dravetec.mbitvideomaker.Start_Activity;

import java.io.File;

public class PhotoShareActivity extends Activity {
    LinearLayout btn_creation;
    RelativeLayout btn_home;
    Context appContext;
    ImageView finalSavedImage;
    ImageView facebookshare, whatsappshare, instashare, othershare;
    /**
     * A file Uri used only to load the image into the view. Sharing builds its own content Uri
     * from path.
     */
    Uri uri;
    /**
     * Raw file path from the "FinalURI" extra, used by every share button.
     */
    String path;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoshare_activity);

        // Same banner choice as the other screens: "facebook" or "admob" from
        // Splash_screen.adtype, otherwise no banner.
        if (Splash_screen.adtype.equals("facebook")) {
            AdView adView = new AdView(PhotoShareActivity.this, Splash_screen.fbanner,
                    AdSize.BANNER_HEIGHT_50);
            RelativeLayout adContainer = findViewById(R.id.adMobView);
            adContainer.addView(adView);
            adView.loadAd();
        } else if (Splash_screen.adtype.equals("admob")) {
            RelativeLayout adContainer = findViewById(R.id.adMobView);
            com.google.android.gms.ads.AdView adView1 = new com.google.android.gms.ads.AdView(PhotoShareActivity.this);
            adView1.setAdUnitId(Splash_screen.gbanner);
            adContainer.addView(adView1);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float density  = outMetrics.density;
            float adWidthPixels = outMetrics.widthPixels;
            // Converts pixel width to dp for the adaptive banner. For example, 1440 px at density
            // 4.0 gives 360.
            int adWidth = (int) (adWidthPixels / density);
            adView1.setAdSize(com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth));
            adView1.loadAd(adRequest);

        }

        Bundle extras = getIntent().getExtras();
        path = getIntent().getStringExtra("FinalURI");
        // Reads the same extra a second time through the Bundle. If it is missing, toString() on
        // null throws here.
        uri = Uri.fromFile(new File(extras.get("FinalURI").toString()));

        appContext = PhotoShareActivity.this;
        finalSavedImage = findViewById(R.id.finalSavedImage);
        Glide.with(appContext)
                .load(uri)
                .into(finalSavedImage);
        btn_home = findViewById(R.id.btn_home);
        btn_creation = findViewById(R.id.btn_creation);
        facebookshare = findViewById(R.id.facebookshare);
        whatsappshare = findViewById(R.id.whatsappshare);
        instashare = findViewById(R.id.instashare);
        othershare = findViewById(R.id.othershare);

        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home starts the start screen and finishes this one, without any interstitial.
                Intent intent=new Intent(PhotoShareActivity.this, Start_Activity.class);
                startActivity(intent);
                finish();
            }
        });

        btn_creation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(PhotoShareActivity.this, SavedPhotoActivity.class);
                // creationintent may return before starting anything while it waits for an ad. The
                // finish() right after makes its delayed retry see isFinishing() and go on.
                creationintent(intent);
                finish();

            }
        });

        facebookshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    File fileWithinMyDir = new File(path);
                    // The authority must match a provider declared as package name + ".provider".
                    // getUriForFile throws IllegalArgumentException for a file outside that
                    // provider's paths, and the catch below only logs it.
                    Uri uri = FileProvider.getUriForFile(PhotoShareActivity.this, getPackageName() + ".provider", fileWithinMyDir);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // A wildcard type combined with setPackage limits the send to one named app.
                    intent.setType("*/*");
                    intent.setPackage("com.facebook.katana");
                    intent.putExtra(Intent.EXTRA_TEXT, "Create Magically Video & Also Create Amazing Photo, Frame And DP Maker With " + getResources().getString(R.string.app_name) + " : https://play.google.com/store/apps/details?id=" + getPackageName());
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(intent, "Share Photo"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        whatsappshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    File fileWithinMyDir = new File(path);

                    Uri uri = FileProvider.getUriForFile(PhotoShareActivity.this, getPackageName() + ".provider", fileWithinMyDir);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("*/*");
                    intent.setPackage("com.whatsapp");
                    intent.putExtra(Intent.EXTRA_TEXT, "Create Magically Video & Also Create Amazing Photo, Frame And DP Maker With " + getResources().getString(R.string.app_name) + " : https://play.google.com/store/apps/details?id=" + getPackageName());
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(intent, "Share Photo"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        instashare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    File fileWithinMyDir = new File(path);

                    Uri uri = FileProvider.getUriForFile(PhotoShareActivity.this, getPackageName() + ".provider", fileWithinMyDir);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("*/*");
                    intent.setPackage("com.instagram.android");
                    intent.putExtra(Intent.EXTRA_TEXT, "Create Magically Video & Also Create Amazing Photo, Frame And DP Maker With " + getResources().getString(R.string.app_name) + " : https://play.google.com/store/apps/details?id=" + getPackageName());
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(intent, "Share Photo"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        othershare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    File fileWithinMyDir = new File(path);

                    Uri uri = FileProvider.getUriForFile(PhotoShareActivity.this, getPackageName() + ".provider", fileWithinMyDir);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_TEXT, "Create Magically Video & Also Create Amazing Photo, Frame And DP Maker With " + getResources().getString(R.string.app_name) + " : https://play.google.com/store/apps/details?id=" + getPackageName());
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(intent, "Share Photo"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * With ads off, this moves on at once. With ads on, it gives the interstitial of the
     * configured network one more check 500 ms later, then moves on without it. If adtype is
     * neither "facebook" nor "admob", nothing is started.
     */
    public void creationintent(final Intent intent) {

        // With ads on, the activity is started and finished first, then the interstitial is shown
        // over the new screen. This happens only when that network's ad has loaded.
        if (!Splash_screen.ads) {
            startActivity(intent);
            finish();
        } else {
            if (Splash_screen.adtype.equals("facebook")) {
                if (Splash_screen.interstitialAd.isAdLoaded()) {

                    startActivity(intent);
                    finish();
                    Splash_screen.interstitialAd.show();

                } else {
                    if (Splash_screen.ads && !isFinishing()) {
                        // Checks again in 500 ms. Callers finish this activity right away, so
                        // that retry finds it finishing and moves on instead of polling on.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                creationintent(intent);

                            }
                        }, 500);
                    } else {
                        startActivity(intent);
                        finish();
                    }

                }

            } else if (Splash_screen.adtype.equals("admob")) {
                // The AdMob interstitial reports readiness through isLoaded(), where the other
                // network uses isAdLoaded().
                if (Splash_screen.interstitialAd1.isLoaded()) {

                    startActivity(intent);
                    finish();
                    Splash_screen.interstitialAd1.show();

                } else {
                    // Same 500 ms retry as the other network, which ends once this activity is
                    // finishing.
                    if (Splash_screen.ads && !isFinishing()) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                creationintent(intent);

                            }
                        }, 500);
                    } else {
                        startActivity(intent);
                        finish();
                    }

                }


            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called. Navigation goes through creationintent, and
        // finish() right after ensures any delayed retry proceeds rather than polling again.
        creationintent(new Intent(PhotoShareActivity.this, SavedPhotoActivity.class));
        finish();
    }
}
