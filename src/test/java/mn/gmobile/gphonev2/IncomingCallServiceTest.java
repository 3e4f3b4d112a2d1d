/*
 * Tests that an incoming call reaches IncomingCallService and opens Acall. ring starts the service
 * the way a sign-in does, builds and starts it from the recorded intent, and makes the engine
 * report a call from remoteContact. It then returns the activity intent that follows. The test
 * checks that this intent targets Acall in a new task and that the call's direction, id and remote
 * address are in prefs. It also checks that Acall shows the bare number with the calling view
 * visible.
 */
package mn.gmobile.gphonev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mn.gmobile.gphonev2.util.IncomingCallService;

/** A call from the network reaches the running IncomingCallService, which opens Acall. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallServiceTest {

    /** The service as a sign-in starts it, then a call from remoteContact: the intent it starts. */
    static Intent ring(String remoteContact) {
        Phone.ready();
        Phone.app().startService(new Intent(Phone.app(), IncomingCallService.class));
        // Under Robolectric startService only records the intent; buildService with that intent
        // runs onCreate and onStartCommand, so the service is running before the call arrives.
        Robolectric.buildService(IncomingCallService.class, shadowOf(Phone.app()).getNextStartedService()).create().startCommand(0, 1);
        Phone.app().getAbtoPhone().remoteIncomingCall(remoteContact);
        Phone.idle();
        return shadowOf(Phone.app()).getNextStartedActivity();
    }

    @Test
    public void incomingCallIsStoredAndOpensAcall() {
        Intent call = ring("sip:95112233@ngn.example");
        assertEquals(Acall.class.getName(), call.getComponent().getClassName());
        // The activity is started from a service rather than an activity, so it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((call.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(Phone.prefs().getBoolean("incomingCall", false));
        // callID holds the engine's last call id, and incomingCall is true for this direction.
        assertEquals(Phone.app().getAbtoPhone().getLastCallId(), Phone.prefs().getInt("callID", -1));
        assertEquals("sip:95112233@ngn.example", Phone.prefs().getString("remoteContact", ""));

        Acall screen = Robolectric.buildActivity(Acall.class, call).setup().get();
        assertEquals("95112233", ((TextView) screen.findViewById(R.id.txtNumber)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.calling).getVisibility());
    }
}
