import java.util.Vector;

public abstract class Algorithm {

    /**
     * Stays null until setNode is called, so every delegating method below throws
     * NullPointerException if used before then.
     */
    Node node = null;

    public void setNode(Node n) {
        node = n;
    }

    /*
    * Sleeps until next round (i.e. the method will
    * return as soon as the next round starts).
    * */
    public void waitForNextRound() {
        node.waitForNextRound();
    }

    /*
    * Sends message.
    * */
    public void send(Message msg) {
        node.send(msg);
    }

    /*
    * Returns the first message in the receive queue
    * */
    public Message receive() throws SimulatorException {
        return node.receive();
    }

    /*
    * Print text. The node can also send a message to the GUI.
    * If the text starts with "==", the message is sent to the top part of the node's window.
    * If the text starts with "%%", the message is sent to the bottom part of the node's window.
    * */
    public void printMessage(String text) {
        node.printMessage(text);
        // if we have a GUI send message to GUI
        if ( (node.network != null) && (node.network.netGUI != null)) {
            // lock to avoid conflicts
            node.network.lock();
            // Only "== " and "%% " (with the space) reach the GUI, without the three-character
            // prefix. Text with neither prefix goes only to node.printMessage.
            if (text.startsWith("== ")) {
                // line starts with "== "
                node.network.netGUI.nodeMessage(node, text.substring(3), 0);
            } else if (text.startsWith("%% ")) {
                // line starts with "%% "
                node.network.netGUI.nodeMessage(node, text.substring(3), 1);
            }
            // unlock synchronization
            node.network.unlock();
        }
    }

    public Vector getIncidentEdges() {
        return node.getIncidentEdges();
    }

    public String getID() {
        return node.getID();
    }

    boolean rootNode = false;
    public boolean isRoot() {
        return rootNode;
    }


    /*
    * Returns a vector of IDs connected to this node.
    * */
    public Vector neighbours() {
        // One ID per incident edge, in the order of the edge vector.
        Vector v = node.getIncidentEdges();
        Vector res = new Vector();
        for (int i=0; i<v.size(); i++) {
            Edge e = (Edge)v.elementAt(i);
            Node n = e.getOpposite(node);
            res.addElement(n.getID());
        }
        return res;
    }

    /*
    * Helper method to fix compare of IDs (IDs are string in the GUI,
    * but Strings are not easily ordered numerically).
    * */
    public int compare(String a, String b) {
        // IDs are compared numerically only when both parse as int, e.g. "9" vs "10" gives -1,
        // where String.compareTo would call "9" larger.
        try {
            int i1 = Integer.parseInt(a);
            int i2 = Integer.parseInt(b);
            if (i1==i2)
                return 0;
            else if (i1<=i2)
                return -1;
            else
                return 1;
        } catch (NumberFormatException er) {
            // If either ID is not an int, both are compared as strings, so "5" vs "a" is ordered
            // by characters.
            return a.compareTo(b);
        }
    }

    public boolean equal(String a, String b) {
        // Exact, case-sensitive match with no numeric parsing, so "07" and "7" are not equal here
        // although compare ranks them equal.
        int i = a.compareTo(b);
        if (i==0)
            return true;
        else
            return false;
    }

    public boolean larger(String a, String b) {
        // Strictly greater, using the same numeric-first rule as compare; equal IDs give false.
        try {
            int i1 = Integer.parseInt(a);
            int i2 = Integer.parseInt(b);
            if (i1<=i2)
                return false;
            else
                return true;
        } catch (NumberFormatException er) {
            int i = a.compareTo(b);
            if (i>0)
                return true;
            else
                return false;
        }
    }

    /**************************
     ******** Algorithm *******
     *** Put your algorithm ***
     *** here (DFS/BFS/FLOOD **
     *** or whatever). Make ***
     *** only one algorithm ***
     *** in each project. *****
     **************************
     *************************/
    public abstract void run();

}
