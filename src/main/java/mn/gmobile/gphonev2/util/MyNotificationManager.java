package mn.gmobile.gphonev2.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

/**
 * Notifications for the carrier's announcement pushes: text only, or text with a picture. Uses the
 * same channel, and the same foreground check, as NotificationUtils.
 */
public class MyNotificationManager {

    private final Context mCtx;

    public MyNotificationManager(Context mCtx) {
        this.mCtx = mCtx;
    }

    public static boolean isAppIsInBackground(Context context) {
        return NotificationUtils.isAppIsInBackground(context);
    }

    /**
     * Text with the picture at url below it; when the picture cannot be loaded, the text alone.
     */
    public void showBigNotification(String title, String message, String url, Intent intent) {
        Bitmap bitmap = NotificationUtils.getBitmapFromURL(url);
        if (bitmap == null) {
            showSmallNotification(title, message, intent);
            return;
        }
        int id = NotificationUtils.nextId();
        NotificationCompat.Builder builder = NotificationUtils.builder(mCtx, title, message, pendingIntent(id, intent))
                .setStyle(new NotificationCompat.BigPictureStyle().setBigContentTitle(title).setSummaryText(message).bigPicture(bitmap))
                .setLargeIcon(bitmap);
        NotificationUtils.notify(mCtx, id, builder);
    }

    public void showSmallNotification(String title, String message, Intent intent) {
        int id = NotificationUtils.nextId();
        NotificationCompat.Builder builder = NotificationUtils.builder(mCtx, title, message, pendingIntent(id, intent))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        NotificationUtils.notify(mCtx, id, builder);
    }

    private PendingIntent pendingIntent(int requestCode, Intent intent) {
        return PendingIntent.getActivity(mCtx, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
