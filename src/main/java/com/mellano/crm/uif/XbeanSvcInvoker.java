/*
 * Runs a service bean chosen by name. It creates the bean through the session, feeds the input map
 * into its setters, attaches an optional file as a MIME part, executes the bean and reads every
 * getter back into a new Xdo wrapped in a SvcResultVo. Input Xdo values become Xvo or plain value
 * objects, and output Xvo values become Xdo, field by field, driven by each Xvo's db field names
 * and packed type codes. Choice fields are resolved through a temporary Generic business object
 * that is released in a finally block. When a PerfImpl is available, each phase is bracketed by
 * begin/end traces on a single request log that is closed and dumped at the end.
 */
package com.mellano.crm.uif;

import mellano.core.CoreRuntimeException;
import mellano.core.Money;
import mellano.core.logging.LogLevel;
import mellano.core.logging.Logger;
import mellano.core.util.VoClass;

import com.dalvatec.webframework.HttpPartDataSource;
import com.mellano.fesdk.webframework.perf.PerfImpl;
import com.mellano.fesdk.webframework.perf.PerfManager;
import com.mellano.fesdk.webframework.perf.util.RequestData;
import com.mellano.uif.common.datatype.AttachmentVo;
import com.mellano.uif.common.datatype.Xdo;
import com.mellano.uif.server.SvcInputVo;
import com.mellano.uif.server.SvcResultVo;
import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.CboConstants;
import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.Choice;
import com.dalvatec.cbo.ChoiceList;
import com.dalvatec.cbo.Field;
import com.dalvatec.cbo.Generic;
import com.dalvatec.cbo.Session;
import com.dalvatec.cbo.XBeanImpl;
import com.dalvatec.webframework.CrmConvertObject2Xdo;
import com.dalvatec.xvobase.ClfyChoiceData;
import com.dalvatec.xvobase.ClfyCurrency;
import com.dalvatec.xvobase.ClfyObjid;
import com.dalvatec.xvobase.Xvo;
import com.dalvatec.xvobase.XvoHelper;
import com.dalvatec.xvobase.XvoUtil;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.mail.internet.MimeBodyPart;

/**
 * Holds only static members. m_Perf is static and is reassigned on every invokeXBeanService call,
 * so all callers share one perf handle.
 */
public class XbeanSvcInvoker {

	private static final Logger LOGGER = Logger.getLogger(XbeanSvcInvoker.class.getName());
	
