package com.ralsavia.common.dictionary;

import com.ralsavia.common.event.OX2JAbstractEventMulticasterSupport;
import com.ralsavia.common.event.OX2JEvent;
import com.ralsavia.common.event.OX2JEventAdaptor;
import com.ralsavia.common.event.OX2JEventException;
import com.ralsavia.common.exception.OX2JRuntimeException;
import com.ralsavia.common.jdbc.JDBCException;
import com.ralsavia.common.jdbc.JdbcTemplet;
import com.ralsavia.common.jdbc.impl.JdbcTempletImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * 系统数据字典工厂。主要管理所有系统字典<br>
 * <b>使用说明：</b><br>
 * 1、需要调用{@link #initialize(Properties)}方法，对该对象传入环境属性。<br>
 * 2、如果字典发生变化，则需要调用{@link #dictionaryChange(String)}
 * 方法，传入变更字典的别名，对变更的字典重新加载。<br>
 */
public final class DictionaryFactory {

	private static final Logger LOGGER = Logger
			.getLogger(DictionaryFactory.class);
	/** 同步对象。 */
	private final static Object SYNOBJ = new Object();

	/** 数据字典工厂实例。 */
	private static volatile DictionaryFactory instance = null;

	/** 系统字典改变事件代码 */
	public static final String EVE_CODE_DICT_CHANGE = "EVE_CODE_DICT_CHANGE";

	/** 字典事件多播器 */
	private DictionaryEventMulticaster eventMulticaster = null;

	/**
	 * 获取工厂实例，不存在时新建一个实例。
	 * 
	 * @return 返回工厂实例。
	 */
	public static DictionaryFactory getDictionaryFactory() {
		// The first check skips the lock once the instance exists. The second check, under SYNOBJ,
		// stops two threads that both saw null from creating two instances.
		if (instance == null) {
			synchronized (SYNOBJ) {
				if (instance == null)
					instance = new DictionaryFactory();
			}
		}
		return instance;
	}

	/**
	 * 名字服务属性对象
	 */
	private Properties prop = null;

	/** 服务可用性状态控制 */
	private volatile boolean available = false;

	/** 数据字典构造器 */
	private Builder builder = null;

	/**
	 * 构造内存用Map，形式<别名, <Key键,Value值>>
	 * @see DictionaryFactory#getDictionaryMap(String)
	 */
	private Map<String, Map<String, String>> DMM = null;
	/**
	 * 构造内存用Map，形式<别名,List<字典项Map,...>>，字典项Map中包含：<br>
	 * <ul style="margin-left:40px"> 
	 * <li>"key"、"value"、"pycode"</li>
	 * <li>字典项代码 -> 字典项内容</li>
	 * </ul>
	 * @see DictionaryFactory#getDictionaryList(String)
	 */
	private Map<String, List<Map<String, String>>> DMLM = null;
	/**
	 * 构造内存用Map,形式<别名,List<字典数组,..>> 字典数组的属性形式（固定顺序）<br>
	 * <ul style="margin-left:40px">
	 * <li>KEY</li>
	 * <li>VALUE</li>
	 * <li>PYCODE</li>
	 * </ul>
	 * @see DictionaryFactory#getDictionaryList2(String)
	 */
	private Map<String, List<String[]>> DMLS = null;

	/**
	 * 创建字典工厂实例。
	 */
	private DictionaryFactory() {
		LOGGER.info("创建系统字典组件。");
	}

	/**
	 * 系统数据字典工厂的初始化<br>
	 * 未调用该方法，无法使用工厂服务。
	 * 
	 * <br>
	 * <b>注意：</b><br>
	 * 如果发生异常，就表明系统数据字典的加载异常或者系统字典组件已经初始化成功。
	 * @param prop 属性实例
	 * @throws DictionaryException 字典加载数据异常
	 * @throws OX2JRuntimeException 系统字典组件已经初始化成功
	 * @see #available
	 */
	public synchronized void initialize(Properties prop)
			throws DictionaryException {
		// A second call is refused. refresh() clears available first so it can rebuild through
		// this same method.
		if (available) {
			throw new OX2JRuntimeException("系统字典组件已经初始化，不允许重复初始化。");
		}
		this.prop = prop;

		// 创建字典工厂管理多播器及设置监听器
		eventMulticaster = new DictionaryEventMulticaster();
		// The listener reads the alias from the event source, so whoever fires
		// EVE_CODE_DICT_CHANGE must pass the alias as the source.
		eventMulticaster.addListener(new OX2JEventAdaptor() {
			public void doEvent(OX2JEvent e) throws OX2JEventException {
				reloadItem((String) e.getSource());
			}

			public String getEventCode() {
				return EVE_CODE_DICT_CHANGE;
			}
		});

		// 创建所有数据字典的管理容器
		DMLM = new ConcurrentHashMap<String, List<Map<String, String>>>();
		DMLS = new ConcurrentHashMap<String, List<String[]>>();
		DMM = new ConcurrentHashMap<String, Map<String, String>>();

		// 创建字典构造实例，并构造字典。
		builder = new Builder();
		// available stays false until the whole build succeeds. On failure the getters keep
		// returning null and the exception reaches the caller.
		try {
			builder.buildDictionary();
		} catch (DictionaryException e) {
			LOGGER.error(e);
			available = false;
			throw e;
		}
		available = true;
	}

	/**
	 * 将指定别名的字典重新进行载入。
	 * 
	 * @param alias 字典别名。
	 */
	private void reloadItem(String alias) {
		try {
			// Single quotes in the alias are doubled so it stays one SQL string literal, e.g. a'b
			// becomes 'a''b'. As in buildDictionary, only a group whose index status is '0' is
			// loaded.
			List<Map<String, Object>> datas = builder
					.loadDatas("SELECT DICT_ITEM_KEY, DICT_ITEM_VALUE, DICT_ITEM_INDEX_ALIAS, DICT_ITEM_PY "
							+ "FROM TB_OX2J_DICTIONARY T "
							+ "WHERE T.DICT_ITEM_VISIBLE = '0' AND "
							+ "T.DICT_ITEM_INDEX_ALIAS ='" + alias.replace("'", "''")
							+ "' AND T.DICT_ITEM_INDEX_ALIAS IN "
							+ "(SELECT DICT_ALIAS FROM TB_OX2J_DICTIONARYINDEX "
							+ " WHERE DICT_STATUS = '0') ORDER BY DICT_ITEM_ORDER");
			// All three views are removed once the rows are loaded. If no rows come back, e.g. for
			// a disabled group, the group disappears instead of keeping old entries.
			DMLM.remove(alias);
			DMLS.remove(alias);
			DMM.remove(alias);
			builder.buildData(datas);
		} catch (DictionaryException e) {
			// A failed reload is only logged. The group keeps its old entries.
			LOGGER.error("重新加载单个字典失败。别名[" + alias + "]");
		}
	}

	/**
	 * 提交字典变更事件，对指定别名的字典重新加载。
	 * 
	 * @param alias 指定字典别名
	 */
	public void dictionaryChange(String alias) {
		// 提交本次字典更新事件多播器
		try {
			eventMulticaster.handleEvent(new OX2JEvent(
					EVE_CODE_DICT_CHANGE, alias) {
				private static final long serialVersionUID = 1L;
			});
		} catch (OX2JEventException e) {
			// Listener errors are printed, not rethrown, so the caller cannot tell whether the
			// reload worked.
			e.printStackTrace();
		}
	}

	/**
	 * 数据字典全面刷新<br>
	 * <b>注意:</b><br>
	 * 此方法有可能造成数据字典暂时无法使用。<br>
	 */
	public synchronized void refresh() {
		// Clearing the flag lets initialize run again and makes the getters return null during the
		// rebuild. Both methods lock this instance, and the lock is reentrant.
		available = false;
		try {
			initialize(prop);
		} catch (DictionaryException e) {
			// After a failed rebuild available stays false, so every getter returns null until a
			// later refresh succeeds.
			LOGGER.error(e);
		}
	}

	/**
	 * 获得字典代码=内容的Map实例，该映射对象是代码为键、内容为值的映射
	 * 
	 * @param alias 索引（组）的别名
	 * @return 字典所映射成的Map实例
	 */
	public Map<String, String> getDictionaryMap(String alias) {
		if (!available) {
			return null;
		}
		// This is the cached map itself, not a copy, so a caller's changes affect every later
		// lookup. It is null for an unknown alias.
		return DMM.get(alias);
	}

	/**
	 * 获取指定别名字典List，其内容字典每一项为Map<br>
	 * ListItem Map<br>
	 * <ul style="LIST-STYLE-TYPE: square; MARGIN-LEFT: 40px"> 
	 * <li>"key"、"value"、"pycode"</li>
	 * <li>字典项代码 -> 字典项内容</li>
	 * </ul>
	 * @param alias 索引（组）的别名
	 * @return 字典项Map的List实例
	 */
	public List<Map<String, String>> getDictionaryList(String alias) {

		if (!available) {
			return null;
		}
		return DMLM.get(alias);
	}

	/**
	 * 获取指定别名字典List，其内容字典每一项为数组。<br>
	 * 数组内容按照以下顺序排列：<br>
	 * <ul style="LIST-STYLE-TYPE: square; MARGIN-LEFT: 40px">
	 * <li>KEY</li>
	 * <li>VALUE</li>
	 * <li>PYCODE</li>
	 * </ul>
	 * 
	 * @param alias 索引（组）的别名
	 * @return 字典项数组的List实例
	 */
	public List<String[]> getDictionaryList2(String alias) {
		if (!available) {
			return null;
		}
		return DMLS.get(alias);
	}

	/**
	 * 判断该工厂是否已经可使用
	 * 
	 * @return 可用时返回true
	 */
	public boolean isAvailable() {
		return available;
	}

	/**
	 * 字典事件多播器。
	 */
	private class DictionaryEventMulticaster extends
			OX2JAbstractEventMulticasterSupport {

		public DictionaryEventMulticaster() {
			super();
		}
	}

	/**
	 * 构造器，负责加载字典数据并放入对应的管理容器中。<br>
	 */
	private class Builder {

		/**
		 * 加载字典数据。
		 * 
		 * @param sql 字典对应的数据加载语句。
		 * @return 所加载的字典数据集合。
		 * @throws DictionaryException 数据字典加载异常。
		 */
		public List<Map<String, Object>> loadDatas(String sql)
				throws DictionaryException {
			JdbcTemplet jdbcTemplet = new JdbcTempletImpl();
			try {
				// The data source name comes from the dataSource property passed to initialize.
				return jdbcTemplet.queryForList(sql,
						prop.getProperty("dataSource"));
			} catch (JDBCException e) {
				throw new DictionaryException(e);
			}
		}

		/**
		 * 将字典数据按别名分组放入管理容器。数据需按别名排序。
		 * 
		 * @param datas 字典数据
		 */
		public void buildData(List<Map<String, Object>> datas) {

			// Rows must arrive grouped by alias. A new group starts whenever the alias differs
			// from the previous row, so an alias that reappears later replaces its earlier group.
			String alias = "", itemAlias = "";
			Map<String, String> mitem = null;
			List<Map<String, String>> lmsitem = null;
			List<String[]> lsitem = null;
			for (Map<String, Object> data : datas) {

				itemAlias = (String) data.get("DICT_ITEM_INDEX_ALIAS");
				if (itemAlias.compareTo(alias) != 0) {

					mitem = new HashMap<String, String>();
					lmsitem = new ArrayList<Map<String, String>>();
					lsitem = new ArrayList<String[]>();

					alias = itemAlias;

					DMM.put(alias, mitem);
					DMLM.put(alias, lmsitem);
					DMLS.put(alias, lsitem);

					LOGGER.info("添加系统字典，字典别名[" + alias + "].");
				}
				// If a key is repeated within a group, the map keeps the last value, while both
				// lists keep every row.
				mitem.put((String) data.get("DICT_ITEM_KEY"),
						(String) data.get("DICT_ITEM_VALUE"));                  
				Map<String, String> item = new HashMap<String, String>();               
				item.put("key", (String) data.get("DICT_ITEM_KEY"));                    
				item.put("value", (String) data.get("DICT_ITEM_VALUE"));                
				item.put("pycode", (String) data.get("DICT_ITEM_PY"));                  
				// Each item also maps its own code to its value. A code equal to "key", "value" or
				// "pycode" overwrites that fixed entry.
				item.put((String) data.get("DICT_ITEM_KEY"),            
						(String) data.get("DICT_ITEM_VALUE"));     
				lmsitem.add(item);
				
				lsitem.add(new String[] {
						(String) data.get("DICT_ITEM_KEY"),
						(String) data.get("DICT_ITEM_VALUE") ,
						(String) data.get("DICT_ITEM_PY")});
			}
		}

		/**
		 * 加载所有可用分组中的可见字典项，并放入对应分组中。<br>
		 * 
		 * @throws DictionaryException 加载数据异常。
		 */
		public void buildDictionary() throws DictionaryException {
			// Only visible items (flag '0') of groups whose index status is '0' are loaded.
			// Ordering by alias first is what buildData relies on.
			List<Map<String, Object>> datas = loadDatas("SELECT DICT_ITEM_KEY, DICT_ITEM_VALUE, DICT_ITEM_INDEX_ALIAS, DICT_ITEM_PY "
					+ "FROM TB_OX2J_DICTIONARY T "
					+ "WHERE T.DICT_ITEM_VISIBLE = '0' "
					+ "AND T.DICT_ITEM_INDEX_ALIAS IN "
					+ "(SELECT DICT_ALIAS FROM TB_OX2J_DICTIONARYINDEX "
					+ " WHERE DICT_STATUS = '0') ORDER BY DICT_ITEM_INDEX_ALIAS, DICT_ITEM_ORDER");
			buildData(datas);
		}
	}
}
