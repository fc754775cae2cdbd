package com.dalvatec.webframework;

import com.mellano.crm.uif.CrmBackendAdapter;
import com.mellano.uif.common.datatype.Xdo;
import com.mellano.uif.common.datatype.XdoFactory;
import com.dalvatec.cbo.Session;

import java.util.Enumeration;
import java.util.Hashtable;

/**
    This class is for defining and carring some info which will be used for
   some specified message display with JSP page.
    It mainly takes over the bridging job between Java and JavaScript. Acting
   as a JavaBean, it carries all info set by a worker class in Java, and
   takes ready for any encapsulation in JavaScript which your JSP can use
   freely to implement what you want.

    From aspect code view,just be simply taken as a price-saving version of
   java.util.Hashtable.

*/
public class MessageBean extends com.mellano.fesdk.webframework.MessageBean implements LoadBean {


    protected Hashtable m_elements = null; // store all the data

    // Cdo xml / js string appended to the serialized message bean data.
    private String m_strCdoDataString = "";

    /**
    * General text info to be shown in an info, message or a promp to user.
    * <p>
    * It is what the user can understand.
    */
    public static final int INFO_ONLY = 0;

    public static final int INFO_PROMPT       = 1; // show a info which
    // includes Yes/No button
    public static final int ERROR             = 2; // error
    public static final int WARNING           = 3; // warning
    public static final int INFO_CONFIRM_MSG = 4;
    public static final int INFO_ALERT        =  5;

    protected int     m_nType      = INFO_ONLY;   // default type

    public static final String TITLE        = "TITLE";
    public static final String BODY         = "BODY";
    public static final String TYPE         = "TYPE";
    public static final String REFRESH_URL  = "URL";
    public static final String ERROR_INFO   = "ERRORINFO";


    protected boolean m_bPopup = false;

    private CdoCol m_msgBeanDataCdoCol = null;
    private CdoCol m_refreshCdoCol     = null;
    private CdoManager m_externCdoMgr  = null;
    private XdoFactory m_xdoFactory    = null;
    private Session m_session          = null;

    /**
    * Constructor.
    */
    public MessageBean() {
        m_elements = new Hashtable();
       //Creating the CDO's used for sending Xdo from backend.
       m_msgBeanDataCdoCol = new CdoCol("MsgBeanData");
       m_refreshCdoCol     = new CdoCol("WM_REFRESH_PARAMS");
    }


    public void release(){
    }

    /**
    * Sets the type
    * @param nType the type.
    */
    public void setType( int nType ) {
        m_nType = nType;
    }

    /**
    * Returns the type
    * @return int the type.
    */
    public int getType() {
        return m_nType;
    }

    /**
    * Sets the popup property.
    * @param isPopup a boolean. true: popup the messageBean, false otherwise.
    */
    public void setPopup( boolean isPopup ) {
        m_bPopup = isPopup;
    }

    /**
    * Gets the popup property.
    * @return a boolean. true: popup the error, false otherwise.
    */
    public boolean isPopup() {
        return m_bPopup;
    }

    /**
    * Save the title as an attribute.
    * @param strTitle the title of the messagePopup
    */
    public void setTitle ( String strTitle ) {
        setAttribute( TITLE, strTitle );
    }

    /**
    * Save the message body as an attribute.
    * @param strBody the message body.
    */
    public void setBody  ( String strBody  ) {
        setAttribute( BODY, strBody );
    }

    /**
    * Save the error info as an attribute.
    * @param strError the error info.
    */
    public void setErrorInfo( String strError ) {
        setAttribute( ERROR_INFO, strError );
    }


    /**
    * Returns a string attribute of the messagebean.
    * @param key  key of attribute.
    */
    public String getString( String key ) {
        Object s = getAttribute( key );
        if ( s == null )
            return "";
        return s.toString();
    }


    /**
    * Sets the Cdo string to be sent to the client.
    * @param CdoXml containing the cdo/cdocol xml string of form
    * "&lt;Cdo&gt;...&lt/Cdo&gt;" or
    * "&lt;CdoCol&gt;&lt;Cdo&gt;...&lt;/Cdo&gt;...&lt;/CdoCol&gt;" or
    * "&lt;Cdo&gt;...&lt/Cdo&gt;&lt;CdoCol&gt;&lt;Cdo&gt;...&lt;/Cdo&gt;..&lt;/CdoCol&gt;".
    *
    */
    public void setCdoXml(String CdoXml){
        m_strCdoDataString = CdoXml;
    }


