/*
 * Wraps a cbo Base object as a Cdo collection. The constructor puts a CdoColDataForBo into the
 * inherited m_data, and most setters and getters below cast m_data back to that type and forward
 * the call to it. New members are created as CdoBoEx. The read-only attribute table combines the
 * delegate's database object name with the manager name.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cache;
import com.mellano.fesdk.webframework.ISDKCdo;
import com.dalvatec.cbo.Base;
import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.Session;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Cdo collection backed by a cbo business object; delegates its data handling to CdoColDataForBo.
 */
public class CdoColBoEx extends CdoCol {
	private String m_name = null;		//CDO name(cb bo name like offering)
	private java.util.ArrayList m_fieldNames = null;

	public CdoColBoEx(String name,Base bo) {
		super(name);
		m_name = name;
		m_fieldNames = new ArrayList();
		// All the casting forwarders below depend on m_data being this CdoColDataForBo; if m_data
		// were replaced with another data type, they would throw ClassCastException.
		m_data = new CdoColDataForBo(bo);
	}

	public void init(){
	}

	protected ISDKCdo createNewCdo(String name)
	{
		CdoBoEx cdo = new CdoBoEx(name);
		return cdo;
	}

	public CdoBase getCdoAt(int i){
		return (CdoBase)super.getCdoAt(i);	
	}

	public String getName(){return m_name;}

	public Cdo getCdoSerializableAt(int index){
		return super.get(index);
	}

	public int getCdoCount(){
		return super.getCdoCount();
	}

	public void setObject(Base o){((CdoColDataForBo)m_data).setObject(o);}
	/**
	 * Makes the delegate use the CdoBoEx's own data object, so both act on one CdoDataForBo; the
	 * cast fails unless boex holds a CdoDataForBo.
	 */
	public void setBoEx(CdoBoEx boex){((CdoColDataForBo)m_data).setCdoData((CdoDataForBo)boex.getData());}
	protected void setSession(Session se){((CdoColDataForBo)m_data).setSession(se);}
	protected void setForm(FormContext form){((CdoColDataForBo)m_data).setForm(form);}
	public void setFieldNameList(String fldlist){((CdoColDataForBo)m_data).setFieldNameList(fldlist);}
	public void setDbObjectName(String dbObjectName){((CdoColDataForBo)m_data).setDbObjectName(dbObjectName);}
	public String getDbObjectName(){return ((CdoColDataForBo)m_data).getDbObjectName();}

	public void setStartIndex(int start){((CdoColDataForBo)m_data).setStartIndex(start);}
	public void setEndIndex(int end){((CdoColDataForBo)m_data).setEndIndex(end);}
	public StringBuffer getHeader(){ return ((CdoColDataForBo)m_data).getHeader();}
	public String getMiscJsObj(){return ((CdoColDataForBo)m_data).getMiscJsObj();}
	public String getMiscXml(){return ((CdoColDataForBo)m_data).getMiscXml();}
	public void setGenSchema(boolean gen){((CdoColDataForBo)m_data).setGenSchema(gen);	}
	public void setCache(Cache tbcache){ ((CdoColDataForBo)m_data).setCache(tbcache);	}
	/**
	 * No field-level attributes are supplied, so callers get null for every field name.
	 */
	protected Hashtable getFieldAttributes(String fldname){return null;}
	protected Hashtable getAttributesReadonly()
	{
		// Key O holds the database object name, type holds the fixed value B, and G holds the cdo
		// manager name.
		Hashtable htb = new Hashtable();
		htb.put("O",getDbObjectName());
		htb.put("type","B");
		htb.put("G",getCdoManagerName());
		return htb;
	}


}
