/*
 * Builds a full configuration under the class-path conf directory before any test runs and loads
 * it once. It writes a fresh RSA key pair as decimal files, two encrypted XML files defining pools
 * "app" (database cfg) and "two" (cfg2), and ox2j-database.xml listing two XML builders plus a
 * database builder reading through "app". The database cfg holds doubly Base64-encoded rows for
 * one active and one inactive pool. After all tests, the pools are unloaded and the conf directory
 * is deleted.
 */
package com.ralsavia.common.jdbc.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ralsavia.common.TestDatabase;
import com.ralsavia.common.jdbc.DataSourceException;
import com.ralsavia.common.jdbc.builder.DefaultXMLAppBuilder;
import com.ralsavia.common.jdbc.impl.DataSourceImpl;
import com.ralsavia.common.system.ComponentException;
import com.ralsavia.common.util.PathUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DataSourceConfigTest {

	/**
	 * The %s is filled with the encrypted file name; both XML builders read the same key files.
	 */
	private static final String XML_BUILDER = "<Builder class=\"com.ralsavia.common.jdbc.builder.DefaultXMLAppBuilder\"><Props>"
			+ "<Prop key=\"rsakey-m\">$conf/rsa.m</Prop><Prop key=\"rsakey-p\">$conf/rsa.p</Prop>"
			+ "<Prop key=\"file\">$conf/%s</Prop></Props></Builder>";

	/** Two XML builders with their own files, then a database builder reading through the first pool. */
	private static final String CONF = "<Builders>" + String.format(XML_BUILDER, "one.rsa")
			+ String.format(XML_BUILDER, "two.rsa")
			+ "<Builder class=\"com.ralsavia.common.jdbc.builder.DefaultDataBaseBuilder\"><Props>"
			+ "<Prop key=\"datasource\">app</Prop></Props></Builder></Builders>";

	/**
	 * The no-argument getConnection reaches the cfg database behind pool "app", since the count
	 * there is 2.
	 */
	private static final DataSourceImpl DATA_SOURCE = new DataSourceImpl();

	@BeforeClass
	public static void load() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// A 1024-bit key gives 128-byte blocks, which matches the 117-byte chunks in encrypt.
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		// Written as decimal text, the form RSADecoder parses.
		TestDatabase.write("conf/rsa.m", ((RSAPrivateKey) pair.getPrivate()).getModulus().toString());
		TestDatabase.write("conf/rsa.p", ((RSAPrivateKey) pair.getPrivate()).getPrivateExponent().toString());
		encrypt("conf/one.rsa", appXml("app", "cfg"), (RSAPublicKey) pair.getPublic());
		encrypt("conf/two.rsa", appXml("two", "cfg2"), (RSAPublicKey) pair.getPublic());

		// Connects directly because no pool is loaded yet; DB_CLOSE_DELAY=-1 keeps cfg and these
		// rows alive after close, for pool "app" to read.
		try (Connection conn = DriverManager.getConnection(TestDatabase.url("cfg"), "sa", "");
				Statement st = conn.createStatement()) {
			st.execute("RUNSCRIPT FROM 'classpath:ox2j-schema.sql'");
			PreparedStatement ps = conn.prepareStatement("INSERT INTO TB_OX2J_DATASOURCE "
					+ "(DS_ALIAS, DS_DRIVER, DS_URL, DS_USER, DS_PASSWORD, DS_MAXCOUNT, DS_STATUS) VALUES (?, 'org.h2.Driver', ?, ?, ?, '3', ?)");
			// fromdb on cfg3 has status "1" and is active; off on cfg4 has status "0" and is
			// inactive.
			for (String[] row : new String[][] { { "fromdb", "cfg3", "1" }, { "off", "cfg4", "0" } }) {
				ps.setString(1, row[0]);
				ps.setString(2, twice(TestDatabase.url(row[1])));
				ps.setString(3, twice("sa"));
				ps.setString(4, twice(""));
				ps.setString(5, row[2]);
				ps.executeUpdate();
			}
		}
		// Written last, once the key, encrypted files and rows it refers to exist.
		TestDatabase.write("conf/ox2j-database.xml", CONF);
		new DataSourceConfig().load();
	}

	@AfterClass
	public static void unload() throws Exception {
		new DataSourceConfig().unload();
		FileUtils.deleteDirectory(new File(PathUtils.getClassPath(DataSourceConfigTest.class), "conf"));
	}

	private static String appXml(String alias, String db) {
		return "<Config><Alias>" + alias + "</Alias><Driver>org.h2.Driver</Driver><Url>" + TestDatabase.url(db)
				+ "</Url><User>sa</User><Password></Password><MinCount>1</MinCount><MaxCount>5</MaxCount>"
				+ "<InitCount>1</InitCount><TestSQL>SELECT 1</TestSQL><WaitTime>30000</WaitTime><Note>数据源</Note></Config>";
	}

	/** Encrypts in blocks of (key bytes - 11), cipher blocks one after another. */
	private static void encrypt(String name, String text, RSAPublicKey key) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] plain = text.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 117 is 128 minus the 11 bytes PKCS#1 padding needs; 300 plaintext bytes become chunks of
		// 117, 117 and 66, giving 384 cipher bytes.
		for (int i = 0; i < plain.length; i += 117) {
			out.write(cipher.doFinal(Arrays.copyOfRange(plain, i, Math.min(i + 117, plain.length))));
		}
		// write("") creates the file and its parent directories, which the raw bytes then
		// overwrite.
		FileUtils.writeByteArrayToFile(TestDatabase.write(name, ""), out.toByteArray());
	}

	private static String twice(String text) {
		Base64.Encoder encoder = Base64.getEncoder();
		return encoder.encodeToString(encoder.encode(text.getBytes()));
	}

	private static int count(Connection conn, String sql) throws Exception {
		// The passed connection is closed as well, so each count hands its connection back.
		try (Connection c = conn; Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void testXmlAppBuildersAddTheirOwnPools() throws Exception {
		assertEquals(2, count(DATA_SOURCE.getConnection(), "SELECT COUNT(*) FROM TB_OX2J_DATASOURCE"));
		assertEquals(1, count(DATA_SOURCE.getConnection("two"), "SELECT 1"));
	}

	@Test
	public void testDataBaseBuilderAddsActiveRowsOnly() throws Exception {
		// fromdb exists only because the database builder read it through pool "app".
		assertEquals(1, count(DATA_SOURCE.getConnection("fromdb"), "SELECT 1"));
		try {
			DATA_SOURCE.getConnection("off");
			fail();
		} catch (DataSourceException e) {
		}
	}

	@Test
	public void testMissingBuilderPropertyFailsBeforeReading() {
		Properties prop = new Properties();
		prop.setProperty("rsakey-m", "$conf/rsa.m");
		prop.setProperty("rsakey-p", "$conf/rsa.p");
		DefaultXMLAppBuilder builder = new DefaultXMLAppBuilder();
		builder.setProperties(prop);
		try {
			// With "file" missing, build must fail with a DataSourceException that has no cause,
			// which means no file was read.
			builder.build();
			fail();
		} catch (DataSourceException e) {
			assertNull(e.getCause());
		}
	}

	@Test
	public void testUnloadShutsPoolsDownAndMissingConfFails() throws Exception {
		new DataSourceConfig().unload();
		try {
			// After unload, even the default pool is gone.
			DATA_SOURCE.getConnection();
			fail();
		} catch (DataSourceException e) {
		}
		// Writing and then deleting leaves the configuration file certainly absent.
		TestDatabase.write("conf/ox2j-database.xml", "").delete();
		try {
			new DataSourceConfig().load();
			fail();
		} catch (ComponentException e) {
		}
		// Restoring the file and reloading leaves the pools in place for the other tests and for
		// unload in AfterClass.
		TestDatabase.write("conf/ox2j-database.xml", CONF);
		new DataSourceConfig().load();
		assertEquals(1, count(DATA_SOURCE.getConnection("two"), "SELECT 1"));
	}
}
