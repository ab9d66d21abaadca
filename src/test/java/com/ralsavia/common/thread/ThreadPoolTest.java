/*
 * Tests ThreadPool: units given to runHandler run on threads named from the pool id, the pool adds
 * threads while units block, a configured listener class gets a fresh instance for each thread,
 * and a unit that throws does not stop later units. Each test starts its own pool and shuts it
 * down.
 */
package com.ralsavia.common.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThreadPoolTest {

	/** Each instance records the calls it heard, in order. */
	public static class Recorder implements ThreadPoolListener {
		/**
		 * Static and never cleared, so the count of three below holds only while no other test
		 * builds a Recorder.
		 */
		static final List<Recorder> INSTANCES = new CopyOnWriteArrayList<Recorder>();

		final List<String> heard = new CopyOnWriteArrayList<String>();

		public Recorder() {
			INSTANCES.add(this);
		}

		public void threadStart(ThreadPool tp, Runnable r) {
			heard.add("start");
		}

		public void threadEnd(ThreadPool tp, Runnable r) {
			heard.add("end");
		}

		public void threadActive(ThreadPool tp, Runnable r) {
			heard.add("active");
		}

		public void threadWait(ThreadPool tp, Runnable r) {
			heard.add("wait");
		}
	}

	@Test
	public void testUnitsRunOnNamedThreadsAndPoolGrowsToMaximum() throws Exception {
		ThreadPool pool = new ThreadPool(new ThreadParameter("tp", "true", "10", "2", "5"));
		pool.start();
		final Set<String> names = ConcurrentHashMap.newKeySet();
		final CountDownLatch started = new CountDownLatch(10);
		final CountDownLatch release = new CountDownLatch(1);
		for (int i = 0; i < 10; i++) {
			// Each unit blocks on release, so ten units running at once need ten threads, shown by
			// ten distinct names.
			pool.runHandler(() -> {
				names.add(Thread.currentThread().getName());
				started.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
				}
			});
		}
		assertTrue(started.await(5, TimeUnit.SECONDS));
		release.countDown();
		assertEquals(10, names.size());
		for (String name : names) {
			// Thread names are built from the pool id "tp".
			assertTrue(name, name.startsWith("tp-thread-"));
		}
		pool.shutdown();
		try {
			// runHandler after shutdown must throw.
			pool.runHandler(() -> {
			});
			fail();
		} catch (Exception e) {
		}
	}

	@Test
	public void testEachThreadGetsItsOwnListener() throws Exception {
		ThreadPool pool = new ThreadPool(new ThreadParameter("lp", "true", "10", "2", "5", new Recorder()));
		pool.start();
		CountDownLatch ran = new CountDownLatch(1);
		pool.runHandler(ran::countDown);
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		// The pauses let the idle thread report wait and let shutdown reach every thread's end
		// event before the recorders are read.
		Thread.sleep(300);
		pool.shutdown();
		Thread.sleep(300);
		// The configured instance plus one for each of the two threads made at start.
		assertEquals(3, Recorder.INSTANCES.size());
		int running = 0;
		// Index 0 is the instance passed in the parameter and is skipped; of the two thread
		// instances, exactly one ran the unit and heard start, active and wait in that order.
		for (Recorder recorder : Recorder.INSTANCES.subList(1, 3)) {
			List<String> heard = recorder.heard;
			assertEquals("start", heard.get(0));
			assertEquals("end", heard.get(heard.size() - 1));
			if (heard.contains("wait")) {
				assertEquals("[start, active, wait]", heard.subList(0, 3).toString());
				running++;
			}
		}
		assertEquals(1, running);
	}

	@Test(timeout = 5000)
	public void testDefaultParameterWithNoMinimumStillRunsUnits() throws Exception {
		// Default parameters give no minimum thread count, yet a unit must still run within two
		// seconds.
		ThreadPool pool = new ThreadPool(new ThreadParameter());
		pool.start();
		CountDownLatch ran = new CountDownLatch(1);
		pool.runHandler(ran::countDown);
		assertTrue(ran.await(2, TimeUnit.SECONDS));
		pool.shutdown();
	}

	@Test(expected = IllegalArgumentException.class)
	public void testParameterRefusesCountsThatAreNotWholeNumbers() {
		// "2.5" is not a whole number, so the constructor throws.
		new ThreadParameter("p", "true", "10", "2.5", "5");
	}

	@Test
	public void testUnitsAfterOneThatThrowsAllRun() throws Exception {
		ThreadPool pool = new ThreadPool();
		pool.start();
		pool.runHandler(() -> {
			throw new IllegalStateException("unit fails");
		});
		// Gives the failing unit time to run before more units are queued; each of the four after
		// it must still run within two seconds.
		Thread.sleep(300);
		for (int i = 0; i < 4; i++) {
			CountDownLatch ran = new CountDownLatch(1);
			pool.runHandler(ran::countDown);
			assertTrue("unit " + i, ran.await(2, TimeUnit.SECONDS));
		}
		pool.shutdown();
	}
}
