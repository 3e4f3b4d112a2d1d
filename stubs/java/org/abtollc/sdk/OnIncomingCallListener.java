/*
 * Stand-in for the ABTO SIP SDK, which no registry serves: told of an incoming call
 * (IncomingCallService implements it).
 */
package org.abtollc.sdk;

public interface OnIncomingCallListener {
    void OnIncomingCall(int callId, String remoteContact, long accountId);
}
