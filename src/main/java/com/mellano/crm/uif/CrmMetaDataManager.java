/*
 * Builds metadata for a UI layer from a session: value-object field definitions for tables, views
 * and XVO names, Xdo trees for choice lists, service name lists, and service definitions.
 * findMetaData reads a table's fields from the session's data dictionary and appends lookup fields
 * for XVO names. For those extra fields it uses index data cached in a static map by
 * getIndexLookupByTbname. findChoice picks a choice list by metadata id prefix and turns each
 * choice into an Xdo through the populate helpers, whose depth findFlag controls. Service names
 * come from XML files under m_rootDir, or from UifServiceNameGen over jars named in the file given
 * by the ServiceNamesConfig system property, so setRootDir should be called before any load
 * method.
 */
package com.mellano.crm.uif;

import mellano.core.CoreRuntimeException;
import mellano.core.util.VoClass;
import mellano.core.vo.VoFieldDef;
import mellano.core.vo.VoMetaData;

import com.mellano.aif.datamodel.Input;
import com.mellano.aif.datamodel.Operation;
import com.mellano.aif.datamodel.Output;
import com.mellano.aif.repository.OperationStore;
import com.mellano.uif.common.datatype.SvcDefVo;
import com.mellano.uif.common.datatype.SvcParamDefVo;
import com.mellano.uif.common.datatype.Xdo;
import com.dalvatec.cbo.Choice;
import com.dalvatec.cbo.ChoiceList;
import com.dalvatec.cbo.DdDataDict;
import com.dalvatec.cbo.DdField;
import com.dalvatec.cbo.DdTable;
import com.dalvatec.cbo.Field;
import com.dalvatec.cbo.Fields;
import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.Generic;
import com.dalvatec.cbo.Session;
import com.dalvatec.igb.tools.XvoDbIndex;
import com.dalvatec.igb.tools.XvoDbMetadata;
import com.dalvatec.igb.tools.XvoDbTable;
import com.dalvatec.lpoms.LPoms;
import com.dalvatec.xvobase.XvoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

public class CrmMetaDataManager
{
   /**
    * Service type strings that findService compares case-insensitively; WorkerBean, XBean and
    * SearchWB are also the keys of every service-name map built by loadServiceNames and the two
    * generator-based loaders.
    */
   private static final String AIF_SVC_TYPE = "AIF";


   private static final String CHOICE_SVC_TYPE = "Choice";


   private static final String SEARCHWB_SVC_TYPE = "SearchWB";


   private static final String SEARCHXB_SVC_TYPE = "SearchXB";


   private static final String WB_SVC_TYPE = "WorkerBean";


   private static final String XBEAN_SVC_TYPE = "XBean";


   /**
    * Service-name file names, each resolved as m_rootDir plus File.separator plus the name; with
    * the default empty root the CRM file becomes "/CrmServiceNames.lst" on a system whose
    * separator is "/".
    */
   private static final String CRM_SVC_NAMES_FILE = "CrmServiceNames.lst";


   private static final String CUSTOMER_SVC_NAMES_FILE = "CustomServiceNames.lst";


   private static final String CUSTOMER_SVC_NAMES_EXT_FILE = "CustomServicesNameExt.lst";


   /**
    * findXBeanServiceType checks a service class against this class name, and only subclasses of
    * it get parameter lists.
    */
   private static final String XBEAN_BASE_NAME = "com.dalvatec.cbo.XBeanImpl";
   /**
    * Ref id that getMediumChoicelistByRefId uses to look up the medium choice list; the by-name
    * path reads its list name from the session's string table instead.
    */
   private static final String OAB_GSL_NAME_CMCN_RESPONSE_CLFY_CHOICE_LIST_REF_ID =
           "Communication Response";

   /**
    * Keys of the outer map passed to enumerateServiceNames; each maps to a service-type-to-names
    * map such as the ones loadCrmServiceNames, loadCustomServiceNames and
    * loadCustomServiceNamesExt return.
    */
   public static final String CRM_SVC_NAMES = "crmSvcNames";


   public static final String CUST_SVC_NAMES = "custSvcNames";


   public static final String CUST_SVC_NAMES_EXT = "custSvcNamesExt";

   private boolean m_uniqueKey = false;


   /**
    * Directory prefix for every service-name file this class reads or asks UifServiceNameGen to
    * write; set through setRootDir.
    */
   private String m_rootDir = "";


   /**
    * Shared by all instances: maps a database table name to its index lookup array, whose element
    * 0 is "1" or "0" for the extern id flag, followed by pairs of lookup class name and unique
    * field name.
    */
   private static Map m_IndexLookupForXvo = new HashMap();
   /**
    * Guards the second check-and-fill of m_IndexLookupForXvo in getIndexLookupByTbname.
    */
   private Object m_myLock = new Object(); // used for synchronization

   
   /**
    * Returns the table names matching idPattern, sorted. A null, empty or "*" pattern selects
    * everything, and in that case the caller's own array is sorted in place and returned, not a
    * copy. Otherwise the names come from matchPattern, which trims them and matches partially and
    * case-insensitively, so "case" selects both "case" and "table_case".
    */
   String[] enumerateTableNames(String[] arrTableNames, String idPattern)
   {
       String[] result = null;

       int index = -1;

       if(idPattern == null || idPattern.equals("") || idPattern.equals("*"))  //no string
       {
           result = arrTableNames;
       }
       else   //string
       {
           List lst = matchPattern(arrTableNames, idPattern); //read from names array and match the pattern
           result = (String[])lst.toArray( new String[lst.size()] );
       }

       Arrays.sort(result);

       return result;
   }
   
   /**
    * Treats strPattern as a case-insensitive regular expression and keeps each name in which
    * find() locates a match anywhere, so the match is partial. The test runs on the untrimmed name
    * but the trimmed name is stored. An empty name array gives an empty list without compiling the
    * pattern; a malformed pattern throws PatternSyntaxException on the first name.
    */
   private ArrayList matchPattern(String[] arrTableNames, String strPattern)   // matches the pattern passed from 
   {																			// to the table names passed
       ArrayList resultArray = new ArrayList();						//array

       for(int i=0; i<arrTableNames.length; i++)
       {
           Pattern pattern = Pattern.compile(strPattern, Pattern.CASE_INSENSITIVE);	//pattern
           Matcher m = pattern.matcher(arrTableNames[i]);				//table
           if(m.find())
           {
               resultArray.add(arrTableNames[i].trim());	//add it to array
           }
       }

       return resultArray;
   }
   
   /**
    * True in two cases: the base and resource locales have the same display name and the field is
    * multilingual but not translatable; or the field is translatable and its name equals its base
    * language name plus MLSuffix, compared case-sensitively. For example, base name "title" with
    * suffix "_ml" matches only a field named "title_ml".
    */
   protected boolean isMLLocaleField(DdField ddField, String MLSuffix,
         Locale baseLocale, Locale resourceLocale)
   {
      String fldName = ddField.getName();
      // ML field
      if (baseLocale.getDisplayName().compareTo(
            resourceLocale.getDisplayName()) == 0
            && ddField.isMultilingual()
            && !ddField.isTranslatable())
      {
         return true;
      }
      // lang ML field of translatable field.
      if (ddField.isTranslatable()
            && (ddField.getBaseLanguageName() + MLSuffix)
                  .compareTo(fldName) == 0)
      {
         return true;
      }

      return false;
   }

