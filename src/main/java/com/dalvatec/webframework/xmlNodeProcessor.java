/*
 * Base for the tag handlers that turn xml spec nodes into output taken from either a load bean or
 * an application bean. Callers first supply context through the setters: session, form, toolbar
 * cache, bean, CDO manager, locale manager and attribute names. validateNode then checks that at
 * most one bean source and its matching attribute kind were given. For load beans, extractLBAttrib
 * walks a dotted attribute path down to the bean that holds the final attribute. For application
 * beans, getters are called by reflection, and their results are either formatted as locale-aware
 * strings or copied into CDOs registered with the serializer spec.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cache;
import com.mellano.fesdk.webframework.LocaleManagerSDKImpl;
import com.mellano.fesdk.webframework.RequestDataContext;
import com.mellano.fesdk.webframework.SDKCdoManagerImpl;
import com.mellano.fesdk.webframework.SDKCdoTagHandler;
import com.mellano.fesdk.webframework.WorkerBeanDataContext;
import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.Session;
import com.dalvatec.xvobase.Xvo;

import java.lang.reflect.Method;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 *  Abstract base class for the serializers that process xml spec nodes.
 */
public abstract class xmlNodeProcessor extends SDKCdoTagHandler 
{
  /**
   * Load bean as supplied by callers; m_lb starts equal to it and is moved down the dotted
   * attribute path by extractLBAttrib.
   */
  protected LoadBean m_mainlb = null;
  protected LoadBean m_lb = null;
  protected Session m_session = null;
  protected FormContext m_clfyForm = null;
  protected Cache m_tbCache = null;
  /**
   * A single app bean is kept here, but a LoadBean passed to setAppBean goes to m_mainlb instead.
   */
  protected TBCachable m_tbCachable = null;
  protected Object m_appBean = null;
  /**
   * m_dbObject and m_lbAttr default to empty strings, while m_beanProp and m_cdoName default to
   * null.
   */
  public String m_dbObject = "";
  public String m_lbAttr = "";
  public String m_beanProp = null;
  public String m_cdoName = null;
  /**
   * setBeanProp and setLBAttr set these flags to true, and nothing here resets them; validateNode
   * uses them to reject a node that names both kinds of attribute.
   */
  protected boolean m_isXbean = false;
  protected boolean m_isLbean = false;

  protected LocaleManagerSDKImpl m_localeMgr = null;
  

  /**
   * Both wrapper class names and primitive type names are listed, so getDataTypeByClassName maps
   * int and java.lang.Integer alike, while invokeBeanPropString only ever sees wrapper names from
   * getClass().getName().
   */
  protected static final String INTEGER = "java.lang.Integer";
  protected static final String INT = "int";
  protected static final String SHORT = "java.lang.Short";
  protected static final String LONG = "java.lang.Long";
  protected static final String LONG1 = "long";
  protected static final String FLOAT = "java.lang.Float";
  protected static final String FLOAT1 = "float";
  protected static final String STRING = "java.lang.String";
  protected static final String DOUBLE1 = "double";
  protected static final String DOUBLE = "java.lang.Double";
  protected static final String DATETIME = "java.util.Date";
  protected static final String CALENDAR = "java.util.Calendar";
  protected static final String BIGDECIMAL = "java.math.BigDecimal";
  protected static final String BOOLEAN = "java.lang.Boolean";
  protected static final String BOOLEAN1 = "boolean";
  protected static final String BIGINTEGER = "java.math.BigInteger";
  protected static final String BYTE = "java.lang.Byte";
  protected static final String BYTE1 = "byte";
  protected static final String CHARACTER = "java.lang.Character";
  protected static final String GCALENDAR = "java.util.GregorianCalendar";

  protected static final String MONEY = "mellano.core.Money";

  /**
   * Default returns null; serialize2client calls this and ignores the result.
   */
  public StringBuffer serialize(Node node) throws Exception
  {
  	return null;
  }

  public void serialize2client(Node node) throws Exception
  {
  	serialize(node);
  }

  public void processSpec(Node node) throws Exception
  {
  	// Hands the node to the inherited getXMLoutput.
  	getXMLoutput(node);
  }



