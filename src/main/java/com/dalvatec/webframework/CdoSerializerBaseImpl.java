/*
 * Base for serializers that turn a Java object's no-argument getters into strings for a client. A
 * name table maps Java type names, boxed or primitive, to internal type codes.
 * getMethodPatternTypeEx sorts each getter into simple, Vector, array or other, and getValue reads
 * results by reflection. Null String, Date and Calendar results become "", and Calendar results
 * become Date. getLocalizedString then formats a value through the Session according to its type
 * code. The selected field names and the "path:type:max" field descriptors are both given as
 * comma-separated strings and parsed on demand. Subclasses implement serialize2Client(); the
 * two-argument overload sets the name and session first.
 */
package com.dalvatec.webframework;

import com.dalvatec.cbo.Money;
import com.dalvatec.cbo.Session;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This is abstract class for XxxSerializer
 */
public abstract class CdoSerializerBaseImpl implements CdoSerializerBase
{
    /**
     * These are the strings Class.getName() returns; boxed and primitive spellings map to the same
     * code in m_propTp2ClfyTp.
     */
    protected static final String INTEGER = "java.lang.Integer";
    protected static final String INT     = "int";
    protected static final String LONG     = "java.lang.Long";
    protected static final String LONG1   = "long";
    protected static final String FLOAT   = "java.lang.Float";
    protected static final String FLOAT1   = "float";    
    
    protected static final String STRING  = "java.lang.String";
  
    protected static final String DOUBLE1  = "double";

    protected static final String DOUBLE  = "java.lang.Double";
    
    protected static final String DATETIME= "java.util.Date";
    protected static final String CALENDAR= "java.util.Calendar";
    protected static final String BIGDECIMAL="java.math.BigDecimal";

    protected static final String BOOLEAN = "java.lang.Boolean";
    protected static final String BOOLEAN1 = "boolean";
    protected static final String MONEY = "com.dalvatec.cbo.Money";
    
    /**
     * Type codes used by getLocalizedString and getStringType; getStringType reports Long and
     * Boolean as "Integer".
     */
    protected static final int int_Integer = 1;
    protected static final int int_String  = 2;
    protected static final int int_Decimal = 3;
    protected static final int int_Datetime= 4;
    protected static final int int_Double  = 5;
    protected static final int int_Float   = 6;
    protected static final int int_Long    = 7;
    protected static final int int_Currency= 8;
    protected static final int int_Boolean= 10;
    
    /**
     * Set as a side effect of getMethodPatternTypeEx when a getter returns a known type, so
     * callers read it right after that call.
     */
    protected int m_tempDataType = -1;

    /**
     * getMethodPatternTypeEx returns the literals 1, 4, 5 and 2, which equal SIMPLE_PROP,
     * VECTOR_PROP, ARRAY_PROP and EJB_VALUE_PROP.
     */
    protected static final int SIMPLE_PROP      = 1;
    protected static final int EJB_VALUE_PROP   = 2;
    protected static final int INDEXED_PROP     = 3;
    protected static final int VECTOR_PROP      = 4;
    protected static final int ARRAY_PROP       = 5;

    protected static final int METHOD_TYPE_IGNORE = 50;
    
    /**
     * FieldDesc entries that getFieldDesc searches; while this is null, every lookup returns null.
     */
    protected Object[]  pf = null;

    private Hashtable m_propTp2ClfyTp = null;
    protected String m_name   = null;
    /**
     * Cached tokens of m_selectNames; setFieldNameList resets it to null so the next
     * getSelectedNameList2 call re-parses.
     */
    protected String m_arrFieldNameList[] = null;

    protected final String DELIMITER = ",";

    protected GlobalSerializerFactory  m_fact = null;
    protected String  m_selectNames = null;

    /**
     * Every to* formatter and HTML encoding dereferences this, so it must be set before
     * getLocalizedString runs.
     */
    private Session m_session = null;

    protected Hashtable m_currencyNameMethodTbl = null;

    
    protected Object m_obj = null;
    protected String m_orgClassName = null;
    
    /**
     * Off by default, which makes getDataTypeAndMaxLen return an empty buffer.
     */
    private boolean m_needTypeAndLen = false;

    protected int m_cdoType;

    protected String m_fieldDesc = null;

    protected boolean m_bPathInfo = false;

