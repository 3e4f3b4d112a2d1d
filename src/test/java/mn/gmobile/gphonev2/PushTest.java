package mn.gmobile.gphonev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import mn.gmobile.gphonev2.db.DBHelper;
import mn.gmobile.gphonev2.fire2.FirebaseService;
import mn.gmobile.gphonev2.util.MyFirebaseMessagingService;
import mn.gmobile.gphonev2.util.ServiceFirebaseID;

/** Job 14: pushes, delivered as Firebase delivers them, to the three services. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String CHAT = "{\"title\":\"93110003\",\"message\":\"hi by push\",\"timeStamp\":\"2024-05-01 12:00:00\",\"uid\":\"push-1\"}";
    private static final String PLAIN = "{\"title\":\"Promo\",\"message\":\"50% off\",\"image\":\"null\"}";

    private static void push(Map<String, String> data) {
        RemoteMessage message = new RemoteMessage.Builder("123456789012@fcm.googleapis.com").setData(data).build();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
        Phone.idle();
    }

    private static List<Intent> listen(String action) {
        List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(Phone.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }

    private static String notified() {
        StringBuilder out = new StringBuilder();
        for (Notification n : shadowOf((NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            out.append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return out.toString();
    }

    private static void inBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(Phone.app().getPackageName(), 1, new String[] {Phone.app().getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) Phone.app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void chatPushReachesTheOpenInbox() throws Exception {
        ListView list = SignedIn.inbox(SignedIn.main("78110001", "1234")).getView().findViewById(R.id.list);
        List<Intent> broadcasts = listen("pushNotification");
        push(Map.of("is_chat", "1", "data", CHAT));
        assertEquals("hi by push", broadcasts.get(0).getStringExtra("message"));
        assertEquals("hi by push", new DBHelper(Phone.app()).selectMsg(SignedIn.user("78110001"), "93110003").get(0).getMsg());
        assertTrue(Phone.waitFor(() -> Phone.text(list).equals("93110003\nhi by push\n2024-05-01\n")));
        assertEquals("", notified());
    }

    @Test
    public void inTheBackgroundChatAndPlainPushesNotify() {
        Phone.ready();
        Phone.prefs().edit().putString("lastNumber", "78110001").commit();
        inBackground();
        List<Intent> broadcasts = listen("pushNotification");
        push(Map.of("is_chat", "1", "data", CHAT));
        push(Map.of("data", PLAIN));
        assertEquals("93110003: hi by push\nPromo: 50% off\n", notified());
        assertTrue(broadcasts.isEmpty());
        assertEquals(List.of("push-1"), new DBHelper(Phone.app()).getReceived());
    }

    @Test
    public void plainPushInTheForegroundShowsAmainsDialog() {
        SignedIn.main("78110001", "1234");
        push(Map.of("data", PLAIN));
        assertEquals("Promo\n", Phone.dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.lin).performClick();
        assertEquals("Promo\n50% off\n", Phone.dialogText());
        assertEquals("", notified());
    }

    @Test
    public void notificationPushIsBroadcastAndNotified() {
        Phone.ready();
        List<Intent> broadcasts = listen("custom-listener");
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Payment");
        bundle.putString("gcm.n.body", "Paid 5000");
        bundle.putString("type", "payment");
        Robolectric.buildService(FirebaseService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        Phone.idle();
        assertEquals("payment", broadcasts.get(0).getStringExtra("message"));
        assertEquals("Paid 5000", broadcasts.get(0).getStringExtra("description"));
        assertEquals("Payment: Paid 5000\n", notified());
    }

    @Test
    public void refreshedTokenIsStored() throws Exception {
        Phone.ready();
        assertNull(Phone.prefs().getString("token", null));
        // Firebase keeps the new token in its store, then announces it. The store is made once
        // per process, on the first test's context, so the token goes into that store.
        FirebaseInstanceId.getInstance();
        Field store = FirebaseInstanceId.class.getDeclaredField("store");
        store.setAccessible(true);
        Object tokens = store.get(null);
        Field prefs = tokens.getClass().getDeclaredField("store");
        prefs.setAccessible(true);
        SharedPreferences firebase = (SharedPreferences) prefs.get(tokens);
        firebase.edit().putString("|T|123456789012|*", "fcm-new").commit();
        try {
            // firebase-iid's FirebaseInstanceIdService calls onTokenRefresh on its subclass.
            Robolectric.buildService(ServiceFirebaseID.class).create().get().onTokenRefresh();
            assertEquals("fcm-new", Phone.prefs().getString("token", null));
        } finally {
            firebase.edit().remove("|T|123456789012|*").commit();
        }
    }
}
