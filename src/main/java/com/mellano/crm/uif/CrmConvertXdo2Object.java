package com.mellano.crm.uif;

import mellano.core.CoreRuntimeException;
import mellano.core.Money;

import com.mellano.uif.common.UifRuntimeException;
import com.mellano.uif.common.datatype.Xdo;
import com.dalvatec.cbo.Session;
import com.dalvatec.webframework.Cdo;
import com.dalvatec.webframework.CdoCol;
import com.dalvatec.webframework.CdoManager;
import com.dalvatec.webframework.CrmConvertObject2Xdo;
import com.dalvatec.webframework.xmlNodeProcessor;
import com.dalvatec.xvobase.Xvo;
import com.dalvatec.xvobase.XvoHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.servlet.http.Cookie;

/**
 * The CrmConvertXdo2Object class defines the set of functions
 * for converting the Xdo of the Uif Component to the CdoManager
 * representation of the Crm Bean together with the Request and
 * related Cookie Objects. The methods are defined as a set of public static
 * functions.
 * 
 */
public class CrmConvertXdo2Object {

	public static CdoManager convertXdo2CdoManager(Session crmSession, Xdo input,boolean bIgnoreCdo2BoError){
		// A null input yields a null manager rather than an empty one.
		if( input == null) 	return null;
	
		CdoManager cdomgr = new CdoManager(bIgnoreCdo2BoError);
	
		Xdo xdoi = null;
		Xdo xdoj = null;
		String[] nameList = input.getFieldNames();
		int count = nameList.length;
	
		Object obj = null;
		String name = null;
		Object cdoobj = null;
		for ( int i = 0; i<count; i++)
		{
			name = nameList[i];
			obj = input.getValue(name);
			
			if( obj == null) {
				// A single null top-level value aborts the whole conversion with a localized
				// DATA_IS_NULL error naming the field.
				Locale locale = (Locale) crmSession.getItem("Locale.JavaLocale");
				throw new UifRuntimeException(LStr.toLocalizedString(LStr.make("DATA_IS_NULL",new String []{name}),locale));
			}
			if ( obj.getClass().isArray() )
			{
				Object arrayObj = convertXdoArray2Object(crmSession, cdomgr,(Xdo[])obj, name);
				if(arrayObj instanceof CdoCol){
					cdomgr.addCdoCol( (CdoCol) arrayObj, name);
				}
				else {
					//xvo, xvo array or serializable object array
					cdomgr.copyFromObj(arrayObj, name);
				}
			}
			else
			{
				cdoobj = convertXdo2Object(crmSession, cdomgr,(Xdo)obj, name);
				if(cdoobj instanceof Cdo){
					cdomgr.addCdo( (Cdo) cdoobj, name);
				}
				else {
					//xvo, or serializable object
					cdomgr.copyFromObj(cdoobj, name);
				}				
			}
		}
		return cdomgr;
	}

	static Object convertXdo2Object(Session crmSession, CdoManager cdomgr, Xdo cdoXdo, String name)
	{
		// $MetaId, value is $table:xxx, the db table name
		// $MetaId, other value is an Xvo or serializable class name
		// No $MetaId, return a Cdo

		String strMetaDataId = cdoXdo.getMetaDataName();
		
		if( strMetaDataId != null && !strMetaDataId.equals("") ){
			// Only the first element's metadata picks the branch. Because startsWith held, indexOf
			// returns 0, so this just strips the leading prefix and keeps the db table name.
			if(strMetaDataId.startsWith(CrmUifConst.DBOBJECT_PREFIX)){//for BO db object
				strMetaDataId=strMetaDataId.substring(strMetaDataId.indexOf(CrmUifConst.DBOBJECT_PREFIX)+CrmUifConst.DBOBJECT_PREFIX.length());
				Cdo newCdo = convertXdo2Cdo(crmSession, cdomgr, cdoXdo, name, strMetaDataId);
				return newCdo;
			}
			else{
				// xvo class name
				boolean isXvo = false;
				try{
					Class cls = Class.forName("com.dalvatec.xvobase.Xvo");
					Class xvoCls = Class.forName(strMetaDataId);
					isXvo = cls.isAssignableFrom(xvoCls);
					if( isXvo ){
						Object xvo = xvoCls.newInstance();
						strMetaDataId = XvoHelper.getXvoDBName((Xvo)xvo);
						Cdo newCdo = convertXdo2Cdo(crmSession, cdomgr, cdoXdo, name, strMetaDataId);
						return newCdo;
					}
					//strMetaDataId is serializable class name
				}catch(Exception e){
					processException(crmSession,e);
				}
				// not an Xvo class, so serializable Object
				try{
					Object vo = cdoXdo.toObject(null);
					return vo;
				}catch(CoreRuntimeException e){
					// If the Xdo cannot be turned into its serializable object, it is kept as a
					// plain Cdo with no db object.
					Cdo newCdo = convertXdo2Cdo(crmSession, cdomgr, cdoXdo, name, null);
					return newCdo;					
				}
			}
		}
		else{
			Cdo newCdo = convertXdo2Cdo(crmSession, cdomgr, cdoXdo, name, null);
			return newCdo;			
		}
	}
	
