package com.mellano.fesdk.webframework;

import java.util.HashMap;

/**
 * CDO collection data over an array of value objects: row i is the SDKCdoDataForObj of
 * element i. The rows are read-only as a collection (no rows are added).
 */
public class SDKColDataForObj implements ISDKColData
{
	private Object[] m_objs;
	private HashMap m_attributes=new HashMap();

	public SDKColDataForObj(Object[] objs)
	{
		m_objs=objs;
		m_attributes.put(CdoConstants.TYPE,"B");
	}

	public HashMap getAttributes()
	{
		return m_attributes;
	}

	public int getCount()
	{
		return m_objs.length;
	}

	public Object getByIndex(int index)
	{
		SDKCdoDataForObj data=new SDKCdoDataForObj();
		data.setObject(m_objs[index]);
		data.setDbObject((String)m_attributes.get(CdoConstants.DB_OBJECT));
		return data;
	}
}
