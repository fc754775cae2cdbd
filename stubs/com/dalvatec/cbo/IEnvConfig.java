/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): a node of the environment
 * configuration (see Application.getEnvConfigNode). */
package com.dalvatec.cbo;

public interface IEnvConfig
{
	/** The value of a key of this node, or the default. */
	String readString(String key, String def);
}