	public static Cdo convertXdo2Cdo(Session crmSession, CdoManager cdomgr, Xdo cdoXdo, String name, String dbobj)
	{
		if ( cdoXdo == null ) return null;

		Cdo newCdo = cdomgr.createCdo(name);
		if(dbobj != null)
			newCdo.setDbObject(dbobj);
		
		convertXdo2Cdo(crmSession, cdomgr, cdoXdo, newCdo);

		return newCdo;
	}

	static void convertXdo2Cdo( Session crmSession, CdoManager cdomgr, Xdo cdoXdo, Cdo newCdo)
	{
		if (cdoXdo == null || newCdo == null)	return;

		Xdo childCdosXdo = null;
		int count = 0;

		try
		{
			// Any failure while copying fields is rethrown as a localized DATACONVERT_FAIL
			// carrying the Cdo name. The $FA children are then not processed.
			addFieldsFromXdo2Cdo(crmSession, cdoXdo, newCdo);
		}catch(Exception e)
		{
			Locale locale = (Locale) crmSession.getItem("Locale.JavaLocale");	//get expected locale
			throw new UifRuntimeException(LStr.toLocalizedString
					(LStr.make("DATACONVERT_FAIL",new String []{newCdo.getName()}),locale),e);
		}
		// Process Fa Nodes to CdoCol
		Xdo[] faXdo = (Xdo[])cdoXdo.getValue("$FA");
		CdoCol faCdoCol = null;

		// add the Fa nodes as child relation of Cdo, using CdoCol
		if (faXdo != null)
		{
			// The $FA child array becomes a child collection named "fa" and is converted
			// recursively, element by element.
			faCdoCol = (CdoCol)newCdo.createChildCdoCol("fa");
			convertXdoArray2CdoCol( crmSession, cdomgr, faXdo, faCdoCol);
		}

	}

