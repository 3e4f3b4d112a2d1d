/*
 * Tests the Fcalls dial pad on Amain's tab at index 2. Key clicks build the number in txtNumber,
 * and imgDelete removes the last digit. A call records remoteContact and incomingCall in prefs and
 * starts Acall, which assertCallTo checks, and imgCheck calls 311. A number shorter than three
 * characters is refused with a toast, and a call while unregistered registers again instead of
 * opening Acall. addContact drives the add-contact dialog, and the store shows one letter header
 * ahead of the contacts of that letter.
 */
package mn.gmobile.gphonev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import mn.gmobile.gphonev2.db.DBHelper;
import mn.gmobile.gphonev2.fragment.Fcalls;
import mn.gmobile.gphonev2.model.Mcontacts;

/** The dial pad on the Call tab. */
@RunWith(RobolectricTestRunner.class)
public class FcallsTest {

    @Test
    public void keysBuildTheNumberAndCallOpensAcall() {
        Amain main = AmainTest.open("78110001", "1234", true);
        View pad = AmainTest.tab(main, 2, Fcalls.class).getView();
        // Nine digits 9,9,1,1,2,2,3,3,4 and then a delete leave 99112233, because the delete drops
        // the trailing 4.
        for (int key : new int[] {R.id.btn9, R.id.btn9, R.id.btn1, R.id.btn1, R.id.btn2, R.id.btn2, R.id.btn3, R.id.btn3, R.id.btn4, R.id.imgDelete}) {
            pad.findViewById(key).performClick();
        }
        assertEquals("99112233", ((TextView) pad.findViewById(R.id.txtNumber)).getText().toString());
        pad.findViewById(R.id.imgCall).performClick();
        assertCallTo(main, "sip:99112233@ngn.example");

        // imgCheck places a call to 311 through the same Acall path.
        pad.findViewById(R.id.imgCheck).performClick();
        assertCallTo(main, "sip:311@ngn.example");
    }

    @Test
    public void callNeedsThreeCharactersAndARegistration() {
        Amain main = AmainTest.open("78110001", "1234", true);
        View pad = AmainTest.tab(main, 2, Fcalls.class).getView();
        pad.findViewById(R.id.btn1).performClick();
        pad.findViewById(R.id.btn2).performClick();
        // Two digits are one short of the minimum, so Call shows a toast and starts nothing.
        pad.findViewById(R.id.imgCall).performClick();
        assertEquals("Enter correct number please", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.imgNetwork).performClick();   // unregisters
        Phone.idle();
        assertFalse(Phone.app().getAbtoPhone().isActive());
        // A third digit makes the number long enough, but the phone is unregistered, so Call
        // registers it again (active, connected set) and still starts no Acall.
        pad.findViewById(R.id.btn3).performClick();
        pad.findViewById(R.id.imgCall).performClick();
        Phone.idle();
        assertTrue(Phone.app().getAbtoPhone().isActive());
        assertTrue(main.connected);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void addContactChecksItsFieldsAndSavesOneHeaderPerLetter() {
        Amain main = AmainTest.open("78110001", "1234", false);
        View pad = AmainTest.tab(main, 2, Fcalls.class).getView();
        addContact(pad, "", "99112233");
        assertEquals("Enter number and name please.", ShadowToast.getTextOfLatestToast());
        // An empty name and a seven-digit number are both rejected with the same toast.
        addContact(pad, "bat", "9911223");
        assertEquals("Enter number and name please.", ShadowToast.getTextOfLatestToast());
        // "99 11-22-33" is saved as 99112233 and the lowercase name as Bat, and the dialog closes
        // on success.
        Dialog dialog = addContact(pad, "bat", "99 11-22-33");
        assertEquals("Contact saved succesfully", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // A second B name adds no second header.
        addContact(pad, "Bold", "88112233");

        List<String> stored = new ArrayList<>();
        // Each stored row is rendered as its name, "#" if it is a header, and its number list; the
        // header's list is empty.
        for (Mcontacts c : new DBHelper(Phone.app()).selectContacts()) stored.add(c.getName() + (c.isSect() ? "#" : "") + c.getNumbers());
        assertEquals(List.of("B#[]", "Bat[99112233]", "Bold[88112233]"), stored);
    }

    private static Dialog addContact(View pad, String name, String number) {
        pad.findViewById(R.id.imgAdd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each call opens a fresh dialog through imgAdd and fills it before pressing OK.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.txtName)).setText(name);
        ((EditText) dialog.findViewById(R.id.txtNumber)).setText(number);
        dialog.findViewById(R.id.btnOK).performClick();
        return dialog;
    }

    private static void assertCallTo(Amain main, String remoteContact) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Acall.class.getName(), next.getComponent().getClassName());
        assertEquals(remoteContact, Phone.prefs().getString("remoteContact", ""));
        assertFalse(Phone.prefs().getBoolean("incomingCall", true));
    }
}
