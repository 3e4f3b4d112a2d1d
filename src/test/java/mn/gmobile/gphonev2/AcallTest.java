/*
 * Robolectric tests of the Acall call screen, driven through the AbtoPhone the app holds and read
 * back from its views and the calls table. dial stores the two prefs the screen reads for an
 * outgoing call before building it, while incoming calls start from the intent
 * IncomingCallServiceTest.ring builds. Each test then ends the call and checks that the phone no
 * longer holds it, that the screen is finishing, and which rows log() finds. In the shown cases an
 * outgoing call is logged as type 1, an answered incoming one as type 2 and a declined one as type
 * 3.
 */
package mn.gmobile.gphonev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.abtollc.sdk.AbtoPhone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mn.gmobile.gphonev2.db.DBHelper;

/** The call screen, outgoing and incoming. */
@RunWith(RobolectricTestRunner.class)
public class AcallTest {

    /** Acall as the dial pad opens it for remoteContact. */
    private static Acall dial(String remoteContact) {
        Phone.ready();
        // The user id comes from the stored user row for 78110001, and the logged rows are checked
        // against it as "user 1".
        Phone.app().setId(new DBHelper(Phone.app()).selectUser("78110001"));
        // Committed rather than applied, so both values are written before Acall reads them while
        // it is set up.
        Phone.prefs().edit().putBoolean("incomingCall", false).commit();
        Phone.prefs().edit().putString("remoteContact", remoteContact).commit();
        // setup() takes the activity through create, start and resume, which starts the call;
        // Phone.idle() then runs the work that was posted.
        Acall call = Robolectric.buildActivity(Acall.class).setup().get();
        Phone.idle();
        return call;
    }

    @Test
    public void outgoingCallRingsConnectsCountsEndsAndIsLogged() throws Exception {
        // The screen shows only the user part of the SIP address, 99112233, as asserted below.
        Acall call = dial("sip:99112233@ngn.example");
        AbtoPhone phone = Phone.app().getAbtoPhone();
        int id = phone.getLastCallId();
        assertEquals("sip:99112233@ngn.example", phone.getRemoteContact(id));
        assertEquals("99112233", ((TextView) call.findViewById(R.id.txtNumber)).getText().toString());
        // An outgoing call shows the answered panel from the start, before the remote side picks
        // up.
        assertEquals(View.VISIBLE, call.findViewById(R.id.answered).getVisibility());

        // Simulates the remote side picking up call id.
        phone.remoteAnswered(id);
        Phone.idle();
        // Sleeping just over a real second and then idling the main looper for 1100 ms lets a
        // timer tick run with one second elapsed, so the label reads 0:01.
        Thread.sleep(1050);   // the timer reads the wall clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("0:01", ((TextView) call.findViewById(R.id.txtTimer)).getText().toString());

        call.findViewById(R.id.imgEndCall).performClick();
        Phone.idle();
        assertFalse(phone.isCallActive(id));
        assertTrue(call.isFinishing());
        // The stored duration is at least 1000 ms, and log() turns it into whole seconds: 1050 ms
        // gives 1s.
        assertEquals(List.of("99112233 type 1 1s user 1"), log());
    }

    @Test
    public void speakerMuteAndDialpadTones() {
        Acall call = dial("sip:99112233@ngn.example");
        AbtoPhone phone = Phone.app().getAbtoPhone();
        // Each tap toggles its setting, so a second tap on imgLoud turns the speaker off again
        // while mute stays on.
        call.findViewById(R.id.imgLoud).performClick();
        call.findViewById(R.id.imgMute).performClick();
        assertTrue(phone.isSpeakerphoneOn());
        assertTrue(phone.isMicrophoneMute());
        call.findViewById(R.id.imgLoud).performClick();
        assertFalse(phone.isSpeakerphoneOn());

        call.findViewById(R.id.imgDialpad).performClick();
        assertEquals(View.VISIBLE, call.findViewById(R.id.dialpad).getVisibility());
        // The twelve keys in pad order; each tap sends its tone on the current call, and
        // getSentTones gives them joined in tap order.
        int[] keys = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9, R.id.btnStar, R.id.btn0, R.id.btnSharp};
        for (int key : keys) call.findViewById(key).performClick();
        assertEquals("123456789*0#", phone.getSentTones(phone.getLastCallId()));
    }

    @Test
    public void incomingCallIsAnsweredOrDeclinedOnTheGlowPad() {
        // No dial helper here, so the user id is set directly; 1 matches the "user 1" in the
        // expected rows.
        Phone.app().setId(1);
        Acall call = Robolectric.buildActivity(Acall.class, IncomingCallServiceTest.ring("sip:95112233@ngn.example")).setup().get();
        AbtoPhone phone = Phone.app().getAbtoPhone();
        int id = phone.getLastCallId();
        // A drag to the right answers, which swaps the calling panel for the answered one.
        drag(call, +1);   // to the right: answer
        assertEquals(View.VISIBLE, call.findViewById(R.id.answered).getVisibility());
        assertEquals(View.GONE, call.findViewById(R.id.calling).getVisibility());
        call.findViewById(R.id.imgEndCall).performClick();
        Phone.idle();
        assertFalse(phone.isCallActive(id));
        assertTrue(call.isFinishing());

        // The second call uses the same phone, so its id is read again before declining it.
        call = Robolectric.buildActivity(Acall.class, IncomingCallServiceTest.ring("sip:88112233@ngn.example")).setup().get();
        id = phone.getLastCallId();
        drag(call, -1);   // to the left: decline
        assertFalse(phone.isCallActive(id));
        assertTrue(call.isFinishing());
        // Neither call ran a timer tick, so both are logged with 0s.
        assertEquals(List.of("95112233 type 2 0s user 1", "88112233 type 3 0s user 1"), log());
    }

    /** Drags the GlowPad's handle from its centre to one edge and lets go. */
    private static void drag(Acall call, int direction) {
        View pad = call.findViewById(R.id.glowPad);
        // The drag starts at the pad's centre and ends at its right edge for a positive direction,
        // or at x 0 otherwise, on the same height.
        float cx = pad.getWidth() / 2f, cy = pad.getHeight() / 2f, x = direction > 0 ? pad.getWidth() : 0;
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
        // The move passes the halfway point on the way out, so the pad sees a continuous drag
        // rather than a jump from centre to edge.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (cx + x) / 2, cy, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, cy, 0));
        Phone.idle();
    }

    /** The call log as stored, oldest first. */
    private static List<String> log() {
        List<String> rows = new ArrayList<>();
        // Ordering by id gives the rows in insertion order; the duration is divided by 1000 with
        // integer division, which drops the milliseconds.
        try (Cursor c = new DBHelper(Phone.app()).getReadableDatabase().rawQuery("select number, type, duration, user_id from calls order by id", null)) {
            while (c.moveToNext()) rows.add(c.getString(0) + " type " + c.getInt(1) + " " + c.getInt(2) / 1000 + "s user " + c.getInt(3));
        }
        return rows;
    }
}
