/*
 * Converts Cdos, Cdo collections, whole CdoManagers, xVOs and servlet response cookies into Xdo
 * objects built by a caller-supplied XdoFactory. It also holds helpers for type names, merging
 * Xdos and normalizing extreme dates. convertCdoManager2Xdo walks every named Cdo and collection
 * and hands them to convertCdo2Xdo and convertCdoCol2Xdo, which pull each field through
 * getFieldBinaryValue to turn typed strings into Money, Date or numeric objects. convertXvo2Xdo
 * takes a separate path that writes the key field first and turns choice, objid and currency
 * wrappers into plain values. The date helpers share lazily filled static UTC bounds, used for
 * years at or below 1753 and at or above 4712.
 */
package com.dalvatec.webframework;

import mellano.core.Money;
import mellano.core.logging.LogLevel;
import mellano.core.logging.Logger;
import mellano.core.util.VoClass;
import mellano.core.vo.VoFieldDef;
import mellano.core.vo.VoMetaData;

import com.mellano.crm.uif.CrmBackendAdapter;
import com.mellano.crm.uif.HttpResponseImpl;
import com.mellano.crm.uif.LStr;
import com.mellano.fesdk.webframework.SDKCdoBase;
import com.mellano.fesdk.webframework.SDKCdoColBase;
import com.mellano.fesdk.webframework.SDKCdoDataForObj;
import com.mellano.fesdk.webframework.SDKColDataForObj;
import com.mellano.uif.common.datatype.Xdo;
import com.mellano.uif.common.datatype.XdoFactory;
import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.CboConstants;
import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.ChoiceList;
import com.dalvatec.cbo.DdDataDict;
import com.dalvatec.cbo.DdTable;
import com.dalvatec.cbo.Field;
import com.dalvatec.cbo.Generic;
import com.dalvatec.cbo.Session;
import com.dalvatec.xvobase.ClfyChoiceData;
import com.dalvatec.xvobase.ClfyCurrency;
import com.dalvatec.xvobase.ClfyObjid;
import com.dalvatec.xvobase.Xvo;
import com.dalvatec.xvobase.XvoHelper;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * This class hosts the conversion from objects (VOs/Cdos) to Xdos
 * 
 */
public class CrmConvertObject2Xdo {

	public CrmConvertObject2Xdo() {
	}

	/**
	 * Returns null for null input and returns an existing Xdo as the same reference. Any other
	 * object is built into an Xdo by Xdo.fromObject with the given factory.
	 */
	public Xdo convertObject2Xdo(Object input, XdoFactory xdoFactory) {
		if (input == null) {
			return null;
		}

		if (input instanceof Xdo) {
			return (Xdo) input;
		} else {
			return Xdo.fromObject(input, xdoFactory);
		}
	}