	public static Object convertXdoArray2Object(Session crmSession, CdoManager cdomgr, Xdo[] xdoArray, String name)
	{
		if ( xdoArray == null ) return null;

		int len = xdoArray.length;

		// An empty array has no first element to read metadata from, so it always becomes an empty
		// CdoCol.
		if ( len == 0 ) return cdomgr.createCdoCol(name);

		// The first element's metadata decides the type of the whole array. Later elements are
		// assumed to be of the same kind.
		Xdo   xdoi = xdoArray[ 0];
		
		// $MetaId, value is $table:xxx, the db table name
		// $MetaId, other value is an Xvo or serializable class name
		// No $MetaId, return a CdoCol

		String dbobj = xdoi.getMetaDataName();
		
		if( dbobj != null && !dbobj.equals("") ){
			if(dbobj.startsWith(CrmUifConst.DBOBJECT_PREFIX)){//for BO db object
				dbobj= dbobj.substring(dbobj.indexOf(CrmUifConst.DBOBJECT_PREFIX)+CrmUifConst.DBOBJECT_PREFIX.length());				
				CdoCol newCdoCol = cdomgr.createCdoCol(name);
				newCdoCol.setDbObject(dbobj);
				convertXdoArray2CdoCol( crmSession, cdomgr, xdoArray, newCdoCol);
				return newCdoCol;
			}
			else{
				// xvo class name
				boolean isXvo = false;
				try{
					Class cls = Class.forName("com.dalvatec.xvobase.Xvo");
					Class xvoCls = Class.forName(dbobj);
					isXvo = cls.isAssignableFrom(xvoCls);
					if( isXvo ){
						Object xvo = xvoCls.newInstance();
						dbobj = XvoHelper.getXvoDBName((Xvo)xvo);
						CdoCol newCdoCol = new CdoCol(name);
						newCdoCol.setDbObject(dbobj);
						convertXdoArray2CdoCol( crmSession, cdomgr, xdoArray, newCdoCol);
						return newCdoCol;						
					}
					//dbobj is serializable class name
				}catch(Exception e){
					processException(crmSession,e);
				}
				// not an Xvo class, so serializable Object array
				try{
					// Each element is converted by toObject. One failure makes the whole array
					// fall back to a CdoCol without a db object.
					Object voArray = convertXdoArray2VoArray(crmSession, xdoArray);
					return voArray;
				}catch(CoreRuntimeException e){
					CdoCol newCdoCol = cdomgr.createCdoCol(name);
					convertXdoArray2CdoCol( crmSession, cdomgr, xdoArray, newCdoCol);
					return newCdoCol;				
				}	
			}
		}
		else{
			CdoCol newCdoCol = cdomgr.createCdoCol(name);
			convertXdoArray2CdoCol( crmSession, cdomgr, xdoArray, newCdoCol);
			return newCdoCol;			
		}
	}
	
	static Object convertXdoArray2VoArray(Session crmSession, Xdo[] xdoArray) throws CoreRuntimeException
	{
		if ( xdoArray == null ) return null;

		int len = xdoArray.length;

		// Callers reach this only with a non-empty array, since convertXdoArray2Object returns
		// early when len is 0.
		if ( len == 0 ) return null;
		
		Object[] voArray = new Object[len];
		
		for ( int i = 0; i <len; i++ )
		{
			voArray[i] = xdoArray[i].toObject(null);
		}
		return voArray;
	}	

	static void convertXdoArray2CdoCol( Session crmSession, CdoManager cdomgr, Xdo[] xdoArray, CdoCol newCdoCol)
	{
		Xdo   cdoXdo	= null;

		String dbobj = newCdoCol.getDbObject();

		int count = xdoArray.length;
		for (int i=0; i<count; i++)
		{
			cdoXdo = xdoArray[i];
			Cdo theCdo = (Cdo)newCdoCol.addNew();
			// Every new Cdo inherits the collection's db object, so the recursive field copy sees
			// it.
			if(dbobj != null && !dbobj.equals("")){
				theCdo.setDbObject(dbobj);
			}
			convertXdo2Cdo( crmSession, cdomgr, cdoXdo, theCdo);
		}
	}

	
	private static Cookie[] convertXdoArray2CookieArray(Xdo[] cookiesXdoArr)
	{
			if ( cookiesXdoArr == null ) return null;

			int len = cookiesXdoArr.length;

			if ( len == 0 ) return null;

			Cookie[] cookies = new Cookie[len];
			int count = 0;

			for ( int i = 0; i <len; i++ ) 
			{
				Cookie cookie = convertXdo2Cookie( cookiesXdoArr[i]);
				if ( cookie != null )
				{
					cookies[count++] = cookie;
				}
			}
			// When every cookie was dropped, null is returned, so the request gets no cookies set
			// at all.
			if ( count == 0 ) return null;
			// The result is trimmed to the kept cookies. For example, 3 inputs with 1 expired give
			// an array of 2.
			if ( count < len )
			{
				Cookie[] kept = new Cookie[count];
				System.arraycopy( cookies, 0, kept, 0, count);
				cookies = kept;
			}
			return cookies;
	}

