package PrineVel.Messaging.MQSeries;

import PrineVel.Messaging.DataCommSession;

import com.ibm.mq.MQException;

/**
 * A connector's session with MQ.
 */
public class CxMQSession extends DataCommSession
{
	// retries of a queue manager connection after MQRC_CONNECTION_BROKEN
	public static int MAX_CONNECT_TRIES = 3;

	public static String getMQException(MQException e) {
		return "MQ completion code " + e.completionCode + ", reason code " + e.reasonCode;
	}
}
