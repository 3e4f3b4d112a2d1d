/*
 * Stand-in for the ABTO SIP SDK, which no registry serves: told when a call is put on or taken
 * off hold (Acall implements it).
 */
package org.abtollc.sdk;

public interface OnCallHeldListener {
    enum HoldState { ACTIVE, LOCAL_HOLD, REMOTE_HOLD }

    void onCallHeld(int callId, HoldState state);
}
