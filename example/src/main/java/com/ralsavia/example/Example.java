/*
 * Runs each component once against in-memory H2 databases, in an order where every step depends on
 * the ones before it. First a direct JDBC connection creates the schema and seeds dictionary,
 * sequence and data-source rows. Then the pools are loaded, and the dictionary and sequences are
 * read through pool "app". An object is borrowed from the object pool, and three orders go through
 * a file queue and are read back by a second queue. Three tasks run on a thread pool before
 * everything is unloaded in reverse order.
 */
package com.ralsavia.example;

import com.ralsavia.common.dictionary.DictionaryFactory;
import com.ralsavia.common.jdbc.impl.JdbcTempletImpl;
import com.ralsavia.common.jdbc.load.DataSourceConfig;
import com.ralsavia.common.pool.OX2JObjectPool;
import com.ralsavia.common.pool.OX2JObjectPoolImpl;
import com.ralsavia.common.pool.load.OX2JObjectPoolConfig;
import com.ralsavia.common.queue.file.FileInitQueueImpl;
import com.ralsavia.common.queue.file.FileQueue;
import com.ralsavia.common.queue.file.FileShutQueueImpl;
import com.ralsavia.common.sequences.SequenceManager;
import com.ralsavia.common.thread.ThreadPool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

/**
 * The library used as a caller would: pools, dictionary, sequences, object pool, file queue and
 * thread pool over an embedded H2 database.
 */
public class Example {

	/** A queued object: FileQueue writes it through outNo and reads it back through setNo. */
	public static class Order {
		private String no;

		public String outNo() {
			return no;
		}

		public void setNo(String no) {
			this.no = no;
		}
	}

