/*
 * Builds a single ConnectionParameter from an RSA-encrypted XML file. build checks that the
 * rsakey-m, rsakey-p and file properties are set and resolves each through getRealPath. It then
 * decrypts the file with RSADecoder into an XML string, loads that into an XMLConfiguration and
 * copies ten top-level elements into the parameter. setProperties must be called before build.
 */
package com.ralsavia.common.jdbc.builder;

import com.ralsavia.common.jdbc.ConnectionParameter;
import com.ralsavia.common.jdbc.DataSourceException;
import com.ralsavia.common.jdbc.impl.ConnectionPoolFactoryBuilder;
import com.ralsavia.common.util.PathUtils;
import com.ralsavia.common.util.RSADecoder;
import com.ralsavia.common.util.StringUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.configuration.XMLConfiguration;

/**
 * 默认的数据库连接池构造器.
 */
public class DefaultXMLAppBuilder implements ConnectionPoolFactoryBuilder {
	/**
	 * 构造器属性设置.
	 */
	private Properties properties = null;
	/**
	 * 应用路径.
	 */
	private String path = PathUtils.getClassPath(this.getClass());

	public List<ConnectionParameter> build() throws DataSourceException {
		String keyM = this.properties.getProperty("rsakey-m");
		String keyP = this.properties.getProperty("rsakey-p");
		String file = this.properties.getProperty("file");

		// Any missing or empty setting stops the build before any key or file is read.
		if (StringUtils.isEmpty(keyM) || StringUtils.isEmpty(keyP)
				|| StringUtils.isEmpty(file)) {
			throw new DataSourceException("错误的加载配置：ConnectionPoolFactoryBuilder["
					+ this.getClass() + "]");
		}

		keyM = this.getRealPath(keyM);
		keyP = this.getRealPath(keyP);
		file = this.getRealPath(file);

		XMLConfiguration config = new XMLConfiguration();

		try {
			RSADecoder decoder = new RSADecoder(keyM, keyP);

			// The decrypted text is parsed from a StringReader; key, decryption and parse failures
			// are all wrapped in DataSourceException.
			config.load(new StringReader(decoder.rsaDecryptFromFile(file)));
		} catch (Exception e) {
			throw new DataSourceException(e);
		}

		ConnectionParameter para = new ConnectionParameter();
		// A missing element leaves the matching field null, since XMLConfiguration.getString
		// returns null for an absent key.
		para.setAlias(config.getString("Alias"));
		para.setDriver(config.getString("Driver"));
		para.setInitCount(config.getString("InitCount"));
		para.setMaxCount(config.getString("MaxCount"));
		para.setMinCount(config.getString("MinCount"));
		para.setPassword(config.getString("Password"));
		para.setTestSQL(config.getString("TestSQL"));
		para.setWaitTime(config.getString("WaitTime"));
		para.setUrl(config.getString("Url"));
		para.setUser(config.getString("User"));
		List<ConnectionParameter> rs = new ArrayList<ConnectionParameter>();
		rs.add(para);

		return rs;
	}

	/**
	 * 获取本地地址中的实际地址. 
	 * @param name 文件路径
	 */
	private String getRealPath(String name) {
		// A leading $ marks a path relative to the class path: with path /app/classes,
		// $conf/db.key becomes /app/classes/conf/db.key; other names are used unchanged.
		if (name.startsWith("$")) {
			name = this.path + "/" + name.substring(1);
		}
		return name;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

}
