/*
 * Cache entry that holds serialized Cdo data together with a display name and a flag saying
 * whether everything in it is static; it only stores and returns these values.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cachable;
import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;

public class CdoXmlCachable extends Cachable
{
	/**
	 * Starts empty; it is separate from the name given to the superclass constructor.
	 */
	protected String		m_Name		= "";
	/**
	 * Null until setCdoData is called.
	 */
	protected StringBuffer	m_cdoData	= null;
	protected boolean		m_isAllStatic = false;
	
	/**
	 * Registered with the runtime class, so subclasses trace under their own name.
	 */
	protected TraceComponent m_TraceComp =
		Trace.register(this.getClass());
	
	public CdoXmlCachable(String strName)
	{
		super(strName);
	}
	
	public void setIsAllStaticFlag(boolean isStaticFlag)
	{
		m_isAllStatic = isStaticFlag;
	}
	public boolean getIsAllStaticFlag()
	{
		return m_isAllStatic;
	}
	public void setName(String strName)
	{
		m_Name = strName;
	}
	public String getName()
	{
		return m_Name;
	}
	public StringBuffer getCdoData()
	{
		return m_cdoData;
	}
	public void setCdoData(StringBuffer strCdoData)
	{
		m_cdoData = strCdoData;
	}
}
