package com.ralsavia.common.sequences;

import com.ralsavia.common.exception.OX2JRuntimeException;
import com.ralsavia.common.jdbc.JDBCException;
import com.ralsavia.common.jdbc.JdbcTemplet;
import com.ralsavia.common.jdbc.impl.JdbcTempletImpl;
import com.ralsavia.common.util.StringUtils;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 
 * <p>
 * Title:<em>序列单元</em>
 * </p>
 * 
 * <p>
 * Description: <em>序列单元，描述一个序列信息。</em>
 * </p>
 * 
 *
 */
public class SequenceItem implements Sequence {

	private static final Logger LOGGER = Logger.getLogger(SequenceItem.class);
	/**别名*/
	private String alias = null;
	/**种子当前处理值*/
	private double currentValue = 0;
	/**当前批次内已取值计数*/
	private long len = 1;
	/**循环值*/
	private double loopValue = 0;
	/**格式化掩码*/
	private String maskcode = null;
	/**序列名称*/
	private String name = null;
	/**前缀*/
	private String prefix = null;
	/**后缀*/
	private String suffix = null;
	/**种子号步长*/
	private long step = 0;
	/**格式化标志*/
	private boolean format = false;
	/**值类型*/
	private String valueType = null;
	/* 可用状态*/
	private boolean available = false;
	/**循环次数*/
	private int loopCount = 0;
	/*属性信息*/
	private Properties prop = null;

	/**
	 * <p>
	 * Description: <em>取值</em>
	 * </p>
	 * <p>
	 * 
	
	 */
	private synchronized String getValue() {

		// len counts values taken from the current block. When it passes step, the next block is
		// reserved in the table before the value is issued. With step 3 and a stored value of 100,
		// initialize writes 103. The next calls return 101 and 102, and the third call writes 105
		// before returning 103. If the reservation fails, no value is issued and the next call
		// tries it again.
		len++;
		if (len > step) {
			fetch();
			len = 1;
		} 
		
		
		currentValue++;
		return getValue(currentValue);
	}

	/**
	 * <p>
	 * Description: <em>将指定值进行格式化，返回字符串</em>
	 * </p>
	 * <p>
	 * 
	
	 * @param value 值
	
	 * @return 执行格式化的字符串
	 */
	private String getValue(double value) {
		// Mask arguments are positional: prefix, loop count (int), value (double), suffix. The
		// mask's conversions must fit those types, e.g. %d for the count and %.0f for the value.
		// Unformatted output is a two-digit loop count followed by the value with no decimals.
		if (format)
			return String.format(maskcode, prefix, loopCount, value, suffix);
		else
			return String.format("%02d%.0f", loopCount, value);
	}

	/**
	 * <p>
	 * Description: <em>批量取值</em>
	 * </p>
	 * <p>
	 * 
	 */
	private synchronized void fetch() {
		//DBMS调库操作
		JdbcTemplet jdbcTemplet = new JdbcTempletImpl();
		// The update runs against the data source named in the properties held by initialize. A
		// JDBCException is printed, the values that getUpdateSql changed are put back and an
		// OX2JRuntimeException is thrown, so no value is issued without its block in the table.
		double value = currentValue;
		int count = loopCount;
		try {
			jdbcTemplet.execute(getUpdateSql(), this.prop.getProperty("dataSource"));
		} catch (JDBCException e) {
			e.printStackTrace();
			currentValue = value;
			loopCount = count;
			throw new OX2JRuntimeException("别名为[" + alias + "]的序列预留取值失败。");
		}
	}
	
	/**
	 * <p>
	 * Description: <em>取值服务语句</em>
	 * </p>
	 * <p>
	 * 
	 * @return 值服务SQL
	 */
	private String getUpdateSql(){
		// The row is given the in-memory value plus one step. Once that reaches loopValue, the
		// in-memory value is set to 0, the row to one step (the block now handed out) and loopCount
		// is raised here too, so values start again from 1 and formatted values show the new count.
		double updateValue = currentValue + step;
		//拼写循环值
		StringBuffer sql = new StringBuffer("UPDATE TB_OX2J_SEQUENCES SET SEQ_CURRENTVALUE=");
		if (updateValue >= loopValue) {
			loopCount++;
			currentValue = 0;
			sql.append(step);
			sql.append(", SEQ_LOOPCOUNT=");
			sql.append(loopCount);
		} else {
			sql.append(updateValue);
		}
		sql.append(" WHERE SEQ_ALIAS='");
		sql.append(alias);
		sql.append("'");
		return sql.toString();
	}
	
