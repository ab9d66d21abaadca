package com.ralsavia.common;

import com.ralsavia.common.jdbc.ConnectionParameter;
import com.ralsavia.common.jdbc.impl.DataSourceImpl;
import com.ralsavia.common.jdbc.impl.JdbcTempletImpl;
import com.ralsavia.common.util.PathUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

/**
 * Test helper: embedded H2 databases behind Proxool pools, and files under the class path root.
 */
public final class TestDatabase {

	private TestDatabase() {
	}

	/** JDBC URL of a named in-memory database that lives until the JVM ends. */
	public static String url(String db) {
		return "jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1";
	}

	public static ConnectionParameter parameter(String alias, String db) {
		ConnectionParameter para = new ConnectionParameter();
		para.setAlias(alias);
		para.setDriver("org.h2.Driver");
		para.setUrl(url(db));
		para.setUser("sa");
		para.setMaxCount("5");
		para.setTestSQL("SELECT 1");
		return para;
	}

	/** Adds a pool on a new database made from the shipped schema; rows are then inserted. */
	public static void create(String alias, String... inserts) throws Exception {
		new DataSourceImpl().addDataSource(parameter(alias, alias));
		JdbcTempletImpl templet = new JdbcTempletImpl();
		templet.execute("RUNSCRIPT FROM 'classpath:ox2j-schema.sql'", alias);
		for (String sql : inserts) {
			templet.execute(sql, alias);
		}
	}

	/** Writes a file under the class path root, as the components look for it. */
	public static File write(String name, String text) throws Exception {
		File file = new File(PathUtils.getClassPath(TestDatabase.class) + "/" + name);
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
		return file;
	}
}
