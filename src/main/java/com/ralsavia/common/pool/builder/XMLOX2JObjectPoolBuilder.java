/*
 * Reads the object pool configuration file from a conf folder under the class path and turns each
 * Pool element it finds into a map of string attributes. build calls getConfFile first, which
 * throws ObjectPoolException when the file does not exist, and XML parse errors are wrapped in the
 * same exception type. Each map holds the keys id, class, initIdle, maxIdle, listener and
 * description, and the maps keep the order in which the Pool elements were returned.
 */
package com.ralsavia.common.pool.builder;

import com.ralsavia.common.pool.OX2JObjectPoolBuilder;
import com.ralsavia.common.pool.ObjectPoolException;
import com.ralsavia.common.util.PathUtils;
import com.ralsavia.common.util.xml.JdomParseUtils;
import com.ralsavia.common.util.xml.XMLParseException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * 根据xml配置文件构建对象池
 *
 */
public class XMLOX2JObjectPoolBuilder implements OX2JObjectPoolBuilder {

	public List<Map<String, String>> build() throws ObjectPoolException {
		
		File confFile = this.getConfFile();
		
		JdomParseUtils jdomPU = new JdomParseUtils();
		Element root = null;
		List<Element> poolElements = null;
		try {
			root = jdomPU.getRootElement(confFile);
			// Both the parse and the XPath lookup sit in one try block, so either failure reaches
			// the caller as an ObjectPoolException.
			poolElements = jdomPU.getListByXPath(root, "/Pools/Pool");
		} catch (XMLParseException e) {
			throw new ObjectPoolException(e);
		}
			
		List<Map<String, String>> sets = new ArrayList<Map<String, String>>();
			
		for(Element pool: poolElements) {
			Map<String, String> set = new HashMap<String, String>();
			
			// JDOM returns null for an absent attribute, so a missing attribute is stored as a
			// null value under its key rather than leaving the key out.
			set.put("id", pool.getAttributeValue("id"));
			set.put("class", pool.getAttributeValue("class"));
			set.put("initIdle", pool.getAttributeValue("initIdle"));
			set.put("maxIdle", pool.getAttributeValue("maxIdle"));
			set.put("listener", pool.getAttributeValue("listener"));
			set.put("description", pool.getAttributeValue("description"));
			
			sets.add(set);
		}
			
		return sets;
	}
	
	private File getConfFile() throws ObjectPoolException {
		// The file name is the location string from PathUtils for this class, followed by
		// /conf/ox2j-objectpool.xml.
		String name = new StringBuilder(PathUtils.getClassPath(XMLOX2JObjectPoolBuilder.class)).append("/conf/ox2j-objectpool.xml").toString();
		File file = new File(name);
		
		if(!file.exists()) {
			// The message ends with the full path that was checked.
			throw new ObjectPoolException(new StringBuilder("在环境变量下找不到配置文件[ox2j-objectpool.xml]").append(name).toString());
		}
		
		return file;
	}
	
}
