/*
 * Reads a CDOBO or CDOCOL spec element and its nested BOField elements into this object's fields,
 * then decides whether and how the selected business object is serialized for the client.
 * processSpec runs processNode first, copies the collected field names to an array, calls
 * validateNode, and then branches on whether a bean is in use and on the STATIC or DYNAMIC data
 * option. Depending on the branch, the data becomes XML text through serialize2Xml, is wrapped in
 * a CdoBoEx or CdoColBoEx and registered on the shared SerializerSpec, or goes to the Xvo handlers
 * after appendViewSchema adds the table's view map to that SerializerSpec. Much of the state it
 * reads, such as the data option, load beans and cache, comes from LoadBean2XMLBase.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cachable;
import com.dalvatec.cbo.Base;
import com.dalvatec.cbo.DdField;
import com.dalvatec.cbo.DdTable;
import com.dalvatec.cbo.Generic;
import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;
import com.dalvatec.xvobase.Xvo;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
    BO2XMLProcessor extracts the attributes from the spec transformation
    file, locates the specified BO object, and FAObjects and serialize all
    the data into XML .
    
    The transformation <CDOBO> set up the object. Optional parameters are:
    dbObject - the Database table name for the Bo's that do not have an associated
    CDO object to contain their name. Important for fields and schema.
    
    dbField -  list of database fields as a list of comma separated values
    that is used to limit what database columns will be serialized out into the XML
    to the client. Helps reduce data transfer to the client.
    
    LoadBeanAttribute - can be a CDO BO  or a CDO FAArray that is being rendered to XML 
    
 */
