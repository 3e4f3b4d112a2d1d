/*
 * Stand-in for the ABTO SIP SDK, which no registry serves: the SDK's base application, reachable
 * statically through getApp() (SipStatus reads strings through it). Set in onCreate.
 */
package org.abtollc.sdk;

import android.app.Application;

public class AbtoNotificationApplication extends Application {
    private static AbtoNotificationApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public static AbtoNotificationApplication getApp() {
        return app;
    }
}
