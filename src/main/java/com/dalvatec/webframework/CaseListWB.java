package com.dalvatec.webframework;

import javax.servlet.http.HttpServletRequest;

/**
 * Runs the query map load bean CaseListLB on the posted CDOs and shows them.
 */
public class CaseListWB extends WorkerBeanImpl
{
	public CaseListWB()
	{
		setLoadBeanName("com.dalvatec.webframework.CaseListLB");
		setNextPage("/isupport/cdo_data.jsp");
	}

	protected void setupLoadBean(HttpServletRequest request)
	{
		((QueryMapLB)m_LoadBean).setCdoManager(m_CDOManager);
	}
}
