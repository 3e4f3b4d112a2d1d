/*
 * Stand-in for the ABTO SIP SDK, which no registry serves: the listener that AbtoPhone.initialize()
 * reports to (Asplash implements it).
 */
package org.abtollc.sdk;

public interface OnInitializeListener {
    enum InitializeState { START, INFO, WARNING, FAIL, SUCCESS }

    void onInitializeState(InitializeState state, String message);
}
