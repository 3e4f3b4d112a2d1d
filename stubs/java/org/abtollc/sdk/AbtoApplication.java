/*
 * Stand-in for the ABTO SIP SDK, which no registry serves: the application that owns the one SIP
 * engine. getAbtoPhone() creates it on first use; a subclass (APP) may inherit or override it.
 */
package org.abtollc.sdk;

public class AbtoApplication extends AbtoNotificationApplication {
    private AbtoPhone abtoPhone;

    public synchronized AbtoPhone getAbtoPhone() {
        if (abtoPhone == null) {
            abtoPhone = new AbtoPhone(this);
        }
        return abtoPhone;
    }
}
