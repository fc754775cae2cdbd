package com.dalvatec.webframework;

import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.Generic;
import com.dalvatec.cbo.XBeanImpl;
import com.dalvatec.xvobase.Xvo;
import com.dalvatec.xvobase.XvoHelper;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * <p>Title: LoadBeanForXBean</p>
 * <p>Description: Implementation of LoadBean interface. Wrapper which
 * maps methods of LoadBean to the same methods of XBean. This class
 * calls the methods on the XBean instance using introspection.</p>
 *
 */

public class LoadBeanForXBean extends LoadBeanImpl {

  private XBeanImpl m_xBean = null;
  private BoContext m_boContext = null;

  /**
   * Constructor
   * @param xbean
   * @param boContext
   */
  public LoadBeanForXBean( XBeanImpl xbean, BoContext boContext ) {
    m_xBean = xbean;
    m_boContext = boContext;
  }

  /**
   * Get the attribute with the given name
   * @param attributeName
   */
  public Object getAttribute( String attributeName ) {
    Object retObj = null;
    String attrName = attributeName;
    try {
      Method getter = null;
      try {
        // Try get method
        getter = m_xBean.getClass().getMethod( "get" + attrName, null );
      }
      catch( NoSuchMethodException ex ) {
        try {
          getter = m_xBean.getClass().getMethod( "is" + attrName, null );
        }
        catch( NoSuchMethodException ex2 ) {
          //Try interface method name
          getter = m_xBean.getClass().getMethod( attrName, null );
        }
      }
      // Lookup order is get<Name>, then is<Name>, then the bare name, so the name must be given in
      // the case used in the method name (e.g. "Name" finds getName).
      retObj = getter.invoke( m_xBean, null );
      if( retObj instanceof Xvo[] ) {
        //If this is Xvo array then convert into a Generic bo
        Xvo[] vos = (Xvo[]) retObj;
        int nVos = vos.length;
        // An empty array yields null rather than an empty Generic, because the Generic's DB name
        // is taken from the first element.
        if( nVos == 0 ) {
          return null;
        }
        // Every element is added to one Generic named after vos[0].
        Generic bo = m_boContext.createGenericBO( XvoHelper.
            getXvoDBName( vos[0] ) );
        for( int i = 0; i < nVos; i++ ) {
          Xvo vo = vos[i];
          bo.addVo( vo );
        }
        retObj = bo;
      }
      // If this is a single Xvo then convert into a Generic also
      else if( retObj != null &&
              Class.forName( "com.dalvatec.xvobase.Xvo" ).isAssignableFrom(
          retObj.getClass() ) ) {
        // A single Xvo is also returned wrapped in a one-element Generic, so callers get a Generic
        // for either shape.
        Xvo vo = (Xvo) retObj;
        Generic bo = m_boContext.createGenericBO(
            XvoHelper.getXvoDBName( vo ) );
        bo.addVo( vo );
        retObj = bo;
      }
      return retObj;
    }
    catch( NoSuchMethodException e1 ) {
      // Only reached when all three lookups fail.
      throw new CboError( "LoadBeanForXBean.getAttribute", -1,
                          " Attribute not found: " + attrName +
                          " in XBean:" + m_xBean.getClass().getName() );
    }
    catch( Exception e2 ) {
      // Any exception the getter itself throws also ends here, reported only by its toString().
      throw new CboError( "LoadBeanForXBean.getAttribute", -1,
                          " Unexpected exception: " + e2.toString() );
    }
  }

  /**
   * Release resources
   */
  public void release() {
    //Do nothing
    return;
  }

  /**
   * Not applicable for an XBean
   */
  public FormContext getFormContext() {
    // throwError always throws, so the return below is only there to compile.
    throwError( "getFormContext" );
    return null;
  }

  /**
   * Not applicable for an XBean
   * @param key
   */
  public String getParameter( String key ) {
    throwError( "getParameter" );
    return null;
  }

  /**
   * Not applicable for an XBean
   * @param key
   */
  public String getString( String key ) {
    throwError( "getString" );
    return null;
  }

  /**
   * Not applicable for an XBean
   */
  public Hashtable getAttributes() {
    throwError( "getAttributes" );
    return null;
  }

  /**
   * Not applicable for an XBean
   * @param key
   * @param value
   */
  public Object setAttribute( String key, Object value ) {
    throwError( "setAttribute" );
    return null;
  }

  /**
   * Not applicable for an XBean
   * @param newFormContext
   */
  public void setFormContext( FormContext newFormContext ) {
    throwError( "setFormContext" );
    return;
  }

  /**
   * Throw an error
   * @param source
   */
  private void throwError( String source ) {
    // CboError must be unchecked, since this method declares no throws clause.
    throw new CboError( "LoadBeanForXBean", -1,
                        "LoadBeanForXBean." + source + " called for XBean:" +
                        m_xBean.getClass().getName() );
  }
}