   /**
    * readDBDataDict to find the metadata of a specific table, and sequence of
    * columns will be the same as database's
    * 
    * @param session
    * @param metadataName
    * @param backendid
    * @return
    */
   VoMetaData findMetaData(Session session, String metadataName, String backendid)
   {
      // The data dictionary created below is released in the finally block on every path,
      // including the early return for plain VO names.
      DdDataDict ddDataDict = null;

      String fldName = "";
      String fldTypeName = "";
      String fldCharSet = "";
      String fldDefVal = "";
      String tbname = "";
      String originTablename = "";
      String originfldName = "";
      String relation = "";
      String basetbname = "";
      String metaDataClassName = "";
      boolean isXvo = false;
      String[] strPrimaryKeyArr = null;
      Vector vFld = new Vector();

      VoMetaData result = null;

      VoFieldDef[] fieldDef = null;
      try
      {
         ddDataDict = (DdDataDict) session.createObj("Clarify.DdDataDict");

         // The browser charset from the session is passed into every VoMetaData built here,
         // including the ones from VoMetaDataRetriever.
         fldCharSet = (String) session.getItem("locale.browser_charset");
         
         String[] splitstring = null;

         // Three routes by name form: "$table:case" splits on ':' so tbname is "case" and the
         // class name is derived from it; an XVO name is converted to its table name and later
         // gets the synthetic lookup fields; any other name is delegated to VoMetaDataRetriever
         // and returned at once. A bare "$table" with no ':' leaves no element 1, and the
         // resulting exception ends in the catch below.
         if(metadataName.startsWith("$table")){
        	 splitstring = metadataName.split("\\:");
        	 tbname = splitstring[1];
        	 metaDataClassName = XvoUtil.transformDbNameToXvoName(tbname);
         }else if(XvoUtil.isXvo(metadataName)){
        	 isXvo = true;
        	 tbname = XvoUtil.transformXvoNameToDbName(metadataName);
	         int metaDataType = 2; 
	         metaDataClassName = metadataName;
         }else{
        	 VoMetaData voMetaData = VoMetaDataRetriever.getMetaData(metadataName, fldCharSet, backendid);
        	 voMetaData.setVoClassName(metadataName);
        	 return voMetaData ;
         }

         // An unknown table yields null rather than an exception.
         DdTable ddTable = ddDataDict.getTableByName(tbname);
         if (ddTable == null)
         {
            return null;
         }
         int fldcount = ddTable.getFieldCount();

         // check the table type: 1 for a view, 0 for a table
         boolean isView = ddTable.isView();
         // The view flag decides both the metadata type passed to VoMetaData and whether each
         // field records its origin table, origin field and relation path.
         int metaDataType = isView ? 1 : 0;

         String[] indexLookupArr = null;
         
         int arrsize = 0;

         int addnlFieldCount = 0;
         
         ArrayList fldDefArray = new ArrayList();
         boolean hasExternId = false;
         boolean hasIndexLookup = false;
         boolean hasFlexAttr = false;
         boolean hasObjidLookup = false;
         // Only XVO names get the extra fields. The index lookup array has the extern id flag at
         // element 0 and then class/field pairs, so a length of 5 means (5-1)/2 = 2 index lookups.
         // Flex data and non-view tables each add one more field.
         if(isXvo){
            indexLookupArr = getIndexLookupByTbname(tbname, session);
            if(indexLookupArr != null){
            	arrsize = indexLookupArr.length;
	            // A flag of "1" later adds both LookupByExternId and ExternId.
	            if(arrsize > 0 && indexLookupArr[0].equals("1")){
	            	addnlFieldCount = 2;
	            	hasExternId = true;
	            }
	            if(arrsize > 1){
	            	addnlFieldCount += (arrsize-1)/2;
	            	hasIndexLookup = true;
	            }
            }
            if(ddTable.hasFlexDataTable()){
            	addnlFieldCount += 1;
            	hasFlexAttr = true;
            }
            // Only real tables, not views, get a LookupByObjid field.
            if(!isView){
            	hasObjidLookup = true;
            	addnlFieldCount += 1;
            }
         }        

         // find out all the fields
         for (int jj = 0, k = 0; jj < fldcount; jj++)
         {
            // k counts the key fields seen so far, so vFld holds primary key names in dictionary
            // field order.
            DdField ddField = ddTable.getFieldByIndex(jj);
            if (ddField == null)
            {
               continue;
            }
            // Choice fields are named by their logical name and other fields by their physical
            // name; that name is used for the skip test, the key list and the VoFieldDef.
            boolean isChoice = ddField.isChoiceOrUserChoice();
            boolean isKey = ddField.isKeyField();
            if (isChoice)
            {
               fldName = ddField.getLogicalName();
            }
            else
            {
               fldName = ddField.getName();
            }

            // skip the field "DEV"
            if (fldName.compareToIgnoreCase("dev") == 0)
               continue;
            
            // Key names are recorded before the multilingual-translatable skip below, so such a
            // key field still appears in the primary key array even though no VoFieldDef is built
            // for it.
            if (isKey)
            {
               vFld.add(k, fldName);

               k++;
            }

            // An array size of -1 is stored as a null length.
            Integer fieldlen = new Integer(ddField.getArraySize());
            if (fieldlen.intValue() == -1)
               fieldlen = null;

            // Objid fields are always typed String whatever their CBO type; other type ids go
            // through getDataTypeById, which gives "" for any id it does not map.
            if (ddField.isObjidType())
               fldTypeName = "java.lang.String";
            else
            {
               int fieldtype = ddField.getCBOType();
               fldTypeName = getDataTypeById(fieldtype);
            }

            // multilingual translatable fields are skipped
            if (ddField.isMultilingual() && ddField.isTranslatable())
            {
               // The field is released here because the continue skips the release at the end of
               // the loop body.
               ddField.release();
               continue;
            }

            fldDefVal = ddField.getDefaultValue();
            // basetbname takes the origin table of each key field that has one, and any field with
            // no origin table clears it to "", so its final value depends on field order.
            if (isView)
            {
               DdTable originTable = ddField.getOriginTable();
               if (originTable != null)
               {
                  // Origin tables are stored in the same "$table:" form that the resulting
                  // VoMetaData uses for its own table.
                  originTablename = "$table:" + originTable.getName();
                  if(isKey){
                	  basetbname = originTablename;
                  }  

                  // get field origin field
                  DdField originField = ddField.getOriginField();
                  originfldName = originField.getName();

                  // if isMultilingual && isTranslatable, ignore this
                  // field,the base language column has already been included
                  if (originField.isMultilingual() && originField.isTranslatable()){
                     // The base language column of such a field is already among the view's
                     // fields, so this field is skipped after both origin objects are released.
                     originField.release();
                     originTable.release();
                     continue;
                  }
                  relation = ddField.getViewRelationPath();
                  originField.release();
                  originTable.release();
               }
               else{
                  originTablename = "";
                  originfldName = "";
                  relation = "";
                  basetbname = "";
               }
               VoFieldDef voFieldDef = new VoFieldDef(fldName, fldTypeName,
			null, fieldlen, fldDefVal, isChoice, originTablename,originfldName, relation);
			if(ddField.isForeignKey()){
				voFieldDef.setForeignKey(true);
			}
			fldDefArray.add(voFieldDef);
            }
            else
            {	
               // table field: no origin table or field
               VoFieldDef voFieldDef = new VoFieldDef(fldName, fldTypeName,
					null, fieldlen, fldDefVal, isChoice, null,null, relation);           	
				if(ddField.isForeignKey()){
					voFieldDef.setForeignKey(true);
				}
				fldDefArray.add(voFieldDef);
            }
            if (ddField != null)
            {
               ddField.release();
            }
         }
         if (ddTable != null)
         {
            ddTable.release();
         }
         // Synthetic fields are appended after all dictionary fields in a fixed order:
         // FlexAttributes, LookupByObjid, LookupByExternId, ExternId, then one LookupBy field per
         // index pair.
         if(hasFlexAttr){
	         fldDefArray.add(new VoFieldDef("FlexAttributes", "com.dalvatec.xvobase.ClfyFlexAttr[]",
	       		  null, null, null, false, null, null, null));
         }

         if(hasObjidLookup){
	         fldDefArray.add(new VoFieldDef("LookupByObjid",
	       		  "com.dalvatec.xvobase.ClfyObjid", null, null, null, false, null, null, null));
         }
         
         if(hasExternId){
	         fldDefArray.add(new VoFieldDef("LookupByExternId",
	       		  "com.dalvatec.xvobase.ClfyExternId", null, null, null, false, null, null, null));
	         
	         fldDefArray.add(new VoFieldDef("ExternId",
	       		  "com.dalvatec.xvobase.ClfyExternId", null, null, null, false, null, null, null));
         }

         if(hasIndexLookup){
		 	// Walks the pairs from element 1 in steps of 2. For ["1","CaseLkp","id_number"] it
		 	// adds a field named LookupByid_number whose type is CaseLkp under the XVO package
		 	// prefix.
		 	for(int i=1; i < indexLookupArr.length ; i += 2){
				fldDefArray.add(new VoFieldDef("LookupBy"+indexLookupArr[i+1],
					"com.dalvatec.xvo."+indexLookupArr[i], null, null, null, 
					false, null, null, null));
			}
         }

	     int vsize = vFld.size();
	     String[] varray = new String[vsize];
	     strPrimaryKeyArr = (String[]) vFld.toArray(varray);
	    	     
	    // The table id is always rebuilt as "$table:" plus tbname, so an XVO name produces the
	    // same table id as the matching "$table:" name.
	    result = new VoMetaData(metadataName, 
				(VoFieldDef[])fldDefArray.toArray(new VoFieldDef[0]),  
				strPrimaryKeyArr, 
				"$table:"+tbname, 
				metaDataType, 
				basetbname, 
				backendid,
				fldCharSet);
	    result.setVoClassName(metaDataClassName);

      }catch(Throwable e){
      	// Any failure prints the stack trace and returns result, which is still null unless the
      	// failure came from setVoClassName after construction.
      	e.printStackTrace();
      	return result;
      }finally{

	      if (ddDataDict != null)
	         ddDataDict.release();
      }
      return result;
   }

   /**
    * 
    * @param typeid
    * @return
    */
   String getDataTypeById(int typeid)
   {
      // Maps type ids 2 through 8 to Java class names; every other id, 0 and 1 included, leaves
      // the empty string, which findMetaData then stores as the field type.
      String typeName = "";
      switch (typeid)
      {
         case 2:
            typeName = "java.lang.Integer";
            break;
         case 3:
            typeName = "java.lang.Float";
            break;
         case 4:
            typeName = "java.lang.Double";
            break;
         case 5:
            typeName = "java.lang.String";
            break;
         case 6:
            typeName = "java.util.Date";
            break;
         case 7:
            typeName = "mellano.core.Money";
            break;
         case 8:
            typeName = "java.math.BigDecimal";
            break;
      }
      return typeName;
   }

   /**
    * If stored procedure returning type is VO that is
    * based on a view, this procedure is used to retrieve
    * the corresponding base table name so we can
    * search DDD for metadata.
    * 
    * @param session
    * @param view
    * @return
    */
   private String getBaseTableName(Session session, String view)
   {
      // Returns the origin table name of the first key field of the view, or null when the view
      // has no key field; the dictionary is released in the finally block even when returning from
      // inside the loop.
      DdDataDict dict = (DdDataDict)session.createObj("Clarify.DdDataDict");
      String tbname = null;
      try
      {
         DdTable table = dict.getTableByName(view);
         int count = table.getFieldCount();
         for (int i = 0; i < count; i ++)
         {
            DdField fld = table.getFieldByIndex(i);
            if (fld.isKeyField())
            {            
               tbname = fld.getOriginTable().getName();
               return tbname;
            }
         }
      }
      finally
      {
         dict.release();
      }
      return tbname;
   }

