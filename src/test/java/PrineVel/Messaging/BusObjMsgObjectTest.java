package PrineVel.Messaging;

import static org.junit.jupiter.api.Assertions.*;

import PrineVel.BusinessObject;
import PrineVel.CxContext;
import PrineVel.Exceptions.BusObjSpecNameNotFoundException;
import PrineVel.ReturnStatusDescriptor;
import PrineVel.StringMessage;
import Server.ServerFixture;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class BusObjMsgObjectTest
{
	@BeforeAll
	static void init() throws Exception
	{
		ServerFixture.newHome();
		CxContext.init();
		BusinessObject.defineSpec("Order", new String[] { "OrderId", "Customer" }, new String[] { "OrderId" });
	}

	@Test
	public void serializeThenConvertStringToBO_JMSKeepsTheFields() throws Exception
	{
		BusinessObject bo = new BusObjMsgObject("StringMessage 1\nOrder\nCreate\nOrderId=1\nCustomer=A\\nB\\\\C", null).convertMsgObjtoBO();
		assertEquals("A\nB\\C", bo.getAttrValue("Customer"));
		BusObjMsgObject m = new BusObjMsgObject(bo.toStringMessage().toList(), "SubscriptionDelivery", "t1");
		m.setTranObj(true);
		m.setStatus(7);
		m.setReturnObj(new ReturnStatusDescriptor(new StringMessage("StringMessage 1\n3\nbad")));
		BusObjMsgObject r = BusObjMsgObject.convertStringToBO_JMS(m.serialize());
		assertEquals("SubscriptionDelivery t1 true 7 StringMessage 1\n3\nbad", r.getMagicId() + " " + r.getTag() + " " + r.isTranObj()
				+ " " + r.getStatus() + " " + r.getReturnObj().toStringMessage());
		assertTrue(bo.equals(r.convertMsgObjtoBO(), true, false, true, false));
		// a plain text message without a return descriptor; the status not set is 1000
		r = BusObjMsgObject.convertStringToBO_JMS(new BusObjMsgObject("text", "M", "x").serialize());
		assertEquals("text M x false 1000 null", r.getMsg() + " " + r.getMagicId() + " " + r.getTag() + " " + r.isTranObj() + " "
				+ r.getStatus() + " " + r.getReturnObj());
	}

	@Test
	public void convertStringToBOReadsAStringMessageElseTheDelimitedForm() throws Exception
	{
		String[] f = { "msg", "SubscriptionDelivery", "true", "5", "null", "tag", "Order", "Create", "OrderId=9" };
		StringMessage sm = new StringMessage();
		for (int i = 0; i < f.length; i++)
			sm.appendField(f[i]);
		for (String text : new String[] { sm.toString(), String.join("\u0006", f) })
		{
			BusObjMsgObject m = BusObjMsgObject.convertStringToBO(text);
			assertEquals("msg SubscriptionDelivery tag true 5 null", m.getMsg() + " " + m.getMagicId() + " " + m.getTag() + " "
					+ m.isTranObj() + " " + m.getStatus() + " " + m.getReturnObj());
			// WIP object status 12: the persistent form is the fields after the tag
			assertEquals("msg", m.getPersistentWIPObject());
			m.setWIPObjectStatus(12);
			assertEquals("StringMessage 1\nOrder\nCreate\nOrderId=9", m.getPersistentWIPObject().toString());
		}
	}

	@Test
	public void businessObjectNamesLockObjectsAndIQEquals() throws Exception
	{
		BusObjMsgObject a = new BusObjMsgObject("StringMessage 1\nOrder\nCreate\nOrderId=1\nCustomer=A\n", "SubscriptionDelivery");
		BusObjMsgObject b = new BusObjMsgObject("|Order|Update|OrderId=1|Customer=B\n", "SubscriptionDelivery");
		BusObjMsgObject c = new BusObjMsgObject("StringMessage 1\nOrder\nCreate\nOrderId=2\n", "x");
		assertEquals("Order Update Order B", b.getBOName() + " " + b.getBOVerb() + " " + b.getBOBaseType() + " "
				+ b.convertMsgObjtoBO().getAttrValue("Customer"));
		// the lock object is a copy; lock objects with equal keys are equal whatever the verb and other values
		BusinessObject lock = a.getLockObject();
		a.convertMsgObjtoBO().setAttrValue("OrderId", "3");
		assertSame(lock, a.getLockObject());
		assertEquals("1", lock.getAttrValue("OrderId"));
		assertTrue(a.IQEquals(b) && b.IQEquals(a));
		assertFalse(a.IQEquals(c));
		BusObjMsgObject u = new BusObjMsgObject("StringMessage 1\nInvoice\nCreate\n", "x");
		assertThrows(BusObjSpecNameNotFoundException.class, u::convertMsgObjtoBO);
		assertNull(u.getLockObject());
		assertNull(u.getBOName());
	}
}
