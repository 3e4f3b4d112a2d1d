package mn.gmobile.gphonev2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mn.gmobile.gphonev2.db.DBHelper;
import mn.gmobile.gphonev2.fragment.Fmsg;
import mn.gmobile.gphonev2.util.Encryption;

/** What the sign-in and message tests share: signing in at Alogin or as it leaves things, and what the app sent. */
final class SignedIn {

    private SignedIn() {
    }

    /** Stores what a successful login stores, then opens Amain with the stand-in servers up. */
    static Amain main(String number, String password) {
        Phone.ready();
        Phone.servers();
        Phone.prefs().edit().putString("number", number).putString("password", password)
                .putString("lastNumber", number).putInt("tuluv", 1).putBoolean("entered", false).commit();
        Phone.app().setNumber(number);
        Amain main = Robolectric.buildActivity(Amain.class).setup().get();
        Phone.idle();
        return main;
    }

    /** The user types the number and password into Alogin and taps Login. */
    static void atLogin(Alogin login, String number, String password) {
        ((EditText) login.findViewById(R.id.txtNumber)).setText(number);
        ((EditText) login.findViewById(R.id.txtPass)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        Phone.idle();
    }

    /** Amain settles on the Call tab after a second; the user then taps the Msg tab. */
    static Fmsg inbox(Amain main) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewGroup) main.findViewById(R.id.ntb_horizontal)).getChildAt(0).performClick();
        Phone.idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Fmsg && f.getView() != null) return (Fmsg) f;
        }
        throw new AssertionError("no Msg tab");
    }

    /** Taps the inbox's first conversation and opens the screen that starts. */
    static Amsg conversation(Amain main) {
        ListView list = inbox(main).getView().findViewById(R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Amsg chat = Robolectric.buildActivity(Amsg.class, shadowOf(Phone.app()).getNextStartedActivity()).setup().get();
        Phone.idle();
        return chat;
    }

    /** The local user id of a number, as the app looks it up. */
    static int user(String number) {
        return new DBHelper(Phone.app()).selectUser(number);
    }

    /** The decrypted "req" of every request the app's queue finished, from now on. */
    static List<String> sent() {
        List<String> sent = new CopyOnWriteArrayList<>();
        Phone.app().getRequestQueue().addRequestFinishedListener(request -> {
            String url = request.getUrl();
            try {
                String req = URLDecoder.decode(url.substring(url.indexOf("req=") + 4), StandardCharsets.UTF_8);
                sent.add(url.substring(0, url.indexOf('?')) + " " + new Encryption().Decrypt(Phone.app().getKey(), req));
            } catch (Exception e) {
                sent.add(url);
            }
        });
        return sent;
    }

    /** How sent() shows the acknowledgement of a received message. */
    static String ack(String id) {
        return "https://msgurl.example/status.json {\"unique_id\": \"" + id + "\"}";
    }

    /**
     * A user's pull down on a SwipeRefreshLayout. Its spinner then settles, and the end of that
     * animation calls the refresh; Robolectric draws no frames, so that end is delivered here.
     */
    static void pullDown(ViewGroup layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 40; y <= 640; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, 640, 0));
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) end.invoke(layout.getChildAt(i));
        }
        Phone.idle();
    }
}
