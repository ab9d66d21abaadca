/*
 * Tests sequences stored in TB_OX2J_SEQUENCES in a test database named "seq". The shared
 * SequenceManager is initialized once over six rows, and each test takes values and checks both
 * the returned strings and the row's stored current value and loop count. Because all the tests
 * share the manager and the table, expected values are derived from the stored value read at the
 * start of each test, not from fixed numbers.
 */
package com.ralsavia.common.sequences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ralsavia.common.TestDatabase;
import com.ralsavia.common.exception.OX2JRuntimeException;
import com.ralsavia.common.jdbc.impl.JdbcTempletImpl;

import java.util.Map;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

public class SequenceManagerTest {

	private static final SequenceManager MANAGER = SequenceManager.getSequenceManager();

	private static final Properties PROP = new Properties();

	private static final String COLUMNS = "INSERT INTO TB_OX2J_SEQUENCES (SEQ_ALIAS, SEQ_CURRENTVALUE, SEQ_STEP, SEQ_LOOPVALUE, "
			+ "SEQ_LOOPCOUNT, SEQ_STATUS, SEQ_FORMAT, SEQ_MASKCODE, SEQ_PREFIX, SEQ_SUFFIX) VALUES ";

	@BeforeClass
	public static void initialize() throws Exception {
		// Each row gives alias, current value, step, loop value, loop count, status, format, mask,
		// prefix and suffix in that order; OFF has status '1', and MASK has format '0' with a mask
		// and a prefix.
		TestDatabase.create("seq", COLUMNS + "('PLAIN', 100, 3, 100000, 1, '0', '1', NULL, NULL, NULL), "
				+ "('MASK', 40, 10, 100000, 2, '0', '0', '%s%02d-%05.0f%s', 'NO', NULL), "
				+ "('LOOP', 7, 3, 10, 0, '0', '1', NULL, NULL, NULL), "
				+ "('FACT', 500, 5, 100000, 0, '0', '1', NULL, NULL, NULL), "
				+ "('GONE', 1, 1, 100000, 0, '0', '1', NULL, NULL, NULL), "
				+ "('OFF', 1, 1, 100000, 0, '1', '1', NULL, NULL, NULL)");
		PROP.setProperty("dataSource", "seq");
		MANAGER.initialize(PROP);
	}

	/**
	 * Scans every row and returns the one whose alias matches, or null, in which case stored()
	 * fails with a NullPointerException.
	 */
	private static Map<String, Object> row(String alias) throws Exception {
		for (Map<String, Object> row : new JdbcTempletImpl().queryForList("SELECT * FROM TB_OX2J_SEQUENCES", "seq")) {
			if (alias.equals(row.get("SEQ_ALIAS"))) {
				return row;
			}
		}
		return null;
	}

	private static long stored(String alias) throws Exception {
		return ((Number) row(alias).get("SEQ_CURRENTVALUE")).longValue();
	}

	private static void assertUnavailable(String alias) {
		try {
			MANAGER.getSequence(alias);
			fail(alias);
		} catch (OX2JRuntimeException e) {
		}
	}

	@Test
	public void testValuesAreReservedInBlocksOfStep() throws Exception {
		// Initialize reserved one step ahead of the last value taken.
		long last = stored("PLAIN") - 3;
		Sequence seq = MANAGER.getSequence("PLAIN");
		// With 103 stored after initialize, last is 100: the first two values are 01101 and 01102
		// while the row stays at 103, and the third value, 01103, moves the row to 105.
		assertEquals("01" + (last + 1), seq.getNextValue());
		assertEquals("01" + (last + 2), seq.getNextValue());
		assertEquals(last + 3, stored("PLAIN"));
		assertEquals("01" + (last + 3), seq.getNextValue());
		assertEquals(last + 5, stored("PLAIN"));
	}

	@Test
	public void testFormattedWithMaskPrefixAndSuffix() throws Exception {
		long last = stored("MASK") - 10;
		// The mask takes prefix NO, loop count 2 and the value, so a last value of 40 gives
		// NO02-00041; the null suffix adds nothing.
		assertEquals(String.format("NO02-%05d", last + 1), MANAGER.getSequence("MASK").getNextValue());
	}

