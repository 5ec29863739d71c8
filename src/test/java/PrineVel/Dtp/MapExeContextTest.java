/*
 * Checks that a copied map execution context keeps every value set on the original, and that each
 * initiator constant maps to its description text. The copy keeps the locale captured when the
 * original was built and a snapshot of the request business object. The first test changes the JVM
 * default locale and puts it back after its assertions.
 */
package PrineVel.Dtp;

import static org.junit.jupiter.api.Assertions.*;

import PrineVel.BusinessObject;
import java.util.Locale;
import org.junit.jupiter.api.Test;

public class MapExeContextTest
{
	@Test
	public void copyHasItsOwnRequestObject() throws Exception
	{
		// Saved so the default can be restored at the end, because the test switches it to two
		// other locales.
		Locale def = Locale.getDefault();
		Locale.setDefault(Locale.JAPAN);
		BusinessObject.defineSpec("Order", new String[] { "OrderId" }, new String[] { "OrderId" });
		BusinessObject bo = new BusinessObject("Order");
		bo.setAttrValue("OrderId", "1");
		// The context is built while the default is JAPAN, and copyOf runs after the default
		// becomes ITALY, so the JAPAN check on the copy shows the locale is fixed when the context
		// is constructed.
		MapExeContext m = new MapExeContext();
		Locale.setDefault(Locale.ITALY);
		m.setOriginalRequestBO(bo);
		m.setInitiator(MapExeContext.CONSUME);
		m.setConnName("OrderConnector");
		m.setTraceLevel(3);
		m.setLLBPINBOUND();
		MapExeContext c = m.copyOf();
		// Changing the original business object after copyOf must not reach the copy, which still
		// reports OrderId 1.
		bo.setAttrValue("OrderId", "2");
		assertEquals(Locale.JAPAN, c.getLocale());
		assertEquals("1", c.getOriginalRequestBO().getContent().getAttrValue("OrderId"));
		assertEquals("CONSUME OrderConnector 3 true", c.getInitiator() + " " + c.getConnName() + " " + c.getTraceLevel() + " " + c.getLLBPINBOUND());
		// A context built now takes ITALY, confirming that the locale comes from the default in
		// force at construction.
		assertEquals(Locale.ITALY, new MapExeContext().getLocale());
		Locale.setDefault(def);
	}

	@Test
	public void initiatorDescriptions()
	{
		MapExeContext m = new MapExeContext();
		// EVENT_DELIVERY is expected to read as "Access Request", and both null and an unlisted
		// code read as "Unknown".
		String[] in = { MapExeContext.SERVICE_CALL_REQUEST, MapExeContext.SERVICE_CALL_RESPONSE, MapExeContext.SERVICE_CALL_FAILURE,
				MapExeContext.ACCESS_REQUEST, MapExeContext.ACCESS_RESPONSE, MapExeContext.EVENT_DELIVERY, null, "X" };
		String s = "";
		for (int i = 0; i < in.length; i++)
		{
			m.setInitiator(in[i]);
			s += m.getInitiatorDescription() + ";";
		}
		assertEquals("Service Call Request;Service Call Response;Service Call Failure;Access Request;Access Response;"
				+ "Access Request;Unknown;Unknown;", s);
	}
}
