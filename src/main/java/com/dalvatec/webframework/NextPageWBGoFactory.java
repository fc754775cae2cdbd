package com.dalvatec.webframework;

import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.Session;
import com.dalvatec.util.trace.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.mail.internet.MimeMultipart;
import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 *  Factory that will supply the "Go" objects.
 */

public class NextPageWBGoFactory extends GoFactory
{
    protected WorkerBeanGo m_prevPageWBGo = null;
    protected WorkerBeanGo m_nextPageWBGo = null;
    CdoSequenceRequest m_WrapperReq   = null;
    JspUtil m_JspUtil           = null;
    Object m_Object             = null;
    Document m_document         = null;
    Document m_cdoSpec          = null;
    String m_dbuggFname         = "";
    String m_orgfname           = "";
    String m_debuggGo           = "";


    public NextPageWBGoFactory() {
        super();
    }




/**
  *  A wrapped servlet request to get the values from the earlier cdo's used
  *  for this request
  */
   class CdoSequenceRequest extends CboServletRequest
    {
        /** Prefix used in the request attributes to retrieve mime parts. */
        public static final String MP_PREFIX =  "_mp_";

        /** Prefix used in the request attributes to retrieve parts of a body part. */
        public static final String BODYPART_PREFIX =  "_mpbp_";

        private ArrayList m_vAttributesNames = null;
        private String m_Charset = null;
        private MimeMultipart m_Multipart = null;

        protected Vector m_databeans = null;
        protected CdoManager m_CDOManager = null;
        protected Cdo reqCdo = null;

        /**
         * Constructor.
         */
        CdoSequenceRequest(HttpServletRequest req, CdoManager cdoMgr)  throws CboError
        {
            super(req);
            m_CDOManager = cdoMgr;
            reqCdo = m_CDOManager.getCdoByName("requestCdo");
            initRequest2ReqCdo(cdoMgr);
        }

        /**
         * Returns the value of a request parameter as a String, or null if the
         * parameter does not exist.
         *
         * <p>A multipart attribute value is used first; otherwise the value
         * comes from the request cdo, falling back to the wrapped request when
         * the cdo field is empty and not dirty.
         *
         * @param  strParamName a String specifying the name of the parameter
         *
         * @return a String representing the single value of the parameter
         */
        public String getParameter(String strParamName)
        {
            boolean isFromCdo = false;
            if (m_CDOManager != null
                && reqCdo != null
                && reqCdo.containsField(strParamName))
            {
                    isFromCdo = true;
            }
            // check the attribute value first because it might be a body part value...
            String strFromRequest = null;
            if (m_Multipart != null)
            { // not null means we have parsed a multipart request
                strFromRequest = (String)super.getAttribute(MP_PREFIX + strParamName);
                if (strFromRequest != null && m_Charset != null)
                {
                    try {
                        // must convert the strings else we may get
                        // non-characters back in the string (if the
                        // encoding is not the container's default).
                        strFromRequest = JspUtil.convertParameter( strFromRequest, m_Charset );
                    }
                    catch  (IOException e) {
                        // ignore
                    }
                }
            }


            if(strFromRequest == null){
            if(isFromCdo){
            strFromRequest = reqCdo.getFieldValue(strParamName);
            if((strFromRequest == null || strFromRequest.length() == 0) &&
               !(reqCdo.isFieldDirty(strParamName)) )
            {
                strFromRequest = super.getParameter(strParamName);
            }
            }
            else{
                strFromRequest = super.getParameter(strParamName);
            }
      }
	    return strFromRequest;
        }


	/**
	 * Copies the request parameters into the request cdo, skipping dirty
	 * cdo fields and the CDO_XML and ACTION_XML parameters.
	 */
	public void initRequest2ReqCdo(CdoManager cdoMgr){

  Object element = null;
	if((cdoMgr != null) && (reqCdo != null))
	{
	    Enumeration m_fieldReq = super.getParameterNames();
       while(m_fieldReq.hasMoreElements())
	   {
         element =  m_fieldReq.nextElement();
         if(element != null){
	     String key = element.toString();


        if((reqCdo.containsField(key) && reqCdo.isFieldDirty(key)) || key.compareToIgnoreCase("CDO_XML") == 0 || key.compareToIgnoreCase("ACTION_XML") == 0)
             continue;

             reqCdo.setField(key, super.getParameter(key));

	   }
	   }
	}
}

