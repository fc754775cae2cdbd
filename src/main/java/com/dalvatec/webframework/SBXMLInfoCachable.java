package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cachable;
import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;

/**
 * SmartBinding-XML metadata like BOs and   
 * fields are stored in this class which extends Cachable class to   
 * support caching of this metadata. Various set and get methods are
 * provided to save and access SmartBinding metadata for a given SmartBinding.
 */
public class SBXMLInfoCachable extends Cachable
{
	private String m_strSBName = "";

	private SBRelationInfo[] m_objArrRelationInfo = null;
	private int m_numRelationInfoCount = 0;

	private SBDerivedBoInfo[] m_objArrDerivedBoInfo = null;
	private int m_numDerivedBoInfoCount = 0;

	private SBCdoBoInfo[] m_objArrCdoBoInfo = null;
	private int m_numCdoBoInfoCount = 0;

	private String[] m_strArrReturnCdo = null;
	private int m_numReturnCdoCount = 0;

	private String m_strEditAction = "edit_save";

	protected TraceComponent m_TraceComp = Trace.register(this.getClass());

  /**
   * Constructor creates array of SBRelationInfo, SBDerivedBoInfo,
   * SBCdoBoInfo, and ReturnCdo based on count in the input arguments.
   */
  public SBXMLInfoCachable(String strSBName, int numRelSize, int numDerivedBoSize, int numCdoBoSize, int numReturnCdoSize)
	{	
		super(strSBName);
		
		m_strSBName = strSBName;

		if (numRelSize > 0)
			m_objArrRelationInfo = new SBRelationInfo[numRelSize];

		if (numDerivedBoSize > 0)
			m_objArrDerivedBoInfo = new SBDerivedBoInfo[numDerivedBoSize];

		if (numCdoBoSize > 0)
			m_objArrCdoBoInfo = new SBCdoBoInfo[numCdoBoSize];

		if (numReturnCdoSize > 0)
			m_strArrReturnCdo = new String[numReturnCdoSize];
	}

	/**
	 * This method sets the Smart Binding name.
	 * 
	 * @param strSBName SmartBinding name.
	 */
	public void setSBName(String strSBName)
	{
		m_strSBName = strSBName;
	}

	/**
	 * This method gets the SmartBinding name.
	 * 
	 * @return SmartBinding name.
	 */
	public String getSBName()
	{
		return m_strSBName;
	}

	/**
	 * This method adds the relation info data to the SBRelationInfo array.
	 * 
	 * @param objInfo Relation info data.
	 */
	public void addRelationInfo(SBRelationInfo objInfo)
	{
		m_objArrRelationInfo[m_numRelationInfoCount] = objInfo;
		m_numRelationInfoCount++;
	}

	/**
	 * This method gets the relation info count.
	 */
	public int getRelationInfoCount()
	{
		return m_numRelationInfoCount;
	}

	/**
	 * This method gets the relation info from SBRelationInfo array.
	 * 
	 * @return m_objArrRelationInfo[numIndex]
	 */
	public SBRelationInfo getRelationInfo(int numIndex)
	{
		if (numIndex >= 0 && numIndex < m_numRelationInfoCount)
			return m_objArrRelationInfo[numIndex];
		else
			return null;
	}

	/**
	 * This method gets the relation info for a given CDO name to which
	 * a relation is being built.
	 * 
	 * @param strToCdoName CDO name to which a relation is referred.
	 *
	 * @return SmartBinding relation info.
	 */
	public SBRelationInfo getRelationInfo(String strToCdoName)
	{
		for (int i=0; i < m_numRelationInfoCount; i++)
		{
			if (m_objArrRelationInfo[i].getCdoNameTo().equals(strToCdoName))
				return getRelationInfo(i);
		}

		return null;
	}

	/**
	 * This method adds the DerivedBo information to SBDerivedBoInfo array.
	 * 
	 * @param objInfo SBDerivedBoInfo object.
	 */
	public void addDerivedBoInfo(SBDerivedBoInfo objInfo)
	{
		m_objArrDerivedBoInfo[m_numDerivedBoInfoCount] = objInfo;
		m_numDerivedBoInfoCount++;
	}

	/**
	 * This method gets Derived Bo count.
	 */
	public int getDerivedBoInfoCount()
	{
		return m_numDerivedBoInfoCount;
	}

	/**
	 * This method gets the Derived Bo info data for a given index.
	 * 
	 * @param numIndex int variable.
	 */ 
	public SBDerivedBoInfo getDerivedBoInfo(int numIndex)
	{
		if (numIndex >= 0 && numIndex < m_numDerivedBoInfoCount)
			return m_objArrDerivedBoInfo[numIndex];
		else
			return null;
	}

