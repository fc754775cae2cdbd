/*
 * Converts data between CDOs, whose field values are strings, and value objects. The value objects
 * are either Xvo classes described by XvoHelper field metadata, or arbitrary beans handled by
 * reflection over their get and set methods. For Xvos, a packed int per field is split into a
 * database type, flag bits and a maximum length. Typed values become session-formatted strings on
 * the way out and are parsed back on the way in. Choice fields are resolved through a temporary
 * Generic BO that is created lazily within one call and released before it returns. As a
 * CoreConvertTypeHandler the class also maps CDOs, CdoCols, object-id holders and BOs to target
 * classes, and supplies sample XML data.
 */
package com.dalvatec.webframework;

import mellano.core.CoreRuntimeException;
import mellano.core.CoreSession;
import mellano.core.LStr;
import mellano.core.util.ConvertType;
import mellano.core.util.CoreConvertTypeHandler;
import mellano.core.util.VoClass;

import com.mellano.cih.common.core.EntityIDBase;
import com.mellano.cih.common.core.EntityIDBaseBasic;
import com.dalvatec.cbo.Base;
import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.CboConstants;
import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.Choice;
import com.dalvatec.cbo.ChoiceList;
import com.dalvatec.cbo.Field;
import com.dalvatec.cbo.Generic;
import com.dalvatec.cbo.Session;
import com.dalvatec.sam.FocusObject;
import com.dalvatec.sam.FocusObjectImpl;
import com.dalvatec.xvobase.ClfyChoiceData;
import com.dalvatec.xvobase.ClfyCurrency;
import com.dalvatec.xvobase.ClfyFlexAttr;
import com.dalvatec.xvobase.ClfyObjid;
import com.dalvatec.xvobase.Xvo;
import com.dalvatec.xvobase.XvoHelper;
import com.dalvatec.xvobase.XvoSampleGen;
import com.dalvatec.xvobase.XvoUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

// Utility class for converting CDOs to Xvos and vice versa
public class XBeanUtil implements CoreConvertTypeHandler 
{
    // Create and fill a CDO from a VO. 
    public static Cdo createCdoFromVo(Session session, Object vo)
    {
        // if the Xvo parameter is null
        if (null == vo)
            throw new CboError(
                        session, "XBeanUtil.createCdoFromVo", 
                        "XVO_PARAMETER_NULL", new String [] { "createCdoFromVo" });
        
        // A fresh CDO is always created, so the caller owns the result; the null check above runs
        // first, so an empty input fails with a CboError rather than yielding an empty CDO.
        CdoManager cdoMgr = new CdoManager();
        Cdo cdo = cdoMgr.createCdo("CdoForXvo");

        // Xvos are copied through their field metadata; any other object is copied through its
        // public no-argument getters.
        if (vo instanceof Xvo)
            copyVo2Cdo(session, (Xvo) vo, cdo);
        else
            setCdoFromArbitraryVo(session, cdo, vo);
        return cdo;
    }