    public CdoSerializerBaseImpl()
    {
        m_propTp2ClfyTp = new Hashtable();
        m_propTp2ClfyTp.put(INTEGER, new Integer(int_Integer));
        m_propTp2ClfyTp.put(INT, new Integer(int_Integer));
        m_propTp2ClfyTp.put(STRING,new Integer(int_String));
        m_propTp2ClfyTp.put(DOUBLE1,new Integer(int_Double));
        m_propTp2ClfyTp.put(DOUBLE,new Integer(int_Double));
        m_propTp2ClfyTp.put(DATETIME,new Integer(int_Datetime));
        m_propTp2ClfyTp.put(CALENDAR,new Integer(int_Datetime));
        m_propTp2ClfyTp.put(LONG1,new Integer(int_Long));
        m_propTp2ClfyTp.put(LONG,new Integer(int_Long));

        m_propTp2ClfyTp.put(FLOAT1,new Integer(int_Float));
        m_propTp2ClfyTp.put(FLOAT,new Integer(int_Float));

        m_propTp2ClfyTp.put(BIGDECIMAL,new Integer(int_Decimal));
        m_propTp2ClfyTp.put(BOOLEAN1,new Integer(int_Boolean));
        m_propTp2ClfyTp.put(BOOLEAN,new Integer(int_Boolean));
        m_propTp2ClfyTp.put(MONEY,new Integer(int_Currency));
        
        m_currencyNameMethodTbl = new Hashtable();

    }

    abstract public StringBuffer serialize2Client ( );


    public void setClfySession( Session s )
    {
        m_session = s;
    }
    public Session getClfySession()
    {
        return m_session;
    }

    protected String[] getSelectedNameList2()
    {
        if ( m_selectNames == null )
        {
            return null;
        }
        // Tokenizing happens once per name string. StringTokenizer drops empty tokens, so "a,,b"
        // yields ["a","b"].
        int i = 0;
        if ( m_arrFieldNameList == null )
        {
            StringTokenizer s = new StringTokenizer(m_selectNames, DELIMITER);
            int count = s.countTokens();
            m_arrFieldNameList = new String[count];
            while (s.hasMoreTokens())
            {
                m_arrFieldNameList[i++] = s.nextToken();
            }
        }
        return m_arrFieldNameList;
    }

    public void setFieldNameList( String names )
    {
        m_selectNames = names;
        m_arrFieldNameList = null;
    }

    public void setName( String name ){m_name = name;}

    public void setSerializeByClass( Class c )
    {
      // getFieldNamesByClass returns "", so the list becomes an empty array rather than null.
      String names = getFieldNamesByClass(c);
      setFieldNameList(names);
    }

    private String getFieldNamesByClass( Class c )
    {
        return "";
    }



    public void setSerializerFactory( GlobalSerializerFactory fact )
    {
        m_fact = fact;
    }

   /**
    * The type code decides the formatter, and each formatter casts o, so o must match the code;
    * for example int_Long requires a Long. Strings are HTML-encoded unless serialize4Server is
    * true, and unknown codes give "".
    */
   protected String getLocalizedString(Object o, int dataType, boolean serialize4Server)
   {
       switch(dataType)
       {
           case int_Integer:
           {
               return toInteger(m_session, o);
           }
           case int_String:
           {
               if  (serialize4Server)
                return o.toString();
               else
                return m_session.htmlEncode(o.toString());
           }
           case int_Decimal:
           {
               return toBigDecimal(m_session, o);
           }
           case int_Datetime:
           {
              return toDateTime(m_session, o);
           }
           case int_Double:
           {
               return toDouble(m_session, o);
           }
           case int_Float:
           {
               return toFloat(m_session, o);
           }
           case int_Long:
           {
               return toLong(m_session, o);
           }
           case int_Currency:
           {
               return toCurrency(m_session, o);
           }
           case int_Boolean:
           {
               return toBoolean(o);
           }
           default:
           {
               break;
           }
       }
        return "";
   }

    //the convertion is not good, it will have no flexibility.
    protected int convertDataTypeFrom(String type, 
          String getterName, Method[] m)
    {
        // Only type affects the result; getterName and m are not read. The result is -1 when type
        // is not in the table.
        int int_type = -1;
        Integer Integer_type = (Integer) m_propTp2ClfyTp.get(type);
        if( Integer_type == null )
            return int_type;
        
        int_type = Integer_type.intValue();

        return int_type;
    }
    
    protected boolean isInDefaultSet(String type)
    {
      Object ret =   m_propTp2ClfyTp.get(type);
      if (ret == null)
        return false;
      return true;
    }

    public void setDataTypeAndLen(boolean b)
    {
        m_needTypeAndLen = b;
    }
   
    /**
     * With the flag on, ("String", 200) yields ` dataType="String" maxLength="200"`, and the
     * leading space lets it be appended inside a tag.
     */
    protected StringBuffer getDataTypeAndMaxLen(String type, int len)
    {
      StringBuffer sb = new StringBuffer();      
      if (!m_needTypeAndLen)
      {
          return sb;
      }
      sb.append(" dataType=\"" + type + "\" maxLength=\"" + 
      (new Integer(len)).toString() + "\"");
      return sb;
    }

