package com.mellano.fesdk.webframework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A client data object: its named fields (value, data type "T", max length "M", dirty flag "D"
 * and further attributes) are held by an ISDKCdoData; the CDO keeps its name, child CDOs,
 * child CDO collections and relation fields (lists of CdoField by name). toString() writes
 * it as CDO XML: &lt;name O="table" type="A"&gt; fields, relation fields, child CDOs and
 * collections &lt;/name&gt;, attributes in name order.
 */
public abstract class SDKCdo implements ISDKCdo, SDKCdoBase
{
	/**
	 * Holds the field values and the CDO attributes such as DB_OBJECT; setData shares it rather
	 * than copying it.
	 */
	public ISDKCdoData m_data;
	protected String m_name;
	protected Hashtable m_childCdosTbl=new Hashtable();
	protected Hashtable m_childCdoColsTbl=new Hashtable();
	protected Hashtable m_relationFieldsTbl=new Hashtable();
	public Hashtable m_extraFields=new Hashtable();
	private Object m_ownerCdoMgr=null;
	private HashSet m_disabledAtts=new HashSet();

	/** raises the CdoError of the given type; subclasses raise their own CdoError subclass */
	protected void throwError(String message,int type)
	{
		// Callers such as addField go on after this call, so an override must throw as well.
		throw new CdoError(message,type);
	}

	/** @return the node type of a CDO, "A" */
	protected String getType()
	{
		return "A";
	}

	public String getName()
	{
		return m_name;
	}

	public ISDKCdoData getData()
	{
		return m_data;
	}

	/** shares the given ISDKCdoData */
	public void setData(Object data)
	{
		m_data=(ISDKCdoData)data;
	}

	public Object getOwnerCdoManager()
	{
		return m_ownerCdoMgr;
	}

	public void setOwnerCdoManager(Object cdoMgr)
	{
		m_ownerCdoMgr=cdoMgr;
	}

	public void setLocaleManager(Object localeMgr)
	{
		// localeMgr must be a LocaleManagerBase, or the cast throws ClassCastException.
		m_data.setLocaleManager((LocaleManagerBase)localeMgr);
	}

	public String getDbObject()
	{
		return (String)m_data.getAttributes().get(CdoConstants.DB_OBJECT);
	}

	public void setDbObject(String name)
	{
		m_data.getAttributes().put(CdoConstants.DB_OBJECT,name);
	}

	/** adds a field; raises 9112 for an empty name, 9111 for a field that exists */
	public void addField(String name,String value)
	{
		// The empty-name check comes first; a null name is reported as "null".
		if ((name==null) || (name.length()==0)) {throwError("Field name "+name+" is not valid",9112);}
		if (m_data.getFields().get(name)!=null) {throwError("Duplicated field name "+name+" is found",9111);}
		m_data.addFieldStringValue(name,value);
	}

	/** @return the field value, null if there is no such field */
	public String getFieldValue(String name)
	{
		try
		{
			// Unlike getFieldStringValue, this turns the CdoError into null.
			return m_data.getFieldStringValue(name);
		}
		catch (CdoError e)
		{
			return null;
		}
	}

	public void setFieldValue(String name,String value)
	{
		m_data.setFieldStringValue(name,value);
	}

	public String getFieldStringValue(String name)
	{
		return m_data.getFieldStringValue(name);
	}

	public void setFieldStringValue(String name,String value)
	{
		m_data.setFieldStringValue(name,value);
	}

	public Object getFieldBinaryValue(String name)
	{
		return m_data.getFieldBinaryValue(name);
	}

	public void setFieldBinaryValue(String name,Object value)
	{
		m_data.setFieldBinaryValue(name,value);
	}

	public boolean isFieldDirty(String name)
	{
		return m_data.isFieldDirty(name);
	}

	public void setFieldDirty(String name,boolean dirty)
	{
		m_data.setFieldDirty(name,dirty);
	}

	public String getDataType(String name)
	{
		return m_data.getDataType(name);
	}

	public void setDataType(String name,String type)
	{
		m_data.setFieldAttribute(name,CdoConstants.DATA_TYPE,type);
	}

	public int getMaxLength(String name)
	{
		return m_data.getMaxLength(name);
	}

	public void setMaxLength(String name,String length)
	{
		m_data.setFieldAttribute(name,CdoConstants.MAX_LENGTH,length);
	}

	public Object getFieldAttribute(String name,String attName)
	{
		return m_data.getFieldAttribute(name,attName);
	}

	public void setFieldAttribute(String name,String attName,Object value)
	{
		m_data.setFieldAttribute(name,attName,value);
	}

	public String[] getFieldNameArray()
	{
		return m_data.getFieldNameArray();
	}

	public HashMap getFields()
	{
		return m_data.getFields();
	}

