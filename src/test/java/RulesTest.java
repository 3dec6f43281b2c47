/*
 * Checks two rules directly, with no network running: how Algorithm compares node IDs, and the
 * order and timeout of MessageQueue.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules algorithms rest on: comparing IDs and the message queue. */
public class RulesTest {

    @Test
    public void idsCompareNumericallyWhenBothAreNumbers() {
        Algorithm a = new Scripted();
        // Two numeric IDs compare by value, so "9" < "10" and "07" ties "7", yet equal compares
        // the text and tells "07" from "7".
        assertEquals(-1, a.compare("9", "10"));
        assertEquals(1, a.compare("10", "9"));
        assertEquals(0, a.compare("07", "7"));
        assertTrue(a.compare("10", "a") < 0);
        assertTrue(a.compare("b", "a") > 0);
        assertFalse(a.equal("07", "7"));
        assertTrue(a.equal("a", "a"));
        assertTrue(a.larger("10", "9"));
        assertFalse(a.larger("9", "9"));
        assertTrue(a.larger("b", "a"));
        assertFalse(a.larger("a", "b"));
    }

    @Test
    public void queueKeepsOrderAndGivesNullAfterATimeout() throws Exception {
        // The queue is built with null and used on its own.
        MessageQueue q = new MessageQueue(null);
        q.receiveMessage(new Message("2", "1", "first"));
        q.receiveMessage(new Message("2", "1", "second"));
        assertEquals("first", q.waitForMessage(true, 200).data());
        assertEquals("second", q.waitForMessage(true, 200).data());
        // Once both messages are taken, the third wait returns null after its 200 timeout.
        assertNull(q.waitForMessage(true, 200));
    }
}
