// Stand-in for the com.ibm.mq client class MQEnvironment: the connection settings are taken and not used,
// because queues are local folders (see MQQueueManager).
package com.ibm.mq;

public class MQEnvironment
{
	public static String hostname;
	public static int port = 1414;
	public static String channel;
}