   /**
     * Populate Xdos based on given $ChoiceList or $UserChoiceList, with applying filter
     */

   protected Xdo[] findChoiceByRefId(Session session, String choicelistMetadataId, String fieldName,
                                     Xdo focusObj, int findFlag, boolean omitIfNochildren)
   {
      // Ref-id lookups use the session's resource locale and prefix the table name with "$table:"
      // for the produced Xdos.
      return findChoice(session, choicelistMetadataId, fieldName, focusObj, findFlag, omitIfNochildren, true);
   }

   protected Xdo[] findChoiceByName(Session session, String choicelistMetadataId, String fieldName,
                                    Xdo focusObj, int findFlag, boolean omitIfNochildren)
   {
      // Name lookups use the numeric locale id derived from the resource locale and leave the
      // table name bare in the produced Xdos.
      return findChoice(session, choicelistMetadataId, fieldName, focusObj, findFlag, omitIfNochildren, false);
   }

   /**
    * Resolves the choice list named by choicelistMetadataId and converts its choices into Xdos.
    * findFlag decides how deep each choice is expanded, and medium and channel tables use their
    * own Xdo layouts. The id forms are "$ChoiceList:<table>[:<list>]" and
    * "$UserChoiceList:<list>[:<refid>...]". Any other prefix leaves the list null and returns an
    * empty array. fieldName and focusObj are not read here.
    */
   private Xdo[] findChoice(Session session, String choicelistMetadataId, String fieldName,
                                     Xdo focusObj, int findFlag, boolean omitIfNochildren, boolean bIsRefId)
   {
      List result = new ArrayList();

      ChoiceList choiceList = null;
      ChoiceList child = null;
      Choice choice = null;
      String choicelistname = null;
      String tablename = "";
      String[] splitstring = null;
      boolean isUserChoice = false;
      boolean isMedium = false;
      boolean isChannel = false;
      int choiceCnt = 0;

      // Released in the finally block whatever path is taken, including the early time-zone
      // return.
      DdDataDict ddDataDict = (DdDataDict)session.createObj("Clarify.DdDataDict");
      Locale resLocale = null;
      int lcid = 0;
      try
      {
          // With no resource locale, lcid stays 0. Otherwise the language and country codes are
          // joined, for example "en" and "US" into "enUS", and looked up as a locale to get its
          // id.
          resLocale = session.getResourceLocale();
          if (resLocale != null)
          {
              lcid = LPoms.getDict().findLocale(
                  resLocale.getLanguage() + resLocale.getCountry(), false)
                  .getLcid();
          }
          // split the metadata id into its parts
          String strMetaDataId = choicelistMetadataId;

          // A quote after the first character switches to splitSpecialMetaData, so
          // "$ChoiceList:country:'A:B'" splits into three parts with "A:B" as the list name
          // instead of four.
          if( strMetaDataId.indexOf('\'') > 0)
              splitstring = splitSpecialMetaData(strMetaDataId);
          else
              splitstring = strMetaDataId.split("\\:");

          if(strMetaDataId.startsWith("$ChoiceList"))
          {
              tablename = splitstring[1];

              // The list name is used only when the id has exactly three parts; two parts mean the
              // table's default list, because getChoiceList and the dictionary lookups receive "".
              choicelistname = (splitstring.length == 3)? splitstring[2] : "";

              if (tablename.equalsIgnoreCase("time_zone"))
              {
                 // For the time zone table, a country name or ref id short-circuits everything
                 // else and returns the zones linked to that country, ignoring findFlag and
                 // omitIfNochildren.
                 if (choicelistname.trim().length() > 0)
                 {
                     if (bIsRefId)
                       return populateTimeZoneXdoByCountryRefId(session, choicelistname);
                     else
                        return populateTimeZoneXdoByCountryName(session, choicelistname);

                 }
                 else
                 {
                    // If country name is not provided as the parameter of $ChoiceList,
                    // the metadata manager will populate the existing country name (time zone)
                    if (bIsRefId)
                       choiceList = ddDataDict.getClfyChoiceListByRefId(tablename, choicelistname, 1, resLocale);
					else
					   choiceList = ddDataDict.getClfyChoiceListByName(tablename, choicelistname, 0, lcid);
                 }
              }
              else if (tablename.equalsIgnoreCase("medium"))
              {
                 // Medium lists come from the medium table's medium2gbst_elm field, and each
                 // medium's children are channel instances looked up per choice.
                 isMedium = true;
                 if (bIsRefId)
                     choiceList = getMediumChoicelistByRefId(session);
                 else
                     choiceList = getMediumChoicelistByName(session);
              }
              else
              {
                 // Channel choices are rendered with populateChannelXdo in every findFlag mode.
                 if (tablename.equalsIgnoreCase("channel"))
                 {
                    isChannel = true;
                 }
                 if (bIsRefId)
                    choiceList = ddDataDict.getClfyChoiceListByRefId(tablename, choicelistname, 1, resLocale);
				 else
                    choiceList = ddDataDict.getClfyChoiceListByName(tablename, choicelistname, 0, lcid);
              }
          }
          else if(strMetaDataId.startsWith("$UserChoiceList"))
          {
              // User choice lists always produce Xdos for the hgbst_lst table.
              tablename = "hgbst_lst";
              choicelistname = splitstring[1];
              if (bIsRefId)
                  choiceList = ddDataDict.getUserChoiceListByRefId(choicelistname, 1, resLocale);
              else
                  choiceList = ddDataDict.getUserChoiceListByName(choicelistname, 0, lcid);

              // Extra id parts are ref ids walked downward through child lists. The top list is
              // released once the walk is done, and a miss at the last part leaves choiceList null
              // and the result empty.
              if (splitstring.length > 2)
              {
                  ChoiceList parentChoiceList = choiceList;
                  choiceList = getChildChoiceList(choiceList, splitstring);
                  parentChoiceList.release();
              }
              isUserChoice = true;
          }

          if (choiceList != null)
          {
              // Only ref-id lookups prefix the table name, so populateXdo's country rule, which
              // tests for "$table:country", applies only on that path.
              if (bIsRefId)
              {
                  tablename = "$table:" + tablename;
              }
              // Choice list items are indexed from 1 to getCount inclusive.
              choiceCnt = choiceList.getCount();
              for (int j = 1; j <= choiceCnt; j++)
              {
                  // Mode 2 expands user choices with children into full trees and mediums into
                  // trees of channel instances. Mode 0 expands only default choices, and only
                  // along default paths for user lists. Mode 1 and non-default choices in mode 0
                  // give flat Xdos that only flag whether children exist. Any other flag value
                  // throws a localized error.
                  choice = choiceList.getItem(j);

                  // findFlag: 2 = all, 0 = default, 1 = first level
                  if (findFlag == 2)
                  {
                      child = choice.getChildChoiceList( 1 );

                      if (isUserChoice && child != null && !isMedium)
                      {
                         // For user choices with children in mode 2, populateChildXdo recurses
                         // through every level and marks nodes without children as leaves.
                         result.add(populateChildXdo(choice, isUserChoice, tablename));
                      }
                      else if (isMedium)
                      {
                          Xdo xdo;
                          if (bIsRefId)
                             xdo = populateMediumChildXdoByRefId(session, choice, tablename, isUserChoice, omitIfNochildren);
                          else
                             xdo = populateMediumChildXdoByName(session, choice, tablename, isUserChoice, omitIfNochildren);

                          // The medium helpers return null when omitIfNochildren drops a medium
                          // with no channel instances, and such choices are left out of the
                          // result.
                          if (xdo != null)
                             result.add(xdo);
                      }
                      else if (isChannel)
                      {
                         result.add(populateChannelXdo(choice, tablename, child));
                      }
                      else
                      {
                         result.add(populateXdo(choice, isUserChoice, tablename, child));
                      }
                  }
                  else if (findFlag == 0)
                  {
                      if (choice.isDefault())
                      {
                          if (isMedium)
                          {
                             Xdo xdo;
                             if (bIsRefId)
                                xdo = populateMediumChildXdoByRefId(session, choice, tablename, isUserChoice, omitIfNochildren);
                             else
                                xdo = populateMediumChildXdoByName(session, choice, tablename, isUserChoice, omitIfNochildren);

                             if (xdo != null)
                                result.add(xdo);                            

                          }
                          else if (isChannel)
                          {
                             child = choice.getChildChoiceList();
                             result.add(populateChannelXdo(choice, tablename, child) );
                          }
                          else
                          {
                             // Default non-medium, non-channel choices are expanded through
                             // populateDefaultChildXdo, which only descends further into default
                             // children.
                             result.add( populateDefaultChildXdo(choice, isUserChoice, tablename) );
                          }
                      }
                      else
                      {
                         if (isMedium)
                         {
                            Xdo xdo;
                            if (bIsRefId)
                                xdo = populateMediumXdoByRefId(session, choice, tablename, isUserChoice, omitIfNochildren);
                            else
                                xdo = populateMediumXdoByName(session, choice, tablename, isUserChoice, omitIfNochildren);

                            if (xdo != null)
                               result.add(xdo);
                         }
                         else if (isChannel)
                         {
                            child = choice.getChildChoiceList();
                            result.add(populateChannelXdo(choice, tablename, child) );
                         }
                         else
                         {
                            child = choice.getChildChoiceList();
                            result.add( populateXdo(choice, isUserChoice, tablename, child ) );
                         }
                      }
                  }
                  else if (findFlag == 1)
                  {
                      if (isMedium)
                      {
                         Xdo xdo;
                         if (bIsRefId)
                            xdo = populateMediumXdoByRefId(session, choice, tablename, isUserChoice, omitIfNochildren);
                         else
                            xdo = populateMediumXdoByName(session, choice, tablename, isUserChoice, omitIfNochildren);

                         if (xdo != null)
                            result.add(xdo);
                      }
                      else if (isChannel)
                      {
                         child = choice.getChildChoiceList(1);
                         result.add(populateChannelXdo(choice, tablename, child) );
                      }
                      else
                      {
                         child = choice.getChildChoiceList(1);
                         result.add( populateXdo(choice, isUserChoice, tablename, child ) );
                      }
                  }
                  else
                  {
                      Locale locale = (Locale) session.getItem("Locale.JavaLocale");
                      throw new CoreRuntimeException(LStr.toLocalizedString(LStr.make("OPTION_IS_NOT_SET"), locale ));
                  }

                  // child and choice are released and set to null per iteration so that the
                  // finally block does not release them a second time.
                  if( child != null )
                  {
                     child.release();
                     child = null;
                  }

                  if( choice != null )
                  {
                     choice.release();
                     choice = null;
                  }
              }
          }

      }
      catch(CoreRuntimeException e)
      {
          // CoreRuntimeException, including the unknown-flag error above, passes through
          // unchanged; every other Throwable is wrapped in one.
          throw e;
      }
      catch(Throwable t)
      {
          throw new CoreRuntimeException(t);
      }
      finally
      {
         if(choiceList != null) choiceList.release();
         if(child != null) child.release();
         if (choice != null)
         {
            choice.release();
             choice = null;
         }
         ddDataDict.release();
      }

      return (Xdo[])result.toArray(new Xdo[result.size()]);
   }

