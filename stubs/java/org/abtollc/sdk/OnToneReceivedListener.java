/*
 * Stand-in for the ABTO SIP SDK, which no registry serves: told of a DTMF tone from the far end
 * (Acall implements it).
 */
package org.abtollc.sdk;

public interface OnToneReceivedListener {
    void onToneReceived(int callId, char code);
}
