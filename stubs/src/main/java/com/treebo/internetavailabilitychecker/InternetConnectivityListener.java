// Stand-in for treebo's InternetAvailabilityChecker (not served by any registry here): only the members this app calls.
package com.treebo.internetavailabilitychecker;

/** Told when the connection comes or goes. */
public interface InternetConnectivityListener {
    void onInternetConnectivityChanged(boolean isConnected);
}
