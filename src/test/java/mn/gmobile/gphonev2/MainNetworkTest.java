package mn.gmobile.gphonev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import mn.gmobile.gphonev2.db.DBHelper;
import standin.CarrierServers;

/** Amain's own network parts: web and push tokens, the ad popup, loginMsg and checkMsg. */
@RunWith(RobolectricTestRunner.class)
public class MainNetworkTest {

    /**
     * Phone.ready(), on a phone that holds a push token. A phone with Google Play services has one;
     * Robolectric has none, so it is put where firebase-iid keeps the token it was given (sender id
     * from google-services). Firebase keeps its app and that store from the test that first started
     * it, so both start afresh on this phone. A null token: a phone that has none to give.
     */
    static void readyWithPushToken(String token) throws Exception {
        FirebaseApp.clearInstancesForTest();
        FirebaseInstanceId.clearInstancesForTest();
        Phone.ready();
        if (token == null) return;
        String version = String.valueOf(Phone.app().getPackageManager().getPackageInfo(Phone.app().getPackageName(), 0).versionCode);
        String entry = new JSONObject().put("token", token).put("appVersion", version)
                .put("timestamp", System.currentTimeMillis()).toString();
        Phone.app().getSharedPreferences("com.google.android.gms.appid", 0).edit()
                .putString("|T|" + Phone.app().getString(R.string.gcm_defaultSenderId) + "|*", entry).commit();
    }

    static Amain start(String number) throws Exception {
        readyWithPushToken("fcm-" + number);
        Phone.servers();
        Phone.prefs().edit().putString("number", number).putString("password", "1234").commit();
        Phone.app().setNumber(number);
        return Robolectric.buildActivity(Amain.class).setup().get();
    }

    static Dialog ad() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.touch) != null ? d : null;
    }

    @Test
    public void webTokenThenPushTokenOnTheNextStart() throws Exception {
        start("93110003");
        assertTrue(Phone.waitFor(() -> Phone.app().accessToken != null));
        assertEquals(Phone.app().accessToken, Phone.prefs().getString("accessToken", ""));
        assertEquals(Phone.app().refreshToken, Phone.prefs().getString("refreshToken", ""));
        // The push token goes with the new web token.
        assertTrue(Phone.waitFor(() -> "fcm-93110003".equals(CarrierServers.apiPushToken("93110003"))));

        // The login loads the stored token into the app (Alogin), and Amain sends the push token with it.
        readyWithPushToken("fcm-93110003-next");
        Phone.app().setAccessToken(Phone.prefs().getString("accessToken", null));
        Robolectric.buildActivity(Amain.class).setup();
        assertTrue(Phone.waitFor(() -> "fcm-93110003-next".equals(CarrierServers.apiPushToken("93110003"))));
    }

    @Test
    public void aStartWithAnAccessTokenOnAPhoneThatGivesNoPushToken() throws Exception {
        readyWithPushToken(null);
        Phone.servers();
        Phone.prefs().edit().putString("number", "93110003").putString("password", "2468").commit();
        Phone.app().setNumber("93110003");
        Phone.app().setAccessToken("from-an-earlier-start");
        Amain main = Robolectric.buildActivity(Amain.class).setup().get();
        Task<String> token = FirebaseMessaging.getInstance().getToken();
        assertTrue(Phone.waitFor(token::isComplete));
        Phone.idle();
        assertFalse(token.isSuccessful());
        assertFalse(main.isFinishing());
    }

    @Test
    public void adPopupFromTheBannerServerTwoSecondsAfterStart() throws Exception {
        Amain main = start("78110001");
        String before = main.date();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(Phone.waitFor(() -> ad() != null));
        assertTrue(Phone.prefs().getString("adtimer", "").compareTo(before) >= 0);
        assertTrue(ad().findViewById(R.id.img).isShown());

        ad().findViewById(R.id.touch).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://users.example/ads/1", store.getDataString());
    }

    @Test
    public void adShowsAgainOnlyAfterPopupTimeHours() throws Exception {
        Amain main = start("78110001");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // timeconfig: popup_time_enabled yes, popup_time 4 (hours since the last banner)
        for (int hoursAgo : new int[] {1, 5}) {
            ShadowDialog.reset();
            String shown = format.format(new Date(System.currentTimeMillis() - hoursAgo * 3_600_000L));
            Phone.prefs().edit().putString("adtimer", shown).commit();
            main.checkTimer();
            assertEquals("hours " + hoursAgo, hoursAgo > 4, Phone.waitFor(2_000, () -> ad() != null));
        }
    }

    @Test
    public void loginMsgAndCheckMsgAtStart() throws Exception {
        // A stored push id goes to the messaging server (login.json); received ids are acknowledged
        // (status.json) and dropped, known to the server or not.
        Phone.ready();
        Phone.newToken("reg-93");
        Phone.servers();
        DBHelper db = new DBHelper(Phone.app());
        db.insertReceived(CarrierServers.queueMessage("78110001", "93110003", "hi"));
        db.insertReceived("1");
        start("93110003");
        assertTrue(Phone.waitFor(() -> "reg-93".equals(CarrierServers.messagingPushKey("93110003"))));
        assertTrue(Phone.waitFor(() -> db.getReceived().isEmpty()));
    }
}
