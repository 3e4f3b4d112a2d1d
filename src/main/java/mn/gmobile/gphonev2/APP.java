package mn.gmobile.gphonev2;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mn.gmobile.gphonev2.util.ConnectionReceiver;

import org.abtollc.sdk.AbtoApplication;

/**
 * The application. Holds the signed-in user's state for the screens (number, local user id, the
 * message keys, the carrier API tokens and the unit order in progress), the one Volley queue, and
 * the listener that ConnectionReceiver tells about network changes. The SIP engine comes from
 * AbtoApplication.getAbtoPhone().
 */
public class APP extends AbtoApplication {
    public static final String TAG = APP.class.getSimpleName();

    private static APP instance;

    private RequestQueue requestQueue;

    /**
     * SIP domain of the carrier: a bare host name, with no scheme, port or path, because it is
     * used both as the account domain and in addresses like "sip:99112233@" + ngnUrl.
     */
    public String ngnUrl = "ngn.example";

    /**
     * The signed-in number; null until a login or the splash sets it.
     */
    public String number;
    /**
     * Carrier API tokens; null until stored or fetched, which the screens check for.
     */
    public String accessToken, refreshToken;
    /**
     * The unit purchase in progress. They start empty, not null, because they are handed to
     * Kotlin parameters that do not accept null.
     */
    public String orderId = "", amount = "", productId = "", sessionId = "", email = "";

    private int id;
    private String key, secondKey;
    private boolean logged;

    private ConnectionReceiver.ConnectionReceiverListener connectionListener;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registered here rather than in the manifest: since Android 7 a manifest receiver no
        // longer gets connectivity changes.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(new ConnectionReceiver(), filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(new ConnectionReceiver(), filter);
        }
    }

    public static synchronized APP getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Queues the request under the given tag, or under TAG when the tag is empty.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Now, as "yyyy-MM-dd HH:mm:ss". Dates are stored and ordered as this text, so the format must
     * stay fixed-width.
     */
    public String date() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return format.format(new Date());
    }

    public void setConnectionListener(ConnectionReceiver.ConnectionReceiverListener listener) {
        this.connectionListener = listener;
    }

    public ConnectionReceiver.ConnectionReceiverListener getConnectionListener() {
        return connectionListener;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSecondKey(String secondKey) {
        this.secondKey = secondKey;
    }

    public boolean isLogged() {
        return logged;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
