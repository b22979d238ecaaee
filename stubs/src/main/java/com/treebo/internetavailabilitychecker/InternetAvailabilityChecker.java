// Stand-in for treebo's InternetAvailabilityChecker (not served by any registry here): only the members this app calls.
package com.treebo.internetavailabilitychecker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the system's connectivity broadcast and tells its listeners each time the
 * connected state changes.
 */
public class InternetAvailabilityChecker {
    private static InternetAvailabilityChecker instance;
    private final List<InternetConnectivityListener> listeners = new ArrayList<>();
    private final Context context;
    private final ConnectivityManager connectivityManager;
    private boolean connected;

    private InternetAvailabilityChecker(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connected = isConnected();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean now = isConnected();
                if (now != connected) {
                    connected = now;
                    for (InternetConnectivityListener listener : new ArrayList<>(listeners)) {
                        listener.onInternetConnectivityChanged(now);
                    }
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static InternetAvailabilityChecker init(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new InternetAvailabilityChecker(context.getApplicationContext());
        }
        return instance;
    }

    public static InternetAvailabilityChecker getInstance() {
        if (instance == null) {
            throw new IllegalStateException("call init(Context) first");
        }
        return instance;
    }

    public void addInternetConnectivityListener(InternetConnectivityListener listener) {
        listeners.add(listener);
    }

    public void removeInternetConnectivityListener(InternetConnectivityListener listener) {
        listeners.remove(listener);
    }

    private boolean isConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
