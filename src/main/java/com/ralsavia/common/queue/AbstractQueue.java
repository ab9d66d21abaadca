/*
 * Supplies the shared behaviour of a queue held in memory: a Vector keeps objects in FIFO order,
 * an int status gates operations, and registered listeners are told of init, put, get, full, clean
 * and shut. The required order is one initialize call, then put, get, clean and getLength while
 * RUNNING, then a shut call. After shut the status stays STOP, and because initialize accepts only
 * NOT_INIT, the queue cannot be started again. The state-changing methods synchronize on the
 * instance. Listener errors are logged and never stop the operation. Subclasses provide
 * getConfiguration, which shut(ShutQueue) hands to its callback.
 */
package com.ralsavia.common.queue;

import com.ralsavia.common.event.OX2JAbstractEventMulticasterSupport;
import com.ralsavia.common.event.OX2JEvent;
import com.ralsavia.common.event.OX2JEventAdaptor;
import com.ralsavia.common.event.OX2JEventException;
import com.ralsavia.common.exception.OX2JRuntimeException;

import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * 队列的缺省实现类。
 * 扩展此类更便于扩展
 *
 */
public abstract class AbstractQueue implements BaseQueue {

	/**
	 * 队列状态
	 */
	protected  int status = Constants.STATUS_NOT_INIT;
	
	/**
	 * 存放对象的集合
	 */
	protected Vector<Object> list = null;
	
	/**
	 * 监听器集合
	 */
	protected QueueEventMulticasterSupport listeners = null;
	
	/**
	 * 可放对象的个数
	 */
	protected int maxLength = Constants.MAX_LENGTH;
	
	/**
	 * 队列的名字
	 */
	private String name = null;
	
	/* (non-Javadoc)
	 * @see com.ralsavia.common.queue.BaseQueue#getName()
	 */
	public String getName() {
		return this.name;
	}

	/* (non-Javadoc)
	 * @see com.ralsavia.common.queue.BaseQueue#setName(java.lang.String)
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	protected static final Logger LOGGER = Logger.getLogger(AbstractQueue.class);

	/**
	 * 校验队列状态
	 */
	protected void checkStatus() {
		// Only RUNNING passes. getLength is not synchronized, so it can reach this check while
		// clean or shut holds STOP, and it throws in that case.
		if(this.status!=Constants.STATUS_RUNNING) {
			throw new OX2JRuntimeException(new StringBuilder("错误的队列状态,队列名称：[").append(this.getName()).append("]，状态：[").append(this.status).append("].").toString());
		}
	}
	
