package com.mellano.fesdk.webframework;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the tag handlers of a page's CDO spec register to be serialized: CDOs and collections
 * by name, in the order they were added, and additional strings (view schemas, ...) written
 * after them. Subclasses serialize each entry as XML or as a JavaScript object.
 */
public abstract class SDKSerializerSpecBase
{
	private ArrayList m_names=new ArrayList();
	private HashMap m_infos=new HashMap();
	private StringBuffer m_addnl=new StringBuffer();
	private boolean m_jsObj=false;
	protected boolean m_genSchema=false;
	protected Object m_localeMgr=null;
	protected String m_webInfPath=null;

	public abstract StringBuffer serializeCdo(serializerInfo info);

	public abstract StringBuffer serializeCol(colSerializerInfo info);

	/** registers the CDO or object under the name; the database object is not kept */
	public void addSerializerSpec(String name,String dbObject,Object cdo,String[] fieldList)
	{
		add(new serializerInfo(name,cdo,fieldList,false));
	}

	/** as above, with path information; the index and schema flag of the callers are not kept */
	public void addSerializerSpec(String name,String dbObject,Object cdo,String[] fieldList,int index,boolean schema,boolean pathInfo)
	{
		add(new serializerInfo(name,cdo,fieldList,pathInfo));
	}

	public void addColSerializerSpec(String name,String dbObject,Object col,String[] fieldList)
	{
		add(new colSerializerInfo(name,col,fieldList,false));
	}

	public void addColSerializerSpec(String name,String dbObject,Object col,String[] fieldList,boolean schema,boolean pathInfo)
	{
		add(new colSerializerInfo(name,col,fieldList,pathInfo));
	}

	/** a later entry of the same name replaces the earlier one in its place */
	private void add(CdoSerInfo info)
	{
		if (!m_infos.containsKey(info.getName())) {m_names.add(info.getName());}
		m_infos.put(info.getName(),info);
	}

	public void appendAddnlStr(String s)
	{
		if (s!=null) {m_addnl.append(s);}
	}

	public void appendAddnlStrbuf(StringBuffer sb)
	{
		if (sb!=null) {m_addnl.append(sb);}
	}

	public Object getObjectInstance(String name)
	{
		CdoSerInfo info=(CdoSerInfo)m_infos.get(name);
		return (info==null) ? null : info.getInstance();
	}

	/** @return the serializerInfo or colSerializerInfo of the name */
	public Object getSerializerInfo(String name)
	{
		return m_infos.get(name);
	}

	/** @return the names in the order they were added */
	public ArrayList getTagName()
	{
		return m_names;
	}

	public boolean isJsObj()
	{
		return m_jsObj;
	}

	public void setJsObj(boolean jsObj)
	{
		m_jsObj=jsObj;
	}

	public void setGenSchema(boolean genSchema)
	{
		m_genSchema=genSchema;
	}

	public void setLocaleManager(Object localeMgr)
	{
		m_localeMgr=localeMgr;
	}

	public void setWebInfPath(String path)
	{
		m_webInfPath=path;
	}

	/** @return the entries serialized in their order, then the additional strings */
	public StringBuffer serialize()
	{
		StringBuffer sb=new StringBuffer();
		for (int i=0;i<m_names.size();i++)
		{
			Object info=m_infos.get(m_names.get(i));
			StringBuffer s=(info instanceof serializerInfo) ? serializeCdo((serializerInfo)info) : serializeCol((colSerializerInfo)info);
			if (s!=null) {sb.append(s);}
		}
		return sb.append(m_addnl);
	}
}
