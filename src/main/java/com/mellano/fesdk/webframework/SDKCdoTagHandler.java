package com.mellano.fesdk.webframework;

import org.w3c.dom.Node;

/**
 * Handler of one kind of tag of a page's CDO spec. SDKCdoMgrSerializer sets it up and hands it
 * the tag; processSpec registers the tag's CDOs and collections with the serializer spec.
 */
public abstract class SDKCdoTagHandler
{
	protected SDKCdoManagerImpl m_cdoMgr=null;
	/** STATIC, DYNAMIC or "" for both */
	protected String m_dataOption="";
	protected boolean m_genSchema=false;
	protected boolean m_jsObj=false;
	protected boolean m_staticData=false;
	private Object m_serSpec=null;
	private boolean m_uifRequest=false;

	public abstract void setCdoManager(SDKCdoManagerImpl cdoMgr);

	public abstract void setReqDataContext(RequestDataContext reqDataCtx);

	public abstract void setAppBean(Object appBean);

	public abstract void setGenSchema(boolean genSchema);

	public abstract void setDataOption(String option);

	public abstract void setJsObjOutput(boolean jsObj);

	/** tells whether the tag takes no data from a load bean or bean property */
	public abstract void setDataStaticStatus(boolean staticData);

	public abstract void processSpec(Node node) throws Exception;

	/** @return the output the handler writes itself; the handlers that only register with the spec write none */
	public StringBuffer getXMLoutput(Node node) throws Exception
	{
		return new StringBuffer();
	}

	/** @return the SDKSerializerSpecBase to register with */
	public Object getSerializerSpec()
	{
		return m_serSpec;
	}

	public void setSerializerSpec(Object serSpec)
	{
		m_serSpec=serSpec;
	}

	public boolean isUIFRequest()
	{
		return m_uifRequest;
	}

	public void setUIFRequest(boolean uifRequest)
	{
		m_uifRequest=uifRequest;
	}
}
