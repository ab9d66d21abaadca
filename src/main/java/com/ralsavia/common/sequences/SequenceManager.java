package com.ralsavia.common.sequences;

import com.ralsavia.common.exception.OX2JRuntimeException;
import com.ralsavia.common.jdbc.JDBCException;
import com.ralsavia.common.jdbc.JdbcTemplet;
import com.ralsavia.common.jdbc.impl.JdbcTempletImpl;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * <p>
 * Title: <em>序列管理</em>
 * </p>
 * <p>
 * Description: <em>序列管理对象，是一个可以动态刷新的单件模式对象<br>
 * 提供了五个接口：</em>
 * </p>
 * <p>
 * <all><li> 1、初始化</li> <li>2、添加序列</li> <li>3、删除序列</li>
 * <li>4、删除所有序列</li> <li>5、刷新</li> </all>
 * </p>
 * <p>
 * <em>序列的动态管理由数据库操作同步完成</em>
 * </p>
 * <p>
 * 基于JDBC实现
 * </p>
 * 
 *
 */
public final class SequenceManager {

	private static final Logger LOGGER = Logger.getLogger(SequenceManager.class);
	private static final Object SYNOBJ = new Object();
	private static volatile SequenceManager instance = null;
	private boolean available = false;
	/**序列池*/
	private Map<String, Sequence> sequences = null;
	/**属性*/
	private Properties prop = null;

	/**
	 * <p>
	 * Description: <em>序列管理类构造器</em>
	 * </p>
	 * <p>
	 * 
	 */
	private SequenceManager() {
		LOGGER.info("创建序列管理器。");
		// 线程安全的map
		sequences = new ConcurrentHashMap<String, Sequence>();
	}

	/**
	 * <p>
	 * Description: <em>获得序列管理</em>
	 * </p>
	 * <p>
	 * 
	 * @return 序列管理实例
	 */
	public static SequenceManager getSequenceManager() {
		if (instance == null) {
			// The second null check inside the lock keeps two racing threads from each building a
			// manager.
			synchronized (SYNOBJ) {
				if (instance == null) {
					instance = new SequenceManager();
				}
			}
		}
		return instance;
	}

	/**
	 * <p>
	 * Description: <em>序列管理初始化</em>
	 * </p>
	 * <p>
	 * 
	 * @param prop
	 *            系统配置对象(包含自身)
	 * @throws SequenceException
	 *             序列异常
	 */
	public synchronized void initialize(Properties prop)
			throws SequenceException {
		// Refresh clears the flag first, so this guard only blocks a second direct initialize.
		if (available) {
			throw new OX2JRuntimeException("序列管理器已经初始化，不允许重复初始化。");
		}

		this.prop = prop;
		try {
			new Builder().buildSequences(this.prop);
		} catch (SequenceException e) {
			LOGGER.error(e);
			// A failed build leaves the manager unavailable, so getSequence throws until a refresh
			// succeeds.
			available = false;
			throw e;
		}
		available = true;
	}
	
	/**
	 * <p>
	 * Description: <em>添加一个序列到序列管理</em>
	 * </p>
	 * <p>
	 * 
	 * @param sequence
	 *            序列
	 */
	public synchronized void addSequence(Sequence sequence) {
		LOGGER.info("添加序列，序列名称[" + sequence.getAlias() + "]");
		// Any existing item under this alias is marked unavailable before put replaces it.
		this.removeSequence(sequence.getAlias());
		sequences.put(sequence.getAlias(), sequence);
	}

	/**
	 * <p>
	 * Description: <em>根据别名，删除序列管理中的指定序列</em>
	 * </p>
	 * <p>
	 * 
	 * @param alias
	 *            别名
	 */
	public synchronized void removeSequence(String alias) {
		if (sequences.containsKey(alias)) {
			// The cast assumes every registered sequence is a SequenceItem. Any other Sequence
			// causes a ClassCastException.
			SequenceItem sequence = (SequenceItem) sequences.get(alias);
			sequence.setAvailable(false);
			sequence.destroy();
			LOGGER.info("删除序列，序列名称[" + alias + "]");
		}
	}