	/**
	 * Attribute-name prefixes under which the attachment's value and its body part are stored on
	 * the bean.
	 */
	public static final String MP_PREFIX = "_mp_";
	public static final String BODYPART_PREFIX = "_mpbp_";
	protected static PerfImpl m_Perf = null;

	
	 /**
	  * The steps run in a fixed order: create the bean, call its setters, attach the file,
	  * execute, then call its getters. The attachment is set before execute so the bean can read
	  * it while it runs.
	  */
	 public static SvcResultVo invokeXBeanService(BoContext boContext, SvcInputVo input) throws Exception {

		RequestData reqData = null;
		
		String key = null;
		// Any exception from the session tag or perf lookup is ignored. key may then stay null,
		// and whether tracing happens depends on the current value of m_Perf.
		try{
			key = boContext.getSession().getSessionTag();
			m_Perf = PerfManager.getPOImpl();
		}
		catch(Exception e) {}

		String lineToPrint = null;
		String stepLine = null;
		long startid = -1;
		long stepStart = -1;
	
		if(m_Perf != null)
		{
			m_Perf.openSessionLog(key);
			reqData = m_Perf.openRequestLog(key, "XbeanSvcInvoker");
			// A null reqData turns off every nested trace below, because each one checks both
			// m_Perf and reqData.
			if(reqData != null){
				lineToPrint = "2.1.XbeanSvcInvoker::invokeXBeanService";
				startid = m_Perf.beginTrace(reqData, "OTHER", "XbeanSvcInvoker", "invokeXBeanService", lineToPrint);
			}
		}
		
	
		String svc_name = input.getServiceName();
	
		Session session = boContext.getSession();
		 // The bean is created from the service name. VoClass reflects over its class to find
		 // setters and getters by field name.
		 Object xbean = session.createObj(svc_name);
		 // get input fields
		 VoClass vo = VoClass.findVoClass(xbean.getClass());
		 
		 if(m_Perf != null && reqData != null){
			stepLine = "2.1.1.XbeanSvcInvoker:: invokeXBeanService::invokeSetters";	 
		 	stepStart = m_Perf.beginTrace(reqData, "OTHER", "XbeanSvcInvoker", "invokeSetters", stepLine);
		 }
		 
		 // The invokeSetters trace span ends only after the attachment handling, so it times both.
		 invokeSetters(boContext, input, vo, xbean);
		
		AttachmentVo attVo = input.getAttachment();		
		if(attVo != null)
		{
			// The attachment's file name, form-data name and MIME type are copied onto a new body
			// part, which HttpPartDataSourceImpl wraps together with the AttachmentVo.
			MimeBodyPart mimebodypart = new MimeBodyPart();
	        mimebodypart.setFileName(attVo.getFileName());
	        mimebodypart.setDisposition("form-data; name="+attVo.getName());
	        mimebodypart.setDescription("Attached file: " + attVo.getFileName());
	        mimebodypart.addHeader("Content-Type", attVo.getMimeType());        
	        
	        HttpPartDataSource bp = new HttpPartDataSourceImpl(mimebodypart, attVo);        
	        ((XBeanImpl)xbean).setXbeanAttribute(MP_PREFIX + bp.getName(), bp.getValue()); //$NON-NLS-1$	       
	        // The body part itself is stored only when the data source reports a file name.
	        // "_MP_Processed" is set to "True" whenever an attachment exists.
	        if(bp.getFileName() != null){
	        	((XBeanImpl)xbean).setXbeanAttribute(BODYPART_PREFIX + bp.getName(), bp);//$NON-NLS-1$
	        }
	        ((XBeanImpl)xbean).setXbeanAttribute("_MP_Processed", "True");
		}
		
		 if(m_Perf != null && reqData != null){
			m_Perf.endTrace(reqData, "OTHER", "XbeanSvcInvoker", "invokeSetters", stepLine, stepStart);
		 }
		 
		 if(m_Perf != null && reqData != null){
			stepLine = "2.1.2.XbeanSvcInvoker:: invokeXBeanService::execute";
			stepStart = m_Perf.beginTrace(reqData, "OTHER", "XbeanSvcInvoker", "execute", stepLine);
		 }

		 ((XBeanImpl)xbean).execute(boContext);

		 if(m_Perf != null && reqData != null)
		 	m_Perf.endTrace(reqData, "OTHER", "XbeanSvcInvoker", "execute", stepLine, stepStart);

		 // getFieldInfo(false) returns a flat array that invokeGetters reads in steps of two,
		 // taking the names from the even positions.
		 Object[] getter = vo.getFieldInfo(false);
		 
		 if(m_Perf != null && reqData != null){
			stepLine = "2.1.3.XbeanSvcInvoker:: invokeXBeanService::invokeGetters";
		 	stepStart = m_Perf.beginTrace(reqData, "OTHER", "XbeanSvcInvoker", "invokeGetters", stepLine);
		 }
		 
		 // get output fields
		 Xdo res = invokeGetters(boContext, getter, vo, xbean); 

		 // Spans close inner first, then the outer one; the request log is closed before it is
		 // dumped.
		 if(m_Perf != null && reqData != null)
		 {
		 	m_Perf.endTrace(reqData, "OTHER", "XbeanSvcInvoker", "invokeGetters", stepLine, stepStart);
		 	m_Perf.endTrace(reqData, "OTHER", "XbeanSvcInvoker", "invokeXBeanService", lineToPrint, startid);
		 	m_Perf.closeRequestLog(reqData);
		 	m_Perf.dumpAndClean(key, reqData, null);	
		 }
		
		 return new SvcResultVo(res);	 

	 }