    //the following function is something to know about the data type of 
    //the attribute.



    protected String getStringType(int type)
    {
        switch(type)
        {
           case int_Integer:
           {
               return "Integer";
           }
           case int_String:
           {
               return "String";
           }
           case int_Decimal:
           {
               return "Decimal";
           }
           case int_Datetime:
           {
               return "Datetime";
           }
           case int_Double:
           {
               return "Double";
           }
           case int_Float:
           {
               return "Float";
           }
           case int_Long:
           {
               return "Integer";
           }
           case int_Currency:
           {
               return "Currency";
           }
           case int_Boolean:
           {
               return "Integer";
           }
           default:
           {
               return "";
           }
        }
    }
    
    public String toInteger(Session  session , Object object)
    {
      String numberString = session.toNumberString( object, 0, false, false );
      return numberString;
    }

    public String toLong(Session  session , Object object)
    {
      // Unboxes a Long and formats it with no decimals.
      String numberString = session.toNumberString( ( (Long)object ).longValue(), 0, false, false );
      return numberString;
    }


    public String toFloat(Session  session , Object object)
    {
      String numberString = session.toNumberString( object );
      return numberString;
    }

    public String toDouble(Session  session , Object object)
    {
      String numberString = session.toNumberString( object );
      return numberString;
    }

    public String toBigDecimal(Session  session , Object object)
    {
      // The value is formatted through its double conversion.
      double d = ((java.math.BigDecimal)object).doubleValue();
      String numberString = session.toNumberString( d );
      return numberString;
    }

    public String toDateTime(Session  session , Object object)
    {
      // getValue returns "" for null Date or Calendar getters, and that case must be caught before
      // the cast.
      if (object.equals(""))
        return "";
      java.util.Date date = (java.util.Date)object;

      String dateString = session.toDateString( date );

      return dateString ;
    }

    public String toCurrency(Session  session , Object object)
    {
      // The Money is formatted by the session, then HTML-encoded.
      String currencyString = session.htmlEncode(session.toString((Money)object));
      return currencyString;
    }

    public String toBoolean(Object object)
    {
        String booleanString = "";
	// true gives "1" and false gives "0", matching getStringType reporting Boolean as Integer.
	Boolean o = (Boolean)object;
	if ( o.booleanValue() )
		booleanString = "1";
	else
		booleanString = "0";
        return booleanString;
    }

    /**
     * A null inst gives null, and a failed invocation gives "". Null results are turned into ""
     * only for String, Date and Calendar getters; other null results pass through as null. A
     * Calendar result becomes a Date so that toDateTime's cast succeeds.
     */
    protected Object getValue(Method m, Object inst)
    {
      Object result = "";
      if (inst == null)
        return null;
        Object[] arguments = new Object[0];

        try
        {
            result = m.invoke(inst, arguments);
        }
        catch (IllegalAccessException e)
        {
            return "";
        }
        catch(java.lang.reflect.InvocationTargetException e)
        {
             return "";
        }
        Class c = m.getReturnType();
        if (           c.getName().equals(STRING) 
                      || c.getName().equals(DATETIME) 
                      || c.getName().equals(CALENDAR) 
                      )
        {
            if( result == null )
            {
                  return "";
            }
        }
        if (result instanceof Calendar)
        {
          Calendar  calmay = (Calendar)result;
          return calmay.getTime();
        }
        return result;
    }

    /**
     * Same reflection and null handling as getValue(Method, Object); dataType is not read, and obj
     * is not checked for null.
     */
    protected Object getValue(Method m, int dataType, Object obj)
    {

        Object result = "";
        Object[] arguments = new Object[0];
        try
        {
            result = m.invoke(obj, arguments);
        }
        catch (IllegalAccessException e)
        {
            return "";
        }
        catch(java.lang.reflect.InvocationTargetException e)
        {
             return "";
        }
        Class c = m.getReturnType();
        if (           c.getName().equals(STRING) 
                      || c.getName().equals(DATETIME) 
                      || c.getName().equals(CALENDAR) 
                      )
        {
            if( result == null )
            {
                  return "";
            }
        }
        if (result instanceof java.util.Calendar)
        {
          java.util.Calendar  calmay = (java.util.Calendar)result;
          return calmay.getTime();
        }
        return result;
    }

    /**
     * ("Case", "Note") gives "Case2Note"; if either side is null, the result is empty.
     */
    protected StringBuffer buildRelationName(String parent, String child )
    {
      StringBuffer sb =  new StringBuffer();
      if ((parent == null) || (child == null))
        return sb;
      sb.append(parent);
      sb.append("2");
      sb.append(child);
      return sb;
    }

