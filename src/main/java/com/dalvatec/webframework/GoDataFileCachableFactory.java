package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.SDKGoDataFileCachableFactory;

/**
 * GoDataFileCachableFactory defines the default Go Data XML file cachable type <br>
 * to be added to the main cache for application/session in the form of <br>
 * an InputStream, byte[], String object
 */

public class GoDataFileCachableFactory extends SDKGoDataFileCachableFactory 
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
