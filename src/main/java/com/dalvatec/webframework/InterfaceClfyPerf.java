package com.dalvatec.webframework;

/**
 * The Clarify performance log as the performance monitor pages read it: the
 * sessions, their requests and the entries of a request as CDO collections.
 */
public interface InterfaceClfyPerf
{
	public void ClfyPutClntRequestData(CdoCol clntReqData, Object key);

	public void ClfyPutClntRequestData(CdoCol clntReqData, Object key, Object reqKey);

	public CdoCol ClfyGetUsrSessnInfoAll();

	public CdoCol ClfyGetServerRequestDataEntryAll(Object key, Object reqKey);

	public CdoCol ClfyGetRequestDataAll(Object key);

	public CdoCol ClfyGetClntRequestData(Object key, Object reqKey);
}
