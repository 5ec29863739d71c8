/*
 * Checks that generateMsg fills the numbered text with its parameters in order, keeps the number
 * and the severity, and shows the number and parameters when there is no text for that number.
 */
package PrineVel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

public class CxMsgFormatTest
{
	@Test
	public void parametersFillTheNumberedText()
	{
		CxMsgFormat f = new CxMsgFormat();
		Vector v = new Vector();
		v.addElement("admin");
		v.addElement("bad password");
		// The Vector's elements fill the message's placeholders in order: user name first, then
		// reason.
		CxExceptionObject o = f.generateMsg(81094, 6, v);
		assertEquals("Login of user admin failed: bad password", o.getMsg());
		assertEquals(81094, o.getMsgNumber());
		assertEquals(6, o.getSeverity());
		CxVector w = new CxVector();
		w.addElement("OrderConnector");
		w.addElement(Integer.valueOf(7));
		// A CxVector's elements come first, the Integer shown as 7, and the trailing argument
		// "gone" fills the last placeholder.
		assertEquals("Cannot read the WIP event of connector OrderConnector, queue index 7: gone",
				f.generateMsg(1713, 8, w, "gone").getMsg());
		// a number the message file lacks still shows its number and parameters
		assertEquals("Message 99999: a, b", f.generateMsg(99999, 6, "a", "b").getMsg());
	}
}
