/* Stand-in for the Clarify business-object layer (com.dalvatec.xvo): value object of table currency. */
package com.dalvatec.xvo;

public class CurrencyVo extends com.dalvatec.xvobase.Xvo
{
	private String m_objid;
	private String m_name;
	private String m_symbol;
	private String m_isoCode;
	private int m_active;
	private int m_baseInd;

	public String getObjid()
	{
		return m_objid;
	}

	public void setObjid(String objid)
	{
		m_objid = objid;
	}

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	public String getSymbol()
	{
		return m_symbol;
	}

	public void setSymbol(String symbol)
	{
		m_symbol = symbol;
	}

	public String getIsoCode()
	{
		return m_isoCode;
	}

	public void setIsoCode(String isoCode)
	{
		m_isoCode = isoCode;
	}

	public int getActive()
	{
		return m_active;
	}

	public void setActive(int active)
	{
		m_active = active;
	}

	public int getBaseInd()
	{
		return m_baseInd;
	}

	public void setBaseInd(int baseInd)
	{
		m_baseInd = baseInd;
	}
}
