/*
 * Tests the Fhistory call log on Amain's tab at index 1. Calls are inserted through DBHelper for
 * two users, and only the signed-in user's calls are listed, newest first, each with a type label.
 * A row tap and the row's btnCall both redial through Acall, with the number turned into a SIP
 * address on ngn.example. A long press asks for confirmation and then deletes the call from the
 * list and from the store.
 */
package mn.gmobile.gphonev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import mn.gmobile.gphonev2.db.DBHelper;
import mn.gmobile.gphonev2.fragment.Fhistory;

/** The call log on the Log tab. */
@RunWith(RobolectricTestRunner.class)
public class FhistoryTest {

    @Test
    public void listsCallsNewestFirstTapRedialsLongPressDeletes() {
        Phone.ready();
        DBHelper db = new DBHelper(Phone.app());
        int user = db.selectUser("78110001");
        // In the rows below, type 1 reads "Dialed call" and type 3 reads "Missed call".
        db.insertCalls(user, "99112233", 1, 65000, "2024-05-01 09:30:00");
        db.insertCalls(user, "88112233", 3, 0, "2024-05-02 18:05:00");
        // This call belongs to another user and must not be listed.
        db.insertCalls(db.selectUser("93110003"), "95112233", 2, 1000, "2024-05-03 08:00:00");
        // A number logged with its host.
        db.insertCalls(user, "77112233@old.example", 1, 5000, "2024-04-30 10:00:00");
        Amain main = AmainTest.open("78110001", "1234", false);
        ListView list = (ListView) AmainTest.tab(main, 1, Fhistory.class).getView().findViewById(R.id.list);
        // Rows are ordered by date, newest first, and the host logged with 77112233 is not shown.
        assertEquals(List.of("88112233 Missed call", "99112233 Dialed call", "77112233 Dialed call"), rows(list));

        shadowOf(list).performItemClick(1);
        assertEquals(Acall.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("sip:99112233@ngn.example", Phone.prefs().getString("remoteContact", ""));
        // Redialing the host-qualified entry replaces its host with ngn.example.
        shadowOf(list).performItemClick(2);
        assertEquals("sip:77112233@ngn.example", Phone.prefs().getString("remoteContact", ""));
        list.getChildAt(2).findViewById(R.id.btnCall).performClick();
        assertEquals(Acall.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("sip:77112233@ngn.example", Phone.prefs().getString("remoteContact", ""));

        // The long-press listener is called directly for row 0, the newest call.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        assertEquals("Are you sure delete 88112233 ?\nCancel\nOK\n", Phone.dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        Phone.idle();
        assertEquals(List.of("99112233 Dialed call", "77112233 Dialed call"), rows(list));
        // Two of the user's three calls remain in the store.
        assertEquals(2, db.selectLogs(user).size());
    }

    @Test
    public void noCallsSayNoCallLogs() {
        Amain main = AmainTest.open("78110001", "1234", false);
        View log = AmainTest.tab(main, 1, Fhistory.class).getView();
        // With no calls, txtEmpty is shown with its message.
        assertEquals("No call logs.", ((TextView) log.findViewById(R.id.txtEmpty)).getText().toString());
        assertTrue(log.findViewById(R.id.txtEmpty).isShown());
    }

    private static List<String> rows(ListView list) {
        // Only laid-out children are read, so pending layout work is run first.
        Phone.idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.txtName)).getText() + " " + ((TextView) row.findViewById(R.id.txtType)).getText());
        }
        return rows;
    }
}