    // Copy the values from a VO into a CDO.
    // This method does not create the wrapping cdo, that should be created in 
    // advance by calling the constructor with the cdo name.
    public static void copyVo2Cdo(Session session, Xvo xvo, Cdo cdo)
    {
        // Clearing first means fields left over from an earlier use of the same CDO cannot survive
        // into the copy.
        cdo.clear();
        cdo.setDbObjectName(XvoHelper.internalGetDBObjectName(xvo));
    
        // The two arrays are parallel: entry i of the type array describes the field named at
        // entry i of the name array.
        String [] xvoFields = XvoHelper.getXvoDbFields_(xvo);
        int [] xvoFieldTypes = XvoHelper.getXvoDbFieldTypes_(xvo);
        boolean isKeyField = false;
        int dbType = 0, dbTypeFlags = 0, dbMaxLength = -1;
        Object xvoValue = null;
        String cdoValue = null;
        BoContext context = null;
        Generic bo = null;
        // The key field is copied before the loop and skipped inside it, so it is added exactly
        // once.
        String keyName = XvoHelper.getXvoKeyFieldName_(xvo);
        // Add the key field and value
        String strObjid = (String) XvoHelper.internalGetFieldObject(xvo, keyName);
        // An absent, empty or "**** NEW"-prefixed objid marks an unsaved VO: the key is added
        // empty and not dirty, so the object is treated as new.
        if ((null == strObjid) || (0 == strObjid.length()) || strObjid.startsWith("**** NEW"))
        {
            // This is a new VO
            cdo.addField(keyName, "");
            cdo.setFieldDirty(keyName, false);
        } 
        else 
        {
            // For a stored VO the objid is copied and its dirty state is taken from the VO.
            cdo.addField(keyName, strObjid);
            cdo.setFieldDirty(keyName, XvoHelper.checkFieldDirty_(xvo, keyName));
        }
        // go field by field and set the appropriate values
        for (int i = 0; i < xvoFieldTypes.length; i++)
        {
            String strField = xvoFields[i];
            // The low byte is the database type.
            dbType = xvoFieldTypes[i] & 0xff;
            // Masking the high 16 bits and then shifting them down without sign gives a length
            // from 0 to 65535. For example, 0x00FF0102 yields length 255 and database type 2.
            dbMaxLength = xvoFieldTypes[i] & 0xffff0000;
            dbMaxLength >>>= 16;
            // Flag bits are read from bit 8 upward; only the low bits 1 (key) and 2 (title) are
            // tested in this loop.
            dbTypeFlags = xvoFieldTypes[i] >> 8;
            // Is this field a key field
            isKeyField = (dbTypeFlags & 1) != 0;
            // Check if this field is the key field, we've already copied it in 
            xvoValue = XvoHelper.internalGetFieldObject(xvo, strField);
            // A field is copied only if it is not the key already added, and either it has a value
            // or it is a key field. Key fields with no value are written as empty strings so that
            // they still appear in the CDO.
            if ((keyName.compareToIgnoreCase(strField) != 0) && 
                    ((null != xvoValue) || isKeyField))
            {
                if ((null == xvoValue) && isKeyField)
                    cdoValue = "";
                else
                {
                    // handle each type separately
                    if (xvoValue instanceof ClfyChoiceData)
                    {
                        // A choice is normally written as its id, or as its title when flag 2 is
                        // set. The BO lookup below runs only when that value is missing.
                        ClfyChoiceData choice = (ClfyChoiceData)xvoValue;
                        cdoValue = choice.getId();
                        if ((dbTypeFlags & 2) != 0) // check the TITLE flag
                            cdoValue = choice.getTitle();
                        if ((null == cdoValue) || (cdoValue.length() == 0))
                        {
                            // The Generic BO and its context are built once per call and shared by
                            // all choice fields of this VO. They are released after the loop.
                            if (null == bo)
                            {
                                context = session.createBoContext();
                                bo = (Generic) context.createBO("com.dalvatec.cbo.Generic");
                                bo.setDBObjectName(XvoHelper.internalGetDBObjectName(xvo));
                            }
                            // Without a direct id or title, the choice must be found again from
                            // its reference id within a choice list.
                            String choiceRefId = choice.getRefId();
                            String choiceListRefId = choice.getListRefId();
                            
                            ChoiceList cl = null;
                            
                            Field choiceFld = bo.getFields().getItem(strField);

                            // The list named by the choice's own list reference id is used when
                            // present; otherwise the field's default list is used.
                            if ((null != choiceListRefId) && (choiceListRefId.length() != 0))
                                cl = choiceFld.getChoiceListByRefId(choiceListRefId);
                            else
                                cl = choiceFld.getChoiceListByRefId(choiceFld.getDefaultChoiceListRefId());

                            // A choice that cannot be resolved, because there is no list or no
                            // choice reference id, stops the whole copy with a CboError naming the
                            // field and table.
                            if ((null == cl) || (null == choiceRefId) || (choiceRefId.length() == 0))
                                throw new CboError(session, "XBeanUtil.copyVo2Cdo", 
                                            "XVO_BAD_CLFYCHOICEDATA", new String [] { strField, 
                                            XvoHelper.internalGetDBObjectName(xvo) });
                           
                            // The same title-or-id rule as above is applied to the choice that was
                            // found.
                            if ((dbTypeFlags & 2) != 0)
                                cdoValue = cl.getChoiceByRefId(choiceRefId).getTitle();
                            else
                                cdoValue = cl.getChoiceByRefId(choiceRefId).getId();    
                        }
                    }
                    else if (xvoValue instanceof Date)
                        cdoValue = session.toDateString((Date) xvoValue);
                    else if (xvoValue instanceof ClfyObjid)
                        cdoValue = ((ClfyObjid) xvoValue).getObjid();
                    else if (xvoValue instanceof ClfyCurrency)
                        cdoValue = session.toCurrencyString(((ClfyCurrency) xvoValue).getDecValue());
                    else if (xvoValue instanceof String)
                        cdoValue = (String) xvoValue;
                    else if (xvoValue instanceof BigDecimal)
                        cdoValue = (String) session.toString(xvoValue);
                    else if (xvoValue instanceof Float)
                        cdoValue = (String) session.toString(xvoValue);
                    else if (xvoValue instanceof Double)
                        cdoValue = (String) session.toString(xvoValue);                             
                    else
                        // Not aware of the type, get the string value
                        cdoValue = xvoValue.toString();
                }
                
                // Set the value in the new CDO
                cdo.addField(strField, cdoValue);
                // The CDO's data type is derived from the database type through dbType2CboType and
                // then the LoadBean2XMLBase lookup.
                cdo.setDataType(strField, LoadBean2XMLBase.getDataTypeById(dbType2CboType(dbType)));
                // The maximum length is recorded only for fields that map to CBO type 5 and have a
                // positive length.
                if ((dbMaxLength > 0) && (dbType2CboType(dbType) == 5))
                    cdo.setMaxLength(strField, dbMaxLength);
                // The dirty flag follows the VO field, so CDO consumers see exactly what the VO
                // marked as changed.
                cdo.setFieldDirty(strField, XvoHelper.checkFieldDirty_(xvo, strField));
            }
        }
        // release the BoContext and the BO
        if (null != bo)
            bo.release();
        // The context is released after its BO; both exist only if some choice needed a lookup.
        if (null != context)
            context.release();
    }