  /**
   * Sets the Cdo String to be sent to the client.
   * @param xmlJsString containing the cdo/cdocol/cdo reference string of form
   * "&lt;Cdo&gt;... &lt/Cdo&gt;/cdo reference" or
   * "&lt;CdoCol&gt;&lt;Cdo&gt;...&lt;/Cdo&gt;...&lt;/CdoCol&gt;/cdocol reference"
   * or
   * "&lt;Cdo&gt;...&lt;/Cdo&gt;&lt;CdoCol&gt;&lt;Cdo&gt;...
   * &lt;/Cdo&gt;..&lt;/CdoCol&gt;/combination of cdo and cdocol reference".
   */
   public void setCdoDataString(String xmlJsString) {
       m_strCdoDataString = xmlJsString;

   }

   /**
     * Returns the Cdo String for client serialization, i.e. the Cdo xml
     * string that was set through <code> setCdoXml() </code> or
     * <code> setCdoDataString </code> interfaces.
     * @return The xml string which contains the client Cdo xml.
     */
    public String getCdoDataString() {
        return m_strCdoDataString;

    }

    /**
    * Returns the Cdo xml string to be sent to the client.
    *
    * @return The xml string.
    */
    public  String getCdoXml(){
        return m_strCdoDataString;
    }

    /**
    * Returns a cached attribute in a Hashtable.
    * @param key the key to retrieve the value.
    * @return a Object from the specified key.
    */
    public Object getAttribute( String key ) {
        if ( key != null && m_elements.containsKey( key ) )
            return m_elements.get( key );
        return null;
    }

    /**
    * Puts an attribute into the Hashtable; a null value removes the attribute.
    * @param key a String.
    * @param value an Object.
    * @return an Object. the previous value of the attribute indicated
    * with the key.
    */
    public Object setAttribute(String key, Object value) {
        Object oldValue = null;

        if (key != null && value == null && m_elements.containsKey(key)) {
            oldValue = m_elements.remove(key);

        } else if (value != null) {
            oldValue = m_elements.put(key, value);
        }

        return oldValue;
    }



    /**
    * Returns all attributes of the messagebean and asscociated Cdo
    * xml string and serializes it into String.
    * This method is here to serialize the js_object from java
    * object.<br><b>Note:</b><i>Internal use</i>
    */
    public String getAttJSData() {
        Enumeration keys = m_elements.keys();
        while(keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = m_elements.get( key );
            addAttr2CdoCol(key.toString(), value);
        }
        //Adding the message type attribute
        addAttr2CdoCol(TYPE, new Integer(m_nType).toString());

        StringBuffer buf = new StringBuffer( "" );
        //Adding the Cdo JS header
        buf.append(CdoSerInfo.getCdoJsHeader());
        buf.append("<script>");
        //Appending the messagebean serialized data to the final html.
        buf.append(m_msgBeanDataCdoCol.serialize2JsObj());
        //Appending the refresh params serialized data to the final html.
        buf.append(m_refreshCdoCol.serialize2JsObj());
        buf.append("</script>");

        //Appending the messagebean  cdo string if it exists.
        String strCdoXml = getCdoDataString();
        if ((strCdoXml != null) && !(strCdoXml.equals(""))) {
            buf.append(strCdoXml);
        }

        return buf.toString();
    }

    /**
     * Returns all attributes of the messagebean and asscociated Cdo
     * xml string and serializes it into String.
     * This method is here to serialize the xml from java
     * object.<br><b>Note:</b><i>Internal use</i>
     */
    public  String getAttXmlData() {
        Enumeration keys = m_elements.keys();
        while(keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = m_elements.get( key );
            addAttr2CdoCol(key.toString(), value);
        }

        //Adding the message type attribute
        addAttr2CdoCol(TYPE, new Integer(m_nType).toString());

        StringBuffer buf = new StringBuffer( "<xml Id=\"CDO\"><JSPPage>" );

        //Appending the messagebean serialized data to the final html.
        buf.append(m_msgBeanDataCdoCol.toString());
        //Appending the refresh params serialized data to the final html.
        buf.append(m_refreshCdoCol.toString());
        buf.append("</JSPPage></xml>");

        //Appending the messagebean  cdo string if it exists.
        String strCdoXml = getCdoXml();
        if ((strCdoXml != null) && !(strCdoXml.equals(""))) {
            buf.append(strCdoXml);
        }

        return buf.toString();
    }



