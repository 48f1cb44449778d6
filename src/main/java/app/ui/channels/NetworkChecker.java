/*
 * Singleton, created eagerly, that reports whether an active network is both available and
 * connected, using the application context stored by getInstance.
 */
package app.ui.channels;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

    public static NetworkChecker instance = new NetworkChecker();
    public static Context appContext;

    public ConnectivityManager connectivityManager;
    public boolean connected = false;


    /**
     * Must be called before checkConnected, which reads the static appContext set here.
     */
    public static NetworkChecker getInstance(Context ctx) {
        appContext = ctx.getApplicationContext();
        return instance;
    }

    public boolean checkConnected() {
        // Any exception here, such as from a null appContext, is swallowed, and the previously
        // stored connected value is returned.
        try {
            connectivityManager = (ConnectivityManager) appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()
                    && activeNetworkInfo.isConnected()) {
                connected = true;
            } else {
                connected = false;
            }

        } catch (Exception e) {

        }

        return connected;

    }

}