    /**
     * Maps the database type in the low byte of a field type to the CBO type code used for the CDO
     * data type. Unknown and unlisted types fall to 5, the same code as character types. For
     * example, type 9 maps to 6, and type 12 maps to 7.
     */
    private static int dbType2CboType (int dbType) 
    {
        int cboType;
        
        switch (dbType) {
            
        case 0:  // NotKnon
        case 1:  // Char
        case 2:  // VarChar
            cboType = 5;
            break;
            
        case 3:  // TinyInt
        case 4:  // SmallInt
            cboType = 4;
            break;
            
        case 5:  // Integer
        case 6:  // pkLong
        case 7:  // fkLong
        case 8:  // Objid
        case 10: // Long
            cboType = 2;
            break;
            
        case 9:  // Date
            cboType = 6;
            break;
            
        case 11: // Decimal
            cboType = 8;
            break;
            
        case 12: // Currency 
            cboType = 7;
            break;
            
        default:
            cboType = 5;
            break;
        }
        return cboType;
    }

    // Construct a CdoCol from an array of VOs.
    public static CdoCol createCdoColFromVoArray(Session session, Object [] voArray)
    {
        // The array must be non-null. Elements are handled one by one, so Xvos and plain beans may
        // be mixed within one array.
        int nSize = voArray.length;
        CdoCol retCol = new CdoCol("CdoColForXvoArray");
        for (int i = 0; i < nSize; i++)
        {
            // Each element gets its own CDO created by the collection, so the CDOs keep the
            // array's order.
            Cdo cdo = (Cdo) retCol.addNew();
            if (voArray[i] instanceof Xvo)
                copyVo2Cdo(session, (Xvo) voArray[i], cdo);
            else
                setCdoFromArbitraryVo(session, cdo, voArray[i]);
        }
        return retCol;
    }

    // Construct an Xvo and fill it in from a CDO object.
    public static Xvo createVoFromCdo(Session session, Cdo cdo)
    {
        // The Xvo class is chosen from the CDO's database object name, so that name must be set
        // and resolvable.
        Xvo retXvo = createXvoFromName(session, cdo.getDbObjectName());
        copyCdo2Vo(session, cdo, retXvo);
        return retXvo;
    }

    // This version of createVoFromCdo can be used to create arbitrary
    // VO object classes based on CDOs. 
    public static Object createVoFromCdo(Session session, Cdo cdo, String strVoName)
    {
        // Any failure to instantiate strVoName becomes a CboError with BBO_XVO_FAILED_TO_CREATE;
        // the original exception is not chained.
        Object vo = null;
        try {
            vo = session.createObj(strVoName);
        } catch (Exception e) {
            throw new CboError(session, "XBeanUtil.createVoFromCdo", "BBO_XVO_FAILED_TO_CREATE",
                    new String [] { strVoName }, null);
        }
        // Created Xvos get metadata-driven copying; other objects get setter-based reflection.
        if (vo instanceof Xvo)
            copyCdo2Vo(session, cdo, (Xvo) vo);
        else
            setArbitraryVoFromCdo(session, cdo, vo);
        return vo;
    }