	/**
	 * For each input entry: a key with no setter is logged and skipped; null is passed through
	 * unchanged; a single Xdo is converted by convertXdoToXvoOrVo; an array of Xdo is converted
	 * element by element. Any other value is passed to the setter as is.
	 */
	private static void invokeSetters(BoContext boContext, SvcInputVo input, VoClass vo, Object xbean) throws Exception
	{
		 Iterator iter = input.getInput().entrySet().iterator();
		 while(iter.hasNext()){
			 Map.Entry entry = (Map.Entry) iter.next();
			 String key = entry.getKey().toString();
			 Object inputvalue = entry.getValue();
			 Object setvalue = inputvalue;
			 
			 //Check if there is a setter for this value
			 if (false == vo.findSetter(key))
			 {
				 LOGGER.log(LogLevel.WARNING, LStr.make("XBEAN_SETTERNOTFOUND", vo.getClass().toString(), key));
				 continue;			// no setter found for this value. Proceed to next value.
		     }
			 
 			 if (inputvalue != null) {
  				 if(Xdo.class.isAssignableFrom(inputvalue.getClass())) {
  					setvalue = convertXdoToXvoOrVo(boContext, (Xdo)inputvalue);
  				 }
  				 else if ((inputvalue.getClass().isArray()) &&
  				    	  (Xdo.class.isAssignableFrom(inputvalue.getClass().getComponentType()))) {
  					    int nLength = Array.getLength(inputvalue);
			
  					    // The new array's element type comes from the setter's parameter. An
  					    // Xdo[3] for a setter taking Foo[] becomes Foo[3], so each converted
  					    // element must be assignable to Foo or the array store throws
  					    // ArrayStoreException.
  					    Class paramType = vo.getParamType(key, true);
			 
  					    Object[] array = (Object[]) Array.newInstance(paramType.getComponentType(), nLength);
			
  				    	for(int k = 0; k < nLength; k++) {
  				    		Xdo val = ((Xdo[])inputvalue)[k];
  				    		array[k] = convertXdoToXvoOrVo(boContext, val);
  				    	}
  				    	setvalue = array;
  				 } 
  			 }
			 
			 vo.invokeSetter(null,xbean,key,setvalue);
		 }				 			 
	}

    /**
     * Reads the names at positions 0, 2, 4 and so on of getter. Names with no getter are skipped.
     * A null result is stored as null. A single Xvo or an Xvo array is converted into an Xdo or an
     * Xdo[]; any other value is stored unchanged under the getter's name.
     */
    static Xdo invokeGetters(BoContext boContext,
			Object[] getter, VoClass voClass, Object vo) {
		// The result Xdo is created with an empty metadata name.
		Xdo res = CrmBackendAdapter.getXdoFactory().createXdo("");
		 String strGetterName = null;
		 Object val = null;
		 
		 for (int i = 0; i < getter.length; i += 2) {
			 val = null;
			 
			 if( voClass.findGetter(getter[i].toString()) ) {
				 strGetterName = getter[i].toString();
				 val = voClass.invokeGetter(vo ,strGetterName);
				 
				 if (null != val) {
					 if (val.getClass().isArray() &&
						 Xvo.class.isAssignableFrom(val.getClass().getComponentType())) {
						 int nLength = Array.getLength(val);
						 Xdo[] array = new Xdo[nLength];
						 
						 for(int k = 0; k < nLength; k++) {
				    		Object name = Array.get(val, k);
				    		// Each element's Xdo takes the element's runtime class name as its
				    		// metadata name.
				    		Xdo cc =  CrmBackendAdapter.getXdoFactory().createXdo(name.getClass().getName());
				    		convertXvoToXdo(boContext, (Xvo)Array.get(val, k), cc);
				    		array[k] = cc;
						 }
						 
						 val = array;
					 }
					 else if (Xvo.class.isAssignableFrom(val.getClass())) {
						Xdo cc = CrmBackendAdapter.getXdoFactory().createXdo(val.getClass().getName());
						convertXvoToXdo(boContext, (Xvo)val, cc);
						val = cc;
					 }
				 }
				 
				 res.setValue(strGetterName,val);			
			 }
		 }
		 
		 return res;

		
	}