	/**
	 * Convert the cdos and cdo collections of a CdoManager. If getMarked is true,
	 * only the marked fields of a cdo are converted.
	 */
	public static Xdo convertCdoManager2Xdo(CdoManager cdomgr, Session session, XdoFactory xdoFactory, boolean getMarked) {
		// The manager Xdo is created without a metadata id and is returned even when cdomgr is
		// null, so a null manager yields this empty container rather than null.
		Xdo cdomgrXdo = xdoFactory.createXdo(null);
		if (cdomgr == null) {
			return cdomgrXdo;
		}

		String[] cdonamelist = cdomgr.getSDKCdoNameList();
		int cdocount = cdonamelist.length;
		Xdo cdoXdo = null;
		for (int i = 0; i < cdocount; i++) {
			// Each named Cdo becomes a field of the manager Xdo under its own name. Cdos backed by
			// CdoData or CdoDataForBo are converted field by field, object-backed ones contribute
			// their wrapped object as is, and a Cdo whose data is null or of another type is left
			// out.
			SDKCdoBase sdkcdo = (SDKCdoBase) cdomgr.getSDKCdoByName(cdonamelist[i]);
			Object datao = sdkcdo.getData();
			if (datao != null) {
				if (datao instanceof CdoData) {
					Cdo theCdo = (Cdo) (Object) sdkcdo;
					cdoXdo = convertCdo2Xdo(theCdo, session, xdoFactory, getMarked);
					cdomgrXdo.setValue(cdonamelist[i], cdoXdo);
				}
				else if (datao instanceof CdoDataForBo) {
					Cdo theCdo = (Cdo) (Object) sdkcdo;
					cdoXdo = convertCdo2Xdo(theCdo, session, xdoFactory, getMarked);
					cdomgrXdo.setValue(cdonamelist[i], cdoXdo);
				}
				else if (datao instanceof SDKCdoDataForObj) {
					SDKCdoDataForObj objdata = (SDKCdoDataForObj) datao;
					Object vo = objdata.getObject();
					cdomgrXdo.setValue(cdonamelist[i], vo);
				}
			}
		}

		// Collections use the same naming. An object-backed collection becomes an Object array of
		// each element's wrapped object in index order, a CdoCol becomes an Xdo array, and
		// collections with null data are skipped. Object-backed data is checked first, so it wins
		// for a CdoCol that also holds such data.
		String[] cdocolnamelist = cdomgr.getSDKCdoColNameList();
		int cdocolcount = cdocolnamelist.length;
		Xdo[] cdocolXdo = null;
		for (int i = 0; i < cdocolcount; i++) {
			SDKCdoColBase sdkcdocol = (SDKCdoColBase) cdomgr.getSDKCdoColByName(cdocolnamelist[i]);
			Object datao = sdkcdocol.getData();
			if (datao != null) {
				if (datao instanceof SDKColDataForObj) {
					SDKColDataForObj objdata = (SDKColDataForObj) datao;
					int count = objdata.getCount();
					Object[] voarray = new Object[count];
					for (int j = 0; j < count; j++) {
						// Each element is cast to SDKCdoDataForObj, so any other element type
						// raises ClassCastException here.
						voarray[j] = ((SDKCdoDataForObj) objdata.getByIndex(j)).getObject();
					}
					cdomgrXdo.setValue(cdocolnamelist[i], voarray);
				}
				else if ((Object) sdkcdocol instanceof CdoCol) {
					cdocolXdo = convertCdoCol2Xdo((CdoCol) (Object) sdkcdocol, session, xdoFactory, getMarked);
					cdomgrXdo.setValue(cdocolnamelist[i], cdocolXdo);
				}
			}
		}
		return cdomgrXdo;
	}

	/**
	 * Same conversion with getMarked false, so every field of every Cdo is copied.
	 */
	public static Xdo convertCdoManager2Xdo(CdoManager cdomgr, Session session, XdoFactory xdoFactory) {
		return convertCdoManager2Xdo(cdomgr, session, xdoFactory, false);
	}

	/**
	 * Adds one converted Cdo to an existing manager Xdo and does nothing when the target or the
	 * Cdo is null. The key is name unless name is null or empty, in which case cdo.getName() is
	 * used.
	 */
	public static void addCdo2CdoMgrXdo(Cdo cdo, String name, Xdo cdomgrXdo, Session session, XdoFactory xdoFactory, boolean getMarked) {
		if (cdomgrXdo == null || cdo == null) {
			return;
		}
		Xdo cdoXdo = convertCdo2Xdo(cdo, session, xdoFactory, getMarked);
		if (name != null && !name.equals("")) {
			cdomgrXdo.setValue(name, cdoXdo);
		}
		else {
			cdomgrXdo.setValue(cdo.getName(), cdoXdo);
		}
	}

	/**
	 * Convert a cdo. If getMarked is true, only the marked fields of the cdo
	 * are converted; a non-empty "fa" child collection is added as "$FA".
	 */
	public static Xdo convertCdo2Xdo(Cdo input, Session session, XdoFactory xdoFactory, boolean getMarked) {
		// Passing null for dbObjState makes the five-argument overload ask the session whether the
		// db object name is a valid table.
		return convertCdo2Xdo(input, session, xdoFactory, getMarked, null);
	}

	/**
	 * Collection counterpart of addCdo2CdoMgrXdo: it stores the Xdo array from convertCdoCol2Xdo
	 * under name, or under the collection's own name when name is null or empty.
	 */
	public static void addCdoCol2CdoMgrXdo(CdoCol cdocol, String name, Xdo cdomgrXdo, Session session, XdoFactory xdoFactory, boolean getMarked) {
		if (cdomgrXdo == null || cdocol == null) {
			return;
		}
		Xdo[] cdocolXdo = convertCdoCol2Xdo(cdocol, session, xdoFactory, getMarked);
		if (name != null && !name.equals("")) {
			cdomgrXdo.setValue(name, cdocolXdo);
		}
		else {
			cdomgrXdo.setValue(cdocol.getName(), cdocolXdo);
		}
	}