	/** leaves the field attribute out when the CDO is serialized */
	public void disableFieldAttribute(String attName)
	{
		m_disabledAtts.add(attName);
	}

	public boolean disabledFieldAttribute(String attName)
	{
		return m_disabledAtts.contains(attName);
	}

	/** merges the fields of the source CDO: values, data types, max lengths and dirty flags */
	public void copy(ISDKCdo src)
	{
		// src must be an SDKCdo, or the cast throws ClassCastException.
		SDKCdo s=(SDKCdo)src;
		String[] names=s.getFieldNameArray();
		for (int i=0;i<names.length;i++)
		{
			String name=names[i];
			String value=s.getFieldStringValue(name);
			// An existing field is overwritten in place and keeps its other attributes.
			if (m_data.getFields().get(name)==null) {addField(name,value);}
			else {setFieldValue(name,value);}
			setDataType(name,s.getDataType(name));
			// The int max length goes back as a string, e.g. 80 becomes "80".
			setMaxLength(name,String.valueOf(s.getMaxLength(name)));
			// Set last, so the source's flag stands whatever the setters above did to it.
			setFieldDirty(name,s.isFieldDirty(name));
		}
	}

	/** @return the attributes in name order as XML, closing the start tag */
	protected StringBuffer serializeAttributes(Map atts)
	{
		// Subclasses may override this to change the CDO's own attributes.
		return attributesXml(atts);
	}

	/** @return the fields as XML */
	public StringBuffer serializeFields()
	{
		StringBuffer sb=new StringBuffer();
		String[] names=m_data.getFieldNameArray();
		for (int i=0;i<names.length;i++)
		{
			HashMap atts=new HashMap();
			String[] attNames=m_data.getFieldAttributeNames(names[i]);
			for (int j=0;j<attNames.length;j++)
			{
				// Disabled attributes are left out of every field but are not filtered from the
				// CDO's own attributes.
				if (!disabledFieldAttribute(attNames[j])) {atts.put(attNames[j],m_data.getFieldAttribute(names[i],attNames[j]));}
			}
			sb.append(fieldXml(names[i],atts,m_data.getFieldStringValue(names[i])));
		}
		return sb;
	}

	public String toString()
	{
		// Copies the map so that adding the type leaves m_data's attributes unchanged.
		HashMap atts=new HashMap(m_data.getAttributes());
		atts.put(CdoConstants.TYPE,getType());
		StringBuffer sb=new StringBuffer("<"+getName());
		sb.append(serializeAttributes(atts));
		sb.append(serializeFields());
		// TreeMap orders by key, so the output is stable; keys must be mutually comparable.
		// Relation fields come before child CDOs and collections.
		Iterator it=new TreeMap(m_relationFieldsTbl).values().iterator();
		while (it.hasNext())
		{
			ArrayList list=(ArrayList)it.next();
			for (int i=0;i<list.size();i++)
			{
				CdoField field=(CdoField)list.get(i);
				sb.append(fieldXml(field.getName(),field.getAttributes(),field.getValue()));
			}
		}
		it=new TreeMap(m_childCdosTbl).values().iterator();
		while (it.hasNext()) {sb.append(it.next());}
		it=new TreeMap(m_childCdoColsTbl).values().iterator();
		while (it.hasNext()) {sb.append(it.next());}
		return sb.append("</"+getName()+">").toString();
	}

	/** @return ' name="value"' for each attribute in name order, then the closing '>' */
	static StringBuffer attributesXml(Map atts)
	{
		StringBuffer sb=new StringBuffer();
		Iterator it=new TreeMap(atts).entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry e=(Map.Entry)it.next();
			// A null attribute value is written as "".
			sb.append(" "+e.getKey()+"=\""+encode((e.getValue()==null) ? "" : e.getValue().toString())+"\"");
		}
		return sb.append(">");
	}

	static StringBuffer fieldXml(String name,Map atts,String value)
	{
		// The element name is not escaped and must be a valid XML name.
		StringBuffer sb=new StringBuffer("<"+name);
		sb.append(attributesXml(atts));
		sb.append(encode((value==null) ? "" : value));
		return sb.append("</"+name+">");
	}

	/** @return the text with &amp; &lt; &gt; and &quot; escaped */
	public static String encode(String s)
	{
		StringBuffer sb=new StringBuffer();
		for (int i=0;i<s.length();i++)
		{
			char c=s.charAt(i);
			// The apostrophe is not escaped, so attribute values must stay in double quotes; a
			// null s throws NullPointerException.
			if (c=='&') {sb.append("&amp;");}
			else if (c=='<') {sb.append("&lt;");}
			else if (c=='>') {sb.append("&gt;");}
			else if (c=='"') {sb.append("&quot;");}
			else {sb.append(c);}
		}
		return sb.toString();
	}
}
