package com.dalvatec.iconfig.common;

/**
 * Access to the configurator of the iconfig web module.
 */
public class ConfigUtil
{
	/**
	 * Starts the configurator. The configurator is a separate module that this
	 * application does not include, so this always fails; the Clarify layer then
	 * goes on without it.
	 *
	 * @throws UnsupportedOperationException always
	 */
	public static void getConfigurator(boolean debugMode)
	{
		throw new UnsupportedOperationException("the iconfig configurator is not installed");
	}
}
