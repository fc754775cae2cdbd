package com.dalvatec.webframework;

import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;

/**
 * Encapsulates the information related to the dbObject that is required to rebuild
 * the CDO from a BO instance.
 */

public class SBCdoBoInfo {
  static  final String STR_RELATE_TYPE_NEW = "New";
  static  final String STR_RELATE_TYPE_REMOVE = "Remove";
  static  final String STR_RELATE_TYPE_NO_CHANGE = "No Change";
  static  final String STR_RELATE_TYPE_DEFAULT = "Default";

  private String m_strDbObjectName = "";
  private String m_strInputCdoName = "";
  private String m_strPath = "";
  private boolean m_blnIsUpdatable = true;
  private String m_strRelateType = STR_RELATE_TYPE_DEFAULT;

  protected TraceComponent m_TraceComp = Trace.register(this.getClass());

  /**
   * Constructor.
   *@param strDbObjectName the DbObjectName
   */
  public SBCdoBoInfo(String strDbObjectName) {
    m_strDbObjectName = strDbObjectName;
  }

  /**
   * Set the DbObjectName.
   *@param strDbObjectName the DbObjectName
   */
  public void setDbObjectName(String strDbObjectName) {
    m_strDbObjectName = strDbObjectName;
  }

  /**
   * Get the Dbobject Name.
   *@return the DbObjectName
   */
  public String getDbObjectName() {
    return m_strDbObjectName;
  }

  /**
   * Set the inputCdoName.
   *@param strInputCdoName the inputCdo name
   */
  public void setInputCdoName(String strInputCdoName) {
    m_strInputCdoName = strInputCdoName;
  }

  /**
   * Get the inputCdoNamme.
   *@return the inputCdoName
   */
  public String getInputCdoName() {
    return m_strInputCdoName;
  }

  /**
   * Set the path in the tree.
   *@param strPath the path
   */
  public void setPath(String strPath) {
    m_strPath = strPath;
  }

  /**
   * Get the path in the tree.
   *@return strPath the path
   */
  public String getPath() {
    return m_strPath;
  }

  /**
   * Set IsUpdatable flag; only "False" clears it.
   *@param strIsUpdatable the flag value
   */
  public void setIsUpdatable(String strIsUpdatable) {
    if (strIsUpdatable.equals("False")) {
      m_blnIsUpdatable = false;
    }
  }

  /**
   * Get IsUpdatable flag.
   *@return if ok to update in the ui
   */
  public boolean getIsUpdatable() {
    return m_blnIsUpdatable;
  }

  /**
   * Set relateType.
   *@param strRelateType the relateType
   */
  public void setRelateType(String strRelateType) {
    m_strRelateType = strRelateType;
  }

  /**
   * Get the relateType.
   *@return relateType
   */
  public String getRelateType() {
    return m_strRelateType;
  }


}
