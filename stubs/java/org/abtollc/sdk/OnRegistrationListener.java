/*
 * Stand-in for the ABTO SIP SDK, which no registry serves: the registration outcome listener
 * (Alogin, Amain and Flogin implement it). Status codes are SIP response codes.
 */
package org.abtollc.sdk;

public interface OnRegistrationListener {
    void onRegistered(long accountId);

    void onUnRegistered(long accountId);

    void onRegistrationFailed(long accountId, int statusCode, String statusText);
}
