/*
 * Stand-in for firebase-iid's FirebaseInstanceIdService, which no served firebase-iid holds: a
 * service that calls onTokenRefresh() when started with the INSTANCE_ID_EVENT action (the action
 * its subclass is declared with in the manifest). Not bindable.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseInstanceIdService extends Service {
    public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
