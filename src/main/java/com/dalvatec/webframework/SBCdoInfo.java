package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cache;
import com.dalvatec.cbo.Session;
import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;

/**
 * Container for information related to a dbobject in the query service cached in the cache.
 * This objects is used to build the Cdo's from a BO Collection.
 */

public class SBCdoInfo {
  private Cache m_sbDbObjectInfoCache = null;
  private String m_strCdoName = "";
  private Cdo[] m_objArrCdo = null;
  private int m_numCdoCount = 0;
  private String m_strParentCdoName = "";
  private int m_intParentCdoIndex = -2;
  private String m_strRelationName = "";
  private int m_numRelType = 0;
  private String m_strDbObjectName = "";
  private SBDbObjectInfoCachable m_objObjectInfo = null;
  private Session m_clfySession = null;  


  protected TraceComponent m_TraceComp = Trace.register(this.getClass());

  /**
   * Constructor.
   *@param strCdoName The name of the cdo
   */
  public SBCdoInfo(String strCdoName) {
    m_strCdoName = strCdoName;
  }

  /**
   * Set the cdoName.
   *@param strCdoName the name of the cdo.
   */
  public void setCdoName(String strCdoName) {
    m_strCdoName = strCdoName;
  }

  /**
   * Get the cdoName.
   *@return the cdoName
   */
  public String getCdoName() {
    return m_strCdoName;
  }

  /**
   * Set the parent cdoName.
   *@param strCdoName the name of the parent cdo.
   */
  public void setParentCdoName(String strCdoName) {
    m_strParentCdoName = strCdoName;
  }

  /**
   * Get the parent cdo name.
   *@return the parent cdo
   */
  public String getParentCdoName() {
    return m_strParentCdoName;
  }
  
  /**
   * Set the parent cdo index.
   *@param numIndex the index inthe array
   */
  public void setParentCdoIndex(int numIndex) {
    m_intParentCdoIndex = numIndex;
  }
  
  /**
   * Get the parent cdo index.
   *@return the parent cdo index
   */
  public int getParentCdoIndex() {
    return m_intParentCdoIndex;
  }  
  

  /**
   * Set the relation name.
   *@param strRelationName the relation name.
   */
  public void setRelationName(String strRelationName) {
    m_strRelationName = strRelationName;
  }

  /**
   * Get the relation name.
   *@return the relationName
   */
  public String getRelationName() {
    return m_strRelationName;
  }

  /**
   * Set the relation type of relation2parent.
   *@param numRelType the relation type.
   */
  public void setRelType(int numRelType) {
    m_numRelType = numRelType;
  }

  /**
   * Get the relation type.
   *@return return the relation type.
   */
  public int getRelType() {
    return m_numRelType;
  }
  
  /**
   * Set the name of the DB Object to which the CDO is mapped
   * @param strDbObjectName strDbObjectName
   */
  public void setDbObjectName(String strDbObjectName) {
    m_strDbObjectName = strDbObjectName;
    try {
        setDbObjectInfo((SBDbObjectInfoCachable) m_sbDbObjectInfoCache.getCacheObject(strDbObjectName,new SBDbObjectInfoCachableFactory(m_clfySession)));      
    } catch(Exception e ) {
        // ignored; the db object info is left unchanged
    }
  }

  /**
   * Get the name of the DB Object to which the CDO is mapped
   * @return the name of database object
   */
  public String getDbObjectName() {
      return m_strDbObjectName;
  }
  
  
  /**
   * Set the info for the database object
   * @param obj- the info for the database object
   */
  private void setDbObjectInfo(SBDbObjectInfoCachable obj) {
    m_objObjectInfo = obj;
  }

  /**
   * Get the SBDbObjectInfo instance for the database object.
   * @return SBDbObjectInfoCachable instance 
   */
  public SBDbObjectInfoCachable getDbObjectInfo() {
      return m_objObjectInfo;
  }  
  
  
  /**
   * Set the session used to build the db object info
   * @param clfySession  the session object
   * 
   */
  public void setClfySession(Session clfySession) {
	  m_clfySession = clfySession;
  }
  
  
  
  
  /**
   * Does the DB object represent a view? 
   * @return boolean -  true if the object is a view
   */
  public boolean getIsView() {
    return m_objObjectInfo.getIsView();
  }

  /**
   * Get the number of tables that a view is built upon 
   * @return int - number of tables from which information is fetched in the view 
   */
  public int getViewTableInfoCount() {
    return m_objObjectInfo.getViewTableInfoCount();
  }

  /**
   * Get the table info for individual tables
   * @param numIndex the index in the array for which the information is required
   */
  public SBViewTableInfo getViewTableInfo(int numIndex) {
      return m_objObjectInfo.getViewTableInfo(numIndex);
  }

  /**
   * Set the number of cdo encapsulated in this object.
   *@param numCdoCount the number of cdo
   */
  public void setCdoCount(int numCdoCount) {
    m_numCdoCount = numCdoCount;
  }

  /**
   * Get the number of cdo.
   *@return the numebr of cdo.
   */
  public int getCdoCount() {
    return m_numCdoCount;
  }

  /**
   * Add the cdo to the list.
   *@param objCdo the cdo object.
   */
  public void addCdo(Cdo objCdo) {
    m_objArrCdo[m_numCdoCount] = objCdo;
    m_numCdoCount++;
  }

  /**
   * Get the cdo at the specified index.
   *@param numIndex the index value
   */
  public Cdo getCdo(int numIndex) {
    if (numIndex >= 0 && numIndex <= m_numCdoCount) {
      return m_objArrCdo[numIndex];
    }
    return null;
  }

  /**
   * init the cdo array.
   *@param numLen the number of cdo
   */
  public void initCdoArray(int numLen) {
    m_objArrCdo = new Cdo[numLen];
  }
  public void setDbObjectCache(Cache sbObjCache ) {
    m_sbDbObjectInfoCache = sbObjCache;
  }

}
