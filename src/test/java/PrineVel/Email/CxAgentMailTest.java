/*
 * Drives mail notifications through a running server, where each mail becomes an event for the
 * mail collaboration. start() stops that collaboration so the deliveries stay in the WIP database,
 * and taken() reads them back as subject and recipient pairs. Subjects are the given description,
 * a default text or the message type and number, each followed by the server name, and requests
 * without recipients go to the configured list. It also checks that nothing is mailed without the
 * mail collaboration or the engine, and how the recipient list and subject are built.
 */
package PrineVel.Email;

import static org.junit.jupiter.api.Assertions.*;

import Collaboration.CollaborationManager;
import PrineVel.*;
import PrineVel.PersistentServices.PersistentObject;
import PrineVel.WIPServices.WIPKey;
import PrineVel.WIPServices.WIPTran;
import Server.Engine;
import Server.ServerFixture;
import java.nio.file.*;
import java.util.Vector;
import org.junit.jupiter.api.Test;

public class CxAgentMailTest
{
	/**
	 * Highest queue index taken() has read so far; being static, each call returns only deliveries
	 * stored after the previous call, across tests in one JVM.
	 */
	static int last;

	// the mail deliveries stored in the WIP database (one for the JVM) since the last call: "subject>recipient;" each
	static String taken() throws Exception
	{
		String s = "";
		// Rows come back in ascending index order, so last ends at the highest index read and the
		// next call skips these rows.
		for (Object r : PersistentObject.query(null, "SELECT QUEUE_INDEX FROM CxWIPObjects WHERE CONNECTOR_NAME = 'EmailCollaboration' AND QUEUE_INDEX > ? ORDER BY QUEUE_INDEX", new Object[] { last }))
		{
			// The assignment inside the key both advances last and builds the key of this row's
			// stored business object.
			BusinessObject bo = new WIPTran().getBusinessObject(new WIPKey("EmailCollaboration", last = ((Number) ((Object[]) r)[0]).intValue(), null));
			s += bo.getAttrValue("MessageSubject") + ">" + bo.getAttrValue("RecipientName") + ";";
		}
		return s;
	}

	// the mail collaboration is stopped: its deliveries wait in the WIP database
	static Engine start(String name) throws Exception
	{
		ServerFixture.newHome();
		Engine e = ServerFixture.start(name);
		// Stopping the collaboration keeps it from processing its events, so taken() can see them
		// still stored.
		e.getCollaboration("EmailCollaboration").stop(false);
		return e;
	}

	@Test
	public void loggedErrorMailsEachRecipient() throws Exception
	{
		Engine e = start("ICS");
		CollaborationManager c = e.getCollaboration("EmailCollaboration");
		ServerFixture.dropMessage("ORDER.IN", "m1", "");
		// Waits up to 100 × 100 ms = 10 s for the two error mails, one per configured recipient,
		// to reach the collaboration.
		for (int i = 0; i < 100 && c.getCurrentEvents() < 2; i++)
			Thread.sleep(100);
		assertEquals("Fatal 9044(Server:  ICS)>admin@example.com;Fatal 9044(Server:  ICS)>operator@example.com;", taken());
		CxContext.log.logMsg(CxContext.msgs.generateMsg(9044, 8, "C", "x"));
		// Restarting lets the collaboration process the stored deliveries; the first check waits
		// up to 5 s, and the second expects its entry to be there already.
		c.start();
		assertTrue(ServerFixture.logContains("processed EmailNotification Create EmailNotification[RecipientName=operator@example.com]", 5000));
		assertTrue(ServerFixture.logContains("EmailNotification[RecipientName=admin@example.com]", 1));
		ServerFixture.stop(e);
	}

	@Test
	public void eachFormDeliversToTheRecipientsItNames() throws Exception
	{
		Engine e = start("S1");
		CxAgentMail m = new CxAgentMail();
		Vector v = new Vector();
		v.add("a@x");
		v.add("b@x");
		// Five overloads follow: a vector of recipients, one recipient with a description, one
		// recipient only, a message with a recipient, and no recipient, which mails every
		// configured recipient.
		m.sendEmailNotification("t", "D", v);
		m.sendEmailNotification("t", "D", "c@x");
		m.sendEmailNotification("t", "d@x");
		m.sendEmailNotification(CxContext.msgs.generateMsg(77, CxMsgFormat.WARNING, "C", "x"), "t", "e@x");
		m.sendEmailNotification("t");
		// The description is the subject when given, otherwise "Server notification"; a message
		// gives its type and number; every subject ends with the server name in parentheses.
		assertEquals("D(Server:  S1)>a@x;D(Server:  S1)>b@x;D(Server:  S1)>c@x;Server notification(Server:  S1)>d@x;"
				+ "Warning 77(Server:  S1)>e@x;Server notification(Server:  S1)>admin@example.com;"
				+ "Server notification(Server:  S1)>operator@example.com;", taken());
		ServerFixture.stop(e);
	}

	@Test
	public void withoutEmailCollaborationOrEngineNothingIsSent() throws Exception
	{
		// Renames the mail collaboration in the config so the server runs without one.
		ServerFixture.newHome("<cw:collaboration name=\"EmailCollaboration\">", "<cw:collaboration name=\"Other\">");
		Engine e = ServerFixture.start("ICS");
		ServerFixture.dropMessage("ORDER.IN", "m1", "");
		// Warning 76 is logged when an error would be mailed but there is no mail collaboration.
		assertTrue(ServerFixture.logContains("Warning 76 ", 10000));
		ServerFixture.stop(e);
		// With no engine set, sending must log no second 76; the split count proves the log holds
		// exactly one.
		EngineGlobals.setEngine(null);
		new CxAgentMail().sendEmailNotification("t");
		Path log = ServerFixture.home.toPath().resolve("InterchangeSystem.log");
		assertEquals(1, new String(Files.readAllBytes(log)).split(" 76 ").length - 1);
	}

	@Test
	public void recipientListAndSubject() throws Exception
	{
		// The second recipient list has blanks and padding; the expected result shows entries are
		// trimmed and empty ones dropped.
		ServerFixture.newHome("admin@example.com,operator@example.com", " a@x, ,b@x ,");
		CxContext.init();
		CxBaseEmail b = new CxBaseEmail();
		Vector v = new Vector();
		// Mailing is off until setEmailFlag(true), so no list is built; after that a null subject
		// still yields false.
		assertFalse(b.createEmailRecipientList("s", v));
		b.setEmailFlag(true);
		assertFalse(b.createEmailRecipientList(null, v));
		assertTrue(b.createEmailRecipientList("s", v));
		assertEquals("[a@x, b@x]", v.toString());
		assertEquals("Error 9044", b.createEmailSubject(CxContext.msgs.generateMsg(9044, CxMsgFormat.ERROR, "C", "x")));
		assertNull(b.createEmailSubject(null));
		// A list made only of blanks gives no recipients, so false.
		ServerFixture.newHome("admin@example.com,operator@example.com", " , ");
		CxContext.init();
		assertFalse(b.createEmailRecipientList("s", v = new Vector()));
	}
}
