// Stand-in for the com.ibm.mq client class MQException (an MQ client that keeps queues as folders): a failed
// call with its completion and reason code.
package com.ibm.mq;

public class MQException extends Exception
{
	public int completionCode;
	public int reasonCode;

	public MQException(int completionCode, int reasonCode)
	{
		super("MQ call failed: completion code " + completionCode + ", reason " + reasonCode);
		this.completionCode = completionCode;
		this.reasonCode = reasonCode;
	}
}
