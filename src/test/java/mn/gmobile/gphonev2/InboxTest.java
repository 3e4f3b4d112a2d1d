/*
 * Tests the Fmsg inbox for signed-in numbers, with messages queued through CarrierServers and
 * outgoing requests collected by SignedIn.sent. The inbox polls when it opens and on a pull-down
 * refresh, stores what it fetches through DBHelper and acknowledges each fetched message id. It
 * lists one row per conversation, newest first, with unread conversations in bold. A tap marks a
 * conversation read and opens Amsg with msgNumber in prefs, and a long press deletes a
 * conversation's messages after confirmation.
 */
package mn.gmobile.gphonev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import mn.gmobile.gphonev2.db.DBHelper;
import mn.gmobile.gphonev2.fragment.Fmsg;
import mn.gmobile.gphonev2.model.MmainChat;
import standin.CarrierServers;

/** The inbox, the Msg tab of a five-tab number. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    @Test
    public void pollListsNewestFirstAndTapOpensTheConversationRead() throws Exception {
        Phone.ready();
        DBHelper db = new DBHelper(Phone.app());
        int me = SignedIn.user("78110001");
        db.insertMsg(me, 1, "old hello", "93110003", "2024-01-01 10:00:00", 1, 1);
        Phone.newToken("fcm-78");
        List<String> sent = SignedIn.sent();
        Phone.servers();
        String id = CarrierServers.queueMessage("88110004", "78110001", "new one");

        ListView list = SignedIn.inbox(SignedIn.main("78110001", "1234")).getView().findViewById(R.id.list);
        // There are two rows: the conversation fetched by the poll and the seeded one.
        assertTrue(Phone.waitFor(() -> list.getCount() == 2));
        // A message from today shows "Today"; an older one shows only its date.
        assertEquals("88110004\nnew one\nToday\n93110003\nold hello\n2024-01-01\n", Phone.text(list));
        // The poll sends the push key Amain stored, and the new message is acknowledged.
        assertTrue(sent.toString(), sent.stream().anyMatch(s -> s.contains("receive.json") && s.contains("\"fcm-78\"")));
        assertTrue(Phone.waitFor(() -> sent.contains(SignedIn.ack(id))));

        // The unread row's view, recycled for the read conversation, shows it in plain type.
        View unread = list.getAdapter().getView(0, null, list);
        assertEquals(Typeface.BOLD, ((TextView) unread.findViewById(R.id.txtName)).getTypeface().getStyle());
        // Passing the bold row back as convertView checks that the adapter resets the typeface for
        // a read conversation and does not keep the recycled bold.
        Typeface read = ((TextView) list.getAdapter().getView(1, unread, list).findViewById(R.id.txtName)).getTypeface();
        // A null typeface also counts as plain type.
        assertTrue(read == null || read.getStyle() == Typeface.NORMAL);

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(Amsg.class.getName(), next.getComponent().getClassName());
        assertEquals("88110004", Phone.prefs().getString("msgNumber", ""));
        // Tapping row 0 marks that conversation read, and it is still first in msgList.
        assertTrue(db.msgList(me).get(0).isRead());
    }

    @Test
    public void emptyInboxSaysSoUntilARefreshBringsRowsThatReact() throws Exception {
        Fmsg inbox = SignedIn.inbox(SignedIn.main("78110002", "1357"));
        // With no messages, txtEmpty shows its text; after the refresh fetches a message it is
        // blank.
        assertEquals("No message.\n", Phone.text(inbox.getView().findViewById(R.id.txtEmpty)));

        CarrierServers.queueMessage("88110004", "78110002", "first one");
        // The message is queued after the opening poll, so only the pull-down refresh fetches it.
        SignedIn.pullDown(inbox.getView().findViewById(R.id.swiperefresh));
        ListView list = inbox.getView().findViewById(R.id.list);
        assertTrue(Phone.waitFor(() -> list.getCount() == 1));
        assertEquals("", Phone.text(inbox.getView().findViewById(R.id.txtEmpty)));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(Amsg.class.getName(), shadowOf(Phone.app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("88110004", Phone.prefs().getString("msgNumber", ""));
    }

    @Test
    public void pullFetchesOnlyWhatIsNewAndLongPressDeletes() throws Exception {
        Phone.ready();
        DBHelper db = new DBHelper(Phone.app());
        int me = SignedIn.user("93110003");
        // A read message from 78110001 is seeded, so the later message joins its conversation.
        db.insertMsg(me, 1, "old hello", "78110001", "2024-01-01 10:00:00", 1, 1);
        List<String> sent = SignedIn.sent();
        Phone.servers();
        String first = CarrierServers.queueMessage("88110004", "93110003", "first");
        Fmsg inbox = SignedIn.inbox(SignedIn.main("93110003", "2468"));
        ListView list = inbox.getView().findViewById(R.id.list);
        // The opening poll fetches "first" and acknowledges it, giving two rows.
        assertTrue(Phone.waitFor(() -> list.getCount() == 2 && sent.contains(SignedIn.ack(first))));

        String again = CarrierServers.queueMessage("78110001", "93110003", "again");
        SignedIn.pullDown(inbox.getView().findViewById(R.id.swiperefresh));
        // The refresh stores only "again": 78110001 now has two messages and 88110004 still has
        // one, so "first" was not fetched twice.
        assertTrue(Phone.waitFor(() -> db.selectMsg(me, "78110001").size() == 2));
        assertTrue(Phone.text(list), Phone.text(list).contains("78110001\nagain\n"));
        assertEquals(1, db.selectMsg(me, "88110004").size());
        assertTrue(Phone.waitFor(() -> sent.contains(SignedIn.ack(again))));

        // Both conversations are from today; the one with 88110004 is long-pressed.
        int row = ((MmainChat) list.getItemAtPosition(0)).getNumber().equals("88110004") ? 0 : 1;
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        // The confirmation names the number in quotes; OK deletes all its messages and leaves only
        // the 78110001 row.
        assertTrue(Phone.dialogText(), Phone.dialogText().contains("'88110004'"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        Phone.idle();
        assertEquals(0, db.selectMsg(me, "88110004").size());
        assertEquals("78110001\nagain\nToday\n", Phone.text(list));
    }
}
