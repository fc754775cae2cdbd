package com.dalvatec.webframework;

import com.dalvatec.cbo.Base;
import com.dalvatec.xvobase.Xvo;

import java.lang.reflect.Method;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * <p> Title: Clarify SSO Web Beans Framework Creation and serialization of CDOCOL objects </p>
 *
 * This is the BASE class for creation and serialization of load beans.
 * If using the bean DTD you probably will need to overwrite this class.
 */
public class LoadBean2XMLBase extends xmlNodeProcessor {

  /**
   * The line seperator used for writing this classes XML output.
   */
  public String lineSeparator = "\n";
  public String m_cdoxml = "";
  public int m_startIndex = 0;
  public int m_endIndex = 0;
  public Base m_bb = null;
  public Xvo m_xvo = null;

  public static final String CDO = "CDO"; // constants for xml tags
  public static final String CDOCOL = "CDOCOL";
  public static final String FIELD = "Field";
  public static final String DATATYPE = "dataType";
  public static final String MAXLENGTH = "maxLength";
  public static final String ISDIRTY = "isDirty";
  public static final String KEY = "name"; // constants for xml attributes
  public static final String DBFIELD = "dbField";
  public static final String DBOBJECT = "dbObject";
  public static final String CURRENCY = "Currency";
  public static final String DATETIME = "Datetime";
  public static final String DECIMAL = "Decimal";
  public static final String DOUBLE = "Double";
  public static final String FLOAT = "Float";
  public static final String INTEGER = "Integer";
  public static final String STRING = "String";

  public StringBuffer serialize( Node node ) throws Exception {
    return null;
  }

  public void serialize2client( Node node ) throws Exception {
    serialize( node );
  }

  public void processSpec( Node targetNode ) throws Exception {
    //just invoke getXMLoutput()
    getXMLoutput( targetNode );
  }

  public StringBuffer getXMLoutput( Node node ) throws Exception {
    return null;
  }

  public void release() {

  }

  public Object invokeBeanProp() {
    return invokeBeanProp( m_appBean, m_beanProp );
  }

  public void processXvoBeanProp( String[] fldarr, boolean hasdot ) {
    processXvoBeanProp( m_beanProp, m_cdoName, m_dbObject, fldarr, hasdot );
  }

  /**
   * invokeMethod(Object,String)
   * invokes the specified method on the specified object
   * @param String o->object on which the method is to be invoked; methodname
   * the name of the method to be invoked
   * @return Object -> object returned from the invocation of the specified
   * method, or null if the invocation failed
   */
  public Object invokeMethod( Object o, String methodname ) {
    Class oc = o.getClass();
    Method m = null;
    Object retObj = null;
    try {
      if( oc.isArray() ) {
        throw new AbortException( "Object is an array" );
      }
      m = oc.getMethod( methodname );
      retObj = m.invoke( o );
      return retObj;

    }
    catch( Exception e ) {
      System.out.println( "Exception caught in invokeMethod():" +
                          e.getMessage() );
      return null;
    }
  }

  /**
   * extractFldList(String)
   * extract the tokens from given String separated by ","
   * @param String contains the needed fields separated by ","
   * @return Object -> a Vector containing the trimmed fields, with "objid"
   * appended if it is missing, or an empty Vector if the given String is empty
   */
  public Vector extractFldList( String fldlist ) throws Exception {
    int i = 0;
    boolean objidfound = false;
    Vector flist = new Vector();
    String newstr = "";

    try {
      if( !fldlist.equals( "" ) ) {
        while( ( i = fldlist.indexOf( "," ) ) != -1 ) {
          newstr = fldlist.substring( 0, i );
          if( !objidfound )
            if( newstr.trim().equals( "objid" ) )
              objidfound = true;
          flist.addElement( newstr.trim() );
          fldlist = fldlist.substring( i + 1 );
        }
        flist.addElement( fldlist.trim() );
        if( !objidfound )
          flist.addElement( "objid" );
      }
      return flist;
    }
    catch( Exception e ) {
      throw new Exception( "extractFldList():" + e.getMessage() );
    }

  }

  public static String getDataTypeById( int typeid ) {
    String typeName = "";
    switch (typeid) {
      case 7:
        typeName = CURRENCY;
        break;
      case 6:
        typeName = DATETIME;
        break;
      case 8:
        typeName = DECIMAL;
        break;
      case 4:
        typeName = DOUBLE;
        break;
      case 3:
        typeName = FLOAT;
        break;
      case 2:
        typeName = INTEGER;
        break;
      case 5:
        typeName = STRING;
        break;
      default: {
        break;
      }
    }
    return typeName;
  }

}
