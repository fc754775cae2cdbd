package com.dalvatec.jsptags;

import com.mellano.fesdk.jsptags.ICdoTag;
import com.mellano.fesdk.webframework.ClassMapper;
import com.mellano.fesdk.webframework.JspXMLIncludeProcessor;
import com.dalvatec.webframework.OnlistTable;
import com.mellano.fesdk.webframework.SDKCdoManagerImpl;
import com.mellano.fesdk.webframework.SDKCdoMgrSerializer;
import com.mellano.fesdk.webframework.SDKWorkerBeanImpl;
import com.mellano.fesdk.webframework.WorkerBeanDataContext;
import com.dalvatec.webframework.LoadBean;

import java.io.StringReader;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class xmlParserTag extends BodyTagSupport implements ICdoTag {

    private LoadBean m_loadbean = null;
    /** the XML output we get back from the serializer                  */
    private String xmlData = "";	
    private String Input;
    /** the XML body content of the tag                                 */
    private String xmlInput =  "";
	
    private HttpSession session;

    // generate schema boolean 
    private String m_genSchema = "True";

    public String getgenSchema() {return m_genSchema; }
    public void setgenSchema(String genschema) { m_genSchema = genschema; }
	
	
    public int doStartTag() throws JspTagException{
        // get session
        session = pageContext.getSession();
        HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();

        return EVAL_BODY_BUFFERED;
    }
	
    public void doInitBody() throws JspTagException{
        // do nothing
    }
	
    public int doAfterBody() throws JspTagException{
        BodyContent bc =  getBodyContent();
        xmlInput = bc.getString();
        bc.clearBody();
        return SKIP_BODY;
    }
	
    public int doEndTag() throws JspTagException{
        SDKCdoMgrSerializer serializer = null;
        try {
            ServletContext m_myContext = pageContext.getServletContext();
            JspXMLIncludeProcessor proc = new JspXMLIncludeProcessor(null,"", xmlInput, m_myContext);
            String xmlInput = proc.getAllFilesContent();

	    // get the xml online list table object
	    OnlistTable jsOnlistTbl = (OnlistTable) m_myContext.getAttribute("jsonlsttbl");

            xmlInput = xmlInput.replace('\n',' ');
            xmlInput = xmlInput.replace('\r',' ');
            xmlInput = xmlInput.replace('\t',' ');
            xmlInput = xmlInput.trim();
			
            // parse the XML using XML DOM parser                           
            DOMParser parser = new DOMParser();
            // do not resolve external entities
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            InputSource source = new InputSource(new StringReader(xmlInput));
            parser.parse(source);
				
            // convert the XML into a DOM Document object                   
            org.w3c.dom.Document doc = parser.getDocument();
            if(doc == null) {
		throw new JspTagException("Error: DOMParser.getDocument() returns null.");
            } 
				
            // serialize the Document referencing                           
            // class map table for the appropreat data/bo classes           
            serializer = new SDKCdoMgrSerializer();
			
            HttpServletRequest request = (HttpServletRequest)pageContext.getRequest(); 
            SDKWorkerBeanImpl wb = (SDKWorkerBeanImpl)request.getAttribute("WorkerBeanInstance");
            WorkerBeanDataContext wbDataCtx = wb.getWorkerBeanDataCtx();
            if(wbDataCtx == null){
		throw new JspTagException("Error in cdo custom tag: WorkerBeanDataContext is null.");
            }
            serializer.setCdoManager((SDKCdoManagerImpl)wb.getSDKCDOManager());
            if(wbDataCtx != null) serializer.setReqDataContext(wbDataCtx.getRequestDataContext());
            ClassMapper mapper = wb.getClassMapper();			
            serializer.setClassMapper(mapper);		
            serializer.setAppBean(wb.getAppBean()); 
            serializer.setWebInfPath(m_myContext.getRealPath("WEB-INF/"));

	    // Read the flag set by the CDO tag libary after parsing the online
	    // list/table. This flag tells us if we need to partially use jscdo
	    // if class mapper is used(like ClarifyClassMapper), else for
	    // JSClassMapper always jscdo  
	    Boolean bJsOnlistFlag = (Boolean)request.getAttribute("jsonlstflag");

	    // check if class mapper used is ClarifyClassMapper 
	    if(mapper.getClass().getName().equals("com.dalvatec.webframework.ClarifyClassMapper"))
	    {
		// will run only if boolean is non-null and its value is true 
		if ( (bJsOnlistFlag) != null && (bJsOnlistFlag.booleanValue()) )
		{
		    // if this document doesnot contain a dblist or cdo tag
		    if(SDKCdoMgrSerializer.containDBListOrCDOTag(doc) == false )
		    {
			// set jscdo
			serializer.setJSCdo();
		    } 

		}
	    } 
	    // any other class mapper always uses jscdo for 
	    // every xmlrender tag
	    else 
		{
		    serializer.setJSCdo();
		}


            // generate schema?
            if ( getgenSchema().equals("False"))
                serializer.setGenSchema(false);
            else
                serializer.setGenSchema(true);
			
            serializer.serialize(doc);
				
            xmlData = serializer.getXMLOutput();
            pageContext.getOut().write(xmlData);

        } catch (Exception ex) {
            throw new JspTagException(ex.getMessage());
        }
		
        return EVAL_PAGE;
    }
}