	/**
	 * <p>
	 * Description: <em>删除序列管理中所有序列</em>
	 * </p>
	 * <p>
	 * 
	 */
	public synchronized void removeAll() {
		Iterator<String> iter = sequences.keySet().iterator();
		while (iter.hasNext()) {
			this.removeSequence(iter.next());
		}
	}

	/**
	 * <p>
	 * Description: <em>是否可用</em>
	 * </p>
	 * <p>
	 * 
	 * @return true 可用，其它不可用
	 */
	public boolean isAvailable() {
		return available;
	}
	
	/**
	 * <p>
	 * Description: <em>检查序列管理的状态</em>
	 * </p>
	 * <p>
	 * 
	 */
	private void checkStatus(){
		if (!available) {
			throw new OX2JRuntimeException("序列管理器状态为不可用，请先刷新序列管理器。");
		}
	}

	/**
	 * <p>
	 * Description: <em>序列获取</em>
	 * </p>
	 * <p>
	 * 
	 * @param alias
	 *            序列别名
	 * @return 序列
	 * @throws OX2JRuntimeException
	 *             序列管理运行时状态异常或序列异常
	 */
	public Sequence getSequence(String alias) {
		//检查序列管理状态
		this.checkStatus();
		
		// Not synchronized: it reads the concurrent map directly while refresh may be replacing
		// entries.
		if (sequences.containsKey(alias)) {
			SequenceItem sequence = (SequenceItem) sequences.get(alias);
			if (sequence.isAvailable()) {
				return sequence;
			}
			throw new OX2JRuntimeException("别名为[" + alias + "]的序列状态为不可用。");
		}
		throw new OX2JRuntimeException("不存在别名为[" + alias + "]的序列。");
	}
	
	/**
	 * <p>
	 * Description: <em>以使用过的属性信息，刷新序列管理</em>
	 * </p>
	 * <p>
	 * 
	 * @throws SequenceException
	 */
	public synchronized void refresh() throws SequenceException{
		refresh(this.prop);
	}

	/**
	 * <p>
	 * Description: <em>刷新序列管理</em>
	 * </p>
	 * <p>
	 * 
	 * @throws SequenceException
	 */
	public synchronized void refresh(Properties prop) throws SequenceException {
		this.prop = prop;
		LOGGER.info("刷新序列管理器。");
		// Cleared before removal so concurrent getSequence calls fail fast instead of using items
		// being torn down.
		available = false;
		// 删除所有序列
		this.removeAll();
		// 初始化序列管理
		this.initialize(this.prop);
	}

	/**
	 * 
	 * <p>
	 * Title:<em>序列构建器</em>
	 * </p>
	 * 
	 */
	private class Builder {
		
		/**
		 * <p>
		 * Description: <em>构建唯一流水号池。</em>
		 * </p>
		 * <p>
		 * 
		 * @throws SequenceException
		 */
		public void buildSequences(Properties prop) throws SequenceException {
			//创建JdbcTemplet做基础应用
			JdbcTemplet jdbcTemplet = new JdbcTempletImpl();
			List<Map<String, Object>> datas = null;
			try {
				// Every row becomes a sequence, including disabled ones. Those stay registered but
				// getSequence rejects them.
				datas = jdbcTemplet.queryForList("SELECT * FROM TB_OX2J_SEQUENCES", prop.getProperty("dataSource"));
			} catch (JDBCException e) {
				throw new SequenceException(e);
			}
			for (Map<String, Object> data : datas) {
				SequenceItem item = new SequenceItem(data);
				// Each item writes its first block to the table before it is registered.
				item.initialize(prop);
				addSequence(item);
			}
		}
	}
}
