package JalvoDor;

// ***************************************************************************
// This file defines constants across the application-facing connector
//
// ***************************************************************************

public interface AppEndConstants {

	/** The file Copyright String. */
	public static final String COPYRIGHT = "(C) Copyright Exemplar Software 1997, 2004.";

	/** O/S properties */
	public static final String STANDARD_PROPERTIES = "std_properties";

	/** User specific properties */
	public static final String USER_PROPERTIES = "user_properties";

	/** Role: Master */
	public static final String AGENT_ROLE_MASTER_STR = "Master";

	/** Role: Request Slave */
	public static final String AGENT_ROLE_REQUEST_SLAVE_STR = "RequestSlave";

	/** Role: Polling Slave */
	public static final String AGENT_ROLE_POLLING_SLAVE_STR = "PollingSlave";

	/** Restart retry count */
	public static final String RESTART_RETRY_COUNT = "RestartRetryCount";

	/** Restart retry interval property */
	public static final String RESTART_RETRY_INTERVAL = "RestartRetryInterval";

	/** Restart retry attempt property */
	public static final String RESTART_RETRY_ATTEMPT_NUMBER = "RestartRetryAttemptNumber";

	/** Polling Slave Suffix */
	public static final String POLLING_SLAVE_SUFFIX = "_Polling_Slave_";

	/** Request Slave Suffix */
	public static final String REQUEST_SLAVE_SUFFIX = "_Request_Slave_";

	/** Underscore literal */
	public static final String UNDERSCORE_LITERAL = "_";

	/** Parallel process degree */
	public static final String PARALLEL_PROCESS_DEGREE = "ParallelProcessDegree";

	/** Default connector configuration file name */
	public static final String DEFAULT_CFG_FILE_NAME = "InterchangeSystem.cfg";

	/** Default Threading Model */
	public static final String DEFAULT_THREADING_MODEL = "SINGLE_THREADED";

	/** Default Character encoding scheme */
	public static final String DEFAULT_CHARACTER_ENCODING = "ascii7";

	/** Default Tracing Level */
	public static final String DEFAULT_TRACING_LEVEL = "0";

	/** Default Log File Name */
	public static final String DEFAULT_LOG_FILE = "STDOUT";

	/** Default Extension for Log File Name */
	public static final String DEFAULT_LOG_FILE_EXTENSION = ".log";

	/** Default Directory for Log File Name */
	public static final String DEFAULT_LOG_FILE_DIRECTORY = "logs";

	/** Default Trace File Name */
	public static final String DEFAULT_TRACE_FILE = "STDOUT";

	/** Default Multithreading Model */
	public static final String DEFAULT_MULTI_THREADING_MODEL = "MULTI_THREADED";

	/** Default DLL is AppConn */
	public static final String DEFAULT_DLL_FILE_NAME = "AppConn";

	/** Default Connector Name */
	public static final String DEFAULT_CONNECTOR_NAME = "AppEndConn";

	/** Default Interchange Name */
	public static final String DEFAULT_IC_SERVER_NAME = "CrossWorlds";

	/** Default Class Name */
	public static final String DEFAULT_JAVA_CLASS_NAME = "AppConn.class";

	/** String for False value */
	public static final String DEFAULT_FALSE_VALUE = "false";

	/** String value for null */
	public static final String DEFAULT_NULL_VALUE = "null";

	/** String for True value */
	public static final String DEFAULT_TRUE_VALUE = "true";

	/** String for poll frequency */
	public static final String DEFAULT_POLL_FREQ = "10000";

	/** Integer for default poll frequency */
	public static final int DEFAULT_POLL_FREQ_INT = Integer.valueOf(DEFAULT_POLL_FREQ).intValue();

	/** No Pass Phrase */
	public static final String DEFAULT_PASS_PHRASE = "";

	/** Default Message File Name. */
	public static final String DEFAULT_MSG_FILE_NAME = "messages" + System.getProperty("file.separator")
			+ "InterchangeSystem.txt";

	/** Default agent's role */
	public static final String DEFAULT_AGENT_ROLE = "Master";

	/** Locale label */
	public static final String LOCALE = "Locale";

	/** Default broker type */
	public static final String DEFAULT_BROKER_TYPE = "ICS";

	/** Default enable oid for flowmonitoring */
	public static final String DEFAULT_ENABLE_OID_FOR_FLOWMONITORING = "false";

	/* CONFIGURATION FILE PROPERTIES */

	/** Get the size of the invoke queue */
	public static final double QUEUE_PERCENTAGE = 0.9;

	/** Sleep Interval */
	public static final int SLEEP_INTERVAL = 60000;

	/** Name of the Config file */
	public static final String CFG_FILE = "ConfigFile";

	/** Logging or Log file Path */
	public static final String LOG_FILE = "LOG_FILE";

	/** Tracing file Path */
	public static final String TRACE_FILE = "TRACE_FILE";

	/** Native Connector Property */
	public static final String NATIVE_CONNECTOR = "NativeConnector";

	/** DLL file Name */
	public static final String DLL_NAME = "DLLFileName";

