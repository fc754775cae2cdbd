package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cache;
import com.dalvatec.cbo.Base;
import com.dalvatec.cbo.DdFlexDefinition;
import com.dalvatec.cbo.DdTable;
import com.dalvatec.cbo.Field;
import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.Session;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class CdoBoFAEx extends Cdo {

  private Field m_fa = null;

  private DdTable m_ddTable = null;

  private String m_faFldName = null;

  private DdFlexDefinition m_flexDef = null;

  private Base m_bo = null;

  private String m_name = null;

  private Vector m_fieldNames = null;

  private Cache m_tbCache = null;

  private TBCachable m_tbCachable = null;

  private String m_fieldNameList = null;

  private String m_dbObjectName = null;

  private Session m_session = null;

  private FormContext m_form = null;

  private int m_startIndex = 0;

  private int m_endIndex = 0;

  private StringBuffer m_header = null;

  private boolean m_genSchema = true;
  
  private String m_choice = null;

  /**
   * direct constructor.
   * 
   * @param name
   *          - cdo name
   * @param fld
   *          - flex attribute field
   */
  public CdoBoFAEx(String name, Field fld) {
    
    m_fa = fld;
    m_faFldName = fld.getName();
    
    m_name = name;

    m_fieldNames = new Vector();

    m_fieldNames.add("attribute_name");
    m_fieldNames.add("attribute_value");
    m_fieldNames.add("valid_values");
    m_fieldNames.add("label");
    m_fieldNames.add("description");
    m_fieldNames.add("flags");
    m_fieldNames.add("is_required");
    m_fieldNames.add("active");
    m_fieldNames.add("instantiated");
    m_fieldNames.add("display_name");
    m_fieldNames.add("value");
    m_fieldNames.add("default_value");
  }

  public CdoBoFAEx(String name, Vector fldlist) {
    this.m_name = name;
    this.m_fieldNames = fldlist;
  }

  /* does not set the data - must call setObject() */
  public CdoBoFAEx(String name) {
    this.m_name = name;
  }

  public void setObject(Field fld) {
    this.m_fa = fld;
    this.m_faFldName = fld.getName();
    if(this.m_ddTable != null)
     this.m_flexDef = this.m_ddTable.findFlexDefinition(m_faFldName);
  }

  public void setObject(Field fld, DdTable ddtb) {
    this.m_fa = fld;
    this.m_faFldName = fld.getName();
    this.m_ddTable = ddtb;
    this.m_flexDef = this.m_ddTable.findFlexDefinition(m_faFldName);    
  }
  
  protected DdFlexDefinition getFlexDef(){
	  if(m_flexDef != null)  	  
	      return m_flexDef;
      else
      {
    	  this.m_flexDef = this.m_ddTable.findFlexDefinition(m_faFldName);
    	  return m_flexDef;
      }  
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
   * @return currently null
   */
  public Vector getChildCdoColList() {
    return null;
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

  // returns db object name
  public String getDbObjectName() {
    return this.m_dbObjectName;
  }

  // sets db object name
  public void setDbObjectName(String dbObjectName) {
    this.m_dbObjectName = dbObjectName;
  }

  /**
   * Sets CDO values. This is not retained in any form.
   * <p>
   * 
   * @param fieldName
   *          - this is not used
   * @param value
   *          - this is not used
   */
  public void setFieldValue(String fieldName, String value) {
  }

  /**
   * Not supported. Underlying objects are generic and selective.
   * 
   * @param fieldName
   * @param value
   */
  public void addField(String fieldName, String value) {
  }

  /**
   * Returns true if the field name list of this cdo has the input field
   * <p>
   * 
   * @return true if the field exists, otherwise false
   */
  public boolean containsField(String fieldName) {

    return m_fieldNames.contains(fieldName);
  }

  /**
   * Not supported
   * <p>
   * 
   * @return false
   */
  public boolean isFieldDirty(String fieldName) {
    return false;
  }

  /**
   * Not supported
   * <p>
   * 
   * @param fieldName
   *          - field name
   * @param flag
   *          - dirty mode
   */
  public void setFieldDirty(String fieldName, boolean flag) {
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
    return;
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
    // do nothing
  }

  /**
   * No applicable. Do nothing
   * <p>
   * 
   * @param fieldName
   * @param length
   */
  public void setMaxLength(String fieldName, int length) {
    // do nothing
  }

  public void setStartIndex(int start) {
    m_startIndex = start;
  }

  public void setEndIndex(int end) {
    m_endIndex = end;
  }

  /**
   * List of all field names.
   * <p>
   * 
   * @return list of field names.
   */
  public Vector getFieldNameList() {
    return m_fieldNames;
  }

  public void setFieldNameList(String fldlist) {
    m_fieldNameList = fldlist;
  }

  /**
   * List of all field names as array
   * <p>
   * 
   * @return list of field names as array
   */
  public String[] getFieldNameArray() {
    int count = m_fieldNames.size();

    Iterator enumr = m_fieldNames.iterator();
    String[] names = new String[count];

    int i = 0;
    while (enumr.hasNext()) {
      names[i++] = (String) enumr.next();
    }

    return names;
  }

  /**
   * Returns the field's value for input field name, read from the flex
   * attribute field and its definition. Unknown names give an empty string.
   * 
   * @param fieldName
   *          - field name
   * @return - field value
   */
  public String getFieldValue(String fieldName) {
    String childvalue="";

    if(fieldName.equals("attribute_name")) {
      return m_faFldName;
    }
    if(fieldName.equals("attribute_value")) {
      return m_fa.toString();
    }
    if(fieldName.equals("valid_values")) {
      if(this.m_choice != null)
        return m_choice;
      else
        return m_fa.getValidValues();
    }
    if(fieldName.equals("label")) {
      return m_flexDef.getLabel(m_session.getResourceLocale());
    }
    if(fieldName.equals("description")) {
      return m_flexDef.getDescription();
    }
    if(fieldName.equals("flags")) {
      Integer flag = new Integer(m_flexDef.getFlags());
      return flag.toString();
    }
    if(fieldName.equals("is_required")) {
      if(m_flexDef.isRequired())
        return "true";
      else
        return "false";
    }
    if(fieldName.equals("active")) {
      if(m_fa.isActive())
        return "true";
      else
        return "false";
    }
    if(fieldName.equals("instantiated")) {
      if(m_fa.isEmpty())
        return "false";
      else
        return "true";
    }
    if(fieldName.equals("data_type")) {
      return LoadBean2XMLBase.getDataTypeById(m_fa.getType());
    }
    if(fieldName.equals("value")) {
      return m_fa.toString();
    }
    if(fieldName.equals("default_value")) {
      return m_flexDef.getDefaultValues();
    }
    // ChoiceList support
    if(fieldName.equals("choiceListName")) {
        
        if(LoadBean2XMLBase.getDataTypeById(m_fa.getType()).equals("String")){
            String validVal = m_fa.getValidValues();
            if(validVal != null && !validVal.equals("")) {
              return validVal;
            }
        } 
        return null;
      }
    return childvalue;
  }

  protected void setChoiceList(String val)
  {
    m_choice = val;
  }
  
  public String getChoiceList()
  {
    return m_choice;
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
    if(m_genSchema) {
      if(fieldName.equals("attribute_value")) {
        return LoadBean2XMLBase.getDataTypeById(m_fa.getType());
      }
    }
    return null;
  }

  /**
   * Returns the maximum len of field value,if defined, otherwise -2;
   * 
   * @param fieldName
   * @return
   */
  public int getMaxLength(String fieldName) {
    if(m_genSchema) {
      if(fieldName.equals("attribute_value")) {
        return m_fa.getDefinedSize();
      }
    }
    return -2;
  }

  /**
   * Sets the cache
   */
  public void setCache(Cache cache) {
    this.m_tbCache = cache;
  }

  /**
   * Configures the cdo to generate schema or not
   * 
   * @param gen
   */
  public void setGenSchema(boolean gen) {
    m_genSchema = gen;
  }

  /** Document header */
  public StringBuffer getHeader() {
    return null;
  }

  protected void setForm(FormContext form) {
    this.m_form = form;
  }

  public void setSession(Session se) {
    this.m_session = se;
  }

  public void init() {

  }

  public String getMiscJsObj() {
    return null;
  }

  public void setDdTable(DdTable ddtb) {
    this.m_ddTable = ddtb;
    if(this.m_faFldName != null)
      this.m_flexDef = this.m_ddTable.findFlexDefinition(m_faFldName);
  }

  /** internal method */
  protected Hashtable getFieldAttributes(String fldname) {
    Hashtable htb = null;

    if(!fldname.equals("attribute_value")) {
      return null;
    }

    htb = new Hashtable();
    String dtype = getDataType(fldname);
    int maxlen = getMaxLength(fldname);
    if(dtype != null)
      htb.put("T", dtype);

    if(maxlen != -2) {
      htb.put("M", new Integer(maxlen).toString());
    }

    return htb;

  }

  protected Hashtable getAttributesReadOnly() {
    Hashtable htb = super.getAttributesReadOnly();

    htb.put("type", "A");
    htb.put("G", getCdoManagerName());

    if((this.m_choice != null) && (!this.m_choice.equals("")))
      htb.put("relType", "choiceList");
    else
      htb.put("relType", "");
    return htb;
  }
}
