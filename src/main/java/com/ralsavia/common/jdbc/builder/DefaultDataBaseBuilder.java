/*
 * Reads active data-source rows from a database table and turns each into a ConnectionParameter
 * for pool creation. build runs one query through JdbcTempletImpl, passing the datasource property
 * with it. It replaces the password, URL and user columns with their decoded form and wraps every
 * row map. setProperties must be called first.
 */
package com.ralsavia.common.jdbc.builder;

import com.ralsavia.common.jdbc.ConnectionParameter;
import com.ralsavia.common.jdbc.DataSourceException;
import com.ralsavia.common.jdbc.impl.ConnectionPoolFactoryBuilder;
import com.ralsavia.common.jdbc.impl.JdbcTempletImpl;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 默认数据源连接池工厂构造器。从数据库读取连接池配置信息。
 */
public class DefaultDataBaseBuilder implements ConnectionPoolFactoryBuilder {
	/**
	 * 构造器属性配置.
	 */
	private Properties properties = null;

	public List<ConnectionParameter> build() throws DataSourceException {
		JdbcTempletImpl jdbcTemplet = new JdbcTempletImpl();
		try {
			List<Map<String, Object>> list = jdbcTemplet.queryForList(
					"SELECT * FROM TB_OX2J_DATASOURCE WHERE DS_STATUS='1'",
					properties.getProperty("datasource"));

			List<ConnectionParameter> paras = new ArrayList<ConnectionParameter>();

			// Each row map is changed in place, so ConnectionParameter sees the decoded values; a
			// null column makes decoder throw, which the catch below turns into a
			// DataSourceException.
			for (Map<String, Object> data : list) {
				data.put("DS_PASSWORD",
						decoder((String) data.get("DS_PASSWORD")));
				data.put("DS_URL", decoder((String) data.get("DS_URL")));
				data.put("DS_USER", decoder((String) data.get("DS_USER")));

				ConnectionParameter para = new ConnectionParameter(data);
				paras.add(para);
			}
			return paras;
		} catch (Exception e) {
			throw new DataSourceException(e);
		}
	}

	/**
	 * 解密（两次 BASE64 解码）。
	 * 
	 * @param destr
	 *            密文
	 * @return 明文
	 * @throws Exception
	 */
	private String decoder(String destr) throws Exception {
		// Decodes twice, for example WVdKag== becomes YWJj and then abc.
		Base64.Decoder de = Base64.getMimeDecoder();
		byte[] dde = de.decode(destr);
		return new String(de.decode(new String(dde)));
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

}
