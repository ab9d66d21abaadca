/*
 * Holds one pool's settings as strings, filled either through setters or from a row map keyed by
 * TB_OX2J_DATASOURCE column names. getUrl combines alias, driver and URL into the Proxool
 * registration address. getProperties turns the remaining settings into Proxool properties and
 * leaves out empty ones.
 */
package com.ralsavia.common.jdbc;

import com.ralsavia.common.util.StringUtils;

import java.util.Map;
import java.util.Properties;

/**
 * 连接池参数.<br/>
 * 由连接池构造器从配置文件或数据库表 TB_OX2J_DATASOURCE 读取，用于注册 Proxool 连接池。
 */
public class ConnectionParameter {

	/** 连接池别名 */
	private String alias = null;
	/** 数据库驱动类 */
	private String driver = null;
	/** 数据库连接字符串 */
	private String url = null;
	/**
	 * Passed on as-is by getProperties; nothing in this class decodes user or password.
	 */
	private String user = null;
	private String password = null;
	/** 初始连接数 */
	private String initCount = null;
	/** 最大连接数 */
	private String maxCount = null;
	/** 最小连接数 */
	private String minCount = null;
	/** 连接测试语句 */
	private String testSQL = null;
	/** 连接检测间隔（毫秒） */
	private String waitTime = null;

	public ConnectionParameter() {
	}

	/**
	 * 由 TB_OX2J_DATASOURCE 的一行构建参数.
	 * 
	 * @param data 行数据，键为列名
	 */
	public ConnectionParameter(Map<String, Object> data) {
		// A column missing from the map leaves its field null, which getProperties then skips; a
		// value that is not a String fails the cast.
		this.alias = (String) data.get("DS_ALIAS");
		this.driver = (String) data.get("DS_DRIVER");
		this.url = (String) data.get("DS_URL");
		this.user = (String) data.get("DS_USER");
		this.password = (String) data.get("DS_PASSWORD");
		this.initCount = (String) data.get("DS_INITCOUNT");
		this.maxCount = (String) data.get("DS_MAXCOUNT");
		this.minCount = (String) data.get("DS_MINCOUNT");
		this.testSQL = (String) data.get("DS_TESTSQL");
		this.waitTime = (String) data.get("DS_WAITTIME");
	}

	public String getAlias() {
		return alias;
	}

	public String getDriver() {
		return driver;
	}

	/**
	 * 获取 Proxool 连接池注册地址：proxool.别名:驱动类:连接字符串.
	 */
	public String getUrl() {
		// For alias "biz", driver "org.h2.Driver" and URL "jdbc:h2:mem:biz;DB_CLOSE_DELAY=-1", the
		// result is "proxool.biz:org.h2.Driver:jdbc:h2:mem:biz;DB_CLOSE_DELAY=-1".
		return "proxool." + alias + ":" + driver + ":" + url;
	}

	/**
	 * 获取 Proxool 连接池属性，空值不设置.
	 */
	public Properties getProperties() {
		// For the test helper's parameter (user "sa", max count "5", test SQL "SELECT 1"), only
		// user, maximum-connection-count and house-keeping-test-sql are set.
		Properties prop = new Properties();
		put(prop, "user", user);
		put(prop, "password", password);
		put(prop, "proxool.prototype-count", initCount);
		put(prop, "proxool.minimum-connection-count", minCount);
		put(prop, "proxool.maximum-connection-count", maxCount);
		put(prop, "proxool.house-keeping-test-sql", testSQL);
		put(prop, "proxool.house-keeping-sleep-time", waitTime);
		return prop;
	}

	private static void put(Properties prop, String key, String value) {
		// Skips both null and "".
		if (!StringUtils.isEmpty(value)) {
			prop.setProperty(key, value);
		}
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setInitCount(String initCount) {
		this.initCount = initCount;
	}

	public void setMaxCount(String maxCount) {
		this.maxCount = maxCount;
	}

	public void setMinCount(String minCount) {
		this.minCount = minCount;
	}

	public void setTestSQL(String testSQL) {
		this.testSQL = testSQL;
	}

	public void setWaitTime(String waitTime) {
		this.waitTime = waitTime;
	}
}