public class BO2XMLProcessor extends LoadBean2XMLBase
{
    protected Generic m_genBo = null;
    /**
     * XML produced by serialize2Xml, appended to the SerializerSpec in setupSerializerSpec.
     */
    protected StringBuffer m_strbuf= null;
    /**
     * Turned on by flexibleAttribute="true" and never turned back off by processNode.
     */
    protected boolean m_flexAttribute = false;
    /**
     * Comma-joined dbField values in document order, e.g. "title,status"; empty means no field
     * limit is passed on.
     */
    protected String m_fldNameList = "";
    /**
     * Array copy of m_fieldNameArray made in processSpec; stays null when no BOField gave a
     * dbField.
     */
    protected String[]  m_fieldNameArr = null;
    protected String m_faStatus = "";
    /**
     * ValidateLoadBeanAttribute value; anything other than "true" in any case turns a missing
     * dbObject and attribute into a silent return instead of an error.
     */
    protected String m_validateLBAttr = "true";
    /**
     * Set by a CDOBO element; selects CdoBoEx over CdoColBoEx and CDO output in BoSerializer.
     */
    protected boolean m_cdo = false;
    protected boolean m_cdocol = false;
    protected TraceComponent m_TraceComp;
    /**
     * Keeps each dbField whole, since a name containing a comma could not be recovered from
     * m_fldNameList.
     */
    protected ArrayList m_fieldNameArray = new ArrayList();
    public BO2XMLProcessor()
    {
        // getClass gives the runtime class, so a subclass registers its own trace component.
        m_TraceComp = Trace.register(getClass());
    }
    
   
    @Override
    public  void processSpec(Node node)
    throws Exception
    {
        //  1. process node and extract parms, cdo name, bo, bo-field list
        //  2. put in serialization parm class object and exit
        
        boolean isXvo = false;
        try
        {
            // Fills the fields from the whole spec subtree; it must precede the array copy and
            // validateNode, which read what it collected.
            processNode(node);
            // move arraylist to a field name String[] for passing into the SerializerSpec
            int len = m_fieldNameArray.size();
            if ( len > 0 )
            {
                m_fieldNameArr = new String[len];
                for( int i=0; i < len; i++ )
                    m_fieldNameArr[i] = m_fieldNameArray.get(i).toString();
            }
            
            validateNode();
            // For a non-bean spec, STATIC runs only without a LoadBeanAttribute and DYNAMIC only
            // with one; any other option value runs either way.
            if (!m_isXbean)  // not a bean, therefore do all processing
            {
                //if stype = url only process static
                if( m_dataOption.equals("STATIC") && !(getLBAttr().equals("")))
                {
                    return;
                }
                
                //if stype is not url only process dynamic
                
                if( m_dataOption.equals("DYNAMIC") && (getLBAttr().equals("")))
                {
                    return;
                }
                extractLBAttrib();

                Object lbatt = null;
                // resolve LoadBean and LoadBeanAttribute names
                if (!getLBAttr().equals(""))
                {
                    // A Base becomes m_bb for setupSerializerSpec; an Xvo is handled completely
                    // here after its view map is appended; any other type is left as is.
                    lbatt = m_lb.getAttribute(getLBAttr());
                    if (lbatt != null)
                    {
                        if (lbatt instanceof Base)
                            m_bb = (Base)lbatt;
                        else if (lbatt instanceof Xvo)
                        {
                            //  go process this and return
                            isXvo = true;
                            appendViewSchema();
                            processXvo(lbatt, m_cdoName, m_dbObject, m_fieldNameArr, m_cdo);
                        }
                    }
                }
                
                // With no dbObject and no attribute value there is nothing to serialize: with
                // validation on this is an error, otherwise the spec is dropped without output.
                if (getDBObject().equals("")  && lbatt == null)
                {
                    if( m_validateLBAttr.equalsIgnoreCase("true") )
                    { 
                         throw new AbortException("Error: dbObject (table name)is empty.");
                    } 
                    else
                    {
                        return;
                    }
                }
                
                // The Xvo has already been passed to processXvo, so the serializer spec is not set
                // up a second time.
                if ( !isXvo )
                    setupSerializerSpec();
            }
            else  // a bean, must exclude static or dynamic
            {
                // Bean branch: STATIC with a beanProp is skipped, and STATIC without one is
                // serialized directly.
                if( m_dataOption.equals("STATIC")) 
                { 
                    if (m_beanProp != null && (!(m_beanProp).equals("")))
                    {
                        // bypass, do not execute
                        return;
                    }
                    setupSerializerSpec(); // for static you must process specifically here
                } 
                else if (!m_dataOption.equals("DYNAMIC")) 
                {
                    // process normally
                    if (m_beanProp != null && (!(m_beanProp).equals("") ))
                    {
                        // A null property result falls back to normal BO serialization; any other
                        // result goes, after the view map, to processXvoBeanProp with m_cdo as the
                        // CDO flag.
                        Object ret = invokeBeanProp(m_appBean, m_beanProp );
                        if ( ret == null )
                        {
                            setupSerializerSpec();
                        }
                        else
                        {
                            appendViewSchema();
                            
                            if (m_cdo)
                                processXvoBeanProp(m_fieldNameArr, true);
                            else
                                processXvoBeanProp(m_fieldNameArr, false);
                        }
                    }
                    else
                        setupSerializerSpec();
                }
                else 
                {
                    // if dynamic, process only if executed from within the appbean 
                    // must have beanProp attribute here, too
                    if (m_beanProp != null && (!(m_beanProp).equals("") ))
                    {
                        // DYNAMIC in a bean runs only through beanProp; without one nothing is
                        // produced.
                        Object ret = invokeBeanProp(m_appBean, m_beanProp );
                        if ( ret == null )
                        {
                            setupSerializerSpec();
                        }
                        else
                        {
                            appendViewSchema();
                            
                            if (m_cdo)
                                processXvoBeanProp(m_fieldNameArr, true);
                            else
                                processXvoBeanProp(m_fieldNameArr, false);
                        }
                    }
                }
            }
            return;
        }
        catch(Exception e)
        {
            // A "skip" message ends processing quietly; any other failure is rethrown as a plain
            // Exception carrying only the prefixed message.
            if ("skip".equals(e.getMessage()) )
                return;
            throw new Exception("processSpec():" + e.getMessage());
        }
    }

