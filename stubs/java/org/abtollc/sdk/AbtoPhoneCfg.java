/*
 * Stand-in for the ABTO SIP SDK, which no registry serves: the engine's configuration. It keeps
 * what the app sets; only the account given to addAccount is used (by AbtoPhone.register()).
 */
package org.abtollc.sdk;

import java.util.EnumMap;
import java.util.Map;

import org.abtollc.utils.codec.Codec;

/**
 * Each setter only overwrites a field or one map entry and checks nothing, so a later call for the
 * same codec or transport replaces the earlier value; nothing in this class reads these values
 * back.
 */
public class AbtoPhoneCfg {
    public enum SignalingTransportType { UDP, TCP, TLS }

    public enum DTMF_MODE { AUTO, INFO, RFC2833 }

    /** A SIP account as addAccount gave it. */
    static final class Account {
        long id;
        String domain, proxy, user, password, authId, displayName;
        int expire;
    }

    private final Map<Codec, Short> codecPriority = new EnumMap<>(Codec.class);
    private final Map<SignalingTransportType, Integer> keepAlive = new EnumMap<>(SignalingTransportType.class);
    private SignalingTransportType transport = SignalingTransportType.UDP;
    private DTMF_MODE dtmfMode = DTMF_MODE.AUTO;
    private boolean stunEnabled, iceEnabled, portInFromTo, ringbackTone;
    private String stunServer, userAgent, licenseUserId, licenseKey;
    private int sipPort, registerTimeout, hangupTimeout;
    private long lastAccountId;
    Account account;

    /**
     * Sets the account that register() uses, replacing any earlier one. The same user at the same
     * domain keeps its id; any other gets a new one.
     */
    public long addAccount(String domain, String proxy, String user, String password, String authId,
                           String displayName, int expire, boolean makeDefault) {
        Account a = new Account();
        // eq lets a null domain or user match only another null, so adding an account twice
        // without a domain keeps the same id.
        boolean same = account != null && eq(account.domain, domain) && eq(account.user, user);
        a.id = same ? account.id : ++lastAccountId;
        a.domain = domain;
        a.proxy = proxy;
        a.user = user;
        a.password = password;
        a.authId = authId;
        a.displayName = displayName;
        a.expire = expire;
        account = a;
        return a.id;
    }

    public void setCodecPriority(Codec codec, short priority) {
        codecPriority.put(codec, priority);
    }

    public void setSTUNEnabled(boolean enabled) {
        stunEnabled = enabled;
    }

    public void setSipPort(int port) {
        sipPort = port;
    }

    public void setSTUNServer(String server) {
        stunServer = server;
    }

    public void setPortInFromToHeadersEnabled(boolean enabled) {
        portInFromTo = enabled;
    }

    public void enableRingbacktone(boolean enabled) {
        ringbackTone = enabled;
    }

    public void setUserAgent(String agent) {
        userAgent = agent;
    }

    public void setICEEnabled(boolean enabled) {
        iceEnabled = enabled;
    }

    public void setSignallingTransport(SignalingTransportType type) {
        transport = type;
    }

    public void setKeepAliveInterval(SignalingTransportType type, int seconds) {
        keepAlive.put(type, seconds);
    }

    public void setRegisterTimeout(int millis) {
        registerTimeout = millis;
    }

    public void setHangupTimeout(int millis) {
        hangupTimeout = millis;
    }

    public void setLicenseUserId(String userId) {
        licenseUserId = userId;
    }

    public void setLicenseKey(String key) {
        licenseKey = key;
    }

    public void setDTMFmode(DTMF_MODE mode) {
        dtmfMode = mode;
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
