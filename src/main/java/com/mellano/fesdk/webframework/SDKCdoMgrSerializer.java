package com.mellano.fesdk.webframework;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Turns a page's CDO spec into CDO output. The class mapper gives the serializer spec and,
 * for each tag of the spec, its tag handler (by tag name; the CDO tags by the name of the CDO
 * tag handler interface, the user choice list tag by that of the drop-down handler); tags
 * without a handler are looked into. The handlers register their CDOs and collections with
 * the spec, which getXMLOutput() writes as a CDO XML island or, after setJSCdo(), as a
 * script of JavaScript objects.
 */
public class SDKCdoMgrSerializer
{
	private static final String SPEC="com.mellano.fesdk.webframework.ISerializerSpec";
	private static final String CDO_HANDLER="com.mellano.fesdk.webframework.ISDKTagHandler4Cdo";
	private static final String DROPDOWN_HANDLER="com.mellano.fesdk.webframework.ISDKTagHandler4DropDown";

	protected boolean m_XMLOutput=true;
	protected boolean m_genSchema=false;
	protected Object m_localeMgr=null;
	protected SDKSerializerSpecBase m_serSpec=null;
	protected String m_webinfPath=null;
	private SDKCdoManagerImpl m_cdoMgr=null;
	private ClassMapper m_classMapper=null;
	private RequestDataContext m_reqDataCtx=null;
	private Object m_appBean=null;
	private String m_dataOption="";
	private String m_windowName="DEFAULT";
	private String m_addnlXml="";
	private boolean m_uifRequest=false;
	private boolean m_allStatic=true;

	/** @return true if the spec has a CDO tag or a tag with dbList="1" */
	public static boolean containDBListOrCDOTag(Document doc)
	{
		NodeList list=doc.getElementsByTagName("*");
		for (int i=0;i<list.getLength();i++)
		{
			Element e=(Element)list.item(i);
			String name=e.getNodeName();
			if (name.equals("CDOCdo") || name.equals("CDOCdoCol") || e.getAttribute("dbList").equals("1")) {return true;}
		}
		return false;
	}

	public void setAppBean(Object appBean)
	{
		m_appBean=appBean;
	}

	public void setCdoManager(SDKCdoManagerImpl cdoMgr)
	{
		m_cdoMgr=cdoMgr;
	}

	public void setClassMapper(ClassMapper classMapper)
	{
		m_classMapper=classMapper;
	}

	/** also takes the locale manager of the session */
	public void setReqDataContext(RequestDataContext reqDataCtx)
	{
		m_reqDataCtx=reqDataCtx;
		if ((reqDataCtx!=null) && (reqDataCtx.getSessionDataCtx()!=null)) {m_localeMgr=reqDataCtx.getSessionDataCtx().getLocaleManager();}
	}

	public RequestDataContext getReqDataContext()
	{
		return m_reqDataCtx;
	}

	/** STATIC or DYNAMIC: serialize only the static or only the dynamic data of the spec */
	public void setDataOption(String option)
	{
		m_dataOption=option;
	}

	public void setGenSchema(boolean genSchema)
	{
		m_genSchema=genSchema;
	}

	/** writes the output as JavaScript objects instead of XML */
	public void setJSCdo()
	{
		m_XMLOutput=false;
	}

	public void setUIFRequest(boolean uifRequest)
	{
		m_uifRequest=uifRequest;
	}

	public void setWebInfPath(String path)
	{
		m_webinfPath=path;
	}

	public void setWindowName(String windowName)
	{
		m_windowName=windowName;
	}

	/** CDO XML written with the output */
	public void setAdditionalXMLString(String xml)
	{
		m_addnlXml=xml;
	}

	/** @return true if no handled tag takes data from a load bean or bean property */
	public boolean isAllStatic()
	{
		return m_allStatic;
	}

	public void serialize(Document doc) throws Exception
	{
		setupSerializerSpec();
		serializeNode(doc);
	}

	protected void setupSerializerSpec()
	{
		m_serSpec=(SDKSerializerSpecBase)m_classMapper.getInstance(m_reqDataCtx,SPEC);
		m_serSpec.setGenSchema(m_genSchema);
		m_serSpec.setJsObj(!m_XMLOutput);
		m_serSpec.setLocaleManager(m_localeMgr);
		m_serSpec.setWebInfPath(m_webinfPath);
	}

	/**
	 * hands the tags of the spec to their handlers; the root (JSPPage, or xml for XBean output
	 * properties) holds the tags and is no tag itself; @return true if a tag had one
	 */
	public boolean serializeNode(Document doc) throws Exception
	{
		return process(doc.getDocumentElement());
	}

	private boolean process(Node parent) throws Exception
	{
		boolean found=false;
		for (Node node=parent.getFirstChild();node!=null;node=node.getNextSibling())
		{
			if (node.getNodeType()!=Node.ELEMENT_NODE) {continue;}
			SDKCdoTagHandler handler=getHandler(node.getNodeName());
			if (handler==null)
			{
				found|=process(node);
				continue;
			}
			boolean staticData=isStatic(node);
			m_allStatic&=staticData;
			handler.setSerializerSpec(m_serSpec);
			handler.setUIFRequest(m_uifRequest);
			handler.setCdoManager(m_cdoMgr);
			if (m_reqDataCtx!=null) {handler.setReqDataContext(m_reqDataCtx);}
			handler.setAppBean(m_appBean);
			handler.setGenSchema(m_genSchema);
			handler.setDataOption(m_dataOption);
			handler.setJsObjOutput(!m_XMLOutput);
			handler.setDataStaticStatus(staticData);
			handler.processSpec(node);
			found=true;
		}
		return found;
	}

	/** @return the handler the class mapper has for the tag, null if it has none */
	private SDKCdoTagHandler getHandler(String tag)
	{
		String name=tag;
		if (tag.equals("CDOCdo") || tag.equals("CDOCdoCol")) {name=CDO_HANDLER;}
		else if (tag.equals("CDOUserChoiceList")) {name=DROPDOWN_HANDLER;}
		Object handler;
		try
		{
			handler=m_classMapper.getInstance(m_reqDataCtx,name);
		}
		catch (SDKException e)
		{
			return null;
		}
		return (handler instanceof SDKCdoTagHandler) ? (SDKCdoTagHandler)handler : null;
	}

	private static boolean isStatic(Node node)
	{
		NamedNodeMap atts=node.getAttributes();
		for (int i=0;i<atts.getLength();i++)
		{
			String name=atts.item(i).getNodeName();
			if ((name.equalsIgnoreCase("loadBeanAttribute") || name.equals("beanProp")) && (atts.item(i).getNodeValue().length()>0)) {return false;}
		}
		return true;
	}

	/** @return the serialized spec: a CDO XML island of the window, or its header and script */
	public String getXMLOutput()
	{
		if (m_XMLOutput)
		{
			return "<xml id=\"CDO\"><JSPPage N=\""+m_windowName+"\">"+m_serSpec.serialize()+m_addnlXml+"</JSPPage></xml>";
		}
		return CdoSerInfo.getCdoJsHeader(m_windowName)+"<script>"+m_serSpec.serialize()+"</script>"+m_addnlXml;
	}
}
