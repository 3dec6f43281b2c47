/*
 * Runs whole simulations of the Scripted algorithm. Each test sets Scripted.script, starts a
 * config through TestSupport, presses the run button as a user would, and waits for the network
 * thread to end. It then checks Scripted.log, roundCount, the window labels and the node cell
 * styles. Scripted.script and Scripted.log are static and shared, so a test must set the script
 * before starting. The last tests drive stop(), a layout mode and the GUI's
 * threadopen/threadclose/threadwait calls directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mxgraph.model.mxGraphModel;
import com.mxgraph.model.mxICell;
import com.mxgraph.swing.mxGraphComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** Whole runs of the simulator: config, Start, rounds, window. */
public class RunTest {

    /**
     * The node's JGraphX cell style shows its state, for example "stopped" or "stoppedroot".
     */
    private static String style(Node n) {
        return ((mxICell) n.GUINode).getStyle();
    }

    /**
     * Node threads append to the log in any order; a sorted copy makes comparisons deterministic.
     */
    private static List<String> sortedLog() {
        List<String> l = new ArrayList<String>(Scripted.log);
        Collections.sort(l);
        return l;
    }

    /**
     * Non-root nodes poll receive without waiting for rounds, log "id<source@round", drop the
     * sender and wait one round before forwarding; the root forwards at once.
     */
    private static final Consumer<Scripted> FLOOD = a -> {
        Vector others = a.neighbours();
        if (!a.isRoot()) {
            Message m;
            while ((m = a.receive()) == null) { }
            Scripted.log.add(a.getID() + "<" + m.source() + "@" + a.round());
            others.remove(m.source());
            a.waitForNextRound();
        }
        if (!others.isEmpty())
            a.send(new Message(others, a.getID(), "x"));
    };

    /** Simulator.stop() has returned: the network and every node have ended, and the window shows it. */
    private static void assertStopped(Network network) throws Exception {
        assertFalse(network.isAlive());
        // An empty invokeAndWait lets style updates already queued on the Swing event thread
        // finish first.
        SwingUtilities.invokeAndWait(() -> { });
        for (Object o : network.getNodes()) {
            Node n = (Node) o;
            assertFalse(n.isAlive());
            assertTrue(style(n).startsWith("stopped"));
        }
        network.netGUI.dispose();
    }

    @Test(timeout = 60000)
    public void floodRunsToTheEndAndTheWindowShowsIt() throws Exception {
        Scripted.script = FLOOD;
        Simulator sim = TestSupport.start("OrdLine 4\nLoadAlgorithm Scripted\nRootNode 1\nRoundTime 300\n");
        Network network = sim.network;
        TestSupport.press(network);
        TestSupport.finish(network);

        // Trace: 2 hears 1 in round 1, then waits a round, so 3 hears in round 2 and 4 in round 3.
        // Nodes 1, 2 and 3 each send one message, making 3; node 4 has no one left to send to.
        assertEquals(Arrays.asList("2<1@1", "3<2@2", "4<3@3"), sortedLog());
        assertEquals("Round: 4", TestSupport.label(network.netGUI, "Round:"));
        assertEquals("Messages: 3", TestSupport.label(network.netGUI, "Messages:"));
        assertEquals("Status: Network stopped", TestSupport.label(network.netGUI, "Status:"));
        for (Object o : network.getNodes()) {
            Node n = (Node) o;
            assertFalse(n.isAlive());
            assertEquals(n.getID().equals("1") ? "stoppedroot" : "stopped", style(n));
        }
        network.netGUI.dispose();
    }

    @Test(timeout = 60000)
    public void debugModeRunsOneRoundPerPress() throws Exception {
        Scripted.script = a -> {
            for (int i = 0; i < 3; i++)
                a.waitForNextRound();
        };
        Simulator sim = TestSupport.start("OrdRing 3\nLoadAlgorithm Scripted\nDebug 1\nRoundTime 100\n");
        Network network = sim.network;
        TestSupport.press(network);
        for (int round = 1; round <= 2; round++) {
            // In Debug mode the network stops between rounds; after each round, roundCount equals
            // the rounds run and the button reads "Next Round".
            while (!network.waiting)
                Thread.sleep(20);
            assertEquals(round, network.roundCount);
            assertEquals("Next Round", network.netGUI.runbutton.getText());
            TestSupport.press(network);
        }
        // Three presses in all (Start and two Next Round) let the three waits run, ending at
        // roundCount 3.
        TestSupport.finish(network);
        assertEquals(3, network.roundCount);
        network.netGUI.dispose();
    }