   /**
    * This method adds the attribute of the messageBean to a CdoCol.The CdoCol
    * will later be serialized into either Java object notation or xml, based
    * on the type of message being transferred.
    * Attributes of messagebean such as REFRESH_PARAMS is a hashtable.
    * This hashtable is added to the CdoCol.
    * All other attributes are simple strings and can be added directly to
    * the CdoCol.
    * Note: This is internal method and is not exposed to users.
    **/
    private void addAttr2CdoCol(String key, Object value) {
        Hashtable htbl = null;
        Enumeration keys = null;
        Object key1 = null;
        Object o    = null;
        Cdo cdo     = null;

        //Checks if the value is refresh params, which is a hashtable.
        if ((value instanceof Hashtable) &&
            (key.equals("WM_REFRESH_PARAMS"))) {
            //Cast the Object value to a hashtable
            htbl = (Hashtable) value;
            //Prepare the Enumeration to iterate through the keys
            keys = htbl.keys();
            //Iterating through the refresh params hashtable.
            while(keys.hasMoreElements()) {
                //Get the key
                key1 = keys.nextElement();
                //get the value associted with the key
                o = htbl.get( key1 );

                //Create a Cdo in the CdoCol.
                cdo = (Cdo) m_refreshCdoCol.addNew();
                //Add the Key field to the Cdo.
                cdo.addField("KEY",htmlEncode(key1.toString()));
                //Add the Value field to the Cdo.
                cdo.addField("VALUE",htmlEncode(o.toString()));
            }


        } else {
            //create a new Cdo in the CdoCol for all other permitted attributes.
            cdo = (Cdo) m_msgBeanDataCdoCol.addNew();
            //Add the key field to the Cdo
            cdo.addField("KEY",htmlEncode(key));
            //Add the value field to the Cdo.
            cdo.addField("VALUE",htmlEncode(value.toString()));
        }
    }

    /**
    *  Replaces the XML tags characters with their coded format
    *  This is to prevent conflict with xml.
    *  @param inVal the string value.
    *  @return String the html encoded string value
    */
    private   String htmlEncode(String inVal) {
        if (inVal == null) {
            return null;
        }

        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < inVal.length(); i++) {
            char c = inVal.charAt(i);

            switch (c) {

                case '<':
                    buffer.append("&lt;");

                    break;

                case '>':
                    buffer.append("&gt;");

                    break;

                case '&':
                    buffer.append("&amp;");

                    break;

                case '\"':
                    buffer.append("&quot;");

                    break;

                default:
                    buffer.append(c);
            }
        }

        return buffer.toString();
    }




    /**
    *  This method returns a XdoFactory object
    *
    */
    private XdoFactory getXdoFactory() {
        if(m_xdoFactory == null) {
            m_xdoFactory = CrmBackendAdapter.getXdoFactory();
        }

        return m_xdoFactory;
    }



    /**
    *  This method is responsible for setting a XdoFactory object
    *
    */
    public void setXdoFactory(XdoFactory factory) {
        m_xdoFactory = factory;
    }


    /**
    * This method gets the session object
    *
    */
    private Session getSession() {
        return m_session;
    }

    /**
    *  This method sets the session object
    *
    */
    public void setSession(Session session) {
        m_session = session;
    }


  /**
  * This method returns the external CdoManager
  *
  */
    private CdoManager getExternCdoMgr() {
        return m_externCdoMgr;
    }



  /**
  * This method sets the external CdoManager
  *
  */
    public void setExternCdoMgr(CdoManager cdomgr) {
        m_externCdoMgr = cdomgr;

    }


  /**
  * This method returns a xdo representation of the external CdoManager
  * together with the messagebean data and refresh params
  *
  */
    public Xdo getXdoData() {
        Xdo xdoData = null;

        xdoData = getExternCdoMgrXdo();

        Enumeration keys = m_elements.keys();

        while(keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = m_elements.get( key );
            addAttr2CdoCol(key.toString(), value);
        }

        //Adding the message type attribute
        addAttr2CdoCol(TYPE, new Integer(m_nType).toString());


        CrmConvertObject2Xdo.addCdoCol2CdoMgrXdo(m_msgBeanDataCdoCol,"$MESSAGEBEAN",xdoData,m_session,getXdoFactory(),false);
        CrmConvertObject2Xdo.addCdoCol2CdoMgrXdo(m_refreshCdoCol,"$WMREFRESH",xdoData,m_session,getXdoFactory(),false);

        return xdoData;
    }


   /**
   * This method returns a xdo representation of the external CdoManager
   *
   */
    public Xdo getExternCdoMgrXdo() {

        if(m_externCdoMgr != null) {
             return CrmConvertObject2Xdo.convertCdoManager2Xdo(m_externCdoMgr,m_session, getXdoFactory());
        }

        return CrmConvertObject2Xdo.convertCdoManager2Xdo(null,m_session, getXdoFactory());
    }


}