  /**
   *  Takes the session, form context and toolbar cache from the request data context.
   *
   * @param  reqDataContext
   */
  public void setReqDataContext(RequestDataContext reqDataContext) 
  {
  	// Every check runs before any field is assigned, so a failing context leaves the earlier
  	// session, form and cache unchanged.
  	if (reqDataContext == null) 
  	{
    	throw new AbortException("RequestDataContext is null.");
  	}

  	// The concrete context must be a ClfyRequestDataCtx; any other implementation fails here with
  	// ClassCastException.
  	ClfyRequestDataCtx clfyDataCtx = (ClfyRequestDataCtx) reqDataContext;

  	Session session = clfyDataCtx.getSession();
  	FormContext form = clfyDataCtx.getFormContext();
  	WorkerBeanDataContext wkDataCxt = reqDataContext.getCurrentWorkerBeanDataCtx();

  	if (wkDataCxt == null) 
  	{
    	throw new AbortException("xmlNodeProcessor: WorkerBeanDataContext is null.");
  	}

  	// The toolbar cache comes from the servlet context attribute tbCache, so it is shared by every
  	// request of the web application.
  	Cache tbcache = (Cache) wkDataCxt.getCouplingLayerConfig().getServletContext().getAttribute("tbCache");

  	if(session == null)
  	{
  		throw new AbortException("xmlNodeProcessor.setReqDataContext: Session is null.");
  	}

  	if(form == null)
  	{
  		throw new AbortException("xmlNodeProcessor.setReqDataContext: FormContext is null.");
  	}

  	if(tbcache == null)
  	{
  		throw new AbortException("xmlNodeProcessor.: TbCache is null.");
  	}

  	m_session = session;
  	m_clfyForm = form;
  	m_tbCache = tbcache;

  }

  public void setLB(LoadBean lb) 
  {
  	// Unlike the setters below, this accepts null.
  	m_mainlb = lb;
  }

  public void setSession(Session session) 
  {
  	if(session == null)
  	{
  		throw new AbortException("xmlNodeProcessor: session is null.");
  	}

  	m_session = session;
  }

  public void setFormContext(FormContext clfyForm) 
  {
  	if(clfyForm == null)
  	{
  		throw new AbortException("xmlNodeProcessor: clfyForm is null.");
  	}

  	m_clfyForm = clfyForm;
  }

  public FormContext getForm() 
  {
  	return m_clfyForm;
  }

  public void setTBCache(Cache tbCache) 
  {
  	if(tbCache == null)
  	{
  		throw new AbortException("xmlNodeProcessor: tbCache is null.");
  	}

  	m_tbCache = tbCache;
  }

  public Cache getTBCache() 
  {
  	return m_tbCache;
  }


  public Session getSession() 
  {
  	return m_session;
  }

  public void release() 
	{
  }

  public void setGenSchema(boolean genSchema) 
  {
     m_genSchema = genSchema;
  }

  public boolean getGenSchema() 
  {
     return m_genSchema;
  }

  public void setDataStaticStatus(boolean st) 
  {
     m_staticData = st;
  }

  public boolean isAllDataStatic() 
  {
     return m_staticData;
  }

  public void setDataOption(String option) 
  {
     m_dataOption = option;
  }

  public String getDataOption() 
  {
     return m_dataOption;
  }


  public void setJsObjOutput(boolean jsobj) 
  {
     m_jsObj = jsobj;
  }

  public boolean isJsObjOutput() 
  {
     return m_jsObj;
  }
  
  
  public Vector getDataObject(Node node) throws Exception
  {
  	return null;
  }

  /**
   *  Sets the application bean; a LoadBean is kept as the main load bean instead.
   *
   * @param  appBean
   */
  public void setAppBean(Object appBean) 
  {
  	// A null bean is ignored and leaves any earlier bean in place.
  	if (appBean == null)
    	return;

  	// validateNode relies on this split: a LoadBean counts as the load bean source, not the app
  	// bean.
  	if(appBean instanceof LoadBean)
  	{
    	setLB((LoadBean)appBean);
  	}
  	else
  	{
    	m_appBean = appBean;
  	}
  }

  public Object getAppBean() 
  {
  	return m_appBean;
  }

  public void setCdoManager(SDKCdoManagerImpl cmgr) 
  {
  	m_cdoMgr = cmgr;
  }

  public SDKCdoManagerImpl getCdoManager() 
  {
  	return m_cdoMgr;
  }

  public void setLBAttr(String attr) 
  {
  	// Marks the node as load bean based; extractLBAttrib calls this again with the shortened name.
  	m_isLbean = true;
  	m_lbAttr = attr;
  }

  public String getLBAttr() 
  {
  	return m_lbAttr;
  }

  public void setBeanProp(String beanProp)
  {
  	m_beanProp = beanProp;
  	m_isXbean = true;
  }

  public void setDBObject(String attr) 
  {
  	m_dbObject = attr;
  }

  public String getDBObject() 
  {
  	return m_dbObject;
  }

