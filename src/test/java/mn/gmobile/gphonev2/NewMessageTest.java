/*
 * Opens Amsg_new from a signed-in Amain's compose button and drives it. Typed digits or letters
 * filter the stored contacts shown in listmaa, and a tap on a suggestion fills in the number.
 * Sending either opens the conversation in Amsg or, for a number with no message package, offers
 * packages and shows why the purchase failed. Each test builds the screen from the intent that
 * Amain actually started, so the hand-over between the two screens is part of what is checked.
 */
package mn.gmobile.gphonev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import mn.gmobile.gphonev2.db.DBHelper;
import mn.gmobile.gphonev2.model.Mcontacts;

/** A new message (Amsg_new), from Amain's compose button. */
@RunWith(RobolectricTestRunner.class)
public class NewMessageTest {

    /**
     * The screen is built from the very intent the compose button started. Idling lets its first
     * load finish before the test types.
     */
    private static Amsg_new compose(String me, String password) {
        Amain main = SignedIn.main(me, password);
        main.findViewById(R.id.compose).performClick();
        Amsg_new screen = Robolectric.buildActivity(Amsg_new.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Phone.idle();
        return screen;
    }

    /**
     * Returns the visible suggestion texts, one per line, after idling lets the number field's
     * change update the list.
     */
    private static String suggested(Amsg_new screen, String typed) {
        ((EditText) screen.findViewById(R.id.edtNumber)).setText(typed);
        Phone.idle();
        return Phone.text(screen.findViewById(R.id.listmaa));
    }

    private static void send(Amsg_new screen, String to, String text) {
        ((EditText) screen.findViewById(R.id.edtNumber)).setText(to);
        ((EditText) screen.findViewById(R.id.txtMsg)).setText(text);
        screen.findViewById(R.id.btnSend).performClick();
    }

    @Test
    public void contactIsSuggestedAndTheSentMessageOpensItsConversation() throws Exception {
        Phone.ready();
        DBHelper db = new DBHelper(Phone.app());
        db.insertContact(new Mcontacts("Bold Bat", Arrays.asList("88110004"), false));
        // The second contact shares 88110004 with the first, so "9900" matches it only through its
        // other number. "bold" matches the first contact by name even though it is typed in lower
        // case.
        db.insertContact(new Mcontacts("Saraa", Arrays.asList("99001122", "88110004"), false));
        Amsg_new screen = compose("78110001", "1234");

        assertEquals("Saraa\n", suggested(screen, "9900"));
        assertEquals("Bold Bat\n", suggested(screen, "bold"));
        RecyclerView suggestions = screen.findViewById(R.id.listmaa);
        View row = suggestions.getChildAt(0);
        // The tap is sent as a down and up touch pair at the centre of the first row, the way a
        // finger would reach the RecyclerView.
        long t = SystemClock.uptimeMillis();
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        suggestions.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        suggestions.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Phone.idle();
        assertEquals("88110004", ((EditText) screen.findViewById(R.id.edtNumber)).getText().toString());

        ((EditText) screen.findViewById(R.id.txtMsg)).setText("hello new");
        screen.findViewById(R.id.btnSend).performClick();
        assertTrue(Phone.waitFor(screen::isFinishing));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Amsg.class.getName(), next.getComponent().getClassName());
        assertEquals("88110004", Phone.prefs().getString("msgNumber", ""));
        // The sent message is stored under the signed-in user and the chosen number with status 1.
        assertEquals(1, db.selectMsg(SignedIn.user("78110001"), "88110004").get(0).getStatus());
    }

    @Test
    public void noPackageOffersPackagesAndTheUnpaidPurchaseSaysWhy() throws Exception {
        Amsg_new screen = compose("78110002", "1357");
        // This number has no message package, so sending is refused with a toast and a dialog that
        // lists packages.
        send(screen, "93110003", "hi");
        assertTrue(Phone.waitFor(() -> Phone.dialogText().contains("SMS 1000")));
        assertEquals("Please get package to send message.", ShadowToast.getTextOfLatestToast());
        assertTrue(Phone.dialogText(), Phone.dialogText().contains("SMS 100\n3000 НЭГЖ\nSMS 300\n7500 НЭГЖ\n"));

        ListView packages = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        packages.performItemClick(packages.getChildAt(0), 0, 0);
        Phone.idle();
        // Here the confirm text writes the package name without a space, unlike the More tab's
        // list.
        assertTrue(Phone.dialogText(), Phone.dialogText().startsWith("Are you sure you want to activate SMS100?\n"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertTrue(Phone.waitFor(() -> Phone.dialogText().startsWith("Багц худалдан авалт амжилтгүй боллоо. \n")));
        assertTrue(Phone.dialogText(), Phone.dialogText().contains("Billing is not available: package SMS 100 was not added to 78110002."));
        // After a failed purchase the screen stays open, so the user can still retry or send.
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void emptyTextIsRefusedAndOtherErrorsShowTheServersMessage() throws Exception {
        Amsg_new screen = compose("78110001", "1234");
        send(screen, "93110003", "");
        // The empty-text refusal is checked at once, with no waiting. The missing-recipient
        // message needs waitFor, because it arrives only after the send request.
        assertEquals("Field is empty", ShadowToast.getTextOfLatestToast());

        send(screen, "", "to nobody");
        assertTrue(Phone.waitFor(() -> "The recipient number is missing".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(!screen.isFinishing());
    }
}
