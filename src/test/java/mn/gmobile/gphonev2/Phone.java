package mn.gmobile.gphonev2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.function.BooleanSupplier;

import mn.gmobile.gphonev2.db.SPSecure;
import mn.gmobile.gphonev2.util.PermissionUtils;
import standin.CarrierServers;

/** What the tests share: the phone as its user leaves it, the carrier's stand-ins, and waiting. */
final class Phone {

    private Phone() {
    }

    static APP app() {
        return (APP) RuntimeEnvironment.getApplication();
    }

    /**
     * A phone with its device id, whose user has given the LOGIN permissions and allowed
     * notifications when asked (so Amain's start asks for nothing).
     */
    static void ready() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c0d4e6a7a13");
        shadowOf(app()).grantPermissions(PermissionUtils.LOGIN);
        shadowOf(app()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        // A phone starts the manifest's FirebaseInitProvider with the app; Robolectric starts none.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "mn.gmobile.gphonev2.firebaseinitprovider");
    }

    /** The user has also given exact-alarm access. */
    static void allowStart() {
        ready();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    static SPSecure prefs() {
        return new SPSecure(app());
    }

    static void servers() {
        CarrierServers.start();
    }

    /**
     * A push as Firebase delivers it: to its receiver in the manifest, which hands it to the one
     * service that the manifest declares for MESSAGING_EVENT.
     */
    static void push(Map<String, String> data) throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName())
                .putExtra("from", app().getString(R.string.gcm_defaultSenderId)).putExtra("google.message_id", "0:" + System.nanoTime());
        data.forEach(push::putExtra);
        bindMessagingService();
        app().sendBroadcast(push);
    }

    /** A new push token, handed on as FirebaseMessaging hands on each token it is given. */
    static void newToken(String token) throws Exception {
        bindMessagingService();
        Task<Integer> done = new FcmBroadcastProcessor(app()).process(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
        waitFor(done::isComplete);
    }

    /** The phone's part: binding finds the service declared for MESSAGING_EVENT and creates it. */
    private static void bindMessagingService() throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName());
        String name = app().getPackageManager().resolveService(event, 0).serviceInfo.name;
        Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), name), service.onBind(event));
        // Firebase keeps its connection for the process; each test's phone binds its own service.
        FcmBroadcastProcessor.reset();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until done holds, for at most ten seconds of network. */
    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        return waitFor(10_000, done);
    }

    /** Runs the main thread until done holds, for at most ms of network. */
    static boolean waitFor(long ms, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** The text that the latest dialog shows, "" when none shows. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : text(dialog.getWindow().getDecorView());
    }

    /** Every visible text below view, one per line. */
    static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
