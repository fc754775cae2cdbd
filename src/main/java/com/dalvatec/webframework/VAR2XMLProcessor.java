package com.dalvatec.webframework;

import com.dalvatec.cbo.Money;

import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VAR2XMLProcessor extends LoadBean2XMLBase {


    protected String childvalue="";
	// value of the dataType attribute
	protected String m_dataType="";
	// value of the dbField attribute
	protected String m_dbField="";
	// value of the maxLength attribute
	protected String m_maxLength="";
	protected String m_currencyCode = "";
    protected boolean m_isMoney = false;
    protected boolean m_allStaticTag = true;
    
    protected Cdo m_cdo = null;
    protected Object returno = null;
	
    /**
     * Void setter for data type.
     * @param dataType Prompt for data type
     */
	public void setDataType(String dataType){
		m_dataType = dataType;
	}

    /**
     * Getter for data type.
     * @return data type String.
     */    
	public String getDataType(){
		return m_dataType;
	}

    /**
     * Void setter for prompt DB field
     * @param dbfield Prompt for DB field
     */
	public void setDBField(String dbfield){
		m_dbField = dbfield;
	}

    /**
     * Getter for DB field
     * @return the prompt for DB field
     */
	public String getDBField(){
		return m_dbField;
	}

    /**
     * Void setter for prompt max length
     * @param maxleng Prompt for max length
     */
	public void setMaxLength(String maxleng){
		m_maxLength = maxleng;
	}

    /**
     * Getter for max length
     * @return the prompt for max length
     */    
	public String getMaxLength(){
		return m_maxLength;
	}

    /**
     * Process the Node.  Therefore, the node is passed to the processNode in order
     * to map out the code in the xml file.
     * @param node The data structure that represents the xml code.
     */
    @Override
	public void processSpec(Node node)throws Exception
    {
    	// processNode returns true when a Field stops the walk, which happens only in STATIC mode
    	// once a non-empty LoadBeanAttribute or beanProp is met. In that case nothing is
    	// registered.
    	boolean dataNotFound = processNode(node);
    	// in DYNAMIC mode nothing is generated when every tag is static
    	if (dataNotFound) return;
    	// m_allStaticTag is cleared only in listField and never set back to true here. One dynamic
    	// Field in DYNAMIC mode is enough for the Cdo to be registered.
    	if (m_dataOption.equals("DYNAMIC") && m_allStaticTag){
    		return;
    	};
    	
    	// copy the Cdo into the CDO manager if there is one
  	  if(m_cdoMgr != null)
  		m_cdoMgr.copyFromObj(m_cdo, m_cdoName);
    	
		SerializerSpec ser = (SerializerSpec)getSerializerSpec();
		ser.addSerializerSpec(m_cdoName, m_dbObject, m_cdo,null);
    }

    /**
     * Process the node.  All the attributes are checked to perform efficient
     * display.  Also if there are any data, it is store in childvalue.
     * @param node All the information in the xml file is store within node.
     */
    protected boolean processNode(Node node)throws Exception
    {
      String bokey = "";

      String nodename = "";
      String nodevalue = "";
      String elementname = "";

      if(node.getNodeType() == node.ELEMENT_NODE)
      {
	    elementname = node.getNodeName();
        NamedNodeMap attributes;
        if( elementname.equals("Field")){
        	boolean findDynamic = listField(node);
        	// only deal with dynamic part.
        	if(findDynamic) return true;
        }//end if
        else if(elementname.equals("CDOVariable"))
        {
            attributes = node.getAttributes();
            for(int i=0;i<attributes.getLength();i++)
            {
                Node current = attributes.item(i);
                nodename =current.getNodeName();
                nodevalue = current.getNodeValue();
                if(nodename.equals("dbObject")){
                	setDBObject(nodevalue);
                }else if(nodename.equals("name")){
                	setCdoName(nodevalue);
                } 
            }//end for
            // The Cdo is built after the attribute loop so that name and dbObject are already set.
            // Field children below write into m_cdo, so a Field must sit inside a CDOVariable.
            m_cdo = new Cdo(getCdoName());
            m_cdo.setDbObjectName(getDBObject());
            m_cdo.disableFieldAttribute("D");

            NodeList children = node.getChildNodes();
            if(children != null)
              {
                for(int i=0;i<children.getLength();i++)
                {
                  boolean boo = processNode(children.item(i));
                  // The first child that returns true ends the walk, and later siblings are not
                  // read.
                  if(boo) return true; 
                }
              }
          }
        }
	  return false;
    }

    /**
     * Provide data.  The information is check to see whether it is dynamic
     * or static.  If it is dynamic, process it.  Otherwise, throw it.
     * @param node All the information in the xml file is store within node.
     */
    boolean listField(Node node) throws Exception
    {
      String bokey = "";
      String nodename = "";
      String nodevalue = "";
      String elementname = "";
      boolean findText = false;

      // These members are shared by every Field of the Cdo, so they are reset here to keep one
      // field's values out of the next.
      setLBAttr("");
      setDataType("");
      setMaxLength("");
  	  m_isMoney = false;
  	  returno = null;
  	  m_beanProp = null;
      NamedNodeMap attributes = node.getAttributes();
        for(int i=0;i<attributes.getLength();i++)
        {
          Node current = attributes.item(i);
          nodename = current.getNodeName();
          nodevalue = current.getNodeValue();

          //If LoadBeanattribute exists then fetch LoadBean
          if(nodename.equalsIgnoreCase("LoadBeanAttribute"))
          {
            m_lb = m_mainlb;
            setLBAttr(nodevalue);
            //By default data is static unless LoadBeanAttribute is specified
            if( m_dataOption.equals("STATIC") && (! getLBAttr().equals("")))
            	return true;
            if( m_dataOption.equals("DYNAMIC") && (! getLBAttr().equals("")))
            	m_allStaticTag = false;
            extractLBAttrib();
          }
          else if(nodename.equalsIgnoreCase("dbField"))
        		  setDBField(nodevalue);
          else if(nodename.equalsIgnoreCase("dataType"))
    		 setDataType(nodevalue);
          else if(nodename.equalsIgnoreCase("maxLength"))
    	 	   setMaxLength(nodevalue);
          else if (nodename.equals("dbObject"))
        	  setDBObject(nodevalue);  
          else if (nodename.equals("name"))
        	   bokey = nodevalue;  
          else if (nodename.equals("beanProp")) {
        	  if( m_dataOption.equals("STATIC") && (! nodevalue.equals("")))
              	return true;
              if( m_dataOption.equals("DYNAMIC") && (! nodevalue.equals("")))
              	m_allStaticTag = false;  
        	  this.setBeanProp(nodevalue);
          }
         
                  
        }//end attributes for loop
        // convert to string as Cdo.addfield needs string
        if(!getLBAttr().equals("")){
    		Object o = m_lb.getAttribute(getLBAttr());
    		if(o!=null){
    			if(o instanceof Money){
    				childvalue = m_session.toString(o);
    				Money mo = (Money)o;
    				m_currencyCode = mo.getCurrencyCode();
    				m_isMoney = true;
    				this.setDataType("Currency");
    				this.setMaxLength("-1");
    			}
    			else if(o instanceof Date){
    				childvalue = date2string((Date)o);
    			}
                else if(o instanceof Calendar){
                    childvalue = date2string((Calendar)o);
                }
    		    else
    			    childvalue = o.toString();
    		}else
    			childvalue = "";
    		// When the name attribute is absent, the field name falls back to the LoadBean
    		// attribute.
    		if(bokey.equals(""))
    			bokey = getLBAttr();
    	}else if(m_appBean!=null && m_beanProp!=null && !m_beanProp.equals("")){
    		childvalue="";
    		returno=this.invokeBeanProp(m_appBean, m_beanProp);
    		
    	}
    	else{
    		childvalue = "";
    	} 
      
        setDBField(bokey);
		
        try{
        	// In Xbean mode the field starts empty and only returno fills it. Dates are stored as
        	// strings and other types as binary values.
        	if(m_isXbean){
        		m_cdo.addField(bokey,"");
        		if(returno!=null){
        			m_cdo.setDataType(bokey,this.getDataTypeByClassName(returno.getClass().getName()));
        			if(returno instanceof Date){
            			childvalue = date2string((Date)returno);
                        m_cdo.setFieldValue(bokey,childvalue);
        			}
        			else if(returno instanceof Calendar){
        			    childvalue = date2string((Calendar)returno);
        			    m_cdo.setFieldValue(bokey,childvalue);
        			}
            		else
            			m_cdo.setFieldBinaryValue(bokey,returno);
            	}
        	}
        	else
        	m_cdo.addField(bokey,childvalue);
        }
        catch (CdoError e){
        	e.printStackTrace();
        }
        if(m_isMoney){
			m_cdo.setFieldCustomAttr(bokey,"clfy_iso_code", m_currencyCode);
		}
        if (getGenSchema()){
        	if(!m_isXbean)
        	m_cdo.setDataType(bokey,getDataType());
        	if(!getMaxLength().equals(""))
        		m_cdo.setMaxLength(bokey, new Integer(getMaxLength()).intValue());
        }
      
        // When no value came from a bean, the element text is used instead. Every text node other
        // than "\n" is trimmed and overwrites the previous one, so the last one wins.
        if(childvalue==null || childvalue.equals("")){
	        NodeList children = node.getChildNodes();
	            if(children != null)
	              {
	                
	                for(int i=0; i<children.getLength();i++)
	                {
	                  Node cnode = children.item(i);
	                  if(cnode.getNodeType() == cnode.TEXT_NODE){  
	                  if(!cnode.getNodeValue().equals("\n"))
		                {
		                    childvalue = cnode.getNodeValue().trim();
		                    m_cdo.setFieldValue(bokey,childvalue);
		                }//end if
	                }
	               
	              }//end for
	              }//end nodelist if
        }
      
      return false;
    }
	
    private String date2string(Date dateObj){
		return m_session.toDateString((Date)dateObj);
	}
	
    private String date2string(Calendar dateObj){
        return m_session.toDateString(dateObj);
    }
}