    /**
     * Registers the current BO with the SerializerSpec, as finished XML text when the output is
     * not a JS object, otherwise as a CdoBoEx (m_cdo) or CdoColBoEx wrapper given the cache,
     * schema, table name, form and session it needs.
     */
    protected void setupSerializerSpec()
    {
        SerializerSpec ser = (SerializerSpec) getSerializerSpec();
        if (!isJsObjOutput())
        {
            serialize2Xml();
            ser.appendAddnlStrbuf(m_strbuf);
        }
        else
        {
            if (m_cdo)
            {
                // Skipped only for a UIF request whose BO exists but holds no rows; a UIF request
                // with no BO gets a new generic BO for m_dbObject with one row from addNew, and
                // non-UIF requests always proceed.
                if ( !isUIFRequest() || m_bb == null || m_bb.getCount() != 0)
                {
                    if (isUIFRequest() && m_bb == null){
                        m_bb = m_clfyForm.createGenericBO(m_dbObject);
                        m_bb.addNew();
                    }
                    
                    CdoBoEx boex = new CdoBoEx(m_cdoName, m_bb);
                    boex.setCache(m_tbCache);
                    boex.setGenSchema(m_genSchema);
                    boex.setDbObjectName(m_dbObject);
                    boex.setForm(m_clfyForm);
                    boex.setSession(m_session);
             
                    if (!m_fldNameList.equals(""))
                        boex.setFieldNameList(m_fldNameList);

                    // Flexible attributes become a child collection named "fa" filtered by
                    // m_faStatus, built by the UIF variant for UIF requests.
                    if (m_flexAttribute)
                    {
                        if (isUIFRequest())
                            boex.createChildCdoColFAForUIF("fa",m_faStatus);
                        else
                            boex.createChildCdoColFA("fa",m_faStatus);
                    }

                    // The CDO manager copies from the wrapper under m_cdoName before it is
                    // registered.
                    if(m_cdoMgr != null )
                        m_cdoMgr.copyFromObj(boex, m_cdoName);
                    ser.addSerializerSpec(m_cdoName, m_dbObject, boex, m_fieldNameArr);
                    ser.setSession(m_session);
                    ser.setForm(m_clfyForm);
                }
            }
            else
            {
                CdoColBoEx boex = new CdoColBoEx(m_cdoName, m_bb);
                boex.setCache(m_tbCache);
                if (!m_fldNameList.equals(""))
                    boex.setFieldNameList(m_fldNameList);
                boex.setGenSchema(m_genSchema);
                boex.setDbObjectName(m_dbObject);
                boex.setForm(m_clfyForm);
                boex.setSession(m_session);

                // Zero or negative indices mean no range, so only positive values are set;
                // serialize2Xml follows the same rule.
                if( m_startIndex > 0 )
                    boex.setStartIndex(m_startIndex);
                if( m_endIndex > 0 )
                    boex.setEndIndex(m_endIndex);
                if(m_cdoMgr != null )
                    m_cdoMgr.copyFromObj(boex, m_cdoName);
                ser.addColSerializerSpec(m_cdoName, m_dbObject, boex, m_fieldNameArr);
                ser.setSession(m_session);
                ser.setForm(m_clfyForm);
            }
        }
    }
    @Override
    public void release()
    {
    }
    /**
     * Configures a BoSerializer from the collected fields and stores its client output in
     * m_strbuf; optional settings such as the field list, FA status and index range are set only
     * when given.
     */
    protected void serialize2Xml()
    {
        BoSerializer serializer = new BoSerializer(null);
        serializer.setTBCache(m_tbCache);
        serializer.setBO(m_bb);
        serializer.setTableName(m_dbObject);
        serializer.setGenSchema(m_genSchema);
        serializer.setDataOption(m_dataOption);
        if (m_cdo)
            serializer.isOutputCdo(true);

        serializer.setFormContext(m_clfyForm);  // needed if formtype specified
        if (!m_fldNameList.equals(""))
            serializer.setFieldsDescriptor(m_fldNameList);

        serializer.setFlexibleAttribute(m_flexAttribute);
        if (m_faStatus != null && (!(m_faStatus.equals(""))))
            serializer.setFAStatus(m_faStatus);

        if(m_startIndex > 0 )
            serializer.setStartIndex(m_startIndex);
        if(m_endIndex > 0)
            serializer.setEndIndex(m_endIndex);
        m_strbuf = serializer.serialize2Client( m_cdoName, m_session);
    }
    /**
     * Recursive walk over the spec subtree; each element's attributes update this object's fields,
     * so later values overwrite earlier ones, except dbField, which accumulates. Non-element nodes
     * such as text are ignored.
     */
    public void processNode( Node node )   
    {
        String bokey = "";
        String fieldname = "";
        String nodename = "";
        String nodevalue = "";
        String elementname = "";
        DdTable Table = null;
        DdField Field = null;
        
        try
        {
                if (node.getNodeType() != Node.ELEMENT_NODE)
                   return;
                elementname = node.getNodeName();
                
                // always CDOBO attributes
                if (elementname.equals("CDOBO"))
                {
                    m_cdo = true;
                }
                else if (elementname.equals("CDOCOL"))
                {
                    m_cdocol = true;
                }
                
                NamedNodeMap attributes=node.getAttributes();
                // Only LoadBeanAttribute is matched case-insensitively; other names must match
                // exactly, dbField counts only on BOField, and name only on CDOBO or CDOCOL.
                // LBStartIndex and LBEndIndex hold a LoadBean path, not a number.
                for(int i=0;i < attributes.getLength();i++)
                {
                        Node current=attributes.item(i); // get Attribute Node
                        nodename = current.getNodeName();   // get Attribute Name
                        nodevalue = current.getNodeValue(); // get Attribute Value
                        
                        //  Find important fields
                        if (nodename.equalsIgnoreCase( "LoadBeanAttribute"))
                            setLBAttr(nodevalue);
                        else if (nodename.equals("dbField") && elementname.equals("BOField") )
                        {
                            fieldname = nodevalue;
                            if (m_fldNameList.equals(""))
                                m_fldNameList = fieldname;
                            else
                                    m_fldNameList = m_fldNameList + "," + fieldname;
                            //  must use an arraylist to support strings with commas
                            m_fieldNameArray.add(fieldname);
                        }
                        else if ( nodename.equals("dbObject"))
                            setDBObject(nodevalue);
                        else if (nodename.equals("name") &&
                            (elementname.equals("CDOBO") || elementname.equals("CDOCOL")))
                            setCdoName(nodevalue);
                        else if ( nodename.equals("ValidateLoadBeanAttribute"))
                            m_validateLBAttr = nodevalue;
                        else if ( nodename.equals("flexibleAttribute") )
                        {
                            if ( nodevalue.equals("true") )
                                m_flexAttribute = true;
                        }
                        else if ( nodename.equals("faStatus"))
                            m_faStatus = nodevalue;
                        else if ( nodename.equals("LBStartIndex") )
                            extractIndex("start", nodevalue);
                        else if ( nodename.equals("LBEndIndex") )
                            extractIndex("end", nodevalue);
                        else if (nodename.equals("beanProp"))
                            setBeanProp(nodevalue);
                }
                
                // Get child nodes as well
                NodeList children = node.getChildNodes();
                if (children != null) 
                {
                    for(int i=0; i<children.getLength();i++)
                    {
                        processNode(children.item(i));
                    }
                }
                return;
         } 
        catch(Exception e)
        {
            // Any failure, including a bad index in extractIndex, surfaces as AbortException with
            // the original message; nested levels wrap it again with the same text.
            throw new AbortException(e.getMessage());
        }
    }
    