   /****************************************************************************
    * populateTimeZoneXdoByCountryRefId() - populate time zone Xdos for given
    *                                       $ChoiceList based on a country ref_id
    ***************************************************************************/
   private Xdo[] populateTimeZoneXdoByCountryRefId(Session session, String countryRefId)
   {
       // Filters the country table with ref_id='<value>', the value placed inside single quotes as
       // given.
       return populateTimeZoneXdo(session, "ref_id='" + countryRefId + "'");
   }

   /****************************************************************************
    * populateTimeZoneXdoByCountryName() - populate time zone Xdos for given
    *                                      $ChoiceList based on a country name
    ***************************************************************************/
   private Xdo[] populateTimeZoneXdoByCountryName(Session session, String countryName)
   {
       // Filters the country table with name='<value>', the value placed inside single quotes as
       // given.
       return populateTimeZoneXdo(session, "name='" + countryName + "'");
   }

   /****************************************************************************
    * populateTimeZoneXdo() - populate TimeZoneXdo based on country filter
    ***************************************************************************/
   private Xdo[] populateTimeZoneXdo(Session session, String filter)
   {
       // Runs two queries in one form context: the country matching the filter, then the time
       // zones related to that country's id through time_zone2country. The form context is
       // released in the finally block.
       FormContext clfyForm = session.createFormContext();
       try
       {
          Generic boCountry = (Generic) clfyForm.createBO("com.dalvatec.cbo.Generic");
          boCountry.setDBObjectName("country");
          boCountry.setFilter(filter);
          boCountry.query();

          Generic boTimeZones = (Generic) clfyForm.createBO("com.dalvatec.cbo.Generic");
          boTimeZones.setDBObjectName("time_zone");
          boTimeZones.setDataFields("*");
          // Relates time zones to the country by the id of the country business object after its
          // query.
          boTimeZones.setFilterRelated("time_zone2country;objid=" + boCountry.getId());
          boTimeZones.query();
          int len = boTimeZones.getCount();
          // The array is sized from the query count and filled while the cursor is not at EOF, one
          // element per row.
          Xdo[] cXdo = new Xdo[len];
          for (int i = 0; !boTimeZones.getEOF(); i++)
          {
             cXdo[i] = CrmBackendAdapter.getXdoFactory().createXdo("$table:time_zone");
             cXdo[i].setValue("ref_id", boTimeZones.toString("ref_id"));
             cXdo[i].setValue("title", boTimeZones.toString("name"));
             cXdo[i].setValue("objid", boTimeZones.getId());
             // use default flag
             cXdo[i].setValue("state", new Integer(boTimeZones.toString("is_default")));
             cXdo[i].setValue("rank", new Integer("-1"));
             cXdo[i].setValue("ChildChoiceAvailable", new Boolean(false));
             cXdo[i].setValue("ChildChoice", null);
             boTimeZones.moveNext();
          }
          return cXdo;
       }
       finally {
          clfyForm.release();
       }
   }

   /**
    * Decription: only be used for User Choice and marks
    *             level2 or more nodes with no direct child items
    *             as leaf nodes
    *
    * @param choice
    * @param isUserChoice
    * @param tablename
    * @return
    */
   private Xdo populateChildXdo(Choice choice, boolean isUserChoice, String tablename)
   {
        // Builds an Xdo for a user choice together with its whole subtree. A child that has its
        // own child list recurses, and one without becomes a leaf through populateXdo with a null
        // list. The parent gets the children array and ChildChoiceAvailable true. A choice with no
        // child list is returned as a flat Xdo.
        Xdo[] cXdo = null;
        Xdo resultXdo = null;        
        ChoiceList cChoiceList = null;
        ChoiceList cChoiceChild = null;
        Choice cChoice = null;
        cChoiceList = choice.getChildChoiceList( 1);
        if (cChoiceList != null)
        {
           // cXdo keeps the child order of the list, index i holding item i+1.
           cXdo = new Xdo[cChoiceList.getCount()];
           for (int i = 0; i < cChoiceList.getCount(); i++)
           {
                cChoice = cChoiceList.getItem(i + 1);
                cChoiceChild = cChoice.getChildChoiceList(1);
                // Only the existence of the child list is tested here; the list itself is released
                // and the recursive call fetches it again.
                if (cChoiceChild != null)
                {
                    cXdo[i] = populateChildXdo(cChoice, isUserChoice, tablename);
                    cChoiceChild.release();
                }
                else
                {
                    cXdo[i] = populateXdo(cChoice, isUserChoice, tablename, null );
                }
                cChoice.release();
           }
          //-----------------------------------------
          //Populate Xdo based on the choice
          //-----------------------------------------
           resultXdo = CrmBackendAdapter.getXdoFactory().createXdo(tablename);
           resultXdo.setValue("ref_id", choice.getRefId());
           resultXdo.setValue("title", choice.getTitle());
           resultXdo.setValue("objid", choice.getId());
           resultXdo.setValue("state", new Integer(getChoiceState(choice, isUserChoice)));
           resultXdo.setValue("rank", new Integer(choice.getRank()));
           resultXdo.setValue("ChildChoice", cXdo);
           resultXdo.setValue("ChildChoiceAvailable", new Boolean(true));
           cChoiceList.release();
        }
        else
        {
             //---------------------------------------------------------
             //Populate Xdo If the choice does not have children
             //---------------------------------------------------------
             resultXdo = populateXdo(choice, isUserChoice, tablename, cChoiceList );
        }
        return resultXdo;
   }

   /**
    * Decription: only be used for User Choice and marks
    *             level2 or more nodes with no default child items
    *             as leaf nodes
    *
    * @param choice
    * @param isUserChoice
    * @param tablename
    * @return
    */
   private Xdo populateDefaultChildXdo(Choice choice, boolean isUserChoice, String tablename)
   {
      // Like populateChildXdo, but recursion only continues into children that are default and
      // have a child list. A non-default child becomes a flat Xdo whose ChildChoiceAvailable
      // reflects its own child list. Children are fetched with getChildChoiceList() rather than
      // getChildChoiceList(1).
      Xdo[] cXdo = null;
      Xdo resultXdo = null;
      ChoiceList cChoiceList = null;
      ChoiceList cChoiceChild = null;
      Choice cChoice = null;
      cChoiceList = choice.getChildChoiceList();
      if (cChoiceList != null)
      {
         cXdo = new Xdo[cChoiceList.getCount()];
         for (int i = 0; i < cChoiceList.getCount(); i++)
         {
            cChoice = cChoiceList.getItem(i + 1);
            cChoiceChild = cChoice.getChildChoiceList();
            // A child needs both the default flag and a child list to be expanded; anything else
            // is passed to populateXdo with its child list so the availability flag stays correct.
            if (cChoice.isDefault() && cChoiceChild != null)
            {
               cXdo[i] = populateDefaultChildXdo(cChoice, isUserChoice, tablename);
               cChoiceChild.release();
            }
            else
            {
               cXdo[i] = populateXdo(cChoice, isUserChoice, tablename, cChoiceChild);
            }
            cChoice.release();
         }
         //-----------------------------------------
         //Populate Xdo based on the choice
         //-----------------------------------------
         resultXdo = CrmBackendAdapter.getXdoFactory().createXdo(tablename);
         resultXdo.setValue("ref_id", choice.getRefId());
         resultXdo.setValue("title", choice.getTitle());
         resultXdo.setValue("objid", choice.getId());
         resultXdo.setValue("state", new Integer(getChoiceState(choice, isUserChoice)));
         resultXdo.setValue("rank", new Integer(choice.getRank()));
         resultXdo.setValue("ChildChoice", cXdo);
         resultXdo.setValue("ChildChoiceAvailable", new Boolean(true));
         cChoiceList.release();
      }
      else
      {
         //---------------------------------------------------------
         //Populate Xdo If the choice does not have children
         //---------------------------------------------------------
         resultXdo = populateXdo(choice, isUserChoice, tablename, cChoiceList);
      }
      return resultXdo;
   }