	private static Cookie convertXdo2Cookie(Xdo cookieXdo)
	{
			if ( cookieXdo == null ) return null;

			Cookie tempCookie = null;
			String name  = (String) cookieXdo.getValue_("name" );
			String value = (String) cookieXdo.getValue_("value");


			// Need to be careful of null strings

			String comment =  (String) cookieXdo.getValue_("comment");
			String domain =  (String) cookieXdo.getValue_("domain");
			String path   =  (String) cookieXdo.getValue_("path");
			
			boolean bIsSecure = false;
			Boolean secure= (Boolean)cookieXdo.getValue_("secure");
			if (secure != null )
			{
				bIsSecure= secure.booleanValue();
			}
			
			int    version = 0;

			Integer objVersion= (Integer)cookieXdo.getValue_("version");
			if (objVersion != null )
			{
				version= objVersion.intValue();
			}

			int    maxAge = -1;
			Integer objMaxAge = (Integer)cookieXdo.getValue_("maxAge");
			if (objMaxAge != null )
			{
				maxAge = objMaxAge.intValue(); 
			}

			
			// A maxAge of 0 marks the cookie as expired, so it is dropped instead of being passed
			// on. The default -1 keeps it as a browser-session cookie.
			if (maxAge == 0)
			{
				// Ignore this cookie if it has expired
				return null;
			}
			
			tempCookie = new Cookie( name, value);
			tempCookie.setComment(comment);

			if( domain != null)
			{
				tempCookie.setDomain(domain);
			}
			tempCookie.setMaxAge(maxAge);
			tempCookie.setPath(path);
			tempCookie.setSecure(bIsSecure);
			tempCookie.setVersion(version);
				
			return tempCookie;
	}
	