	/** Poll Frequency set name */
	public static final String POLL_FREQUENCY_SET = "PollFrequencySet";

	/** Poll Frequency */
	public static final String POLL_FREQUENCY = "PollFrequency";

	/** Java Connector Property */
	public static final String JAVA_CONNECTOR = "JavaConnector";

	/** Class File Name */
	public static final String JAVA_CLASS_NAME = "ClassFileName";

	/** Connector Name */
	public static final String CONNECTOR_NAME = "ConnectorName";

	/** Master Name */
	public static final String MASTER_NAME = "MasterName";

	/** Message File Name */
	public static final String MESSAGE_FILE_NAME = "MessageFileName";

	/** Repository (Interchange) Password */
	public static final String REPOS_PASSWORD = "ReposPassword";

	/** InterChange Name */
	public static final String IC_SERVER_NAME = "InterchangeName";

	/** Threading Model */
	public static final String THREADING_MODEL = "ThreadingModel";

	/** Run Mode (Background or Dual) */
	public static final String BACKGROUND_MODE = "RunAgentInBackGround";

	/** Run Agent In Version Mode */
	public static final String VERSION_MODE = "RunAgentInVersionMode";

	/** Character Encoding */
	public static final String CHARACTER_ENCODING = "CharacterEncoding";

	/** Logging At Interchange */
	public static final String LOGGING_AT_INTERCHANGE = "LogAtInterchangeEnd";

	/** Delivery Transport */
	public static final String DELIVERY_TRANSPORT = "DeliveryTransport";

	/** Agent Pass Phrase */
	public static final String AGENT_PASS_PHRASE = "PassPhrase";

	/** Controller Pass Phrase */
	public static final String CONTROLLER_PASS_PHRASE = "ControllerPassPhrase";

	/** Dont Spawn Slaves flag */
	public static final String DONT_SPAWN_SLAVES = "DontSpawnSlaves";

	/** Configuration property */
	public static final String DIR_PATH_FOR_LOGS = "DirPathForLogs";

	/** Configuration property */
	public static final String REPOS_DIR = "RepositoryDirectory";

	/** Message wire format */
	public static final String MSG_WIREFORMAT = "WireFormat";

	/** Property Supported Business Objects */
	public static final String SUPPORTED_BUSOBJS = "SupportedBusinessObjects";

	/** Controller connector passing role */
	public static final String AGENT_ROLE = "AgentRole";

	/** Wire format for standard XML */
	public static final String WIRE_FORMAT = "CwXML";

	/** Wire format for proprietary XML */
	public static final String CW_WIRE_FORMAT = "CwBO";

	/** RUNTIME PROPERTIES */

	/** Connector agent's tracing level. */
	public static final String TRACING_LEVEL = "AgentTraceLevel";

	/** Sending queue's name. */
	public static final String SEND_QUEUE_NAME = "SendQueue";

	/** Reading queue's name. */
	public static final String LISTEN_QUEUE_NAME = "ListenQueue";

	/** Broker flow type */
	public static final String BROKER_TYPE = "BrokerType";

	/** Labels for logging the way parameters were retrieved */
	public static final String CONFIG_VALUE_FROM_ICS = " from Repository.";
	/**
	 * Each label starts with a space so it can be appended straight after a property value. This
	 * one ends with a space rather than a period.
	 */
	public static final String CONFIG_VALUE_FROM_LOCAL = " from Config file ";
	public static final String CONFIG_VALUE_FROM_COMMAND = " from Command Line.";
	public static final String CONFIG_VALUE_FROM_DEFAULTS = " default value.";

	/** Enable Oid for flow monitoring */
	public static final String ENABLE_OID_FOR_FLOW_MONITORING = "EnableOidForFlowMonitoring";

	/** JMS BrokerName, factory class name, username and password */
	public static final String JMS_BROKER_NAME = "jms.MessageBrokerName";
	/**
	 * All JMS property names share the "jms." prefix, including the broker name and user name
	 * above.
	 */
	public static final String JMS_FACTORY_CLASS_NAME = "jms.FactoryClassName";
	public static final String JMS_USER_NAME = "jms.UserName";
	public static final String JMS_PASSWORD = "jms.Password";
	/**
	 * This is the property that holds the number of concurrent JMS requests.
	 */
	public static final String JMS_CONCURRENT_REQUESTS = "jms.NumConcurrentRequests";

	/** JMS related queue names */
	public static final String AdminInQueueName = "AdminInQueue";
	/**
	 * These are property names whose values name the JMS queues, not the queue names themselves.
	 */
	public static final String AdminOutQueueName = "AdminOutQueue";
	public static final String DeliveryQueueName = "DeliveryQueue";
	public static final String RequestQueueName = "RequestQueue";
	public static final String FaultQueueName = "FaultQueue";
	public static final String ResponseQueueName = "ResponseQueue";

	/** Synchronous Request Timeout */
	public static final String SYNCREQ_TIMEOUT = "SynchronousRequestTimeout";

