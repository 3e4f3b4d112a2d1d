/*
 * Stand-in for the ABTO SIP SDK, which no registry serves: told when a call ends
 * (Acall implements it).
 */
package org.abtollc.sdk;

public interface OnCallDisconnectedListener {
    void onCallDisconnected(int callId, String remoteContact, int statusCode, String statusText);
}