    // Copy CDO data to a new instance of a VO.
    public static void copyCdo2Vo(Session session, Cdo cdo, Xvo xvo)
    {
        // The objid is read only from a CDO that is not new and that holds the key field, so new
        // CDOs never carry an id into the VO.
        String keyName = XvoHelper.getXvoKeyFieldName_(xvo);
        String objid = null;
        if (!cdo.isNew() && cdo.containsField(keyName))
            objid = cdo.getFieldValue(keyName);
        // A VO counts as existing when it has an objid or is a view VO; otherwise it is flagged as
        // a new row for insert. A view with no objid is neither given a key nor marked new.
        if ((null != objid) && (objid.length() != 0) || XvoHelper.isViewXvo_(xvo))
        {
            // This VO exists in the database
            if ((null != objid) && (objid.length() != 0) && (objid.compareToIgnoreCase("null") != 0))
                XvoHelper.internalSetFieldObject(xvo, keyName, objid);
        }
        else 
        {
            // This VO is new pending Insert to the database
            XvoHelper.internalSetNewRow(xvo, true);
        }
        // These hold the shared Generic BO and the names of the choice fields set on it, which are
        // read back after the main loop.
        Generic bo = null;
        BoContext ctx = null;
        String [] choiceFields = null;
        int choiceCnt = 0;
        String [] xvoFields = XvoHelper.getXvoDbFields_(xvo);
        int [] xvoFieldTypes = XvoHelper.getXvoDbFieldTypes_(xvo);
        int dbType = 0, dbTypeFlags = 0, sessionType = 0;
        Object xvoValue = null;
        String cdoValue = null;

        // go field by field and set the appropriate values
        for (int i = 0; i < xvoFields.length; i++)
        {
            // Check if the field is set on the cdo object
            String strField = xvoFields[i];
            
            // Skip the key field, we already set the key field
            if (keyName.compareToIgnoreCase(strField) != 0)
            {
                // Get the dbType and the type flags
                dbType = xvoFieldTypes[i] & 0xff;
                // Here the flags are masked to bits 8 to 15 before the shift, so the length bits
                // cannot leak into them. Bit 1 marks a key, 2 a user title and 4 a choice field.
                dbTypeFlags = xvoFieldTypes[i] & 0xff00;
                dbTypeFlags >>= 8;
                boolean isKeyField = (dbTypeFlags & 1) != 0;
                boolean isChoiceField = (dbTypeFlags & 4) != 0;
                boolean isUserTitleField = (dbTypeFlags & 2) != 0;
                // Fields absent from the CDO leave the VO field untouched.
                if (cdo.containsField(strField))
                {
                    // The database type selects how the string will be parsed. Type 5 here means
                    // the string is stored as is. Long and objid types (6, 7, 8, 10) also use 5,
                    // so they stay strings rather than being parsed as numbers.
                    cdoValue = cdo.getFieldValue(strField);
                    // for choice fields we store the values until all fields
                    // are set and then read the choices in one pass
                    switch (dbType) {
                    
                    case 0:  // NotKnon
                    case 1:  // Char
                    case 2:  // VarChar
                        sessionType = 5;
                        break;

                    case 3:  // TinyInt
                        sessionType = 3;
                        break;

                    case 4:  // SmallInt
                        sessionType = 4;
                        break;

                    case 5:  // Integer
                        sessionType = 2;
                        break;

                    case 12: // Currency  
                        sessionType = 7;
                        break;

                    case 6:  // pkLong
                    case 7:  // fkLong
                    case 8:  // Objid
                    case 10: // Long  
                        sessionType = 5;
                        break;

                    case 9:  // Date
                        sessionType = 6;
                        break;

                    case 11: // Decimal
                        sessionType = 8;
                        break;

                    default:
                        sessionType = 5;
                        break;
                    }
                    
                    // A value is applied only when it is non-null, and it is either non-empty or
                    // of type 5. A key field whose text is "null" is also skipped. So an empty
                    // string can reach the VO only for pass-through string types; an empty string
                    // for a date or number is ignored.
                    if ((null != cdoValue) && ((cdoValue.length() != 0) 
                            || (sessionType == 5)) && 
                            ((!isKeyField) || (cdoValue.compareToIgnoreCase("null") != 0)))
                    {
                        // Choice values are not parsed here. They are pushed into the shared BO so
                        // that it can resolve them, and their names are queued for the read-back
                        // loop.
                        if (isChoiceField)
                        {
                            // The BO is built from the CDO's database object. It is loaded by
                            // objid when one exists, otherwise started as a new row.
                            if (null == bo)
                            {
                                ctx = session.createBoContext();
                                bo = (Generic) ctx.createGenericBO(cdo.getDbObject());

                                if ((null != objid) && (objid.length() != 0))
                                    bo.addById(objid);
                                else
                                    bo.addNew();

                                // The queue is sized to the BO's field count, which bounds how
                                // many choice fields can be recorded.
                                choiceFields = new String [bo.getFields().getCount()];
                            }
                            
                            bo.setValue(strField, cdoValue);
                            choiceFields[choiceCnt++] = strField;
                        }
                        else  
                        {
                            // Not a choice field, we can set the XVO value now
                            
                            // Do we know the format of this string 
                            if ((sessionType == 5) || isKeyField)
                                // The string should hold the object in string format
                                xvoValue = cdoValue;
                            else
                            {
                                // Currency text is parsed with the session's display currency. Any
                                // comma is then turned into a period before BigDecimal parsing:
                                // for example "12,50" becomes 12.50. The result is wrapped as a
                                // ClfyCurrency in that currency.
                                if (sessionType == 7) {
                                    String dispCurrency = (String)session.getItem("Currency.ISOCode");
                                    String strValue = (String) session.fromString(cdoValue,sessionType, dispCurrency);
                                    String strDecValue = strValue.replace(',','.');
                                    BigDecimal decValue = new BigDecimal(strDecValue);
                                    xvoValue = new ClfyCurrency(decValue, dispCurrency);
                                } 
                                else if (sessionType == 8) {
                                    // Decimal text is not passed through the session; a comma is
                                    // replaced by a period and the text is parsed directly. "3,75"
                                    // yields BigDecimal 3.75, and non-numeric text throws
                                    // NumberFormatException.
                                    String strValue = cdoValue;
                                    String strDecValue = strValue.replace(',','.');
                                    BigDecimal decValue = new BigDecimal(strDecValue);
                                    String dispCurrency = (String)session.getItem("Currency.ISOCode");
                                    xvoValue = decValue;
                                } else {
                                    // We can convert using the session method
                                    xvoValue = (Object) session.fromString(cdoValue, sessionType);
                                }
                            }
                            // Calendar results are turned into Dates for the VO. Dates at or past
                            // the CBO maximum are set exactly to that maximum.
                            if (xvoValue instanceof Calendar) {
                                if (((Calendar)xvoValue).getTimeInMillis() >= CboConstants.cboMaxDateInMillis()) {
                                    xvoValue = new java.util.Date(CboConstants.cboMaxDateInMillis());
                                } else {
                                    xvoValue = ((Calendar)xvoValue).getTime();
                                }
                            }
                            // The VO field's dirty state mirrors the CDO field, so unchanged CDO
                            // fields do not show as edits on the VO.
                            XvoHelper.internalSetFieldObject(xvo, strField, xvoValue, 
                                    cdo.isFieldDirty(strField));
                        }
                    }
                }
            }
        }
        
        // This loop runs only if choice fields were queued, which guarantees that bo and ctx exist
        // inside it.
        Choice choice = null;
        ChoiceList choiceList = null;
        ClfyChoiceData cd = null;     
        Field fld = null;
        // Read back all choice fields at once
        for (int i = 0; i < choiceCnt; i++)
        {
            // Reading the choice is where an unknown value set on the BO surfaces as a CboError.
            try {
                fld = bo.getFields().getItem(choiceFields[i]);
                choice = fld.getChoice();
                choiceList = fld.getChoiceList();
            } catch (CboError ex) {
                // The error is rethrown with the field and table name; the variant without a row
                // id is used when isEdited(1) is true, and the other variant also names the BO id.
                if (bo.isEdited(1))
                    throw new CboError(bo.getFormContext().getSession(),"XBeanUtil.copyCdo2Vo",
                            "XVO_BAD_CHOICE_VALUE_NEW_ROW", new String[] { fld.getName(), 
                            bo.getDdTable().getName() }, ex);
                throw new CboError(bo.getFormContext().getSession(),"XBeanUtil.copyCdo2Vo",
                        "XVO_BAD_CHOICE_VALUE", new String[] { fld.getName(), 
                        bo.getDdTable().getName(), bo.getId() }, ex);
            }
            // The choice's ClfyChoiceData is enriched with the list name and reference id when a
            // list is attached. The list and choice are released once read.
            if (null != choice)
            {
                cd = choice.getClfyChoiceData();
                // If there is a choicelist attached fill it in
                if (null != choiceList)
                {
                    cd.setListName(choiceList.getName());
                    cd.setListRefId(choiceList.getRefId());
                    choiceList.release();
                }
                    
                choice.release();
            }
            
            // Fields whose choice came back null leave the VO value unset. Resetting cd stops the
            // previous field's data being reused for the next one.
            if (null != cd) 
                XvoHelper.internalSetFieldObject(xvo, choiceFields[i], cd, 
                        cdo.isFieldDirty(choiceFields[i]));
            cd = null;
        }
        
        // The BO and context are released together, because they are always created together
        // above.
        if(null != bo)
        {
            bo.release();
            ctx.release();
            bo = null;
            ctx = null;
        }
        
        // Add FA
        CdoCol faCdoCol = (CdoCol) cdo.getChildCdoColByName("fa");
        // Each child CDO in the "fa" collection becomes a ClfyFlexAttr stored under its
        // attribute_name, which is set on the VO as a field of that name.
        if (faCdoCol != null && faCdoCol.getCdoCount() > 0) {
            Cdo faCdo = null;
            ClfyFlexAttr faAttr = null;
            for (int j = 0; j < faCdoCol.getCdoCount(); j++) {
                faCdo = (Cdo) faCdoCol.getCdoAt(j);
                String faName = faCdo.getFieldValue("attribute_name");
                String faValue = faCdo.getFieldValue("attribute_value");
                faCdo.isFieldDirty("attribute_value");
                faAttr = new ClfyFlexAttr(faName, faValue);
                XvoHelper.internalSetFieldObject(xvo, faName, faAttr);
            }
        }
    }
            
