/*
 * Tests the Amsg conversation screen, opened through the inbox for a signed-in number. open seeds
 * one received message through DBHelper and then reaches the conversation through SignedIn. send
 * fills the text field and taps send. rows renders every adapter row by calling getView directly.
 * The tests follow a sent message from Sending to Sent or Failed and check the outgoing request
 * and the stored status. They also check that advancing the looper 30 seconds lets a poll add an
 * incoming message and acknowledge it.
 */
package mn.gmobile.gphonev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import mn.gmobile.gphonev2.db.DBHelper;
import standin.CarrierServers;

/** A conversation (Amsg), opened from the inbox. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    /** The phone of me, with one message from other, whose conversation is opened from the inbox. */
    private static Amsg open(String me, String password, String other) {
        Phone.ready();
        // The seeded message is dated in the past, so its row shows the full timestamp.
        new DBHelper(Phone.app()).insertMsg(SignedIn.user(me), 2, "hi from " + other, other, "2024-01-01 10:00:00", 1, 0);
        return SignedIn.conversation(SignedIn.main(me, password));
    }

    /** Types text and taps send; the reply has not been handled yet. */
    private static void send(Amsg chat, String text) {
        ((EditText) chat.findViewById(R.id.txtMsg)).setText(text);
        chat.findViewById(R.id.btnSend).performClick();
    }

    /** What the conversation's rows show, one text a line. */
    private static String rows(Amsg chat) {
        ListView list = chat.findViewById(R.id.list);
        StringBuilder out = new StringBuilder();
        // getView with a null convertView builds each row afresh, so rows are read whether or not
        // the ListView has laid them out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.append(Phone.text(list.getAdapter().getView(i, null, list)));
        return out.toString();
    }

    @Test
    public void sendShowsSendingThenSentAndKeepsIt() throws Exception {
        List<String> sent = SignedIn.sent();
        Amsg chat = open("78110001", "1234", "88110004");
        assertEquals("hi from 88110004\n2024-01-01 10:00:00\n", rows(chat));

        send(chat, "hello there");
        // Right after the tap, the new message is already listed with the status Sending.
        assertTrue(rows(chat), rows(chat).matches("hi from 88110004\n.*\nhello there\n.*\nSending\n"));
        // The status then changes to Sent asynchronously, and the text field is cleared.
        assertTrue(Phone.waitFor(() -> rows(chat).endsWith("\nSent\n")));
        assertEquals("", ((EditText) chat.findViewById(R.id.txtMsg)).getText().toString());
        // The outgoing request is recorded as its URL followed by a JSON body carrying src, dest
        // and content.
        assertTrue(sent.toString(), sent.contains("https://msgurl.example/send.json { \"src\": \"78110001\", \"dest\": \"88110004\", \"content\": \"hello there\" }"));

        // Opened again, it shows each message's stored status.
        Amsg again = Robolectric.buildActivity(Amsg.class).setup().get();
        Phone.idle();
        assertTrue(rows(again).matches("hi from 88110004\n.*\nhello there\n.*\nSent\n"));
    }

    @Test
    public void emptyFieldIsRefusedAndARefusedSendShowsFailed() throws Exception {
        Amsg chat = open("78110002", "1357", "93110003");
        // Empty text is refused with a toast and adds no row.
        send(chat, "");
        assertEquals("Field is empty", ShadowToast.getTextOfLatestToast());
        assertEquals("hi from 93110003\n2024-01-01 10:00:00\n", rows(chat));

        send(chat, "no package");
        // For this number the send fails; the row ends with Failed and the conversation's second
        // stored message holds status 2.
        assertTrue(Phone.waitFor(() -> rows(chat).matches("(?s).*\nno package\n.*\nFailed\n")));
        assertEquals(2, new DBHelper(Phone.app()).selectMsg(SignedIn.user("78110002"), "93110003").get(1).getStatus());
    }

    @Test
    public void pollAddsIncomingMessages() throws Exception {
        List<String> sent = SignedIn.sent();
        Amsg chat = open("93110003", "2468", "78110001");
        String id = CarrierServers.queueMessage("78110001", "93110003", "are you there?");
        // The looper is advanced 30 seconds so that the poll runs; the queued message then follows
        // the seeded one, and its id is acknowledged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(Phone.waitFor(() -> rows(chat).startsWith("hi from 78110001\n2024-01-01 10:00:00\nare you there?\n")));
        assertTrue(Phone.waitFor(() -> sent.contains(SignedIn.ack(id))));
    }
}