  public void setCdoName(String cdoName) 
  {
  	m_cdoName = cdoName;
  }

  public String getCdoName() 
  {
  	return m_cdoName;
  }

  
  public void setLocaleMgr(LocaleManagerSDKImpl localeMgr)
  {
       m_localeMgr = localeMgr;
  }
  
  
  
   /** invoke a Bean's Property; returns null if the getter can't be invoked */
  public Object invokeBeanProp(Object xbean, String beanProp)
  {
    	// xbean must be non-null, because getClass runs outside the try. The getter name is "get"
    	// plus beanProp exactly as given, so "Name" calls getName(); getMethod finds only public
    	// no-argument methods. Any failure, such as a missing method or an exception thrown by the
    	// getter, yields null, which cannot be told apart from a getter that returned null.
    	Class clazz = xbean.getClass();

    	Method method = null;
      	Object result = null;

      	try
      	{
        	method = clazz.getMethod("get" + beanProp);
        	result = method.invoke(xbean);
        	return result;
      	}
      	catch (Exception e)
      	{
        	return null;
      	}
  }
  
  
  
   /**
   *  Invoke a getXxx() method of XBean object
   *
   * @param  xbean   	XBean object
   * @param  beanProp   The property name of the getXxx() method
   * @return The string representation for the result
   *  of the method invocation
   */
  public String invokeBeanPropString(Object xbean, String beanProp)
  {
    	// A null or unreadable property becomes the empty string.
    	Object o = invokeBeanProp(xbean, beanProp);
    	if (o == null)
    		return "";
    	// The exact runtime class name picks the format, so subclasses of the listed types fall
    	// through to toString. Dates and numbers use the locale manager's formats, so setLocaleMgr
    	// must be called before such a value reaches here.
    	String dataType = o.getClass().getName();
    	String retStr = "";

    //so check the data type
    	if (dataType.equals(DATETIME))
    	{
      		retStr = m_localeMgr.getShortDateFormat().format(o);
    	}
    	else if (dataType.equals(CALENDAR))
    	{
      		retStr = m_localeMgr.getShortDateFormat().format(o);
    	}
    	else if (dataType.equals(GCALENDAR))
    	{
      		GregorianCalendar gc = (GregorianCalendar) o;
      		// GregorianCalendar is formatted with Date.toString, not with the locale's date
      		// format.
      		retStr = gc.getTime().toString();
    	}
    	else if (dataType.equals(BOOLEAN))
    	{
    		Boolean boolValue = (Boolean)o;

      		if (boolValue.booleanValue())
      		{
        		retStr = "true";
      		}
      		else
      		{
        		retStr = "false";
      		}
    	}
    	else if (dataType.equals(BIGDECIMAL))
    	{
      		retStr = m_localeMgr.getDecimalFormat().format(o);
    	}
    	else if (dataType.equals(DOUBLE))
    	{
      		retStr = m_localeMgr.getDecimalFormat().format(o);
    	}
    	else if (dataType.equals(INTEGER))
    	{
      		// Integer and Long use the integer format, while BigDecimal, Double and Float use the
      		// decimal format.
      		retStr = m_localeMgr.getIntegerFormat().format(o);
    	}
    	else if (dataType.equals(LONG))
    	{
      		retStr = m_localeMgr.getIntegerFormat().format(o);
    	}
    	else if (dataType.equals(FLOAT))
    	{
      		retStr = m_localeMgr.getDecimalFormat().format(o);
    	}
    	else
    	{
      		// Any other type, such as String or Short, uses toString.
      		retStr = o.toString();
    	}

    	return retStr;
  	}


	 /** Creates CDO and new SerialzerSpec for XBeans.
   *   @param beanProp: XVO bean property
   *   @param cdoname: XVO Cdo
   *   @param dbobjname: XVO Cdo
   *   @param fieldarray: The attribute name
                                 for which the property is to be
                                 read from the interface bean.
  */
  public void processXvoBeanProp(String beanProp, String cdoname, String dbobjname, String[] fieldArray)
  {
    	processXvoBeanProp(beanProp, cdoname, dbobjname, fieldArray, true);
  }


  /** Creates CdoCol and new SerialzerSpec for XBeans.
   *   @param beanProp: XVO bean property
   *   @param cdoname: XVO Cdo
   *   @param dbobjname: XVO Cdo
   *   @param fieldarray: The attribute name
                          for which the property is to be
                          read from the interface bean.
  */
  public void processXvoArrayBeanProp(String beanProp, String cdoname, String dbobjname, String[] fieldArray)
  {
	  processXvoBeanProp(beanProp, cdoname, dbobjname, fieldArray, false);
  }



