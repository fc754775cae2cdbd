package com.dalvatec.webframework;

import javax.servlet.http.HttpServletRequest;

/**
 * Loads the policy of a business entity parameter with the XBean
 * GetBeGenPolicyXB, set from the posted CDOs by the input map
 * BePolicyWB_prop.xml (under WEB-INF/JavaClassesXml), and shows it.
 */
public class BePolicyWB extends XBeanWorkerBeanImpl
{
	public BePolicyWB()
	{
		setLoadBeanName("com.dalvatec.multimarket.service.GetBeGenPolicyXB");
		setNextPage("/isupport/be_policy.jsp");
	}

	protected void setupLoadBean(HttpServletRequest request)
	{
		new InputBeanProp().processInputValues(request, getFormContext(m_ClfySession), getClass().getName(), m_CDOManager, m_LoadXBean);
	}
}