    // Create and fill an Xvo array from a CdoCol. 
    public static Xvo [] createVoArrayFromCdoCol(Session session, CdoCol cdoCol)
    {
        // fill in the array of Xvos
        int nSize = cdoCol.getCdoCount();
        // Each element is created through createVoFromCdo, so every CDO must carry a resolvable
        // database object name.
        Xvo [] xvoArr = new Xvo[nSize];
        for (int i = 0; i < nSize; i++)
        {
            Cdo cdo = (Cdo) cdoCol.getCdoAt(i);
            xvoArr[i] = createVoFromCdo(session, cdo);
        }
        return xvoArr;
    }

    /**
     * One extra instance is created only to learn the runtime class. That class is used to build a
     * typed array, which is then filled with fresh instances.
     */
    public static Object [] createVoArrayFromCdoCol(Session session, CdoCol cdoCol, String strVoClassName)
    {
        // fill in the array of vo's
        Object [] retVo = null;
        int nSize = cdoCol.getCdoCount();
        Class cls = null;
        try {
            Object obj = session.createObj(strVoClassName);
            cls = obj.getClass();
            // Array.newInstance gives an array of the concrete class, so callers can cast the
            // result to that array type.
            retVo = (Object []) Array.newInstance(cls, nSize);
            for (int i = 0; i < nSize; i++)
            {
                retVo[i] = session.createObj(strVoClassName);
            }
        } catch (Exception e) {
            // Any failure while creating the array or its elements is reported as
            // BBO_XVO_FAILED_TO_CREATE.
            throw new CboError(session, "XBeanUtil.createVoFromCdo", "BBO_XVO_FAILED_TO_CREATE",
                    new String [] { strVoClassName }, null);
        }
        // The copy method is chosen once, from the first element. An empty collection takes the
        // second branch, which loops zero times and returns an empty typed array.
        if (nSize > 0 && retVo[0] instanceof Xvo)
            for (int i = 0; i < nSize; i++)
                copyCdo2Vo(session, (Cdo) cdoCol.getCdoAt(i), (Xvo) retVo[i]);
        else
            for (int i = 0; i < nSize; i++)
                setArbitraryVoFromCdo(session, (Cdo) cdoCol.getCdoAt(i), retVo[i]);
        return retVo;
    } 
        
