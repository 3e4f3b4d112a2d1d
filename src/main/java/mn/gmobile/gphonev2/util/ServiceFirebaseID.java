/*
 * Handles Firebase instance ID token refreshes: on each refresh it fetches the current token from
 * FirebaseInstanceId and stores it under the key "token" through an SPSecure editor.
 */
package mn.gmobile.gphonev2.util;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import mn.gmobile.gphonev2.db.SPSecure;

public class ServiceFirebaseID extends FirebaseInstanceIdService {

    private static final String TAG = "logmaa";
    SPSecure pref;
    SPSecure.Editor edit;

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token");
        storeToken(refreshedToken);
    }

    private void storeToken(String token) {
        // A new SPSecure and editor are built on every call, so these fields only ever hold the
        // ones from the latest refresh.
        pref = new SPSecure(getApplicationContext());
        edit = pref.edit();
        edit.putString("token", token).apply();
    }
}
