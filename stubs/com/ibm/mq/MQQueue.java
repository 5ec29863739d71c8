// Stand-in for the com.ibm.mq client class MQQueue: a queue is a folder and each file in it one message,
// taken in file-name order. Names starting with '.' or ending with ".tmp" are skipped (files being written).
package com.ibm.mq;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class MQQueue
{
	private File dir; // null after close
	private MQQueueManager qMgr;
	private String cursor; // name of the file under the browse cursor

	MQQueue(File dir, MQQueueManager qMgr)
	{
		this.dir = dir;
		this.qMgr = qMgr;
	}

	// browses (MQGMO_BROWSE_FIRST/NEXT) or removes the first message matching msg's ids;
	// with MQGMO_WAIT it polls every 100 ms for up to gmo.waitInterval ms
	public void get(MQMessage msg, MQGetMessageOptions gmo) throws MQException
	{
		long end = System.currentTimeMillis() + gmo.waitInterval;
		while (!take(msg, gmo.options))
		{
			if ((gmo.options & MQC.MQGMO_WAIT) == 0 || (gmo.waitInterval >= 0 && System.currentTimeMillis() >= end))
				throw new MQException(MQC.MQCC_FAILED, MQC.MQRC_NO_MSG_AVAILABLE);
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				throw new MQException(MQC.MQCC_FAILED, MQC.MQRC_NO_MSG_AVAILABLE);
			}
		}
	}

	private synchronized boolean take(MQMessage msg, int options) throws MQException
	{
		if (dir == null || qMgr.dir == null)
			throw new MQException(MQC.MQCC_FAILED, 2019); // MQRC_HOBJ_ERROR
		boolean next = (options & MQC.MQGMO_BROWSE_NEXT) != 0;
		boolean browse = next || (options & MQC.MQGMO_BROWSE_FIRST) != 0;
		boolean anyId = msg.messageId == null || Arrays.equals(msg.messageId, MQC.MQMI_NONE);
		// file messages carry no correlation id, so only MQCI_NONE (24 zero bytes) matches
		if (msg.correlationId != null && !Arrays.equals(msg.correlationId, MQC.MQMI_NONE))
			return false;
		String[] names = dir.list();
		if (names == null)
			return false;
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++)
		{
			String n = names[i];
			byte[] id = MQMessage.idOf(n);
			if (n.startsWith(".") || n.endsWith(".tmp") || (next && cursor != null && n.compareTo(cursor) <= 0)
				|| (!anyId && !Arrays.equals(id, msg.messageId)))
				continue;
			File f = new File(dir, n);
			byte[] data;
			try
			{
				data = Files.readAllBytes(f.toPath());
			}
			catch (IOException e)
			{
				continue; // a folder, or taken meanwhile
			}
			if (browse)
				cursor = n;
			else if (!f.delete())
				continue;
			msg.set(id, data);
			return true;
		}
		return false;
	}

	public void close() throws MQException
	{
		dir = null;
	}
}
