package mn.gmobile.gphonev2.util;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import mn.gmobile.gphonev2.R;

/**
 * Notifications for pushes received while the app is in the background, the notification sound
 * for those received in the foreground, and the foreground check both push services use.
 */
public class NotificationUtils {

    private static final String TAG = NotificationUtils.class.getSimpleName();

    private static final AtomicInteger nextId = new AtomicInteger(100);

    private final Context mContext;

    public NotificationUtils(Context context) {
        this.mContext = context;
    }

    /**
     * Text-only notification; opens intent when tapped.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        showNotificationMessage(title, message, timeStamp, intent, null);
    }

    /**
     * Shows the picture at imageUrl under the text when one is given and can be loaded, otherwise
     * the text alone. An empty message shows nothing. timeStamp ("yyyy-MM-dd HH:mm:ss") becomes
     * the notification's time; an empty or unreadable one means now.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        int id = nextId();
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = builder(mContext, title, message, pendingIntent)
                .setWhen(timeMillis(timeStamp));

        Bitmap bitmap = getBitmapFromURL(imageUrl);
        if (bitmap != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().setSummaryText(message).bigPicture(bitmap));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }
        notify(mContext, id, builder);
    }

    /**
     * Plays the default notification sound; failures are only logged.
     */
    public void playNotificationSound() {
        try {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(mContext, alarmSound);
            if (r != null) {
                r.play();
            }
        } catch (Exception e) {
            Log.e(TAG, "sound: " + e);
        }
    }

    /**
     * True unless a process of this app is running in the foreground, i.e. one of its activities
     * is shown.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.pkgList != null) {
                for (String pkg : process.pkgList) {
                    if (context.getPackageName().equals(pkg)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Removes every notification this app has shown.
     */
    public static void clearNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }

    static int nextId() {
        return nextId.getAndIncrement();
    }

    /**
     * A notification on the app's push channel, created first if needed, that opens
     * pendingIntent and disappears when tapped.
     */
    static NotificationCompat.Builder builder(Context context, String title, String message, PendingIntent pendingIntent) {
        String channelId = context.getString(R.string.channel_real_id);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm != null) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.channel_real), NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(context.getString(R.string.channel_real_description));
            nm.createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    }

    static void notify(Context context, int id, NotificationCompat.Builder builder) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify(id, builder.build());
        }
    }

    /**
     * Downloads the picture, or returns null for an empty or non-http address or on any failure.
     * Blocks, so call it off the main thread (the push services run there already).
     */
    static Bitmap getBitmapFromURL(String strURL) {
        if (TextUtils.isEmpty(strURL) || !(strURL.startsWith("http://") || strURL.startsWith("https://"))) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(strURL).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "image: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static long timeMillis(String timeStamp) {
        if (!TextUtils.isEmpty(timeStamp)) {
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timeStamp);
                if (date != null) {
                    return date.getTime();
                }
            } catch (Exception e) {
                Log.e(TAG, "time: " + e);
            }
        }
        return System.currentTimeMillis();
    }
}
