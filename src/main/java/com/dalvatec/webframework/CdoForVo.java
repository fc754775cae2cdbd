/*
 * Exposes an object-backed data holder through the Cdo field API. Both constructors install an
 * SDKCdoDataForObj as the inherited m_data. The object, database-object, data-type and max-length
 * methods cast m_data back to that type to reach it. Field reads, writes and dirty flags pass
 * straight to the Cdo string and binary accessors.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.LocaleManagerBase;
import com.mellano.fesdk.webframework.SDKCdoDataForObj;

public class CdoForVo extends Cdo
{
	private String m_name = "";
	private String [] m_relationNameList = null;

	public CdoForVo()
	{
		// Without a name, m_name stays the empty string, so getName returns "" rather than null.
		m_data = new SDKCdoDataForObj();
	}
	
	public CdoForVo(String name)
	{
		m_data = new SDKCdoDataForObj();
		m_name = name;
	}

	/**
	 * The cast relies on m_data still being the SDKCdoDataForObj set by a constructor; any other
	 * type there makes this and the other casting methods throw ClassCastException.
	 */
	public void setObject(Object obj)
	{
		((SDKCdoDataForObj) this.m_data).setObject(obj);
	}

	public void enableNameConvert()
	{
		((SDKCdoDataForObj) this.m_data).enableNameConvert();
	}
	
	public String getName()
	{
		return m_name;		
	}

	public String getDbObject()
	{
		return ((SDKCdoDataForObj) this.m_data).getDbObject();		
	}

	public String getDataType(String attr)
	{
		return ((SDKCdoDataForObj) this.m_data).getDataType(attr);
	}
	
	public int getMaxLength(String attr)
	{
		return ((SDKCdoDataForObj) this.m_data).getMaxLength(attr);
	}

	public String [] getFieldNameArray()
	{
		return super.getFieldNameArray();		
	}

	public String getFieldValue(String name)
	{
		return super.getFieldStringValue( name);		
	}

	public Object getFieldBinaryValue(String name)
	{
		return super.getFieldBinaryValue( name);		
	}

	/**
	 * Gives the same string as getFieldValue; no locale-specific conversion happens in this
	 * method.
	 */
	public String getLocalizedFieldValue(String name)	{
		return getFieldValue(name);
	}
	
	public boolean isFieldDirty(String name)
	{
		return super.isFieldDirty(name);
	}
	

	public void setFieldDirty(String name, boolean isDirty)
	{
		super.setFieldDirty(name, isDirty);	
	}
	
	protected String[] getRelationNameList() {
		return m_relationNameList;
	}
	
	public void setFieldValue(String name, String inVal)
	{
		
		super.setFieldStringValue(name, inVal );		
	}
	
	public void setFieldBinaryValue(String name, Object inVal)
	{		
		super.setFieldBinaryValue(name, inVal );		
	}
	
	public void setDbObject(String inVal)
	{
		((SDKCdoDataForObj) this.m_data).setDbObject(inVal );		
	}
	
	public Object getObject()
	{
		return ((SDKCdoDataForObj) this.m_data).getObject();		
	}
	
	//for locale
	public void setLocaleManager(LocaleManagerBase locale){
		// Calls through m_data's declared type without a cast, unlike the object-specific methods
		// above.
		m_data.setLocaleManager(locale);
	}
}