   /**
    * Populate medium node, looking up its channel instances by name
    * 
    * @param choice
    * @param isUserChoice
    * @return
    */
   private Xdo populateMediumXdoByName( Session session, Choice choice, String tablename, boolean isUserChoice, boolean omitIfNoChildren )
   {
       // The medium's channel instances are looked up by the medium's title in the
       // channel_inst2channel field of channel_inst and released after the Xdo is built.
       ChoiceList child = getChoiceListByName(session, "channel_inst","channel_inst2channel",choice.getTitle() );
       try
       {
           return populateMediumXdo( session, choice, tablename, isUserChoice, omitIfNoChildren, child );
       }
       finally
       {
           if( child != null )
           {
               child.release();
           }
       }
   }

   /**
    * Populate medium node, looking up its channel instances by ref id
    *
    * @param choice
    * @param isUserChoice
    * @return
    */
   private Xdo populateMediumXdoByRefId( Session session, Choice choice, String tablename, boolean isUserChoice, boolean omitIfNoChildren )
   {
       // Same as the by-name variant, but the channel instance list is looked up by the medium's
       // ref id.
       ChoiceList child = getChoiceListByRefId(session, "channel_inst","channel_inst2channel", choice.getRefId() );
       try
       {
           return populateMediumXdo( session, choice, tablename, isUserChoice, omitIfNoChildren, child );
       }
       finally
       {
           if( child != null )
           {
               child.release();
           }
       }
   }

   
   /**
    * Builds a flat medium Xdo with description and type taken from the choice's rank instead of
    * rank. It returns null when omitIfNoChildren is set and the child list is missing or empty,
    * and callers drop null results. ChildChoice is always null here; only the availability flag
    * reflects the channel instances.
    */
   private Xdo populateMediumXdo( Session session, Choice choice, String tablename, boolean isUserChoice, boolean omitIfNoChildren, ChoiceList child )
   {
      Xdo xdo = null;

      if( omitIfNoChildren && (child == null || child.getCount() == 0) )
      {
          return xdo;
      }

      xdo = CrmBackendAdapter.getXdoFactory().createXdo(tablename);

      xdo.setValue("ref_id", choice.getRefId());

      xdo.setValue("title", choice.getTitle());

      xdo.setValue("objid", choice.getId());

      // medium name
      xdo.setValue("description", choice.getDescription());

      xdo.setValue("state", new Integer(getChoiceState(choice, isUserChoice)));

      // medium type
      xdo.setValue("type", new Integer(choice.getRank()));

      if( child != null && child.getCount() > 0 )
      {
          xdo.setValue("ChildChoiceAvailable", new Boolean(true));
      }
      else
      {
          xdo.setValue("ChildChoiceAvailable", new Boolean(false));
      }

      xdo.setValue("ChildChoice", null);

      return xdo;
   }


   private Xdo populateMediumChildXdoByName( Session session, Choice choice, String tablename, boolean isUserChoice, boolean omitIfNoChildren )
   {
       // The channel instance list is found by the medium's title and released after
       // populateMediumChildXdo has copied what it needs into Xdos.
       ChoiceList child = getChoiceListByName(session, "channel_inst", "channel_inst2channel", choice.getTitle() );
       try
       {
           return populateMediumChildXdo( session, choice, tablename, isUserChoice, omitIfNoChildren, child);
       }
       finally
       {
           if( child != null )
           {
               child.release();
           }
       }
   }

   
   private Xdo populateMediumChildXdoByRefId( Session session, Choice choice, String tablename, boolean isUserChoice, boolean omitIfNoChildren )
   {
       // Same as the by-name variant, but the channel instance list is found by ref id.
       ChoiceList child = getChoiceListByRefId(session, "channel_inst", "channel_inst2channel", choice.getRefId() );
       try
       {
           return populateMediumChildXdo( session, choice, tablename, isUserChoice, omitIfNoChildren, child );
       }
       finally
       {
           if( child != null )
           {
               child.release();
           }
       }
   }

   /**
    * Populate Choice Node If the choice has children
    * 
    * @param choice
    * @param isUserChoice
    * @return
    */
   Xdo populateMediumChildXdo(Session session, Choice choice, String tablename, boolean isUserChoice, boolean omitIfNochildren, ChoiceList child )
   {
      // With channel instances present, the medium Xdo gets ChildChoice filled by
      // populateMediumChild. Without them it is a leaf, or null when omitIfNochildren is set. The
      // fields ref_id, title, objid, description, state and type are the same in both cases.
      Xdo xdo = null;
      
      if( child != null && child.getCount() > 0)
      {
         xdo = CrmBackendAdapter.getXdoFactory().createXdo(tablename);
         xdo.setValue("ref_id", choice.getRefId());
         xdo.setValue("title", choice.getTitle());
         xdo.setValue("objid", choice.getId());
         // medium name
         xdo.setValue("description", choice.getDescription());
         xdo.setValue("state", new Integer(getChoiceState(choice, isUserChoice)));
         // medium type
         xdo.setValue("type", new Integer(choice.getRank()));
       
         Xdo[] childXdo = populateMediumChild( child, isUserChoice, tablename );

         xdo.setValue("ChildChoiceAvailable", new Boolean(true));
         xdo.setValue("ChildChoice", childXdo);
      }
      else if (!omitIfNochildren)
      {
         xdo = CrmBackendAdapter.getXdoFactory().createXdo(tablename);
         xdo.setValue("ref_id", choice.getRefId());
         xdo.setValue("title", choice.getTitle());
         xdo.setValue("objid", choice.getId());
         xdo.setValue("description", choice.getDescription());
         xdo.setValue("state", new Integer(getChoiceState(choice, isUserChoice)));
         xdo.setValue("type", new Integer(choice.getRank()));
         xdo.setValue("ChildChoiceAvailable", new Boolean(false));
         xdo.setValue("ChildChoice", null);
      }
      return xdo;
   }

   /**
    * Converts every item of the list into an Xdo with ref_id, title, objid and designation, but no
    * state or rank, recursing into each item's child list. The items are read from 1 to count, and
    * each array element i holds item i+1.
    */
   private Xdo[] populateMediumChild(ChoiceList child, boolean isUserChoice, String tablename)
   {
      ChoiceList cChoiceChild = null;
      int count = child.getCount();
      Xdo[] xdo = new Xdo[count];
      for (int i = 0; i < count; i++)
      {
         Choice choice = child.getItem( i + 1 );
         xdo[i] = CrmBackendAdapter.getXdoFactory().createXdo(tablename);
         xdo[i].setValue("ref_id", choice.getRefId());
         xdo[i].setValue("title", choice.getTitle());
         xdo[i].setValue("objid", choice.getId());
         xdo[i].setValue("designation", choice.getDescription());
         cChoiceChild = choice.getChildChoiceList(1);
         if (cChoiceChild != null)
         {
            xdo[i].setValue("ChildChoiceAvailable", new Boolean(true));
            xdo[i].setValue("ChildChoice", populateMediumChild(cChoiceChild, isUserChoice, tablename));
            cChoiceChild.release();
         }
         else
         {
            xdo[i].setValue("ChildChoiceAvailable", new Boolean(false));
            xdo[i].setValue("ChildChoice", null);
         }
         choice.release();
      }
      return xdo;
   }


   /**
    * Populate Channel Node
    * 
    * @param choice
    * @param tablename
    * @param child
    * @return
    */
   private Xdo populateChannelXdo(Choice choice, String tablename, ChoiceList child)
   {
       // Channel Xdos carry the choice state under "active" and the description under
       // "designation". ChildChoice is always null, and only the flag reports whether child is
       // non-empty.
       Xdo xdo = CrmBackendAdapter.getXdoFactory().createXdo(tablename);
       xdo.setValue("ref_id", choice.getRefId());

	   xdo.setValue("title", choice.getTitle());

       xdo.setValue("objid", choice.getId());

       // status
       xdo.setValue("active", (Integer)choice.getState());

       // channel
       xdo.setValue("designation", choice.getDescription());

       if( child != null && child.getCount() > 0 )
       {
    	   xdo.setValue("ChildChoiceAvailable", new Boolean(true));
       }
       else
       {
    	   xdo.setValue("ChildChoiceAvailable", new Boolean(false));
       }

       xdo.setValue("ChildChoice", null);

    return xdo;
   }

   /**
    * Populate Xdo
    * 
    * @param choice
    * @param isUserChoice
    * @param tablename
    * @param child
    * @return
    */
   private Xdo populateXdo(Choice choice, boolean isUserChoice, String tablename, ChoiceList child)
   {
        // Flat Xdo for one choice: no ChildChoice array, and ChildChoiceAvailable is true when
        // child has items or the table is exactly "$table:country", compared case-insensitively.
        Xdo xdo = CrmBackendAdapter.getXdoFactory().createXdo(tablename);
        xdo.setValue("ref_id", choice.getRefId());
        xdo.setValue("title", choice.getTitle());
        xdo.setValue("objid", choice.getId());
        xdo.setValue("state", new Integer(getChoiceState(choice, isUserChoice)));
        xdo.setValue("rank", new Integer(choice.getRank()));       
        // country choices are always marked as having children
        if ((child != null && child.getCount() > 0) || tablename.equalsIgnoreCase("$table:country") )
        {
    	   xdo.setValue("ChildChoiceAvailable", new Boolean(true));
        }
        else
        {
    	   xdo.setValue("ChildChoiceAvailable", new Boolean(false));
        }
        xdo.setValue("ChildChoice", null);
        return xdo;
   }