	/**
	 * Convert a cdo. If getMarked is true, only the marked fields of the cdo
	 * are converted; a non-empty "fa" child collection is added as "$FA".
	 */
	public static Xdo convertCdo2Xdo(Cdo input, Session session, XdoFactory xdoFactory, boolean getMarked, Boolean dbObjState) {
		Xdo output = null;
		String dbObject = "";
		String metadataId = null;
		boolean isDbobj = false;
		VoMetaData metaDataVo = null;

		if (input == null) {
			return null;
		}

		// The metadata id comes from the Cdo's db object name. A valid table (per dbObjState when
		// given, else session.isValidTable) maps through CrmBackendAdapter.getTableMetaDataId, and
		// a dotted name that loads as an Xvo subclass is used as the id itself. Anything else,
		// including a null or empty name, gives an Xdo created with "".
		dbObject = input.getDbObjectName();
		if (dbObject != null && !dbObject.equals("")) {
			if (dbObjState == null) {
				isDbobj = session.isValidTable(dbObject);
			}
			else {
				isDbobj = dbObjState.booleanValue();
			}
			if (isDbobj == false) {
				// not a valid dbObject. Maybe it is a vo class name
				try {
					// indexOf greater than 0 requires a dot after the first character, so a plain
					// name never reaches Class.forName. A class that loads but is not an Xvo
					// leaves metadataId null.
					if (dbObject.indexOf(".") > 0) {
						isDbobj = Xvo.class.isAssignableFrom(Class.forName(dbObject));
						if (isDbobj) {
							metadataId = dbObject;
						}
					}
				}
				catch (ClassNotFoundException e) {
					// not a valid vo; no metaData
				}
			}
			else {
				metadataId = CrmBackendAdapter.getTableMetaDataId(dbObject);
			}
		}

		if (metadataId != null) {
			output = xdoFactory.createXdo(metadataId);
		}
		else {
			output = xdoFactory.createXdo("");
		}

		// Filling is done by the package-level overload, so callers that already hold an Xdo can
		// reuse the field copy and the "$FA" handling.
		convertCdo2Xdo(input, output, session, xdoFactory, getMarked);
		return output;
	}

	/**
	 * Copies fields from input into output and marks each one clean right after setting it, so
	 * copied values are not flagged as changes. A null input or output makes this a no-op.
	 */
	static void convertCdo2Xdo(Cdo input, Xdo output, Session session, XdoFactory xdoFactory, boolean getMarked) {
		if (input == null || output == null) {
			return;
		}

		String[] fieldNameArr = null;
		Object fldVal = null;
		String fldName = null;
		boolean allMarked = input.m_allMarked;

		// With getMarked true and not every field marked, only the keys of the marked hashtable
		// are copied, in its enumeration order. Otherwise every name from getFieldNameArray is
		// copied, including when getMarked is true but m_allMarked is set. Example: with three
		// fields and only "title" marked, just "title" is copied.
		if (getMarked && allMarked == false) {
			Hashtable markedHashTable = input.m_markedResHashTable;
			for (Enumeration enumr = markedHashTable.keys(); enumr.hasMoreElements();) {
				fldName = (String) enumr.nextElement();
				// Each value goes through getFieldBinaryValue, so typed input strings reach the
				// Xdo as Money, Date or number objects rather than text.
				fldVal = getFieldBinaryValue(session, input, fldName);
				output.setValue(fldName, fldVal);
				output.markFieldClean(fldName);
			}
		}
		else {
			fieldNameArr = input.getFieldNameArray();
			for (int i = 0; i < fieldNameArr.length; i++) {
				fldName = fieldNameArr[i];
				fldVal = getFieldBinaryValue(session, input, fldName);

				output.setValue(fldName, fldVal);
				output.markFieldClean(fldName);
			}
		}

		CdoCol faCol = null;
		// Only a child collection named exactly "fa" (case-sensitive) that holds at least one Cdo
		// is added, as the "$FA" array, and it is always converted with all fields regardless of
		// getMarked. Other child collections are ignored, and of several non-empty "fa"
		// collections the last one wins.
		Vector childv = input.getChildCdoColList();
		if (childv == null) {
			return;
		}
		for (int j = 0; j < childv.size(); j++) {
			faCol = (CdoCol) childv.get(j);
			
			if (faCol.getName().equals("fa") && faCol.getCdoCount() > 0) {
				Xdo[] faXdoArr = convertCdoCol2Xdo(faCol, session, xdoFactory, false);
				output.setValue("$FA", faXdoArr);
			}
		}
	}

