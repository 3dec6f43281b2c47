/*
 * Tests configuration handling in three ways. Topology tests build a network from config text with
 * TestSupport.load, turn each node's incident edges into a sorted map from ID to neighbour IDs,
 * and compare it with an expected shape. The reader test calls ConfigFileReader directly and
 * checks its tokens and line numbers. The error test starts a separate JVM running Simulator for
 * each bad config, then checks the exit status and printed message of each one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.Test;

/** Config files: the topologies they build, the lines they are read as, and their errors. */
public class ConfigTest {

    /** Each node's ID with the IDs at the other end of the edges it holds. */
    private static Map<String, Set<String>> links(Simulator sim) {
        // Sorted map and sets make equals and toString results independent of the order in which
        // nodes and edges are stored.
        Map<String, Set<String>> links = new TreeMap<String, Set<String>>();
        for (Object o : sim.network.getNodes()) {
            Node n = (Node) o;
            Set<String> others = new TreeSet<String>();
            // getOpposite gives the other end of each edge, so an edge held at both ends shows up
            // in both nodes' sets.
            for (Object e : n.getIncidentEdges())
                others.add(((Edge) e).getOpposite(n).getID());
            links.put(n.getID(), others);
        }
        // Disposes the simulator's window once the links are read, so loading a config in a test
        // leaves no window open.
        sim.network.netGUI.dispose();
        return links;
    }

    /**
     * Expected links for nodes "1".."n" joined in order, each to i-1 and i+1; ring also joins 1
     * and n. For n=5 as a ring, "1"->{"2","5"} and "5"->{"1","4"}; as a line, "1"->{"2"} and
     * "5"->{"4"}.
     */
    private static Map<String, Set<String>> chain(int n, boolean ring) {
        Map<String, Set<String>> links = new TreeMap<String, Set<String>>();
        for (int i = 1; i <= n; i++) {
            Set<String> others = new TreeSet<String>();
            if (i > 1 || ring)
                others.add("" + (i > 1 ? i - 1 : n));
            if (i < n || ring)
                others.add("" + (i < n ? i + 1 : 1));
            links.put("" + i, others);
        }
        return links;
    }

    /** Nodes 1..5, every link held at both ends, connected, and two ends for a line, none for a ring. */
    private static void assertShape(Map<String, Set<String>> links, boolean ring) {
        // Only the key set of chain(5, ring) is used, so random topologies are checked for nodes
        // "1".."5" and not for their order.
        assertEquals(chain(5, ring).keySet(), links.keySet());
        int ends = 0;
        for (Map.Entry<String, Set<String>> e : links.entrySet()) {
            for (String other : e.getValue())
                assertTrue(links.get(other).contains(e.getKey()));
            // A node with one neighbour counts as an end; any other node must have exactly two, so
            // degrees of zero or three fail.
            if (e.getValue().size() == 1)
                ends++;
            else
                assertEquals(2, e.getValue().size());
        }
        assertEquals(ring ? 0 : 2, ends);
        // Walks the links from "1"; seen.add is false for a repeat, so each node expands once, and
        // reaching all five rules out split pieces whose degrees still look right.
        Set<String> seen = new HashSet<String>();
        Deque<String> todo = new ArrayDeque<String>(Arrays.asList("1"));
        while (!todo.isEmpty()) {
            String id = todo.pop();
            if (seen.add(id))
                todo.addAll(links.get(id));
        }
        assertEquals(5, seen.size());
    }

    @Test
    public void manualTopologyTakesNeighboursDeclaredLater() throws Exception {
        Simulator sim = TestSupport.load(
                "AddNode a b c\nAddNode b a\nAddNode c\nAddEdge c a\nLoadAlgorithm Scripted\n");
        Map<String, Vector> neighbours = new TreeMap<String, Vector>();
        for (Object o : sim.network.getNodes())
            neighbours.put(((Node) o).getID(), ((Node) o).algorithm.neighbours());
        // a-b is declared by both a and b, and a-c by both a and AddEdge, yet each neighbour
        // appears once, at both ends.
        assertEquals("{a=[b, c], b=[a], c=[a]}", neighbours.toString());
        assertEquals("{a=[b, c], b=[a], c=[a]}", links(sim).toString());
    }

