/*
 * On each connectivity broadcast, checks whether an active network is connected or connecting,
 * then either cancels a pending offline alert or schedules one through a fresh
 * OfflineAlertManager. When connected, it cancels only if the manager reports a scheduled time
 * whose epoch milliseconds are non-zero. When not connected, it calls scheduleOfflineAlert on
 * every such broadcast. Any exception is caught and printed, so onReceive does not throw.
 */
package com.thread.TURBO.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.Date;

import applogger.AppLogger;

import app.services.OfflineAlertManager;
import app.session.PrefKeys;
import app.session.PreferenceCache;

public class NetChangeReceiver extends BroadcastReceiver {

    // Network Check
    private boolean isConnectedOrConnecting(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that case counts as
        // disconnected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        OfflineAlertManager alertHelper = new OfflineAlertManager();
        try {
            // Holds the stored scheduled time of the offline alert, read at 174.
            Date it = null;
            String currentDateTime = new Date().toString();
            if (isConnectedOrConnecting(context)) {
                AppLogger.info("NetChangeReceiver ", "connected" + isConnectedOrConnecting(context));
                Log.i("NetChangeReceiver ", "Internet connected at" + currentDateTime);
                if (alertHelper.getScheduledTime() != null) {
                    it = alertHelper.getScheduledTime();
                    AppLogger.info("NetChangeReceiver promptHelper", alertHelper.getScheduledTime().toString());
                    AppLogger.info("NetChangeReceiver it", it.toString());

                    // A time of 0 milliseconds means no offline alert is pending: a zero value
                    // only logs, while any non-zero value cancels the alert.
                    if (it.getTime() != 0) {
                        AppLogger.info("NetChangeReceiver ", "Last disconnected time" + it.getTime());
                        alertHelper.cancelOfflineAlert();
                    }
                    else {
                        AppLogger.info("NetChangeReceiver ", "Internet is already connected, so no alert is created before to cancel.");
                    }
                }
            } else {
                AppLogger.info("NetChangeReceiver ", "not connected" + isConnectedOrConnecting(context));
               AppLogger.info("NetChangeReceiver ", "Internet disconnected" + PreferenceCache.get(PrefKeys.offlineDateTime));
                // Runs on every disconnected broadcast, so repeated disconnect events call it
                // again each time.
                alertHelper.scheduleOfflineAlert();
                AppLogger.info("NetChangeReceiver ", "Internet disconnected at" + currentDateTime);
            }
        } catch (Exception e) {
            // Failures from the manager or the preference read are printed and do not reach the
            // system.
            e.printStackTrace();
        }
    }
}