	/**
	 * convert a single xVO to a Xdo. The key field is set first; it is empty
	 * for a new or missing objid.
	 * 
	 * @param xvo the xVO to convert
	 * @param xVOMetaData_classname metadata id of the created Xdo; when null it is
	 * taken from the dbObjectName of the xVO
	 * @param fNames not used; the db fields of the xVO are converted
	 * @param session current CBO session object
	 * @param xdoFactory xdo factory for the XVO
	 */
	public static Xdo convertXvo2Xdo(Xvo xvo, String xVOMetaData_classname, String[] fNames,
	   		Session session, XdoFactory xdoFactory) {
		Xdo output = null;

		if (xvo == null) {
			return null;
		}

		// With no metadata id given, the id is looked up from the xVO's db object name, the same
		// lookup convertXvoArray2Xdo does once for a whole array.
		if (xVOMetaData_classname == null) {
			String dbObject = XvoHelper.internalGetDBObjectName(xvo);
			xVOMetaData_classname = CrmBackendAdapter.getTableMetaDataId(dbObject);
		}

		output = xdoFactory.createXdo(xVOMetaData_classname);

		String[] xvoFields = XvoHelper.getXvoDbFields_(xvo);
	    int[] xvoFieldTypes = XvoHelper.getXvoDbFieldTypes_(xvo);
	    int dbTypeFlags = 0;

		Object xvoValue = null;
		String strField = null;
		String cdoValue =null;
		BoContext context = null;
		Generic bo = null;

		//objid must be first
		String keyName = XvoHelper.getXvoKeyFieldName_(xvo);
		String strObjid = (String) XvoHelper.internalGetFieldObject(xvo, keyName);
		// A null, empty or "**** NEW"-prefixed key is written as "", and any other key value is
		// copied as is. The cast above expects the key field to hold a String.
		if (null == strObjid || strObjid.length() == 0 || strObjid.startsWith("**** NEW")) {
			output.setValue(keyName, "");
		} else {
			output.setValue(keyName, strObjid);
		}

		// Every db field except the key (compared ignoring case, since the key was already set) is
		// converted in place and then stored under its own name.
		for (int i = 0; i < xvoFields.length; i++) {
			strField = xvoFields[i];

			// get value
			xvoValue = XvoHelper.internalGetFieldObject(xvo, strField);

			// Shifting right by 8 drops the low byte of the field type and keeps the flags.
			// Example: a type value of 0x205 gives flags 2, which selects the choice title below.
			dbTypeFlags = (xvoFieldTypes[i] >> 8);

			if ((keyName.compareToIgnoreCase(strField)) != 0) {
				// Xvo choice is converted to its string value
				if (xvoValue instanceof ClfyChoiceData) {
					ClfyChoiceData choice = (ClfyChoiceData) xvoValue;
					// prefer id as Cdo value
					cdoValue = choice.getId();
					// flag 2 of the db type selects the title
					if ((dbTypeFlags & 2) != 0) {
						cdoValue = choice.getTitle();
					}
					// When the chosen id or title is missing, the value is resolved from a choice
					// list instead. A Generic BO for the xVO's db object is created once per call
					// and reused for later choice fields. The list is found by the choice's list
					// ref id, or else by the field's default list, and a missing list or choice
					// ref id throws CboError naming the field and db object.
					if (null == cdoValue || cdoValue.length() == 0) {
						if (null == bo) {	
							context = session.createBoContext();
							bo = (Generic) context.createBO("com.dalvatec.cbo.Generic");
							bo.setDBObjectName(XvoHelper.internalGetDBObjectName(xvo));
						}
						String choiceRefId = choice.getRefId();
						String choiceListRefId = choice.getListRefId();
						ChoiceList cl = null;
						Field choiceFld = bo.getFields().getItem(strField);
						if (null != choiceListRefId && choiceListRefId.length() != 0) {
							cl = choiceFld.getChoiceListByRefId(choiceListRefId);
						} else {
							cl = choiceFld.getChoiceListByRefId(choiceFld.getDefaultChoiceListRefId());
						}
						if (null == cl || null == choiceRefId || choiceRefId.length() == 0) {
							throw new CboError(session, "XBeanUtil.copyVo2Cdo", "XVO_BAD_CLFYCHOICEDATA", 
						   	 	new String[] {strField, XvoHelper.internalGetDBObjectName(xvo)});
						} else {
							// The same flag bit decides between the title and the id of the
							// looked-up choice.
							if ((dbTypeFlags & 2) != 0) {
								cdoValue = cl.getChoiceByRefId(choiceRefId).getTitle();
							} else {
								cdoValue = cl.getChoiceByRefId(choiceRefId).getId();
							}
						}
					}
					xvoValue = cdoValue;
				} 	
				else if (xvoValue instanceof ClfyObjid) { // Xvo objid is converted to its string value
					cdoValue= ((ClfyObjid) xvoValue).getObjid();
					xvoValue = cdoValue;
				} 
				else if (xvoValue instanceof ClfyCurrency) { 
					// A currency value becomes a Money with the same currency code and decimal
					// value.
					Money money = new Money();
					money.setCurrencyCode(((ClfyCurrency) xvoValue).getCurrencyCode());
					money.setDecValue(((ClfyCurrency) xvoValue).getDecValue());
					xvoValue = money;
				}
				else if (xvoValue instanceof Date) {	//for Date data
					// normalize UNKNOWN(Min) AND NOT_APPLICABLE(Max) date
					Date utcDate = normalizeUnknownOrInfiniteDateToUTC((Date)xvoValue);
					// The helper returns null for dates whose year lies strictly between 1753 and
					// 4712, so those dates are stored unchanged.
					if(utcDate != null)
						xvoValue = utcDate;
				}						
				output.setValue(strField, xvoValue);
			}
		}
		
		// The BO and its context exist only when some choice field needed a list lookup, and they
		// are released once after the loop.
		if (null != bo) {
			bo.release();
		}
		if (null != context) {
			context.release();
		}

		return output;
	}

