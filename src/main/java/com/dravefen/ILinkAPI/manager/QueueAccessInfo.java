/*
 * Holds an incoming and an outgoing queue count, both 0 unless set.
 */
package com.dravefen.ILinkAPI.manager;

public class QueueAccessInfo
{
	private int    queueIncomingCount  = 0;
	private int    queueOutgoingCount  = 0;
	
	public  QueueAccessInfo()
	{
	}

	/**
	 * Any exception is swallowed: if incoming fails to parse, neither count is set; if only
	 * outgoing fails, incoming keeps its parsed value and outgoing stays 0.
	 */
	public  QueueAccessInfo(String incoming, String outgoing)
	{
	   try
	   {
	      queueIncomingCount = Integer.parseInt(incoming);
	      queueOutgoingCount = Integer.parseInt(outgoing);
	   }
	   catch(Exception ex)
	   {
	   }
	}

   public int getQueueIncomingCount() 
   {
	  return queueIncomingCount;
	}
	
   public void setQueueIncomingCount(int value) 
   {
	  queueIncomingCount = value;
	}

   public int getQueueOutgoingCount() 
   {
	  return queueOutgoingCount;
	}
	
   public void setQueueOutgoingCount(int value) 
   {
	  queueOutgoingCount = value;
	}
}
