package com.dalvatec.webframework;

import com.dalvatec.cbo.Session;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Allows to serialize entire collcetion a CdoCol into js object. It is used through SerializerFactory by CdoColSerializableEx.      <br>  
 * The following methods are required, <br>
 * serializeCdos_JS(),serialize2JsObjContent()
 * @see            CdoSerializerExBase
 * @see            CdoColSerializableEx
 */
public class CdoColSerializerExBase extends CdoSerializerExBase {
	StringBuffer m_jsobj = new StringBuffer();
	CdoCol m_colSerializable = null;
	int m_startIndex = 0;
	int m_endIndex = 0;

	/**
	 * Serializes collection associated with the CdoColSerializableEx to a js object.    <br>   
	 @return                     structured js string.
	*/

	public  StringBuffer serialize2JsObj(){
		if(m_colSerializable == null)
			return null;
		String cdoname = m_colSerializable.getName();
		if(m_name != null && !m_name.equals(""))
			cdoname = m_name;
		m_colSerializable.getDbObjectName();
		m_jsobj.append("CdoColList[CdoColList.length-1][\""+cdoname+"\"]=");
		StringBuffer m_content = serialize2JsObjContent();
		m_jsobj.append(m_content);
		m_jsobj.append(";\n");
		String miscJsObj = m_colSerializable.getMiscJsObj();
		if(miscJsObj != null && !miscJsObj.equals("")){
			m_jsobj.append(miscJsObj);
		}
		return m_jsobj;
	}

	/**
	 * Serializes collection associated with the CdoColSerializableEx to a js object.    <br>   
	 @return                     structured js string.
	*/

	public  StringBuffer serialize2JsObjContent(){
		String cdoname = m_colSerializable.getName();
		m_colSerializable.getDbObjectName();
		StringBuffer m_content = new StringBuffer();
		m_content.append("{N:\""+cdoname+"\"");
		StringBuffer attrBuf = serializeAttributes_JS();
		if(attrBuf != null){
			m_content.append(attrBuf);
		}
		m_content.append(",_H:{");
		StringBuffer headerStrBuf = m_colSerializable.getHeader();
		if(headerStrBuf != null){
			m_content.append(headerStrBuf);
		}
		m_content.append("}\n");
		m_content.append(",cdos:new Array(");
		m_content.append(serializeCdos_JS());
		m_content.append(")}");		
		return m_content;
	}

	protected StringBuffer serializeAttributes_JS(){
		StringBuffer strbuf = new StringBuffer();
		Hashtable cdoattr = m_colSerializable.getAttributesReadonly();
		Enumeration enumr = cdoattr.keys();
		while(enumr.hasMoreElements()){
			String attrname = enumr.nextElement().toString();
			String attrvalue = (String)cdoattr.get(attrname);
			strbuf.append(","+attrname+":\""+attrvalue+"\"");
		}		
		return strbuf;
	}


	protected StringBuffer serializeCdos_JS(){
		StringBuffer strbuf = new StringBuffer();
		CdoSerializerExBase serializer = new CdoSerializerExBase();
		CdoBase cdoex = null;
		int count = m_colSerializable.getCdoCount();
		for (int i=0; i<count; i++) {
			if(i>0){
				strbuf.append(",");
			}
			cdoex = (CdoBase)m_colSerializable.getCdoAt(i);
			serializer.setInstance((Cdo)cdoex);
			StringBuffer cdoBuf = serializer.serialize2JsObjContent();

			strbuf.append(cdoBuf+"\n");
		}
		return strbuf;
	}

	/**
	 * Serializes entire collection associated with the CdoCol in xml format recursively.    <br>   
	 * It is used to generate xml file (.jsp) on server.    <br>   
	 @return                     structured xml string.
	*/
	public  StringBuffer serialize2xml(){
		if(m_name != null && !m_name.equals(""))
			m_colSerializable.setName(m_name);
		StringBuffer m_xml = new StringBuffer(m_colSerializable.toString()) ;
		return m_xml;
	}

	public void setClfySession(Session s){}
	public void setDataTypeAndLen(boolean b){ }
	public void setFieldNameList(String names){ }
	public void setSerializerFactory(GlobalSerializerFactory fact){ }
	public void setFieldsDescriptor(String nameDescs) { }

	public void setInstance(CdoCol inst) {
		m_colSerializable = inst;
	}

}
