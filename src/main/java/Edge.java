public class Edge {

	Node end1, end2; // Node(s) where the edge is connected
	Network network; // the network it is connected to
	// whether a message may still be sent this round from end1 to end2 / from end2 to end1
	boolean direction1, direction2;

    Object GUIEdge = null;

	/*
	 * Constructor for an edge.
	 */
	public Edge(Node e1, Node e2, Network network) {
		this.end1 = e1;
		this.end2 = e2;
		this.network = network;
		this.direction2 = true;
		this.direction1 = true;
        resetRound();
	}


    /*
     * Check if it is possible to send the message between
     * the two given nodes.
     * */
    public synchronized boolean canSend(Node n1, Node n2) {
        // Ends are matched by object identity; a pair that is not the two ends of this edge always
        // gets false.
        if ( (n1==end1) && (n2==end2) ) {
            // message from n1 to n2
            if (network.roundOpen && direction1 ) {
                // it is possible to send a message
                direction1 = false;
                return true;
            } else {
                return false;
            }
        } else if ( (n1==end2) && (n2==end1) ) {
            // message from n2 to n1
            if (network.roundOpen && direction2 ) {
                // it is possible to send a message
                direction2 = false;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }


	/*
	 * Helper method that returns true if "endPoint" is one end of the edge.
	 */
	public boolean endsAt(String endPoint) {
        // IDs are matched ignoring case, unlike Algorithm.equal.
        return (endPoint.equalsIgnoreCase(this.end1.id)) ||
                (endPoint.equalsIgnoreCase(this.end2.id));
	}

	/*
	 * Returns true if this edge is "equal" another edge i.e. if it
	 * has the same endpoints. Since we use an undirected graph,
	 * the order of the endpoints does not matter.
	 */
	public boolean equals(Edge edge) {
		// Takes an Edge parameter, so it does not override Object.equals and collection lookups
		// like Vector.contains do not use it.
		if (edge.end1 == this.end1  &&  edge.end2 == this.end2)
			return true;
		else if (edge.end1 == this.end2  &&  edge.end2 == this.end1)
			return true;
		else
			return false;
	}

    /*
    * Get the node that is on the opposite end of the edge
    * compared to the given node n
    * */
    public Node getOpposite(Node n) {
        // Any node other than end1, even one not on this edge, gets end1.
        if (this.end1 == n) return end2; else return end1;
    }

    /*
    * Reset the edges so that a new message could be sent in each direction.
    * */
    public void resetRound() {
        direction1 = true;
        direction2 = true;
    }

}
