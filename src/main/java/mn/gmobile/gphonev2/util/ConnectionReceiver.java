package mn.gmobile.gphonev2.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import mn.gmobile.gphonev2.APP;

/**
 * Receives connectivity changes and tells the listener set with APP.setConnectionListener whether
 * a network is now connected. APP registers it when it starts.
 */
public class ConnectionReceiver extends BroadcastReceiver {

    public interface ConnectionReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast delivered on registration reports the current state, not a change.
        if (isInitialStickyBroadcast()) {
            return;
        }
        APP app = APP.getInstance();
        if (app == null) {
            return;
        }
        ConnectionReceiverListener listener = app.getConnectionListener();
        if (listener != null) {
            listener.onNetworkConnectionChanged(isConnected(context));
        }
    }

    /**
     * True when an active network exists and is connected or connecting.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
