/*
 * Sequence component hook whose load and unload do nothing and never throw.
 */
package com.ralsavia.common.sequences.load;

import com.ralsavia.common.system.ComponentConfig;
import com.ralsavia.common.system.ComponentException;

public class SequnencesConfig implements ComponentConfig {

	@Override
	public void load() throws ComponentException {

	}

	@Override
	public void unload() throws ComponentException {

	}

}
