/*
 * Cachable entry for one database object, keyed by its name, that for a view also holds the table
 * info records the view is built on. Callers must size the fixed array with createTableInfoArray
 * before calling addViewTableInfo. That method appends records in order and remembers the index of
 * the one whose path is empty as the base object. Records can be looked up by position or by path.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cachable;
import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;

  /**
   * Cached information about a database object and, for views, the tables it is built on
   */
  public class SBDbObjectInfoCachable extends Cachable {
    
     private String m_strDbObjectName = null;
     private boolean m_blnIsView = false;
     private SBViewTableInfo[]  m_objArrViewTableInfo = null;
     private int m_numViewTableInfoCount = 0;
     private int m_numViewTableInfoMax = 0;
     /**
      * Stays at -1 until a record with an empty path is added.
      */
     private int m_numIndexBaseObject = -1;
    
     protected TraceComponent m_TraceComp = Trace.register(this.getClass());
    
     /**
      * Constructor 
      */
    public SBDbObjectInfoCachable( String strDbObjectName) {
      super(strDbObjectName);
       m_strDbObjectName = strDbObjectName;      
      
    } 
    
  /**
   * Set the name of the database object
   * @param strDbObjectName - the name of database object
   */
  public void setDbObjectName(String strDbObjectName) {
      m_strDbObjectName = strDbObjectName;
  }

  /**
   * Get the name of the database object
   * @return the name of database object
   */
  public String getDbObjectName() {
      return m_strDbObjectName;
  }    
  
  
  /**
   * Adding more records than the size given to createTableInfoArray throws
   * ArrayIndexOutOfBoundsException; if several records have an empty path, the last one added
   * becomes the base object.
   */
  public void addViewTableInfo( SBViewTableInfo objInfo) {
    if (objInfo.getPath().equals("")) {
      m_numIndexBaseObject = m_numViewTableInfoCount;
    }
    m_objArrViewTableInfo[m_numViewTableInfoCount] = objInfo;
    m_numViewTableInfoCount++;
    
  }

  
  public int getViewTableInfoCount() {
      return m_numViewTableInfoCount;
  }
  
  public SBViewTableInfo getViewTableInfo(int numIndex) {
  
      if (numIndex >=0 && numIndex < m_numViewTableInfoCount) {
          return m_objArrViewTableInfo[numIndex];
      }
      return null;
  }
  
  public SBViewTableInfo getViewTableInfo(String strPath) {
  
        // An unknown path gives index -1, which the positional overload turns into null.
        return getViewTableInfo(getViewTableInfoIndex(strPath));
  }


  public int getViewTableInfoIndex(String strPath) {

    // Linear scan in which the first record with a matching path wins.
    for(int i = 0; i < m_numViewTableInfoCount; i++) {
        SBViewTableInfo objTableInfo = m_objArrViewTableInfo[i];
        if (objTableInfo.getPath().equals(strPath)) {
            return i;
        }
    }

    return -1;
  }
  
  public void setIsView(boolean blnIsView) {
    m_blnIsView = blnIsView;    
  }
  
  public boolean getIsView() {
    return m_blnIsView ;    
  }
  
  public void createTableInfoArray(int numSize) {
    m_numViewTableInfoMax = numSize;
    m_objArrViewTableInfo = new SBViewTableInfo[numSize];
    
  }

  public int getIndexBaseObject() {
    return m_numIndexBaseObject;
  }
}
