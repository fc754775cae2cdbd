/*
 * Adapts a Base business object to the SDK data interface. Values are read and written through the
 * object, while types, lengths, field keys and defaults come from a TBCachable schema.
 * getTBCachable resolves that schema by table name, keeps it per instance and, with a Cache set,
 * shares it per name. Dirty flags are kept as the strings "true" or "false", and string values the
 * object rejects are held in a side map that wins on reads. Start and end indexes map page rows to
 * object positions and a row count. Session, form, cache and name must be set before the first
 * schema lookup, whose result is then kept.
 */
package com.dalvatec.webframework;

import mellano.core.logging.Logger;

import com.mellano.fesdk.webframework.Cachable;
import com.mellano.fesdk.webframework.Cache;
import com.mellano.fesdk.webframework.CrmAppMode;
import com.mellano.fesdk.webframework.SDKCdoDataBase;
import com.dalvatec.cbo.Base;
import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.Field;
import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.Session;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class CdoDataForBo extends SDKCdoDataBase {

    /**
     * @return Returns the m_bo.
     */
    public Base getObject() {
        return m_bo;
    }
    /**
     * @param o A CBO object
     */
    public void setObject(Base o) {
        this.m_bo = o;
    }

    /**
     * The object's table name takes precedence over a name set with setDbObjectName; with neither,
     * the empty string is returned, which getTBCachable rejects with AbortException.
     */
    public String getDbObjectName() {
        if(m_bo != null) {
            return m_bo.getDdTable().getName();
        }
        else if(m_dbObjectName != null && !m_dbObjectName.equals("")) {
            return m_dbObjectName;
        }

        return "";
    }

    /* the password field of a user object, by the set name or else the table's */
    private boolean isUserPassword(String fieldName) {
        // A non-null set name is used even when an object is present, so an empty set name makes
        // this false without consulting the table name.
        String dbObjectName = m_dbObjectName != null ? m_dbObjectName : getDbObjectName();
        return (dbObjectName.equals("user") || dbObjectName.equals("com.dalvatec.xvo.UserVo"))
            && fieldName.equals("password");
    }

    /**
     * With an object, membership follows the object's field collection; without one it follows the
     * schema, which throws AbortException when no object name is known.
     */
    public boolean containsField(String fieldName) {
        if(m_bo != null) {
            Field f = m_bo.getFields().getItem(fieldName);
            if(f == null)
                return false;
            return true;
        }
        else {
            return getTBCachable().containsField(fieldName);
        }
    }

    public Object getFieldBinaryValue(String fieldName) {
        Object childvalue = null;
        Field bofield = null;
        String dataType = "";
        // the password of a user object is never read
        if( (m_bo != null) && !isUserPassword(fieldName) ) {
            try {
                bofield = m_bo.getFields().getItem(fieldName);
            }
            catch(CboError e) {
                // One specific CboError number is reported as a CdoError with code 9110; any other
                // CboError propagates unchanged.
                if(e.getNumber() == 147849221L) {
                    throw new CdoError(e.getLocalizedMessage(), 9110);
                }
                else {
                    throw e;
                }
            }
            // Currency fields are read as money rather than as the raw value.
            dataType = getDataType(fieldName);
            if(dataType.equals(CdoDataForBo.CURRENCY) )
                childvalue=bofield.getValueAsMoney();
            else
                childvalue=bofield.getValue();
        }
        // Values are normalised for the caller: calendars become Date, integer values of key-type
        // fields become the field's string form, and key-field strings starting with "****" become
        // empty.
        if(childvalue!=null){
            if(childvalue instanceof Calendar) {
                if(CrmAppMode.isUifMode()) {
                    Date utcDate = CrmConvertObject2Xdo.
                        normalizeUnknownOrInfiniteDateToUTC( ((Calendar)childvalue).getTime() );
                    // When the UTC normalisation yields null, the calendar's own time is used
                    // instead.
                    if(utcDate != null)
                        childvalue = utcDate;
                    else
                        childvalue = ((Calendar)childvalue).getTime();
                }
                else
                    childvalue = ((Calendar)childvalue).getTime();
            }
            else if(childvalue instanceof Integer && bofield.isKeyTypeField())
                childvalue = bofield.toString();
            else if(bofield.isKeyField()){
                // Key-field values reaching this branch are expected to be strings, since the cast
                // is unconditional.
                if( ((String)childvalue).startsWith("****"))
                    childvalue = "";
            }
        }
        // Null is returned without an object, for a user password, or when the object's value is
        // null.
        return childvalue;
    }

    /**
     * Does nothing without an object; otherwise the value goes straight to the object and the
     * field is marked dirty, with no side-map entry.
     */
    public void setFieldBinaryValue(String fieldName, Object value) {
        if(m_bo == null)
            return;
        m_bo.setValue(fieldName,value);
        m_fieldsDirtyAttr.put(fieldName,"true");
    }

    public String getFieldStringValue(String fieldName) {
        String childvalue="";
        // A value left in the side map by a rejected setFieldStringValue overrides both the object
        // and the schema.
        childvalue=(String)m_fieldsExt.get(fieldName);
        if(childvalue!=null)
            return childvalue;
        // A user password and, without an object, the objid field leave the value null, so they
        // read as the empty string; other fields without an object take the schema default for the
        // session.
        if(m_bo != null) {
            if(isUserPassword(fieldName)){

            }
            else
                childvalue = m_bo.toString(fieldName);
        }
        else {
            if(fieldName.equals("objid")) {

            }
            else
                childvalue = getTBCachable().getFieldNonEncodeDefVal(m_session,fieldName);
        }
        if(childvalue==null)
            return "";
        return childvalue;
    }

    /**
     * Without an object nothing is stored and nothing is marked dirty.
     */
    public void setFieldStringValue(String fieldName, String value) {
        if(m_bo == null)
            return;
        try{
            m_bo.setValue(fieldName,value);
            // A successful set drops any earlier rejected value so reads go back to the object.
            if(m_fieldsExt.get(fieldName)!=null){
                m_fieldsExt.remove(fieldName);
            }
    }
        catch(Exception e){
            // values the object rejects are kept locally
            m_fieldsExt.put(fieldName,value);
        }
        // The field is marked dirty whether the object accepted the value or it was parked in the
        // side map.
        m_fieldsDirtyAttr.put(fieldName,"true");
    }

    /**
     * Builds a new array from the cached name list on every call and also keeps it in
     * m_fieldNames1.
     */
    public String[] getFieldNameArray() {
        Vector v=getFieldNameList();
        int j,count=v.size();
        m_fieldNames1=new String[count];
        for(j=0;j<count;j++){
            m_fieldNames1[j]=(String) v.get(j);
        }
        return m_fieldNames1;
    }

    /**
     * The list is built once and cached, so later setFieldNameList calls do not change it. Sources
     * in order are an explicit comma list, the object's data fields unless empty or "*", then the
     * schema keys.
     */
    public java.util.Vector getFieldNameList() {
        String fldstr = null;
        String fldlist = m_fieldNameList;

        if(m_fieldNames != null)
            return m_fieldNames;
        m_fieldNames = new Vector();
        // fldlist already holds any explicit list; the object's list is taken only when that is
        // empty, and "*" leaves m_fieldNameList empty so the schema keys are used.
        if( (m_fieldNameList == null || m_fieldNameList.equals("")) && m_bo != null ) {
            fldlist = m_bo.getDataFields();
            if(fldlist != null && !fldlist.equals("") && !fldlist.equals("*"))
                m_fieldNameList = fldlist;
        }

        if(m_fieldNameList != null && !m_fieldNameList.equals("")) {
            int i = 0;
            // Splits on commas and trims each part: "id, name ,phone" yields id, name and phone;
            // the text after the last comma is added after the loop, so a trailing comma adds an
            // empty name.
            while( (i = fldlist.indexOf(",")) != -1 ) {
                fldstr = fldlist.substring(0, i);
                fldstr = fldstr.trim();
                m_fieldNames.add(fldstr);
                fldlist = fldlist.substring(i + 1);
            }
            fldlist = fldlist.trim();
            m_fieldNames.add(fldlist);
            return m_fieldNames;
        }
        Enumeration enumr = getTBCachable().getFieldKeys();
        while(enumr.hasMoreElements()) {
            fldstr = enumr.nextElement().toString();
            m_fieldNames.add(fldstr);
        }
        return m_fieldNames;
    }

    public void setFieldNameList(String fldlist) {
        this.m_fieldNameList = fldlist;
    }

    /**
     * Every field reports the same three attribute names regardless of fieldName.
     */
    public String[] getFieldAttributeNames(String fieldName) {
        String[] names = new String[3];
        names[0] = "T";
        names[1] = "M";
        names[2] = "D";
        return names;
    }

    /**
     * Returns the value of the specified attribute and the field
     */
    public Object getFieldAttribute(String fieldName, String attName) {
        // M is the max length as a string, "-2" when schema generation is off; D falls back to
        // "false" when never set; any other attribute name yields null.
        if(attName.equals("M"))
            return new Integer(getMaxLength(fieldName)).toString();

        if(attName.equals("T"))
            return getDataType(fieldName);

        if(attName.equals("D")) {
            Object isDirty = m_fieldsDirtyAttr.get(fieldName);
            if( isDirty != null) {
                return isDirty;
            }
            return "false";
        }

        return null;
    }

    /**
     * Omits T when the type is empty and M when getMaxLength returns the -2 sentinel, so with
     * schema generation off and outside UIF mode the table is empty.
     */
    protected Hashtable getFieldAttributes(String fldname) {
        Hashtable htb = new Hashtable();
        String dtype = this.getDataType(fldname);
        int maxlen = this.getMaxLength(fldname);
        if(dtype != null && !dtype.equals(""))
            htb.put("T", dtype);
        if(maxlen != -2)
            htb.put("M", new Integer(maxlen).toString());
        return htb;
    }

    /**
     * Built once from the schema keys and cached; each field becomes name:{v:Y,M:"len",T:type},
     * joined by a comma and newline inside fs:{...}. For example, a field named code of length 20
     * gives code:{v:Y,M:"20",T: followed by the SDK display type.
     */
    public StringBuffer getHeader() {
        if(m_header != null)
            return m_header;

        String fldName = "";
        m_header = new StringBuffer();
        m_header.append("fs:{");
        Enumeration enumr = getTBCachable().getFieldKeys();
        while(enumr.hasMoreElements()) {
            fldName = enumr.nextElement().toString();
            m_header.append(fldName).
                append(":{").
                append("v").
                append(":").
                append("Y").
                append(",").
                append("M").
                append(":\"").
                append(getTBCachable().getFieldLength(fldName)).
                append("\",").
                append("T").
                append(":").
                append(com.mellano.fesdk.webframework.CdoSerInfo.
                       getDisplayType(getTBCachable().getFieldType(fldName))).
                append("}");
            if(enumr.hasMoreElements())
                m_header.append(",\n");
        }
        m_header.append("}");
        return m_header;
    }

    /**
     * Writes are discarded; D changes through setFieldDirty, and T and M come from the schema.
     */
    public void setFieldAttribute(String fieldName, String attName, Object value) {
    }

    /**
     * Stored as "true" or "false", the same strings the setters use and isFieldDirty parses.
     */
    public void setFieldDirty(String fieldName, boolean isDirty) {
        m_fieldsDirtyAttr.put(fieldName,new Boolean(isDirty).toString());
    }

    /**
     * Checks if the specified field is dirty or not.
     */
    public boolean isFieldDirty(String fieldName) {
        Object isDirty=m_fieldsDirtyAttr.get(fieldName);
        if (isDirty!=null) {
            // Parses as true only for "true" in any letter case; a missing entry means clean.
            return new Boolean((String)isDirty).booleanValue();
        }
        return false;
    }

    public void setCache(Cache cache) {
        this.m_tbCache = cache;
    }

    public void setGenSchema(boolean gen) {
        this.m_genSchema = gen;
    }

    public void setStartIndex(int start) {
        this.m_startIndex = start;
    }

    public void setEndIndex(int end) {
        this.m_endIndex = end;
    }

    public void setPosition(int pos) {
        // the object's positions are 1-based and offset by the start index
        pos = pos+1;
        if(m_bo != null) {
            if(this.m_startIndex > 0) {
                pos = pos + m_startIndex - 1;
            }
            m_bo.setPosition(pos);
        }
    }

    public void setDbObjectName(String dbObjectName) {
        this.m_dbObjectName = dbObjectName;
    }
    /**
     * Returns the data type of the specified field.
     */
    public String getDataType(String fieldName) {
        // In UIF mode the schema type is returned even when schema generation is off; otherwise
        // turning it off yields the empty string.
        if(CrmAppMode.isUifMode())
            return getTBCachable().getFieldType(fieldName);
        if(!this.m_genSchema)
            return "";
        return getTBCachable().getFieldType(fieldName);
    }

    public int getMaxLength(String fieldName) {
        // -2 marks that no schema length is available, and getFieldAttributes checks for it.
        if(!this.m_genSchema)
            return -2;
        return getTBCachable().getFieldLength(fieldName);
    }

    public int getCount() {
        int rowcount = 0;
        if (m_bo != null) {
            // An end index of 0 is treated as unset: it is filled from the object's count and
            // kept. Example: 25 rows and start 10 give end 24 and a count of 15. Without an object
            // the count is 0.
            if(this.m_endIndex == 0) {
                rowcount = m_bo.getCount();
                m_endIndex = rowcount - 1;
                rowcount = m_endIndex - m_startIndex + 1;
            }
            else {
                rowcount = m_endIndex - m_startIndex + 1;
            }
        }
        return rowcount;
    }

    public void setSession(Session se) {
        this.m_session = se;
    }

    protected void setForm(FormContext form) {
        m_form = form;
    }

    /**
     * The first result is kept in m_tbCachable for later calls. With a Cache, the schema is
     * fetched by object name and built on a miss through buildTBCache with this instance's session
     * and form; without one it is built directly. Build failures become AbortException wrapping a
     * CboError, and an empty object name raises AbortException.
     */
    protected TBCachable getTBCachable() {
        if(this.m_tbCachable != null)
            return this.m_tbCachable;
        String dbobj = this.getDbObjectName();
        if(dbobj != null && !dbobj.equals("")) {
            try {
                if(m_tbCache != null) {
                    m_tbCachable = (TBCachable)
                        m_tbCache.getCacheObject(dbobj, new tbCachableFactory(){
                                                    public Cachable build(String dbobj)
                                                        throws Exception {
                                                        return buildTBCache(dbobj, m_session,m_form);
                            }
                    });
                }
                else {
                    tbCachableFactory tbFactory = new tbCachableFactory();
                    m_tbCachable = (TBCachable)tbFactory.buildTBCache(dbobj,
                        m_session,
                                                                      m_form);
                }

            }
            catch(Exception e) {
                throw new AbortException(new CboError(e));
            }
            return m_tbCachable;
        }
        throw new AbortException("dbObject is empty.");
    }

    /**
     * Type ids 2 to 8 map to the type name constants; any other id yields the empty string.
     */
    private String getDataTypeById(int typeid) {
        String typeName = "";
        switch(typeid) {
        case 2:
            typeName = CdoDataForBo.INTEGER;
            break;
        case 5:
            typeName = CdoDataForBo.STRING;
            break;
        case 6:
            typeName = CdoDataForBo.DATETIME;
            break;
        case 4:
            typeName = CdoDataForBo.DOUBLE;
            break;
        case 8:
            typeName = CdoDataForBo.DECIMAL;
            break;
        case 3:
            typeName = CdoDataForBo.FLOAT;
            break;
        case 7:
            typeName = CdoDataForBo.CURRENCY;
            break;
        default:
            break;
        }
        return typeName;
    }

    public HashMap getAttributes() {
        return this.m_attTbl;
    }

    public String getMiscJsObj() {
        // Any failure, including a missing object name, yields null instead of an exception.
        try {
            String misc = getTBCachable().getViewMapJsObj();
            return misc;
        }
        catch(Exception e) {
            return null;
        }
    }

    public String getMiscXml() {
        // Returns the schema's view map, or null on any failure, as getMiscJsObj does.
        try {
            String misc = getTBCachable().getViewMap();
            return misc;
        }
        catch(Exception e) {
            return null;
        }
    }

    private Base m_bo;
    /**
     * Field name to "true" or "false" dirty string.
     */
    private HashMap m_fieldsDirtyAttr;
    private String m_fieldNames1[] = null;
    /**
     * Name set by setDbObjectName; the object's table name wins over it in getDbObjectName.
     */
    private String m_dbObjectName = null;
    /**
     * Cached result of getFieldNameList, null until first built.
     */
    private Vector m_fieldNames = null;
    private String m_fieldNameList = null;
    private TBCachable m_tbCachable = null;
    /**
     * When false, types read as empty outside UIF mode and lengths as -2.
     */
    private boolean m_genSchema = true;
    private Session m_session = null;
    private FormContext m_form = null;
    private Cache m_tbCache = null;
    private int m_startIndex = 0;
    public static final String INTEGER = "Integer";
    public static final String STRING = "String";
    public static final String DATETIME = "Datetime";
    public static final String FLOAT = "Float";
    public static final String DOUBLE = "Double";
    public static final String CURRENCY = "Currency";
    public static final String DECIMAL = "Decimal";
    /**
     * Last row index of the page; 0 means unset and is filled in by getCount.
     */
    private int m_endIndex = 0;
    private HashMap m_attTbl = null;
    /**
     * Values the object rejected in setFieldStringValue, returned in preference on reads.
     */
    private HashMap m_fieldsExt = null;
    private StringBuffer m_header = null;
    private static final Logger LOGGER =
        Logger.getLogger(CdoDataForBo.class.getName());

    /**
     * The O attribute is taken once here, so it holds the object's table name or the empty string;
     * later setObject or setDbObjectName calls do not change it.
     */
    public CdoDataForBo(Base bo) {
        m_bo = bo;
        m_fieldsDirtyAttr=new HashMap();
        m_fieldsExt=new HashMap();
                m_attTbl = new HashMap();
                m_attTbl.put("type","A");
                m_attTbl.put("O",this.getDbObjectName());
    }

}
