// Stand-in for the com.ibm.mq client class MQGetMessageOptions (an MQ client that keeps queues as folders):
// MQC.MQGMO_* flags and the wait in ms.
package com.ibm.mq;

public class MQGetMessageOptions
{
	public int options = 0;
	public int waitInterval = 0; // negative: wait without limit
}
