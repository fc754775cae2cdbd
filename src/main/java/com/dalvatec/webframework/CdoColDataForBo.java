/*
 * Adapts one CdoDataForBo, which wraps a cbo Base object, to the SDK collection-data interface.
 * Instead of holding a row per item, it repositions or edits the wrapped Base object and returns
 * the same CdoDataForBo for every index. A returned row is therefore valid only until the next
 * positioning call. The count comes from the wrapped data, and the attribute map holds type B plus
 * the db object name read at construction.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cache;
import com.mellano.fesdk.webframework.ISDKCdoData;
import com.mellano.fesdk.webframework.SDKColDataBase;
import com.dalvatec.cbo.Base;
import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.Session;

import java.util.HashMap;

/**
 * Column data Class for Cidn.
 */
public class CdoColDataForBo extends SDKColDataBase {  
	private CdoDataForBo m_cdoData = null;	
	private HashMap m_attTbl = null;

	public CdoColDataForBo(Base bo){
		m_cdoData = new CdoDataForBo(bo);
		m_attTbl = new HashMap();
		m_attTbl.put("type","B");
		// O is read once here, and a later setDbObjectName does not update this map.
		m_attTbl.put("O",m_cdoData.getDbObjectName());
	}
	public ISDKCdoData add(){
		Base bo = m_cdoData.getObject();
		// Calls moveLast before addNew, then stores the updated object on the wrapper and returns
		// that same wrapper.
		bo.moveLast();
		bo.addNew();
		m_cdoData.setObject(bo);
		return m_cdoData;	
	}

	/**
	 * get Cdo data at index
	 * @param index index
	 * @return Cido Data
	 */
	public ISDKCdoData getByIndex(int index){
		if(m_cdoData == null)
			return null;

		// Accepts indexes 0 through getCount() inclusive; for example, with a count of 3, index 3
		// is passed to setPosition while index 4 returns null.
		if (index < 0 || index > getCount()){
			// the error is created but not thrown; null is returned instead
			CdoError e = new CdoError("getByIndex "+index+" index overflow ",9120);
			return null;
		}
		m_cdoData.setPosition(index);
		return m_cdoData;
	}

	/**
	 * remove Cdo at index
	 * @param index index
	 */
	public void rmoveByIndex(int index){
		int count = getCount();
		// Requires an index below the count; for example, with a count of 3, index 2 is removed
		// and index 3 raises an error through throwError.
		if(count > index){
			Base bo = m_cdoData.getObject();
			bo.remove(index);
			m_cdoData.setObject(bo);
		}
		else{
			throwError("rmoveByIndex "+index+" index overflow ",9120);
		}
	}

	/**
	 * add SDKCdoData at index
	 * @param index index
	 * @param data SDKCdoData
	 */
	public void addByIndex(int index, ISDKCdoData data){
		int count = getCount();
		// Allows an index equal to the count, which places the new row after the last one; data
		// must be a CdoDataForBo or the cast throws.
		if(count >= index){
			Base bo = m_cdoData.getObject();
			bo.setPosition(index);
			bo.add( ((CdoDataForBo)data).getObject());
			m_cdoData.setObject(bo);
		}
		else{
			throwError("addByIndex "+index+" index overflow ",9120);
		}
	}


	/**
	 * get count.
	 * @return  count of the underlying cdo data
	 */
	public  int getCount(){
		return m_cdoData.getCount();
	}

	public HashMap getAttributes(){ return m_attTbl ;}

	public void setObject(Base o){m_cdoData.setObject(o);}
	/**
	 * Replaces the wrapped data, so later calls act on the caller's object; m_attTbl is not
	 * refreshed.
	 */
	public void setCdoData(CdoDataForBo data){m_cdoData = data;}
	protected void setSession(Session se){m_cdoData.setSession(se);}
	protected void setForm(FormContext form){m_cdoData.setForm(form);}
	public void setFieldNameList(String fldlist){m_cdoData.setFieldNameList(fldlist);}
	public void setDbObjectName(String dbObjectName){m_cdoData.setDbObjectName(dbObjectName);}
	public String getDbObjectName(){return m_cdoData.getDbObjectName();}
	public void setStartIndex(int start){m_cdoData.setStartIndex(start);}
	public void setEndIndex(int end){m_cdoData.setEndIndex(end);}
	public StringBuffer getHeader(){ return m_cdoData.getHeader();}
	public String getMiscJsObj(){return m_cdoData.getMiscJsObj();}
	public String getMiscXml(){return m_cdoData.getMiscXml();}
	public void setGenSchema(boolean gen){m_cdoData.setGenSchema(gen);	}
	public void setCache(Cache tbcache){ m_cdoData.setCache(tbcache);	}

}
