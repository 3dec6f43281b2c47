import java.util.Vector;

/**
 * A message queue contains the incoming messages that have to be processed
 * by the algorithm. 
 * 
 * All messages received are enqueued to this queue.
 *
 */


public class MessageQueue
{
   private Vector in;
   private Node node;
   
   public MessageQueue(Node owner)
   {
   	 node = owner;
     in = new Vector();
   }
   
   public synchronized Message getNext()
   {
      if(in.size() == 0)
      return null;
      Message message = (Message) in.elementAt(0);
      in.removeElementAt(0);	
      return message;		
   }
   
   public synchronized void receiveMessage(Message message)
   {
      // The queue stores a copy, so later field changes to the caller's Message object do not
      // reach the queue.
      Message copy = new Message(message);
	  in.addElement(copy);
	  // Wakes a waitForMessage call before its 100 ms wait ends.
	  notifyAll();
   }
   
   public String toString()
   {
      String text = "\n------------Begin Message Queue (" + node.id + ")---------" + "\n";      
      for(int i = 0; i < in.size(); i++)
     	  text = text + in.elementAt(i);   
      text = text + "\n------------End Message Queue (" + node.id + ")-----------" + "\n";      
      return text;
   }
   
   /**
    * Wait for the next message in the queue with a time out.
    * Returns null without waiting if waiting is false.
    */
   public synchronized Message waitForMessage(boolean waiting, int timeout)
   {
   		
   		try
   		{
   		   
   		   // Each pass waits up to 100 ms per 200 of timeout. A timeout of 1000 gives 5 passes,
   		   // about 500 ms at most. A timeout of 150 gives 1 pass.
   		   int i = (timeout/200); 
   		   if(i <= 0) i = 1;		// We always have to wait at least once!

   		   if(!waiting) return null;
		  	   		   
   		   while(waiting)
   		   {
   		   	 this.wait(100);
   		   	 i--;
   		   	 // The loop stops early once a message is queued.
   		   	 if(i <=0 || in.size() != 0) break;
   		   }		   
	             	   			
   		} catch (InterruptedException e)
   		{
   		}
   		
   		// After a timeout with nothing queued, this returns null.
   		return this.getNext();
   
   }
   
}
