/*
 * Tests the queues: a MemoryQueue for order, length limit, cleaning, life-cycle rules, listener
 * events and overlapping puts, and a FileQueue that writes its items to an XML file on shut and
 * reads them back on initialize, with timed snapshot files as a second source. Stored objects are
 * Item instances, and names() drains a queue to show what came back. File paths sit under a JUnit
 * temporary folder, so each test starts with no files.
 */
package com.ralsavia.common.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralsavia.common.event.OX2JEvent;
import com.ralsavia.common.queue.file.FileInitQueueImpl;
import com.ralsavia.common.queue.file.FileQueue;
import com.ralsavia.common.queue.file.FileShutQueueImpl;
import com.ralsavia.common.queue.memory.MemoryQueue;
import com.ralsavia.common.util.xml.JdomParseUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QueueTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A queued object, written out by its outX getters and filled back by its setX setters. */
	public static class Item {
		private String name;
		private String count;

		public static Item of(String name, String count) {
			Item item = new Item();
			item.setName(name);
			item.setCount(count);
			return item;
		}

		public String outName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String outCount() {
			return count;
		}

		public void setCount(String count) {
			this.count = count;
		}
	}

	/**
	 * Overrides setConfiguration with an empty body so the queue can be used without a
	 * configuration map.
	 */
	private static MemoryQueue memoryQueue() {
		return new MemoryQueue() {
			public void setConfiguration(Map<String, String> confMap) {
			}
		};
	}

	/**
	 * Points the file queue at data/items.xml inside the temporary folder, and names Item as the
	 * stored class along with the file-based init and shut implementations.
	 */
	private Map<String, String> configuration() {
		Map<String, String> config = new HashMap<String, String>();
		config.put("id", "items");
		config.put("fileName", new File(folder.getRoot(), "data/items.xml").getPath());
		config.put("object", Item.class.getName());
		config.put("initQueue", FileInitQueueImpl.class.getName());
		config.put("shutQueue", FileShutQueueImpl.class.getName());
		return config;
	}

	private static FileQueue fileQueue(Map<String, String> config) {
		FileQueue queue = new FileQueue("items") {
		};
		queue.setConfiguration(config);
		return queue;
	}

	/**
	 * Drains the queue with get() until it returns null, appending each item's name and then its
	 * count; items a/1 and b/2 give "a1b2".
	 */
	private static String names(BaseQueue queue) {
		StringBuilder names = new StringBuilder();
		for (Object item = queue.get(); item != null; item = queue.get()) {
			names.append(((Item) item).outName()).append(((Item) item).outCount());
		}
		return names.toString();
	}

	@Test
	public void testMemoryQueueFirstInFirstOutAndFull() throws Exception {
		MemoryQueue queue = memoryQueue();
		queue.initialize();
		queue.setMaxLength(2);
		queue.put("a");
		queue.put("b");
		// A put beyond the maximum length is dropped without an exception: "c" never enters, and
		// the queue holds two items.
		queue.put("c");
		assertEquals(2, queue.getLength());
		assertEquals("a", queue.get());
		assertEquals("b", queue.get());
		assertNull(queue.get());
	}

	@Test
	public void testCleanKeepsWhatTheHandlerLeaves() throws Exception {
		MemoryQueue queue = memoryQueue();
		queue.initialize();
		queue.put("a");
		queue.put("b");
		// The handler receives the queued items as a list; whatever it leaves in the list stays
		// queued.
		queue.clean(list -> list.remove("a"));
		assertEquals(1, queue.getLength());
		assertEquals("b", queue.get());
	}

	@Test
	public void testPutOutsideRunAndSecondInitializeFail() throws Exception {
		MemoryQueue queue = memoryQueue();
		// put is refused before initialize and after shut, and initialize is refused a second
		// time.
		assertPutFails(queue);
		queue.initialize();
		try {
			queue.initialize();
			fail();
		} catch (QueueException e) {
		}
		queue.put("a");
		queue.shut();
		// After shut, get returns null even though "a" was put.
		assertNull(queue.get());
		assertPutFails(queue);
	}

	private static void assertPutFails(BaseQueue queue) {
		try {
			queue.put("x");
			fail();
		} catch (QueueException e) {
		}
	}

	private static QueueListener listener(final String name, final List<String> heard) {
		return new QueueListener() {
			public void queuePut(OX2JEvent e) {
				heard.add(name + "put");
			}

			public void queueget(OX2JEvent e) {
				heard.add(name + "get");
			}

			public void queueIsFull(OX2JEvent e) {
				heard.add(name + "full");
			}

			public void queueShut(OX2JEvent e) {
				heard.add(name + "shut");
			}

			public void queueClean(OX2JEvent e) {
				heard.add(name + "clean");
			}

			public void queueInit(OX2JEvent e) {
				heard.add(name + "init");
			}
		};
	}

	@Test
	public void testEachListenerHearsEachEvent() throws Exception {
		List<String> heard = new ArrayList<String>();
		MemoryQueue queue = memoryQueue();
		queue.addQueueListener(listener("A", heard));
		queue.addQueueListener(listener("B", heard));
		queue.setMaxLength(1);
		queue.initialize();
		queue.put("a");
		queue.put("b");
		queue.get();
		queue.clean(list -> list.clear());
		queue.shut();
		// Each event reaches A and then B, in the order the listeners were added, and init is
		// heard because both were added before initialize; the second put on a queue of length one
		// is heard only as full, with no put event.
		assertEquals("[Ainit, Binit, Aput, Bput, Afull, Bfull, Aget, Bget, Aclean, Bclean, Ashut, Bshut]", heard.toString());
	}

	@Test
	public void testFileQueueWritesOnShutAndRestoresOnInitialize() throws Exception {
		Map<String, String> config = configuration();
		FileQueue queue = fileQueue(config);
		queue.initialize();
		// A non-ASCII name and a name with XML markup characters check that both survive writing
		// and reading the file.
		queue.put(Item.of("数据", "1"));
		queue.put(Item.of("b&<c>", "2"));
		queue.shut();
		File file = new File(config.get("fileName"));
		assertTrue(file.exists());
		// Read as its XML declaration says.
		assertTrue(new JdomParseUtils().getRootElement(file).getValue().contains("数据"));

		FileQueue restored = fileQueue(config);
		restored.initialize();
		// Initialize consumes the file, which is deleted once the items are read back.
		assertFalse(file.exists());
		assertEquals(2, restored.getLength());
		assertEquals("数据1b&<c>2", names(restored));
	}

	@Test
	public void testConcurrentPutsKeepMaxLength() throws Exception {
		// The put event is heard slowly, so the second put comes while the first is under way.
		final MemoryQueue queue = memoryQueue();
		queue.addQueueListener(listener("", new CopyOnWriteArrayList<String>() {
			public boolean add(String heard) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				return super.add(heard);
			}
		}));
		queue.setMaxLength(1);
		queue.initialize();
		Thread other = new Thread(() -> {
			try {
				queue.put("a");
			} catch (QueueException e) {
			}
		});
		other.start();
		// Gives the other thread's put a head start, so it is still inside the slow listener when
		// this put begins.
		Thread.sleep(50);
		queue.put("b");
		other.join();
		// Only one item is queued, although both puts overlapped under a maximum length of one.
		assertEquals(1, queue.getLength());
	}

	@Test
	public void testFailedWritesKeepTheItemsAndSnapshotsWait() throws Exception {
		final AtomicInteger snapshots = new AtomicInteger();
		FileQueue queue = new FileQueue("items") {
			// Counts calls so the test can see how often snapshots are taken.
			public synchronized Vector<Object> snapshot() {
				snapshots.incrementAndGet();
				return super.snapshot();
			}
		};
		queue.setConfiguration(configuration());
		queue.startFileSnapshot(200, 3);
		queue.initialize();
		// A String has no outName getter, so writing fails after the first item.
		queue.put(Item.of("a", "1"));
		queue.put("x");
		Thread.sleep(1000);
		// The count is the failure message; fewer than ten in about a second is the bound this
		// test sets on snapshots while writes keep failing.
		assertTrue(String.valueOf(snapshots.get()), snapshots.get() < 10);
		try {
			// shut must fail because the String item cannot be written out.
			queue.shut();
			fail();
		} catch (QueueException e) {
		}
		queue.stopFileSnapshot();
		// Both items are still held after the failed shut, including the one that could not be
		// written.
		assertEquals(2, queue.snapshot().size());
	}

	@Test
	public void testSnapshotStoppedBeforeItRunsWritesNothing() throws Exception {
		Map<String, String> config = configuration();
		FileQueue queue = fileQueue(config);
		queue.startFileSnapshot(20, 3);
		queue.stopFileSnapshot();
		queue.initialize();
		queue.put(Item.of("a", "1"));
		Thread.sleep(300);
		// Snapshots stopped before initialize write no snapshot file, even with an item queued for
		// 300 ms.
		assertFalse(new File(config.get("fileName") + "_1.snapshot").exists());
	}

	@Test(expected = QueueException.class)
	public void testFileQueueWithoutConfigurationFails() throws Exception {
		// No configuration was set, so initialize throws QueueException.
		new FileQueue("none") {
		}.initialize();
	}

	@Test
	public void testSnapshotRestoresWhenFileIsMissing() throws Exception {
		Map<String, String> config = configuration();
		FileQueue queue = fileQueue(config);
		queue.startFileSnapshot(20, 3);
		queue.initialize();
		queue.put(Item.of("a", "1"));
		queue.put(Item.of("b", "2"));
		File first = new File(config.get("fileName") + "_1.snapshot");
		// Waits at most 100 times 20 ms (2 s) for the first snapshot file, then longer so that
		// later snapshots can be taken before stopping.
		for (int i = 0; i < 100 && !first.exists(); i++) {
			Thread.sleep(20);
		}
		Thread.sleep(300);
		queue.stopFileSnapshot();
		Thread.sleep(300);

		FileQueue restored = fileQueue(config);
		// This queue was never shut, so no data file was written, and initialize restores both
		// items from the snapshot files.
		restored.initialize();
		assertEquals("a1b2", names(restored));
	}
}
