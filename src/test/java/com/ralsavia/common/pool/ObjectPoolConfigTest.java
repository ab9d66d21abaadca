/*
 * Tests the object pool as built from an XML definition file. Before each test, load() writes two
 * pool definitions to conf/ox2j-objectpool.xml, loads them through OX2JObjectPoolConfig and
 * fetches the shared pool, and after each test unload() unloads the config and removes the file.
 * One pool hands out ArrayList objects and the other hands out Counter objects that report to
 * Recorder; the tests borrow, return, add and remove pools and read the per-pool status maps.
 */
package com.ralsavia.common.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralsavia.common.TestDatabase;
import com.ralsavia.common.exception.OX2JRuntimeException;
import com.ralsavia.common.pool.load.OX2JObjectPoolConfig;
import com.ralsavia.common.system.ComponentException;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ObjectPoolConfigTest {

	/**
	 * Counts reset() calls; the tests expect one per borrow, so the first borrow yields 1 and a
	 * borrow after a return yields 2.
	 */
	public static class Counter implements ResetObject {
		int resets;

		public void reset() {
			resets++;
		}
	}

	public static class Recorder implements ObjectPoolListener {
		/**
		 * Static because the config names the listener only by class, so the test cannot reach the
		 * pool's instance; a sorted set keeps toString in key order and folds repeated events
		 * together.
		 */
		static final Set<String> EVENTS = new ConcurrentSkipListSet<String>();

		public void statusChange(String id, boolean active, String opt, int numActive, int numIdle) {
			EVENTS.add(id + ":" + opt);
		}
	}

	/**
	 * The %s in the second pool's class attribute is filled by String.format: Counter in setup, or
	 * a class that cannot be loaded in the failure test.
	 */
	private static final String POOLS = "<Pools><Pool id=\"plain\" class=\"java.util.ArrayList\" initIdle=\"0\" maxIdle=\"2\"/>"
			+ "<Pool id=\"reset\" class=\"%s\" initIdle=\"1\" maxIdle=\"2\" listener=\"" + Recorder.class.getName()
			+ "\" description=\"重置对象\"/></Pools>";

	private final OX2JObjectPoolConfig config = new OX2JObjectPoolConfig();

	private OX2JObjectPool pool;

	@Before
	public void load() throws Exception {
		// Cleared before loading so that events from an earlier test's pool do not count here.
		Recorder.EVENTS.clear();
		TestDatabase.write("conf/ox2j-objectpool.xml", String.format(POOLS, Counter.class.getName()));
		config.load();
		pool = OX2JObjectPoolImpl.getOX2JObjectPool();
	}

	@After
	public void unload() throws Exception {
		config.unload();
		TestDatabase.write("conf/ox2j-objectpool.xml", "").delete();
	}

	@Test
	public void testObjectsByPoolIdWithResetOnBorrow() throws Exception {
		assertTrue(pool.getObject("plain") instanceof ArrayList);
		Counter counter = (Counter) pool.getObject("reset");
		assertEquals(1, counter.resets);
		pool.returnObject("reset", counter);
		// The returned Counter is the one handed out next, so an idle object is reused here
		// instead of a new one being made.
		assertSame(counter, pool.getObject("reset"));
		assertEquals(2, counter.resets);
		// An unknown pool id yields null, not an exception.
		assertNull(pool.getObject("nosuch"));
	}

	@Test(expected = ComponentException.class)
	public void testClassNotOnClassPathFailsLoad() throws Exception {
		// Overwrites the file that setup already loaded; loading again must fail because the class
		// cannot be found, and @After still unloads the first load.
		TestDatabase.write("conf/ox2j-objectpool.xml", String.format(POOLS, "com.example.NoSuchClass"));
		config.load();
	}

	@Test
	public void testListenerHearsMadeBorrowReturnAndClear() throws Exception {
		pool.returnObject("reset", pool.getObject("reset"));
		pool.removeObjectPoolFactory("reset");
		// Polls at most 100 times, 50 ms apart (about 5 s), until four distinct events have
		// arrived.
		for (int i = 0; i < 100 && Recorder.EVENTS.size() < 4; i++) {
			Thread.sleep(50);
		}
		// The sorted set prints in key order, so this holds whatever order the events arrived in.
		assertEquals("[reset:0, reset:1, reset:2, reset:3]", Recorder.EVENTS.toString());
	}

	@Test
	public void testFactoriesAddedAndRemovedAtRunTimeAndShut() throws Exception {
		pool.addObjectPoolFactory(new OX2JObjectFactory("run", ArrayList.class, 2, 0));
		pool.addObjectPoolFactory(new ResetObjectFactory("runReset", new Counter(), 2, 0));
		assertTrue(pool.getObject("run") instanceof ArrayList);
		assertEquals(1, ((Counter) pool.getObject("runReset")).resets);
		pool.removeObjectPoolFactory("run");
		assertNull(pool.getObject("run"));
		// After unload the static accessor throws, so any use of the pool needs a loaded config.
		config.unload();
		try {
			OX2JObjectPoolImpl.getOX2JObjectPool().getObject("plain");
			fail();
		} catch (OX2JRuntimeException e) {
		}
		// Reloaded so that the unload in @After has a loaded config to tear down.
		config.load();
	}

	@Test
	public void testShowStatusCountsEachPool() throws Exception {
		Object borrowed = pool.getObject("plain");
		// status() renders numActive/numIdle: with one object borrowed it gives 1/0, and after the
		// return it gives 0/1.
		assertEquals("1/0", status("plain"));
		pool.returnObject("plain", borrowed);
		assertEquals("0/1", status("plain"));
		// One status map for each of the two pools defined in the file.
		assertEquals(2, pool.showStatus().size());
	}

	/**
	 * Returns null when no status map has the given id.
	 */
	private String status(String id) {
		for (Map<String, String> status : pool.showStatus()) {
			if (id.equals(status.get("id"))) {
				return status.get("numActive") + "/" + status.get("numIdle");
			}
		}
		return null;
	}
}
