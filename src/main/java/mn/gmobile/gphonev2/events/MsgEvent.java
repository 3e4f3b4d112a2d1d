/*
 * Immutable holder for a single message string, fixed once in the constructor.
 */
package mn.gmobile.gphonev2.events;

public class MsgEvent {

    public final String msg;

    public MsgEvent(String msg) {
        this.msg = msg;
    }

}