	/**
	 * 校验是否可以放对象
	 */
	protected boolean checkLength() {
		// A maxLength of 0 means no limit. Otherwise the queue is full once size reaches the
		// limit: with maxLength 3 and 3 objects, 3<3 is false, so the method returns false.
		if(this.maxLength==Constants.MAX_LENGTH) {// 等于0,长度不受限制
			return true;
		}
		
		if(this.list.size()<this.maxLength) {
			return true;
		}
		
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.ralsavia.common.queue.BaseQueue#addQueueListener(com.ralsavia.common.queue.QueueListener)
	 */
	public void addQueueListener(QueueListener listener) {
		// The multicaster is created on the first listener. Each call then registers six adaptors,
		// one per event code, and each adaptor forwards to the matching QueueListener method.
		if (this.listeners == null)
			this.listeners = new QueueEventMulticasterSupport();
		
		this.listeners.addListener(new QueueEventAdaptor(listener) {

			public String getEventCode() {
				return Constants.EVE_CODE_CLEAN;
			}

			public void doEvent(OX2JEvent e) throws OX2JEventException {
				this.listener.queueClean(e);
			}
			
		});
		
		this.listeners.addListener(new QueueEventAdaptor(listener) {

			public String getEventCode() {
				return Constants.EVE_CODE_GET;
			}

			public void doEvent(OX2JEvent e) throws OX2JEventException {
				this.listener.queueget(e);
			}
			
		});
		
		this.listeners.addListener(new QueueEventAdaptor(listener) {

			public String getEventCode() {
				return Constants.EVE_CODE_INIT;
			}

			public void doEvent(OX2JEvent e) throws OX2JEventException {
				this.listener.queueInit(e);
			}
			
		});
		
		this.listeners.addListener(new QueueEventAdaptor(listener) {

			public String getEventCode() {
				return Constants.EVE_CODE_ISFULL;
			}

			public void doEvent(OX2JEvent e) throws OX2JEventException {
				this.listener.queueIsFull(e);
			}
			
		});
		
		this.listeners.addListener(new QueueEventAdaptor(listener) {

			public String getEventCode() {
				return Constants.EVE_CODE_PUT;
			}

			public void doEvent(OX2JEvent e) throws OX2JEventException {
				this.listener.queuePut(e);
			}
			
		});
		
		this.listeners.addListener(new QueueEventAdaptor(listener) {

			public String getEventCode() {
				return Constants.EVE_CODE_SHUT;
			}

			public void doEvent(OX2JEvent e) throws OX2JEventException {
				this.listener.queueShut(e);
			}
			
		});
		
	}
	
	/**
	 * With no listeners registered this does nothing. An OX2JEventException is logged and
	 * swallowed, so the caller's queue operation goes on.
	 */
	private void handleEvent(String code) {
		if(listeners!=null) {
			try {
				this.listeners.handleEvent(code);
			} catch (OX2JEventException e) {
				LOGGER.error(e);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ralsavia.common.queue.BaseQueue#clean(com.ralsavia.common.queue.CleanQueue)
	 */
	public synchronized void clean(CleanQueue clean) {
		this.checkStatus();
		
		// The status is STOP while the callback runs. The finally block restores RUNNING whether
		// the callback succeeds or fails.
		this.status = Constants.STATUS_STOP;
		this.handleEvent(Constants.EVE_CODE_CLEAN);
		
		// The callback works on a copy. The live list is replaced only if clean returns normally:
		// for [a,b,c], a callback that removes b leaves [a,c]. If the callback throws, the list
		// stays unchanged.
		Vector<Object> temp = new Vector<Object>();
		temp.addAll(this.list);
		
		try {
			clean.clean(temp);
			this.list.clear();
			this.list.addAll(temp);
		}catch(Exception e) {
			LOGGER.error(e);
		}finally {
			this.status = Constants.STATUS_RUNNING;
		}
	}

	/* (non-Javadoc)
	 * @see com.ralsavia.common.queue.BaseQueue#get()
	 */
	public synchronized Object get() {
		// This method returns null, rather than throwing, when the queue is not running or is
		// empty. The GET event fires only when an object is about to be removed from the head.
		if(this.status==Constants.STATUS_RUNNING && this.list.size()>0) {
			this.handleEvent(Constants.EVE_CODE_GET);
			
			Object obj = this.list.get(0);
			this.list.remove(0);
			return obj;
		}
		
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ralsavia.common.queue.BaseQueue#getLength()
	 */
	public int getLength() {
		this.checkStatus();
		return this.list==null?0:this.list.size();
	}

	/* (non-Javadoc)
	 * @see com.ralsavia.common.queue.BaseQueue#getMaxLength()
	 */
	public int getMaxLength() {
		return this.maxLength;
	}

	/* (non-Javadoc)
	 * @see com.ralsavia.common.queue.BaseQueue#initialize()
	 */
	public synchronized void initialize() throws QueueException {
		// Only a queue in NOT_INIT may be initialized, so a second call throws.
		if(this.status!=Constants.STATUS_NOT_INIT) {
			throw new QueueException(new StringBuilder("队列已经初始化,队列名称：[").append(this.getName()).append("]，状态：[").append(this.status).append("].").toString());
		}
		
		this.handleEvent(Constants.EVE_CODE_INIT);
		this.list = new Vector<Object>();
		this.status = Constants.STATUS_RUNNING;
	}

	/* (non-Javadoc)
	 * @see com.ralsavia.common.queue.BaseQueue#initialize(com.ralsavia.common.queue.InitQueue)
	 */
	public synchronized void initialize(InitQueue queue) throws QueueException {
		if(this.status!=Constants.STATUS_NOT_INIT) {
			throw new QueueException(new StringBuilder("队列已经初始化,队列名称：[").append(this.getName()).append("]，状态：[").append(this.status).append("].").toString());
		}
		
		this.handleEvent(Constants.EVE_CODE_INIT);
		this.list = new Vector<Object>();
		// Objects are loaded while next() returns true, and close always runs. Any loader
		// exception is wrapped and leaves the status at NOT_INIT, so initialize can be retried,
		// and a retry replaces the partly filled list.
		try {
			queue.initialize();
			while(queue.next()) {
				this.list.add(queue.addObject());
			}
		}catch(Exception e) {
			throw new QueueException(e);
		}finally {
			queue.close();
		}
		this.status = Constants.STATUS_RUNNING;
	}

	/* (non-Javadoc)
	 * @see com.ralsavia.common.queue.BaseQueue#put(java.lang.Object)
	 */
	public synchronized void put(Object obj) throws QueueException {
		// A full queue does not throw. It fires ISFULL and does not store the object. Only a queue
		// that is not running throws.
		if(this.status==Constants.STATUS_RUNNING) {
			if(this.checkLength()) {
				this.handleEvent(Constants.EVE_CODE_PUT);
				this.list.add(obj);
			}else {
				this.handleEvent(Constants.EVE_CODE_ISFULL);
			}
		}else {
			throw new QueueException(new StringBuilder("队列已经初始化,队列名称：[").append(this.getName()).append("]，状态：[").append(this.status).append("].").toString());
		}
	}

	/* (non-Javadoc)
	 * @see com.ralsavia.common.queue.BaseQueue#setMaxLength(int)
	 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	/* (non-Javadoc)
	 * @see com.ralsavia.common.queue.BaseQueue#shut(com.ralsavia.common.queue.ShutQueue)
	 */
	public synchronized void shut(ShutQueue shut) throws QueueException {
		this.checkStatus();
		
		// The list is cleared only once shutQueue has handled it, so its contents stay when
		// shutQueue throws. Status stays STOP afterwards.
		this.status = Constants.STATUS_STOP;
		this.handleEvent(Constants.EVE_CODE_SHUT);
		
		try {
			// Unlike clean, the callback receives the live list together with the subclass
			// configuration.
			shut.shutQueue(this.list, this.getConfiguration());
			this.list.clear();
		}catch(Exception e) {
			if(LOGGER.isDebugEnabled()) {
				LOGGER.debug(e);
			}
			
			// The failure is logged only at debug level, then rethrown wrapped.
			throw new QueueException(e);
		}
		
	}

	/* (non-Javadoc)
	 * @see com.ralsavia.common.queue.BaseQueue#shut()
	 */
	public synchronized void shut() throws QueueException {
		this.checkStatus();
		
		this.status = Constants.STATUS_STOP;
		// The list is cleared before the SHUT event fires, so listeners already see an empty
		// queue.
		this.list.clear();
		this.handleEvent(Constants.EVE_CODE_SHUT);
	}
	
	/**
	 * 获取队列的配置信息
	 * @return
	 */
	public abstract Map<String, String> getConfiguration();

	/**
	 * 队列事件监听器集合
	 *
	 */
	private class QueueEventMulticasterSupport extends OX2JAbstractEventMulticasterSupport {
		
	}
	
	/**
	 * 队列事件监听器适配
	 *
	 */
	private abstract class QueueEventAdaptor implements OX2JEventAdaptor {

		/**
		 * The anonymous adaptors in addQueueListener call through this field.
		 */
		protected QueueListener listener = null;
		
		/**
		 * 
		 * @param listener 监听器
		 */
		public QueueEventAdaptor(QueueListener listener) {
			this.listener = listener;
		}
		
	}
	
	/**
	 * 常量定义
	 *
	 */
	protected abstract class Constants {
		/**
		 * 队列未正常初始化
		 */
		public static final int STATUS_NOT_INIT = 0;
		
		/**
		 * 队列停止运行
		 */
		public static final int STATUS_STOP = 1;
		
		/**
		 * 队列正常运行
		 */
		public static final int STATUS_RUNNING = 2;
		
		/**
		 * 可放对象的个数,等于0,长度不受限制
		 */
		public static final int MAX_LENGTH = 0;
		
		/**
		 * 事件编码
		 */
		public static final String EVE_CODE_CLEAN = "EVE_CODE_CLEAN";
		/**
		 * These codes are passed to handleEvent and matched against each adaptor's getEventCode.
		 */
		public static final String EVE_CODE_GET = "EVE_CODE_GET";
		public static final String EVE_CODE_PUT = "EVE_CODE_PUT";
		public static final String EVE_CODE_ISFULL = "EVE_CODE_ISFULL";
		public static final String EVE_CODE_SHUT = "EVE_CODE_SHUT";
		public static final String EVE_CODE_INIT = "EVE_CODE_INIT";
		
		/**
		 * 队列类型
		 */
		public static final String QUEUE_TYPE_MEM = "memory";//内存队列
		public static final String QUEUE_TYPE_DB = "db";//数据库队列
		public static final String QUEUE_TYPE_FILE = "file";//文件队列
		public static final String QUEUE_TYPE_MQ = "mq";//mq队列
		
	}
	
}
