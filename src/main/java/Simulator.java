/*
 * Builds and runs a network simulation from a text config file. loadSimulatorFile reads the parsed
 * lines and dispatches each command to a handler. Node handlers create nodes at once but only
 * queue neighbour name pairs in pendingEdges; those edges are created after the whole file is
 * read. configMode keeps AddNode/AddEdge from being mixed with the generated ring and line
 * layouts. start loads the file, tells the GUI the run is starting and starts the network; main
 * then polls until the network stops and calls stop.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

public class Simulator
{
	/**
	 * Replaced by a fresh Network on each loadSimulatorFile call, and set to null by stop.
	 */
	Network network;
	/**
	 * Flat list of node names read in pairs: element 2k is the "from" name and 2k+1 the "to" name.
	 * Every handler appends an even count, so the pairs stay aligned across commands.
	 */
	private Vector pendingEdges = new Vector();

	/**
	 * Records which kind of command defined the nodes. It stays NOT_SET until the first AddNode,
	 * AddEdge or ring/line command, which then fixes the mode for the rest of the file.
	 */
	private final static int CONFIG_MODE_NOT_SET = -1;
	private final static int CONFIG_MODE_ADDNODE = 0;
	private final static int CONFIG_MODE_RANDRING = 1;
	private final static int CONFIG_MODE_ORDRING = 2;
	private final static int CONFIG_MODE_RANDLINE = 3;
	private final static int CONFIG_MODE_ORDLINE = 4;
	private final static int CONFIG_MODE_RANDFULL = 5;
	private final static int CONFIG_MODE_ORDFULL = 6;
	private final static int CONFIG_MODE_RANDTREE = 7;
	private final static int CONFIG_MODE_ORDTREE = 8;
	private final static int CONFIG_MODE_RANDSTAR = 9;
	private final static int CONFIG_MODE_ORDSTAR = 10;
	private final static int CONFIG_MODE_RANDMESH = 11;
	private final static int CONFIG_MODE_ORDMESH = 12;

	private int configMode = CONFIG_MODE_NOT_SET;

	public Simulator()
	{
	}
	
	/**Adds an edge to the network.
	 * 
	 * @param configLine
	 * @return True on success, false on failure
	 */
	public boolean addEdge(ConfigFileLine configLine)
	{
		// Expects exactly the command word plus two node names. A failing createEdge ends the
		// process through configFileError.
		if (configLine.tokens.size() != 3)
		{
			configFileError("Invalid number of arguments for AddEdge", configLine);
			return false;
		}
		
		String from = (String) configLine.tokens.elementAt(1);
		String to = (String) configLine.tokens.elementAt(2);

		try
		{
			network.createEdge(from, to);
		} catch (SimulatorException e)
		{	
			configFileError(e.getLocalizedMessage(), configLine);
		}
		
		return true;
	}

	/**Adds a node to the network.
	 * 
	 * @param configLine
	 */
	public boolean addNode(ConfigFileLine configLine)
	{
		// Any tokens after the name are neighbour names. They are only queued here, so a neighbour
		// may be a node declared later in the file.
		if (configLine.tokens.size() < 2)
		{
			configFileError("Invalid number of arguments for AddNode", configLine);
			return false;
		}
		
		String name = (String) configLine.tokens.elementAt(1);
		
		try
		{
			network.createNode(name);
			// For "AddNode A B C" this queues the pairs (A,B) and (A,C).
			for (int i = 2; i < configLine.tokens.size(); i++)
			{
				pendingEdges.addElement(name);
				pendingEdges.addElement(configLine.tokens.elementAt(i));
			}
		} catch (SimulatorException e)
		{	
			configFileError(e.getLocalizedMessage(), configLine);
		}
		
		return true;
	}

	/**
	 * Prints the file path and line number, then exits the JVM with status -1. No caller continues
	 * after this call.
	 */
	public void configFileError(String message, ConfigFileLine configLine)
	{
		System.out.println("Config File Error: " + configLine.reader.getConfigFilePath());
		System.out.println("[" + configLine.lineNo + "] " + message);
		System.exit(-1);
	}

	/**Loads an algorithm to be run on nodes and assigns it to existing nodes.
	 * Should be called after all nodes have been added.
	 * 
	 * @param configLine - Contains ConfigFile specific information regarding the command.
	 * @return True on success, false on failure
	 */
	public boolean loadAlgorithm(ConfigFileLine configLine)
	{
		// Nodes are read at call time, so nodes defined after this line get no algorithm.
		if (configLine.tokens.size() != 2)
		{
			configFileError("Invalid number of arguments for LoadAlgorithm", configLine);
			return false;
		}
		String className = (String) configLine.tokens.elementAt(1);

		// Create instances of the algorithm, one for each node.
		try
		{
			Class algorithmClass = Class.forName(className);

			// Check that the superclass is called "Algorithm".
			if (!algorithmClass.getSuperclass().getName().equalsIgnoreCase("Algorithm"))
			{
				configFileError("Invalid algorithm class, it must extend Algorithm", configLine);
				return false;
			}

			Vector nodes = network.getNodes();
			for (int i = 0; i < nodes.size(); i++)
			{
				// Each node gets its own instance from the no-argument constructor, so algorithm
				// state is not shared between nodes. Any reflection or cast failure falls into the
				// catch below.
				Algorithm algorithm = (Algorithm) algorithmClass.newInstance();

				Node node = (Node) nodes.elementAt(i);
				node.setAlgorithm(algorithm);
			}

			return true;
		} catch (Exception e)
		{
			configFileError("Could not load class " + className + ", " + e.getMessage(), configLine);
			return false;
		}
	}

	/** Reads the simulator config file and initializes local variables.
	 * 
	 * @param filePath - Path to the config file.
	 */
	public void loadSimulatorFile(String filePath)
	{
		ConfigFileReader cfg = new ConfigFileReader(filePath);
		ConfigFileLine configLine = null;
		// The Network exists before any handler runs, which addLayout and the node handlers rely
		// on.
		network = new Network();

		Vector lines = cfg.readFile();

		int i;
		for (i = 0; i < lines.size(); i++)
		{
			configLine = (ConfigFileLine) lines.elementAt(i);

			String command = (String) configLine.tokens.elementAt(0);

			if (command.equalsIgnoreCase("AddNode"))
			{
				// AddNode and AddEdge share CONFIG_MODE_ADDNODE, so they may be mixed with each
				// other but not with RandRing, OrdRing, RandLine or OrdLine.
				if (configMode != CONFIG_MODE_NOT_SET && configMode != CONFIG_MODE_ADDNODE)
					configFileError("AddNode can not be used with an automatic configuration mode.", configLine);
				else
					configMode = CONFIG_MODE_ADDNODE;

				if (!addNode(configLine))
					break;
			} else if(command.equalsIgnoreCase("GUILayout"))
			{
				if (!addLayout(configLine))
					break;
			}				
			else if (command.equalsIgnoreCase("RandRing"))
			{
				if (configMode != CONFIG_MODE_NOT_SET && configMode != CONFIG_MODE_RANDRING)
					configFileError("RandRing can not be used with other configuration modes.", configLine);
				else
					configMode = CONFIG_MODE_RANDRING;

				if (!randRing(configLine))
					break;
			} else if (command.equalsIgnoreCase("RandLine"))
			{
				if (configMode != CONFIG_MODE_NOT_SET && configMode != CONFIG_MODE_RANDLINE)
					configFileError("RandLine can not be used with other configuration modes.", configLine);
				else
					configMode = CONFIG_MODE_RANDLINE;

				if (!randLine(configLine))
					break;
			} else if (command.equalsIgnoreCase("OrdLine"))
			{
				if (configMode != CONFIG_MODE_NOT_SET && configMode != CONFIG_MODE_ORDLINE)
					configFileError("OrdLine can not be used with other configuration modes.", configLine);
				else
					configMode = CONFIG_MODE_ORDLINE;

				if (!ordLine(configLine))
					break;
			} else if (command.equalsIgnoreCase("OrdRing"))
			{
				if (configMode != CONFIG_MODE_NOT_SET && configMode != CONFIG_MODE_ORDRING)
					configFileError("OrdRing can not be used with other configuration modes.", configLine);
				else
					configMode = CONFIG_MODE_ORDRING;

				if (!ordRing(configLine))
					break;
			} else if (command.equalsIgnoreCase("AddEdge"))
			{
				if (configMode != CONFIG_MODE_NOT_SET && configMode != CONFIG_MODE_ADDNODE)
					configFileError("AddEdge can not be used with an automatic configuration mode.", configLine);
				else
					configMode = CONFIG_MODE_ADDNODE;

				if (!addEdge(configLine))
					break;
			} else if (command.equalsIgnoreCase("LoadAlgorithm"))
			{
				if (!loadAlgorithm(configLine))
					break;
			} else if (command.equalsIgnoreCase("RootNode"))
			{
				if (!rootNode(configLine))
					break;
			}
			else if (command.equalsIgnoreCase("Debug"))
			{
				// The "Debug" command is handled by roundWait.
				if (!roundWait(configLine))
					break;
			} else if (command.equalsIgnoreCase("RoundTime"))
			{
				if (!roundTime(configLine))
					break;
			}
			else
			{
				// Any unknown command word ends the process.
				configFileError("Unexpected token found", configLine);
			}
		}
		try	
		{
			// Edges are created only after every line is read, so all queued names already exist
			// as nodes. For the queue [A,B,A,C] this runs createEdge(A,B) then createEdge(A,C).
			for (int pair = 0; pair < pendingEdges.size()/2; pair++)
			{
				network.createEdge((String) pendingEdges.elementAt(2*pair),(String) pendingEdges.elementAt(2*pair+1));
			}
		} catch (SimulatorException e)
		{	
			// A failure here is reported against the last line read, because the queued pairs do
			// not keep their source line.
			configFileError(e.getLocalizedMessage(), configLine);
		}
	}

	public static void main(String[] args)
	{
		Simulator sim = new Simulator();

		// The config file path is the first command-line argument.
		System.out.println("File1: " + args[0]);
		sim.start(args[0]);

		//Do nothing.
		while (sim.network.isAlive())
		{
			try
			{
				Thread.sleep(1000);
			} catch (Exception e)
			{

			}
		}

		sim.stop();
	}

	public boolean rootNode(ConfigFileLine configLine)
	{
		if (configLine.tokens.size() != 2)
		{
			configFileError("Invalid number of arguments for BeginAlgorithm", configLine);
			return false;
		}

		// The node must already exist, so RootNode must follow the command that creates it.
		String name = (String) configLine.tokens.elementAt(1);
		Node node = network.getNode(name);
		
		if(node == null)
		{
			configFileError("Invalid node given to BeginAlgorithm", configLine);
			return false;
		}
		
		// node.algorithm is read here, so LoadAlgorithm must come before RootNode.
		node.algorithm.rootNode = true;
		network.netGUI.setRoot(node);
		return true;
	}
	
	public boolean roundTime(ConfigFileLine configLine)
	{
		if (configLine.tokens.size() != 2)
		{
			configFileError("Invalid number of arguments for SetRoundTime", configLine);
			return false;
		}

		String t = (String) configLine.tokens.elementAt(1);
		// Non-numeric text throws NumberFormatException out of this method instead of going
		// through configFileError.
		int time = Integer.parseInt(t);
		// Values below 100 are rejected, so 100 is the smallest accepted round time.
		if(time < 100)
		{
			configFileError("Invalid time given for SetRoundTime", configLine);
			return false;
		}
		
		network.roundTime = time;
		return true;
	}

	public boolean roundWait(ConfigFileLine configLine)
	{
		if (configLine.tokens.size() != 2)
		{
			configFileError("Invalid number of arguments for RoundWait", configLine);
			return false;
		}

		String enable = (String) configLine.tokens.elementAt(1);
		// Only the exact value "1" turns waiting on. Any other value leaves network.roundWait
		// unchanged.
		if(enable.equalsIgnoreCase("1"))
			network.roundWait = true;
		
		return true;
	}

	public void start(String filePath)
	{
		System.out.println(" ");
		System.out.println("**********************\nInitializing Simulator");
		System.out.println("**********************");
		System.out.println(" ");
		loadSimulatorFile(filePath);
		
		// startingSim is called while holding the network lock, and the network is started only
		// after it is released.
		network.lock();
		network.netGUI.startingSim();
		network.unlock();
		network.start();
	}

	public void stop()
	{
		// network is null afterwards, so start must be called again before the simulator is used.
		network.destroy();
		network = null;
	}

	private boolean ordRing(ConfigFileLine configLine)
	{
		if (configLine.tokens.size() != 2)
		{
			configFileError("Invalid number of arguments for OrdRing", configLine);
			return false;
		}

		String t = (String) configLine.tokens.elementAt(1);

		try
		{
			int Size = Integer.parseInt(t);
			// A ring needs at least three nodes. configFileError exits, so smaller sizes never
			// reach the loops.
			if(Size < 3)
				configFileError("Invalid size for OrdRing", configLine);
			ArrayList<Integer> IDs = new ArrayList();
			
			// Node names are the numbers 1..Size turned into strings.
			for (int i = 1; i <= Size; ++i)
			{
				IDs.add(new Integer(i));
			}
			
			
			for (int i = 0; i < Size; ++i)
			{
				network.createNode(IDs.get(i) + "");
				pendingEdges.addElement(IDs.get(i) + "");
				if (i < Size - 1)
				{
					pendingEdges.addElement(IDs.get(i+1) + "");
				}
			}
			pendingEdges.addElement(IDs.get(0) + "");
			for (int i = Size - 1; i >= 0; --i)
			{
				pendingEdges.addElement(IDs.get(i) + "");
				if (i != 0)
				{
					pendingEdges.addElement(IDs.get(i-1) + "");
				}
			}
			pendingEdges.addElement(IDs.get(Size-1) + "");

		} catch (SimulatorException e)
		{	
			configFileError(e.getLocalizedMessage(), configLine);
		}
		
		return true;
	}
	
	private boolean ordLine(ConfigFileLine configLine)
	{
		if (configLine.tokens.size() != 2)
		{
			configFileError("Invalid number of arguments for OrdLine", configLine);
			return false;
		}

		String t = (String) configLine.tokens.elementAt(1);

		try
		{
			int Size = Integer.parseInt(t);
			// A line needs at least two nodes.
			if(Size < 2)
				configFileError("Invalid size for OrdLine", configLine);
			ArrayList<Integer> IDs = new ArrayList();
			
			for (int i = 1; i <= Size; ++i)
			{
				IDs.add(new Integer(i));
			}
			
			
			// For Size 3 this queues (1,2),(2,3) here and (3,2),(2,1) in the loop below, so each
			// link is queued in both directions.
			for (int i = 0; i < Size; ++i)
			{
				network.createNode(IDs.get(i) + "");
				if (i < Size - 1)
				{
					pendingEdges.addElement(IDs.get(i) + "");
					pendingEdges.addElement(IDs.get(i+1) + "");
				}
			}
			for (int i = Size - 1; i >= 1; --i)
			{
				pendingEdges.addElement(IDs.get(i) + "");
				pendingEdges.addElement(IDs.get(i-1) + "");
			}

		} catch (SimulatorException e)
		{	
			configFileError(e.getLocalizedMessage(), configLine);
		}
		
		return true;
	}

	private boolean randLine(ConfigFileLine configLine)
	{
		if (configLine.tokens.size() != 2)
		{
			configFileError("Invalid number of arguments for RandLine", configLine);
			return false;
		}

		String t = (String) configLine.tokens.elementAt(1);

		try
		{
			int Size = Integer.parseInt(t);
			if(Size < 2)
				configFileError("Invalid size for RandLine", configLine);
			ArrayList<Integer> IDs = new ArrayList();
			
			for (int i = 1; i <= Size; ++i)
			{
				IDs.add(new Integer(i));
			}
			
			// Names stay 1..Size, but the shuffle randomises their order along the line. For
			// [2,3,1] this queues (2,3),(3,1),(3,2)... in both directions.
			Collections.shuffle(IDs);
			
			
			for (int i = 0; i < Size; ++i)
			{
				network.createNode(IDs.get(i) + "");
				if (i < Size - 1)
				{
					pendingEdges.addElement(IDs.get(i) + "");
					pendingEdges.addElement(IDs.get(i+1) + "");
				}
			}
			for (int i = Size - 1; i >= 1; --i)
			{
				pendingEdges.addElement(IDs.get(i) + "");
				pendingEdges.addElement(IDs.get(i-1) + "");
			}

		} catch (SimulatorException e)
		{	
			configFileError(e.getLocalizedMessage(), configLine);
		}
		
		return true;
	}

	private boolean randRing(ConfigFileLine configLine)
	{
		if (configLine.tokens.size() != 2)
		{
			configFileError("Invalid number of arguments for RandRing", configLine);
			return false;
		}

		String t = (String) configLine.tokens.elementAt(1);

		try
		{
			int Size = Integer.parseInt(t);
			if(Size < 3)
				configFileError("Invalid size for RandRing", configLine);
			ArrayList<Integer> IDs = new ArrayList();
			
			for (int i = 1; i <= Size; ++i)
			{
				IDs.add(new Integer(i));
			}
			
			// The pairing below matches ordRing but runs over the shuffled order. For [2,3,1] the
			// forward ring is (2,3),(3,1),(1,2).
			Collections.shuffle(IDs);
			
			
			for (int i = 0; i < Size; ++i)
			{
				network.createNode(IDs.get(i) + "");
				pendingEdges.addElement(IDs.get(i) + "");
				if (i < Size - 1)
				{
					pendingEdges.addElement(IDs.get(i+1) + "");
				}
			}
			pendingEdges.addElement(IDs.get(0) + "");
			for (int i = Size - 1; i >= 0; --i)
			{
				pendingEdges.addElement(IDs.get(i) + "");
				if (i != 0)
				{
					pendingEdges.addElement(IDs.get(i-1) + "");
				}
			}
			pendingEdges.addElement(IDs.get(Size-1) + "");

		} catch (SimulatorException e)
		{	
			configFileError(e.getLocalizedMessage(), configLine);
		}
		
		return true;
	}

	private boolean addLayout(ConfigFileLine configLine)
	{
		if(configLine.tokens.size() != 2)
		{
			configFileError("Invalid number of arguments for GUILayout", configLine);
			return false;
		}
		
		// Depends on the Network having built its GUI object by the time this line is read.
		if(network == null || network.netGUI == null)
		{
			configFileError("GUILayout should come after AddNode and other commands", configLine);
			return false;
		}
		
		String mode = (String)configLine.tokens.elementAt(1);
		
		// Only organic, ring, fast and line set a layout mode. Line maps to LAYOUT_MODE_OFF, and
		// the other named modes end the process.
		if(mode.equalsIgnoreCase("organic"))
			network.netGUI.setLayoutMode(GUI.LAYOUT_MODE_ORG);
		else if(mode.equalsIgnoreCase("ring"))
			network.netGUI.setLayoutMode(GUI.LAYOUT_MODE_RING);
		else if(mode.equalsIgnoreCase("stack"))
		{
			configFileError("GUILayout stack, not yet supported.", configLine);
			return false;
		}
		else if(mode.equalsIgnoreCase("edge"))
		{
			configFileError("GUILayout edge, not yet supported.", configLine);
			return false;
		}
		else if(mode.equalsIgnoreCase("fast"))
			network.netGUI.setLayoutMode(GUI.LAYOUT_MODE_FAST);
		else if(mode.equalsIgnoreCase("partition"))
		{
			configFileError("GUILayout partition, not yet supported.", configLine);
			return false;
		}
		else if(mode.equalsIgnoreCase("tree"))
		{
			configFileError("GUILayout tree, not yet supported.", configLine);
			return false;
		}
		else if(mode.equalsIgnoreCase("line"))
			network.netGUI.setLayoutMode(GUI.LAYOUT_MODE_OFF);
		else
		{
			configFileError("Invalid layout mode for GUILayout.", configLine);
			return false;
		}
		
		return true;
	}
}