  /** Creates CDO or CdoCol and new SerialzerSpec for XBeans.
   *   @param beanProp: XVO bean property
   *   @param cdoname: XVO Cdo
   *   @param dbobjname: XVO Cdo
   *   @param fieldarray: The attribute name
                                 for which the property is to be
                                 read from the interface bean.
   *   @param isCdo: Indicate that this is a process for Cdo or CdoCol
  */
  public void processXvoBeanProp(String beanProp, String cdoname, String dbobjname, 
                   String[] fieldArray, boolean isCdo)
  {
    	// The property is read from m_appBean, so setAppBean must first have been given a bean
    	// that is not a LoadBean.
    	Object xvo = invokeBeanProp(m_appBean, beanProp);
    	
    	
    	// Only the collection path checks the shape of the value; on the single path, the Xvo cast
    	// in processXvo is the only check.
    	if (!isCdo && !xvo.getClass().isArray())
    	     throw new AbortException("get"+beanProp+"() doesn't return array object.");
    
    	
    	processXvo(xvo, cdoname, dbobjname, fieldArray, isCdo);
  }
  
  
  public void processXvo(Object xvo, String cdoname, String dbobjname, 
                   String[] fieldArray, boolean isCdo)
  {
    	
    	
    	// m_cdoMgr must be a CdoManager, and the inherited serializer spec must be a
    	// SerializerSpec, or these casts fail.
    	CdoManager clfyCdoMgr = (CdoManager)m_cdoMgr;

    	SerializerSpec ser = (SerializerSpec)getSerializerSpec();

    	
    	
    	if (isCdo)
    	{
    	   // For UIF requests, the raw Xvo is registered under m_cdoName with an empty db object
    	   // name, and the spec also receives the session and form; cdoname and dbobjname are
    	   // unused on this path.
    	   if (isUIFRequest())
   	   {
   		   Xvo theXvo = (Xvo) xvo;
      	        
                    ser.addSerializerSpec(m_cdoName, "", theXvo, fieldArray);
      	    
                    ser.setSession(m_session);
  	            ser.setForm(m_clfyForm);
    	    }
    	    else
    	    {
      		// Otherwise, an existing CDO with this name is reused or a new one is created, filled
      		// from the Xvo using the session, and registered under cdoname and dbobjname.
      		Cdo xvoCdo = clfyCdoMgr.getCdoByName(cdoname);

                if ( xvoCdo == null ) 
                    xvoCdo = clfyCdoMgr.createCdo( cdoname );
      		
      		xvoCdo.copyFromXvo(m_session, (Xvo) xvo);
      		ser.addSerializerSpec(cdoname, dbobjname, xvoCdo, fieldArray);
    	    }
    	 }
    	 else //process as CdoCol
    	 {
    	    // Same split as above for arrays: UIF requests register the Xvo array directly, while
    	    // other requests fill a named CdoCol.
    	    if (isUIFRequest())
   	    {
      		Xvo[] xvoArr = (Xvo[]) xvo;
      		ser.addColSerializerSpec(m_cdoName, "", xvoArr, fieldArray);
      	    
                ser.setSession(m_session);
      		ser.setForm(m_clfyForm);
    	     }
    	     else 
    	     {
                CdoCol xvoCdoCol = clfyCdoMgr.getCdoColByName(cdoname);
                
                if ( xvoCdoCol == null ) 
                    xvoCdoCol = clfyCdoMgr.createCdoCol( cdoname );
                
      		xvoCdoCol.copyFromXvoArray(m_session, (Xvo[]) xvo);
      		ser.addColSerializerSpec(cdoname, dbobjname, xvoCdoCol, fieldArray);
    	   }
    	}
  }
  

  /**
     * concatenates String[] values into string
     * @param fieldArray
     * @return comma separated values, or null for a null or empty array
     */
     String fieldArray2String(String[] fieldArray)
    {
        // Example: {"a","b","c"} gives "a,b,c". Leading empty elements vanish because the
        // accumulator is still empty, so {"","b"} gives "b".
        if(fieldArray == null || fieldArray.length == 0)
          return null;

        int len = fieldArray.length;
        String fldNameStr = "";

        for(int i = 0; i < len; i++)
        {
          if(fldNameStr.equals(""))
            fldNameStr = fieldArray[i];
          else
            fldNameStr = fldNameStr + "," + fieldArray[i];
        }

        return fldNameStr;
    }
     
