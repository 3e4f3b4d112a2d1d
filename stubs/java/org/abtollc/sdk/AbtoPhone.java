/*
 * Stand-in for the ABTO SIP SDK, which no registry serves: the SIP engine, as a plain simulation
 * since the real one is a whole native engine and a device.
 *
 * - initialize() checks the licence and always refuses: it reports FAIL with a licence message.
 * - register() registers the account given to AbtoPhoneCfg.addAccount at a stand-in registrar:
 *   the domain must resolve to this machine (loopback or one of its own addresses), else 408;
 *   number and password must be a line "number password" of the account list, else 401. The list
 *   is the file stubs/sip-accounts.txt relative to the working directory, or the file named by
 *   the system property sip.accounts ('#' starts a comment line).
 * - startCall() gives a new call id and reports the far end ringing (180); hangUp() and
 *   rejectCall() end a call and report it disconnected; answerCall() reports it connected.
 * - The network side is driven through the public remote...() hooks (an incoming call, the far
 *   end answering, hanging up, holding, sending a tone, the registrar failing a registration),
 *   for tests or a server stand-in.
 *
 * Every callback is posted to the main thread and goes to the listener set at delivery time.
 */
package org.abtollc.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class AbtoPhone {
    public static final String LICENSE_FAILED = "License check failed: no valid license key";

    /** One call the engine knows of, until it is disconnected. */
    private static final class Call {
        String remoteContact;
        boolean connected;
        final StringBuilder tones = new StringBuilder();
    }

    private final Context context;  // the application that owns the engine
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AbtoPhoneCfg config = new AbtoPhoneCfg();
    private final Map<Integer, Call> calls = new HashMap<>();
    private int lastCallId;
    private long registeredAccountId = -1;
    private boolean speakerphoneOn, microphoneMute;

    private OnInitializeListener initializeListener;
    private OnRegistrationListener registrationListener;
    private OnIncomingCallListener incomingCallListener;
    private OnCallConnectedListener callConnectedListener;
    private OnCallDisconnectedListener callDisconnectedListener;
    private OnCallHeldListener callHeldListener;
    private OnRemoteAlertingListener remoteAlertingListener;
    private OnToneReceivedListener toneReceivedListener;

    public AbtoPhone(Context context) {
        this.context = context;
    }

    public AbtoPhoneCfg getConfig() {
        return config;
    }

    /** Checks the licence, which no key passes here: always reports FAIL. */
    public void initialize(boolean startService) {
        main.post(() -> {
            if (initializeListener != null) {
                initializeListener.onInitializeState(OnInitializeListener.InitializeState.FAIL, LICENSE_FAILED);
            }
        });
    }

    public synchronized void register() throws RemoteException {
        final AbtoPhoneCfg.Account account = config.account;
        if (account == null) {
            postRegistrationFailed(-1, 404, "Not Found: no account");
            return;
        }
        if (!isLocal(account.domain)) {
            registeredAccountId = -1;
            postRegistrationFailed(account.id, 408, "Request Timeout");
            return;
        }
        if (!credentialsMatch(account.user, account.password)) {
            registeredAccountId = -1;
            postRegistrationFailed(account.id, 401, "Unauthorized");
            return;
        }
        registeredAccountId = account.id;
        main.post(() -> {
            if (registrationListener != null) {
                registrationListener.onRegistered(account.id);
            }
        });
    }

    public synchronized void unregister() throws RemoteException {
        final long id = config.account != null ? config.account.id : registeredAccountId;
        registeredAccountId = -1;
        main.post(() -> {
            if (registrationListener != null) {
                registrationListener.onUnRegistered(id);
            }
        });
    }

    /** Whether an account is registered. */
    public synchronized boolean isActive() {
        return registeredAccountId != -1;
    }

    public synchronized long getCurrentAccountId() {
        return config.account != null ? config.account.id : -1;
    }

    /** Stops the engine: the account is dropped without a report and every call forgotten. */
    public synchronized void destroy() throws RemoteException {
        registeredAccountId = -1;
        calls.clear();
    }

    /** Places a call; the far end is reported ringing (180). */
    public synchronized int startCall(String remoteContact, long accountId) throws RemoteException {
        final int callId = newCall(remoteContact);
        main.post(() -> {
            if (remoteAlertingListener != null) {
                remoteAlertingListener.onRemoteAlerting(callId, 180, 0L);
            }
        });
        return callId;
    }

    public synchronized void answerCall(int callId, int statusCode, boolean video) throws RemoteException {
        connect(callId);
    }

    public synchronized void hangUp(int callId) throws RemoteException {
        disconnect(callId, 200, "Call terminated");
    }

    public synchronized void rejectCall(int callId) throws RemoteException {
        disconnect(callId, 603, "Decline");
    }

    /** Sends a DTMF tone, given as its character ('1', '*', '#'). */
    public synchronized void sendTone(int callId, char tone) throws RemoteException {
        Call call = calls.get(callId);
        if (call != null) {
            call.tones.append(tone);
        }
    }

    public synchronized void setSpeakerphoneOn(boolean on) throws RemoteException {
        speakerphoneOn = on;
    }

    public synchronized void setMicrophoneMute(boolean mute) throws RemoteException {
        microphoneMute = mute;
    }

    public void setInitializeListener(OnInitializeListener listener) {
        initializeListener = listener;
    }

    public void setRegistrationStateListener(OnRegistrationListener listener) {
        registrationListener = listener;
    }

    public void setIncomingCallListener(OnIncomingCallListener listener) {
        incomingCallListener = listener;
    }

    public void setCallConnectedListener(OnCallConnectedListener listener) {
        callConnectedListener = listener;
    }

    public void setCallDisconnectedListener(OnCallDisconnectedListener listener) {
        callDisconnectedListener = listener;
    }

    public void setOnCallHeldListener(OnCallHeldListener listener) {
        callHeldListener = listener;
    }

    public void setRemoteAlertingListener(OnRemoteAlertingListener listener) {
        remoteAlertingListener = listener;
    }

    public void setToneReceivedListener(OnToneReceivedListener listener) {
        toneReceivedListener = listener;
    }

    // ---- Hooks for the network side (tests or a server stand-in) ----

    /** A call comes in from remoteContact (e.g. "sip:99112233@ngn.example"); returns its id. */
    public synchronized int remoteIncomingCall(final String remoteContact) {
        final int callId = newCall(remoteContact);
        final long accountId = getCurrentAccountId();
        main.post(() -> {
            if (incomingCallListener != null) {
                incomingCallListener.OnIncomingCall(callId, remoteContact, accountId);
            }
        });
        return callId;
    }

    /** The far end answers the call. */
    public synchronized void remoteAnswered(int callId) {
        connect(callId);
    }

    /** The far end hangs up. */
    public synchronized void remoteHangUp(int callId) {
        disconnect(callId, 200, "Call terminated");
    }

    /** The call is put on or taken off hold. */
    public synchronized void remoteHold(final int callId, final OnCallHeldListener.HoldState state) {
        if (!calls.containsKey(callId)) {
            return;
        }
        main.post(() -> {
            if (callHeldListener != null) {
                callHeldListener.onCallHeld(callId, state);
            }
        });
    }

    /** The far end sends a DTMF tone. */
    public synchronized void remoteTone(final int callId, final char code) {
        if (!calls.containsKey(callId)) {
            return;
        }
        main.post(() -> {
            if (toneReceivedListener != null) {
                toneReceivedListener.onToneReceived(callId, code);
            }
        });
    }

    /** The registrar answers the account's registration with a failure (e.g. 403, 500). */
    public synchronized void remoteRegistrationFailed(int statusCode, String statusText) {
        registeredAccountId = -1;
        postRegistrationFailed(getCurrentAccountId(), statusCode, statusText);
    }

    /** The id of the latest call, placed or incoming; 0 before any. */
    public synchronized int getLastCallId() {
        return lastCallId;
    }

    /** The remote contact of a call not yet disconnected, else null. */
    public synchronized String getRemoteContact(int callId) {
        Call call = calls.get(callId);
        return call == null ? null : call.remoteContact;
    }

    /** Whether a call is not yet disconnected. */
    public synchronized boolean isCallActive(int callId) {
        return calls.containsKey(callId);
    }

    /** The tones sent on a call not yet disconnected, as "12*#", else null. */
    public synchronized String getSentTones(int callId) {
        Call call = calls.get(callId);
        return call == null ? null : call.tones.toString();
    }

    public synchronized boolean isSpeakerphoneOn() {
        return speakerphoneOn;
    }

    public synchronized boolean isMicrophoneMute() {
        return microphoneMute;
    }

    // ---- Internals ----

    private int newCall(String remoteContact) {
        Call call = new Call();
        call.remoteContact = remoteContact;
        calls.put(++lastCallId, call);
        return lastCallId;
    }

    private void connect(final int callId) {
        final Call call = calls.get(callId);
        if (call == null || call.connected) {
            return;
        }
        call.connected = true;
        main.post(() -> {
            if (callConnectedListener != null) {
                callConnectedListener.onCallConnected(callId, call.remoteContact);
            }
        });
    }

    /** Ends a known call and reports it; unknown ids are ignored. */
    private void disconnect(final int callId, final int statusCode, final String statusText) {
        final Call call = calls.remove(callId);
        if (call == null) {
            return;
        }
        main.post(() -> {
            if (callDisconnectedListener != null) {
                callDisconnectedListener.onCallDisconnected(callId, call.remoteContact, statusCode, statusText);
            }
        });
    }

    private void postRegistrationFailed(final long accountId, final int statusCode, final String statusText) {
        main.post(() -> {
            if (registrationListener != null) {
                registrationListener.onRegistrationFailed(accountId, statusCode, statusText);
            }
        });
    }

    /** Whether the domain resolves to this machine. */
    private static boolean isLocal(String domain) {
        if (domain == null || domain.isEmpty()) {
            return false;
        }
        try {
            InetAddress address = InetAddress.getByName(domain);
            return address.isLoopbackAddress() || address.isAnyLocalAddress()
                    || NetworkInterface.getByInetAddress(address) != null;
        } catch (IOException e) {
            return false;
        }
    }

    /** Whether "user password" is a line of the registrar's account list. */
    private static boolean credentialsMatch(String user, String password) {
        String file = System.getProperty("sip.accounts", "stubs/sip-accounts.txt");
        try {
            for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
                if (line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.trim().split("\\s+");
                if (parts.length == 2 && parts[0].equals(user) && parts[1].equals(password)) {
                    return true;
                }
            }
        } catch (IOException e) {
            android.util.Log.e("AbtoPhone", "account list " + file + " unreadable: " + e);
        }
        return false;
    }
}
