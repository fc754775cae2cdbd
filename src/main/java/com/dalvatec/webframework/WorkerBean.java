package com.dalvatec.webframework;

/**
 * WorkerBean interface defines the methods which any JSP which needs to
 * communicate to the WorkerBeanImpl class must implement
 */
public interface WorkerBean extends com.mellano.fesdk.webframework.WorkerBean {

}