       /**
         * Returns an Enumeration of String objects containing the names of
         * the parameters contained in this request. If the request has
         * no parameters, the method returns an empty Enumeration.
         *
         * @return        Enumeration of String objects,
         *         each String containing the name of request parameter
         */

	  public Enumeration getParameterNames() {

	    Vector m_fieldCdo   = null;
        Enumeration m_fieldReq = null;
	    ArrayList m_res = null;
	    Object element = null;


          if(reqCdo != null)
           m_fieldCdo  = reqCdo.getFieldNameList();
           m_fieldReq = super.getParameterNames();

        if((m_fieldCdo  == null) || (m_fieldCdo.size() == 0))
			return  m_fieldReq ;

        while(m_fieldReq.hasMoreElements())
	    {

          element =  m_fieldReq.nextElement();
          if(element != null){
          m_fieldCdo.addElement(element.toString());
		  }
       }

        return m_fieldCdo.elements();
    }


   public void setCdoMgr(CdoManager CdoMgr) {
          m_CDOManager = CdoMgr;

    }





  }


    /**
     *  Constructor with clfy session.
     *  @param  clfySession  Session  The session for this thread.
     *  @param  factory  BeanFactory  The bean factory for this thread.
     *  @param  jutil  JspUtil  The WebZ adapter for Clarify worker beans.
     */
    public NextPageWBGoFactory(Session clfySession, BeanFactory factory, JspUtil jutil)
    {
        super(clfySession,factory, jutil);
        setJspUtil(jutil);
     }

  /**
     *  Returns the target reference.
     *  @return WorkerBeanGo target reference.
     */
    public WorkerBeanGo getNextPageWBGo()
    {
        return m_nextPageWBGo;
    }


   /**
     *  Update stepId field in SCRStepCdo with step id.
     *  @param   m_CDOManager    CdoManager containing the SCRStepCdo.
     *           stepId   go step id.
     */
    public void updateSCRStepCdoStepId(CdoManager m_CDOManager, String stepId)
    {
          Cdo SCRStepCdo = m_CDOManager.getCdoByName("SCRStepCdo");
          if(SCRStepCdo == null)
          {
            SCRStepCdo = m_CDOManager.createCdo("SCRStepCdo");
            SCRStepCdo.addField("stepId",stepId);
          }
          else
            SCRStepCdo.setFieldValue("stepId", stepId);
    }

    /**
     *  Update Status field in SCRStepCdo with status.
     *  @param   m_CDOManager    CdoManager containing the SCRStepCdo.
     *           status   status value.
     */
    public void updateSCRStepCdoStatus(CdoManager m_CDOManager, String status)
    {
          Cdo SCRStepCdo = m_CDOManager.getCdoByName("SCRStepCdo");
          if(SCRStepCdo == null)
          {
            SCRStepCdo = m_CDOManager.createCdo("SCRStepCdo");
            SCRStepCdo.addField("status",status);
          }
          else
            SCRStepCdo.setFieldValue("status", status);
    }



    /**
     *  Update Message field in SCRStepCdo with message.
     *  @param   m_CDOManager    CdoManager containing the SCRStepCdo.
     *           msg   message text.
     */
    public void updateSCRStepCdoMessage(CdoManager m_CDOManager, String msg)
    {
          Cdo SCRStepCdo = m_CDOManager.getCdoByName("SCRStepCdo");
          if(SCRStepCdo == null)
          {
            SCRStepCdo = m_CDOManager.createCdo("SCRStepCdo");
            SCRStepCdo.addField("message",msg);
          }
          else
            SCRStepCdo.setFieldValue("message", msg);
    }

    /**
     *  Update  path  field in SCRStepCdo with page name.
     *  @param   m_CDOManager    CdoManager containing the SCRStepCdo.
     *           path   page name.
     */
    public void updateSCRStepCdoPath(CdoManager m_CDOManager, String path)
    {
          Cdo SCRStepCdo = m_CDOManager.getCdoByName("SCRStepCdo");
          if(SCRStepCdo == null)
          {
            SCRStepCdo = m_CDOManager.createCdo("SCRStepCdo");
            SCRStepCdo.addField("path",path);
          }
          else
            SCRStepCdo.setFieldValue("path", path);
    }


