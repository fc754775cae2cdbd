package com.mellano.fesdk.webframework;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * CDO collection data held in memory: the collection attributes and the row CDOs.
 */
public abstract class SDKColData implements ISDKColData
{
	private HashMap m_attributes=new LinkedHashMap();
	private Vector m_rows=new Vector();

	/** raises the CdoError of the given type; subclasses raise their own CdoError subclass */
	protected void throwError(String message,int type)
	{
		throw new CdoError(message,type);
	}

	public HashMap getAttributes()
	{
		return m_attributes;
	}

	public int getCount()
	{
		return m_rows.size();
	}

	/** @return the row CDO at the index, null if there is none */
	public Object getByIndex(int index)
	{
		return ((index<0) || (index>=m_rows.size())) ? null : m_rows.get(index);
	}

	/** inserts a row CDO at the index, 0 to count */
	void add(int index,ISDKCdo row)
	{
		if ((index<0) || (index>m_rows.size())) {throwError("addByIndex "+index+" index overflow ",9120);}
		m_rows.add(index,row);
	}

	void removeAll()
	{
		m_rows.clear();
	}
}