	/**
	 * Null input gives null and an empty array gives an empty array. Otherwise the metadata id is
	 * taken from the first xVO only and used for every element, so all elements are treated as one
	 * db object. A null element after the first yields a null entry.
	 */
	public static Xdo[] convertXvoArray2Xdo(Xvo[] xvoArray, String[] fNames, Session session, XdoFactory xdoFactory) {

		if (xvoArray == null) {
			return null;
		}

		int count = xvoArray.length;
		if (count == 0) {
			return new Xdo[0];
		}

		String dbObject = XvoHelper.internalGetDBObjectName(xvoArray[0]);
		String metadataId = CrmBackendAdapter.getTableMetaDataId(dbObject);

		Xdo[] output = new Xdo[count];
		for (int i = 0; i < count; i++) {
			output[i] = convertXvo2Xdo(xvoArray[i], metadataId, fNames, session, xdoFactory);
		}

		return output;
	}

	/**
	 * A null collection gives null and an empty one a zero-length array. Otherwise each Cdo is
	 * converted at its own index with the same getMarked setting, and each picks its own metadata
	 * id.
	 */
	public static Xdo[] convertCdoCol2Xdo(CdoCol input, Session session, XdoFactory xdoFactory, boolean getMarked) {
		if (input == null) {
			return null;
		}

		Cdo icdo = null;
		int count = input.getCdoCount();
		if (count == 0) {
			return new Xdo[0];
		}

		Xdo[] output = new Xdo[count];
		for (int i = 0; i < count; i++) {
			icdo = (Cdo) input.getCdoAt(i);

			output[i] = convertCdo2Xdo(icdo, session, xdoFactory, getMarked);
		}

		return output;
	}

