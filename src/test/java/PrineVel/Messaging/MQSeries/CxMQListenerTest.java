/*
 * Runs a server whose input queue is a directory of files under the fixture home, drops messages
 * into it, and checks the log, the WIP tables and the queue directory. It covers typed, untyped
 * and unreadable messages, per-key ordering with several lock requestors, and requestor counts
 * that follow ListenerConcurrency through suspend, resume and shutdown. It also covers optimized
 * WIP events recovered by message id after a restart, and a failed store that writes one FFDC dump
 * and stops the server. Each test starts its engine through start(), and the AfterEach hook stops
 * whatever is still running.
 */
package PrineVel.Messaging.MQSeries;

import static org.junit.jupiter.api.Assertions.*;

import Connector.BusObjManager;
import PrineVel.Messaging.DataCommSession;
import PrineVel.PersistentServices.PersistentObject;
import Server.Engine;
import Server.ServerFixture;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

public class CxMQListenerTest
{
	/**
	 * Engine of the current test; stop() clears it so a test that already stopped it, or started a
	 * new one, is handled once.
	 */
	static Engine engine;

	// a server on a new home: the sample config with a 1 s wait interval, edited by (old, new) pairs
	static void start(String... cfg) throws Exception
	{
		// Appends one more (old, new) pair after the caller's; e.g. start("a", "b") edits the
		// config with a→b and then changes the 5 s wait interval to 1 s.
		String[] r = Arrays.copyOf(cfg, cfg.length + 2);
		r[cfg.length] = "<cw:WAIT_INTERVAL>5";
		r[cfg.length + 1] = "<cw:WAIT_INTERVAL>1";
		ServerFixture.newHome(r);
		engine = ServerFixture.start("ICS");
	}

	@AfterEach
	void stop()
	{
		if (engine != null)
			ServerFixture.stop(engine);
		engine = null;
	}

	static File send(String file, String header, String body) throws Exception
	{
		// The message file starts with a CxMsgHeader line holding the given header text, a number
		// and a magic id in these tests.
		return ServerFixture.dropMessage("ORDER.IN", file, "CxMsgHeader " + header + "\n" + body);
	}

	static String order(String verb, Object id)
	{
		// order("Create", 1) gives a string message for an Order with verb Create and OrderId=1.
		return "StringMessage 1\nOrder\n" + verb + "\nOrderId=" + id + "\n";
	}

	static String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	static String log() throws Exception
	{
		return read(new File(ServerFixture.home, "InterchangeSystem.log"));
	}

	static File queue()
	{
		// Each queued message is a file here, so an empty listing means the listener removed every
		// message.
		return new File(ServerFixture.home, "mq/QM1/ORDER.IN");
	}

	static void until(Callable<Boolean> c, String what) throws Exception
	{
		// Polls every 100 ms for up to 10 s and fails with the whole log so the cause is visible.
		for (long end = System.currentTimeMillis() + 10000; !c.call(); Thread.sleep(100))
			if (System.currentTimeMillis() > end)
				fail(what + "\n" + log());
	}

	static int wipRows(String where) throws Exception
	{
		return PersistentObject.count(null, "SELECT COUNT(*) FROM CxWIPObjects" + where, new Object[0]);
	}

	static long requestors()
	{
		// Counts live threads whose names mark them as listener lock requestors.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().contains("_MQListenerThread_")).count();
	}

	@Test
	public void eachMessageTypeReachesTheConnector() throws Exception
	{
		start();
		send("1", "2 SubscriptionDelivery", order("Create", 1));
		send("2", "1 Ping", "hello there\n");
		send("3", "3 SubscriptionDelivery", order("Update", 3));
		send("4", "3 Other", "|Order|Delete|OrderId=4\n");
		// Written without the header line, so it is expected to arrive untyped with a null magic
		// id; the test waits for its log entry before reading the log once for the others.
		ServerFixture.dropMessage("ORDER.IN", "5", "no header\n");
		assertTrue(ServerFixture.logContains("received an untyped message (magic id null): no header", 5000), log());
		String log = log();
		for (String s : new String[] { "processed Order Create Order[OrderId=1]", "received an untyped message (magic id Ping): hello there",
				"processed Order Update Order[OrderId=3]", "processed Order Delete Order[OrderId=4]" })
			assertTrue(log.contains(s), s + "\n" + log);
		// a business object that can't be read stays on the queue until it is deleted by hand
		File bad = send("6", "2 SubscriptionDelivery", "StringMessage 1\nInvoice\nCreate\n");
		// There is no Invoice spec, so the message can't be converted; it stays on the queue, and
		// only after its file is deleted is message 7 processed.
		assertTrue(ServerFixture.logContains("Cannot get BusinessObject from AP Queue", 5000));
		assertTrue(bad.delete());
		send("7", "2 SubscriptionDelivery", order("Create", 7));
		assertTrue(ServerFixture.logContains("processed Order Create Order[OrderId=7]", 5000));
		// The queue is empty after message 7, so the unreadable message no longer blocks it.
		assertEquals(0, queue().list().length);
	}