	public static void main(String[] args) throws Exception {
		// The database that conf/app-database.rsa points pool "app" at, with a few rows.
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:example;DB_CLOSE_DELAY=-1", "sa", "");
				Statement st = conn.createStatement()) {
			// The schema must exist before any insert below, since every insert targets one of its
			// tables.
			st.execute("RUNSCRIPT FROM 'classpath:ox2j-schema.sql'");
			st.execute("INSERT INTO TB_OX2J_DICTIONARYINDEX VALUES ('SEX', '0')");
			// The last value orders the items: M (1) is listed before F (2), as the dictionary
			// test checks.
			st.execute("INSERT INTO TB_OX2J_DICTIONARY VALUES ('SEX', 'M', '男', 'nan', '0', 1), ('SEX', 'F', '女', 'nv', '0', 2)");
			// One sequence row named ORDER; the three getNextValue calls further down all draw
			// from it.
			st.execute("INSERT INTO TB_OX2J_SEQUENCES VALUES ('ORDER', '订单号', 'string', 1000, 10, 1000000, 0, '0', '0', '%s%02d%07.0f%s', 'NO', '')");
			try (PreparedStatement ps = conn.prepareStatement("INSERT INTO TB_OX2J_DATASOURCE "
					+ "(DS_ALIAS, DS_DRIVER, DS_URL, DS_USER, DS_PASSWORD, DS_MAXCOUNT, DS_STATUS) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
				ps.setString(1, "biz");
				ps.setString(2, "org.h2.Driver");
				// Only URL, user and password are encoded; alias, driver, maximum count "3" and
				// status "1" are stored as plain text, and status "1" marks the row as active.
				ps.setString(3, encode("jdbc:h2:mem:biz;DB_CLOSE_DELAY=-1"));
				ps.setString(4, encode("sa"));
				ps.setString(5, encode(""));
				ps.setString(6, "3");
				ps.setString(7, "1");
				ps.executeUpdate();
			}
		}

		DataSourceConfig dataSources = new DataSourceConfig();
		// Registers the configured pools; every later lookup by alias, including "biz" whose row
		// was inserted above, needs this to have run first.
		dataSources.load();
		// Each call takes a connection from pool "biz", runs the query and closes the connection
		// again.
		System.out.println("pool biz: " + new JdbcTempletImpl().queryForList("SELECT 'ok' AS STATUS", "biz"));

		Properties prop = new Properties();
		prop.setProperty("dataSource", "app");
		// Reads through pool "app", so the pools must already be loaded; a second initialize on
		// the same factory throws OX2JRuntimeException.
		DictionaryFactory.getDictionaryFactory().initialize(prop);
		System.out.println("dictionary SEX: " + DictionaryFactory.getDictionaryFactory().getDictionaryList("SEX"));

		// Reuses the same properties, so sequences are read through pool "app" as well.
		SequenceManager.getSequenceManager().initialize(prop);
		for (int i = 0; i < 3; i++) {
			System.out.println("sequence ORDER: " + SequenceManager.getSequenceManager().getSequence("ORDER").getNextValue());
		}

		OX2JObjectPoolConfig objectPools = new OX2JObjectPoolConfig();
		objectPools.load();
		OX2JObjectPool pool = OX2JObjectPoolImpl.getOX2JObjectPool();
		StringBuilder buffer = (StringBuilder) pool.getObject("buffer");
		// Status is printed while the object is borrowed and again after it is returned, so the
		// two outputs can be compared.
		System.out.println("object pool buffer: borrowed " + buffer.getClass().getName() + ", " + pool.showStatus());
		// Returned under the same name it was borrowed from.
		pool.returnObject("buffer", buffer);
		System.out.println("object pool buffer: returned, " + pool.showStatus());

		Map<String, String> config = new HashMap<String, String>();
		config.put("id", "orders");
		// Both queues below share this configuration, so the second one reads the same file the
		// first one wrote.
		config.put("fileName", "target/queue/orders.xml");
		config.put("object", Order.class.getName());
		config.put("initQueue", FileInitQueueImpl.class.getName());
		config.put("shutQueue", FileShutQueueImpl.class.getName());
		FileQueue queue = new FileQueue("orders") {
		};
		queue.setConfiguration(config);
		queue.initialize();
		for (int i = 1; i <= 3; i++) {
			Order order = new Order();
			order.setNo("A" + i);
			queue.put(order);
		}
		// Shutting the first queue before the second is initialized is what makes the three orders
		// available to read back.
		queue.shut();
		FileQueue restored = new FileQueue("orders") {
		};
		restored.setConfiguration(config);
		restored.initialize();
		StringBuilder orders = new StringBuilder();
		// get returns null once the queue is empty, which ends the loop; the numbers are appended
		// in the order get hands them out.
		for (Object order = restored.get(); order != null; order = restored.get()) {
			orders.append(((Order) order).outNo()).append(' ');
		}
		System.out.println("file queue read back: " + orders.toString().trim());
		restored.shut();

		ThreadPool threads = new ThreadPool();
		threads.start();
		// The count matches the three tasks, and await blocks until every task has counted down,
		// so shutdown cannot cut a task off.
		final CountDownLatch done = new CountDownLatch(3);
		for (int i = 1; i <= 3; i++) {
			final int unit = i;
			threads.runHandler(() -> {
				System.out.println("thread pool: unit " + unit + " on " + Thread.currentThread().getName());
				done.countDown();
			});
		}
		done.await();
		threads.shutdown();

		// Object pools are unloaded before data sources, the reverse of the order in which they
		// were loaded.
		objectPools.unload();
		dataSources.unload();
		System.out.println("all unloaded");
		// The thread pool's monitor wakes only every two minutes to see that it was stopped.
		System.exit(0);
	}

	/** TB_OX2J_DATASOURCE keeps the URL, user and password Base64-encoded twice. */
	private static String encode(String text) {
		// getBytes uses the platform charset, and the Base64 text is encoded a second time; for
		// example "sa" becomes "c2E=" and then "YzJFPQ==".
		Base64.Encoder encoder = Base64.getEncoder();
		return encoder.encodeToString(encoder.encode(text.getBytes()));
	}
}