	/**
	 * Builds one untyped Xdo per response cookie carrying its attributes. The response is cast to
	 * HttpResponseImpl, which fails for other implementations. Both a null and an empty cookie
	 * array give null rather than an empty array.
	 */
	static Xdo[] ConvertCookies2XdoArray(HttpServletResponse response, XdoFactory xdoFactory) {
		Xdo[] cookiesXdoArr = null;
		HttpResponseImpl resp = (HttpResponseImpl) response;
		Cookie[] cookies = resp.getCookies();
		if (cookies == null) {
			return null;
		}
		int len = cookies.length;
		if (len == 0) {
			return null;
		}
		cookiesXdoArr = new Xdo[len];
		Xdo cookieXdo = null;
		for (int i = 0; i < len; i++) {
			cookieXdo = xdoFactory.createXdo(null);
			cookieXdo.setValue("name", cookies[i].getName());
			cookieXdo.setValue("value", cookies[i].getValue());
			cookieXdo.setValue("comment", cookies[i].getComment());
			cookieXdo.setValue("domain", cookies[i].getDomain());
			cookieXdo.setValue("path", cookies[i].getPath());
			cookieXdo.setValue("secure", cookies[i].getSecure());
			// Version and max age are stored as Integer objects.
			cookieXdo.setValue("version", new Integer(cookies[i].getVersion()));
			cookieXdo.setValue("maxAge", new Integer(cookies[i].getMaxAge()));

			cookiesXdoArr[i] = cookieXdo;
		}
		return cookiesXdoArr;
	}