	@Test
	public void testLoopCountRaisedWhenLoopValueReached() throws Exception {
		// Starting from 7 with step 3 and loop value 10, initialize left the row at 3 with loop
		// count 1.
		Map<String, Object> row = row("LOOP");
		assertEquals(3, ((Number) row.get("SEQ_CURRENTVALUE")).intValue());
		assertEquals(1, ((Number) row.get("SEQ_LOOPCOUNT")).intValue());
		// Values start again after the loop, the row reserves them, and the next block keeps the count.
		Sequence seq = MANAGER.getSequence("LOOP");
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < 2; i++) {
			values.append(seq.getNextValue()).append(' ');
		}
		assertEquals("011 012 ", values.toString());
		// refresh rebuilds the sequences from the table, so the next value is 4, after the stored
		// 3, not 3.
		MANAGER.refresh();
		assertEquals("014", MANAGER.getSequence("LOOP").getNextValue());
		assertEquals(1, ((Number) row("LOOP").get("SEQ_LOOPCOUNT")).intValue());
	}

	@Test
	public void testFactoryGivesStringsAndNumbers() throws Exception {
		long last = stored("FACT") - 5;
		assertEquals("00" + (last + 1), SequenceFactory.getNextStringValue("FACT"));
		assertEquals(last + 2, SequenceFactory.getNextNumberValue("FACT"));
	}

	@Test
	public void testFailedReservationIssuesNoValueAndIsTriedAgain() throws Exception {
		// Step 2: the block reserved at the second value reaches the loop value 4.
		new JdbcTempletImpl().execute(COLUMNS + "('FAIL', 1, 2, 4, 0, '0', '1', NULL, NULL, NULL)", "seq");
		// Built straight from the row, so this item is not registered with the manager.
		SequenceItem seq = new SequenceItem(row("FAIL"));
		seq.initialize(PROP);
		// Loop count 0 and value 2 give "002".
		assertEquals("002", seq.getNextValue());
		// With the table renamed, the reservation the next value needs cannot be written, so the
		// call throws; the finally block renames the table back for the other tests.
		new JdbcTempletImpl().execute("ALTER TABLE TB_OX2J_SEQUENCES RENAME TO TB_OX2J_SEQUENCES_AWAY", "seq");
		try {
			seq.getNextValue();
			fail();
		} catch (OX2JRuntimeException e) {
		} finally {
			new JdbcTempletImpl().execute("ALTER TABLE TB_OX2J_SEQUENCES_AWAY RENAME TO TB_OX2J_SEQUENCES", "seq");
		}
		// After the failed call, the next call reserves again and the loop has wrapped: loop count
		// 1 and value 1.
		assertEquals("011", seq.getNextValue());
		assertEquals(1, ((Number) row("FAIL").get("SEQ_LOOPCOUNT")).intValue());
	}

	@Test
	public void testRemovedDisabledAndUnknownFailUntilRefresh() throws Exception {
		// OFF is disabled by its status, and NOSUCH has no row.
		assertUnavailable("OFF");
		assertUnavailable("NOSUCH");
		MANAGER.removeSequence("GONE");
		assertUnavailable("GONE");
		SequenceItem item = new SequenceItem(row("GONE"));
		item.initialize(PROP);
		MANAGER.addSequence(item);
		MANAGER.getSequence("GONE");
		// removeAll makes every sequence unavailable until refresh reloads the table, which also
		// picks up NEW, inserted after initialize.
		MANAGER.removeAll();
		assertUnavailable("GONE");
		new JdbcTempletImpl().execute(COLUMNS + "('NEW', 1, 1, 100000, 0, '0', '1', NULL, NULL, NULL)", "seq");
		MANAGER.refresh();
		MANAGER.getSequence("GONE");
		// NEW starts at 1 with step 1, so its first value is 2, with loop count 0.
		assertEquals("002", MANAGER.getSequence("NEW").getNextValue());
	}
}
