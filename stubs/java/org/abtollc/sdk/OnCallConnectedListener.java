/*
 * Stand-in for the ABTO SIP SDK, which no registry serves: told when a call is answered
 * (Acall implements it).
 */
package org.abtollc.sdk;

public interface OnCallConnectedListener {
    void onCallConnected(int callId, String remoteContact);
}
