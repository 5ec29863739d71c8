// Stand-in for the com.ibm.mq client class MQQueueManager: a queue manager is the folder
// <mq.root>/<name> (mq.root is a system property, by default <user.home>/mq), a queue a folder in it.
package com.ibm.mq;

import java.io.File;

public class MQQueueManager
{
	File dir; // null after disconnect

	public MQQueueManager(String qMgrName) throws MQException
	{
		dir = new File(System.getProperty("mq.root", System.getProperty("user.home") + File.separator + "mq"), qMgrName);
	}

	// opens the queue folder, creating it if needed; the other arguments are not used
	public MQQueue accessQueue(String queueName, int openOptions, String qMgrName, String dynamicQName, String altUserId)
		throws MQException
	{
		if (dir == null)
			throw new MQException(MQC.MQCC_FAILED, 2018); // MQRC_HCONN_ERROR
		File q = new File(dir, queueName);
		q.mkdirs();
		if (!q.isDirectory())
			throw new MQException(MQC.MQCC_FAILED, 2085); // MQRC_UNKNOWN_OBJECT_NAME
		return new MQQueue(q, this);
	}

	public void disconnect() throws MQException
	{
		dir = null;
	}
}