	/**
	 * <p>
	 * Description: <em>序列初始化</em>
	 * </p>
	 * <p>
	 * 
	 * @param prop 系统配置信息
	 */
	public void initialize(Properties prop) {
		// Properties must be set before fetch, which reads the data source name from them.
		this.prop = prop;
		len = 1;
		
		// Empty prefix and suffix are replaced before the first value is formatted with the mask.
		if (format) {
			if (StringUtils.isEmpty(prefix)) {
				prefix = "";
			}
			if (StringUtils.isEmpty(suffix)) {
				suffix = "";
			}
		}
		// Reserves the first block in the table as soon as the item is set up.
		fetch();
	}
	
	/**
	 * <p>
	 * Description: <em>创建种子项</em>
	 * </p>
	 * <p>
	 * 
	
	 * @param data 数据库查询结果
	 */
	public SequenceItem(Map<String, Object> data) {
		// 获取数据库字段信息
		this.alias = (String) data.get("SEQ_ALIAS");
		this.valueType = (String) data.get("SEQ_VALUETYPE");
		// Numeric columns are read as BigDecimal. A null or differently typed value throws here.
		this.currentValue = ((BigDecimal) data.get("SEQ_CURRENTVALUE")).doubleValue();
		this.step = ((BigDecimal) data.get("SEQ_STEP")).longValue();
		// Status and format columns must be non-null strings, since "0".compareTo(null) throws.
		// Only "0" enables the sequence or turns on formatting.
		if ("0".compareTo((String) data.get("SEQ_STATUS")) == 0) {// 0: 启用 1 停用
			this.available = true;
		}
		this.loopValue = ((BigDecimal) data.get("SEQ_LOOPVALUE")).doubleValue();
		this.suffix = (String) data.get("SEQ_SUFFIX");
		this.prefix = (String) data.get("SEQ_PREFIX");
		if ("0".compareTo((String) data.get("SEQ_FORMAT")) == 0) {// 0 格式化：1 简单获取最新的
			this.format = true;
		}

		this.maskcode = (String) data.get("SEQ_MASKCODE");
		// 读取序列名称
		this.name = (String) data.get("SEQ_NAME");
		// 读取序列循环次数
		this.loopCount = ((BigDecimal) data.get("SEQ_LOOPCOUNT")).intValue();

		LOGGER.info("========= 序列: =========");
		LOGGER.info("==别名:" + this.alias);
		LOGGER.info("==名称:" + this.name);
		LOGGER.info("==当前值(数字):" + this.currentValue);
		LOGGER.info("==值类型:" + this.valueType);
		LOGGER.info("==步长:" + this.step);
		LOGGER.info("==循环值:" + this.loopValue);
		LOGGER.info("==循环次数:" + this.loopCount);
		LOGGER.info("========================");
	}

	/**
	 * <p>
	 * Description: <em>取别名信息</em>
	 * </p>
	 * <p>
	 * 
	
	 * @return 别名信息
	 */
	@Override
	public String getAlias() {
		return alias;
	}

	/**
	 * <p>
	 * Description: <em>设置别名</em>
	 * </p>
	 * <p>
	 * 
	
	 * @param alias 别名
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * <p>
	 * Description: <em>取当前值</em>
	 * </p>
	 * <p>
	 * 
	
	 * @return 当前值
	 */
	@Override
	public Object getCurrentValue() {
		return getValue(currentValue);
	}

	/**
	 * <p>
	 * Description: <em>取循环值</em>
	 * </p>
	 * <p>
	 * 
	
	 * @return loopValue--循环值
	 */
	@Override
	public double getLoopValue() {
		return loopValue;
	}

