package com.mellano.fesdk.webframework;

import java.util.HashMap;
import java.util.Map;

/**
 * A CDO collection: rows of CDOs over an ISDKColData. Rows held in memory (SDKColData) are
 * kept as row CDOs; rows of a business object (SDKColDataBase) or of an object array are
 * row data that a new row CDO is made over each time. A row CDO is named after the
 * collection plus "_". toString() writes the collection as CDO XML:
 * &lt;name O="table" type="B"&gt; rows &lt;/name&gt;.
 */
public abstract class SDKCdoCol implements ISDKCdoCol, SDKCdoColBase
{
	protected ISDKColData m_data;
	protected Object m_localeMgr=null;
	protected String m_name;
	private Object m_ownerCdoMgr=null;

	/** @return a new, empty row CDO of the given name */
	protected abstract ISDKCdo createNewCdo(String name);

	/** @return the node type of a collection, "B" */
	protected String getType()
	{
		return "B";
	}

	public String getName()
	{
		return m_name;
	}

	public ISDKColData getData()
	{
		return m_data;
	}

	/** shares the given ISDKColData */
	public void setData(Object data)
	{
		m_data=(ISDKColData)data;
	}

	public String getDbObject()
	{
		return (String)m_data.getAttributes().get(CdoConstants.DB_OBJECT);
	}

	public void setDbObject(String name)
	{
		m_data.getAttributes().put(CdoConstants.DB_OBJECT,name);
	}

	/** the locale manager is handed on to the row CDOs */
	public void setLocaleManager(Object localeMgr)
	{
		m_localeMgr=localeMgr;
	}

	public Object getOwnerCdoManager()
	{
		return m_ownerCdoMgr;
	}

	public void setOwnerCdoManager(Object cdoMgr)
	{
		m_ownerCdoMgr=cdoMgr;
	}

	public int getCount()
	{
		return m_data.getCount();
	}

	/** @return the row CDO at the index, null if there is none */
	public ISDKCdo getObjectAt(int index)
	{
		Object row=m_data.getByIndex(index);
		if (row==null) {return null;}
		return (row instanceof ISDKCdo) ? (ISDKCdo)row : newRow(row);
	}

	/** adds a new row at the end and returns its CDO */
	public ISDKCdo add()
	{
		if (m_data instanceof SDKColDataBase) {return newRow(((SDKColDataBase)m_data).add());}
		ISDKCdo row=newRow(null);
		((SDKColData)m_data).add(getCount(),row);
		return row;
	}

	/** inserts the row CDO (or, for a business object, its data) at the index */
	public void addByIndex(int index,ISDKCdo cdo)
	{
		if (m_data instanceof SDKColDataBase) {((SDKColDataBase)m_data).addByIndex(index,((SDKCdo)cdo).getData());}
		else {((SDKColData)m_data).add(index,cdo);}
	}

	/** removes all rows held in memory */
	protected void clear()
	{
		if (m_data instanceof SDKColData) {((SDKColData)m_data).removeAll();}
	}

	/** @return a row CDO over the data, or with its own data for null */
	private ISDKCdo newRow(Object data)
	{
		SDKCdo row=(SDKCdo)createNewCdo(getName()+"_");
		if (data!=null) {row.setData(data);}
		row.setOwnerCdoManager(m_ownerCdoMgr);
		if (m_localeMgr!=null) {row.setLocaleManager(m_localeMgr);}
		return row;
	}

	/** appends a copy of each row of the source collection */
	public void copy(ISDKCdoCol src)
	{
		SDKCdoCol s=(SDKCdoCol)src;
		for (int i=0;i<s.getCount();i++) {add().copy(s.getObjectAt(i));}
	}

	/** @return the attributes in name order as XML, closing the start tag */
	protected StringBuffer serializeAttributes(Map atts)
	{
		return SDKCdo.attributesXml(atts);
	}

	public String toString()
	{
		HashMap atts=new HashMap(m_data.getAttributes());
		atts.put(CdoConstants.TYPE,getType());
		StringBuffer sb=new StringBuffer("<"+getName());
		sb.append(serializeAttributes(atts));
		for (int i=0;i<getCount();i++) {sb.append(getObjectAt(i));}
		return sb.append("</"+getName()+">").toString();
	}
}
