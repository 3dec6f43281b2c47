import java.util.Vector;

/**
 * Flooding: the root sends to all its neighbours; every other node takes the first node it
 * hears from as its parent and passes the message on to its other neighbours.
 */
public class Flood extends Algorithm {

    public void run() {
        Vector others = neighbours();
        if (isRoot()) {
            printMessage("== root");
        } else {
            Message msg = null;
            while (msg == null) {
                waitForNextRound();
                msg = receive();
            }
            printMessage("== parent " + msg.source());
            others.remove(msg.source());
            waitForNextRound();
        }
        if (!others.isEmpty())
            send(new Message(others, getID(), "flood"));
        printMessage("%% sent to " + others.size());
    }
}