    @Test
    public void generatedTopologies() throws Exception {
        // Ordered topologies must match the numbered chain exactly; random ones are checked only
        // for their shape.
        assertEquals(chain(5, true), links(TestSupport.load("OrdRing 5\n")));
        assertEquals(chain(5, false), links(TestSupport.load("OrdLine 5\n")));
        assertShape(links(TestSupport.load("RandRing 5\n")), true);
        assertShape(links(TestSupport.load("RandLine 5\n")), false);
    }

    @Test
    public void readerSkipsCommentsAndBlankLinesAndCutsNumbers() throws Exception {
        File f = TestSupport.config("# heading\n\nOrdRing 5 # five nodes\n  RoundTime 250.9\n");
        Vector lines = new ConfigFileReader(f.getPath()).readFile();
        assertEquals(2, lines.size());
        ConfigFileLine first = (ConfigFileLine) lines.get(0);
        ConfigFileLine second = (ConfigFileLine) lines.get(1);
        assertEquals(Arrays.asList("OrdRing", "5"), first.tokens);
        // lineNo still counts the skipped comment and blank lines, so the first kept line is 3.
        assertEquals(3, first.lineNo);
        // "250.9" is cut to "250", not rounded up.
        assertEquals(Arrays.asList("RoundTime", "250"), second.tokens);
        assertEquals(4, second.lineNo);
    }

    @Test(timeout = 120000)
    public void configurationErrorsEndTheProgram() throws Exception {
        // Each case pairs config text with expected output; the bracketed number is the config
        // line the error is reported for, and null means the file does not exist.
        String[][] cases = {
            {"OrdRing 5 7", "[1] Invalid number of arguments for OrdRing"},
            {"OrdRing 3\nAddNode 9", "[2] AddNode can not be used with an automatic configuration mode."},
            {"AddNode a\nAddNode A", "[2] Could not add node A, duplicate"},
            {"AddNode a\nAddEdge a b", "[2] Could not create edge from a to b, node not found"},
            {"AddNode a z\nRoundTime 500", "[2] Could not create edge from a to z, node not found"},
            {"# comment\n\nFoo 1", "[3] Unexpected token found"},
            {"OrdRing 3\nLoadAlgorithm Simulator", "[2] Invalid algorithm class, it must extend Algorithm"},
            {"OrdRing 3\nLoadAlgorithm Missing", "[2] Could not load class Missing"},
            {"RoundTime 99", "[1] Invalid time given for SetRoundTime"},
            {"GUILayout tree", "[1] GUILayout tree, not yet supported."},
            {"GUILayout spiral", "[1] Invalid layout mode for GUILayout."},
            {"OrdRing 2", "[1] Invalid size for OrdRing"},
            {null, "Input file does not exist"},
        };
        // The child JVMs reuse this JVM's executable and class path, and all are started before
        // any is read.
        String java = System.getProperty("java.home") + "/bin/java";
        List<Process> children = new ArrayList<Process>();
        for (String[] c : cases) {
            String path = c[0] == null ? "no-such-config.txt" : TestSupport.config(c[0]).getPath();
            children.add(new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "Simulator", path)
                    .redirectErrorStream(true).start());
        }
        for (int i = 0; i < cases.length; i++) {
            Process p = children.get(i);
            // Reading the merged output to the end before waitFor keeps a child from blocking on a
            // full pipe.
            String out = new String(p.getInputStream().readAllBytes());
            boolean missingFile = cases[i][0] == null;
            // A missing file must exit with 1 and a config error with 255; the output is the
            // failure message, so the child's text shows on a mismatch.
            assertEquals(out, missingFile ? 1 : 255, p.waitFor());
            assertTrue(out, out.contains(cases[i][1]));
            assertTrue(out, missingFile || out.contains("Config File Error"));
        }
    }
}
