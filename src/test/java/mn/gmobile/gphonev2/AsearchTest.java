/*
 * Drives the Asearch activity against the contacts that FcontactsTest.storeContacts writes. Typing
 * in the search field narrows the list by substring, ignoring case, and a filtered list no longer
 * shows the letter header. A contact tap opens its number dialog, whose Call and SMS buttons
 * record prefs and start Acall or Amsg. The engine's call id stays 0 until Acall is built from the
 * captured intent, and only then does it become 1.
 */
package mn.gmobile.gphonev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.abtollc.sdk.AbtoPhone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Contact search, a contact's numbers, messaging one and calling one through Acall. */
@RunWith(RobolectricTestRunner.class)
public class AsearchTest {

    @Test
    public void filtersByNameAndANumberCallsItOnce() {
        Phone.ready();
        FcontactsTest.storeContacts();
        Asearch search = Robolectric.buildActivity(Asearch.class).setup().get();
        RecyclerView list = search.findViewById(R.id.list);
        EditText query = search.findViewById(R.id.txtSearch);
        // Unfiltered, the header B is listed ahead of both contacts.
        Phone.idle();
        assertEquals("B\nBat\nBold\n", Phone.text(list));
        // Upper-case "OL" still matches Bold, and the header B drops out once a query is typed.
        query.setText("OL");
        Phone.idle();
        assertEquals("Bold\n", Phone.text(list));
        // "ba" matches Bat but not Bold, so after this filter Bat is at position 0.
        query.setText("ba");
        Phone.idle();
        assertEquals("Bat\n", Phone.text(list));

        // The dialog lists both of Bat's numbers, each with a Call and an SMS button.
        FcontactsTest.tap(list, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("99112233\nCall\nSMS\n88112233\nCall\nSMS\n", FcontactsTest.numbers(dialog));
        ((ListView) dialog.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.btn1).performClick();
        Intent call = shadowOf(search).getNextStartedActivity();
        assertEquals(Acall.class.getName(), call.getComponent().getClassName());
        assertEquals("sip:99112233@ngn.example", Phone.prefs().getString("remoteContact", ""));
        assertFalse(Phone.prefs().getBoolean("incomingCall", true));
        ((ListView) dialog.findViewById(R.id.list)).getChildAt(1).findViewById(R.id.btn2).performClick();
        assertEquals(Amsg.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertEquals("88112233", Phone.prefs().getString("msgNumber", ""));
        AbtoPhone phone = Phone.app().getAbtoPhone();
        assertEquals(0, phone.getLastCallId());   // no call placed before Acall's own

        // Building Acall from the captured intent is what places the call, so the last call id
        // moves from 0 to 1 and carries the SIP address recorded in prefs.
        Robolectric.buildActivity(Acall.class, call).setup();
        assertEquals(1, phone.getLastCallId());
        assertEquals("sip:99112233@ngn.example", phone.getRemoteContact(1));
    }
}
