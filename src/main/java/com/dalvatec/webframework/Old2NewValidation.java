/*
 * Converts an old-format validation XML document into a new DOM tree of validation rules, all
 * during construction. parse walks the descendant "root" elements of the input and, for each child
 * element, emits either comparison conditions (number or start/end date) or a ValElem whose nested
 * Required, DataInfo, type and constraint elements are chosen from the child's attributes. The
 * builder methods share mutable state: the current id and the most recently created root, ValElem,
 * DataInfo, Integer, Decimal and String elements. Each builder must therefore run after the one
 * that creates its parent. Generated ids are the current id plus a suffix looked up in
 * m_ValTypeMap, and getNewDoc and printXML expose the result.
 */
package com.dalvatec.webframework;

import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.xerces.dom.DOMImplementationImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Old2NewValidation {
    protected TraceComponent m_TraceComp;
    Element m_doc = null;
    /**
     * Holds the input document until setRootNode first runs, then the newly built document.
     */
    Document m_newDoc = null;
    DOMImplementation impl = null;
    Element m_root = null;
    /**
     * These hold the most recently created element of each kind; builders append to them, so a
     * child builder uses whatever parent was created last.
     */
    Element m_ValElem = null;
    Element m_DataInfo = null;
    Element m_Integer = null;
    Element m_Decimal = null;
    Element m_String = null;
    Element m_Date = null;
    
    /**
     * Id of the element currently being converted; each parse step overwrites it (with null when
     * the element has no id), and every builder reads it.
     */
    String m_strClfyId = null;
    
    /**
     * Maps old operand names to the short operator codes; lookup is case-insensitive, so
     * "lessorequal" gives "Le".
     */
    static String[][] m_OperatorMap = {
	                               {"Equals", "Eq"},
	                               {"GreaterOrEqual", "Ge"},
	                               {"GreaterThan", "Gt"},
	                               {"LessOrEqual", "Le"},
	                               {"LessThan", "Lt"},
	                               {"NotEquals", "Ne"}
    				      };
    
    protected static String ID = "id";
    /**
     * Suffixes for generated ids, e.g. an element with id "qty" gets "qty_10" on its Length rule.
     */
    static String[][] m_ValTypeMap = {
                                   {"Required", "1"},
                                   {"DataInfo", "2"},
                                   {"String", "3"},
                                   {"Integer", "4" },
                                   {"Decimal", "5"},
                                   {"Double", "6"},
                                   {"Float", "7"},
                                   {"Currency", "8"},
                                   {"Range", "9"},
                                   {"Length", "10"},
                                   {"Positive", "11"},
                                   {"Negative", "12"}
                                  };

    /**
     * constructor
     * @param doc Old validation XML document
     */
    public Old2NewValidation(Document doc)    
    {
        m_TraceComp = Trace.register(getClass());	
        // Keeping the input here means that if parse finds no root element, getNewDoc returns the
        // input document unchanged.
        m_newDoc = doc;
        m_doc = m_newDoc.getDocumentElement();
        // The whole conversion runs inside the constructor, so getNewDoc and printXML see the
        // finished tree as soon as the object exists.
        exec();
    }
    
    /**
     * accessor for Old2NewValidation class.  returns dom document for new validation
     * @return Dom document for new validation's XML representation
     */
    public Document getNewDoc()
    {
        return m_newDoc;
    }
    
    private void parse() 
    {
        // getElementsByTagName searches only descendants of the input's document element, not that
        // element itself.
        NodeList nodeList = m_doc.getElementsByTagName("root");
        int len = nodeList.getLength();
        Node item = null;
        for(int j=0; j<len; j++) {
            item = nodeList.item(j);
            int type = item.getNodeType();
            if(type == Node.ELEMENT_NODE && item.getNodeName().equalsIgnoreCase("root")) {
                // The root's id must be stored before setRootNode, which copies it onto the new
                // root element.
                m_strClfyId = getAttributeValue(item, ID);
		 		setRootNode();
                NodeList childList = item.getChildNodes();
				int childLen = childList.getLength();
            	Node childItem = null;
				for( int k=0; k<childLen; k++ ) {
	    		    childItem = childList.item(k);
		    	    int childType = childItem.getNodeType();
	    		    if( childType == Node.ELEMENT_NODE ) {	
            		    // Every child builder call that follows uses this child's id.
            		    m_strClfyId = getAttributeValue(childItem, ID);
				        String nodeName = childItem.getNodeName();
				        // These names are compared case-sensitively, unlike most attribute lookups
				        // here.
				        if (nodeName.equals("StartEndDateConditions"))
				        {
				            parseStartEndDate( childItem.getChildNodes());
				        } else if (nodeName.equals("NumberConditions")) {
				            parseNumber(childItem.getChildNodes());
				        } else {
				    	    // The ValElem must exist before Required or DataInfo, because both
				    	    // append to the current m_ValElem.
				    	    setValElemNode(childItem.getNodeName());
						    String strRequired = getAttributeValue(childItem, "required");
				    	    if( strRequired != null && strRequired.equalsIgnoreCase("true") ) {
				    		    setRequiredNode();
				    	    }
				    	    String strDataType = getAttributeValue(childItem, "dataType");
				    	    String strMaxLength = getAttributeValue(childItem, "maxLength");				    	    				    	    
				    	    String strPos = getAttributeValue(childItem, "positive");
				    	    String strNeg = getAttributeValue(childItem, "negative");
				    	    String strRangeMin = getAttributeValue(childItem, "rangeMin");
				    	    String strRangeMax = getAttributeValue(childItem, "rangeMax");
				    		// Only the first matching attribute picks the type. An explicit
				    		// dataType wins, then maxLength implies String, then positive,
				    		// negative or a range bound implies Decimal. If none of these is
				    		// present, no DataInfo is emitted. Example: maxLength="20"
				    		// rangeMin="1" with no dataType gives a String rule with a Length
				    		// only, since the String branch of setValType ignores range
				    		// attributes.
				    		if( strDataType != null && strDataType.length() != 0 ) {
				    	        setDataInfoNode();
				    	        setValType(strDataType, childItem);
				    		} else if( strMaxLength != null && strMaxLength.length() != 0 ) {
				    	        setDataInfoNode();
				    	        setValType("String", childItem);
				    	    } else if( strPos != null && strPos.equalsIgnoreCase("true") ) {
				    	        setDataInfoNode();
				    	        setValType("Decimal", childItem);
				    		} else if( strNeg != null && strNeg.equalsIgnoreCase("true") ) {
				    	        setDataInfoNode();
				    	        setValType("Decimal", childItem);
				    		} else if( (strRangeMin != null && strRangeMin.length() != 0) || (strRangeMax != null && strRangeMax.length() != 0) )    {
				    	        setDataInfoNode();
				    	        setValType("Decimal", childItem);
				    		}			    	    	
    				    }
		    	    }	
		    	}
            }
        }
	}
		
	/**
	 * Re-reads the constraint attributes from the node and nests them under a new type element
	 * appended to the current m_DataInfo, so setDataInfoNode must run first. Type names match
	 * case-insensitively. Double, Float and Currency all produce a Decimal element, and an
	 * unmatched name adds nothing. Example: dataType="integer" positive="TRUE" rangeMax="99" on id
	 * "qty" gives Integer qty_4 containing Positive qty_11 and Range qty_9 with max="99".
	 */
	public void setValType(String strDataType, Node childItem)
	{
		String strPositive = getAttributeValue(childItem, "positive");
		String strNegative = getAttributeValue(childItem, "negative");
		String strRangeMin = getAttributeValue(childItem, "rangeMin");
		String strRangeMax = getAttributeValue(childItem, "rangeMax");
		String strMaxLength = getAttributeValue(childItem, "maxLength");		
		if( strDataType.equalsIgnoreCase("Integer")) {
		    setIntegerNode();
		    if( strNegative != null && strNegative.equalsIgnoreCase("true") ) {
		        setNegativeNode("int");
		    }
		    if( strPositive != null && strPositive.equalsIgnoreCase("true") ) {
		        setPostiveNode("int");
		    }
		    // Only non-empty bounds are passed; a null bound is left off the Range element, so an
		    // open-ended range has one attribute.
		    if( strRangeMin != null && strRangeMin.length() != 0) {
		        if( strRangeMax != null && strRangeMax.length() != 0 ) {
		            setIntegerRangeNode(strRangeMin, strRangeMax);
		    	} else {
		            setIntegerRangeNode(strRangeMin, null);
		    	}
		    } else if( strRangeMax != null && strRangeMax.length() != 0) {
		        setIntegerRangeNode(null, strRangeMax);		    
		    }
		} else if( strDataType.equalsIgnoreCase("Decimal")
				 	|| strDataType.equalsIgnoreCase("Double")
				 	|| strDataType.equalsIgnoreCase("Float")
				 	|| strDataType.equalsIgnoreCase("Currency")) {
	    	setDecimalNode();
		    if( strNegative != null && strNegative.equalsIgnoreCase("true") ) {
		        setNegativeNode("dec");
		    }
		    if( strPositive != null && strPositive.equalsIgnoreCase("true") ) {
		        setPostiveNode("dec");
		    }
		    if( strRangeMin != null && strRangeMin.length() != 0) {
		        if( strRangeMax != null && strRangeMax.length() != 0 ) {
		            setDecimalRangeNode(strRangeMin, strRangeMax);
		    	} else {
		            setDecimalRangeNode(strRangeMin, null);
		    	}
		   	} else if( strRangeMax != null && strRangeMax.length() != 0) {
		    	setDecimalRangeNode(null, strRangeMax);		    
		    }				    	    
		} else if( strDataType.equalsIgnoreCase("String")) {
		    setStringNode();
		    if( strMaxLength != null && strMaxLength.length() != 0) {
		        setLengthNode(strMaxLength);
		    }
	    }
	}

	/**
	 * Serializes the whole new tree, starting from its document element, with the Xerces
	 * serializer into a string.
	 */
	public String printXML()
	{
        	try {
            		 OutputFormat    format  = new OutputFormat( m_newDoc );
		        StringWriter stringOut = new StringWriter();
		        XMLSerializer serial = new XMLSerializer( stringOut, format );
		        serial.asDOMSerializer();
		        serial.serialize( m_newDoc.getDocumentElement() );
		        return stringOut.toString();
		} catch (IOException e) {
                System.err.println(e);
                return null;
            	}
	}
	
	/**
	 * Each element child becomes one NumberCondition: its tag name is the left html id, compareTo
	 * gives the right id, and operand is translated through m_OperatorMap. Text and comment nodes
	 * are skipped.
	 */
	private void parseNumber(NodeList childNode)
	{
		int len = childNode.getLength();
		Node item = null;
		for(int j=0; j<len; j++) {
		    item = childNode.item(j);
            int type = item.getNodeType();		
            if( type == Node.ELEMENT_NODE) {
            	m_strClfyId = getAttributeValue(item, ID);
		        String lhtmlid = item.getNodeName();
		    	String rhtmlid = getAttributeValue(item, "compareTo");
		    	String operator = getAttributeValue(item, "operand");
		    	setNumberNode(lhtmlid, rhtmlid, operator);
		    }
		 }
	}
	
	/**
	 * Same as parseNumber, but each element child becomes a StartEndDate condition.
	 */
	private void parseStartEndDate(NodeList childNode)
	{
		int len = childNode.getLength();
		Node item = null;
		for(int j=0; j<len; j++) {
		    item = childNode.item(j);
            int type = item.getNodeType();		
            if( type == Node.ELEMENT_NODE) {
            	m_strClfyId = getAttributeValue(item, ID);
		        String lhtmlid = item.getNodeName();
		    	String rhtmlid = getAttributeValue(item, "compareTo");
		    	String operator = getAttributeValue(item, "operand");
		    	setStartEndDateNode(lhtmlid, rhtmlid, operator);
		    }
		 }
	}
	
	private void setRootNode()
	{
		// Only the first call builds a fresh document whose document element is "xml" and replaces
		// m_newDoc. Later calls reuse that document, so several old root elements become sibling
		// root elements under one xml element.
		if( impl == null ) {
			impl = DOMImplementationImpl.getDOMImplementation();
			m_newDoc = impl.createDocument(null, "xml", null);
		}
		m_root = (Element)m_newDoc.createElement("root");
		if( m_strClfyId != null ) {
			m_root.setAttribute(ID, m_strClfyId);		
		}
		// The "Validation" id is set again on every call, which leaves the same value.
		Element m_xml = m_newDoc.getDocumentElement();
		m_xml.setAttribute("id", "Validation");
		m_xml.appendChild(m_root);
	}
		
	private void setValElemNode(String str)
	{
		m_ValElem = (Element)m_newDoc.createElement("ValElem");
		m_ValElem.setAttribute("htmlId", str);
		if( m_strClfyId != null ) {
			m_ValElem.setAttribute(ID, m_strClfyId);		
		}
		m_root.appendChild(m_ValElem);
	}
	
	/**
	 * With id "email" the Required element gets "email_1"; the name-based suffix is used only when
	 * the name is missing from m_ValTypeMap.
	 */
	private void setRequiredNode()
	{
		Element required = (Element)m_newDoc.createElement("Required");
		if( m_strClfyId != null ) {
			String strMap = getValTypeMap("Required");
			if( strMap != null ) {
				required.setAttribute(ID, m_strClfyId+"_"+strMap);		
			} else {
				required.setAttribute(ID, m_strClfyId+"_Required");
			}
		}
		m_ValElem.appendChild(required);
	}

	private void setDataInfoNode()
	{
		m_DataInfo = (Element)m_newDoc.createElement("DataInfo");
		if( m_strClfyId != null ) {
        	String strMap = getValTypeMap("DataInfo");
        	if( strMap != null ) {
				m_DataInfo.setAttribute(ID, m_strClfyId+"_"+strMap);		
	        } else {
				m_DataInfo.setAttribute(ID, m_strClfyId+"_DataInfo");
			}
		}
		m_ValElem.appendChild(m_DataInfo);
	}
	
	/**
	 * Appends to the current m_DataInfo and becomes the parent for later Negative, Positive and
	 * Range calls with "int".
	 */
	private void setIntegerNode()
	{
		m_Integer = (Element)m_newDoc.createElement("Integer");
		if( m_strClfyId != null ) {
			String strMap = getValTypeMap("Integer");
			if( strMap != null ) {
				m_Integer.setAttribute(ID, m_strClfyId+"_"+strMap);		
			} else {
				m_Integer.setAttribute(ID, m_strClfyId+"_Integer");
			}
		}
		m_DataInfo.appendChild(m_Integer);
	}

	private void setDecimalNode()
	{
		m_Decimal = (Element)m_newDoc.createElement("Decimal");
		if( m_strClfyId != null ) {
			String strMap = getValTypeMap("Decimal");
			if( strMap != null ) {
				m_Decimal.setAttribute(ID, m_strClfyId+"_"+strMap);		
			} else {
				m_Decimal.setAttribute(ID, m_strClfyId+"_Decimal");
			}
		}
		m_DataInfo.appendChild(m_Decimal);
	}

	/**
	 * "Date" is not in m_ValTypeMap, so with id "d1" this element gets the fallback id "d1_Date".
	 */
	private void setDateNode()
	{
		m_Date = (Element)m_newDoc.createElement("Date");
		if( m_strClfyId != null ) {
			String strMap = getValTypeMap("Date");
			if( strMap != null ) {
				m_Date.setAttribute(ID, m_strClfyId+"_"+strMap);		
			} else {
				m_Date.setAttribute(ID, m_strClfyId+"_Date");
			}
		}
		m_DataInfo.appendChild(m_Date);
	}
	
	private void setStringNode()
	{
		m_String = (Element)m_newDoc.createElement("String");
		if( m_strClfyId != null ) {
			String strMap = getValTypeMap("String");
			if( strMap != null ) {
				m_String.setAttribute(ID, m_strClfyId+"_"+strMap);		
			} else {
				m_String.setAttribute(ID, m_strClfyId+"_String");
			}
		}
		m_DataInfo.appendChild(m_String);
	}

	/**
	 * The maxLength text is copied as given, without parsing, onto a Length element under the
	 * current m_String.
	 */
	private void setLengthNode(String maxLength)
	{
		Element length = (Element)m_newDoc.createElement("Length");
		if( m_strClfyId != null ) {
			String strMap = getValTypeMap("Length");
			if( strMap != null ) {
				length.setAttribute(ID, m_strClfyId+"_"+strMap);
			} else {
				length.setAttribute(ID, m_strClfyId+"_Length");
			}
		}
		length.setAttribute("maxLength", maxLength);
		m_String.appendChild(length);
	}

	/**
	 * The type argument picks the parent: "int" selects the current Integer element and "dec" the
	 * current Decimal. Any other value creates the element but attaches it nowhere.
	 */
	private void setNegativeNode(String type)
	{
		Element neg = (Element)m_newDoc.createElement("Negative");
		if( m_strClfyId != null ) {
			String strMap = getValTypeMap("Negative");
			if( strMap != null ) {
				neg.setAttribute(ID, m_strClfyId+"_"+strMap);
			} else {
				neg.setAttribute(ID, m_strClfyId+"_Negative");
			}
		}
		if( type.equals("int") ) {
            m_Integer.appendChild(neg);
		} else if( type.equals("dec") ) {
            m_Decimal.appendChild(neg);
		}
	}

	private void setPostiveNode(String type)
	{
		Element postive = (Element)m_newDoc.createElement("Positive");
		if( m_strClfyId != null ) {
			String strMap = getValTypeMap("Positive");
			if( strMap != null ) {
				postive.setAttribute(ID, m_strClfyId+"_"+strMap);
			} else {
				postive.setAttribute(ID, m_strClfyId+"_Positive");
			}
		}
		if( type.equals("int") ) {
            m_Integer.appendChild(postive);
		} else if( type.equals("dec") ) {
            m_Decimal.appendChild(postive);
		}
	}

	/**
	 * The integer and decimal range builders differ only in the parent they append to.
	 */
	private void setIntegerRangeNode(String min, String max)
	{
		Element range = (Element)m_newDoc.createElement("Range");
		if( m_strClfyId != null ) {
			String strMap = getValTypeMap("Range");
			if( strMap != null ) {
				range.setAttribute(ID, m_strClfyId+"_"+strMap);		
			} else {
				range.setAttribute(ID, m_strClfyId+"_Range");
			}
		}
		if( min != null ) {
    		range.setAttribute("min", min);
		}
		if( max != null ) {
    		range.setAttribute("max", max);			
		}
		m_Integer.appendChild(range);
	}
	
	private void setDecimalRangeNode(String min, String max)
	{
		Element range = (Element)m_newDoc.createElement("Range");
		if( m_strClfyId != null ) {
			String strMap = getValTypeMap("Range");
			if( strMap != null ) {
				range.setAttribute(ID, m_strClfyId+"_"+strMap);		
			} else {
				range.setAttribute(ID, m_strClfyId+"_Range");
			}
		}
		if( min != null ) {
    		range.setAttribute("min", min);
		}
		if( max != null ) {
    		range.setAttribute("max", max);
		}
		m_Decimal.appendChild(range);
	}

       	
	/**
	 * Conditions attach directly to the current root, not to a ValElem, and carry the plain id
	 * without a suffix. Example: operand="GreaterThan" is written as operator="Gt".
	 */
	public void setNumberNode(String lhtmlid, String rhtmlid, String op)
	{
		Element number = (Element)m_newDoc.createElement("NumberCondition");
		if( m_strClfyId != null ) {
			number.setAttribute("id", m_strClfyId);		
		}
		number.setAttribute("lHtmlId", lhtmlid);
		number.setAttribute("rHtmlId", rhtmlid);
		String strOp = "";
		strOp = getOperatorMap(op);			
		number.setAttribute("operator", strOp);
		m_root.appendChild(number);
	}
	
	public void setStartEndDateNode(String lhtmlid, String rhtmlid, String op)
	{
		Element startEndDate = (Element)m_newDoc.createElement("StartEndDate");
		if( m_strClfyId != null ) {
			startEndDate.setAttribute("id", m_strClfyId);		
		}
		startEndDate.setAttribute("lHtmlId", lhtmlid);
		startEndDate.setAttribute("rHtmlId", rhtmlid);
		String strOp = "";
		strOp = getOperatorMap(op);			
		startEndDate.setAttribute("operator", strOp);
		m_root.appendChild(startEndDate);
	}
	
	
    private void exec() 
    {
        parse();
    } 
  
    /**
     * get specified attribute of node
     * @param node DOM node
     * @param attr target attribute
     * @return String attribute
     */
    protected String getAttributeValue( Node node, String attr ){
        String retval = null;
        NamedNodeMap attributes = node.getAttributes();
        if(attributes != null) {
            int numAttr = attributes.getLength();
            for(int i=0; i<numAttr; i++) {
                // Attribute names match case-insensitively, so "ID" and "id" both read. The first
                // match is returned, and null comes back when the node has no attribute map or
                // nothing matches.
                if (attributes.item(i).getNodeName().equalsIgnoreCase(attr)) {                   
                    retval =  attributes.item(i).getNodeValue();
                    break;
                }
            }
        }
        return retval;
    }
     
	/**
	 * Linear, case-insensitive search of the suffix table; returns null for a name not listed.
	 */
	protected String getValTypeMap( String str ) {
		for(int i=0; i<m_ValTypeMap.length; i++) {
			if (m_ValTypeMap[i][0].equalsIgnoreCase(str)) {                   
				return m_ValTypeMap[i][1];
			}
		}
		return null;
	}
	
	/**
	 * Linear, case-insensitive search of the operator table; an unknown or null operand returns
	 * null, because equalsIgnoreCase(null) is false.
	 */
	protected String getOperatorMap( String str ) {
		for(int i=0; i<m_OperatorMap.length; i++) {
			if (m_OperatorMap[i][0].equalsIgnoreCase(str)) {                   
				return m_OperatorMap[i][1];
			}
		}
		return null;
	}
}
