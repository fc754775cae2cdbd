/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): logs how a web application
 * is configured on the Clarify application. */
package com.dalvatec.cbo;

import java.util.logging.Logger;

public class ConfigInfo
{
	public static void traceWebappConfig(Application app, String rootDir, String serverInfo)
	{
		Logger.getLogger("com.dalvatec.cbo").info("Web application at " + rootDir + " on " + serverInfo
			+ ", database " + System.getProperty("clarify.db.url", "jdbc:h2:mem:clarify") + ", module dir " + app.getModuleDir());
	}
}
