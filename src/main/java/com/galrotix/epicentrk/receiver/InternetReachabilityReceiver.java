/*
 * Turns system connectivity broadcasts into the app's own reachability-on and reachability-off
 * broadcasts, judged by the current active network.
 */
package com.galrotix.epicentrk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

/**
 * <p>
 * Class InternetReachabilityReceiver
 */
public class InternetReachabilityReceiver extends BroadcastReceiver {

    /**
     * Action strings this receiver broadcasts; other components listen for these instead of the
     * system broadcast.
     */
    public static final String REACHABILITY_ON = "com.techvision.galrotix.action.reachability_ON";
    public static final String REACHABILITY_OFF = "com.techvision.galrotix.action.reachability_OFF";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Bundle extras = intent.getExtras();

        // Intents that carry no extras are ignored entirely.
        if (extras != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                // Connected or connecting counts as reachable. Otherwise OFF is sent only when the
                // intent's no-connectivity extra is true, so a lost network without that flag
                // sends nothing.
                if (info != null && info.isConnectedOrConnecting()) {
                    context.sendBroadcast(new Intent(REACHABILITY_ON));
                } else {
                    Boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                    if (noConnectivity) {
                        context.sendBroadcast(new Intent(REACHABILITY_OFF));
                    }
                }
            }
        }
    }
}
