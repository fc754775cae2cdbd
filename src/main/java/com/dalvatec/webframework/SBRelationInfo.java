package com.dalvatec.webframework;

import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;

/**
 * This class is used as the data structure for storing 
 * Smart Binding relation node information.
 */
public class SBRelationInfo
{
	/**
	 * The relation types.
	 */
	static final int REL_TYPE_ANY = 0;
	static final int REL_TYPE_OTM = 1;
	static final int REL_TYPE_MTO = 2;
	static final int REL_TYPE_OTOP = 3;
	static final int REL_TYPE_OTOF = 4;
	static final int REL_TYPE_MTM = 5;

	private String m_strName = "";
	private String m_strCdoNameFrom = "";
	private String m_strCdoNameTo = "";
	private int m_numType = 0;

	protected TraceComponent m_TraceComp = Trace.register(this.getClass());

	/**
	 * SBRelationInfo constructor.
	 *
	 * @param strName The name of the relation to be instantiated.
	 */
	public SBRelationInfo(String strName)
	{
		m_strName = strName;
	}

	/**
	 * This method sets the name of the current relation.
	 *
	 * @param strName Relation name.
	 */
	public void setName(String strName)
	{
		m_strName = strName;
	}

	/**
	 * This method gets the name of the current relation.
	 * 
	 * @return Data contained in the relation name.
	 */
	public String getName()
	{
		return m_strName;
	}

	/**
	 * This method sets the CDO name. From which the relation is built.
	 * 
	 * @param strCdoNameFrom CDO name.
	 */
	public void setCdoNameFrom(String strCdoNameFrom)
	{
		m_strCdoNameFrom = strCdoNameFrom;
	}

	/**
	 * This method gets the CDO name. From which the relation is built.
	 * 
	 * @return Data contained in the CDO name.
	 */
	public String getCdoNameFrom()
	{
		return m_strCdoNameFrom;
	}

	/**
	 * This method sets the CDO name to which the relation is being built.
	 * 
	 * @param strCdoNameTo CDO name.
	 */
	public void setCdoNameTo(String strCdoNameTo)
	{
		m_strCdoNameTo = strCdoNameTo;
	}

	/**
	 * This method gets the CDO name to which the relation is being built.
	 * 
	 * @return Data contained in the CDO name.
	 */
	public String getCdoNameTo()
	{
		return m_strCdoNameTo;
	}

	/**
	 * This method sets the relation type.
	 * 
	 * @param relationtype Relation type.
	 */
	public void setRelType(String relationtype)
	{
		if (relationtype.equals("OTM"))
			m_numType = REL_TYPE_OTM;
		else if (relationtype.equals("MTO"))
			m_numType = REL_TYPE_MTO;
		else if (relationtype.equals("OTOP"))
			m_numType = REL_TYPE_OTOP;
		else if (relationtype.equals("OTOF"))
			m_numType = REL_TYPE_OTOF;
		else if (relationtype.equals("MTM"))
			m_numType = REL_TYPE_MTM;
	}

	/**
	 * This method gets the relation type.
	 * 
	 * @return Data contained in the relation type.
	 */
	public int getRelType()
	{
		return m_numType;
	}
}
