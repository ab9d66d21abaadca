/*
 * Uses database "ds", created once with a pool of the same name. Separate DataSourceImpl and
 * JdbcTempletImpl instances see pools registered elsewhere, including the one TestDatabase.create
 * added. Covers adding and removing a pool at run time, failing lookups, the row-map shape of
 * queries, and statement errors.
 */
package com.ralsavia.common.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ralsavia.common.TestDatabase;
import com.ralsavia.common.jdbc.impl.DataSourceImpl;
import com.ralsavia.common.jdbc.impl.JdbcTempletImpl;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class DataSourceImplTest {

	private final DataSourceImpl dataSource = new DataSourceImpl();

	private final JdbcTemplet templet = new JdbcTempletImpl();

	@BeforeClass
	public static void createDatabase() throws Exception {
		TestDatabase.create("ds");
	}

	private void assertNoConnection(String alias) {
		try {
			// The connection is closed in case the lookup wrongly succeeds; the exact-class check
			// rejects a subclass or a different wrapper.
			dataSource.getConnection(alias).close();
			fail();
		} catch (Exception e) {
			assertEquals(DataSourceException.class, e.getClass());
		}
	}

	@Test
	public void testAddAndRemoveDataSourceAtRunTime() throws Exception {
		// A second alias on the same database "ds" shows that two pools can share one database.
		dataSource.addDataSource(TestDatabase.parameter("extra", "ds"));
		dataSource.getConnection("extra").close();
		dataSource.removeDataSource("extra");
		assertNoConnection("extra");
	}

	@Test
	public void testEmptyAndUnknownAliasFail() {
		assertNoConnection("");
		assertNoConnection("nosuch");
	}

	@Test
	public void testQueryForListAndExecute() throws Exception {
		templet.execute("CREATE TABLE T_ROWS (ID INT, NAME VARCHAR(10))", "ds");
		templet.execute("INSERT INTO T_ROWS VALUES (2, 'b'), (1, 'a')", "ds");
		// ORDER BY ID returns the rows as 1 then 2 despite the insert order, and the key LABEL
		// shows that labels are used.
		List<Map<String, Object>> rows = templet.queryForList("SELECT ID, NAME AS LABEL FROM T_ROWS ORDER BY ID", "ds");
		assertEquals("[{ID=1, LABEL=a}, {ID=2, LABEL=b}]", rows.toString());
	}

	@Test
	public void testBadStatementFails() {
		try {
			// A parse error and, below, a missing table both have to surface as JDBCException.
			templet.execute("NOT A STATEMENT", "ds");
			fail();
		} catch (JDBCException e) {
		}
		try {
			templet.queryForList("SELECT * FROM NO_SUCH_TABLE", "ds");
			fail();
		} catch (JDBCException e) {
		}
	}
}
