package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cache;
import com.mellano.fesdk.webframework.SDKBaseGoData;
import com.mellano.fesdk.webframework.SDKBaseGoState;
import com.mellano.fesdk.webframework.SDKGoDataCachableFactoryBase;
import com.mellano.fesdk.webframework.SDKGoFactory;
import com.mellano.fesdk.webframework.SDKGoImpl;
import com.mellano.fesdk.webframework.WorkerBeanDataContext;
import com.dalvatec.cbo.Session;
import com.dalvatec.util.trace.TraceComponent;

import org.w3c.dom.Node;

/**
 * The GoFactory class builds Go objects for the WebFramework Across the Field.<br>
 * The flexibility of building different applications using the same framework <br>
 * is encapsulated in this class Instance.
 */
public class GoFactory extends SDKGoFactory
{
    protected Session          m_ClfySession = null;
    protected BeanFactory      m_BeanFactory = null;
    protected JspUtil          m_JspUtil     = null;
    
    protected TraceComponent   m_TraceComp;
    
    /**
     * Constructs a GoFactory object for the given worker bean data context
     */
    public GoFactory(WorkerBeanDataContext wbDtCtx)
    {
    	super(wbDtCtx);
    	super.m_classPath = "com.dalvatec.webframework.";
    }   

    /**
     * Constructs an GoFactory object with the necessary Session, BeanFactory, and JspUtil
     */
    public GoFactory(Session    clfySession,
                        BeanFactory beanFactory,
                        JspUtil     jspUtil)
    
    {
        m_ClfySession = clfySession;
        m_BeanFactory = beanFactory;
        m_JspUtil     = jspUtil;
        super.m_classPath = "com.dalvatec.webframework.";
        super.m_SDKJspUtil = jspUtil;
    }
    /**
     * Constructs an GoFactory object 
     */
    public GoFactory()
    {
        super.m_classPath = "com.dalvatec.webframework.";
    }
    /**
     * This method sets the Class Members, should only be used when the
     * class was constructed with the Default Constructor
     */
    public void setCboSession(Session clfySession) {
        m_ClfySession = clfySession;
    }
    /**
     * This method sets the Class Members, should only be used when the
     * class was constructed with the Default Constructor
     */
    public void setBeanFactory(BeanFactory beanFactory) {
        m_BeanFactory = beanFactory;
    }
    /**
     * This method sets the Class Members, should only be used when the
     * class was constructed with the Default Constructor
     */
    public void setJspUtil(JspUtil jspUtil) {
        m_JspUtil     = jspUtil;
        super.m_SDKJspUtil = jspUtil;
    }
    
    /**
     * This method returns the BeanFactory of this GoFactory
     */
    public BeanFactory getBeanFactory() {
        return m_BeanFactory;
    }   
    

	public Object createObject(CdoManager cdoMgr, Node goNode) {
		return createObject(cdoMgr, goNode, (SDKGoDataCachableFactoryBase) null);
	}
	

	protected void ol_setGoObjSession(Object ObjectReference)
	{
		// Retrieve the GoImpl object
		GoImpl goObj = (GoImpl)ObjectReference;
		goObj.setSession(m_ClfySession);
	}
			
	protected Cache ol_checkDomCache()
	{
		Cache goDataCache = null;		
		if(m_JspUtil.getRequest() != null)
			goDataCache = (Cache)m_JspUtil.getServletContext().getAttribute("xmlObjectDomCache");
		
		return goDataCache;
	}
	
	protected SDKGoImpl ol_createGoObj(String objectType) {
		return (SDKGoImpl)m_BeanFactory.createObject(objectType);
	}
	
	protected SDKBaseGoState ol_createGoStateObj(String objectType) {
		return (SDKBaseGoState)m_BeanFactory.createObject(objectType);
	}	
	
	protected SDKBaseGoData ol_createGoDataObj(String objectType){
		return (SDKBaseGoData)m_BeanFactory.createObject(objectType);		
	}
	
	public Object createObject(CdoManager cdoMgr, Node goNode, SDKGoDataCachableFactoryBase goCachableFactory){
		
		 //SDK returns its own GoImpl Class, here we just need
		 //to downcast that object
		 GoImpl goObj = (GoImpl)super.createObject(cdoMgr, goNode, goCachableFactory);
		 
		 goObj.m_CDOManager = (CdoManager)goObj.getSDKCdoManager();
		 goObj.m_GoData = (BaseGoData)goObj.getSDKGoData();
		 goObj.m_GoState = (BaseGoState)goObj.getSDKGoState();
		 
		 // downcast the jspUtil Objects
		 goObj.m_GoData.m_JspUtil = (JspUtil)goObj.m_GoData.getSDKJspUtil();		 
		 
		 return goObj;
	}
}
