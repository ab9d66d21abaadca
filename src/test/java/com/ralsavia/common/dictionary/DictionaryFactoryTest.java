/*
 * Exercises the shared dictionary factory singleton against database "dict", initialized once for
 * the whole class. The tests share that factory and database, so each one works on its own group
 * aliases (SEX, OFF, CHG1, CHG2, LATE). Index status '0' enables a group and '1' disables it. An
 * item with status '1', such as SEX X, is left out.
 */
package com.ralsavia.common.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralsavia.common.TestDatabase;
import com.ralsavia.common.exception.OX2JRuntimeException;
import com.ralsavia.common.jdbc.impl.JdbcTempletImpl;

import java.util.Arrays;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class DictionaryFactoryTest {

	private static final DictionaryFactory FACTORY = DictionaryFactory.getDictionaryFactory();

	private static Properties prop = new Properties();

	@BeforeClass
	public static void initialize() throws Exception {
		// Items are inserted out of order (F with 2 before M with 1) to show that listing follows
		// the last value, not insert order.
		TestDatabase.create("dict",
				"INSERT INTO TB_OX2J_DICTIONARYINDEX VALUES ('SEX', '0'), ('OFF', '1'), ('CHG1', '0'), ('CHG2', '0'), ('LATE', '1')",
				"INSERT INTO TB_OX2J_DICTIONARY VALUES ('SEX', 'F', '女', 'nv', '0', 2), ('SEX', 'M', '男', 'nan', '0', 1), "
						+ "('SEX', 'X', '未知', 'wz', '1', 3), ('OFF', 'A', 'a', 'a', '0', 1), "
						+ "('CHG1', 'A', 'a', 'a', '0', 1), ('CHG2', 'A', 'a', 'a', '0', 1), ('LATE', 'A', 'a', 'a', '0', 1)");
		prop.setProperty("dataSource", "dict");
		// The only successful initialize; the test below checks that calling it again fails.
		FACTORY.initialize(prop);
	}

	private static void execute(String sql) throws Exception {
		new JdbcTempletImpl().execute(sql, "dict");
	}

	@Test
	public void testVisibleItemsOfEnabledGroupsInThreeShapes() {
		// Copying into a TreeMap sorts the keys, so the string comparison does not depend on the
		// factory's map order.
		assertEquals("{F=女, M=男}", new TreeMap<String, String>(FACTORY.getDictionaryMap("SEX")).toString());
		assertEquals(2, FACTORY.getDictionaryList("SEX").size());
		// Element 0 is M because its order value is 1; each list element is a map that also holds
		// "pycode".
		assertEquals("nan", FACTORY.getDictionaryList("SEX").get(0).get("pycode"));
		assertEquals("女", FACTORY.getDictionaryList("SEX").get(1).get("F"));
		// The array form holds code, name and pycode in that order.
		assertEquals("[M, 男, nan]", Arrays.toString(FACTORY.getDictionaryList2("SEX").get(0)));
		// A disabled group yields null, not an empty map.
		assertNull(FACTORY.getDictionaryMap("OFF"));
	}

	@Test(expected = OX2JRuntimeException.class)
	public void testSecondInitializeFails() throws Exception {
		FACTORY.initialize(prop);
	}

	@Test
	public void testDictionaryChangeReloadsThatGroupOnly() throws Exception {
		execute("INSERT INTO TB_OX2J_DICTIONARY VALUES ('CHG1', 'B', 'b', 'b', '0', 2), ('CHG2', 'B', 'b', 'b', '0', 2)");
		// Both groups gained a row, but only CHG1 is reloaded, so CHG2 keeps its single loaded
		// item.
		FACTORY.dictionaryChange("CHG1");
		assertEquals(2, FACTORY.getDictionaryList("CHG1").size());
		assertEquals(1, FACTORY.getDictionaryList("CHG2").size());
		// A disabled group stays out, as in the full build.
		FACTORY.dictionaryChange("OFF");
		assertNull(FACTORY.getDictionaryMap("OFF"));
	}

	@Test
	public void testFailedChangeKeepsTheGroup() throws Exception {
		// Renaming the table makes the reload's query fail; finally restores the name for the
		// other tests.
		execute("ALTER TABLE TB_OX2J_DICTIONARY RENAME TO TB_OX2J_DICTIONARY_AWAY");
		try {
			// There is no catch, so the test passes only if dictionaryChange absorbs the failure
			// instead of throwing.
			FACTORY.dictionaryChange("CHG2");
		} finally {
			execute("ALTER TABLE TB_OX2J_DICTIONARY_AWAY RENAME TO TB_OX2J_DICTIONARY");
		}
		assertEquals("a", FACTORY.getDictionaryMap("CHG2").get("A"));
	}

	@Test
	public void testRefreshReloadsAll() throws Exception {
		// Enabling LATE in the database alone leaves the cache unchanged until refresh is called.
		execute("UPDATE TB_OX2J_DICTIONARYINDEX SET DICT_STATUS = '0' WHERE DICT_ALIAS = 'LATE'");
		assertNull(FACTORY.getDictionaryMap("LATE"));
		FACTORY.refresh();
		assertEquals("a", FACTORY.getDictionaryMap("LATE").get("A"));
	}
}
