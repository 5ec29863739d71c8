package PrineVel.Messaging.MQSeries;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.jupiter.api.Assertions.*;

import PrineVel.Exceptions.CxLockRequestorShutdownException;

import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

public class LockManagerTest
{
	LockManager lm = new LockManager("C", 0);

	LockRequestor request(int key) throws Exception
	{
		LockRequestor r = new LockRequestor(null, "C", 0, "r" + key);
		r.m_WIPContext.m_EventSeqKey = key;
		lm.requestLock(r);
		return r;
	}

	static FutureTask<Boolean> owner(LockRequestor r)
	{
		FutureTask<Boolean> t = new FutureTask<>(() -> r.isLockOwner(true));
		new Thread(t).start();
		return t;
	}

	static void waits(FutureTask<Boolean> t)
	{
		assertThrows(TimeoutException.class, () -> t.get(200, MILLISECONDS));
	}

	@Test
	public void equalKeysAreOwnedInRequestOrder() throws Exception
	{
		LockRequestor a = request(1), b = request(1), c = request(2), d = request(1);
		FutureTask<Boolean> fb = owner(b), fc = owner(c), fd = owner(d);
		// a's key is not known yet, so every keyed request after it waits
		waits(fc);
		assertTrue(a.isLockOwner(true));
		assertTrue(fc.get(1000, MILLISECONDS));
		waits(fb);
		assertEquals(Arrays.asList(b, d), lm.getRequestSet(a));
		lm.releaseLock(a);
		assertTrue(fb.get(1000, MILLISECONDS));
		waits(fd);
		// the owner takes the events that wait for its key; their requestors do not own them
		assertEquals(Arrays.asList(d), lm.getRequestSet(b));
		d.wakeup();
		assertFalse(fd.get(1000, MILLISECONDS));
		// an untyped message does not wait
		assertTrue(request(1).isLockOwner(false));
		// shutdown ends the waits and refuses new requests
		FutureTask<Boolean> fe = owner(request(2));
		waits(fe);
		lm.shutdown();
		assertInstanceOf(InterruptedException.class, assertThrows(ExecutionException.class, fe::get).getCause());
		assertThrows(CxLockRequestorShutdownException.class, () -> request(3));
	}
}
