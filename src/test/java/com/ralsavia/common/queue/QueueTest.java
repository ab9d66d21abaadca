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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

	private static MemoryQueue memoryQueue() {
		return new MemoryQueue() {
			public void setConfiguration(Map<String, String> confMap) {
			}
		};
	}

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
		queue.clean(list -> list.remove("a"));
		assertEquals(1, queue.getLength());
		assertEquals("b", queue.get());
	}

	@Test
	public void testPutOutsideRunAndSecondInitializeFail() throws Exception {
		MemoryQueue queue = memoryQueue();
		assertPutFails(queue);
		queue.initialize();
		try {
			queue.initialize();
			fail();
		} catch (QueueException e) {
		}
		queue.put("a");
		queue.shut();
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
		assertEquals("[Ainit, Binit, Aput, Bput, Afull, Bfull, Aget, Bget, Aclean, Bclean, Ashut, Bshut]", heard.toString());
	}

	@Test
	public void testFileQueueWritesOnShutAndRestoresOnInitialize() throws Exception {
		Map<String, String> config = configuration();
		FileQueue queue = fileQueue(config);
		queue.initialize();
		queue.put(Item.of("a", "1"));
		queue.put(Item.of("b&<c>", "2"));
		queue.shut();
		File file = new File(config.get("fileName"));
		assertTrue(file.exists());

		FileQueue restored = fileQueue(config);
		restored.initialize();
		assertFalse(file.exists());
		assertEquals(2, restored.getLength());
		assertEquals("a1b&<c>2", names(restored));
	}

	@Test(expected = QueueException.class)
	public void testFileQueueWithoutConfigurationFails() throws Exception {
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
		for (int i = 0; i < 100 && !first.exists(); i++) {
			Thread.sleep(20);
		}
		Thread.sleep(300);
		queue.stopFileSnapshot();
		Thread.sleep(300);

		FileQueue restored = fileQueue(config);
		restored.initialize();
		assertEquals("a1b2", names(restored));
	}
}