	/**
	 * Routes on the metadata name. Names starting with "$table:" or "com.dalvatec.xvo" become an
	 * Xvo. An empty name raises a localized CoreRuntimeException. Any other name is loaded with
	 * Class.forName, and the Xdo converts itself to that class.
	 */
	public static Object convertXdoToXvoOrVo(BoContext boContext,
			Xdo inputVal) throws Exception {
		String metadataId = inputVal.getMetaDataName();
		Object convertedVal = null;
		
		if (metadataId.startsWith("$table:") || metadataId.startsWith("com.dalvatec.xvo")) {
			convertedVal = convertXdoToXvo(boContext, inputVal);
		}
		else {
			if (metadataId.equals("")) {
				Session session = boContext.getSession();
				// The session's Java locale is used only to localize the error text.
				Locale locale = (Locale) session.getItem("Locale.JavaLocale");
				
				throw new CoreRuntimeException(LStr.toLocalizedString(LStr.make("METADATAID_EMPTY"),locale));
			}
			
			convertedVal = inputVal.toObject(Class.forName(metadataId));
		}

		return convertedVal;
	}

	/**
	 * Builds an Xvo from an Xdo in two passes. The first pass sets plain fields directly and
	 * collects choice fields into a Generic business object. The second pass turns those choice
	 * fields into ClfyChoiceData.
	 */
	private static Xvo convertXdoToXvo(BoContext boContext, Xdo xdo) throws Exception {
		Xvo xvo = null;
		Generic bo = null;
		String [] choiceFields = null;
		int choiceCnt = 0;
		
		try
		{
			Session session = boContext.getSession();
			String strMetaDataId = xdo.getMetaDataName();
			
			// A "$table:" name is turned into an Xvo class name before the Xvo is instantiated.
			if(strMetaDataId.startsWith("$table:"))
				strMetaDataId = XvoUtil.transformDbNameToXvoName(strMetaDataId);
			
			xvo = (Xvo) VoClass.newInstance(strMetaDataId);

			int 	dbType 				= 0;
			int		dbTypeFlags 		= 0;
			int 	fieldDataType 		= 0;
			Object  xvoValue 			= null;
			Object  xdoValue 			= null;
			String 	strField 			= null;
			
			// These three arrays run in parallel and are indexed by the same i in the loop below.
			String []strXvoFields		= XvoHelper.getXvoDbFields_(xvo);
			int []	xvoFieldTypes 		= XvoHelper.getXvoDbFieldTypes_(xvo);
			String 	strKeyFieldName		= XvoHelper.getXvoKeyFieldName_(xvo);

			//Set the key field for update
			Object objid = xdo.getValue(strKeyFieldName);
			
			// A non-empty key value is set on the Xvo. With no key, the Xvo is marked as a new
			// row, unless it is a view.
			if((null != objid) && (objid.toString().length() != 0))
			{
				XvoHelper.internalSetFieldObject(xvo, strKeyFieldName, objid);
			}
			else if(!XvoHelper.isViewXvo_(xvo))
				XvoHelper.internalSetNewRow(xvo, true);
			
			for(int i=0; i < strXvoFields.length; i++)
			{
				strField = strXvoFields[i];
				
				// The key field was handled above, so it is skipped here; the name match ignores
				// case.
				if(0 == strKeyFieldName.compareToIgnoreCase(strField)) 
					continue;

				if (xdo.isEmpty(strField))
					continue;
				
				// The packed type code holds the db type in its low byte and the flags in the
				// second byte. For example, 0x0405 gives dbType 5 and flags 4, which the code
				// treats as a choice field.
				dbType = xvoFieldTypes[i] & 0xFF;
				dbTypeFlags = (xvoFieldTypes[i] & 0xFF00) >> 8;

				boolean isKeyField 	  	   = (0 != (dbTypeFlags & 1));
				boolean isChoiceField 	   = (0 != (dbTypeFlags & 4));
				boolean isUserTitleField   = (0 != (dbTypeFlags & 2));
				xdoValue = xdo.getValue(strField);
				
				fieldDataType = CboConstants.cboDbDataTypeToDataType(dbType);

				// skip null values, and empty values unless the data type is 5
				if ((null == xdoValue) || ((fieldDataType != 5)	&&
										   (0 == xdoValue.toString().length())))
					continue;
				
				// The Generic is created once, for the Xvo's table. It is loaded by the key when
				// one exists and added as new otherwise. Choice values are set on it so that it
				// can resolve Choice objects in the second pass.
				if (isChoiceField)
				{
					if(null == bo)
					{
						String table = XvoHelper.internalGetDBObjectName(xvo);

						bo = boContext.createGenericBO(table);
						
						if((null != objid) && (objid.toString().length() != 0))
							bo.addById(objid.toString());
						else
							bo.addNew();
						
						// The array is sized to the business object's field count, and choiceCnt
						// tracks how much of it is filled.
						choiceFields = new String[bo.getFields().getCount()];						
					}
						
					bo.setValue(strField, xdoValue);
					choiceFields[choiceCnt++] = strField;
				}
				else {
					// Key fields and type-5 fields are stored as strings. Integer and Long are
					// converted with toString; any other non-String value makes the cast throw
					// ClassCastException.
					if (    isKeyField 
							|| (fieldDataType == 5)) {

						if (!(xvoValue instanceof String)) 
							xvoValue = null;
					
						// set key values as strings
						if(xdoValue instanceof Integer)
							xvoValue = Integer.toString(((Integer)xdoValue).intValue());
						else if(xdoValue instanceof Long)
							xvoValue = Long.toString(((Long)xdoValue).longValue());
						else
							xvoValue = (String)xdoValue;
					} 
					else if (fieldDataType == 7) {
						// An Xdo whose metadata class is a Money type becomes a ClfyCurrency built
						// from its "DecValue" and "CurrencyCode" values. Any other Xdo yields
						// null, and a Money object is converted directly.
						if(xdoValue instanceof Xdo) {
							String metadataId = ((Xdo)xdoValue).getMetaDataName();
							Class cls = Class.forName(metadataId);
							
							if (Money.class.isAssignableFrom(cls)) {
								BigDecimal decValue = (BigDecimal) ((Xdo) xdoValue).getValue("DecValue");
								String code = (String) ((Xdo) xdoValue).getValue("CurrencyCode");

								xvoValue = new ClfyCurrency(decValue, code);
							}
							else {
								xvoValue = null;
							}
						}
						else if(xdoValue instanceof Money) {
							BigDecimal decValue = ((Money)xdoValue).getDecValue();
							String    code = ((Money)xdoValue).getCurrencyCode();
							
							xvoValue = new ClfyCurrency(decValue, code);
						}
					}
					else if (fieldDataType == 6)
					{
						// handle date strings passed in as input
						if(xdoValue instanceof String)
						{
							// parse the string through the session
							xdoValue = session.fromString((String) xdoValue, fieldDataType);
							
							// extract java.util.Date natural type
							xvoValue = ((Calendar)xdoValue).getTime();
						}
						else
						{
							// A non-string value must be a Date. When the normalizer returns null,
							// the original Date is kept.
							Date utcDate = CrmConvertObject2Xdo.normalizeUnknownOrInfiniteDateToCBO((Date)xdoValue);
							xvoValue = (utcDate != null) ? utcDate : (Date) xdoValue;
						}
					}
					else if (xdoValue instanceof String) {
						// Strings for types 8, 4 and 3 go through the session's number-string
						// parser; strings for all other types go through fromString.
						if((fieldDataType == 8) ||
							(fieldDataType == 4)||
							(fieldDataType == 3)) {

							xvoValue = session.convertFromNumberString((String)xdoValue, fieldDataType);
						} else {
							xvoValue = session.fromString((String)xdoValue, fieldDataType);
						}
					} else 
					{
						// A value that is not a String is stored as given. A mismatch with
						// getJavaClassForDBDataType is only logged and does not stop the store.
						xvoValue = xdoValue;
						
						// check if data types match
						Class clsXvoField = getJavaClassForDBDataType(fieldDataType);
						if (!clsXvoField.isAssignableFrom(xdoValue.getClass())) {
							LOGGER.log(LogLevel.WARNING, 
										LStr.make("XBEAN_XVO_FIELDTYPE_MISMATCH", strMetaDataId, strField, clsXvoField.getName(), xdoValue.getClass().getName()));
						}
					}
					
					// The Xdo's dirty state for the field is carried over onto the Xvo.
					XvoHelper.internalSetFieldObject(xvo, strField, xvoValue, xdo.checkFieldDirty(strField));
				}				
			}			
			
			Choice choice = null;
			ChoiceList choiceList = null;
			ClfyChoiceData cd = null;
			Field fld = null; 
			// Each collected choice field is read back from the Generic. For a field with a
			// Choice, a ClfyChoiceData is built and stamped with the list's name and refid when a
			// list exists, and both objects are released.
			for(int i=0; i < choiceCnt; i++)
			{
				// a choice value of "-3" leaves the field's choice unset
				try{
					if (choiceFields[i] != null){
						fld = bo.getFields().getItem(choiceFields[i]); 	
						Object choiceValue = fld.getValueForXvo_();
                            
						if ((choiceValue != null) &&
							(choiceValue instanceof String) && 
							(((String)choiceValue).equalsIgnoreCase("-3") == true)){
							choice = null;
							choiceList = null;
						}else{
							choice = fld.getChoice();
							choiceList = fld.getChoiceList();
						}
					}						
				} catch(CboError ex){
					// A CboError from the business object layer is rethrown wrapped in
					// CoreRuntimeException.
					throw new CoreRuntimeException(ex);
				}
			
				
				if (choice!= null)
				{
					cd = choice.getClfyChoiceData();
					
					if (choiceList!= null)
					{
						cd.setListName(choiceList.getName());
						cd.setListRefId(choiceList.getRefId());		
						
						choiceList.release();
					}
						
					choice.release();
				}
				
				if (cd != null)	{
					XvoHelper.internalSetFieldObject(xvo, choiceFields[i], cd, xdo.checkFieldDirty(choiceFields[i]));
				}
				// cd is cleared so that the next field never reuses this field's choice data.
				cd = null;				
			}			
		}
		finally
		{
			// free up the generic CBO used for handling Choice fields 
			if(null != bo)
			{
				// The Generic is released on both normal exit and failure.
				bo.release();
				bo = null;
			}			
		}
		
		return xvo;
	}