    // Create the appropriate Xvo given the dbObjectName
    private static Xvo createXvoFromName(Session session, String name)
    {

        // Surrounding spaces are removed first. A name already starting with the xvo package is
        // used as the class name as is. Any other name is passed through XvoUtil.transformName and
        // wrapped: a transformed name X becomes com.dalvatec.xvo.XVo.
        String voName = name;
        voName = voName.trim();
        String fullName = null;
        if (voName.startsWith("com.dalvatec.xvo")) {
            fullName = voName;
        } else {
            String xvoName = XvoUtil.transformName(voName);
            fullName = "com.dalvatec.xvo." + xvoName + "Vo";
        }

        Xvo xvo = null;
        // get a reference to the specific class' constructor
        try {
            // The class must have a public no-argument constructor. Any Throwable, including a
            // missing class, becomes a CboError carrying the class name and stack trace.
            Class theClass = Class.forName(fullName);
            Constructor myClassConstructor = theClass.getConstructor(null);
            xvo = (Xvo) myClassConstructor.newInstance(null);
            return xvo;
        } catch (Throwable e) {
            throw new CboError(session, "XBeanUtil.createXvoFromName",
                    "XVO_COULD_NOT_CONSTRUCT_CLASS", new String [] { fullName, 
                    CboError.getStackTraceAsString(e) });
        }
    }
    
    /**
     * Finds the first public method whose name equals "set" plus setterName, ignoring case, with
     * exactly one parameter and a void return; returns null when there is none.
     */
    private static Method getVoSetMethod(Method [] voMethods, String setterName)
    {
        Method setterMethod = null;
        String methodName = "set" + setterName;
        int cntMethods = voMethods.length;
        for (int i=0; i < cntMethods; i++) 
        {
            if (voMethods[i].getName().equalsIgnoreCase(methodName))
                if((voMethods[i].getParameterTypes().length == 1) && 
                        (voMethods[i].getReturnType().getName().compareTo("void") == 0))
                {
                    setterMethod = voMethods[i];
                    break;
                }
        }
        return setterMethod;
    }

    // Copy CDO data to an arbitrary Vo class
    private static void setArbitraryVoFromCdo(Session session, Cdo cdo, Object vo)
    {
        // Walks the CDO's field names, not the VO's properties, so VO properties with no matching
        // CDO field stay at their defaults.
        Enumeration cdoFields = cdo.getFieldNameList().elements();
        String cdoField, cdoValue;
        Object voValue = null;
        Class voValueClass;
        Class voClass = vo.getClass();
        Method [] voMethods = voClass.getMethods();
        Method voSetMethod = null;
        new ConvertType();
        String setter;
        
        while (cdoFields.hasMoreElements())
        {
            cdoField = (String) cdoFields.nextElement();
            cdoValue = cdo.getFieldValue(cdoField);
            // Transform the cdoField to a potential Set method name 
            setter = XvoUtil.transformName(cdoField);
            // Check whether there is a set method for this cdo field 
            voSetMethod = getVoSetMethod(voMethods, setter);
            // CDO fields without a matching setter are skipped silently.
            if (null == voSetMethod)
                // there isn't a setter for this field in the VO, just skip this field
                continue;
            // We found the method, convert the cdo field value to the 
            // vo field value type
            voValueClass = voSetMethod.getParameterTypes()[0];

            // convert String to designated object type
            voValue = ConvertType.convert(session, cdoValue, voValueClass);

            // Invoke the set method with the converted Value
            try {
                // A failing setter aborts the copy with a CboError that names the transformed
                // setter and wraps the cause.
                voSetMethod.invoke(vo, new Object[] {voValue});
            } catch (Exception e) {
                throw new CboError(session, "XBeanUtil.setArbitraryVoFromCdo", 
                        "BBO_XVO_FAILED_TO_INVOKE_METHOD", new String [] { setter }, 
                        e);
            }
        }
    }