	@Test
	public void lockRequestorsKeepKeyOrderAndFollowListenerConcurrency() throws Exception
	{
		// QUEUE WIP with three lock requestors, which the startup message must report.
		start("<cw:WIP_TYPE>SIMPLE", "<cw:WIP_TYPE>QUEUE", "<cw:ListenerConcurrency>1", "<cw:ListenerConcurrency>3");
		assertTrue(ServerFixture.logContains("9081 Connector OrderConnector now has 3 lock requestors.", 1000));
		for (int i = 10; i < 40; i++)
			send("m" + i, "2 SubscriptionDelivery", order("V" + i, i % 3));
		Pattern p = Pattern.compile("processed Order V(\\d+) Order\\[OrderId=(\\d)\\]");
		until(() -> p.matcher(log()).results().count() == 30, "30 events");
		Matcher m = p.matcher(log());
		int[] last = new int[3];
		// Per key the verb numbers must rise in log order; key 1, for example, must show V10, V13,
		// V16 and so on, while different keys may interleave.
		while (m.find())
		{
			int v = Integer.parseInt(m.group(1)), k = Integer.parseInt(m.group(2));
			assertTrue(v > last[k], "V" + v + " after V" + last[k]);
			last[k] = v;
		}
		// suspend and resume: the requestors follow the connector's ListenerConcurrency
		BusObjManager bom = engine.getConnector("OrderConnector");
		CxMQListener l = (CxMQListener) ((DataCommSession) bom.getSessionHdl()).getListener();
		// props is private, so reflection changes ListenerConcurrency on the live connector for
		// the next suspend and resume to pick up.
		Field f = BusObjManager.class.getDeclaredField("props");
		f.setAccessible(true);
		for (String n : new String[] { "1", "2" })
		{
			((Properties) f.get(bom)).setProperty("ListenerConcurrency", n);
			l.suspendListener();
			l.resumeListener();
			assertTrue(ServerFixture.logContains("now has " + n + " lock requestors.", 1000));
			// Old requestor threads end in the background, so the thread count is polled until it
			// matches.
			until(() -> requestors() == Integer.parseInt(n), n + " requestors");
		}
		stop();
		// Only log entries after shutdown starts count; the last setting was 2, so two requestor
		// stop messages are expected and no requestor thread is left.
		String log = log().substring(log().indexOf("is shutting down"));
		assertEquals(2, log.split("9089 Lock requestor OrderConnector_MQListenerThread_").length - 1, log);
		assertEquals(0, requestors());
	}

	@Test
	public void optimizedWIPLeavesTheEventOnTheQueueAndRecoversItByMessageId() throws Exception
	{
		// Optimized QUEUE WIP with two requestors and a 60 s listener time, so events are stored
		// but not delivered while the test checks them.
		start("<cw:WIP_TYPE>SIMPLE", "<cw:WIP_TYPE>QUEUE", "<cw:ListenerConcurrency>1", "<cw:ListenerConcurrency>2",
				"<cw:OPTIMIZED>false", "<cw:OPTIMIZED>true", "<cw:LISTENER_TIME>0", "<cw:LISTENER_TIME>60000");
		send("1", "2 SubscriptionDelivery", order("Create", 1));
		send("2", "2 SubscriptionDelivery", order("Create", 2));
		// stored as message contexts; the delivery waits for the listener time
		until(() -> wipRows(" WHERE BO_DATA IS NULL AND MSG_CONTEXT IS NOT NULL") == 2, "2 message contexts");
		assertEquals(2, queue().list().length);
		stop();
		// With message 2's file gone while the server is down, only order 1 is processed after the
		// restart, 1724 is logged, and in the end no WIP row or queue file is left.
		assertTrue(new File(queue(), "2").delete());
		engine = ServerFixture.start("ICS");
		assertTrue(ServerFixture.logContains("processed Order Create Order[OrderId=1]", 5000), log());
		assertTrue(log().contains("1724 Event of queue OrderConnector (connector OrderConnector, queue index "), log());
		until(() -> wipRows("") == 0 && queue().list().length == 0, "no event left");
	}

	@ParameterizedTest
	@ValueSource(strings = { "SIMPLE", "QUEUE" })
	public void storeFailureWritesFFDCAndShutsTheServerDown(String type) throws Exception
	{
		start("<cw:WIP_TYPE>SIMPLE", "<cw:WIP_TYPE>" + type);
		// the verb is too long for the WIP database
		send("1", "2 SubscriptionDelivery", order("V".repeat(90), 1));
		// The failed store must bring the server down within the 10 s polling window.
		until(() -> !engine.IserverUp(), "shutdown");
		File[] dumps = new File(ServerFixture.home, "ffdc").listFiles();
		// Exactly one dump; with QUEUE it must also list the lock manager and a lock requestor
		// among the dumped objects.
		assertEquals(1, dumps.length);
		String dump = read(dumps[0]);
		assertTrue(dump.matches("(?s)FFDC .*Problem Report:Cannot store the event of connector OrderConnector persistently: .*"
				+ "Object 0: .*CxMQListener.*Queue name: ORDER.IN.*Object 1: .*Connector OrderConnector, properties .*"
				+ (type.equals("QUEUE") ? "Lock manager OrderConnector.*Object 3: .*LockRequestor.*" : "")), dump);
	}
}