	/**
	 * <p>
	 * Description: <em>设置循环值</em>
	 * </p>
	 * <p>
	 * 
	
	 * @param loopValue 循环值
	 */
	public void setLoopValue(double loopValue) {
		this.loopValue = loopValue;
	}

	/**
	 * <p>
	 * Description: <em>取格式化掩码</em>
	 * </p>
	 * <p>
	 * 
	
	 * @return 格式化掩码
	 */
	@Override
	public String getMaskcode() {
		return maskcode;
	}

	/**
	 * <p>
	 * Description: <em>设置格式化掩码</em>
	 * </p>
	 * <p>
	 * 
	
	 * @param maskcode 格式化掩码
	 */
	public void setMaskcode(String maskcode) {
		this.maskcode = maskcode;
	}

	/**
	 * <p>
	 * Description: <em>取名称</em>
	 * </p>
	 * <p>
	 * 
	
	 * @return 名称
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * <p>
	 * Description: <em>设置名称</em>
	 * </p>
	 * <p>
	 * 
	
	 * @param name 名称
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * <p>
	 * Description: <em>取下一值</em>
	 * </p>
	 * <p>
	 * 
	
	 * @return 下一值
	 */
	@Override
	public String getNextValue() {
		return getValue();
	}

	/**
	 * <p>
	 * Description: <em>获取前缀</em>
	 * </p>
	 * <p>
	 * 
	
	 * @return 前缀
	 */
	@Override
	public String getPrefix() {
		return prefix;
	}

	/**
	 * <p>
	 * Description: <em>设置前缀</em>
	 * </p>
	 * <p>
	 * 
	
	 * @param prefix 前缀
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * <p>
	 * Description: <em>取后缀</em>
	 * </p>
	 * <p>
	 * 
	
	 * @return 后缀
	 */
	@Override
	public String getSuffix() {
		return suffix;
	}

	/**
	 * <p>
	 * Description: <em>设置后缀</em>
	 * </p>
	 * <p>
	 * 
	
	 * @param suffix 后缀
	 */
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	/**
	 * <p>
	 * Description: <em>取步长</em>
	 * </p>
	 * <p>
	 * 
	
	 * @return 步长
	 */
	@Override
	public long getStep() {
		return step;
	}

	/**
	 * <p>
	 * Description: <em>设置步长</em>
	 * </p>
	 * <p>
	 * 
	
	 * @param step 步长
	 */
	public void setStep(long step) {
		this.step = step;
	}

	/**
	 * <p>
	 * Description: <em>是否格式化</em>
	 * </p>
	 * <p>
	 * 
	
	 * @return 是否格式化
	 */
	@Override
	public boolean isFormat() {
		return format;
	}

	/**
	 * <p>
	 * Description: <em>设置格式化属性</em>
	 * </p>
	 * <p>
	 * 
	
	 * @param format 格式化属性
	 */
	public void setFormat(boolean format) {
		this.format = format;
	}

	/**
	 * <p>
	 * Description: <em>取值类型</em>
	 * </p>
	 * <p>
	 * 
	
	 * @return 值类型
	 */
	@Override
	public String getValueType() {
		return valueType;
	}

	/**
	 * <p>
	 * Description: <em>设置值类型</em>
	 * </p>
	 * <p>
	 * 
	
	 * @param valueType 值类型
	 */
	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	/**
	 * <p>
	 * Description: <em>读取可用状态</em>
	 * </p>
	 * <p>
	 * 
	
	 * @return 可用状态
	 */
	@Override
	public boolean isAvailable() {
		return available;
	}

	/**
	 * <p>
	 * Description: <em>设置可用状态</em>
	 * </p>
	 * <p>
	 * 
	
	 * @param available 可用状态
	 */
	public void setAvailable(boolean available) {
		this.available = available;
	}

	/**
	 * <p>
	 * Description: <em>销毁</em>
	 * </p>
	 * <p>
	 * 
	 */
	@Override
	public synchronized void destroy() {
		available = false;
	}

}
