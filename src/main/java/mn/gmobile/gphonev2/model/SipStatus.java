/*
 * Registration states of the SIP account, each able to produce display text through
 * getDescription. Only ERROR uses the error and code fields. Because an enum has one instance per
 * value, those fields are shared by every holder of ERROR and keep their last assigned values.
 * Other states map to string resources that are resolved through the SDK's application object.
 */
package mn.gmobile.gphonev2.model;

import android.text.TextUtils;

import java.util.Locale;

import mn.gmobile.gphonev2.R;

import org.abtollc.sdk.AbtoNotificationApplication;

public enum SipStatus {
    REGISTERING,
    REGISTERED,
    UNREGISTERING,
    UNREGISTERED,
    ERROR,
    LOST_CONNECTION;

    /**
     * Public and mutable: whoever reports a failure sets these on the ERROR constant before asking
     * for its description.
     */
    public String error;
    public int code;


    public String getDescription() {
        // ERROR returns before the switch and never reads resources: an empty or null error gives
        // only the code, so code 403 yields "Registration failed. Code: 403", and error
        // "Forbidden" gives "Registration failed. 403: Forbidden".
        if(this==ERROR) {
            if(TextUtils.isEmpty(error))
                return String.format(Locale.ENGLISH, "Registration failed. Code: %d", code, error);
            else
                return String.format(Locale.ENGLISH, "Registration failed. %d: %s", code,error);
        }

        int rId;
        switch (this) {
            case REGISTERED:
                rId = R.string.registered;

                break;
            case UNREGISTERING:
                rId = R.string.unregistering;
                break;
            case UNREGISTERED:
                rId = R.string.unregistered;
                break;
            case LOST_CONNECTION:
                rId = R.string.no_network_available;
                break;
            case REGISTERING:
                rId = R.string.registering;

                break;
            case ERROR:
            default:
                rId = R.string.error;

                break;
        }


        // Needs the SDK application instance to exist when this runs, because it is used as the
        // Context for the string lookup.
        return AbtoNotificationApplication.getApp().getString(rId);
    }


}
