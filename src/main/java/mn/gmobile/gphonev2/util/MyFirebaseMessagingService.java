/*
 * Receives Firebase Cloud Messaging pushes, makes sure the SIP phone is registered, and sends each
 * data payload down a chat path or a general notification path. A payload with an is_chat key is
 * saved as a message in the local database. It is then either broadcast locally with a sound when
 * the app is in the foreground, or shown in the notification tray when the app is in the
 * background. Any other payload goes to a notification manager that makes the same foreground and
 * background split. New push tokens are saved in secure preferences. Parsing failures are logged
 * and dropped rather than rethrown.
 */
package mn.gmobile.gphonev2.util;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

import mn.gmobile.gphonev2.APP;
import mn.gmobile.gphonev2.Asplash;
import mn.gmobile.gphonev2.db.DBHelper;
import mn.gmobile.gphonev2.db.SPSecure;
import mn.gmobile.gphonev2.events.MsgEvent;

import org.abtollc.sdk.AbtoPhone;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "hahaha";
    /**
     * Replaced each time a tray notification is shown; it only ever holds the most recent helper.
     */
    private NotificationUtils notificationUtils;
    private LocalBroadcastManager broadcaster;


    @Override
    public void onCreate() {
        super.onCreate();
        // Fetched once here and reused by sendPushNotification; the platform calls onCreate before
        // any message callback.
        broadcaster = LocalBroadcastManager.getInstance(this);

    }


    /** Firebase hands each new push token here; it is stored as "token", as ServiceFirebaseID stores it. */
    @Override
    public void onNewToken(String token) {
        new SPSecure(getApplicationContext()).edit().putString("token", token).apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage == null)
            return;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Runs for every data message before parsing, so a push can bring the SIP stack up
            // even when its payload turns out to be malformed.
            registerSip();
            try {
                // The data map turns into a JSON object of string values; nested objects arrive as
                // JSON text, which is why later code parses data a second time.
                JSONObject json = new JSONObject(remoteMessage.getData());
                // The presence of the key alone picks the chat path, whatever its value.
                if (json.has("is_chat")) {
                    handleDataMessage(json);
                } else{
                        sendPushNotification(json);
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.toString());
            }
        }

    }

    private void handleNotification(String message) {
        Log.d("hahaha", "message: " + message);

        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            // app is in foreground, broadcast the push message
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            // play notification sound
            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
            notificationUtils.playNotificationSound();
        }
    }

    /**
     * Registers the SIP account from saved credentials unless the phone is already active, in
     * which case the config is left untouched. The number and password come from secure
     * preferences and default to empty strings when absent, and the stored number is passed in two
     * argument positions.
     */
    private void registerSip() {

        AbtoPhone abtoPhone = ((APP) (getApplication())).getAbtoPhone();
        if(abtoPhone.isActive()) {
            return;
        }

        SPSecure securePreference = new SPSecure(getApplicationContext());
        abtoPhone.getConfig().addAccount(((APP) getApplication()).ngnUrl, "", securePreference.getString("number", ""),  securePreference.getString("password", ""), null,securePreference.getString("number", ""), 300, false);


        try {
            // A RemoteException is printed and swallowed, so a failed registration does not stop
            // the message from being handled afterward.
            abtoPhone.register();
        } catch (RemoteException e) {
            e.printStackTrace();

        }


    }



    /**
     * Handle data payload of FCM messages.
     */
    private void handleDataMessage(JSONObject json) {
        Log.d("hahaha", "push json: " + json.toString());

        // Start empty so the notification calls below always get non-null strings.
        String title = "";
        String message = "";
        try {
            DBHelper db = new DBHelper(getApplicationContext());
            SPSecure securePreference = new SPSecure(getApplicationContext());

            JSONObject chatroom = new JSONObject(json.toString());
            // The message is filed under the user id looked up from the last number saved in
            // preferences; when none is saved, the lookup gets an empty string.
            int userId = db.selectUser(securePreference.getString("lastNumber", ""));
            Log.d("msgService", chatroom.getString("message") + " received");
            // Any key missing from the top level, here or in the reads below, throws JSONException
            // and moves on to the nested fallback.
            db.insertMsg(userId, 2, chatroom.getString("message"), chatroom.getString("title"), chatroom.getString("timestamp"), 0, 0);

            title = chatroom.getString("title");
            // The notification body comes from text, while the stored row uses message.
            message = chatroom.getString("text");

            // In the foreground, the in-app broadcast and sound replace a tray notification; in
            // the background, a tray notification is shown instead.
            if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                // app is in foreground, broadcast the push message
                Intent pushNotification = new Intent("pushNotification");
                pushNotification.putExtra("message", message);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                // play notification sound
                NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                notificationUtils.playNotificationSound();
            } else {
                // app is in background, show the notification in notification tray
                Intent resultIntent = new Intent(getApplicationContext(), Asplash.class);
                resultIntent.putExtra("message", message);

                // Tapping opens the splash screen. The time shown is the current device time from
                // date(), and the image URL is empty.
                showNotificationMessageWithBigImage(getApplicationContext(), title, message, date(), resultIntent, "");
            }
        } catch (JSONException e) {
            Log.e("hahaha", "Json Exception: " + e.toString());

            // fall back to the payload nested under "data"
            try {
                DBHelper db = new DBHelper(getApplicationContext());
                SPSecure securePreference = new SPSecure(getApplicationContext());

                JSONObject json0 = new JSONObject(json.toString());
                // data holds JSON as a string, so it needs its own parse.
                JSONObject data = new JSONObject(json0.getString("data"));
                Log.d("uziidaa",data.toString());

                int userId = db.selectUser(securePreference.getString("lastNumber", ""));
                Log.d("hahaha", "db msg: " + data.getString("message") + " number: " + data.getString("title"));
                // This path reads timeStamp, unlike timestamp at the top level.
                db.insertMsg(userId, 2,  data.getString("message"), data.getString("title"), data.getString("timeStamp"), 0, 0);
                // The uid is recorded as received and then posted on the EventBus, so subscribers
                // learn which message arrived.
                db.insertReceived(data.getString("uid"));
                title = data.getString("title");
                message = data.getString("message");

                try {
                    // Errors from posting are caught here, so they cannot skip the notification
                    // below.
                    EventBus.getDefault().post(new MsgEvent(data.getString("uid")));
                } catch (Exception e0) {
                    e0.printStackTrace();
                }

                if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {

                    // app is in foreground, broadcast the push message
                    Intent pushNotification = new Intent("pushNotification");
                    pushNotification.putExtra("message", message);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                    // play notification sound
                    NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                    notificationUtils.playNotificationSound();
                } else {
                    // app is in background, show the notification in notification tray
                    Intent resultIntent = new Intent(getApplicationContext(), Asplash.class);
                    resultIntent.putExtra("message", message);

                    // Unlike the first path, this one passes an empty time string.
                    showNotificationMessageWithBigImage(getApplicationContext(), title, message, "", resultIntent, "");
                }

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            Log.e("hahaha", "Exception1: " + e.toString());
        }
    }


    /**
     * Showing notification with text only
     */
    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent);
    }

    /**
     * Showing notification with text and image
     */
    private void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        notificationUtils = new NotificationUtils(context);
        // NEW_TASK with CLEAR_TASK makes the tap start the target as the root of a fresh task,
        // replacing the activities already in it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, imageUrl);
    }

    /**
     * Formats the current local time as year-month-day followed by 24-hour time with seconds,
     * creating a new formatter on each call.
     */
    public String date() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date resultdate = new Date();
        return dateFormat.format(resultdate);
    }


    /**
     * General path for payloads without is_chat: title, message and image are read from the nested
     * data JSON, and a missing key ends in the JSONException log with nothing shown.
     */
    private void sendPushNotification(JSONObject json) {
        Log.e(TAG, "Notification JSON " + json.toString());
        try {
            JSONObject data = new JSONObject(json.getString("data"));
            String title = data.getString("title");
            String message = data.getString("message");
            String imageUrl = data.getString("image");
            MyNotificationManager myNotificationManager = new MyNotificationManager(getApplicationContext());

            // In the foreground, a local "MyData" broadcast carries title and txt, and the default
            // notification ringtone plays; errors here are printed only.
            if (!MyNotificationManager.isAppIsInBackground(getApplicationContext())) {
                try {
                    Intent intent = new Intent("MyData");
                    intent.putExtra("title", title);
                    intent.putExtra("txt", message);
                    broadcaster.sendBroadcast(intent);

                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    r.play();
                } catch (Exception e) {

                    e.printStackTrace();
                }

            } else {
                Intent intent = new Intent(getApplicationContext(), Asplash.class);
                // Only the literal string null selects the small notification; any other value,
                // empty included, is passed on as the image URL for a big-picture notification.
                if (imageUrl.equals("null")) {
                    myNotificationManager.showSmallNotification(title, message, intent);
                } else {
                    myNotificationManager.showBigNotification(title, message, imageUrl, intent);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }


}
