/*
 * Provides contact fixtures and touch helpers that AsearchTest also uses, and tests the Fcontacts
 * list on Amain's tab at index 3. storeContacts writes a letter header and two contacts through
 * DBHelper. tap sends a down/up touch pair to the middle of a RecyclerView row. numbers reads the
 * rows of the number dialog. The test checks that a header tap opens no dialog, and that a
 * contact's Call and SMS buttons start Acall or Amsg with the chosen number stored in prefs.
 */
package mn.gmobile.gphonev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import mn.gmobile.gphonev2.db.DBHelper;
import mn.gmobile.gphonev2.fragment.Fcontacts;
import mn.gmobile.gphonev2.model.Mcontacts;

/** The stored contacts on the Contacts tab, a contact's numbers, calling and messaging one. */
@RunWith(RobolectricTestRunner.class)
public class FcontactsTest {

    /** Contacts as the dial pad stores them: a letter header, then its contacts. */
    static void storeContacts() {
        DBHelper db = new DBHelper(Phone.app());
        // The third argument true marks a header, which FcallsTest reads back through isSect; a
        // header carries null numbers.
        db.insertContact(new Mcontacts("B", null, true));
        db.insertContact(new Mcontacts("Bat", List.of("99112233", "88112233"), false));
        db.insertContact(new Mcontacts("Bold", List.of("95112233"), false));
    }

    /** Taps row position of a RecyclerView as a finger does. */
    static void tap(RecyclerView list, int position) {
        // findViewByPosition returns the row only once it is laid out; its centre is the point for
        // both events.
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // Both events share one down time, and the up comes 50 ms later, well inside the
        // long-press timeout, so the pair counts as a tap.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        Phone.idle();
    }

    /** The number rows that the d_call_msg dialog shows. */
    static String numbers(Dialog dialog) {
        Phone.idle();
        return Phone.text(dialog.findViewById(R.id.list));
    }

    @Test
    public void listsStoredContactsAndATapCallsOneOfItsNumbers() {
        Phone.ready();
        storeContacts();
        Amain main = AmainTest.open("78110001", "1234", true);
        RecyclerView list = AmainTest.tab(main, 3, Fcontacts.class).getView().findViewById(R.id.list);
        Phone.idle();
        assertEquals("B\nBat\nBold\n", Phone.text(list));

        Dialog before = ShadowDialog.getLatestDialog();
        tap(list, 0);   // a header shows nothing
        assertSame(before, ShadowDialog.getLatestDialog());
        tap(list, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("99112233\nCall\nSMS\n88112233\nCall\nSMS\n", numbers(dialog));
        ListView numbers = dialog.findViewById(R.id.list);
        // Row 1's Call button calls the second number, 88112233, and leaves the engine active.
        numbers.getChildAt(1).findViewById(R.id.btn1).performClick();
        assertEquals(Acall.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("sip:88112233@ngn.example", Phone.prefs().getString("remoteContact", ""));
        assertTrue(Phone.app().getAbtoPhone().isActive());

        // Row 0's SMS button opens Amsg for the first number, 99112233.
        numbers.getChildAt(0).findViewById(R.id.btn2).performClick();
        assertEquals(Amsg.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("99112233", Phone.prefs().getString("msgNumber", ""));
    }
}
