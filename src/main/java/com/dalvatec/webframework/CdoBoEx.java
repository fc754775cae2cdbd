package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cache;
import com.dalvatec.cbo.Base;
import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.Session;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents a db object cdo. Field changes are not reflected back to db object
 */
public class CdoBoEx extends Cdo {

  private Vector m_childCdoCol = null;
  
  private String m_faStatus = null;

  /**
   * @param name
   *          - name of cdo
   * @param bo
   *          - business object which this cdo represents
   */
  public CdoBoEx(String name, Base bo) {
    super(name);
    this.m_data = new CdoDataForBo(bo);
    this.m_name = name;
  }

  /* does not set the data - must call setObject() */
  public CdoBoEx(String name) {
    super(name);
    this.m_name = name;
  }

  public void setObject(Base o) {
    ((CdoDataForBo) this.m_data).setObject(o);
  }

  // returns cdo's name
  public String getName() {
    return m_name;
  }

  /**
   * Not supported
   * 
   * @param name
   * @return null
   */
  public CdoBase getChildCdoByName(String name) {
    return null;
  }

  /**
   * Returns child cdo
   * 
   * @param name
   *          - name of flex field collection
   * @return null - internal use
   */
  public CdoColBase getChildCdoColByName(String name) {
    return null;
  }

  /** internal method */
  public CdoColSerializableEx getChildCdoColSerializablByName(String name) {
    return null;
  }

  /**
   * Returns the list of child cdo list, if any
   * 
   * @return - null
   */
  public Vector getChildCdoList() {
    return null;
  }

  /**
   * Returns the list of CdoCol list, if any
   * 
   * @return the created flex attribute collections, or null if none
   */
  public Vector getChildCdoColList() {
    return m_childCdoCol;
  }

  /**
   * Creates child cdo with input name and returns
   * 
   * @param name
   *          - cdo name
   * @return - null since not supported
   */
  public CdoBase createChildCdo(String name) {
    return null;
  }

  /**
   * Creates child cdo collection with input name and returns
   * 
   * @param name
   *          - cdo collection name
   * @return - null since not supported
   */
  public CdoColBase createChildCdoCol(String name) {
    return null;
  }

  public CdoCol createChildCdoColFA(String name, String fastatus) {
    CdoColBoFAEx fa = new CdoColBoFAEx("fa", ((CdoDataForBo) m_data)
        .getObject(), fastatus, "fa_" + this.getDbObjectName(), this.getName());

    if (m_childCdoCol == null)
      m_childCdoCol = new Vector();
    m_childCdoCol.add(fa);
    return fa;
  }

  public CdoCol createChildCdoColFAForUIF(String name, String fastatus) {
    CdoColBoFAEx fa = new CdoColBoFAEx("fa", ((CdoDataForBo) m_data)
        .getObject(), fastatus, "fa_" + this.getDbObjectName(), this.getName(),
        true);

    if (m_childCdoCol == null)
      m_childCdoCol = new Vector();
    m_childCdoCol.add(fa);
    return fa;
  }

  // returns db object name
  public String getDbObjectName() {
    return ((CdoDataForBo) m_data).getDbObjectName();
  }

  // sets db object name
  public void setDbObjectName(String dbObjectName) {
    ((CdoDataForBo) m_data).setDbObjectName(dbObjectName);
  }

  /**
   * Sets CDO values. This is not reflected back to the underlying database
   * object.
   * 
   * @param fieldName
   *          - field name
   * @param value
   *          - field value
   */
  public void setFieldValue(String fieldName, String value) {
    super.setFieldValue(fieldName, value);
  }

  /**
   * Not supported. Does nothing
   * 
   * @param fieldName
   * @param value
   */
  public void addField(String fieldName, String value) {
  }

  /**
   * Returns true if input field exists
   * 
   * @param fieldName
   *          - field name
   * @return true - if exists, otherwise false
   */
  public boolean containsField(String fieldName) {
    return ((CdoDataForBo) m_data).containsField(fieldName);
  }

  /**
   * Returns true if the field's value is dirty
   * 
   * @param fieldName
   *          - field name
   * @return true is field value has changed, otherwise false
   */
  public boolean isFieldDirty(String fieldName) {
    return m_data.isFieldDirty(fieldName);
  }

