package mn.gmobile.gphonev2.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Map;

/**
 * Runtime permission groups and the request flow around an
 * ActivityResultContracts.RequestMultiplePermissions launcher: the caller stores what to do on
 * grant and on denial, launches the request, and passes onPermissionsResult as the launcher's
 * callback.
 */
public class PermissionUtils {

    /**
     * What signing in and calling need: the microphone for the call audio and the phone state. The
     * notification permission is asked for separately by the main screen and does not block
     * signing in.
     */
    public static final String[] LOGIN = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Run by onPermissionsResult when every requested permission was granted, or otherwise. Static,
     * so each new request replaces the previous pair.
     */
    public static Runnable grantedCallback;
    public static Runnable deniedCallback;

    /**
     * True when every permission is already granted.
     */
    public static boolean checkPermission(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * False when a permission that is not granted would no longer be offered by the system's
     * prompt, that is after the user denied it for good; the user must then grant it in the app's
     * settings. Meant for after a denial: before the first request the system gives no rationale
     * either, so this also returns false then.
     */
    public static boolean isAppCanRequestPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    public static void permissionLauncher(ActivityResultLauncher<String[]> launcher, String[] permissions) {
        launcher.launch(permissions);
    }

    /**
     * Callback for the RequestMultiplePermissions launcher. An empty result, as from a cancelled
     * request, counts as denied.
     */
    public static void onPermissionsResult(Map<String, Boolean> result) {
        boolean granted = result != null && !result.isEmpty();
        if (granted) {
            for (Boolean value : result.values()) {
                if (value == null || !value) {
                    granted = false;
                    break;
                }
            }
        }
        Runnable callback = granted ? grantedCallback : deniedCallback;
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Explains that the phone state permission was refused for good and offers the app's settings
     * page, where it can be granted.
     */
    public static void alertForPhoneStateOpenSettings(final Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Permission required")
                .setMessage("Signing in needs access to your phone's status and microphone. Please allow them in the app settings.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Shows the message with a single OK button.
     */
    public static void alert(Activity activity, String message) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
