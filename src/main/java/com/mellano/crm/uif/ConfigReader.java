package com.mellano.crm.uif;

import mellano.core.config.CNodeAccessor;

import com.mellano.uif.server.UifConfigReader;
import com.dalvatec.cbo.Application;

/**
 * The Class ConfigReader implements
 * UifConfigReader.
 */
public final class ConfigReader implements UifConfigReader {

	private static Application s_Application = null;

	private static synchronized Application getApplication() {
		if (s_Application == null) {
			s_Application = new Application();
			s_Application.initialize();
		}

		return s_Application;
	}

	/**
	 * Instantiates a new config reader is the default constructor.
	 */
	public ConfigReader() {
	}

	/*
	 * @see com.mellano.uif.server.UifConfigReader#getUifNode()
	 */
	public CNodeAccessor getUifNode() {
	    return getApplication().getCNodeAccessor("uif");
	}

}
