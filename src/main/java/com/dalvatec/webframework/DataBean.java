/*
 * Contract for beans that hold a bean factory and a CBO session, are initialized from a factory,
 * are released when done, and get hooks before and after a query.
 */
package com.dalvatec.webframework;

import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.Session;

public interface DataBean {

	public void setBeanFactory(BeanFactory newFactory);


	public BeanFactory getBeanFactory();


	public void setSession(Session newFactory);


	public Session getSession();


	public void init(BeanFactory beanFactory) throws CboError;


	public void release();


	public void preQueryHook();


	public void postQueryHook();
}