   /**
    * Get Medium ChoiceList
    *
    * @param session
    * @return
    */
   private ChoiceList getMediumChoicelistByName( Session session)
   {
       // The list name comes from the session's string table under this key, so it can differ per
       // session; an empty result falls back to the field's default list in getChoiceList.
       String listName = 
           session.findString("OAB_GSL_NAME_CMCN_RESPONSE");
       return getChoiceListByName(session, "medium", "medium2gbst_elm", listName );
   }
   
   /**
    * Get Medium ChoiceList By Ref_Id
    * 
    * @param session
    * @return
    */
   private ChoiceList getMediumChoicelistByRefId( Session session )
   {
       // Unlike the by-name variant, the ref id is the fixed constant above and does not depend on
       // the session's strings.
       return getChoiceListByRefId(session, "medium", "medium2gbst_elm", OAB_GSL_NAME_CMCN_RESPONSE_CLFY_CHOICE_LIST_REF_ID);
   }


   /**
    * Get ChoieLIst by list name
    *
    * @param session
    * @param tableName
    * @param fieldName
    * @param choiceListName
    * @return
    */
   private ChoiceList getChoiceListByName(Session session, String tableName, String fieldName, String choiceListName)
   {
        // Thin wrapper selecting name lookup in getChoiceList.
        return getChoiceList(session, tableName, fieldName, choiceListName, false);
   }

   /**
    * Thin wrapper selecting ref id lookup in getChoiceList.
    */
   private ChoiceList getChoiceListByRefId(Session session, String tableName, String fieldName, String choiceListName)
   {
        return getChoiceList(session, tableName, fieldName, choiceListName, true);
   }

   /**
    * Get ChoieLIst by list name or ref id
    * 
    * @param session
    * @param tableName
    * @param fieldName
    * @param choiceListName
    * @return
    */
   private ChoiceList getChoiceList(Session session, String tableName, String fieldName, String choiceListName, boolean bIsRefId)
   {
      // Creates a generic business object on tableName only to reach the choice list attached to
      // fieldName. A null or empty choiceListName falls back to that field's default list, by ref
      // id or by name. Any Throwable returns null. The form context is released in every case.
      FormContext clfyForm = session.createFormContext();
      ChoiceList choiceList = null;
      try
      {
         Generic boGen = (Generic)clfyForm.createBO("com.dalvatec.cbo.Generic");
         boGen.setDBObjectName(tableName);
         Fields fields = boGen.getFields();
         Field field = fields.getItem(fieldName);
         if (bIsRefId)
         {
             if (choiceListName == null || choiceListName.length() == 0)
             {
                 choiceListName = field.getDefaultChoiceListRefId();
             }
             choiceList = field.findChoiceListByRefId(choiceListName);
         }
         else
         {
             if (choiceListName == null || choiceListName.length() == 0)
            {
                choiceListName = field.getDefaultChoiceListName();
            }
            choiceList = field.getChoiceListByName(choiceListName);
         }
      }
      catch(Throwable t)
      {
         return choiceList;
      }
      finally
      {
         clfyForm.release();
      }
      return choiceList;
   }

   /**
    * Description: walks down the child choice lists, following the
    *              ref ids from index 2 of the split metadata id
    * 
    * @param cl
    * @param ss
    * @return
    */
   private ChoiceList getChildChoiceList(ChoiceList cl, String[] ss)
   {
      // Each part from index 2 on is found by ref id in the current list, and the matching
      // choice's child list becomes the next list. For "$UserChoiceList:L:A:B" it finds A in L,
      // then B in A's children, and returns B's children. A miss at the last part returns null; a
      // miss earlier makes the next findMatch fail on the null list, and findChoice wraps that
      // exception.
      ChoiceList temp = null;
      ChoiceList input = cl;
      for (int i = 2; i < ss.length; i++)
      {
         temp = findMatch(input, ss[i]);
         input = temp;
      }
      return input;
   }

   /**
    * Description: find matches in input choicelist by refId match
    * @param choiceList
    * @param match
    * @return
    */
   private ChoiceList findMatch(ChoiceList choiceList, String match)
   {
      // Returns the child list of the first choice whose ref id equals match exactly and
      // case-sensitively, or null when none matches or the match has no children; every choice
      // visited is released.
      ChoiceList result = null;
      int len = choiceList.getCount();
      Choice choice;
      for (int i=1; i<=len; i++)
      {
         choice = choiceList.getItem(i);
         if (choice.getRefId().equals(match))
         {
            result = choice.getChildChoiceList(1);
            choice.release();
            break;
         }
         choice.release();
      }
      return result;
   }

   /**
    * Get states of the Choice
    * 
    * @param choice
    * @param isUserChoice
    * @return
    */
   private int getChoiceState(Choice choice, boolean isUserChoice)
   {
      // 0 = normal, 1 = inactive, 2 = default
      int state = 0;
      // For user choices the default flag takes precedence over the active flag, so an inactive
      // default choice still reports 2; other choices report getState as it is, cast to Integer.
      if (isUserChoice)
      {
         if (choice.isDefault())
         {
            state = 2;
         }
         else if (choice.isActive())
         {
            state = 0;
         }
         else
         {
            state = 1;
         }
      }
      else
      {
         state = ((Integer) choice.getState()).intValue();
      }
      return state;
   }
   
   // Put together the parts of the service name
   // that were separated by ':' and ignoring ':'
   // that are part of $ChoiceList by surrounding
   // with "'".
   private String[] splitSpecialMetaData( String metadataId )
   {
       // Splits on ':' except inside single quotes. The quotes themselves are dropped and a quote
       // toggles the escaped state. "a:'b:c':d" gives ["a","b:c","d"], "a::b" keeps the empty
       // middle part, and a trailing ':' gives no empty last part.
       String[] result = null;
       
       char[] chars = new char[ metadataId.length() ];
       metadataId.getChars(0, chars.length, chars, 0 );
       ArrayList split = new ArrayList();
       StringBuffer buffer = new StringBuffer();
       boolean escaped = false;
       for( int i = 0; i < chars.length; i ++ )
       {
           if( chars[i] == '\'' )
           {
               escaped = !escaped;
           }
           else if( !escaped && chars[i] == ':' )
           {
               split.add(buffer.toString());
               buffer.setLength(0);
           }
           else
           {
               buffer.append(chars[i]);
           }
       }
       if( buffer.length() > 0 )
       {
           split.add( buffer.toString() );
       }

        int vsize = split.size();
        String[] varray = new String[vsize];
        result = (String[])split.toArray(varray);
        
       return result;
   }

   // merge the input in a single array
   private String[] merge( String[] input1, String[] input2, String[] input3 )
   {
       // Concatenates the three arrays in argument order, skipping null ones and keeping
       // duplicates; all three null gives an empty array.
       ArrayList result = new ArrayList();
       if( input1 != null )
       {
         for( int j = 0; j < input1.length; j ++ )
            result.add( input1[j] );
       }
       if( input2 != null )
       {
         for( int j = 0; j < input2.length; j ++ )
            result.add( input2[j] );
       }
       if( input3 != null )
       {
         for( int j = 0; j < input3.length; j ++ )
            result.add( input3[j] );
       }
       
       return (String[])result.toArray( new String[result.size()] );
   }

   // get the list of names for this type of service.
   private String[] getServiceNames( String serviceType, Map crmSvcNames, Map custSvcNames, Map custSvxNamesExt )
   {
       // crmSvcNames must be present, while the two customer maps may be null; a type missing from
       // a map contributes nothing because merge skips null arrays.
       String[] input1 = null;
       String[] input2 = null;
       String[] input3 = null;
       
         input1 = (String[]) crmSvcNames.get( serviceType );
         if( custSvcNames != null )
         {
            input2 = (String[]) custSvcNames.get( serviceType );
         }
         if( custSvxNamesExt != null )
         {
            input3 = (String[]) custSvxNamesExt.get( serviceType );
         }
       
       return merge( input1, input2, input3);
   }
   
   /**
    * Enumerates all service names of a given type optionally matching a
    * name patten. If the match pattern is empty then all names are
    * matched for the requested type. The matching is both case
    * insensitive and a partial match.
    * 
    * @param session An init'ed Clarify Session object
    * @param serviceType The service type.
    * @param serviceNamePattern
    * @param map The service name maps, keyed by CRM_SVC_NAMES,
    *          CUST_SVC_NAMES and CUST_SVC_NAMES_EXT.
    * @return All service names matching the above.
    */
   public String[] enumerateServiceNames( Session session, String serviceType,
         String serviceNamePattern, Map map)
   {
       // Each entry of map is itself a service-type-to-names map; custSvcNames and custSvxNamesExt
       // may be absent.
       Map crmSvcNames = (Map) map.get( CRM_SVC_NAMES );
       Map custSvcNames = (Map) map.get( CUST_SVC_NAMES );
       Map custSvxNamesExt = (Map) map.get( CUST_SVC_NAMES_EXT );
       String[] res = getServiceNames( serviceType, 
                                       crmSvcNames, 
                                       custSvcNames,
                                       custSvxNamesExt );
       
       // Unlike enumerateTableNames, an empty or "*" pattern returns the merged names in file
       // order without sorting or trimming.
       if( serviceNamePattern.equals("") || serviceNamePattern.equals("*") )
       {
          return res;
       }

       // identify the set of names that match the pattern.
       List lst = matchPattern( res, serviceNamePattern );
       // Other patterns go through matchPattern: a case-insensitive regex that may match anywhere,
       // returning trimmed names in their original order.
       return (String[]) lst.toArray( new String[ lst.size()]);
   }

