/*
 * Stand-in for the ABTO SIP SDK, which no registry serves: told of the far end's provisional
 * answers, 100, 180 or 183 (Acall implements it).
 */
package org.abtollc.sdk;

public interface OnRemoteAlertingListener {
    void onRemoteAlerting(int callId, int status, long connectStart);
}