    /**
     * Looks up the getter's return-type name, e.g. "int" gives int_Integer; types not in the table
     * give -1.
     */
    protected int convertDataTypeFromEx( Method m )
    {
        String type = m.getReturnType().getName();
        int int_type = -1;
        Integer Integer_type = (Integer) m_propTp2ClfyTp.get(type);
        if( Integer_type == null )
            return int_type;
        int_type = Integer_type.intValue();
        return int_type;
    }

 /**
  * A getter with parameters gives METHOD_TYPE_IGNORE. A return type in the table gives 1 and
  * stores its code, e.g. int stores int_Integer. Vector gives 4, and an array such as String[]
  * gives 5 because its class name is not in the table. Any other type gives 2.
  */
 protected int getMethodPatternTypeEx(Method m) {
    int ret = 1;
    String name = m.getName();
    Class[] parameterTypes = m.getParameterTypes();
    if (parameterTypes.length > 0)
    {
        return METHOD_TYPE_IGNORE;
    }
    Class returnType = m.getReturnType();
    String returnString = returnType.getName();
    if ( isInDefaultSet(returnString) )
    {
        m_tempDataType = convertDataTypeFromEx(m);
        if (m_tempDataType != -1)
        {  ret = 1;
            return ret;
        }
        return METHOD_TYPE_IGNORE;
    }
    else
    if ( returnString.equals("java.util.Vector") )
    {
      ret = 4;
      return ret;
    }
    else
    if ( m.getReturnType().isArray() )
    {
      ret = 5;
      return ret;
    }
    else
    {
        ret = 2;
        return ret;
    }
  }

    public void setFieldsDescriptor( String desc ){  m_fieldDesc = desc; }

  /*
    Format of field descriptor
  	path:type:max
  	e.g. "/Cots:int:100,/Cots/name:String:200"
  */
  protected FieldDesc getFieldDesc(String path)
  {
      // The first descriptor whose path equals the argument exactly wins; null if none matches.
      if(pf==null) return null;
      for(int i=0;i<pf.length;i++)
      {
          FieldDesc p = (FieldDesc)pf[i];
      if(p.getPath().equals(path)) return p;
      }
      return null;
  }

  /**
   * Splits on ":" into path, type and length, and passes them to FieldDesc in the order path,
   * length, type. For example "/Cots/name:String:200" gives path "/Cots/name", type "String" and
   * length "200". "/Cots" alone gets empty type and length, and tokens after the third are
   * ignored.
   */
  private FieldDesc addFieldDesc(String s)
  {
      if(s==null) return null;
      if(s.length()==0) return null;
      FieldDesc desc = null;
      StringTokenizer st = new StringTokenizer(s,":");
      if (st == null) return null;
      if(!st.hasMoreElements()) return null;
      String path = (String )st.nextElement();
	  if(!st.hasMoreElements())
		  return new FieldDesc(path, "", "");
      String type = (String )st.nextElement();
      if(!st.hasMoreElements()) return new FieldDesc(path, "", type);
      String len = (String )st.nextElement();
      return new FieldDesc(path, len, type);

  }
  private Object[] getFieldsDescriptor(String str)
  {
      ArrayList v = new ArrayList();
        // A null descriptor string yields null, and initFieldDesc passes that on.
        if (str == null) return null;
      StringTokenizer st = new StringTokenizer(str, ",");
      while(st.hasMoreElements())
      {
          String s = (String)st.nextElement();
          v.add(s);
      }
      return v.toArray();
  }
  /**
   * Parses m_fieldDesc into FieldDesc objects; null or empty entries are dropped, and a null
   * m_fieldDesc gives null.
   */
  protected Object[] initFieldDesc()
  {
      String str = m_fieldDesc;
      ArrayList v = new ArrayList();
      Object[] fdescs = getFieldsDescriptor(str);
      if(fdescs==null) return null;
      for(int i=0;i<fdescs.length;i++)
      {
          String f = (String)fdescs[i];
          FieldDesc p = addFieldDesc(f);
          if(p!=null) v.add(p);
      }
      return v.toArray();
  }


   /**
    * Sets the name and session that the subclass's serialize2Client() and the formatters depend
    * on, then delegates to it.
    */
   public StringBuffer  serialize2Client( String cdoName, Session s) 
      {
            this.m_name = cdoName;
            this.m_session = s;
            return serialize2Client();
      }

    public Object serialize2Server(){return null;}
    public void setInstance(Object o){m_obj = o;};
    public void setPathInfo( boolean flag ){m_bPathInfo = flag;}
}
