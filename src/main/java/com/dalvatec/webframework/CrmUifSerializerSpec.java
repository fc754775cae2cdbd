/*
 * Gathers the serializer infos registered under each tag name into one XDO, keyed by each info's
 * own name. Single-object infos and collection infos go to separate converters. Each converter
 * picks a CrmConvertObject2Xdo routine by runtime type and passes it the spec's session and XDO
 * factory; a value of any other type is stored unchanged. setXdoFactory must be called before
 * serialize2Xdo, which uses the factory at once to make the root XDO.
 */
package com.dalvatec.webframework;

import mellano.core.CoreRuntimeException;

import com.mellano.crm.uif.LStr;
import com.mellano.fesdk.webframework.colSerializerInfo;
import com.mellano.fesdk.webframework.serializerInfo;
import com.mellano.uif.common.datatype.Xdo;
import com.mellano.uif.common.datatype.XdoFactory;
import com.dalvatec.cbo.Base;
import com.dalvatec.cbo.Generic;
import com.dalvatec.xvobase.Xvo;

import java.util.ArrayList;
import java.util.Locale;

public class CrmUifSerializerSpec extends SerializerSpec {
	
	protected XdoFactory m_xdoFactory = null;
	
	public void setXdoFactory(XdoFactory factory) {
		m_xdoFactory = factory;
	}
	
	/**
	 * A Cdo is converted without the field list, while an Xvo is passed the info's field list and
	 * a null second argument.
	 */
	public Object serializeCdo2Xdo(serializerInfo se) 
	{
		Object theCdo = se.getInstance();
		
		String[] m_fieldNameList = se.getFieldList();
		
		if(theCdo instanceof Cdo) {
			return CrmConvertObject2Xdo.convertCdo2Xdo((Cdo)theCdo, m_session, m_xdoFactory, false); 
		} else if(theCdo instanceof Xvo) {
			return CrmConvertObject2Xdo.convertXvo2Xdo((Xvo)theCdo, null, m_fieldNameList, m_session, m_xdoFactory);
		} else 
			return theCdo;
	}
	
	
	/**
	 * Branch order matters here. Cdo collections and Xvo arrays are converted first, and any other
	 * Base instance is rejected. The error is localized with the Java locale stored in the session
	 * and names the object's database object name; the cast assumes that Base instance is also a
	 * Generic.
	 */
	public Object serializeCdoCol2Xdo(colSerializerInfo se) 
	{
		Object theCdoCol = se.getInstance();
		String[] m_fieldNameList = se.getFieldList();
		
		if(theCdoCol instanceof CdoCol) {
			return CrmConvertObject2Xdo.convertCdoCol2Xdo((CdoCol)theCdoCol, m_session, m_xdoFactory, false);
		} else if(theCdoCol instanceof Xvo[]) 
        {
                return CrmConvertObject2Xdo.convertXvoArray2Xdo((Xvo[])(Xvo[])theCdoCol,  m_fieldNameList, m_session, m_xdoFactory);
        } else if(theCdoCol instanceof Base) 
        {
        	Locale  locale = (Locale)m_session.getItem("Locale.JavaLocale");
        	
                // Expect VO type.
                throw new CoreRuntimeException(
                        LStr.toLocalizedString(
                                LStr.make( "SERIALIZATION_EXPECTED_VO", ((Generic)theCdoCol).getDBObjectName() ),
                                locale ));
        } else
			return theCdoCol;
	}
	
	public Xdo serialize2Xdo() 
	{
		Xdo cdomgrXdo = m_xdoFactory.createXdo("");
		Object cdoXdo, colXdo;
		
		// Tag names only serve as lookup keys; the XDO keys come from each info's getName.
		ArrayList tagName = getTagName();
		
		for(int i=0; i<tagName.size(); i++) 
		{
			Object o = getSerializerInfo(tagName.get(i).toString());
		    if(o instanceof serializerInfo) 
			{
				serializerInfo se = (serializerInfo)o;
				cdoXdo = serializeCdo2Xdo(se);
				cdomgrXdo.setValue(se.getName(), cdoXdo);
				
			} else  {
				colSerializerInfo cs = (colSerializerInfo)o;
				colXdo = serializeCdoCol2Xdo(cs);
				cdomgrXdo.setValue(cs.getName(), colXdo);
			}
		}
		return cdomgrXdo;
	}

}