    // Fill in a CDO from an arbitrary VO object
    private static void setCdoFromArbitraryVo(Session session, Cdo cdo, Object vo)
    {
        // Every public getter, inherited ones included, becomes a CDO field.
        new ConvertType();

        // Use reflection to get the correct object type
        String cdoValue = new String("dummy");
        String strAttribute = new String("dummy");

        // Check for the get methods . Sort of "Reverse engineered" process
        Class clsString = cdoValue.getClass();
        Method [] voMethods = vo.getClass().getMethods();
        Object voValue = null;
        for (int i=0; i < voMethods.length; i++) 
        {
            if (voMethods[i].getName().startsWith("get")) 
            {
                if (voMethods[i].getParameterTypes().length == 0) 
                {
                    // getClass is excluded, so every public class would otherwise add a "Class"
                    // field.
                    if (!voMethods[i].getName().equalsIgnoreCase("getClass"))
                    {
                        try {
                            voValue = voMethods[i].invoke(vo, null);
                        } catch (Exception e) {
                            throw new CboError(session, "XBeanUtil.createCdoFromVo", 
                                    "BBO_XVO_FAILED_TO_INVOKE_METHOD", new String[] {
                                    voMethods[i].getName() }, e);
                        }
                        cdoValue = (String) ConvertType.convert(session, voValue, clsString);
                        // The field name is the method name without "get": getStatus gives the
                        // field "Status".
                        strAttribute = voMethods[i].getName().substring(3);
                        cdo.addField(strAttribute,cdoValue);  
                    }
                }
            }
        }
    }

    // Implementation of CoreConvertTypeHandler
    public boolean canConvert(Class src, Class target)
    {
        // Null classes never convert.
        if (src == null || target == null)
            return false;

        // Supported conversions: anything non-array to a Cdo, a Cdo to anything non-array, arrays
        // to a CdoCol, and a CdoCol to arrays.
        boolean bRet = false;
        
        // The supported conversion is between Cdo, CdoCol and the VO classes
        bRet = (target.isAssignableFrom(Cdo.class) && !src.isArray()
                || Cdo.class.isAssignableFrom(src) && !target.isArray()
                || target.isAssignableFrom(CdoCol.class) && src.isArray()
                || CdoCol.class.isAssignableFrom(src) && target.isArray());

        // A ClfyObjid can become an Xvo or a FocusObjectImpl.
        if (!bRet && ClfyObjid.class.isAssignableFrom(src)) {
            bRet = (Xvo.class.isAssignableFrom(target) || 
                    FocusObjectImpl.class.isAssignableFrom(target));           
        }

        // A Base BO can become an Xvo, a FocusObjectImpl or a ClfyObjid.
        if (!bRet && Base.class.isAssignableFrom(src)) {
            bRet = (Xvo.class.isAssignableFrom(target) || 
                    FocusObjectImpl.class.isAssignableFrom(target) ||
                    ClfyObjid.class.isAssignableFrom(target));           
        }
        // A FocusObject may also become any type that ConvertType can build from a String, because
        // its objid is converted as a string in that case.
        if (!bRet && FocusObject.class.isAssignableFrom(src)) {
            bRet = (Xvo.class.isAssignableFrom(target) || 
                    FocusObjectImpl.class.isAssignableFrom(target) ||
                    ClfyObjid.class.isAssignableFrom(target) ||
                    ConvertType.canConvert(String.class, target) != 0);           
        }
        return bRet;
    }
    
    // Implementation of CoreConvertTypeHandler
    public Object convert(CoreSession coreSession, Object obVal, Class cls)
    {
        // Null inputs, and a session that is not a Session, give null rather than an error.
        if (obVal == null || cls == null || coreSession == null || 
                (!(coreSession instanceof Session)))
            return null;        
        
        Object retVal = null;

        // Branch order matters: a Cdo target is checked first, so any value, including another
        // Cdo, goes through createCdoFromVo.
        Session session = (Session) coreSession;
        if (cls.isAssignableFrom(Cdo.class))
            retVal = XBeanUtil.createCdoFromVo(session, obVal);
        else if (obVal instanceof Cdo)
            retVal = XBeanUtil.createVoFromCdo(session, (Cdo)obVal, cls.getName());
        else if ((cls.isAssignableFrom(CdoCol.class)) && (obVal instanceof Object []))
            retVal = XBeanUtil.createCdoColFromVoArray(session, (Object[]) obVal);
        else if ((obVal instanceof CdoCol) && cls.isArray())
            retVal = XBeanUtil.createVoArrayFromCdoCol(session, (CdoCol)obVal, 
                        cls.getComponentType().getName());
        else if (obVal instanceof ClfyObjid) {
            // Id-carrying sources are reduced to a type name and an objid. For Base the objid is
            // read from the "objid" value and the type from getTypeName.
            ClfyObjid input = (ClfyObjid) obVal;
            retVal = convertFromObjid(session, input.getObjType(), input.getObjid(), cls, obVal.getClass().getName());
        }
        else if (obVal instanceof Base) {
            Base input = (Base) obVal;
            retVal = convertFromObjid(session, input.getTypeName(), (String)input.getValue("objid"), 
                    		cls, obVal.getClass().getName());
        }
        else if (obVal instanceof FocusObject) {
            FocusObject input = (FocusObject) obVal;
            retVal = convertFromObjid(session, input.getObjType(), input.getObjid(), cls, obVal.getClass().getName());
        } else {
            // Any other source type is reported as a CoreRuntimeException naming both classes.
            throw new CoreRuntimeException(
                    LStr.make("CORE_VO_TYPE_CONVERTION_ERR", 
                            new Object[] { obVal.getClass().getName(), cls.getName() }));
        }
        return retVal;
    }
    
