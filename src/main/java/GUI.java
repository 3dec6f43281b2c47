import com.mxgraph.layout.mxCircleLayout;
import com.mxgraph.layout.mxCompactTreeLayout;
import com.mxgraph.layout.mxEdgeLabelLayout;
import com.mxgraph.layout.mxFastOrganicLayout;
import com.mxgraph.layout.mxGraphLayout;
import com.mxgraph.layout.mxOrganicLayout;
import com.mxgraph.layout.mxPartitionLayout;
import com.mxgraph.layout.mxStackLayout;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxConstants;
import com.mxgraph.view.mxGraph;
import com.mxgraph.view.mxStylesheet;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Window that shows the simulated network as a graph, with message labels
 * on edges and nodes, and a side panel with round, message and status info.
 */

public class GUI extends JFrame
{
	private mxGraph graph; 
	private Object parent;
	private mxGraphComponent graphComponent; 
	private JLabel roundCount;
	private JLabel messageCount;
	private JLabel status;
	private JLabel algoname;
	private JLabel debugL;
	private JLabel roundtimeL;
	private int messages = 0;
	private static final String GUI_VERSION = "1.0";
	
	//count how many GUI updates are running
	private int openthreads = 0;
	
	public JButton runbutton = null;
	/**
	 * Only the Start button listener sets this, and only while the button is enabled. Nothing in
	 * this class clears it.
	 */
	public boolean runclicked = false;

	/**
	 * Only startingSim reads the mode. OFF skips the initial layout, but the NetworkLayout pass in
	 * resetLayout still runs.
	 */
	public static final int LAYOUT_MODE_OFF = -1;
	public static final int LAYOUT_MODE_ORG = 0;
	public static final int LAYOUT_MODE_RING = 1;
	public static final int LAYOUT_MODE_TREE = 2;
	public static final int LAYOUT_MODE_STACK = 3;
	public static final int LAYOUT_MODE_EDGE = 4;
	public static final int LAYOUT_MODE_PART = 5;
	public static final int LAYOUT_MODE_FAST = 6;
	private int layoutmode = LAYOUT_MODE_ORG;
	/**
	 * Used to set layout Mode
	 * @param layoutmode
	 */
	public void setLayoutMode(int layoutmode){ this.layoutmode = layoutmode; }

