package com.mellano.fesdk.webframework;

import com.mellano.uif.common.datatype.Xdo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A worker bean processes one request and names the page that comes next.
 * The controller hands it its data context, locale manager and CDO manager
 * before it calls processRequest.
 */
public interface WorkerBean
{
	void processRequest(HttpServletRequest request, HttpServletResponse response, ClassMapper mapper);

	String getNextPage();

	/** Name of the logon worker bean to run first; null means the logon check runs. */
	String getLoginBeanName();

	/** The CDO data of the next page, serialized for the browser. */
	String getCdoData(HttpServletRequest request);

	/** The CDO data of the next page as an Xdo, for the UIF server. */
	Xdo getXdoData(HttpServletRequest request, HttpServletResponse response);

	ClassMapper getClassMapper();

	LocaleManagerBase getLocaleManager();

	void setLocaleManager(LocaleManagerBase locMgr);

	SDKCdoManager getSDKCDOManager();

	void setSDKCDOManager(SDKCdoManager cdoMgr);

	WorkerBeanDataContext getWorkerBeanDataCtx();

	void setWorkerBeanDataCtx(WorkerBeanDataContext wbDataCtx);

	/** Releases what the bean holds once its output is written. */
	void cleanUp();
}
