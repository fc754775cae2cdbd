/* Stand-in for the UIF server API (com.mellano.uif.server): the server side Xdo factory. */
package com.mellano.uif.server;

import com.mellano.uif.common.datatype.Xdo;
import com.mellano.uif.common.datatype.XdoFactory;

public class ServerXdoFactory extends XdoFactory
{
	public Xdo createXdo(String metaDataName)
	{
		return new Xdo(metaDataName);
	}
}