	static Object convertXdo2Request(Session crmSession, Xdo requestParamsXdo , Object cookiesXdo )
	{
			HttpRequestImpl	req = new HttpRequestImpl(crmSession);

			if (requestParamsXdo != null )
			{
				String[] field = requestParamsXdo.getFieldNames();
				for( int nIndex= 0; nIndex < field.length; nIndex++ )
				{
					Object	fieldValue = requestParamsXdo.getValue(field[nIndex]);
					if(fieldValue!=null){
						Class cl = fieldValue.getClass();
						if ( cl.isArray() )
						{
							int nLength = Array.getLength( fieldValue);
							Xdo[] xdo = ( Xdo[]) fieldValue;
	
							for( int i = 0; i < nLength; i++ )
							{
								// Each array element contributes its $Return value under the same
								// parameter name.
								req.setParameter(field[nIndex], xdo[ i].getValue("$Return"));
							}
						}
						else
						{
							req.setParameter(field[nIndex], fieldValue);
						}						
					}
					else{
						// Null values are still set, so the parameter name stays present on the
						// request.
						req.setParameter(field[nIndex], fieldValue);
					}						
				}
			}
			
			// Cookies
			if ( cookiesXdo != null )	
			{	
				Cookie[] cookies = null;

				if ( cookiesXdo.getClass().isArray())
				{
					// An array of Cookies
					cookies = convertXdoArray2CookieArray((Xdo[])cookiesXdo);
				}
				else 
				{
					// A single Cookie
					Cookie cookie = convertXdo2Cookie((Xdo)cookiesXdo);

					if( cookie != null )
					{
						cookies = new Cookie[1];
						cookies[ 0] = cookie;
					}
				}

				if ( cookies != null )
				{
					req.setCookies( cookies);
				}
			}
			return req;
	}

	
	static void addFieldsFromXdo2Cdo(Session crmSession, Xdo cdoXdo, Cdo newCdo)
	{
		String[] fieldList = cdoXdo.getFieldNames();
		String fieldName = null;
		
		boolean fieldDirty = false;
		
		for ( int i = 0; i < fieldList.length; i++ )
		{
			fieldName = fieldList[i];
			// skip the $FA node, it is not really a field
			if (!fieldName.equals("$FA"))
			{
					//get a class base data type of the field
					Object fldVal = cdoXdo.getValue( fieldName);
						
						if(null == fldVal)
						{			
							// A null field becomes an empty string with no data type and no custom
							// attributes. Its dirty flag is still copied below.
							newCdo.addField(fieldName,"");
						}
						else
						{	
							// Get field type and object values
								
							String className = fldVal.getClass().getName();
						
							//find the related UIF data type
							String dataType = xmlNodeProcessor.getUifDataTypeByClassName(className);
									
							// Add a field to the current Cdo(Bo)
							//  Load field and type and the related custom attributes

							//note: the string value for Money fields is only the amount
							newCdo.addField(fieldName, getFieldStringValue(crmSession, fldVal));
							// The UIF data type must match the value's class. When it is "Money",
							// setCdoFieldBinaryType casts the value to Money to read its currency
							// code.
							newCdo.setDataType(fieldName, dataType);
								
							setCdoFieldBinaryType(newCdo, dataType, fieldName, fldVal);			
						}
					// copy the query-or-response (dirty) or not mark		
					fieldDirty = cdoXdo.checkFieldDirty(fieldName);
					if(!fieldDirty)
						newCdo.setFieldDirty(fieldName , false);//qresp, convert to false
				}
		}
		// This runs once, after all fields are added and their dirty flags are set.
		newCdo.undoMarkResponse();
	}

	
	/**
	 *  get the String value for the field in UIF.
	 */	 	
	static String getFieldStringValue(Session crmSession, Object val)
	{
		String strVal = null;
		//process based on class
		if ( val == null){
			strVal = "";
		}
		else if(val instanceof Date || val instanceof Calendar)
		{
			// A Calendar is reduced to its Date first, so both types go through the same
			// normalization and formatting.
			if(val instanceof Calendar){
				val = ((Calendar)val).getTime();
			}
			Date utcDate = CrmConvertObject2Xdo.normalizeUnknownOrInfiniteDateToCBO((Date)val);
			// A null result from normalization keeps the original date unchanged.
			if(utcDate != (Date)null)
				val = utcDate;
		
			strVal = crmSession.toDateString((java.util.Date)val);
		}
		else if(val instanceof String){
			strVal = (String)val;
		}	
		else if(val instanceof Money ){
			// Only the amount is formatted here. The currency code travels separately as the
			// _UIF_CURRENCY_CODE custom attribute.
			strVal = crmSession.toCurrencyString((Money) val, null, "", -1, false);
		}
		else if(val instanceof BigDecimal || val instanceof Float || val instanceof Double){
			strVal = crmSession.convertToNumberString(val);
		}
		else{			
			// Integers, Long, Boolean and enums use their plain toString form, with no locale
			// formatting.
			strVal = val.toString(); //other numerics, boolean, enum
		}
		
		return strVal;
	}
	
	/*
	 * function to add the following custom attributes based on data type
	 * (1) CurrencyCode CA for currency type
	 * (2) input type CA holding the UIF data type
	 */
	private static void setCdoFieldBinaryType(Cdo theCdo, String dataType, String fieldName, Object fieldVal)
	{
		// Money fields get two attributes, the currency code and the input type. Every other type
		// gets only the input type.
		if ( dataType.equals( "Money" )){
 			String currencyCode = ((Money) fieldVal).getCurrencyCode();
			theCdo.setFieldCustomAttr( fieldName, "_UIF_CURRENCY_CODE", currencyCode);
		}
		theCdo.setFieldCustomAttr( fieldName, "_UIF_INPUT_TYPE", dataType);
	}
	
	private static void processException(Session crmSession, Exception e)
	{				
		String strInternalError = e.getLocalizedMessage();
		// The stack trace is only traced when the exception has a message. The UifRuntimeException
		// is thrown in either case.
		if (strInternalError != null)
		{
			crmSession.trace("SystemError", strInternalError + StackToString(e));
		}
		String str = crmSession.findString("ESA_GENERIC_INTERNAL_ERROR") + '\n' + strInternalError;
		throw new UifRuntimeException(str,e);
	}
	
	private static String StackToString(Exception e)
	{
		//print full exception info
		StringWriter swrt = new StringWriter( );
		PrintWriter pwrt = new PrintWriter( swrt );
		e.printStackTrace( pwrt );
		return swrt.toString( );
	}	
}