    @Test(timeout = 60000)
    public void messagesTakeOneEdgeDirectionPerRound() throws Exception {
        Scripted.script = a -> {
            String id = a.getID();
            if (id.equals("1")) {
                a.send(new Message(new Vector<String>(Arrays.asList("2", "3")), "1", "list"));
                Scripted.log.add("1 sent list@" + a.round());
                a.send(new Message("2", "1", "again"));
                Scripted.log.add("1 sent again@" + a.round());
                a.waitForNextRound();
                Scripted.log.add("1 next@" + a.round());
                for (Message m; (m = a.receive()) != null; )
                    Scripted.log.add("1 got " + m.data() + " from " + m.source());
                return;
            }
            if (id.equals("2")) {
                a.send(new Message("1", "2", "back"));
                Scripted.log.add("2 sent back@" + a.round());
                a.send(new Message("3", "2", "no edge"));
            }
            while (a.round() < 3) {
                Message m = a.receive();
                if (m != null)
                    Scripted.log.add(id + " got " + m.data() + " from " + m.source());
            }
        };
        Simulator sim = TestSupport.start(
                "AddNode 1 2 3\nAddNode 2 1\nAddNode 3 1\nLoadAlgorithm Scripted\nRootNode 1\nRoundTime 300\n");
        Network network = sim.network;
        TestSupport.press(network);
        TestSupport.finish(network);

        // "1 sent again@2" shows that a second message on the edge from 1 to 2 waits for the next
        // round, whereas 2's single send goes out in round 1. The expected log has no entry for
        // "no edge", since 2 and 3 share no edge.
        assertEquals(Arrays.asList("1 got back from 2", "1 next@3", "1 sent again@2", "1 sent list@1",
                "2 got again from 1", "2 got list from 1", "2 sent back@1", "3 got list from 1"), sortedLog());
        network.netGUI.dispose();
    }

    @Test(timeout = 60000)
    public void printMessageSetsTheNodeLabels() throws Exception {
        Scripted.script = a -> {
            // "== " sets the top label and "%% " the bottom one; "==no space" must leave the top
            // label unchanged.
            a.printMessage("== top " + a.getID());
            a.printMessage("%% bottom " + a.getID());
            a.printMessage("==no space");
        };
        Simulator sim = TestSupport.start("OrdLine 2\nLoadAlgorithm Scripted\nRootNode 1\nRoundTime 100\n");
        Network network = sim.network;
        TestSupport.press(network);
        TestSupport.finish(network);
        for (Object o : network.getNodes()) {
            Node n = (Node) o;
            mxICell cell = (mxICell) n.GUINode;
            assertEquals("top " + n.getID(), cell.getChildAt(0).getValue());
            assertEquals("bottom " + n.getID(), cell.getChildAt(1).getValue());
        }
        network.netGUI.dispose();
    }

    @Test(timeout = 60000)
    public void stopEndsTheRunWhileTheButtonIsAwaitedAndWhileNodesWaitInReceive() throws Exception {
        // First stop comes while the network waits for Start; the second comes after Start, while
        // every node spins in receive and never waits for a round.
        Scripted.script = FLOOD;
        Simulator sim = TestSupport.start("OrdLine 3\nLoadAlgorithm Scripted\nRootNode 1\nRoundTime 100\n");
        while (!sim.network.waiting)
            Thread.sleep(20);
        Network network = sim.network;
        sim.stop();
        assertStopped(network);

        Scripted.script = a -> {
            for (;;)
                a.receive();
        };
        sim = TestSupport.start("OrdRing 3\nLoadAlgorithm Scripted\nRoundTime 100\n");
        network = sim.network;
        TestSupport.press(network);
        sim.stop();
        assertStopped(network);
    }

    @Test(timeout = 60000)
    public void edgeLabelLayoutLaysOutTheNetworkAtTheStart() throws Exception {
        GUI gui = TestSupport.load("OrdRing 3\nLoadAlgorithm Scripted\n").network.netGUI;
        gui.setLayoutMode(GUI.LAYOUT_MODE_EDGE);
        gui.startingSim();
        Component view = ((BorderLayout) gui.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER);
        // Update level 0 means every beginUpdate on the graph model was matched by an endUpdate.
        assertEquals(0, ((mxGraphModel) ((mxGraphComponent) view).getGraph().getModel()).getUpdateLevel());
        gui.dispose();
    }

    @Test(timeout = 60000)
    public void threadwaitReturnsOnceAnOpenEventTaskCloses() throws Exception {
        GUI gui = new Network().netGUI;
        CountDownLatch opened = new CountDownLatch(1);
        // The event task holds the GUI open for 300 ms, then closes it; threadwait, called from
        // another thread, must return within 5 s, and the daemon flag keeps a hung waiter from
        // holding the JVM open.
        SwingUtilities.invokeLater(() -> {
            gui.threadopen();
            opened.countDown();
            try { Thread.sleep(300); } catch (InterruptedException e) { }
            gui.threadclose();
        });
        opened.await();
        Thread waiter = new Thread(gui::threadwait);
        waiter.setDaemon(true);
        waiter.start();
        waiter.join(5000);
        assertFalse(waiter.isAlive());
        gui.dispose();
    }
}