	/** Synchronous Request/Response related queue names */
	public static final String SYNC_REQUEST_QUEUE = "SynchronousRequestQueue";
	/**
	 * This is paired with SYNC_REQUEST_QUEUE and SYNCREQ_TIMEOUT for synchronous request/response.
	 */
	public static final String SYNC_RESPONSE_QUEUE = "SynchronousResponseQueue";

	/**
	 * Supported URI types
	 */
	public static final String BO_MQ_URI = "mcd://mrm";
	/**
	 * It equals BO_MQ_Admin_URI_START plus AdminMQ_URI_SUFFIX, so the three constants below must
	 * stay consistent with these two URIs.
	 */
	public static final String BO_XML_MQ_URI = "mcd://xml";

	public static final String BO_MQ_Admin_URI_START = "mcd://";

	/**
	 * Appending this to BO_MQ_Admin_URI_START yields BO_MQ_URI.
	 */
	public static final String BO_MQ_URI_SUFFIX = "mrm";
	public static final String AdminMQ_URI_SUFFIX = "xml";

	/** Subsystem tags for use with messageHandler */
	public static final String LOGSUBSYSTEM = "LOGGING";
	/**
	 * This is paired with LOGSUBSYSTEM as a subsystem tag for the message handler.
	 */
	public static final String TRACESUBSYSTEM = "TRACING";

	/** Tracing level for controller */
	public static final String CONTROLLER_TRACE_LEVEL = "ControllerTraceLevel";

	/** Store and forward mode for controller */
	public static final String CONTROLLER_STORE_AND_FORWARD_MODE = "ControllerStoreAndForwardMode";

	public static final String WAIT_FOR_AGENT = "WaitForAgent";

	/** Log File */
	public static final String LOGFILE = "LOG_FILE";

	/** Trace File */
	public static final String TRACEFILE = "TRACE_FILE";

	/* RETURN VALUE CODES */

	/** Return code for a failed operation. */
	public static final int ERROR_EXIT = -1;

	/** A request is successfully handled. */
	public static final int NORMAL_EXIT = 0;

	/** Connector Status */

	/** Active */
	public static final String ACTIVE_STRING = "active";

	/** Paused */
	public static final String PAUSED_STRING = "paused";

	/** Inactive */
	public static final String INACTIVE_STRING = "inactive";

	/** Connected */
	public static final String CONNECTED_STRING = "connected";

	/** Disconnected */
	public static final String DISCONNECTED_STRING = "disconnected";

	/** Recovering */
	public static final String RECOVERING_STRING = "recovering";

	/** Version miscompare */
	public static final int VERSION_MISMATCH = 3;

	/* CONTROLLER POLLING FLAGS */

	/** Use Keyboard polling */
	public static final String KEY_POLL = "key";

	/** No polling */
	public static final String NO_POLL = "no";

	/** Read Keyboard polling */
	public static final String READ_KEYBOARD_POLL = "ReadKeyboard";

	/**
	 * This has the same value, 3, as VERSION_MISMATCH and OP_SUSPEND. The groups are separate, so
	 * values from different groups must not be compared.
	 */
	public static final int HTTP = 3;

	/**
	 * This is read from the system property once, when the interface is initialized. The spelling
	 * is part of the name that other code refers to.
	 */
	public static final String FILE_SEPERATOR = java.lang.System.getProperty("file.separator");

	/**
	 * Operations that can be delivered to the application-facing connector.
	 */
	public static final short OP_INITDONE = 0;

	/**
	 * Operation codes run consecutively from 0 to 10 and fit in a short.
	 */
	public static final short OP_ACTIVATE = 1;

	public static final short OP_DEACTIVATE = 2;

	public static final short OP_SUSPEND = 3;

	public static final short OP_RESUME = 4;

	public static final short OP_SHUTDOWN = 5;

	public static final short OP_POST_NEW_SUB = 6;

	public static final short OP_POST_UPD_SUB = 7;

	public static final short OP_CANCEL_SUB = 8;

	public static final short OP_UPD_CFG_PROP = 9;

	/**
	 * This is the last code. Unlike codes 0 through 9, it has no matching name string below.
	 */
	public static final short OP_GETPERFMONITORS = 10;

	/**
	 * Names of the operations that can be delivered to the application-facing
	 * connector.
	 */
	public static final String OP_INITDONE_STR = "initdone";

	/**
	 * The names are lowercase, so a lookup by exact match must use these texts as written.
	 */
	public static final String OP_ACTIVATE_STR = "activate";

	public static final String OP_DEACTIVATE_STR = "deactivate";

	public static final String OP_SUSPEND_STR = "suspend";

	public static final String OP_RESUME_STR = "resume";

	public static final String OP_SHUTDOWN_STR = "shutdown";

	public static final String OP_POST_NEW_SUB_STR = "post new subscription";

	public static final String OP_POST_UPD_SUB_STR = "update subscription";

	public static final String OP_CANCEL_SUB_STR = "cancel subscription";

	public static final String OP_UPD_CFG_PROP_STR = "update config. property";

}