	/**
	 * Copies every Xvo field into the given Xdo. A key that is empty or starts with "**** NEW" is
	 * written as "". Null non-key fields are skipped, and null key fields become "". Choices
	 * become an id or a title, ClfyObjid becomes its objid, dates are normalized to UTC and
	 * ClfyCurrency becomes Money. All other values are copied unchanged.
	 */
	static void convertXvoToXdo(BoContext boContext, Xvo xvo, Xdo xdo)
	{
		String [] xvoFields = XvoHelper.getXvoDbFields_(xvo);
		int [] xvoFieldTypes = XvoHelper.getXvoDbFieldTypes_(xvo);
		String strField = null;
		boolean isKeyField = false;
		int dbTypeFlags = 0;
		Object xvoValue = null;
		String xdoValue = null;
		Generic bo = null;
		
		try
		{
			String strKeyFieldName = XvoHelper.getXvoKeyFieldName_(xvo);

			//Get the key field
			String strObjid = (String) XvoHelper.internalGetFieldObject(xvo, strKeyFieldName);

			if((null != strObjid) && (strObjid.length() != 0) && (!strObjid.startsWith("**** NEW")))
				xdo.setValue(strKeyFieldName, strObjid);
			else
				xdo.setValue(strKeyFieldName, "");
			
			for(int i=0; i < xvoFieldTypes.length; i++)
			{
				strField = xvoFields[i];
				// Only a shift is applied, but just bits 1 and 2 of the result are tested below.
				dbTypeFlags = (xvoFieldTypes[i] >> 8);
				isKeyField 	  	   = (      0 != (dbTypeFlags & 1));
				xvoValue = XvoHelper.internalGetFieldObject(xvo, strField);
				
				if((0 == strKeyFieldName.compareToIgnoreCase(strField)) 	|| 
						 ((null == xvoValue) && (!isKeyField)))
				{
					continue;
				}
				else if ((null == xvoValue) && (isKeyField))
					xdo.setValue(strField, "");
				else if(xvoValue instanceof ClfyChoiceData) {
					ClfyChoiceData choice = (ClfyChoiceData) xvoValue;

					// get choice id, unless we have to use display value
					xdoValue = choice.getId();
					// Flag bit 2 selects the choice title instead of the id.
					if ((dbTypeFlags & 2) !=0)
						xdoValue = choice.getTitle();
					
					// An empty id or title is resolved through the business object API. The choice
					// list is found by its refid when one is known, and by the field's default
					// list name otherwise. A missing list or choice refid raises a localized
					// error.
					if ((null == xdoValue) || (xdoValue.length() == 0)) {
						if(null == bo) {
							// One Generic is created on first need and reused for the remaining
							// fields; the finally block releases it.
							bo = (Generic)boContext.createBO("com.dalvatec.cbo.Generic");
							bo.setDBObjectName(XvoHelper.internalGetDBObjectName(xvo));
						}
						
						// resolve choice id or title via CBO API
						String choiceRefId = choice.getRefId();
						String choiceListRefId = choice.getListRefId();
						ChoiceList cl = null; 
						
						// pull the choice field being formatted
						Field choiceFld = bo.getFields().getItem(strField);
						
						// do we know the choice list by its refid
						if ((null != choiceListRefId) && (choiceListRefId.length() != 0))
							cl = choiceFld.getChoiceListByRefId(choiceListRefId);
						else					
							cl = choiceFld.getChoiceListByName(choiceFld.getDefaultChoiceListName());						
						
						
						if( (null == cl) || (null == choiceRefId) || (choiceRefId.length() == 0)) {
							Session session = boContext.getSession();
							Locale locale = (Locale) session.getItem("Locale.JavaLocale");
							
							throw new CoreRuntimeException(LStr.toLocalizedString(LStr.make("XVO_BAD_CLFYCHOICEDATA"),locale));					
						}
							
						// get the user choice value at that refid
						if ((dbTypeFlags & 2) !=0)
							xdoValue = cl.getChoiceByRefId(choiceRefId).getTitle();
						else
							xdoValue = cl.getChoiceByRefId(choiceRefId).getId();
						
					}
					
					xdo.setValue(strField, xdoValue);				
				}
				else if (xvoValue instanceof ClfyObjid)
				{
					xdo.setValue(strField, ((ClfyObjid)xvoValue).getObjid());			
				} 
				else if (xvoValue instanceof java.util.Date) {
					Date utcDate = CrmConvertObject2Xdo.normalizeUnknownOrInfiniteDateToUTC((Date)xvoValue);
				 	xvoValue = (utcDate != null) ? utcDate : (Date) xvoValue;
					xdo.setValue(strField, xvoValue);
				}
				else if (xvoValue instanceof ClfyCurrency) {
					Money money = new Money();
					money.setCurrencyCode(((ClfyCurrency)xvoValue).getCurrencyCode());
					money.setDecValue(((ClfyCurrency)xvoValue).getDecValue());
					xdo.setValue(strField, money);					
				}
				else
				{
					xdo.setValue(strField, xvoValue);
				}

			}
			// Every field is marked clean, so the filled Xdo reports no pending changes.
			xdo.markAllFieldsClean();
		}
		finally
		{
			if(null != bo)
			{
				bo.release();
			}
		}
	}
	/**
	 * Maps a data-type code to the Java class that convertXdoToXvo expects for a non-string value.
	 * For example, 3 gives Float and 11 gives BigDecimal; any code not listed falls back to
	 * String.
	 */
	private static Class getJavaClassForDBDataType(int dbDataType)
	{
		Class dataType = null; 

		switch (dbDataType)
		{
			case 0			:
			case 1			: 
			case 2			: dataType = Integer.class; 			break;
			case 3			: dataType = Float.class; 				break;
			case 4			: dataType = Double.class; 				break;
			case 5			:
			case 12			: dataType = ClfyCurrency.class; 		break; 				
			case 6			:
			case 7			:
			case 8			:
			case 10			:
			case 14			: dataType = String.class; 				break;
			case 9			: dataType = Date.class; 				break;
			case 11			: dataType = BigDecimal.class; 			break;
			default			: dataType = String.class; 				break;
		}
		return dataType;
	}

}