    /**
     * Resolves a dotted path from m_mainlb to an integer index: for "paging.start" the loop takes
     * "paging" as a nested LoadBean and leaves "start", whose value's text is parsed, so a value
     * of 20 gives 20. tp "start" sets m_startIndex and any other tp sets m_endIndex; nothing
     * changes when m_mainlb is null or the path is empty, and a non-numeric value throws
     * NumberFormatException.
     */
    public void extractIndex(String tp, String attrname)
    {
        int i = 0;
        String newstr = "";
        LoadBean lb = null;
        Integer tempi = null;
        if(m_mainlb == null)
            return;
        lb =  m_mainlb;
        if(!attrname.equals("")) 
        {
            while ((i = attrname.indexOf("."))   != -1) 
            {
                newstr = attrname.substring(0, i);
                lb = (LoadBean)lb.getAttribute(newstr);
                attrname = attrname.substring(i+1);
            }
            // The leftover is the real attribute name
            tempi = new Integer(lb.getAttribute(attrname).toString());
            if (tp.equalsIgnoreCase("start"))
                m_startIndex = tempi;
            else
                m_endIndex = tempi;
        }
    }
    
    /**
     * Fetches the TBCachable for m_dbObject, through m_tbCache when there is one and by a direct
     * build otherwise, and appends its view map to the SerializerSpec. Nothing happens without a
     * dbObject, build errors become AbortException, and a null or empty view map adds nothing.
     */
    protected void appendViewSchema()
    {
            if (m_dbObject == null || m_dbObject.equals(""))
                return;
            
            try
            {
                if( m_tbCache != null )
                    {
                        m_tbCachable = (TBCachable)m_tbCache.getCacheObject(m_dbObject,
                            new tbCachableFactory()
                            {
                                @Override
                                public Cachable build(String dbobj) throws Exception
                                {
                                    // Builds with this processor's session and form.
                                    return buildTBCache(dbobj, BO2XMLProcessor.this.m_session, BO2XMLProcessor.this.m_clfyForm);
                                };
                            });

                    }
                else{
                    tbCachableFactory tbFactory = new tbCachableFactory();
                    m_tbCachable = (TBCachable)(tbFactory.buildTBCache(m_dbObject, m_session, m_clfyForm));
                }
            }
            catch( Exception e )
            {
                throw new AbortException(e.getMessage());
            }
            String misc = null;
            // Uses the same isJsObjOutput test as setupSerializerSpec, so the view map's format
            // matches the data output.
            if (isJsObjOutput())
                misc = m_tbCachable.getViewMapJsObj();
            else
                misc = m_tbCachable.getViewMap();
            
            if (misc != null && (!(misc.equals(""))))
            {
                SerializerSpec ser = (SerializerSpec) getSerializerSpec();
                ser.appendAddnlStrbuf(new StringBuffer(misc));
            }
            return;
    }
}
