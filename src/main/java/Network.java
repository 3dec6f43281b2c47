import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import javax.swing.SwingUtilities;

// This is the main network class that runs all the nodes and
// Edges.  It manages the edges and nodes Vectors.
// The rounds are handled within this class, and it is responsible for
// checking for edge collisions (see the canSend() method in the Edge class).
//
// This class also runs the timers for the rounds (currently 1 second).


public class Network extends Thread {
  private Vector nodes = new Vector();
  private Vector edges = new Vector();
  private Vector queuedMessages = new Vector();
  boolean roundOpen = false;
  int roundCount = 0;
  boolean loading = true;
  /**
   * Hand-rolled console lock: lock() polls every 100 ms until the flag is clear, then sets it, and
   * unlock() clears it and wakes waiters. It is not re-entrant, so calling lock() twice from one
   * thread blocks that thread for good.
   */
  boolean lock = false;
  boolean roundWait = false;  // this is set if the program runs in debug mode
  int roundTime = 1000;  // length of a round in ms
  boolean doRounds;
  // This is the main GUI class for the simulator.  It receives
  // messages from the Node class to draw node on/offs, and colors edges
  // as messages go across them.
    public GUI netGUI = null;
    public boolean waiting = false;

  public Network() {
    // The lock is held while the GUI is built on the Swing event thread; invokeAndWait returns
    // only once netGUI is assigned.
    lock();
    try {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          netGUI = new GUI();
        }
      });
    } catch(InterruptedException e){}
    catch(InvocationTargetException e){}

    try {
      sleep(250);
    }
    catch (InterruptedException e) {}

    unlock();
  }

  // Add an edge from the two node ids specified.  Throw error if the nodes are not
  // found
  public synchronized void createEdge(String n1, String n2) throws SimulatorException {
    Node node1 = getNode(n1);
    Node node2 = getNode(n2);

    if(node1 != null && node2 != null) {
      Edge e = new Edge(node1, node2, this);
      // The edge is registered only on node1; sendMessage looks the edge up on the receiving node.
      node1.addEdge(e);
      edges.addElement(e);
      netGUI.addEdge(e);
    } else {
      throw new SimulatorException("Could not create edge from "+n1+
                                   " to "+n2+", node not found");
    }
  }

  public synchronized void createNode(String id) throws SimulatorException {
    // Ids match ignoring case, so "A" and "a" count as duplicates.
    if( getNode(id) != null)
      throw new SimulatorException("Could not add node "+id+", duplicate");
    Node node = new Node(id,this);
    nodes.addElement(node);
    netGUI.addNode(node);
  }

  public void destroy() {
    int i;

    // Ends the round loop after the current round; the wait below then blocks until run() has
    // returned.
    doRounds = false;

    for(i=0;i<nodes.size();i++) {
      Node n = (Node) nodes.elementAt(i);
      n.destroy();
    }

    while (isAlive()) {
      try {
        sleep(100);
      }
      catch (Exception e) {}
    }
  }

  public Node getNode(String id) {
    for(int i=0; i < nodes.size(); i++) {
      Node n = (Node) nodes.elementAt(i);
      if(id.equalsIgnoreCase(n.id))
        return n;
    }
    return null;
  }

  public Vector getNodes() {
    return nodes;
  }
  public synchronized void lock() {
    while(lock) {
      try {
	wait(100);
      } catch(Exception e) {}
    }

    lock=true;
  }

  public void run() {
    roundCount = 0;

    try {
    sleep(1500);
    } catch(Exception e){}

    while(doRounds) {
        // pause loop if GUI says so
        netGUI.threadwait();
      // Closing the round first keeps Node.waitForNextRound spinning until the new count is
      // published below.
      roundOpen = false;
      lock();
      System.out.flush();

      if(roundCount > 0)
        System.out.println("Round "+roundCount+" Ended");

      System.out.println(" ");

      unlock();

      for(int i=0; i < edges.size(); i++) {
        Edge e = (Edge) edges.elementAt(i);
        e.resetRound();
      }

      // The first round always waits for the button; later rounds wait only in debug mode.
      if(roundWait || roundCount == 0) {
        waitForInput();
        if(!roundWait) {
            netGUI.setDebugOff();
        }
      }

      // roundCount changes before roundOpen turns true, so waiting nodes need both to see the new
      // round.
      roundCount++;
      roundOpen = true;
      lock();
        netGUI.startRound(roundCount, edges);
        System.out.println("Round " + roundCount + ":");
        System.out.println("========");
      unlock();

      try {
        sleep(roundTime);
      } catch(Exception e) { }


      // check to see if any are left
      int nodesalive = 0;

      for(int i=0; i < nodes.size(); i++) {
	Node n = (Node) nodes.elementAt(i);
	if(n.isAlive())
	  nodesalive++;
      }

      // Stops once every node thread has finished its algorithm.
      if(nodesalive == 0) {
        System.out.println(" ");
	System.out.println("No nodes left...exiting");
	break;
      }
	
    }

    netGUI.setStatus("Network stopped");

    System.out.println("Network Stopping");
    try { System.in.close();
    } catch(Exception e){}
  }

  public boolean sendMessage(Message message) {
    Node toNode = getNode(message.toId);
    Node fromNode = getNode(message.fromId);

    if (toNode == null) {
	lock();
	System.out.println("Could not find receiving node id "+message.toId);
	unlock();
	return false;
    }

    if (fromNode == null) {
	    System.out.println("Could not find sending node id "+message.fromId);
	    return false;
	}

    // Look up the edge connecting the receiving node to the sender
    Edge edge = toNode.getEdge(message.fromId);
    
    if(edge == null) {
	System.out.println("Cannot send from " +message.fromId +" to "+ message.toId +
			   " because there is no edge");
	return false;
    }

    // check the collision detection
    while(!edge.canSend(fromNode, toNode)) {
      try {
	sleep(1); 
      }
      catch(Exception e) { }
    }

    toNode.queue.receiveMessage(message);
    lock();
      netGUI.sendMessage(edge, message.data(), toNode, fromNode);
    unlock();

      return true;
  }

  public void start() {
    // Needs at least one node with an algorithm set; the first node's algorithm names the run.
    Node n = (Node) nodes.elementAt(0);
    netGUI.setAlgoName(n.algorithm.getClass().getName());
    netGUI.setDebugText(roundWait);
    netGUI.setRoundTime(roundTime);

    doRounds = true;
    // Node threads spin while loading is true, so no algorithm runs before every node has started.
    loading = true;
    super.start();
    int i;
    for (i = 0; i < nodes.size(); i++) {
      Node node = (Node) nodes.elementAt(i);
      node.start();
    }
    loading = false;
  }

  public synchronized void unlock() {
    lock = false;
    notifyAll();
  }

    public void waitForInput() {
        // The lock is held for the whole wait, so node output blocks until the button is pressed.
        // The button is polled every 100 ms; destroy() also ends the wait. Any exception ends the
        // wait and still releases the lock.
        lock();
        try {
            System.out.flush();
            if(roundCount == 0) {
                Thread.sleep(2000);
                netGUI.setStatus("Ready");

            } else {
                netGUI.setStatus("Round Ended");
            }

            if(roundCount == 1) {
                netGUI.runbutton.setText("Next Round");
            }
            waiting=true;
            netGUI.runclicked = false;
            netGUI.runbutton.setEnabled(true);

            System.out.println(" ");
            System.out.println("PRESS NEXT ROUND BUTTON TO CONTINUE");
            System.out.println(" ");

            while(waiting && doRounds) {
                Thread.sleep(100);
                if(netGUI.runclicked) {
                    waiting = false;
                    netGUI.runbutton.setEnabled(false);
                    netGUI.runclicked=false;
                }
            }

            netGUI.setStatus("Round Running");
        } catch(Exception e){}

        unlock();
    }
}
