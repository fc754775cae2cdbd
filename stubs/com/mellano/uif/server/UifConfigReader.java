/* Stand-in for the UIF server API (com.mellano.uif.server): where the server reads its configuration node. */
package com.mellano.uif.server;

import mellano.core.config.CNodeAccessor;

public interface UifConfigReader
{
	CNodeAccessor getUifNode();
}
