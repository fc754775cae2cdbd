/*
 * Turns a CDO element of an XML page definition into a data object ready for serialization.
 * serializeNode does the shared work: it reads the element's attributes, records each Field child
 * in three parallel lists, decides from the data option whether to go on, and resolves attr from a
 * load-bean attribute or an app-bean property, falling back to an empty Cdo or CdoCol. processSpec
 * then registers attr with the form's SerializerSpec, while getXMLoutput serializes it straight
 * into m_cdoxml. Both run serializeNode first and stop when it returns false, and attr, m_bCdo and
 * the field lists stay on the instance between calls.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.CrmAppMode;
import com.mellano.fesdk.webframework.ISDKCdo;
import com.mellano.fesdk.webframework.SDKCdoColBase;
import com.dalvatec.cbo.Base;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CDO2XMLProcessor extends xmlNodeProcessor
{

	/**
	 * Last result of getXMLoutput; null until that method serializes something.
	 */
	public StringBuffer m_cdoxml;
	
	protected Cdo m_cdo = null;  
    protected CdoCol m_cdoCol = null;   	
    protected ICdoSerializable m_cdoSerializable = null;
    
    /**
     * True for a single object (element CDOCdo), false for a collection; getLBObject and
     * getXBObject flip it to match the object actually found.
     */
    protected boolean m_bCdo = false;
    /**
     * Becomes true only for a pathInfo attribute equal to exactly "true"; nothing in this class
     * sets it back to false.
     */
    protected boolean m_pathInfo = false;
    
    /**
     * Parallel lists with one entry per Field child in document order, all null until the first
     * field is added.
     */
    protected ArrayList m_fieldNameList = null;
    protected ArrayList m_fieldTypeList = null;
    protected ArrayList m_fieldLengthList = null;

    /**
     * Data object resolved by serializeNode and handed on to the serializers.
     */
    protected Object attr = null;
	
	public CDO2XMLProcessor()
	{
	}
	
	public void release()
	{
	}
	
	 public void processSpec(Node node) throws Exception
	 {
	 	// False means the data option rules out serializing here, so nothing is registered.
	 	boolean findData = serializeNode(node);
	 	
	 	if (!findData)
	 		return;
        StringBuffer fnamelist = null;
        String[] fldNameArr = null;
        // Builds both a comma-joined string and an array of field names, e.g. fields a, b, c give
        // "a,b,c" and {"a","b","c"}; with no fields both stay null.
        if (m_fieldNameList != null)
        {
        	int fcount = m_fieldNameList.size();
        	fldNameArr = new String[fcount];
        	fnamelist = new StringBuffer();
            for (int i = 0; i < fcount; i++)
            {
                String fname = (m_fieldNameList.get(i)).toString ();
                fnamelist.append(fname);
                if (i != (fcount - 1)) {
                    fnamelist.append(",");
                }
                fldNameArr[i] = fname;
            }
        }
         if (m_cdoMgr != null)
            m_cdoMgr.copyFromObj(attr, getCdoName());
       SerializerSpec ser = (SerializerSpec)getSerializerSpec();
         ser.setSession(m_session);
         ser.setForm(m_clfyForm);
        if (m_bCdo)
        {
            // In UIF mode a Base object is wrapped in a CdoBoEx set up with cache, schema flag,
            // database object, form and session; any other object is registered as it is, with an
            // empty database object name.
            if (CrmAppMode.isUifMode() && (attr instanceof Base))
            {
                CdoBoEx boex = new CdoBoEx(m_cdoName, (Base) attr);
                boex.setCache(m_tbCache);
                // fnamelist is non-null exactly when m_fieldNameList is, so this guard keeps
                // toString from being called on null.
                if (m_fieldNameList != null) {
                    boex.setFieldNameList( fnamelist.toString() );
                }
                boex.setGenSchema(m_genSchema);
                boex.setDbObjectName(m_dbObject);
                boex.setForm(m_clfyForm);
                boex.setSession(m_session);
                ser.addSerializerSpec(m_cdoName, m_dbObject, boex, fldNameArr);
            }
            else
            {
               	ser.addSerializerSpec(getCdoName(), "", attr, fldNameArr, 0, true, m_pathInfo);
            }
        }
        else 
        {
            if (CrmAppMode.isUifMode() && (attr instanceof Base))
            {
                CdoColBoEx boex = new CdoColBoEx(m_cdoName, (Base) attr);
                boex.setCache(m_tbCache);
                if (m_fieldNameList != null)
                {
                    boex.setFieldNameList(fnamelist.toString());
                }
                boex.setGenSchema(m_genSchema);
                boex.setDbObjectName(m_dbObject);
                boex.setForm(m_clfyForm);
                boex.setSession(m_session);
                ser.addColSerializerSpec(m_cdoName, m_dbObject, boex, fldNameArr);
            }
            else
            {
            	ser.addColSerializerSpec(getCdoName(), "", attr, fldNameArr, true, m_pathInfo);
            }
        }
	}

	public  StringBuffer getXMLoutput(Node node) throws Exception 
	{
	 	boolean findData = serializeNode(node);
	 	// Returns null, not an empty buffer, when serializeNode declines.
	 	if (!findData)
	 		return null;
        GlobalSerializerFactory gFactory = new GlobalSerializerFactory();
        // The factory picks the serializer from the runtime type of attr.
        CdoSerializerBase serializer = gFactory.getSerializerInstance(attr);
        if (m_pathInfo)
            serializer.setPathInfo(true);

        serializer.setName(getCdoName());
        serializer.setClfySession(getSession());
        
        String[] fldNameArr = null;
        if (m_fieldNameList != null)
        {
            int fcount = m_fieldNameList.size();
            StringBuffer fnamelist = new StringBuffer();
            for (int i = 0; i < fcount; i++)
            {
                String fname = (m_fieldNameList.get(i)).toString ();
                fnamelist.append(fname);
                if (i != (fcount - 1)) {
                    fnamelist.append(",");
                }
            }
            serializer.setFieldNameList(fnamelist.toString());
        }
        m_cdoxml = serializer.serialize2Client();
        
        return m_cdoxml;
	}
	
	/*
	 *  Initialize node tree
	 */
	public boolean serializeNode(Node node) throws Exception
	{
		boolean bGotLBAttr = false;
		boolean bGotName = false;
        
		// Non-element nodes skip all work and return true, leaving attr as it was.
		if (node.getNodeType() == Node.ELEMENT_NODE)
		{
			String elementname = node.getNodeName();
			
			// Any element name other than CDOCdo is treated as a collection.
			m_bCdo = elementname.equals("CDOCdo");

			NamedNodeMap attributes = node.getAttributes();
			for(int i=0; i<attributes.getLength(); i++)
			{
				Node current = attributes.item(i);
				String nodename = current.getNodeName();
				String nodevalue = current.getNodeValue();
				// loadBeanAttribute, name and pathInfo match case-insensitively, while beanProp
				// must match exactly.
				if (nodename.equalsIgnoreCase("loadBeanAttribute"))
				{
					setLBAttr(nodevalue);
					bGotLBAttr = true;
				}
				else if (nodename.equalsIgnoreCase("name"))
				{
					setCdoName(nodevalue);
					bGotName = true;
				}
				else if (nodename.equalsIgnoreCase("pathInfo"))
				{
					if (nodevalue.equals("true"))
						m_pathInfo = true;
				}
				else if (nodename.equals("beanProp"))
                {
                    setBeanProp(nodevalue);
                }
			}
			validateNode();
			NodeList children = node.getChildNodes();
			
			if (children != null)
			{
				// Field children are gathered before the name check, so a missing name fails only
				// after the fields were added.
				for(int i=0; i<children.getLength(); i++)
				{
					processFieldNode(children.item(i));
				}
			}
			if (!bGotName)
			{
				throw new Exception("CDO processor: name must be specified.");
			}
            // The data source is the load-bean attribute, or the bean property for Xbean pages.
            // STATIC with a source, or DYNAMIC without one, returns false before any object is
            // fetched; e.g. DYNAMIC with an empty loadBeanAttribute returns false. Any other
            // option value goes on to fetch.
            if (!m_isXbean) {
                if (m_dataOption.equals("STATIC") && !getLBAttr().equals(""))
                	return false;
                if (m_dataOption.equals("DYNAMIC") && getLBAttr().equals(""))
    				return false;
    			getLBObject();
            } else
            {
                if (m_dataOption.equals("STATIC") && !m_beanProp.equals(""))
                	return false;
                if (m_dataOption.equals("DYNAMIC") && m_beanProp.equals(""))
    				return false;
                getXBObject();
            }
		}
		return true;
	}
	
	
	public void processFieldNode(Node node) throws Exception
	{
        String fname = null;
        String ftype = null;
        String flength = null;
		if (node.getNodeType() == Node.ELEMENT_NODE)
		{
			String elementname = node.getNodeName();
			
			// Only elements named exactly Field count; other children are ignored.
			if (!elementname.equals("Field"))
				return;
			
			NamedNodeMap attributes = node.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++)
			{
				Node current = attributes.item(i);
				String nodename = current.getNodeName();
				String nodevalue = current.getNodeValue();
                
                if (nodename.equals("name"))
                    fname = nodevalue; 
                else if (nodename.equals("dataType"))
                    ftype = nodevalue;
                else if (nodename.equals("maxLength"))
                    flength = nodevalue;
            }
            // Missing attributes are added as null so the three lists stay index-aligned.
            addField(fname, ftype, flength);
		}
	}
    
    protected void addField(String fname, String ftype, String flength)
    {
        // All three lists are created together, so they share size and indexing.
        if (m_fieldNameList == null)
        {
            m_fieldNameList = new ArrayList();
            m_fieldTypeList = new ArrayList();
            m_fieldLengthList = new ArrayList();
        }
        m_fieldNameList.add(fname);
        m_fieldTypeList.add(ftype); 
        m_fieldLengthList.add(flength);
    }
    private void getLBObject() throws Exception
	{
		extractLBAttrib();
		// When m_lbAttr is empty, attr keeps whatever value it already held.
		if (!m_lbAttr.equals(""))
			attr = m_lb.getAttribute(m_lbAttr);
		if (attr == null)
		{
			// A fresh Cdo gets one empty-valued field per configured field name, so its shape
			// matches the Field children.
			if (m_bCdo)
			{
                Cdo newCdo = new Cdo(this.getCdoName());
                if (m_fieldNameList != null)
                {
                    String fnameList;
                    for (int i = 0; i < m_fieldNameList.size(); i++)
                    { 
                        fnameList = (m_fieldNameList.get(i)).toString ();
                        newCdo.addField(fnameList, "");
                    }
                }
                attr = (Object)newCdo;
			}
			else
				attr = (Object) new CdoCol(getCdoName());
		} 
        else
        {
            // Reconciles the element's declared kind with the object found, e.g. a CDOCdo whose
            // bean holds an SDKCdoColBase is handled as a collection.
            if (m_bCdo && (attr instanceof SDKCdoColBase))
                m_bCdo = false;
            else if (!m_bCdo && (attr instanceof ISDKCdo))
                m_bCdo = true;
        }
    }
    
    private void getXBObject() throws Exception
    {
        // An empty bean property skips the lookup; the fallback Cdo here gets no fields, unlike in
        // getLBObject.
        if (m_beanProp.length() > 0)
        {
            attr = invokeBeanProp(m_appBean, m_beanProp);
        }
        if (attr == null)
        {
			if (m_bCdo)
				attr = (Object) new Cdo(this.getCdoName());
			else
				attr = (Object) new CdoCol(getCdoName());
		}
		else 
        {
            if (m_bCdo && (attr instanceof SDKCdoColBase))
                m_bCdo = false;
            else if (!m_bCdo && (attr instanceof ISDKCdo))
                m_bCdo = true;
        }
	}
}
