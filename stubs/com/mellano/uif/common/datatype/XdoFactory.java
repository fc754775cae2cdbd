/* Stand-in for the UIF server API (com.mellano.uif.common.datatype): creates Xdos. */
package com.mellano.uif.common.datatype;

public abstract class XdoFactory
{
	/** A new, empty Xdo with the metadata id ("$table:name", a class name, or ""/null for none). */
	public abstract Xdo createXdo(String metaDataName);
}