   /**
    * Must be called before the load methods, since they build every file path from this value.
    */
   public void setRootDir( String fname )
   {
       m_rootDir = fname;
   }
   
   /**
    * Reads the XML file named by the ServiceNamesConfig system property and returns the texts of
    * the jar elements, then the classes elements, under StaticInfo. An unset property gives an
    * empty array. External entities are disabled on the parser, and any failure, including a
    * missing StaticInfo element, becomes a RuntimeException carrying INVALID_CONFIG_FILE_FORMAT.
    */
   private String[] getCustomServicesName()
   {
    List input = new ArrayList();


    try {
			
	

        if ( System.getProperty("ServiceNamesConfig") == null)
            return new String[0];
			

			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						
			Document doc = builder.build(System.getProperty("ServiceNamesConfig"));
			Element root = doc.getRootElement();
			
			List listJars = root.getChild("StaticInfo").getChildren("jar");
			List listClasses = root.getChild("StaticInfo").getChildren("classes");
			
			Element elm = null;
			
			// jars and classes are the inputs to UifServiceNameGen
			
			int nIndex = 0;
			Iterator itrJars = listJars.iterator();
			
			while(itrJars.hasNext())
			{
				 elm = (Element)itrJars.next();
				 input.add((String) elm.getText());	
			}
			
			Iterator itrClasses = listClasses.iterator();
			
			while(itrClasses.hasNext())
			{
				 elm = (Element)itrClasses.next();
				 input.add((String) elm.getText());	
			}
			
		}
		
		catch(Exception e)
		
		{	
			throw new RuntimeException("INVALID_CONFIG_FILE_FORMAT", e);
		}	

        return (String[])input.toArray( new String[input.size()]) ;
    
   } 
   
   /**
    * Same as getCustomServicesName but reads the jar and classes entries under DynamicInfo; the
    * property check runs after the builder is created, still inside the try block.
    */
   private String[] getCustomServicesNameExt()
   {
   
   		List input = new ArrayList();

	
		try {
			
			
			
			SAXBuilder builder = new SAXBuilder();
			if ( System.getProperty("ServiceNamesConfig") == null)
            			return new String[0];
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			Document doc = builder.build(System.getProperty("ServiceNamesConfig"));
			Element root = doc.getRootElement();
			
			List listJars = root.getChild("DynamicInfo").getChildren("jar");
			List listClasses = root.getChild("DynamicInfo").getChildren("classes");
			
			Element elm = null;
			
			// jars and classes are the inputs to UifServiceNameGen
			
			int nIndex = 0;
			Iterator itrJars = listJars.iterator();
			
			while(itrJars.hasNext())
			{
				 elm = (Element)itrJars.next();
				 input.add((String) elm.getText());	
			}
			
			Iterator itrClasses = listClasses.iterator();
			
			while(itrClasses.hasNext())
			{
				 elm = (Element)itrClasses.next();
				 input.add((String) elm.getText());	
			}
			
		}
		
		catch(Exception e)
		
		{	
			throw new RuntimeException("INVALID_CONFIG_FILE_FORMAT", e);
		}	

        return (String[])input.toArray( new String[input.size()]) ;
    
   }
    
   /**
    * Loads the service list from a file. The file holds the
    * WorkerBean, XBean and SearchWB elements, each with a list of
    * name elements.
    * 
    * @param fname The file name the service names are read from.
    */
   private Map loadServiceNames(String fname)
   {
       // read the service names and convert them into supported list
       // for the interface.
        Document doc = loadServiceNamesFromFile(fname);

        // Expects WorkerBean, XBean and SearchWB elements under the root, each with name children.
        // A missing element, or a null document from a failed parse in loadServiceNamesFromFile,
        // throws a NullPointerException to the caller.
        Element root = doc.getRootElement();
        List listWB = root.getChild("WorkerBean").getChildren("name");
	    List listXbean = root.getChild("XBean").getChildren("name");
	    List listSearchWB = root.getChild("SearchWB").getChildren("name");
	
		Element elm = null;
		
		List listWBSVC = new ArrayList();
		List listXbeanSVC = new ArrayList();
		List listSearchWBSVC = new ArrayList();
		
	    Iterator itrWB = listWB.iterator();
		while(itrWB.hasNext())
		{
		    elm = (Element)itrWB.next();
			listWBSVC.add(elm.getText());	
		}
		
		Iterator itrXbean = listXbean.iterator();
		while(itrXbean.hasNext())
		{
		    elm = (Element)itrXbean.next();
			listXbeanSVC.add(elm.getText());
		}
	
		Iterator itrSearchWB = listSearchWB.iterator();
		while(itrSearchWB.hasNext())
		{
		    elm = (Element)itrSearchWB.next();
			listSearchWBSVC.add(elm.getText());	
		}



	    String[] wbSvc = (String[])listWBSVC.toArray( new String[listWBSVC.size()]);
	    String[] xbeanSvc = (String[])listXbeanSVC.toArray( new String[listXbeanSVC.size()]);
	    String[] searchWBSvc = (String[])listSearchWBSVC.toArray( new String[listSearchWBSVC.size()]);	    

		// The result maps each of the three type keys to the name texts in file order; the AIF and
		// SearchXB types never appear in it.
		HashMap map = new HashMap();
        map.put(WB_SVC_TYPE, wbSvc );
        map.put(XBEAN_SVC_TYPE, xbeanSvc );
        map.put(SEARCHWB_SVC_TYPE, searchWBSvc);

        return map;
   }
   
   /**
    * Returns null when the CRM names file does not exist under m_rootDir, and getServiceNames
    * later needs this map to be present.
    */
   public Map loadCrmServiceNames()
   {
   		String crmSvcNames = m_rootDir + File.separator + CRM_SVC_NAMES_FILE;
   		File f = new File(crmSvcNames);
   		if(f.exists())
    	{
    		return loadServiceNames(crmSvcNames);
		}
		return null;
   }
   
   /**
    * Returns null when the customer names file is absent, which getServiceNames accepts.
    */
   public Map loadCustomServiceNames()
   {
        String custSvcNames = m_rootDir + File.separator + CUSTOMER_SVC_NAMES_FILE;
   		File f = new File(custSvcNames);
   		if(f.exists())
    	{
    		return loadServiceNames(custSvcNames);
		}
		return null;
   }
   
   /**
    * Reads the customer names file when it exists. Otherwise it runs UifServiceNameGen over the
    * StaticInfo jars and classes, with that same file path as the generator's output file, and
    * builds the map from the generator's lists. Generator failures are wrapped in
    * CoreRuntimeException, but configuration errors from getCustomServicesName propagate as
    * RuntimeException because that call sits outside the try.
    */
   public Map loadCustServiceNamesRefresh()
   {
		String custSvcNames = m_rootDir + File.separator + CUSTOMER_SVC_NAMES_FILE;
   		File f = new File(custSvcNames);
   		if(f.exists())
    	{
    		return loadServiceNames(custSvcNames);
		}
				
		String[] dynamic_input = getCustomServicesName();
			
		String className = "com.mellano.crm.uif.UifServiceNameGen";
		
	try
	{
		// The generator is loaded by name and created through its no-argument constructor;
		// processJars receives the same jars and output path that were just assigned to its
		// fields.
		UifServiceNameGen parse = (UifServiceNameGen)Class.forName( className ).newInstance();
		parse.m_inputJars = dynamic_input;
		parse.m_outFile = m_rootDir + File.separator + CUSTOMER_SVC_NAMES_FILE;

        parse.processJars(parse.m_inputJars, parse.m_outFile);
		
		// The map is built from the generator's in-memory lists, not by reading back the output
		// file.
		List listWBSVC = parse.getWorkerBeanServices();
	    List listXbeanSVC = parse.getXBeanServices();
	    List listSearchWBSVC = parse.getSearchWBServices();
	    
	    String[] wbSvc = (String[])listWBSVC.toArray( new String[listWBSVC.size()]);
	    String[] xbeanSvc = (String[])listXbeanSVC.toArray( new String[listXbeanSVC.size()]);
	    String[] searchWBSvc = (String[])listSearchWBSVC.toArray( new String[listSearchWBSVC.size()]);	    
		
		HashMap map = new HashMap();
        map.put(WB_SVC_TYPE, wbSvc);
        map.put(XBEAN_SVC_TYPE, xbeanSvc);
        map.put(SEARCHWB_SVC_TYPE, searchWBSvc);
        return map;
	}
	    catch(Throwable t)
    {
      throw new CoreRuntimeException(t);
    }
    
   }
   
   /**
    * Unlike the refresh loader, this never checks for an existing file. It always runs
    * UifServiceNameGen over the DynamicInfo entries, naming the extension file under m_rootDir as
    * output, and returns the three lists as a map.
    */
   public Map loadCustomServiceNamesExt()
   {
		String[] dynamic_input = getCustomServicesNameExt();
			
		String className = "com.mellano.crm.uif.UifServiceNameGen";
	
	try
	{
		UifServiceNameGen parse = (UifServiceNameGen)Class.forName( className ).newInstance();
		parse.m_inputJars = dynamic_input;
		parse.m_outFile = m_rootDir + File.separator + CUSTOMER_SVC_NAMES_EXT_FILE;

        parse.processJars(parse.m_inputJars, parse.m_outFile);
		
		List listWBSVC = parse.getWorkerBeanServices();
	    List listXbeanSVC = parse.getXBeanServices();
	    List listSearchWBSVC = parse.getSearchWBServices();
	    
	    String[] wbSvc = (String[])listWBSVC.toArray( new String[listWBSVC.size()]);
	    String[] xbeanSvc = (String[])listXbeanSVC.toArray( new String[listXbeanSVC.size()]);
	    String[] searchWBSvc = (String[])listSearchWBSVC.toArray( new String[listSearchWBSVC.size()]);	    
		
		HashMap map = new HashMap();
        map.put(WB_SVC_TYPE, wbSvc);
        map.put(XBEAN_SVC_TYPE, xbeanSvc);
        map.put(SEARCHWB_SVC_TYPE, searchWBSvc);
        return map;
	}
	    catch(Throwable t)
    {
      throw new CoreRuntimeException(t);
    }
    
   }

