package com.dalvatec.webframework;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CdoMgrParser extends DefaultHandler implements ContentHandler
{
	private SAXParser parser;
	private String startCdoTypeNode = "";
	private String startCdoColTypeNode = "";
	private CdoManager CdoMgr;

	private Cdo m_cdo = null;
	private CdoCol m_cdoCol = null;
	private String fieldName = "";
	
	// Buffer for collecting data from the "characters" SAX event.
	private final StringBuffer text = new StringBuffer();

	public CdoMgrParser()
	{
	}
	
	public CdoMgrParser(SAXParser p)
	{
		parser = p;
	}

	public void setCdoMgr(CdoManager cdoMgr)
	{
		CdoMgr = cdoMgr;
	}
	
	public CdoManager getCdoManager()
	{
		return CdoMgr;
	}
	
/**
* Is value "dbObject"
* @param String att
* @return boolean
*/
	private boolean  isDbObjectAtt(String att)
	{
		if(att.equals("dbObject"))
			return true;
		if(att.equals("O"))
			return true;
		return false;
	}

/**
* getdbObject value
* @param Attributes atts
* @return String dbObject
*/
	private String getDbObject(Attributes atts)
	{
		String dbObject = atts.getValue("dbObject");
		if(dbObject != null)
			return dbObject;
		dbObject = atts.getValue("O");
		if(dbObject != null)
			return dbObject;
		return null;
	}

/**
* getType value
* @param Attributes atts
* @return String Type
*/
	private String getTypeAtt(Attributes atts) {

		String value = atts.getValue("type");
		if(value != null)
			return value;
		value = atts.getValue("type");
		if(value != null)
			return value;
		return null;
	}


/**
* get field max length
* @param Attributes atts
* @return String maxLen
*/
	private String getMaxLenAtt(Attributes atts) {
		String value = atts.getValue("maxLength");
		if(value != null)
			return value;
		value = atts.getValue("M");
		if(value != null)
			return value;
		return null;
	}

/**
* get If field is dirty
* @param Attributes atts
* @return String IsDirty
*/
	private String getIsDirtyAtt(Attributes atts) {
		String value = atts.getValue("isDirty");
		if(value != null)
			return value;
		value = atts.getValue("D");
		if(value != null)
			return value;
		return null;
	}

/**
* get  data type
* @param Attributes atts
* @return String dataType
*/
	private String getDataTypeAtt(Attributes atts) {
		String value = atts.getValue("dataType");
		if(value != null)
			return value;
		value = atts.getValue("T");
		if(value != null)
			return value;
		return null;
	}

/**
* set Field attributes
* @param Attributes atts
* @param String fldName
*/	
	private void setFieldAtts(Attributes atts, String fldName){
		
		String value;
		
		if(m_cdo == null)
			return;
			
		value = getMaxLenAtt(atts);
		if(value != null)
			m_cdo.setMaxLength(fldName, value);
		value = getDataTypeAtt(atts);
		if(value != null)
			m_cdo.setDataType(fldName, value);
		value = getIsDirtyAtt(atts);
		if(value != null)
		{
			if(value.equals("true"))
				m_cdo.setFieldDirty(fldName, true);
			else if(value.equals("false"))
				m_cdo.setFieldDirty(fldName, false);
		}
		else //default;
		{	
				m_cdo.setFieldDirty(fldName, false);				
		}	
		
	}	
	
/**
* start Element
* @param String namespace
* @param String localname
* @param   String qName
* @param  Attributes attributes
*/	
	public void startElement(String namespace, String localname, String qName, Attributes attributes ) throws SAXException
	{
		flushText();
		String typeAtt = getTypeAtt(attributes);
		if(typeAtt != null)
		{
			if(typeAtt.equals("Cdo") || typeAtt.equals("A"))
			{
				startCdoTypeNode = qName;
				if(startCdoColTypeNode.equals(""))
					m_cdo = CdoMgr.createCdo(qName);
				else
				{
					if(m_cdoCol == null)
						return;
					m_cdo = (Cdo)m_cdoCol.addNew();
				}
				String db = getDbObject(attributes);
				if(db != null)
					m_cdo.setDbObjectName(db);	
				else
					m_cdo.setDbObjectName("");		
			}
			if(typeAtt.equals("CdoCol") || typeAtt.equals("B"))
			{
				startCdoColTypeNode = qName;
				m_cdoCol = CdoMgr.createCdoCol(qName);
				String db = getDbObject(attributes);
				if(db != null)
					m_cdoCol.setDbObjectName(db);	
				else
					m_cdoCol.setDbObjectName("");	
			}
		}
		else
		{
			if(m_cdo != null)
				fieldName = qName;
				
			if(!startCdoTypeNode.equals(""))
			{
				if(m_cdo == null)
					return;
					
				if(!m_cdo.containsField(qName))
					m_cdo.addField(qName, "");
				else
					m_cdo.setFieldValue(qName, "");	
					
					
				setFieldAtts(attributes,qName);
			}
		}
		
	}

/**
* Clear the text buffer and set it into the field (m_cdo).
* @exception SAXException
*/
	private void flushText() throws SAXException {
		if (text.length() == 0)
			return;
	
		final String value = text.toString().trim();
		
		if(m_cdo == null)
			return;
			
		if(!fieldName.equals("") )
		{
			if(m_cdo.containsField(fieldName))
			{
				boolean bDirty = m_cdo.isFieldDirty(fieldName);
			
				m_cdo.setFieldValue(fieldName, value);
				
				if(!bDirty)
					m_cdo.setFieldDirty(fieldName, false);
			}

			text.setLength(0);
		}
	}
	
/**
* end Element
* @param String namespace
* @param String localname
* @param String qName
*/

    public final void endElement(String namespace, String localname,
            String qName) throws SAXException {
            
		flushText();
		if(qName.equals(startCdoTypeNode))
			startCdoTypeNode = "";
		if(qName.equals(startCdoColTypeNode))
			startCdoColTypeNode = "";
			
		fieldName = "";
    }

/**
* text
* @param char[] ch
* @param int start
* @param int len
*/
	public final void characters(final char[] ch, final int start, final int len)
	{
		text.append(ch, start, len);
	}
}
