/*
 * Checks three routes a push can take, each push handed to Phone.push as a map of fields. With the
 * Msg inbox open, a chat push is broadcast locally, stored in the message table, shown in the list
 * and acknowledged to the server, with no notification. With the process marked cached, chat and
 * plain pushes become notifications, with no broadcast, and the message id is recorded as
 * received. With Amain in front, a plain push opens a dialog instead. The helpers collect local
 * broadcasts, turn the recorded notifications into text, and fake the process state.
 */
package mn.gmobile.gphonev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import mn.gmobile.gphonev2.db.DBHelper;
import standin.CarrierServers;

/** Pushes, delivered as Firebase delivers them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String CHAT = "{\"title\":\"93110003\",\"message\":\"hi by push\",\"timeStamp\":\"2024-05-01 12:00:00\",\"uid\":\"push-1\"}";
    private static final String PLAIN = "{\"title\":\"Promo\",\"message\":\"50% off\",\"image\":\"null\"}";

    /**
     * Registers on the app's LocalBroadcastManager and returns the live list the receiver appends
     * to. The receiver is never unregistered, so it counts broadcasts for the rest of the test;
     * system-wide broadcasts are not seen.
     */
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

    /**
     * Turns each notification the shadow NotificationManager recorded into a "title: text" line;
     * an empty string means nothing was posted.
     */
    private static String notified() {
        StringBuilder out = new StringBuilder();
        for (Notification n : shadowOf((NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            out.append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return out.toString();
    }

    /**
     * Reports the app's own process as the only running one, at IMPORTANCE_CACHED, so code that
     * reads the running processes finds the app not in front.
     */
    private static void inBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(Phone.app().getPackageName(), 1, new String[] {Phone.app().getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) Phone.app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void chatPushReachesTheOpenInboxAndIsAcknowledged() throws Exception {
        ListView list = SignedIn.inbox(SignedIn.main("78110001", "1234")).getView().findViewById(R.id.list);
        List<Intent> broadcasts = listen("pushNotification");
        List<String> sent = SignedIn.sent();
        // Swapping the queued id into the push makes the acknowledgement the test waits for name
        // this same message.
        String id = CarrierServers.queueMessage("93110003", "78110001", "hi by push");
        Phone.push(Map.of("is_chat", "1", "data", CHAT.replace("push-1", id)));
        // The acknowledgement goes out through the request queue and is awaited first; the
        // broadcast and stored-message checks come after it.
        assertTrue(Phone.waitFor(() -> sent.contains(SignedIn.ack(id))));
        assertEquals("hi by push", broadcasts.get(0).getStringExtra("message"));
        assertEquals("hi by push", new DBHelper(Phone.app()).selectMsg(SignedIn.user("78110001"), "93110003").get(0).getMsg());
        assertTrue(Phone.waitFor(() -> Phone.text(list).startsWith("93110003\nhi by push\n")));
        assertEquals("", notified());
    }

    @Test
    public void inTheBackgroundChatAndPlainPushesNotify() throws Exception {
        // No activity is started here, unlike SignedIn.main; only lastNumber is stored.
        Phone.ready();
        Phone.prefs().edit().putString("lastNumber", "78110001").commit();
        inBackground();
        List<Intent> broadcasts = listen("pushNotification");
        Phone.push(Map.of("is_chat", "1", "data", CHAT));
        // Waiting for the first notification before sending the next two pushes keeps the expected
        // lines in push order.
        assertTrue(Phone.waitFor(() -> !notified().isEmpty()));
        Phone.push(Map.of("data", PLAIN));
        // A chat push with its fields at the top, whose values hold spaces.
        Phone.push(Map.of("is_chat", "1", "title", "88110004", "message", "see you", "text", "see you", "timestamp", "2024-05-01 12:00:01"));
        // The third push has no data field, and its line is built from its top-level title and
        // message.
        assertTrue(Phone.waitFor(() -> notified().equals("93110003: hi by push\nPromo: 50% off\n88110004: see you\n")));
        assertTrue(broadcasts.isEmpty());
        // Only the first chat push carries a uid, so the received list holds just "push-1".
        assertEquals(List.of("push-1"), new DBHelper(Phone.app()).getReceived());
    }

    @Test
    public void plainPushInTheForegroundShowsAmainsDialog() throws Exception {
        SignedIn.main("78110001", "1234");
        Phone.push(Map.of("data", PLAIN));
        // At first the dialog shows only the title; the message appears after a tap on R.id.lin.
        assertTrue(Phone.waitFor(() -> Phone.dialogText().equals("Promo\n")));
        ShadowDialog.getLatestDialog().findViewById(R.id.lin).performClick();
        assertEquals("Promo\n50% off\n", Phone.dialogText());
        assertEquals("", notified());
    }
}