	/**
	 * Looks the table up in a data dictionary object created from the session and releases that
	 * object before answering. The result is true only when a DdTable was found.
	 */
	static boolean isValidTable(Session session, String tbname) {
		DdDataDict ddDataDict = (DdDataDict) session.createObj("Clarify.DdDataDict");
		DdTable ddTable = ddDataDict.getTableByName(tbname);
		ddDataDict.release();
		if (ddTable == null) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Builds VoMetaData from the Cdo's field names, maximum lengths and data types mapped by
	 * getDataTypeClassName, plus the session's browser charset. A data type that
	 * getDataTypeClassName does not know gives a null type name in the field definition.
	 */
	static VoMetaData createMetaDataVo(Session session, Cdo input) {
		VoFieldDef[] fieldDef = null;
		String fieldName = null;
		String fldTypeName = null;
		Integer fieldLen = null;
		String[] fieldNameArr = input.getFieldNameArray();
		int fldCount = fieldNameArr.length;
		String fldCharSet = (String) session.getItem("locale.browser_charset");

		fieldDef = new VoFieldDef[fldCount];

		for (int i = 0; i < fldCount; i++) {
			fieldName = fieldNameArr[i];

			fieldLen = new Integer(input.getFieldMaxLength(fieldName));
			fldTypeName = getDataTypeClassName(input.getFieldDataType(fieldName));
			fieldDef[i] = new VoFieldDef(fieldName, fldTypeName, null, fieldLen, "", false, "", "", "");
		}

		VoMetaData result = new VoMetaData(input.getDbObject(), fieldDef, null, null, -1, null, null, fldCharSet);
		return result;
	}

	/**
	 * Metadata for a collection is taken from its first Cdo only; an empty collection gives null.
	 */
	static VoMetaData createMetaDataVo(Session session, CdoCol input) {
		if (input.getCdoCount() < 1) {
			return null;
		}
		Cdo firstCdo = (Cdo) input.getCdoAt(0);

		return createMetaDataVo(session, firstCdo);

	}

	/**
	 * Maps a Cdo data type name to a Java class name. Null gives "" and an unknown name gives
	 * null, and getFieldBinaryValue treats both as no class. "Currency" maps to
	 * java.util.Currency, while "Money" maps to the Money class.
	 */
	public static String getDataTypeClassName(String datatype) {
		String typeName = "";
		if (datatype == null) {
			return "";
		}
		if (datatype.equals("Currency")) {
			return "java.util.Currency";
		}
		else if (datatype.equals("Datetime")) {
			return "java.util.Date";
		}
		else if (datatype.equals("Decimal")) {
			return "java.math.BigDecimal";
		}
		else if (datatype.equals("Double")) {
			return "java.lang.Double";
		}
		else if (datatype.equals("Float")) {
			return "java.lang.Float";
		}
		else if (datatype.equals("Integer")) {
			return "java.lang.Integer";
		}
		else if (datatype.equals("String")) {
			return "java.lang.String";
		}
		else if (datatype.equals("Byte")) {
			return "java.lang.Byte";
		}
		else if (datatype.equals("Character")) {
			return "java.lang.Character";
		}
		else if (datatype.equals("Money")) {
			return "mellano.core.Money";
		}
		else if (datatype.equals("Short")) {
			return "java.lang.Short";
		}
		else if (datatype.equals("Long")) {
			return "java.lang.Long";
		}
		else if (datatype.equals("Boolean")) {
			return "java.lang.Boolean";
		}
		return null;
	}

	/**
	 * Copies into toObj each field of fromObj whose value in toObj is null, so non-null values
	 * already in toObj are kept. Example: from {a=1, b=2} into {a=5} gives {a=5, b=2}.
	 */
	public static void combineXdos(Xdo fromObj, Xdo toObj) {
		if (fromObj == null || toObj == null) {
			return;
		}
		String[] objlist = fromObj.getFieldNames();
		if (objlist != null) {
			for (int i = 0; i < objlist.length; i++) {
				String cdoname = objlist[i];
				if (toObj.getValue(cdoname) == null) {
					toObj.setValue(cdoname, fromObj.getValue(cdoname));
				}
			}
		}

	}

	/**
	 * Get field value, if type specified, change to object from string
	 */
	static Object getFieldBinaryValue(Session session, Cdo theCdo, String fieldName) {
		// For CdoBoEx the binary value is returned unchanged. For other Cdos the string value is
		// converted according to the field's "_UIF_INPUT_TYPE" attribute.
		Object fldVal = null;

		if (theCdo instanceof CdoBoEx) {
			// use "CdoBoEx.getFieldBinaryValue" directly to not to consider numeric values 
			fldVal = theCdo.getFieldBinaryValue(fieldName);
		}
		else {

			fldVal = theCdo.getFieldValue(fieldName);

			String strInputDataType = theCdo.getFieldCustomAttr(fieldName, "_UIF_INPUT_TYPE");
			if ((strInputDataType == null || strInputDataType.equals("")) && theCdo instanceof CdoBoFAEx && fieldName.equalsIgnoreCase(
					"attribute_value")) {
				/*
				 This is a dynamic attribute without an input type on the Cdo,
				 so its data type is used as the input type.
				 */
				strInputDataType = theCdo.getDataType(fieldName);
			}
			String strDataTypeClass = getDataTypeClassName(strInputDataType);
			try {

				// Conversion is tried only for a non-empty, non-String input type with a non-empty
				// value, and the value is cast to String. Any exception, including that cast
				// failing, is caught below and logged as a warning. Because each branch assigns
				// fldVal only at its end, the original value is returned on failure.
				if (strInputDataType != null && !strInputDataType.equals("") && !strInputDataType.equals("String") && fldVal != null && ((String) fldVal).length() != 0) {
					// we got a cdo value as String
					if (strInputDataType.equals("Money")) {
						// we need them in a Money object
						// we need the currency code
						String strCurrencyCode = theCdo.getFieldCustomAttr(fieldName, "_UIF_CURRENCY_CODE");
						// type 7 with a currency code converts the money string
						String fldValAsString = (String) session.fromString((String) fldVal, 7, strCurrencyCode);
						// create a money object
						Money money = new Money();
						money.setCurrencyCode(strCurrencyCode);
						// Replacing a comma with a period lets a decimal-comma result such as
						// "12,50" parse as BigDecimal 12.50.
						money.setDecValue(new java.math.BigDecimal(fldValAsString.replace(',', '.')));
						// here we have a money object with value from the cdo
						// and currency code from the cdo
						fldVal = money; // our object is money
					}
					else if (strInputDataType.equals("Datetime")) {
						Calendar cal = (Calendar) session.fromString((String) fldVal, 6);
						// normalize UNKNOWN(Min) AND NOT_APPLICABLE(Max) date
						Date utcDate = normalizeUnknownOrInfiniteDateToUTC(cal.getTime());
						// A date with an extreme year is replaced by the UTC bound; any other
						// keeps the calendar's time.
						fldVal = utcDate == null? cal.getTime(): utcDate;
					}
					else if (strInputDataType.equals("Decimal")) {
						// Decimal, Double and Float go through the session's number parser with
						// their own type codes. Other mapped types are built by reflection through
						// a String constructor. Example: "42" with type Integer becomes Integer
						// 42.
						fldVal = session.convertFromNumberString((String) fldVal, 8);
					}
					else if (strInputDataType.equals("Double")) {
						fldVal = session.convertFromNumberString((String) fldVal, 4);
					}
					else if (strInputDataType.equals("Float")) {
						fldVal = session.convertFromNumberString((String) fldVal, 3);
					}
					else if (strDataTypeClass != null && strDataTypeClass.length() > 0) {
						// load fldVal to other type object according to it's real data type
						fldVal = VoClass.newInstance(strDataTypeClass, new Object[] {(String) fldVal}, new Class[] {String.class});
					}
				}
			}
			catch (Exception _ex) {
				LOGGER.log(LogLevel.WARNING, LStr.make("DATACONVERT_FAIL_CDO_TO_XDO", theCdo.getName(), fieldName, fldVal));
			}

		}
		return fldVal;
	}

	/**
	 * The four static fields cache the UTC bounds. Each flag is set after its date is stored, and
	 * each date is built on first use by getUtcMinDate or getUtcMaxDate.
	 */
	private static Date m_utcMinDate = null;
	private static Date m_utcMaxDate = null;
	private static boolean m_bInitMinDate = false;
	private static boolean m_bInitMaxDate = false;
	private static final Logger LOGGER = Logger
	    .getLogger(CrmConvertObject2Xdo.class.getName());

	/**
	 * normalize UNKNOWN(Min) AND NOT_APPLICABLE(Max) date
	 * to the UTC min and max dates; returns null for other dates
	 * @param date
	 */
	public static Date normalizeUnknownOrInfiniteDateToUTC(Date date){
		// Reads the year in the default time zone, whereas normalizeUnknownOrInfiniteDateToCBO
		// reads it in UTC. Example: year 1700 returns the 1753-01-01 UTC bound, year 5000 returns
		// the 4712-12-31 23:59:59 UTC bound, and year 2000 returns null.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		if (year <= 1753) {
			return getUtcMinDate();			
		}else if (year >= 4712) {
			return getUtcMaxDate();
		}
		return null;
	}

