// Stand-in for the com.ibm.mq client interface MQC (an MQ client that keeps queues as folders): the MQ constants
// the project uses, with MQ's values.
package com.ibm.mq;

public interface MQC
{
	int MQCC_FAILED = 2;
	int MQRC_CONNECTION_BROKEN = 2009;
	int MQRC_NO_MSG_AVAILABLE = 2033;
	int MQGMO_WAIT = 1;
	int MQGMO_BROWSE_FIRST = 16;
	int MQGMO_BROWSE_NEXT = 32;
	byte[] MQMI_NONE = new byte[24];
}