  	// resolves a dotted load bean attribute path down to the load bean that holds the last attribute
    public void extractLBAttrib() throws Exception
    {
        int i=0;
        String newstr ="";

        String attrname ="";

        attrname = getLBAttr();

        // m_lb is reset on every call, so an empty attribute name leaves it equal to the main load
        // bean.
        m_lb = m_mainlb;

        if(! attrname.equals("")) {

           // A missing load bean throws unless the data option is STATIC, in which case m_lb
           // simply stays null.
           if( m_lb == null) {
               // a missing load bean is only acceptable for STATIC data
               if (!m_dataOption.equals("STATIC"))
                     throw new Exception("extractLBAttrib():loadbean is null");
               else
                   return;          
            }   


           // Example: "order.customer.name" takes attribute order from the main bean and then
           // customer from that bean, leaving m_lb at the customer bean and the name as "name".
           // Each intermediate attribute must be a LoadBean or the cast fails, and a null one
           // throws.
           while(true){

                  if(((i = attrname.indexOf("."))) != -1){

                      newstr =  attrname.substring(0,i);

                      m_lb = (LoadBean)m_lb.getAttribute(newstr);

                      if (m_lb == null)
                          throw new Exception("extractLBAttrib():lb.getAttribute("+newstr+") returns null");
                      else
                         attrname =attrname.substring(i+1);
                  }
                  else break;
            }

           // After this, getLBAttr returns only the last segment, and a repeated call would look
           // that segment up on m_mainlb.
           setLBAttr(attrname);//attrname contains the actual attribute variable name

        }
    }
  
    
   protected void validateNode()
   {

    	// Each conflicting pair throws AbortException: two bean sources, both attribute kinds, a
    	// bean property on a load bean, or a load bean attribute on an app bean.
    	if( m_mainlb != null && m_appBean != null)      	
           throw new AbortException("Both LoadBean and XBean are not null. "+
                       "Only one of them is allowed to be present.");      
      
        if( m_isLbean && m_isXbean)
           throw new AbortException("Both loadBeanAttribute and beanProp are " +
                                     "specified. Only one of them is allowed to be present.");

        if( m_mainlb != null && m_isXbean)
           throw new AbortException("beanProp shouldn't be specified for loadBean.");

        if( m_appBean != null && m_isLbean)
           throw new AbortException("loadBeanAttribute shouldn't be specified for xbean.");
   }
   
    
    
    
    /**
     * Example: "java.lang.Long" and "long" both give "Integer". Names that are not listed,
     * including the primitives short and char, fall back to "String".
     */
    public static String getDataTypeByClassName(String classname)
    {
        String typeName = "";

        if (classname.equals(INTEGER) || classname.equals(LONG) ||
           classname.equals(INT) || classname.equals(LONG1))
        {
          typeName = "Integer";
        }
        else if (classname.equals(FLOAT) || classname.equals(FLOAT1))
        {
          typeName = "Float";
        }
        else if (classname.equals(DOUBLE) || classname.equals(DOUBLE1))
        {
          typeName = "Double";
        }
        else if (classname.equals(BIGDECIMAL))
        {
          typeName = "Decimal";
        }
        else if (classname.equals(DATETIME) || classname.equals(CALENDAR) ||
                   classname.equals(GCALENDAR))
        {
          typeName = "Datetime";
        }
        else if (classname.equals(MONEY))
        {
          typeName = "Money";
        }
        else if (classname.equals(BOOLEAN) || classname.equals(BOOLEAN1))
        {
          typeName = "Integer";
        }
        else if (classname.equals(BYTE)|| classname.equals(BYTE1))
        {
          typeName = "Byte";
        }
        else if (classname.equals(CHARACTER))
        {
          typeName = "Character";
        }
        else if (classname.equals(SHORT))
        {
          typeName = "Short";
        }
        else
        {
          typeName = "String";
        }

        return typeName;
    }


	/**
	 * Differs from getDataTypeByClassName only for the Long and Boolean wrappers, which keep their
	 * own names. Everything else goes through the general mapping, so primitive long still gives
	 * "Integer".
	 */
	public static String getUifDataTypeByClassName(String className)
    {
    	String typeName = "";

    	if (className.equals(INTEGER))
        {
          typeName = "Integer";
        }
    	else if (className.equals(LONG))
    	{
    	  typeName = "Long";
    	}
    	else if (className.equals(BOOLEAN))
        {
          typeName = "Boolean";
        }

        if (typeName.equals(""))
        {
          typeName = xmlNodeProcessor.getDataTypeByClassName(className);
        }

        return typeName;
    }


}