	/**
	 * normalize UNKNOWN(Min) AND NOT_APPLICABLE(Max) date
	 * to the CBO min and max dates; returns null for other dates
	 * @param date
	 */
	public static Date normalizeUnknownOrInfiniteDateToCBO(Date date){
		// Uses the same year test as the UTC variant but builds new Date objects from
		// CboConstants' minimum and maximum milliseconds on every call.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		if (year <= 1753) {
			return new Date(CboConstants.cboMinDateInMillis());
		}else if (year >= 4712) {
			return new Date(CboConstants.cboMaxDateInMillis());
		}
		return null;
	}

	/**
	 * Min Date
	 */
	public static Date getUtcMinDate() {
		if (m_bInitMinDate) {
			return m_utcMinDate;
		}
		// Calendar months are zero-based, so 0 is January. The millisecond field is cleared
		// because set(year, month, day, hour, minute, second) leaves the current time's
		// milliseconds in place.
		Calendar calMinDate = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		calMinDate.set(1753, 0, 1, 0, 0, 0);
		calMinDate.set(Calendar.MILLISECOND, 0);
		m_utcMinDate = calMinDate.getTime();
		m_bInitMinDate = true;
		return m_utcMinDate;
	}

	/**
	 * Max Date
	 */
	public static Date getUtcMaxDate() {
		if (m_bInitMaxDate) {
			return m_utcMaxDate;
		}
		Calendar calMaxDate = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// Month 11 is December, so this is the last second of year 4712 in UTC.
		calMaxDate.set(4712, 11, 31, 23, 59, 59);
		calMaxDate.set(Calendar.MILLISECOND, 0);
		m_utcMaxDate = calMaxDate.getTime();
		m_bInitMaxDate = true;
		return m_utcMaxDate;
	}

}