	/**
	 * This method gets the Derived Bo info data for a given database 
	 * object name.
	 * 
	 * @param strDbObjectName Database object name.
	 */
	public SBDerivedBoInfo getDerivedBoInfo(String strDbObjectName)
	{
		for (int i=0; i < m_numDerivedBoInfoCount; i++)
		{
			if (m_objArrDerivedBoInfo[i].getDbObjectName().equals(strDbObjectName))
				return m_objArrDerivedBoInfo[i];
		}

		return null;
	}

	/**
	 * This method adds the cdobo info to the SBCdoBoInfo array.
	 * 
	 * @param objInfo cdobo object information.
	 */
	public void addCdoBoInfo(SBCdoBoInfo objInfo)
	{
		m_objArrCdoBoInfo[m_numCdoBoInfoCount] = objInfo;
		m_numCdoBoInfoCount++;
	}

	/**
	 * This method adds the CDO name to the ReturnCDO array.
	 * 
	 * @param strCdoName CDO name.
	 */
	public void addReturnCdoName(String strCdoName)
	{
		m_strArrReturnCdo[m_numReturnCdoCount] = strCdoName;
		m_numReturnCdoCount++;
	}	

	/**
	 * This method gets the Cdo bo info count.
	 */
	public int getCdoBoInfoCount()
	{
		return m_numCdoBoInfoCount;
	}

	/**
	 * This method gets the CDO bo info data for a given index.
	 * 
	 * @param numIndex int variable.
	 * 
	 * @return CDO bo info.
	 */ 
	public SBCdoBoInfo getCdoBoInfo(int numIndex)
	{
		if (numIndex >= 0 && numIndex < m_numCdoBoInfoCount)
			return m_objArrCdoBoInfo[numIndex];
		else
			return null;
	}

	/**
	 * This method gets the CDO bo info data for a given CDO input name
	 * and path.
	 * 
	 * @param strCdoName CDO name.
	 * @param strPath Path of the CDO.
	 */
	public SBCdoBoInfo getCdoBoInfo(String strCdoName, String strPath)
	{
		int i=0;

		for (i=0; i < m_numCdoBoInfoCount; i++)
		{
			if (m_objArrCdoBoInfo[i].getInputCdoName().equals(strCdoName) &&
				m_objArrCdoBoInfo[i].getPath().equals(strPath))
			{
				break;
			}
		}

		return getCdoBoInfo(i);
	}

	/**
	 * This method gets the Is Updatable field from CDO given the datamodel
	 * field name and path.
	 * 
	 * @param strCdoName CDO name.
	 * @param strPath Path of the CDO.
	 * 
	 * @return the updatable flag of the matching CDO bo info, true if none matches.
	 */
	public boolean getIsUpdatable(java.lang.String strCdoName, String strPath)
	{
		boolean blnIsUpdatable = true;

		SBCdoBoInfo objInfo = getCdoBoInfo(strCdoName, strPath);
		if (objInfo != null)
			blnIsUpdatable = objInfo.getIsUpdatable();		

		return blnIsUpdatable;
	}

	/**
	 * This method gets the relate type from CDO given the datamodel
	 * field name and path.
	 * 
	 * @param strCdoName CDO name.
	 * @param strPath Path of the CDO.
	 */
	public String getRelateType(java.lang.String strCdoName, String strPath)
	{
		String strRelateType = "Default";

		SBCdoBoInfo objInfo = getCdoBoInfo(strCdoName, strPath);
		if (objInfo != null)
			strRelateType = objInfo.getRelateType();		

		return strRelateType;
	}

	/**
	 * This method gets the Return CDO count.
	 * 
	 * @return m_numReturnCdoCount.
	 */
	public int getReturnCdoCount()
	{
		return m_numReturnCdoCount;
	}

	/**
	 * This method gets the return CDO name from the ReturnCDO array.
	 * 
	 * @param numIndex Return CDO index.
	 * 
	 * @return CDO name.
	 */
	public String getReturnCdoName(int numIndex)
	{
		return m_strArrReturnCdo[numIndex];
	}

	/**
	 * This method sets the EditAction; it defaults to "edit_save".
	 */
	public void setEditAction(String strEditAction)
	{
		m_strEditAction = strEditAction;
	}

	/**
	 * This method gets the EditAction.
	 * 
	 * @return value of m_strEditAction.
	 */
	public String getEditAction()
	{
		return m_strEditAction;
	}
}
