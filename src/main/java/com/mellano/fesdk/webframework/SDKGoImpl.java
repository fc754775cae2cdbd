package com.mellano.fesdk.webframework;

/**
 * A step of a process graph. SDKGoFactory creates it with its data and state,
 * gives it a child CDO manager of the caller's manager and maps the CDOs of
 * its arg into that manager through the ol_ methods the subclass implements.
 */
public abstract class SDKGoImpl
{
	/** the Go that runs this one, null for the top Go */
	public SDKGoImpl m_Parent = null;
	/** the CDO manager of this Go, a child of the caller's */
	public SDKCdoManagerImpl m_SDKCDOManager = null;
	protected SDKCdoManagerImpl m_parentCdoManager = null;
	protected SDKBaseGoData m_SDKGoData = null;
	protected SDKBaseGoState m_SDKGoState = null;

	public SDKCdoManagerImpl getParentCdoManager()
	{
		return m_parentCdoManager;
	}

	public SDKCdoManagerImpl getSDKCdoManager()
	{
		return m_SDKCDOManager;
	}

	public SDKBaseGoData getSDKGoData()
	{
		return m_SDKGoData;
	}

	public SDKBaseGoState getSDKGoState()
	{
		return m_SDKGoState;
	}

	/** creates m_SDKCDOManager as a child of the parent CDO manager */
	protected abstract void ol_createCdoMgr();

	/** adds the parent's CDO to the child manager under the name, sharing its data */
	protected abstract void ol_addCdoByRef(SDKCdoManagerImpl cdoMgr, SDKCdo cdo, String cdoName);

	/** adds a copy of the parent's CDO to the child manager under the name */
	protected abstract void ol_addCdoByValue(SDKCdoManagerImpl cdoMgr, SDKCdo cdo, String cdoName);

	protected abstract void ol_addCdoColByRef(SDKCdoManagerImpl cdoMgr, SDKCdoCol cdoCol, String cdoColName);

	protected abstract void ol_addCdoColByValue(SDKCdoManagerImpl cdoMgr, SDKCdoCol cdoCol, String cdoColName);

	/** creates an empty CDO in the manager */
	protected abstract SDKCdo ol_createCdo(SDKCdoManagerImpl cdoMgr, String cdoName);
}