    /**
     * Builds the target from a type name and objid. Xvos use a one-String (objid) constructor.
     * FocusObjectImpl and ClfyObjid use a (type name, objid) constructor. Any other class gets the
     * objid string converted by ConvertType.
     */
    private Object convertFromObjid(Session session, String typeName, String objid, Class cls, String srcClass) {

        Object retVal = null;
        if (Xvo.class.isAssignableFrom(cls)) {
            retVal = (Object) VoClass.newInstance(cls, new Object[] {  objid },
                    new Class[] { String.class });
        } else if (FocusObjectImpl.class.isAssignableFrom(cls) || ClfyObjid.class.isAssignableFrom(cls)) {
            retVal = (Object) VoClass.newInstance(cls, new Object[] { typeName, objid },
                    new Class[] { String.class, String.class });
        } else {
            retVal = ConvertType.convert(session, objid, cls);
        }
        return retVal;
    }
    
    
 // sample xml data generation
    
    private static final String g_SampleXmlFields[] =
    {
        "com.dalvatec.xvobase.ClfyObjid:Objid",
        "com.dalvatec.xvobase.ClfyObjid:DBObjectName",
    };
    
    /**
     * Two parallel sample sets match g_SampleXmlFields by index. Plain entries are returned as
     * written; "$R" entries are instructions handled in generateSampleXmlData.
     */
    private static final String g_SampleXmlData1[] =
    {
        "268435457",
        "$R5",  // minus 5
    };

    private static final String g_SampleXmlData2[] =
    {
        "268435458",
        "$R5",  // minus 5
    };

    /**
     * Only the exact "className:fieldName" pairs listed above are handled here; every other pair
     * is delegated to XvoSampleGen.
     */
    public boolean canGenerateSampleXmlData(Class cls, String fieldName) 
    {
        if (cls==null || fieldName==null)
            return false;
        else
        {
            // The key is built in the same "class:field" form as the table entries, so matching is
            // exact and case-sensitive.
            String clsField = cls.getName() + ":" + fieldName;
            for (int i=0; i<g_SampleXmlFields.length; i++) 
            {
                if (clsField.compareTo(g_SampleXmlFields[i]) == 0)
                    return true;
            }

            return XvoSampleGen.canGenerateSampleXmlData(cls, fieldName);
        }
    }
    
    public boolean isFieldValidForSampleXmlData(Class cls, boolean bSet,
            String fieldName, Class fieldType, String eleName)
    {
        // Field validity is decided entirely by XvoSampleGen.
        return XvoSampleGen.isFieldValidForSampleXmlData(cls, bSet, fieldName, fieldType, eleName);
    }

    
    public String generateSampleXmlData(Class cls, boolean bSet, String fieldName,
            Class fieldType, String eleName)
    {
        // The parity of the element name's length picks the sample set: odd lengths use set 1 and
        // even lengths use set 2.
        String[] sampleSet = eleName.length()%2==1 ? g_SampleXmlData1 : g_SampleXmlData2;
        
        // The loop has no break, but the table entries are distinct, so at most one entry can
        // match.
        String clsField = cls.getName() + ":" + fieldName;
        String retVal = "";
        
        for (int i=0; i<g_SampleXmlFields.length; i++)
        {
            if (clsField.compareTo(g_SampleXmlFields[i]) == 0)
            {
                String format = sampleSet[i];
                
                // "$Rn" means the element name with its last n characters removed. For example,
                // "caseObjid" (9 characters, odd) with "$R5" gives "case".
                if (format.startsWith("$R"))
                {
                    int j = Integer.parseInt(format.substring(2));
                    // When n is not less than the name length, the result is empty.
                    if (j < eleName.length()) {
                        retVal = eleName.substring(0, eleName.length() - j);
                    }
                    else {
                        retVal = "";
                    }
                }
                else
                {
                    // Non-"$R" entries are returned literally.
                    retVal = format;
                }
            }                
        }

        // An empty result, whether from no match or from an over-long strip, falls back to
        // XvoSampleGen.
        if (retVal.length() == 0)
        {
            retVal = XvoSampleGen.generateSampleXmlData(cls, bSet, fieldName, fieldType, eleName);
        }
        
        return retVal;
    }     	
    
    /**
     * Copies the fixed Key1–3, Value1–3 and MasterSubsystem fields into the master id of a new
     * EntityIDBaseBasic and wraps it in an EntityIDBase.
     */
    public static EntityIDBase convertCdo2EntityIDBase(Session session, Cdo cdo) {
    
        EntityIDBaseBasic vo = new EntityIDBaseBasic();
        EntityIDBaseBasic.MasterId id = vo.getMasterId();
        id.setKey1(cdo.getFieldValue("Key1"));
        id.setKey2(cdo.getFieldValue("Key2"));
        id.setKey3(cdo.getFieldValue("Key3"));
        id.setValue1(cdo.getFieldValue("Value1"));
        id.setValue2(cdo.getFieldValue("Value2"));
        id.setValue3(cdo.getFieldValue("Value3"));
        id.setMasterSubsystem(cdo.getFieldValue("MasterSubsystem"));
        // Size must hold integer text; if it is missing or not numeric, Integer.parseInt throws
        // NumberFormatException.
        id.setSize(Integer.parseInt(cdo.getFieldValue("Size")));
        return new EntityIDBase(vo);
    }
   }
