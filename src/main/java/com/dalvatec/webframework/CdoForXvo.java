package com.dalvatec.webframework;

import com.dalvatec.cbo.Base;
import com.dalvatec.cbo.BoContext;
import com.dalvatec.xvobase.ClfyChoiceData;
import com.dalvatec.xvobase.ClfyCurrency;
import com.dalvatec.xvobase.ClfyObjid;
import com.dalvatec.xvobase.Xvo;

import java.util.Date;
import java.util.Hashtable;

public class CdoForXvo extends Cdo
{
	
	private Xvo				m_xvo			=	null;
    private Hashtable 		m_childCdos 	=  	null;
    private BoContext		m_BoContext		=	null;
    private boolean			m_bAddNew		= true;
   
    public CdoForXvo()
    {
      super();
      m_childCdos = new Hashtable();
    }
    
    
    public void setXvo(Xvo xvo)
    {
      m_xvo = xvo;
    }
    
    public Xvo getXvo()
    {
      return m_xvo;
    }
    
    public void setBoContext(BoContext ctx)
    {
		m_BoContext = ctx;    
    }
    
    public BoContext getBoContext()
    {
		return m_BoContext;    
    }
    
    public void setFieldObjValue(String name, Object value)
    {
    }
    
    public void setAddNew(boolean bNewOrUpdate)
    {
      m_bAddNew = bNewOrUpdate;
    }
    
    public Object getFieldObjValue(String name)
    {
      return null;
    }
    
    public void copy2BO(Base generic)
    {
      if (!m_bAddNew)
        generic.remove();

      generic.addVo(m_xvo);
    }
    
    /**
     * copy field values from BO to Cdo
     * @param generic
     */
    public void copyFromBO(Base generic)
    {
      m_xvo = generic.getVo();
    }
    
    /**
     * get a field value by a given Cdo field name.
     * @param name
     */
    public String getField(String name)
    {
      return getFieldValue(name);
    }    

    /**
     * set given value to a given field.
     * @param name
     * @param value
     */
    public void setFieldValue(String name, String value)
    {
        setFieldObjValue(name, value);
    }    
    
    
    public String getFieldValue(String name)
    {
		Object objValue = getFieldObjValue(name);
		
		if(objValue == null)
		  return null;
    
    	if ( objValue instanceof ClfyObjid )
    	{
    		ClfyObjid objid = (ClfyObjid) objValue;
    		return objid.getObjid();
    		
    	}
		if ( objValue instanceof ClfyCurrency )
		{
			ClfyCurrency currency = (ClfyCurrency)objValue;
			return currency.getDecValue().toString();
		}		
		if ( objValue instanceof ClfyChoiceData )
		{
			ClfyChoiceData choiceData = (ClfyChoiceData)objValue;
			return choiceData.getChoiceName();
		}
		if ( objValue instanceof java.util.Date && m_BoContext != null)
		{
			String strTimeStamp = m_BoContext.getSession().toDateString((java.util.Date)objValue);
			return strTimeStamp;
		}

        return getFieldObjValue(name).toString();
    }  
    
    /**
     * add field as a given name and value
     * @param name
     * @param value
     */
    public void addField(String name, String value)
    {
		  if(containsField(name))
		  {
		  	throw new CdoError("Duplicated field name " + name +" is found", 9111);       	
		  }
		  
		  if(value == null)
		  	throw new CdoError("Field value cannot be null ");
    }
  
    
    
   /**
    * check whether a given field is in the CDO
    * @param name
    */
    public boolean containsField(String name)
    {
      return false;
    }   
    
    
    public CdoBase createChildCdo(String name, Xvo xvo)
    {
    	CdoForXvo cdo = new CdoForXvo();
		cdo.setXvo(xvo);
		return cdo;
    }
    
    public void addChildCdo(String name, CdoBase cdo)
    {
    	if(name == null || cdo == null)
    		return;
     
    	m_childCdos.put(name, cdo);
    }

/**
 * get string buffer of this CDO (always empty)
 * @return StringBuffer
 */
	public StringBuffer toStringBuffer()
	{
		return new StringBuffer();
	}
  
  /**
   * get a child CDO by a given name. 
   * returns null if the name is null or no child CDO is found.
   * @param name childCdoName
   * @return CdoBase
   */
    public CdoBase getChildCdoByName(String name)
    {
		if(name == null)
			return null;
    	CdoBase cdo = (CdoBase)m_childCdos.get(name);
		return cdo;
    }  
    
}
