/*
 * Holds metadata for one cached table view: field info strings, lengths, types and default values,
 * with default values kept in three maps (local, relation and non-encoded) plus a per-field
 * special type tag. Lookups try local maps before relation maps, and the non-encoded getters try
 * the non-encoded map before both. The Session-aware default getters pass non-string defaults to
 * the session for conversion, and format string defaults tagged "Currency" or "Decimal" with
 * format codes 7 and 8. Field count, enumeration and containment cover only fields added with
 * addField, not relation fields.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cachable;
import com.dalvatec.cbo.Session;
import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;

import java.util.Enumeration;
import java.util.Hashtable;

public class TBCachable extends Cachable
{   
   protected String m_viewMap = "";
   protected String m_viewMapJsObj = "";
   protected String m_tableName = "";

   /**
    * Relation field info, read by getField only when fldHash has no entry for the name; never
    * counted by getFieldCount or getFieldKeys.
    */
   protected Hashtable fldRelHash      = new Hashtable(20);
   protected Hashtable fldRelValHash      = new Hashtable(20);
   protected Hashtable fldHash      = new Hashtable(20);
   protected Hashtable fldLengthHash   = new Hashtable(20);
   protected Hashtable fldTypeHash   = new Hashtable(20);
   protected Hashtable fldValHash      = new Hashtable(20);
   /**
    * Defaults read first by the non-encoded getters, ahead of fldValHash and then fldRelValHash;
    * the encoded getters never read it.
    */
   protected Hashtable fldNonEncodeValHash      = new Hashtable(20);
   /**
    * Field name to type tag; only "Currency" and "Decimal" change output, and any other non-empty
    * tag makes the Session getters return "" for a string default.
    */
   protected Hashtable fldSpecial      = new Hashtable(1);

   protected TraceComponent m_TraceComp;

   protected CdoViewSchema m_viewSch = null;
   
   /**
    * The table name goes to the superclass only; m_tableName stays "" until setTableName is
    * called. Trace registration uses the runtime class, so subclasses get their own component.
    */
   public TBCachable(String tbname)
   {
      super(tbname);
      m_TraceComp = Trace.register(getClass());
   }
   public CdoViewSchema getViewSchemaObj()
   {
      return m_viewSch;
   }
    public void setViewSchemaObj(CdoViewSchema vw)
   {
      m_viewSch = vw;
   }
   public String getViewMap()
   {
      return m_viewMap;
   }
    public void setViewMap(String vwmap)
   {
      m_viewMap = vwmap;
   }
   
   public String getViewMapJsObj()
   {
      return m_viewMapJsObj;
   }
    public void setViewMapJsObj(String vwmap)
   {
      m_viewMapJsObj = vwmap;
   }
   
   
   public void setTableName(String tbname)
   {
   
      m_tableName = tbname;
   }
   public String getTableName()
   {
        return m_tableName;
   }
   
   public void addField(String fldname,String  fldinfo)
   {
        fldHash.put(fldname,fldinfo);
   }
   
   public void addRelField(String fldname,String  fldinfo)
   {
        fldRelHash.put(fldname,fldinfo);
   }
   
   public void addFieldLength(String fldname, int length)
   {
        Integer len = new Integer(length);
        fldLengthHash.put(fldname,len);
   }
   
   public void addFieldType(String fldname, String type)
   {
        fldTypeHash.put(fldname,type);
   }
   
   public int getFieldLength(String fldname)
   {
        Integer len = (Integer)fldLengthHash.get(fldname);
        // -1 means no length was recorded for the field.
        if(len == null) return -1;
        else return len.intValue();
        
   }
   
   public String getFieldType(String fldname)
   {
        String len = (String)fldTypeHash.get(fldname);
      	// A field with no recorded type is reported as "Integer".
      	if(len == null) len = "Integer";
        return len;
   }
   
   
   /**
    * A local entry hides a relation entry of the same name; null comes back when neither map has
    * the field.
    */
   public String getField(String fldname)
   {
        String fldinfo = (String)fldHash.get(fldname);
        if(fldinfo == null)
            fldinfo = (String)fldRelHash.get(fldname);
        return fldinfo;
   }
   
   // for local field
   public void addFieldDefVal(String fldname, Object fldval)
   {
      fldValHash.put(fldname, fldval);
   }
   public void addFieldNonEncodeDefVal(String fldname, Object fldval)
   {
      fldNonEncodeValHash.put(fldname, fldval);
   }

   
   // for relation field
   public void addRelFieldDefVal(String fldname, Object fldval)
   {
      fldRelValHash.put(fldname, fldval);
      
   }   

   public String getFieldDefVal(String fldname)
   {
      // Relies on the stored default being a String, since the value is cast; a field with no
      // default in either map gives "" rather than null.
      String fldval = (String)fldValHash.get(fldname);
      if(fldval == null)
      {
         fldval = (String)fldRelValHash.get(fldname);
         if(fldval == null)
            return "";
      }
      return fldval;

   }
   
   public String getFieldNonEncodeDefVal(String fldname)
   {
      String fldval = (String)fldNonEncodeValHash.get(fldname);
      if(fldval == null)
      {
         fldval = (String)fldValHash.get(fldname);
         if(fldval == null)
         {
            fldval = (String)fldRelValHash.get(fldname);
            if(fldval == null)
               return "";
         }
      }
      return fldval;

   }

   /**
    * Looks in fldValHash, then fldRelValHash, ignoring the non-encoded map. Example: a String
    * default "12.5" tagged "Currency" returns the HTML-encoded result of toString(o, 7), while the
    * same value tagged "Decimal" returns toString(o, 8) unencoded.
    */
   public String getFieldDefVal(Session mySession, String fldname)
   {
      Object o = fldValHash.get(fldname);
      
      String typename = "";
      String classname = "";
      if(o == null)
         o = fldRelValHash.get(fldname);
      
      if(o != null)
      {
         // The exact class name is compared, so a subclass of GregorianCalendar takes the
         // unencoded path.
         classname = o.getClass().getName();
         if(!classname.equals("java.lang.String"))
         {   
             if(classname.equals("java.util.GregorianCalendar"))
                 return mySession.htmlEncode(mySession.toString(o));
             else
                 return mySession.toString(o);
         }   
         else if(classname.equals("java.lang.String"))
         {   
            // hardcoded for the special field
            typename = getFldSpecial(fldname);
            // No tag and an empty tag both return the stored string unchanged.
            if(typename == null)  // default output.
               return((String)o).toString();
            else if(typename.equals(""))  // default output
              return ((String)o).toString();               
            else if(typename.equals("Currency"))
            {
               // add the HTML encode; 7 is the currency format
              return mySession.htmlEncode(mySession.toString(o, 7));               
            }   
            else if ( typename.equals("Decimal"))
            {
               // 8 is the decimal format
               return mySession.toString(o, 8);
            }   
               
         }
      }
      
      // Reached when no default is stored, or a string default carries an unrecognised tag.
      return "";

   }
   
   /**
    * Same precedence and formatting as the encoded variant, but the non-encoded map is checked
    * first and nothing is HTML-encoded, including calendars and currency.
    */
   public String getFieldNonEncodeDefVal(Session mySession, String fldname)
   {
      Object o = fldNonEncodeValHash.get(fldname);
      if(o == null)
         o = fldValHash.get(fldname);
      
      String typename = "";
      String classname = "";
      if(o == null)
         o = fldRelValHash.get(fldname);
      
      if(o != null)
      {
         classname = o.getClass().getName();
         if(!classname.equals("java.lang.String"))
         {   
             
             return mySession.toString(o);
         }   
         else if(classname.equals("java.lang.String"))
         {   
            // hardcoded for the special field
            typename = getFldSpecial(fldname);
            if(typename == null)  // default output.
               return((String)o).toString();
            else if(typename.equals(""))  // default output
              return ((String)o).toString();               
            else if(typename.equals("Currency"))
            {
              return mySession.toString(o, 7);               
            }   
            else if ( typename.equals("Decimal"))
            {
               return mySession.toString(o, 8);
            }   
               
         }
      }
      
      return "";

   }
   
   public void addFldSpecial(String fldName, String typeName)
   {
      fldSpecial.put(fldName, typeName);
   }
   

   public String getFldSpecial(String fldName)
   {
      return (String)fldSpecial.get(fldName);
   }


   /**
    * Counts only local fields, so a name that getField resolves through fldRelHash is not
    * included.
    */
   public int getFieldCount()
   {
        return fldHash.size();
   }

   public Enumeration getFieldKeys()
   {
        return fldHash.keys();
   }
   
   public boolean containsField(String fldname)
   {   
      return fldHash.containsKey(fldname);
   }   
}
