package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.SDKGoDataCachableFactoryBase;

/**
 * GoDataCachableFactoryBase defines the default Go Data XML file cachable  <br>
 * provider base class to be used for different ways to represent this docoment cached
 */

public class GoDataCachableFactoryBase extends SDKGoDataCachableFactoryBase 
{
	protected BeanFactory m_beanFactory = null;

	public void setBeanFactory(BeanFactory bf)
	{
		m_beanFactory = bf;
	}

	public BeanFactory getBeanFactory()
	{
		return m_beanFactory;
	}
	
	public JspUtil getJspUtil()
    {
    	return ((JspUtil) super.getSDKJspUtil());
    }
}