   private Document loadServiceNamesFromFile(String fname)
   {
   		SAXBuilder builder = new SAXBuilder();
		Document doc = null;
		try 
		{
		    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    // The file name is passed as the system id of the InputSource; parse failures print a
		    // stack trace and return null instead of throwing.
		    InputSource src = new InputSource( fname ); 
			doc = builder.build( src );
		}
		catch( Throwable t )
		{
		   t.printStackTrace();
		}
		 
		return doc;
   }
      
   /**
    * Dispatches on serviceType without regard to case; WorkerBean and any unrecognised type give
    * null.
    */
   SvcDefVo findService(Session session, String serviceType, String serviceName )
   {
      SvcDefVo result = new SvcDefVo();
      
      if( serviceType.equalsIgnoreCase(AIF_SVC_TYPE) )
      {
         result = findAIFServiceType(serviceName);
      }
      else if( serviceType.equalsIgnoreCase(WB_SVC_TYPE) )
      {
           result = null;
      }
      else if( serviceType.equalsIgnoreCase(XBEAN_SVC_TYPE) )
      {
         result = findXBeanServiceType(serviceName);
      }
      else if( serviceType.equalsIgnoreCase(SEARCHWB_SVC_TYPE) )
      {
         result = findSearchWBServiceType(serviceName);
      }
      else if( serviceType.equalsIgnoreCase(SEARCHXB_SVC_TYPE) )
      {
         result = findSearchXBServiceType(serviceName);
      }
      else
      {
        result = null;
      }
      return result;
   }

   private SvcDefVo findAIFServiceType(String operationId)
   {
      SvcDefVo svcdefvo = new SvcDefVo();
      // Input parameters keep the operation's order and required flags, followed by three extra
      // optional-looking entries without setRequired: $ServiceName as String and $DatamapInfo and
      // $ApplicationInfo as HashMap. With 2 inputs the array has 5 slots and the extras sit at 2,
      // 3 and 4.
      Operation operation = OperationStore.get().queryOperationById(operationId);
      Input[] input = (Input[]) operation.getInputParameters();
      Output[] output = (Output[]) operation.getOutputParameters();
      int len = input.length + 3;
      SvcParamDefVo[] iParams = new SvcParamDefVo[len];
      SvcParamDefVo[] oParams = new SvcParamDefVo[output.length];
      for (int nIndex = 0; nIndex < input.length; nIndex++)
      {
         iParams[nIndex] = new SvcParamDefVo(input[nIndex].getName(), input[nIndex].getDescription(), input[nIndex].getDataType());
         iParams[nIndex].setRequired(input[nIndex].isRequired());
      }
      for (int nIndex = 0; nIndex < output.length; nIndex++)
      {
         oParams[nIndex] = new SvcParamDefVo(output[nIndex].getName(), output[nIndex].getDescription(), output[nIndex].getDataType());
         oParams[nIndex].setRequired(output[nIndex].isRequired());
      }
      iParams[input.length] = new SvcParamDefVo("$ServiceName", "", "java.lang.String");
      iParams[input.length + 1] = new SvcParamDefVo("$DatamapInfo", "", "java.util.HashMap");
      iParams[input.length + 2] = new SvcParamDefVo("$ApplicationInfo", "", "java.util.HashMap");

      svcdefvo.setInputParams(iParams);
      svcdefvo.setOutputParams(oParams);
      svcdefvo.setDescription(operation.getDescription());
      svcdefvo.setName(operationId);
      svcdefvo.setType(AIF_SVC_TYPE);
      return svcdefvo;
   }

   /**
    * The definition is named after the class and typed XBean. When the class does not extend the
    * base XBean class it is returned with no parameter arrays, and a class that cannot be loaded
    * becomes a CoreRuntimeException.
    */
   private SvcDefVo findXBeanServiceType(String svcName)
   {
       SvcDefVo svcdefvo = new SvcDefVo();
       SvcParamDefVo[] iParams = null;
       SvcParamDefVo[] oParams = null;

       svcdefvo.setDescription("");
       svcdefvo.setName(svcName);
       svcdefvo.setType(XBEAN_SVC_TYPE);
       try
       {
           Class cls = Class.forName(svcName);
           Class xbean =  Class.forName(XBEAN_BASE_NAME);
           if(!xbean.isAssignableFrom(cls) )
           {
               return svcdefvo;
           }
       }
       catch( Exception e )
       {
           throw new CoreRuntimeException(e);
       }

       // field info holds name/type pairs
       VoClass vocls = VoClass.findVoClass(svcName);
       // getFieldInfo returns a flat array of name and Class pairs, with true for setters and
       // false for getters. Setters become required inputs and getters become outputs, each typed
       // by its Class name.
       Object[] objSetter = vocls.getFieldInfo(true);
       Object[] objGetter = vocls.getFieldInfo(false);
       int i = 0;
       iParams = new SvcParamDefVo[objSetter.length/2];
       // nIndex is advanced twice per pass, once inside the constructor call for the name and once
       // by the loop for the type, so ["a", String.class, "b", Integer.class] yields two
       // parameters.
       for (int nIndex = 0; nIndex < objSetter.length; nIndex++)
       {
           iParams[i] = new SvcParamDefVo((String)objSetter[nIndex++], 
                                          "", 
                                          ((Class)objSetter[nIndex]).getName());
           iParams[i].setRequired(true);
           i++;
       }
       svcdefvo.setInputParams(iParams);
       i = 0;
       oParams = new SvcParamDefVo[objGetter.length/2];       
       for (int nIndex = 0; nIndex < objGetter.length; nIndex++)
       {
           oParams[i] = new SvcParamDefVo((String)objGetter[nIndex++], 
                                          "", 
                                          ((Class)objGetter[nIndex]).getName());
           i++;
       }
       svcdefvo.setOutputParams(oParams);

       return svcdefvo;
   }


   SvcDefVo findSearchWBServiceType(String svcName)
   {
      return null;
   }

   SvcDefVo findSearchXBServiceType(String svcName)
   {
      return null;
   }

   private String[] getIndexLookupByTbname(String tbname, Session session){
   		// The unlocked check avoids the lock once a table is cached, and the check under the lock
   		// keeps two threads from both computing the same entry.
   		if(m_IndexLookupForXvo.get(tbname) == null)
   		{
            synchronized(m_myLock)
            { 
               if(m_IndexLookupForXvo.get(tbname) == null){
   					// setupIndexLookupForXvo returns at most one entry; for an ignored or unknown
   					// table it returns none, nothing is cached, and every later call recomputes it
   					// and returns null.
   					Map table = setupIndexLookupForXvo(tbname, session);
   					Iterator tbliterate = table.keySet().iterator();
   					// no entry when the table is ignored or not found
   					if(tbliterate.hasNext()){
   						Object Key = tbliterate.next();
   						m_IndexLookupForXvo.put(Key,table.get(Key));
   					}
   				}
            }
         }
		return (String [])m_IndexLookupForXvo.get(tbname);
	}
	  /**
	   * Loads XVO database metadata for the table through the session and converts its indexes
	   * into the array layout that findMetaData reads: element 0 holds "1" or "0" for the extern
	   * id relation, then one lookup class name and unique field name per index. Two indexes give
	   * length 5. Ignored tables and missing tables yield an empty map.
	   */
	  private Map setupIndexLookupForXvo(String tbname, Session session)
      {
         HashMap indexLookupForXvo = new HashMap();
         XvoDbMetadata m_XvoMetaData = new XvoDbMetadata(); 
 	     m_XvoMetaData.init(session); 
         m_XvoMetaData.fetchMetadata(tbname);
         	   
         // Grab the indexes for the table
         
         int nTblIdx = m_XvoMetaData.getSqlIdxForTableName(tbname);
         if(!m_XvoMetaData.ignoreTable(tbname)){
		      XvoDbTable xvoTable = m_XvoMetaData.getTableAtIdx(nTblIdx, null);
		      if(xvoTable != null){   			  	
				 ArrayList arrIdxs = xvoTable.getIndexes();
				 
		         // [0] extern id flag, then lookup class name / unique field name pairs
		         String [] tbindex = new String[arrIdxs.size()*2+1];
		     
		         // Index i fills slots i*2+1 and i*2+2, so the pairs follow the order of
		         // getIndexes.
		         for (int i=0; i<arrIdxs.size(); i++)
		         {
					XvoDbIndex xvoIndex = (XvoDbIndex)arrIdxs.get(i);
					tbindex[i*2+1] = xvoIndex.getLookupClassName();
					tbindex[i*2+2] = xvoIndex.getUFName();		
		         }
			     if(xvoTable.getHasExternIdRel()){
					tbindex[0] = "1";		     	
			     }else{
					tbindex[0] = "0";
			     }
		         indexLookupForXvo.put(tbname,tbindex);
		      }
	     }
	     return indexLookupForXvo;
		} 	
}
