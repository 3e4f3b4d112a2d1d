/*
 * Immutable holder for a single chat string, fixed once in the constructor.
 */
package mn.gmobile.gphonev2.events;

public class ChatEvent {

    public final String chat;

    public ChatEvent(String chat) {
        this.chat = chat;
    }

}