	/**
	 * Initializes the GUI
	 * 
	 */
	public GUI()
	{
		System.out.println("**********************\nInitializing GUI Mod by Sam Placeholder (sam.placeholder@mail.example)....");
		graph = new mxGraph();
		parent = graph.getDefaultParent();

		graphComponent = new mxGraphComponent(graph);

		// The frame is shown before any node is added, so getContentPane().getSize() is non-zero
		// by the time addNode and the layouts read it.
		setSize(1080, 700);
		setLocation(300, 200);

		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		// The side panel is 175 wide, which is the same margin addNode keeps clear on the right
		// when placing nodes.
		p.setPreferredSize(new Dimension(175, 700));
		getContentPane().add(BorderLayout.EAST, p);
		
		debugL = new JLabel("Debug: ");
		roundtimeL = new JLabel("Round Time: ");
		roundCount = new JLabel("Round: 0");
		messageCount = new JLabel("Messages: 0");
		status = new JLabel("Status: Starting up");
		algoname = new JLabel("");
		Font roundfont = new Font("Courier", Font.BOLD, 15);
		Font messagefont = new Font("Courier", Font.PLAIN, 12);
		algoname.setFont(roundfont);
		debugL.setFont(messagefont);
		roundtimeL.setFont(messagefont);
		roundCount.setFont(messagefont);
		messageCount.setFont(messagefont);
		status.setFont(messagefont);
		status.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		roundtimeL.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		debugL.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		roundCount.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		messageCount.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		algoname.setAlignmentX(JLabel.CENTER_ALIGNMENT);

		//set up button
		runbutton = new JButton("Start");
		// Start stays disabled until something outside the constructor enables it. Clicks made
		// before then never set runclicked.
		runbutton.setEnabled(false);
		runbutton.setAlignmentX(JLabel.CENTER_ALIGNMENT);

		//set up restart button
		final JButton restartbutton = new JButton("Restart");
		restartbutton.setAlignmentX(JLabel.CENTER_ALIGNMENT);

		runbutton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				if (runbutton.isEnabled()){
					runclicked = true;
				}
			}
		});	

		//add to panel
		p.add(algoname);
		p.add(Box.createRigidArea(new Dimension(0,10)));
		p.add(roundCount);
		p.add(messageCount);
		p.add(status);
		p.add(Box.createRigidArea(new Dimension(0,20)));
		p.add(debugL);
		p.add(roundtimeL);
		p.add(Box.createRigidArea(new Dimension(0,100)));
		p.add(runbutton);

		//other defaults
		getContentPane().add(BorderLayout.CENTER, graphComponent);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setVisible(true);

		//add listeners to the graph for layout on clicks and resize
		graphComponent.getGraphControl().addMouseListener(new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{
				Object cell = graphComponent.getCellAt(e.getX(), e.getY());
				// Clicks on empty space are ignored. A released cell gets a relayout with move
				// false.
				if (cell != null){resetLayout(false);}
			}
		});
		addComponentListener(new ComponentListener()
		{
			public void componentMoved(ComponentEvent e){}
			// A resize relayouts with move true.
			public void componentResized(ComponentEvent e){resetLayout(true);}
			public void componentShown(ComponentEvent e){}
			public void componentHidden(ComponentEvent e){}
		});

		//set settings for the graph
		graph.setAllowDanglingEdges(false);
		graph.setCellsBendable(false);
		graph.setCellsCloneable(false);
		graph.setCellsDeletable(false);
		graph.setCellsDisconnectable(false);
		graph.setCellsResizable(false);
		graph.setConnectableEdges(false);
		graph.setDropEnabled(false);
		graph.setEdgeLabelsMovable(false);
		graph.setSplitEnabled(false);
		graph.setVertexLabelsMovable(false);
		graph.setAutoSizeCells(false);
		graphComponent.setConnectable(false);
		graphComponent.setDragEnabled(false);

		//add style to make nodes light green - 'On' style
		mxStylesheet stylesheet = graph.getStylesheet();
		Hashtable<String, Object> style = new Hashtable<String, Object>();
		style.put(mxConstants.STYLE_SHAPE, mxConstants.SHAPE_ELLIPSE);
		style.put(mxConstants.STYLE_OPACITY, 100);
		style.put(mxConstants.STYLE_FONTCOLOR, "black");
		style.put(mxConstants.STYLE_FONTSIZE, 15);
		style.put(mxConstants.STYLE_FONTSTYLE, mxConstants.FONT_BOLD);
		style.put(mxConstants.STYLE_FOLDABLE, false);
		style.put(mxConstants.STYLE_EDITABLE, false);
		style.put(mxConstants.STYLE_AUTOSIZE, false);
		style.put(mxConstants.STYLE_FILLCOLOR, "lightgreen");
		// The style names registered here are the strings later passed to insertVertex, insertEdge
		// and setCellStyle. Renaming one means changing it at those calls too.
		stylesheet.putCellStyle("running", style);

		//add style to make nodes Red - 'Off' style
		style = new Hashtable<String, Object>();
		style.put(mxConstants.STYLE_SHAPE, mxConstants.SHAPE_ELLIPSE);
		style.put(mxConstants.STYLE_OPACITY, 100);
		style.put(mxConstants.STYLE_FONTCOLOR, "black");
		style.put(mxConstants.STYLE_FONTSIZE, 15);
		style.put(mxConstants.STYLE_FONTSTYLE, mxConstants.FONT_BOLD);
		style.put(mxConstants.STYLE_FOLDABLE, false);
		style.put(mxConstants.STYLE_EDITABLE, false);
		style.put(mxConstants.STYLE_AUTOSIZE, false);
		style.put(mxConstants.STYLE_FILLCOLOR, "red");
		stylesheet.putCellStyle("stopped", style);

		//add style to make root nodes light green - 'On' style
		style = new Hashtable<String, Object>();
		style.put(mxConstants.STYLE_SHAPE, mxConstants.SHAPE_RECTANGLE);
		style.put(mxConstants.STYLE_OPACITY, 100);
		style.put(mxConstants.STYLE_FONTCOLOR, "black");
		style.put(mxConstants.STYLE_FONTSIZE, 15);
		style.put(mxConstants.STYLE_FONTSTYLE, mxConstants.FONT_BOLD);
		style.put(mxConstants.STYLE_FOLDABLE, false);
		style.put(mxConstants.STYLE_EDITABLE, false);
		style.put(mxConstants.STYLE_AUTOSIZE, false);
		style.put(mxConstants.STYLE_FILLCOLOR, "lightgreen");
		stylesheet.putCellStyle("runningroot", style);

		//add style to make root nodes Red - 'Off' style
		style = new Hashtable<String, Object>();
		style.put(mxConstants.STYLE_SHAPE, mxConstants.SHAPE_RECTANGLE);
		style.put(mxConstants.STYLE_OPACITY, 100);
		style.put(mxConstants.STYLE_FONTCOLOR, "black");
		style.put(mxConstants.STYLE_FONTSIZE, 15);
		style.put(mxConstants.STYLE_FONTSTYLE, mxConstants.FONT_BOLD);
		style.put(mxConstants.STYLE_FOLDABLE, false);
		style.put(mxConstants.STYLE_EDITABLE, false);
		style.put(mxConstants.STYLE_AUTOSIZE, false);
		style.put(mxConstants.STYLE_FILLCOLOR, "red");
		stylesheet.putCellStyle("stoppedroot", style);

		//add style to make child nodes 
		style = new Hashtable<String, Object>();
		style.put(mxConstants.STYLE_SHAPE, mxConstants.SHAPE_RECTANGLE);
		// Child cells are inserted with zero size and zero opacity, so only their label text shows
		// beside the node.
		style.put(mxConstants.STYLE_OPACITY, 0);
		style.put(mxConstants.STYLE_FONTCOLOR, "black");
		style.put(mxConstants.STYLE_FONTSIZE, 10);
		style.put(mxConstants.STYLE_FONTSTYLE, mxConstants.FONT_BOLD);
		style.put(mxConstants.STYLE_FOLDABLE, false);
		style.put(mxConstants.STYLE_EDITABLE, false);
		style.put(mxConstants.STYLE_MOVABLE, false);
		style.put(mxConstants.STYLE_AUTOSIZE, false);
		stylesheet.putCellStyle("child", style);

		//add style for edges on
		style = new Hashtable<String, Object>();
		style.put(mxConstants.STYLE_OPACITY, 100);
		style.put(mxConstants.STYLE_STROKEWIDTH, 5);
		style.put(mxConstants.STYLE_FONTCOLOR, "red");
		style.put(mxConstants.STYLE_FONTSIZE, 17);
		style.put(mxConstants.STYLE_FONTSTYLE, mxConstants.FONT_BOLD);
		style.put(mxConstants.STYLE_ALIGN, "left");
		style.put(mxConstants.STYLE_FOLDABLE, false);
		style.put(mxConstants.STYLE_EDITABLE, false);
		style.put(mxConstants.STYLE_STROKECOLOR, "green");
		stylesheet.putCellStyle("edgeon", style);

		//add style for edges off
		style = new Hashtable<String, Object>();
		style.put(mxConstants.STYLE_OPACITY, 100);
		style.put(mxConstants.STYLE_STROKEWIDTH, 5);
		style.put(mxConstants.STYLE_STROKECOLOR, "lightblue");
		style.put(mxConstants.STYLE_FOLDABLE, false);
		style.put(mxConstants.STYLE_EDITABLE, false);
		stylesheet.putCellStyle("edgeoff", style);
		System.out.println("GUI Mod loaded (version "+GUI_VERSION+").\n**********************\n");
	}

	/**
	 * Sets the status of the GUI
	 * @param stat - string to place in status label
	 */
	public synchronized void setStatus(final String stat)
	{
		// The counter goes up and down inside the same task, so it counts tasks running on the
		// event thread right now, not tasks still queued.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				threadopen();
				status.setText("Status: "+stat);
				threadclose();
			}
		});
	}

	/**
	 * Beginning running the simulation, sets the layout
	 */
	public void startingSim()
	{
		mxGraphLayout firstlayout = null;
		//do initial layout

		if (layoutmode == LAYOUT_MODE_ORG){
			// The layout area starts at (5,5) and is 5 smaller than the content pane. For example,
			// a 900x600 pane gives a 895x595 area.
			mxOrganicLayout orglayout = new mxOrganicLayout(graph, new Rectangle2D.Double(5,5,getContentPane().getSize().getWidth()-5,getContentPane().getSize().getHeight()-5));
			orglayout.setOptimizeEdgeLength(true);
			orglayout.setOptimizeEdgeDistance(true);
			orglayout.setOptimizeNodeDistribution(true);
			orglayout.setOptimizeEdgeCrossing(true);
			orglayout.setOptimizeBorderLine(true);
			orglayout.setFineTuning(true);
			orglayout.setTriesPerCell(45);
			orglayout.setRadiusScaleFactor(2);
			orglayout.setMaxIterations(2000);
			orglayout.setResetEdges(true);
			orglayout.setEdgeLengthCostFactor(0.00005);
			orglayout.setNodeDistributionCostFactor(5000);
			orglayout.setEdgeDistanceCostFactor(1000);
			orglayout.setEdgeCrossingCostFactor(900000);
			orglayout.setBorderLineCostFactor(1.25);
			firstlayout = orglayout;
		}
		else if (layoutmode == LAYOUT_MODE_TREE){
			firstlayout = new mxCompactTreeLayout(graph);
		}
		else if (layoutmode == LAYOUT_MODE_RING){
			firstlayout = new mxCircleLayout(graph);
		}
		else if (layoutmode == LAYOUT_MODE_PART){
			firstlayout = new mxPartitionLayout(graph);
		}
		else if (layoutmode == LAYOUT_MODE_STACK){
			firstlayout = new mxStackLayout(graph);
		}
		else if (layoutmode == LAYOUT_MODE_FAST){
			firstlayout = new mxFastOrganicLayout(graph);
		}
		else if (layoutmode == LAYOUT_MODE_EDGE){
			firstlayout = new mxEdgeLabelLayout(graph);
		}

		final mxGraphLayout layout = firstlayout;
		// invokeAndWait blocks until the layout has finished, so startingSim must not be called
		// from the event thread itself.
		try{SwingUtilities.invokeAndWait(new Runnable(){
			public void run(){
				if (layoutmode != LAYOUT_MODE_OFF){
					graph.getModel().beginUpdate();
					layout.execute(graph.getDefaultParent());
					graph.getModel().endUpdate();
				}
				// This runs even with LAYOUT_MODE_OFF, so nodes are still arranged by
				// NetworkLayout.
				resetLayout(true);
			}
		});}
		catch (InterruptedException ex){ throw new SimulatorException("Layout interrupted"); }
		catch (InvocationTargetException ex){ throw new SimulatorException("Layout failed: " + ex.getCause()); }
	}

	/**
	 * Sends a message - changes the color of the edge and increments messages sent
	 * @param e - edge we are 'sending' on
	 * @param data - data we are sending
	 * @param to - node we are sending to
	 * @param from - node we are sending from
	 */
	public synchronized void sendMessage(final Edge e, final String data, Node to, Node from)
	{
		// setEdgeLabel queues its own task, so the new label appears after edgeOn has already
		// restyled the edge.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				threadopen();
				setEdgeLabel(e,data);
				edgeOn(e);
				threadclose();
			}
		});

		//increment messages
		messages++;
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				threadopen();
				messageCount.setText("Messages: "+messages);
				threadclose();
			}
		});
	}

	/**
	 * Start a new round in the graph - sets all edges to off state and increments round count
	 * @param round - round number being changed to
	 * @param edges - all edges in our graph
	 */
	public synchronized void startRound(final int round, final Vector <Edge> edges)
	{
		//clear edges and update
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				threadopen();
				// setEdgeLabel queues a further task per edge, so the labels are cleared only
				// after this loop, resetLayout and the round label update have all run.
				for (Edge e : edges){
					setEdgeLabel(e,"");
					edgeOff(e);
				}
		
				resetLayout(false);
				threadclose();
			}
		});
		//update round num
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				threadopen();
				roundCount.setText("Round: "+round);
				threadclose();
			}
		});
	}

	/** 
	 * resets the layout using a custom layout library
	 * @param move - passed on to the layout
	 */
	public synchronized void resetLayout(boolean move)
	{
		// Every call to this method in this class is made on the event thread, and the layout runs
		// on the calling thread.
		mxGraphLayout layout = new NetworkLayout(graph, 30, getContentPane().getSize().getWidth(), getContentPane().getSize().getHeight(), move);
		graph.getModel().beginUpdate();
		layout.execute(graph.getDefaultParent());
		graph.getModel().endUpdate();
	}

	/**
	 * set the label on an edge
	 * @param e - edge we are changing
	 * @param value - string we are using as a label
	 */
	public synchronized void setEdgeLabel(final Edge e, final Object value)
	{
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				threadopen();
				graph.getModel().beginUpdate();
				// e.GUIEdge must already have been set by addEdge.
				graph.cellLabelChanged(e.GUIEdge, value, true); //Object cell, Object, boolean autoSize
				graph.getModel().endUpdate();
				threadclose();
			}
		});
	}

	/**
	 * set an edge to the 'on' state
	 * @param e - edge we are changing
	 */
	public synchronized void edgeOn(Edge e)
	{
		// This runs on the calling thread. In this class it is called only from event-thread tasks
		// in sendMessage and startRound (edgeOff).
		Object[] o = {e.GUIEdge};
		graph.getModel().beginUpdate();
		graph.setCellStyle("edgeon", o);
		graph.getModel().endUpdate();
	}
	/**
	 * set an edge to the 'off' state
	 * @param e - edge we are changing
	 */
	public synchronized void edgeOff(Edge e)
	{
		Object[] o = {e.GUIEdge};
		graph.getModel().beginUpdate();
		graph.setCellStyle("edgeoff", o);
		graph.getModel().endUpdate();
	}
	
	/**
	 * set a node to the 'off' state
	 * @param n - node we are changing
	 */
	public synchronized void nodeOff(Node n)
	{
		Object[] o = {n.GUINode};
		graph.getModel().beginUpdate();
		// The root or plain style depends on the node's rootNode flag at the time of this call.
		if (n.algorithm.rootNode)
			graph.setCellStyle("stoppedroot", o);
		else
			graph.setCellStyle("stopped", o);
		graph.getModel().endUpdate();
	}
	
	/**
	 * make a node the root
	 * @param n - node turning into root
	 */
	public synchronized void setRoot(Node n)
	{
		Object[] o = {n.GUINode};
		graph.getModel().beginUpdate();
		graph.setCellStyle("runningroot", o);
		graph.getModel().endUpdate();
	}

	/**
	 * These three fields are a placement cursor that moves in a zigzag: rows go left to right,
	 * then right to left, each new row 150 lower.
	 */
	private int lastnodeX = 0;
	private int lastnodeY = 150;
	private int toaddX = 150;

	/**
	 * add a new node to the visual graph
	 * @param n - node we are adding 
	 */
	public synchronized void addNode(Node n)
	{
		Object out = null;

		// Worked example with a content width of 1000: the limit is 825. X runs 150, 300, 450,
		// 600, 750. The next step gives 900, which passes the limit, so the direction flips, X
		// goes back to 750 and Y becomes 300. The row then runs back down until 0 falls under 150,
		// which flips it again at X 150, Y 450.
		lastnodeX += toaddX;
		if (lastnodeX >= getContentPane().getSize().width-175 || lastnodeX < 150)
		{
			toaddX *= -1;
			lastnodeX += toaddX;
			lastnodeY += 150;
		}

		graph.getModel().beginUpdate();
		try {
			// The node ID is used both as the cell id and as the label. Every node is a 75x75 cell
			// in the "running" style.
			out = graph.insertVertex(parent, n.getID(), n.getID(), lastnodeX, lastnodeY, 75, 75, "running",false);
			//insert child /child2 node			-> position is relative to parent
			graph.insertVertex(out, n.getID()+"child1", "", 5, 0, 0, 0, "child");
			// nodeMessage selects these two cells by index in insertion order: 0 is child1 at the
			// top, 1 is child2 at 50.
			graph.insertVertex(out, n.getID()+"child2", "", 5, 50, 0, 0, "child");
			
		} catch(Exception ex) {
			System.out.println( ex.getMessage());
			return;
		} finally {
			graph.getModel().endUpdate();
			n.GUINode = out;
		}
	}

	/**
	 * add a new edge to the visual graph
	 * @param e - edge we are adding
	 */
	public synchronized void addEdge(Edge e)
	{
		Object out = null;
		graph.getModel().beginUpdate();
		try {
			// The edge runs from end2 to end1. Both nodes must already have a GUINode from
			// addNode.
			out = graph.insertEdge(parent, null, "", e.end2.GUINode, e.end1.GUINode, "edgeoff");
		}
		catch (Exception ex){
			System.out.println(ex.getMessage());
			return;
		}finally {
			graph.getModel().endUpdate();
			// This is set even when the insert failed, in which case it is null.
			e.GUIEdge = out;
		}
	}

	/**
	 * sets the algorithm name on the GUI
	 * @param name - name of algorithm
	 */
	public void setAlgoName(final String name)
	{
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				threadopen();
				algoname.setText(name);
				threadclose();
			}
		});
	}
	
	/**
	 * sets a string next to a node for messaging
	 * @param n - node we are setting message for
	 * @param messg - message being set to
	 * @param child - index of the node's child cell that shows the message
	 */
	public synchronized void nodeMessage(final Node n, final String messg, int child)
	{
		// The child index must be 0 or 1, the only two cells addNode creates under a node.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				threadopen();
				//get child
				Object msgChild = graph.getChildVertices(n.GUINode)[child];
				
				//change string
				graph.getModel().beginUpdate();
				graph.cellLabelChanged(msgChild, messg, true); //Object cell, Object, boolean autoSize
				graph.getModel().endUpdate();
				threadclose();
			}
		});
	}
	
	/**
	 * This hides the Start button instead of disabling it.
	 */
	void setDebugOff(){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				threadopen();
				runbutton.setVisible(false);
				threadclose();
			}
		});
	}
	
	void setRoundTime(final int roundTime){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				threadopen();
				roundtimeL.setText("Round Time: "+roundTime);
				threadclose();
			}
		});
	}
	
	void setDebugText(final boolean debug){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				threadopen();
				debugL.setText("Debug: "+debug);
				threadclose();
			}
		});
	}
	
	//functions for handling threads
	
	/**
	 * Increase the count of open threads in the system
	 */
	public synchronized void threadopen(){  openthreads++;  }
	
	/**
	 * Decrease the count of open threads in the system
	 */
	public synchronized void threadclose(){  openthreads--;  }
	
	/**
	 * Wait for all threads to close
	 */
	public synchronized void threadwait(){  
		// Waits on this object's monitor, checking every 100 ms, so that event tasks can close
		// meanwhile. Afterwards the count is reset to zero.
		while (openthreads > 0){
			try{ wait(100); }catch (Exception e){}
		}
		openthreads=0;
	}
}
