package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.ClassMapper;
import com.mellano.fesdk.webframework.LocaleManagerBase;
import com.mellano.fesdk.webframework.SDKCdoManager;
import com.mellano.fesdk.webframework.SDKPerfManager;
import com.mellano.fesdk.webframework.SessionDataContext;
import com.mellano.fesdk.webframework.WorkerBeanDataContext;
import com.mellano.uif.common.datatype.Xdo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * LogoffBaseWB is an abtract implementation of the WorkerBean interface.
 * 
 * This abstract base class this should be extended to do the following:
 * <ol>
 * 	   <li>To implement a WorkerBean that processes a request by ending the session contained in the
 * 		   request and determining which page should be processed next.</li>
 * </ol>
 */
public abstract class LogoffBaseWB implements com.mellano.fesdk.webframework.WorkerBean {    
	/**
	 * This member variable allows access to the class mapper for this worker bean.
	 */
	protected ClassMapper   m_classMapper   = null;    
	/**
	 * This member variable is for cdo manipulation used within this worker bean.
	 */
	protected SDKCdoManager    m_sdkCdoManager = null;    
	/**
	 * This member variable is for formating methods employed by this worker bean.
	 */
	protected LocaleManagerBase m_locMgr       = null;
	/**
	 * This member variable is for the data context used by this worker bean;
	 */
	protected WorkerBeanDataContext m_wbDataCtx  = null;
	/**
	 * This is a reference to the worker bean that performs the login operations.
	 */
	protected com.mellano.fesdk.webframework.WorkerBean m_loginBean = null;
	/**
	 * This member variable stores whether CRM is using UAMS or not.
	 */

	private boolean m_isUams = false;
	
	/**
	 * This member variable is the path in the customer configuration file for
	 * ordering specific data.
	 */
	private static final String ORDERING_SETTINGS_PATH = "clarifyenv/Ordering";

	/**
	 * This string holds the name for the ORDERING_LICENSE property in the customer 
	 * configuration file.
	 */
	public static final String ORDERING_LICENSE = "UNIV_CM_OM";
	
	/**
	 * Processes the logoff request: records whether UAMS is in use, then closes
	 * the session log and invalidates the session if one exists.
	 */        
	public void processRequest(HttpServletRequest  req,   
		                       HttpServletResponse resp,  
				      		   ClassMapper         cm) 
	{			    
		HttpSession  session  = req.getSession(false);
		setIsUams(req);
		if (session != null)
		{		    
			// close down the session log
			SDKPerfManager.getSDKPOImpl().closeSessionLog(session);
			// invalidate the session
			session.invalidate();		    
		}	    
	}
	
	protected final void setIsUams(HttpServletRequest req) {
		SessionDataContext sdc = getWorkerBeanDataCtx().getRequestDataContext().getSessionDataCtx();
		if(sdc.isUAMSEnabled() && 
				(req.getSession().getAttribute("UAMS_SESSION") != null)) {
			m_isUams = true;
		}
		else {
			m_isUams = false;
		}
	}
	protected final boolean isUams() {
		return m_isUams;
	}
	/**
	 * This method is for options transferring control from the current LC.
	 * The WorkeBean, or LC returned will be the next WorkerBean, or LC, executed.
	 * <br>
	 * This method must be implemented.
	 */
	public abstract String getNextPage();

	/**
	 * Returns the name of the login worker bean; this bean uses "none".
	 */
	public String getLoginBeanName() 
	{
			
		String strLoginBeanName = "none";		
		return strLoginBeanName;
	}
	public void cleanUp()
	{
		// add implementation here if necessary
	}
	/**
	 * This method is for retrieving CDO data from a worker bean. The returned string is a xml
	 * representation of the CDO data; this bean returns an empty xml element.
	 * <br>
	 * This method is optional.
	 */
	public String getCdoData() 
	{
		return "<xml></xml>";
	}
	
	public String getCdoData(HttpServletRequest req)
	{
		return getCdoData();
	}

	/**
	 * This method is for retrieving XDO data from a worker bean; this bean returns none.
	 * <p>
	 * This method is optional.
	 * 
	 * @return Xdo
	 */
	public Xdo getXdoData(HttpServletRequest req, HttpServletResponse resp)
	{
		return null;
	}	

	/**
	 * This method is for retrieving the class mapper stored for this worker bean.
	 */
	public ClassMapper getClassMapper() 
	{
		return m_classMapper;
	}
	   /**
	    * This method is for retrieving the SDKCdoManager stored for this worker bean.
	    */
	   public SDKCdoManager getSDKCDOManager()
	   {
		   return m_sdkCdoManager;
	   }

	   /**
	    * This method is for setting the SDKCdoManager for use by the worker bean.
	    * <br>
	    * This method is called by the framework allowing the worker bean to store and retrieve the 
	    * SDKCDOManager.
	    * <br>
	    * This method must be implemented.
	    */
	   public void setSDKCDOManager(SDKCdoManager sdkCdoMgr)
	   {
		   m_sdkCdoManager = sdkCdoMgr;
	   }    

		/**
		 * This method is for setting the Locale Manager for use by the worker bean.
		 * <br>
		 * This method is called by the framework allowing the worker bean to set the LocaleManager that
		 * will be used by this worker bean.
		 * <br>
		 * This method must be implemented.
		 */
	   public void setLocaleManager(LocaleManagerBase locMgr)
	   {
		   m_locMgr = locMgr;
	   }
	   
		/**
		 * This method is for getting the Locale Manager for use by the worker bean.
		 * <br>
		 *	This method must be implemented.
		 */
	   public LocaleManagerBase getLocaleManager()
	   {
		   return m_locMgr;
	   }

		/**
		 * This method is for setting the data context for use by the worker bean.
		 * <br>
		 * This method is called by the framework allowing the worker bean to set the data context to be
		 * used by this worker bean.
		 * <br>
		 * This method must be implemented.
		 */
	   public void setWorkerBeanDataCtx(WorkerBeanDataContext wbDataCtx)
	   {
		   m_wbDataCtx = wbDataCtx;
	   }
	   
		/**
		 * This method is for getting the data context for use by the worker bean.
		 * <br>
		 *	This method must be implemented.
		 */
	   public WorkerBeanDataContext getWorkerBeanDataCtx()
	   {
		   return m_wbDataCtx;
	   }

	   /**
	    * Stores the worker bean for doing the login operations.
	    * 
	    * @param loginBean Log in worker bean.
	    */
	   public void setLoginBean(com.mellano.fesdk.webframework.WorkerBean loginBean) 
	   {	
	   	m_loginBean = loginBean;
	   }
}
