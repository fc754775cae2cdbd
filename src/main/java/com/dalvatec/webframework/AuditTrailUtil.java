/*
 * Builds an audit record for a create, modify or delete of a business object and attaches it to a
 * new "audit_trail" generic business object. The public entry points first check the action
 * against the "Audit Actions" choice list, which also stores the matching element id in a static
 * field. They then hand the object's Xvo, and any related Xvos, to a private overload. That
 * overload reads the object type's audit_info settings and fills a table of field names and new
 * values. For modify and delete it also fills old values from the stored rows, then joins both
 * lists using labels from a string-database entry.
 */
package com.dalvatec.webframework;

import com.dalvatec.cbo.Base;
import com.dalvatec.cbo.ChoiceList;
import com.dalvatec.cbo.DdDataDict;
import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.Generic;
import com.dalvatec.xvo.AuditInfoVo;
import com.dalvatec.xvo.AuditTrailVo;
import com.dalvatec.xvo.UserVo;
import com.dalvatec.xvobase.ClfyChoiceData;
import com.dalvatec.xvobase.Xvo;
import com.dalvatec.xvobase.XvoHelper;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public class AuditTrailUtil
{

   /**
    * Each action constant must equal, ignoring case, the reference id of an element in the
    * AUDIT_TRAIL_CHOICELIST choice list, or checkValidAction throws.
    */
   public static final String ACTION_MODIFY = "Audit_Modify";

   public static final String ACTION_CREATE = "Audit_Create";

   public static final String ACTION_DELETE = "Audit_Delete";

   private static final String AUDIT_TRAIL_CHOICELIST = "Audit Actions";

   /**
    * Id of the choice element that matched the last checked action, set by checkValidAction and
    * read when the audit record is related to its action; because it is static and shared by every
    * call, the public entry points are synchronized so one call's set and read are not interleaved
    * with another's.
    */
   private static String AUDIT_ACTION_RELATION_ID;

   /* a copy of the field rows, so that filling in the new values leaves the old ones */
   private static String[][] copyRows( String[][] fldValueArray )
   {
      String[][] rows = new String[fldValueArray.length][];
      for ( int k = 0; k < fldValueArray.length; k++ )
      {
         rows[k] = (String[]) fldValueArray[k].clone();
      }
      return rows;
   }

   /**
    * On create the focus id is taken from bo.getId(), while every other action lets the private
    * overload read the objid from the Xvo; checkValidAction must run first so an unknown action
    * fails before any query and AUDIT_ACTION_RELATION_ID holds this action's element id.
    */
   public static synchronized void logAuditTrail( FormContext clfyForm, Base bo, String action, String auditEntryName )
   {

      checkValidAction( clfyForm, action );

      Xvo xvo = bo.getVo();

      String focus_id = "";

      if ( ACTION_CREATE.equalsIgnoreCase( action ) )
      {
         focus_id = bo.getId();
      }

      AuditTrailUtil.logAuditTrail( clfyForm, xvo, action, auditEntryName, focus_id );
   }

   /**
    * The related objects in bos are turned into Xvos in the same order, so the param list can also
    * name their fields as "table.field".
    */
   public static synchronized void logAuditTrail( FormContext clfyForm, Base bo, Base[] bos, String action,
         String auditEntryName )
   {
      checkValidAction( clfyForm, action );

      int boLength = bos.length;
      Xvo xvo = bo.getVo();

      String focus_id = "";

      if ( ACTION_CREATE.equalsIgnoreCase( action ) )
      {
         focus_id = bo.getId();
      }

      Xvo[] xvos = new Xvo[boLength];
      for ( int i = 0; i < boLength; i++ )
      {
         xvos[i] = bos[i].getVo();
      }

      AuditTrailUtil.logAuditTrail( clfyForm, xvo, xvos, action, auditEntryName, focus_id );
   }

   /**
    * Steps: get the focus id, read audit_info for the object type (and stop if it is inactive),
    * parse field names, fill new values from the Xvo, gather focus-field values, and read old
    * values from the database unless the action is create.
    */
   private static void logAuditTrail( FormContext clfyForm, Xvo xvo, String action, String auditEntryName,
         String focus_id )
   {

      DdDataDict dataDict = null;
      ChoiceList auditChList = null;

      if ( !ACTION_CREATE.equalsIgnoreCase( action ) )
      {
         focus_id = XvoHelper.getObjidValue_( xvo );
      }

      String dbObjectName = XvoHelper.internalGetDBObjectName( xvo );
      int focus_type = XvoHelper.internalGetDBObjectTypeId( xvo );
      String[] xvoFields = XvoHelper.getXvoDbFields_( xvo );
      int noOfFields = xvoFields.length;

      // getActive() of 0 means auditing is off for this object type and nothing is recorded.
      AuditInfoVo auditInfoVO = getAuditTrailFormatForObjType( clfyForm, focus_type );

      int isAuditTrailActive = auditInfoVO.getActive();

      // if the audit trail for this object is NOT required then do nothing. just return
      if ( isAuditTrailActive == 0 )
      {
         return;
      }
      String formatFldStr = auditInfoVO.getParamList();

      String focus_fld_str = auditInfoVO.getFieldValues();

      // Each comma token is "label-field"; the name is the trimmed text after the first '-', so
      // "Title - title" gives "title", and a token without '-' is skipped.
      StringTokenizer st = new StringTokenizer( formatFldStr, "," );
      int arrayLength = st.countTokens();

      // Rows are sized by token count, so skipped tokens leave trailing rows whose name stays null
      // and matches no Xvo field.
      String[][] fldValueArray = new String[arrayLength][2];
      int srrCount = 0;

      while ( st.hasMoreTokens() )
      {
         String fldFmt = st.nextToken().toString();
         int index = -1;
         int numIndex = -1;
         byte[] by = fldFmt.getBytes();

         for ( int i = 0; i < by.length; i++ )
         {
            // 45 is ascii for "-"
            if ( by[i] == 45 )
            {
               index = i;
               break;
            }
         }

         if ( index != -1 )
         {
            String fldName = fldFmt.substring( index + 1 ).trim();
            fldValueArray[srrCount][0] = fldName;
            srrCount++;
         }
      }

      // The copy is taken while every value is still null, so filling new values below does not
      // leak into the old-value table.
      String[][] oldValues = copyRows( fldValueArray );

      // For each named field the matching Xvo value is stored: calendars as Date.toString(),
      // choice data as its reference id, other objects by toString(); a null value or an unmatched
      // name leaves the entry null.
      for ( int j = 0; j < fldValueArray.length; j++ )
      {

         for ( int i = 0; i < noOfFields; i++ )
         {
            String xvoField = xvoFields[i];
            Object fieldVal = XvoHelper.internalGetFieldObject( xvo, xvoField );

            if ( xvoField.equals( fldValueArray[j][0] ) )
            {
               if ( fieldVal instanceof GregorianCalendar )
               {
                  GregorianCalendar gc = (GregorianCalendar)fieldVal;
                  Date dt = new Date( gc.getTime().getTime() );
                  fldValueArray[j][1] = dt.toString();
               }
               else if ( fieldVal instanceof ClfyChoiceData )
               {
                  fldValueArray[j][1] = ((ClfyChoiceData)fieldVal).getRefId();
               }
               else if ( fieldVal != null )
               {
                  fldValueArray[j][1] = fieldVal.toString();
               }
            }

         }
      }

      String focusFieldValues = "";

      // The focus fields are plain field names; their values are joined by commas in config order,
      // for example "id_number,title" giving "42,Printer down", with null shown as empty and
      // unknown names adding nothing.
      StringTokenizer st1 = new StringTokenizer( focus_fld_str, "," );

      while ( st1.hasMoreTokens() )
      {
         String fldFmt = st1.nextToken().toString();

         for ( int i = 0; i < noOfFields; i++ )
         {
            String xvoField = xvoFields[i];
            Object fieldVal = XvoHelper.internalGetFieldObject( xvo, xvoField );

            if ( xvoField.equals( fldFmt ) )
            {
               if ( focusFieldValues.equals( "" ) )
               {
                  focusFieldValues = ( fieldVal == null ? "" : fieldVal.toString() );
                  break;
               }
               else
               {
                  focusFieldValues += "," + ( fieldVal == null ? "" : fieldVal.toString() );
                  break;
               }
            }
         }
      }

      Generic boAuditTrail = (Generic)clfyForm.createGenericBO( "audit_trail" );
      boAuditTrail.setDataFields( "*" );
      AuditTrailVo auditTrailVo = new AuditTrailVo();
      auditTrailVo.setNewRow( true );

      // A focus id that is not a whole number, such as one not yet assigned in the database, ends
      // the call with a RetryException before anything is related.
      try
      {
         auditTrailVo.setFocusId( Integer.parseInt( focus_id ) );
      }
      catch ( NumberFormatException numEx )
      {
         throw new RetryException( "New objid " + focus_id
               + " is temporary.\n Need to pass real objid." );
      }

      // A delete records no new values and a create records no old values; every other action
      // records both.
      if ( action.equalsIgnoreCase( ACTION_DELETE ) )
      {
         auditTrailVo.setNewValues( "" );
      }
      else
      {
         auditTrailVo.setNewValues( fieldValuesConcatenatedOnly( clfyForm, fldValueArray,
               auditEntryName ) );
      }
      auditTrailVo.setFocusType( focus_type );
      auditTrailVo.setFocusFldValue( focusFieldValues );
      if ( action.equalsIgnoreCase( ACTION_CREATE ) )
      {
         auditTrailVo.setOldValues( "" );
      }
      else
      {
         // Old values come from the row currently stored under focus_id, so the record pairs
         // stored values with the values held in the Xvo.
         oldValues = getOldFieldValuesFromDB( clfyForm, dbObjectName, focus_id, oldValues, xvoFields );
         auditTrailVo.setOldValues( fieldValuesConcatenatedOnly( clfyForm, oldValues, auditEntryName ) );
      }
      // The audit record is tied to the session user's login name, the checked action's choice
      // element, the session user id, and stamped with the session's current date.
      auditTrailVo.setLoginName( clfyForm.getSession().getItem( "user.login_name" ).toString() );
      boAuditTrail.addVo( auditTrailVo );

      boAuditTrail.relateById( AUDIT_ACTION_RELATION_ID, "audit2hgbst_elm" );
      String userId = (String)clfyForm.getSession().getItem( "user.id" );
      boAuditTrail.relateById( userId, "audit2user" );
      boAuditTrail.getFields().getItem( "update_stamp" ).setValue(
            clfyForm.getSession().getCurrentDate().getTime() );

   }

   /**
    * Unlike the single-object overload, new values are filled by populateNewXvoValues, and
    * focus-field values are taken from the filled table, so a focus field only gets a value if it
    * is also named in the param list.
    */
   private static void logAuditTrail( FormContext clfyForm, Xvo xvo, Xvo[] xvos, String action,
         String auditEntryName, String focus_id )
   {

      DdDataDict dataDict = null;
      ChoiceList auditChList = null;

      if ( !ACTION_CREATE.equalsIgnoreCase( action ) )
      {
         focus_id = XvoHelper.getObjidValue_( xvo );
      }

      String dbObjectName = XvoHelper.internalGetDBObjectName( xvo );

      int focus_type = XvoHelper.internalGetDBObjectTypeId( xvo );

      String[] xvoFields = XvoHelper.getXvoDbFields_( xvo );

      int noOfFields = xvoFields.length;

      AuditInfoVo auditInfoVO = getAuditTrailFormatForObjType( clfyForm, focus_type );

      int isAuditTrailActive = auditInfoVO.getActive();

      // if the audit trail for this object is NOT required then do nothing. just return
      if ( isAuditTrailActive == 0 )
      {
         return;
      }
      String formatFldStr = auditInfoVO.getParamList();

      String focus_fld_str = auditInfoVO.getFieldValues();

      StringTokenizer st = new StringTokenizer( formatFldStr, "," );
      int arrayLength = st.countTokens();

      String[][] fldValueArray = new String[arrayLength][2];
      int srrCount = 0;

      while ( st.hasMoreTokens() )
      {
         String fldFmt = st.nextToken().toString();
         int index = -1;
         int numIndex = -1;
         byte[] by = fldFmt.getBytes();

         for ( int i = 0; i < by.length; i++ )
         {
            // 45 is ascii for "-"
            if ( by[i] == 45 )
            {
               index = i;
               break;
            }
         }

         if ( index != -1 )
         {
            String fldName = fldFmt.substring( index + 1 ).trim();
            fldValueArray[srrCount][0] = fldName;
            srrCount++;
         }
      }

      String[][] oldValues = copyRows( fldValueArray );

      fldValueArray = populateNewXvoValues( clfyForm, xvo, xvos, fldValueArray );

      Generic boAuditTrail = (Generic)clfyForm.createGenericBO( "audit_trail" );
      boAuditTrail.setDataFields( "*" );
      AuditTrailVo auditTrailVo = new AuditTrailVo();
      auditTrailVo.setNewRow( true );
      try
      {
         auditTrailVo.setFocusId( Integer.parseInt( focus_id ) );
      }
      catch ( NumberFormatException numEx )
      {
         throw new RetryException( "New objid " + focus_id
               + " is temporary.\n Need to pass real objid." );
      }
      if ( action.equalsIgnoreCase( ACTION_DELETE ) )
      {
         auditTrailVo.setNewValues( "" );
      }
      else
      {
         auditTrailVo.setNewValues( fieldValuesConcatenatedOnly( clfyForm, fldValueArray,
               auditEntryName ) );
      }
      auditTrailVo.setFocusType( focus_type );

      // now get new values for focus_fld_Str
      String focusFieldValues = "";

      StringTokenizer st1 = new StringTokenizer( focus_fld_str, "," );

      while ( st1.hasMoreTokens() )
      {
         String fldFmt = st1.nextToken().toString();

         // Focus names are compared with the parsed param-list names exactly, including
         // "table.field" names for related objects.
         for ( int i = 0; i < fldValueArray.length; i++ )
         {
            if ( fldValueArray[i][0].equals( fldFmt ) )
            {
               if ( focusFieldValues.equals( "" ) )
               {
                  focusFieldValues = ( fldValueArray[i][1] == null ? "" : fldValueArray[i][1] );
                  break;
               }
               else
               {
                  focusFieldValues += "," + fldValueArray[i][1];
                  break;
               }
            }
         }
      }
      auditTrailVo.setFocusFldValue( focusFieldValues );

      if ( action.equalsIgnoreCase( ACTION_CREATE ) )
      {
         auditTrailVo.setOldValues( "" );
      }
      else
      {
         oldValues = getOldFieldValuesFromDB( clfyForm, dbObjectName, focus_id, oldValues, xvoFields );
         // After the main row, each related object's stored row fills the "table.field" entries of
         // the old-value table.
         oldValues = getOldValuesForOtherXvo( clfyForm, xvos, oldValues );
         auditTrailVo.setOldValues( fieldValuesConcatenatedOnly( clfyForm, oldValues, auditEntryName ) );
      }
      auditTrailVo.setLoginName( clfyForm.getSession().getItem( "user.login_name" ).toString() );
      boAuditTrail.addVo( auditTrailVo );

      boAuditTrail.relateById( AUDIT_ACTION_RELATION_ID, "audit2hgbst_elm" );
      String userId = (String)clfyForm.getSession().getItem( "user.id" );
      boAuditTrail.relateById( userId, "audit2user" );
      boAuditTrail.getFields().getItem( "update_stamp" ).setValue(
            clfyForm.getSession().getCurrentDate().getTime() );

   }

   /**
    * Fields of the main Xvo match rows by plain name and fields of each related Xvo match rows
    * named "table.field", for example "contact.first_name"; choice data is stored through
    * toString() here, and a later Xvo from the same table overwrites an earlier one's values.
    */
   private static String[][] populateNewXvoValues( FormContext clfyForm, Xvo xvo, Xvo[] xvos,
         String[][] fldValueTable )
   {
      String[] xvoFields = XvoHelper.getXvoDbFields_( xvo );

      int noOfFields = xvoFields.length;

      for ( int j = 0; j < fldValueTable.length; j++ )
      {

         for ( int i = 0; i < noOfFields; i++ )
         {
            String xvoField = xvoFields[i];
            Object fieldVal = XvoHelper.internalGetFieldObject( xvo, xvoField );

            if ( xvoField.equals( fldValueTable[j][0] ) )
            {
               if ( fieldVal instanceof GregorianCalendar )
               {
                  GregorianCalendar gc = (GregorianCalendar)fieldVal;
                  Date dt = new Date( gc.getTime().getTime() );
                  fldValueTable[j][1] = dt.toString();
               }
               else if ( fieldVal != null )
               {
                  fldValueTable[j][1] = fieldVal.toString();
               }
            }
         }
      }

      for ( int k = 0; k < xvos.length; k++ )
      {
         Xvo tempXvo = xvos[k];
         String focus_id = XvoHelper.getObjidValue_( tempXvo );
         String dbObjectName = XvoHelper.internalGetDBObjectName( tempXvo );
         String dbObjectNameWithDot = dbObjectName + ".";
         int focus_type = XvoHelper.internalGetDBObjectTypeId( tempXvo );
         xvoFields = XvoHelper.getXvoDbFields_( tempXvo );
         noOfFields = xvoFields.length;

         for ( int j = 0; j < fldValueTable.length; j++ )
         {

            for ( int i = 0; i < noOfFields; i++ )
            {
               String xvoField = xvoFields[i];
               Object fieldVal = XvoHelper.internalGetFieldObject( tempXvo, xvoField );
               String compositeName = dbObjectNameWithDot + xvoField;
               if ( compositeName.equals( fldValueTable[j][0] ) )
               {
                  if ( fieldVal instanceof GregorianCalendar )
                  {
                     GregorianCalendar gc = (GregorianCalendar)fieldVal;
                     Date dt = new Date( gc.getTime().getTime() );
                     fldValueTable[j][1] = dt.toString();
                  }
                  else if ( fieldVal != null )
                  {
                     fldValueTable[j][1] = fieldVal.toString();
                  }
               }
            }
         }
      }
      return fldValueTable;
   }

   /**
    * Queries the table by objid and copies matching fields of the first row into oldValues in
    * place; if no row is found the table is returned unchanged, with its values still null.
    */
   private static String[][] getOldFieldValuesFromDB( FormContext clfyForm, String dbObjectName,
         String focus_id, String[][] oldValues, String[] xvoFields )
   {
      Generic objBO = clfyForm.createGenericBO( dbObjectName );
      objBO.setDataFields( "*" );
      objBO.setFilter( "objid = " + focus_id );
      objBO.query();
      int noOfFields = xvoFields.length;
      if ( objBO.getCount() > 0 )
      {
         for ( int j = 0; j < oldValues.length; j++ )
         {
            for ( int i = 0; i < noOfFields; i++ )
            {
               String xvoField = xvoFields[i];
               if ( xvoField.equals( oldValues[j][0] ) )
               {
                  Object fieldVal = XvoHelper.internalGetFieldObject( objBO.getVo(), xvoField );
                  if ( fieldVal instanceof GregorianCalendar )
                  {
                     GregorianCalendar gc = (GregorianCalendar)fieldVal;
                     Date dt = new Date( gc.getTime().getTime() );
                     oldValues[j][1] = dt.toString();
                  }
                  else if ( fieldVal instanceof ClfyChoiceData )
                  {
                     oldValues[j][1] = ((ClfyChoiceData)fieldVal).getRefId();
                  }
                  else if ( fieldVal != null )
                  {
                     oldValues[j][1] = fieldVal.toString();
                  }
               }
            }
         }
      }
      return oldValues;
   }

   /**
    * Runs one objid query per related object and fills only rows named "table.field" for that
    * object's table.
    */
   private static String[][] getOldValuesForOtherXvo( FormContext clfyForm, Xvo[] xvos,
         String[][] oldValues )
   {
      for ( int k = 0; k < xvos.length; k++ )
      {
         Xvo tempXvo = xvos[k];
         String focus_id = XvoHelper.getObjidValue_( tempXvo );
         String dbObjectName = XvoHelper.internalGetDBObjectName( tempXvo );
         String dbObjectNameWithDot = dbObjectName + ".";
         int focus_type = XvoHelper.internalGetDBObjectTypeId( tempXvo );

         String[] xvoFields = XvoHelper.getXvoDbFields_( tempXvo );
         int noOfFields = xvoFields.length;
         Generic objBO = clfyForm.createGenericBO( dbObjectName );
         objBO.setDataFields( "*" );
         objBO.setFilter( "objid = " + focus_id );
         objBO.query();
         if ( objBO.getCount() > 0 )
         {
            Xvo oldObjXvo = objBO.getVo();

            for ( int j = 0; j < oldValues.length; j++ )
            {
               for ( int i = 0; i < noOfFields; i++ )
               {
                  String xvoField = xvoFields[i];
                  Object fieldVal = XvoHelper.internalGetFieldObject( oldObjXvo, xvoField );
                  String compositeName = dbObjectNameWithDot + xvoField;
                  if ( compositeName.equals( oldValues[j][0] ) )
                  {
                     if ( fieldVal instanceof GregorianCalendar )
                     {
                        GregorianCalendar gc = (GregorianCalendar)fieldVal;
                        Date dt = new Date( gc.getTime().getTime() );
                        oldValues[j][1] = dt.toString();
                     }
                     else if ( fieldVal != null )
                     {
                        oldValues[j][1] = fieldVal.toString();
                     }
                  }
               }
            }
         }
      }
      return oldValues;
   }

   /**
    * Pairs each label from the string entry with the value in the same row and joins them, for
    * example labels ["Name","Status"] and values ["Acme","Open"] give "Name-Acme,Status-Open"; the
    * entry must yield at least as many labels as the table has rows.
    */
   private static String fieldValuesConcatenatedOnly( FormContext clfyForm, String[][] fldValueArray,
         String auditEntryName )
   {
      String fldValues = "";
      String[] fldArrayFromStringDB = getAuditTrailStringFromStringDB( clfyForm, auditEntryName );

      for ( int i = 0; i < fldValueArray.length; i++ )
      {
         fldValues += fldArrayFromStringDB[i] + "-" + fldValueArray[i][1] + ",";
      }

      // Drops the comma appended after the last pair.
      fldValues = fldValues.substring( 0, fldValues.length() - 1 );
      return fldValues;
   }

   /**
    * Returns the Vo of the audit_info row related to the given object type id.
    */
   private static AuditInfoVo getAuditTrailFormatForObjType( FormContext clfyForm, int object_type )
   {
      Generic AuditInfo = (Generic)clfyForm.createGenericBO( "audit_info" );
      AuditInfo.setDataFields( "*" );
      AuditInfo.setFilterRelated( "type_id=" + object_type );
      AuditInfo.query();
      AuditInfoVo AuditXvo = (AuditInfoVo)AuditInfo.getVo();
      return AuditXvo;
   }

   /**
    * Looks up a user by login name, with the name passed through the session's toSQLString before
    * it goes into the filter.
    */
   private static UserVo getUserRelationForAuditTrail( FormContext clfyForm, String login_name )
   {
      Generic boAuditUser = (Generic)clfyForm.createGenericBO( "user" );
      boAuditUser.setDataFields( "*" );
      boAuditUser.setFilter( "login_name = "
            + clfyForm.getSession().toSQLString( login_name, 0, 5 ) );
      boAuditUser.query();
      UserVo uservo = (UserVo)boAuditUser.getVo();
      return uservo;
   }

   /**
    * Reads the named string-database entry and keeps the trimmed text after the first '-' of each
    * comma token as a label, using the same rule as the param-list parsing.
    */
   private static String[] getAuditTrailStringFromStringDB( FormContext clfyForm, String auditEntryName )
   {
      String stringDBAudit = clfyForm.getSession().findString( auditEntryName );
      StringTokenizer st = new StringTokenizer( stringDBAudit, "," );
      int arrayLength = st.countTokens();
      String[] fldArrayFromStringDB = new String[arrayLength];
      int srrCount = 0;
      while ( st.hasMoreTokens() )
      {
         String fldFmt = st.nextToken().toString();
         int index = -1;
         int numIndex = -1;
         byte[] by = fldFmt.getBytes();
         for ( int i = 0; i < by.length; i++ )
         {
            // 45 is ascii for "-"
            if ( by[i] == 45 )
            {
               index = i;
               break;
            }
         }
         if ( index != -1 )
         {
            String fldName = fldFmt.substring( index + 1 ).trim();
            fldArrayFromStringDB[srrCount] = fldName;
            srrCount++;
         }
      }
      return fldArrayFromStringDB;
   }

   /**
    * Scans the choice list for an element whose reference id equals the action, ignoring case,
    * records that element's id in AUDIT_ACTION_RELATION_ID, and throws a RetryException with the
    * localized error text when none matches.
    */
   private static void checkValidAction( FormContext clfyForm, String action )
   {
      DdDataDict dataDict = null;
      ChoiceList auditChList = null;
      boolean isMatched = false;
      try
      {
         dataDict = (DdDataDict)clfyForm.createObj( "Clarify.DdDataDict" );
         auditChList = dataDict.getUserChoiceListByRefId( AUDIT_TRAIL_CHOICELIST );
         int chCount = auditChList.getCount();
         // Choice list items are indexed from 1 to getCount().
         for ( int m = 1; m <= chCount; m++ )
         {
            if ( action.equalsIgnoreCase( auditChList.getItem( m ).getRefId() ) )
            {
               AUDIT_ACTION_RELATION_ID = auditChList.getItem( m ).getId();
               isMatched = true;
               break;
            }
         }
      }
      finally
      {
         // Both objects are released even when the lookup throws, before the match result is
         // examined.
         dataDict.release();
         auditChList.release();
      }

      if ( !isMatched )
      {
         throw new RetryException( clfyForm.getSession().findString( "ADM2_ERR_AUDIT_TRAIL_INVALID_ACTION",
               action ) );
      }
   }

}
