/*
 * Base for in-memory queues, which report the memory queue type and carry no configuration.
 */
package com.ralsavia.common.queue.memory;

import com.ralsavia.common.queue.AbstractQueue;

import java.util.Map;

public abstract class MemoryQueue extends AbstractQueue {

	@Override
	public Map<String,String> getConfiguration() {

		// Callers get null here, not an empty map.
		return null;
	}

	public String getType() {

		return Constants.QUEUE_TYPE_MEM;
	}

}