     /**
      * Marks every field of every cdo for response and stores the marked
      * xml in the request's MessageBean.
      */
     public void markAllCdos(CdoManager m_CDOManager,HttpServletRequest req)
     {
         Cdo[] cdoName = m_CDOManager.getCdoList();
         int len = cdoName.length;
         {
            for (int j = 0; j < len; ++j){

            Vector names = cdoName[j].getFieldNameList();
            for(int k=0; k<names.size(); k++){
                cdoName[j].markResponse((String)names.get(k) ) ;
                              }
                 }
           }


               MessageBean m_MessageBean = (MessageBean)req.getAttribute("MessageBean");
               m_MessageBean.setCdoXml("<xml Id=\"CDO\"><JSPPage>"+m_CDOManager.getMarkedXMLString(true)+"</JSPPage></xml Id=\"CDO\">");
      }




     /**
     * Sets the JspUtil used by this factory.
     */

    public void setJspUtil(JspUtil jutil)
    {
        m_JspUtil = jutil;
    }

    public void printNode(Node node) {

        StringBuffer strBuffer = new StringBuffer();
        int attLen = node.getAttributes().getLength();
        NamedNodeMap attributes = node.getAttributes();

        strBuffer.append("\n<");
        strBuffer.append(node.getNodeName());

        for (int j = 0; j < attLen; j++) {
                Node current = attributes.item(j);
                String nodename = current.getNodeName();
                String nodevalue = current.getNodeValue();
                strBuffer.append(" ");
                strBuffer.append(nodename);
                strBuffer.append("=\"");
                strBuffer.append(nodevalue);
                strBuffer.append("\"");
        }

        strBuffer.append(">");

        Trace.debug(m_TraceComp, " <info> START to Print the node  ");
        Trace.debug(m_TraceComp, " NODE " + strBuffer.toString());
        Trace.debug(m_TraceComp, " <info> END to Print the node  ");
    }

    public Object getObject() {
           return m_Object;
    }

    public void setObject(Object obj) {
           m_Object = obj;

    }

    public void setOrgFileName(String fileName) {
           m_orgfname = fileName;

    }

    public String getOrgFileName() {
           return m_orgfname;
    }
    public void setDebuggFileName(String fileName) {
           m_dbuggFname = fileName;

    }

    public String getDebuggFileName() {
           return m_dbuggFname;
    }
    public void setDebuggGo(String fileName) {
           m_debuggGo = fileName;

    }

    public String getDebuggGo() {
           return m_debuggGo;
    }
    public Document getDocument() {
           return m_document;
    }

    public void setDocument(Document dom) {
           m_document = dom;

    }
    public void setCdoSpec(Document cdoSpec) {
           m_cdoSpec = cdoSpec;

    }
    public Document getCdoSpec() {
           return m_cdoSpec;
    }
     /**
     * Creates a go object from the <code>goNode</code> element.<p>
     * On first use the request is wrapped in a CdoSequenceRequest. When a
     * worker bean or control flow go is created, the previous worker bean
     * go updates its cdo.
     * @param cdoMgr The CdoManager which stores the cdo's.
     * @param goNode element which has the information about the go object.
     * @return the go object which has been created
     */

    public Object createObject(CdoManager cdoMgr, Node goNode)
    {

        if (m_WrapperReq == null && m_JspUtil.getRequest() != null) {
            com.mellano.fesdk.webframework.WorkerBean wb = (com.mellano.fesdk.webframework.WorkerBean)m_JspUtil.getRequest().
                                                getAttribute("WorkerBeanInstance");
            m_WrapperReq =  new CdoSequenceRequest(m_JspUtil.getRequest(),cdoMgr);

            m_WrapperReq.init(m_JspUtil.getRequest(),wb.getLocaleManager());
            m_JspUtil.setRequest(m_WrapperReq);

       }

       Object go = super.createObject(cdoMgr, goNode);

        boolean isWorkerBeanGo = go instanceof WorkerBeanGo;
        if (isWorkerBeanGo || go instanceof ControlFlowGo)
        {
            if (isWorkerBeanGo)
            {
                m_nextPageWBGo = (WorkerBeanGo) go;
            }

            if (m_prevPageWBGo != null)
            {
                m_prevPageWBGo.updateCDO();
                if (!isWorkerBeanGo)
                {
                    m_prevPageWBGo = null;
                }
            }
            else if (isWorkerBeanGo)
            {
                m_prevPageWBGo = (WorkerBeanGo) go;
            }
        }
        return go;
     }

}
