import java.util.Vector;

/**
 * A class defining a message that will be sent over the network from
 * one process to another.
 */
public class Message
{
	public String toId;		//id this message is going to.
	public String fromId;	//id this message came from.
	public int type;		//type of message (application specific)
	public String data;		//sent data.
	private Vector toList;
	/**
	 * These are the values stored in type by the constructors that take no type argument.
	 * singleDestination is true only when type equals SINGLE.
	 */
	private final int SINGLE = 100;
	private final int MULTIPLE = 200;
         	   
   public Message(String to, String from, int msgType, String msgData)
   {
   		toId = to;
   		fromId = from;
   		type = msgType;
   		data = msgData;
   		toList = null;

   }
   
   public Message(String to, String from, String msgData)
   {
   		toId = to;
   		fromId = from;
   		type = 1;
   		data = msgData;
   		toList = null;
   		// Storing SINGLE here is what makes singleDestination return true for these messages.
   		type = SINGLE;

   }
   
   /**
    * Messages to a list have a null toId, so destination() returns null for them.
    */
   public Message(Vector list, String from, String msgData)
   {
   		toList = list;
   		toId = null;
   		fromId = from;
   		data = msgData;
   		type = MULTIPLE;
   }
   
   /**
    * Create a copy of a message (constructor)
    */
   public Message(Message message)
   {
   	  	// toList is not copied, so a copy of a list message has a null toList.
   	  	toId = message.toId;
   		fromId = message.fromId;
   		type = message.type;
   		data = message.data;
 
   }
   
   /**
    * return the source id for this message
    */
   public String source()
   {
   		return fromId;
   }
   
   /**
    * return the data stored in this message.
    */
   public String data()
   {
   		return data;
   }
   
   /**
    * return the destination id for this message.
    */
   public String destination()
   {
   		return toId;
   }
   
   /**
    * return the destination list for this message.
    */
   public Vector toList()
   {
   		return toList;
   }
   
   /**
    * return true if message goes to one destination, false otherwise.
    */
   public boolean singleDestination()
   {
   		if(type == SINGLE) return true;
   		return false;
   }
  
   public String toString()
   {
      String text = "----------Begin Message----------" + "\n";
      text = text + "To: " + toId + "\n";
      text = text + "From: " + fromId + "\n";
      text = text + "Type: " + type + "\n";
      text = text + "Data: " + data;
      text = text + "\n---------End Message------------" + "\n";
      return text;
   }   
   
}
