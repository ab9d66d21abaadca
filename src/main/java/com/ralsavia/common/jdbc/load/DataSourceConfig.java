/*
 * Loads data sources at component start and closes them at stop. load reads conf/ox2j-database.xml
 * under the class path and creates one ConnectionPoolFactoryBuilder per Builder element, filled
 * with its Prop settings. It then hands the list to ConnectionPoolFactory. unload shuts down the
 * shared ConnectionFactory, closing its Proxool pools.
 */
package com.ralsavia.common.jdbc.load;

import com.ralsavia.common.exception.OX2JException;
import com.ralsavia.common.jdbc.ConnectionPoolFactory;
import com.ralsavia.common.jdbc.DataSourceException;
import com.ralsavia.common.jdbc.impl.ConnectionFactory;
import com.ralsavia.common.jdbc.impl.ConnectionPoolFactoryBuilder;
import com.ralsavia.common.system.ComponentConfig;
import com.ralsavia.common.system.ComponentException;
import com.ralsavia.common.util.InstanceUtils;
import com.ralsavia.common.util.PathUtils;
import com.ralsavia.common.util.xml.JdomParseUtils;
import com.ralsavia.common.util.xml.XMLParseException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.jdom.Element;

/**
 * 数据连接源自动加载.<br/>
 * 通过加载配置文件自动创建各个连接池、数据源内容.
 */
public class DataSourceConfig implements ComponentConfig {
	/**
	 * 数据源加载构造器加载.
	 * 
	 * @throws ComponentException
	 * @see com.ralsavia.common.system.ComponentConfig#load()
	 */
	public void load() throws ComponentException {
		List<ConnectionPoolFactoryBuilder> list = this.parseFile();
		try {
			// Errors from ConnectionPoolFactory are wrapped in ComponentException, the only
			// checked error load throws.
			ConnectionPoolFactory.configConnectionPoolFactory(list);
		} catch (DataSourceException e) {
			throw new ComponentException(e);
		}
	}

	/**
	 * 关闭.
	 * 
	 * @throws ComponentException
	 * @see com.ralsavia.common.system.ComponentConfig#unload()
	 */
	public void unload() throws ComponentException {
		ConnectionFactory.getConnectionFactory().shutdown();
	}

	/**
	 * 解析配置文件.
	 * 
	 * @return 连接池构造器列表
	 */
	private List<ConnectionPoolFactoryBuilder> parseFile()
			throws ComponentException {
		JdomParseUtils jdom = new JdomParseUtils();
		List<ConnectionPoolFactoryBuilder> rs = new ArrayList<ConnectionPoolFactoryBuilder>();
		try {
			Element root = jdom.getRootElement(this.getConfigFile());
			// The absolute path expects a Builders root holding Builder elements, each naming its
			// implementation in a class attribute.
			List<Element> builders = jdom.getListByXPath(root,
					"/Builders/Builder");
			for (Element builder : builders) {
				// The class must implement ConnectionPoolFactoryBuilder, otherwise the cast throws
				// ClassCastException, which is not wrapped here.
				ConnectionPoolFactoryBuilder poolBuilder = (ConnectionPoolFactoryBuilder) InstanceUtils
						.newInstance(builder.getAttributeValue("class"));
				List<Element> props = jdom.getListByXPath(builder,
						"Props/Prop");
				Properties properties = new Properties();
				// A Builder with no Props block still gets an empty Properties; a Prop with key
				// file and text $conf/db.dat sets file to $conf/db.dat.
				if (null != props) {
					for (Element prop : props) {
						properties.setProperty(prop.getAttributeValue("key"),
								prop.getText());
					}
				}
				// Properties are set here because both builders shown read them in build and fail
				// without them.
				poolBuilder.setProperties(properties);
				rs.add(poolBuilder);
			}
			return rs;
		} catch (XMLParseException e) {
			throw new ComponentException(e);
		} catch (OX2JException e) {
			throw new ComponentException(e);
		}
	}

	/**
	 * 获取配置文件 <br/>
	 * 对于应用级别的配置文件，其文件路径为 <b> 约定路径 + /conf/ox2j-xxx.xml</b>
	 * 
	 * @return 配置文件
	 * @throws ComponentException
	 */
	private File getConfigFile() throws ComponentException {
		String path = PathUtils.getClassPath(this.getClass())
				+ "/conf/ox2j-database.xml";
		File file = new File(path);

		// A missing file is an error rather than an empty setup, so startup fails with a
		// ComponentException.
		if (file.exists()) {
			return file;
		}

		throw new ComponentException("在配置文件目录中无法找到[ox2j-database.xml],请确保"
				+ "文件[ox2j-database.xml]在配置文件目录中。");
	}

}
