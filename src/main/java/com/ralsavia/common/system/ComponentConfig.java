/*
 * Contract for components: each load or unload may throw ComponentException.
 */
package com.ralsavia.common.system;

public interface ComponentConfig {

	//加载组件
	void load() throws ComponentException;
	//卸载组件
	void unload() throws ComponentException;
}
