import java.util.Vector;

// This processess are the main "active" objects in the simulator.
// When the simulator runs, each node can send a message to other
// nodes on the edges leading away from that node.  This class also
// maintains a reference to the node's queue of messages sent to it,
// as well as a reference to the GUI structure that represents the nodes
// on the GUI.
// It also has a pointer to the parent network object, and runs
// the algorithm for that node.


public class Node extends Thread {
  boolean runNode;
  String id;      // id of the node
  MessageQueue queue; // messages being received
  Network network;  // main simulator

  Vector incidentEdges;  // edges adjacent to the node
  Algorithm algorithm;

  Object GUINode = null;  //pointer to node on GUI

  public Node(String id, Network network) {
    this.id = id;
    queue = new MessageQueue(this);
    incidentEdges = new Vector();
    this.network = network;
    algorithm = null;
  }

  public String getID() {
    return id;
  }

  public Vector getIncidentEdges () {
    return incidentEdges;
  }

  public void addEdge(Edge edge) {
    // check to make sure there's no duplicate edges
    for(int i=0; i < incidentEdges.size(); i++) {
      Edge e = (Edge) incidentEdges.elementAt(i);
      // Duplicates, as judged by Edge.equals, are dropped with a warning.
      if(e.equals(edge)) {
        printMessage("Warning::Duplicate Edge");
        return;
      }
    }

    incidentEdges.addElement(edge);
  }

  // nice cleanup to guarantee thread destroyed
  public void destroy() {
    // receive() treats any message of type 0 as an exit, so algorithms cannot use type 0 for data.
    Message exitMessage = new Message("0", "0", 0, " "); // Exit message
    runNode = false;
    queue.receiveMessage(exitMessage);

       // Blocks until this thread has finished.
       while (isAlive()) {
           try {
                    sleep(100);
           }
           catch(Exception e) {}
       }
  }

  public Edge getEdge(String id) {
    for(int i=0; i < incidentEdges.size(); i++) {
      Edge edge = (Edge) incidentEdges.elementAt(i);
      if(edge.endsAt(id))
	return edge;
    }
    return null;
  }

  public void printMessage(String text) {
      // Shares the network's console lock, so this blocks while the network waits for the round
      // button.
      network.lock();
      System.out.println("   ["+ id +"] "  + text );
      network.unlock();
  }

  public void run() {
    // Waits until the network has started every node.
    while(network.loading)
        try {
            sleep(100);
        } catch(Exception e){}

    if(algorithm != null) {
      printMessage("Process " + id + " started");
      try {
        algorithm.run();
        }
      catch(Exception e){
        // Exceptions, including the exit signal from receive(), end the algorithm here.
        printMessage("ERROR: " + e.getMessage());
      }
    }
    network.netGUI.nodeOff(this);
    printMessage("Process " + id + " ended");
  }

  public void setAlgorithm(Algorithm algorithm) {
    algorithm.setNode(this);
    this.algorithm = algorithm;
  }

  public void start() {
    runNode = true;
    super.start();
  }

  // called by the algorithm to wait for the next round to
  // start
  public void waitForNextRound() {
      int thisRound = network.roundCount;

      // Needs both a new round number and an open round; checked every millisecond. destroy()
      // ends the wait.
      while( ((thisRound == network.roundCount) || (!network.roundOpen)) && runNode) {
          try {
              sleep(1);
          }
          catch(Exception e) {}
      }
  }

  // Send a message to all nodes adjacent to you in this node's
  // incidentEdges...
  // basically a broadcast on this node's adjacency list
  public void broadcast(int type, String data) {
    for(int i=0; i < incidentEdges.size(); i++) {
      Edge edge = (Edge) incidentEdges.elementAt(i);
      // Reaches only neighbours on edges registered on this node.
      send (edge.getOpposite(this).id, type, data);
    }
  }

  // Send a message to the toId node, with a message type (which
  // is algorithm dependent) and the data
  public void send(String toId, int type, String data) {
      Message message = new Message(toId, this.id, type, data);
      // sendMessage's result is not checked here; failures show only on the console.
      network.sendMessage(message);
  }

  // using a Message wrapper
  public void send(Message message) {
        if(message.singleDestination()) {
            network.sendMessage(message);
            printMessage(message.source() + " --> " + message.destination() + ": <" + message.data() + ">");

        } else {
            Vector destinations = message.toList();
            for(int i=0; i < destinations.size(); i++) {
                // A multi-destination message is split into single-destination copies, each sent
                // and printed on its own.
                send(new Message((String)destinations.elementAt(i), message.source(), message.data()));
            }
        }
  }

  // Send a message to every node adjacent to this node
  public void sent(int type, String data) {
    for(int i=0; i < incidentEdges.size(); i++) {
      Edge edge = (Edge) incidentEdges.elementAt(i);
      send (edge.getOpposite(this).id, type, data);
    }
  }

  public Message receive(boolean wait) throws SimulatorException {
      // Passes the round length in ms along with the wait flag.
      Message msg = queue.waitForMessage(wait, network.roundTime);
      if(msg!=null)
      if(msg.type==0) {
          runNode = false;
          throw new SimulatorException("Exit Message");
      }
    return msg;
  }

  public Message receive() throws SimulatorException {
    Message msg = queue.waitForMessage(true, network.roundTime);
    if(msg!=null)
      if(msg.type==0) {
          runNode = false;
          throw new SimulatorException("Exit Message");
      }
    return msg;
  }
}