  /**
   * Set the field dirty mode
   * 
   * @param fieldName
   *          - field name
   * @param flag
   *          - dirty mode
   */
  public void setFieldDirty(String fieldName, boolean flag) {
    super.setFieldDirty(fieldName, flag);
  }

  /**
   * Not supported. Does nothing
   * 
   * @param attr
   *          - attribute name
   * @param value
   *          - value to set
   */
  public void setCustomAttr(String attr, String value) {
  }

  /**
   * Not supported
   * 
   * @param attr
   *          - attribute name
   * @return null
   */
  public String getCustomAttr(String attr) {
    return null;
  }

  /**
   * Not supported. Does nothing
   * 
   * @param fieldName
   *          - field name
   * @param attr
   *          - custom attribute key
   * @param value
   *          - attribute value
   */
  public void setFieldCustomAttr(String fieldName, String attr, String value) {
  }

  /**
   * Not supported
   * 
   * @param fieldName
   *          - field name
   * @param attr
   *          - attribute key
   * @return - null
   */
  public String getFieldCustomAttr(String fieldName, String attr) {
    return null;
  }

  public void setDataType(String fieldName, String type) {
  }

  /**
   * Not supported. Does nothing
   * 
   * @param fieldName
   *          - field name
   * @param length
   */
  public void setMaxLength(String fieldName, int length) {
  }

  public void setStartIndex(int start) {
    ((CdoDataForBo) m_data).setStartIndex(start);
  }

  public void setEndIndex(int end) {
    ((CdoDataForBo) m_data).setEndIndex(end);
  }

  public Vector getFieldNameList() {
    return ((CdoDataForBo) m_data).getFieldNameList();
  }

  /**
   * comma separated field names
   * 
   * @param fldlist
   */
  public void setFieldNameList(String fldlist) {
    ((CdoDataForBo) m_data).setFieldNameList(fldlist);
  }

  /**
   * Returns the field's value for input field name.
   * 
   * @param fieldName
   *          - field name
   * @return - field value
   */
  public String getFieldValue(String fieldName) {
    return m_data.getFieldStringValue(fieldName);
  }

  /** internal method */
  protected Hashtable getFieldAttributes(String fldname) {
    return ((CdoDataForBo) m_data).getFieldAttributes(fldname);
  }

  protected Hashtable getAttributesReadOnly() {
    Hashtable htb = super.getAttributesReadOnly();
    htb.put("O", getDbObjectName());
    htb.put("type", "A");
    htb.put("G", getCdoManagerName());

    return htb;
  }

  /**
   * Returns the field data type.
   * <li> String,
   * <li> Integer (can be an enum or a bool field),
   * <li> Datetime,
   * <li> Double,
   * <li> Currency,
   * <li> Decimal,
   * <li> Float
   * 
   * @param fieldName
   * @return
   */
  public String getDataType(String fieldName) {
    return ((CdoDataForBo) m_data).getDataType(fieldName);
  }

  /**
   * Returns the maximum len of field value
   * 
   * @param fieldName
   * @return
   */
  public int getMaxLength(String fieldName) {
    return ((CdoDataForBo) m_data).getMaxLength(fieldName);
  }

  /**
   * Sets the cache
   */
  public void setCache(Cache cache) {
    ((CdoDataForBo) m_data).setCache(cache);
  }

  /**
   * Configures the cdo to generate schema or not
   * 
   * @param gen
   */
  public void setGenSchema(boolean gen) {
    ((CdoDataForBo) m_data).setGenSchema(gen);
  }

  /** Document header */
  public StringBuffer getHeader() {
    return ((CdoDataForBo) m_data).getHeader();
  }

  protected TBCachable getTBCachable() {
    return ((CdoDataForBo) m_data).getTBCachable();
  }

  public void setSession(Session se) {
    ((CdoDataForBo) m_data).setSession(se);
  }

  protected void setForm(FormContext form) {
    ((CdoDataForBo) m_data).setForm(form);
  }

  public void init() {
  }

  public void setPosition(int idx) {
    ((CdoDataForBo) m_data).setPosition(idx);
  }

  public int getCount() {
    return ((CdoDataForBo) m_data).getCount();
  }

  public String getMiscJsObj() {
    return ((CdoDataForBo) m_data).getMiscJsObj();
  }
  
  public String getMiscXml()
  {
	  return ((CdoDataForBo) m_data).getMiscXml();
  } 
  
  public void setFAStatus(String faStatus)
  {
	  m_faStatus = faStatus;
  } 

}
