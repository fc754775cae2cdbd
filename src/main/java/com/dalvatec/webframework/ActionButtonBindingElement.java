/*
 * Generates the client-side and server-side script for one action button described by an XML
 * binding node, working against a parsed page document. Once setBEData and setDocument have
 * supplied the node and the page, preProcessClientBinding looks up the button's id among the
 * page's input and select elements and tags the matched element with name and bename attributes.
 * It then fills the inherited script strings: a JSP scriptlet that hides the control when the
 * session lacks the WBInfo privilege, and JavaScript that disables the control under an optional
 * CDO condition. When no input carries that id, the client script is replaced by lookup drop-down
 * initialisation.
 */
package com.dalvatec.webframework;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActionButtonBindingElement extends BindingElementImpl {	
	protected Node m_node = null; //node pertaining to this button 
	static int count=0; //static count to number the generated privilege-check blocks

	public ActionButtonBindingElement() {
		super();		
	}

	/**
	 * This method is used to get the string for client binding.
	 */
	public String getStringOfClientBinding() {
		return m_javascriptStr;
	}

	/**
	 * This method is used to get the string for server binding.
	 */
	public String getStringOfServerBinding() {
		// Holds the privilege scriptlet built by print, so it is only set after
		// preProcessClientBinding has matched a control.
		return m_sJSString;
	}

	/**
	 * This method is used for setting the node for this action button element
	 */
	public void setBEData(Node node) {
	    this.m_node = node;
	}
	
	/**
	 * This method will return the node for this action button element
	 */
	public Node getBEData() {
		return m_node;
	}
	
    /*
     * This method will set the document object
     */
	public void setDocument(Document doc) {
		 m_doc = doc;
	}
	
	/**
	 * Returns false as soon as any input element's id equals htmlId exactly, and true when none
	 * does, so true means the button is not bound to a page input; it reads m_doc, so setDocument
	 * must be called first.
	 */
	public boolean isForLookupCntl(String htmlId) {
		NodeList inputList = m_doc.getElementsByTagName ("input");
		int  len = inputList.getLength();
		for( int  i =0; i < len; i++) {
			Node item = inputList.item( i );
			Node attId =(item.getAttributes()).getNamedItem( "id" );
		    if ( attId!=null && attId.getNodeValue().equals(htmlId) )
		    {
		    	return false;
		    }
		}
	   return true;
	}
	
	/**
	 * Scans only direct children of m_node and returns the text of the first WBInfo child found
	 * under any SubmitInfo child, with both names matched ignoring case; null comes back when no
	 * such pair exists.
	 */
	public String getWBInfo()
	{
		String nodeName="";
		NodeList nodeList = m_node.getChildNodes();        
		for(int i=0;i<nodeList.getLength();i++)
        {
			Node item = (Node)nodeList.item(i);     
        	nodeName = item.getNodeName();
        	if ( nodeName.equalsIgnoreCase("SubmitInfo") )
        	{
        		NodeList cList = item.getChildNodes();
        		int cLen = cList.getLength();
        		Node wbInfoNode = null;        		
        		for(int j = 0; j < cLen; j++)
        		{
        			wbInfoNode = (Node)cList.item(j);        			
        			String name = wbInfoNode.getNodeName();
        			if ( name.equalsIgnoreCase("WBInfo") )
                	{                		
                		String wb = getValue(wbInfoNode);
                		return wb;
                	}
        		}
        	}
        }			
		return null;
	}
	
	/**
	 * Follows the first child at each level until it reaches a text node, so
	 * <WBInfo><v>abc</v></WBInfo> gives abc; the loop body returns on its first pass, so later
	 * siblings are never examined, and a childless non-text node gives null.
	 */
	private String getValue(Node node)
	{
		int type = node.getNodeType();
		 
	    if (type == Node.TEXT_NODE) {
	       return node.getNodeValue();
	    }
	    
	    // Descend into the first child, if any
	    NodeList children = node.getChildNodes();
	    
	    if (children != null) {
	        for(int i = 0; i < children.getLength();i++){	
	        	return getValue(children.item(i));
	        }
	    }
	    
	    return null;
	}

	/**
	 * Casts to Element, so item must be an element node, as the lists from getElementsByTagName
	 * supply; the same node is modified in place and returned.
	 */
	public Node addAtt( Node item ,String htmlId ) {
		String beName = getBeName( htmlId );
		Element ele = (Element)item;
		
		ele.setAttribute( "bename" ,  beName );
		
		return ( ele );
	}
	
	public String getBeName(String htmlId) {
		return ( PreBaseBindingElement.getBeName( m_node ,htmlId , "actionButton" ) );
	}	
	
	/**
	 * Produces two results: the returned JavaScript toggles the control's disabled flag on the
	 * condition and is null when condition is null, while the privilege scriptlet is stored in
	 * m_sJSString. The static count gives each call its own variable, e.g. m_priv0 and then
	 * m_priv1, so several buttons on one page never redeclare the same name.
	 */
	private String print(String  htmlId, String  wb,String  condition) {
		
		String  cond = null;
		if(condition != null )
		{
			cond = "if (" + condition +")" + "\n";
			cond = cond + getCtlExpString( htmlId ) + ".disabled=true;\n";
			cond = cond + "else\n"+ getCtlExpString( htmlId ) + ".disabled=false;\n";
			
		}
		
		String str = "<jsp:scriptlet>\n";
		str = str + "boolean m_priv" + count + "= cboSession.getPrivObject(\"" + wb +"\");\n";
		str = str + "if (!m_priv" + count + "){\n";
		// The scriptlet is closed before the script tag and reopened after it, so the hiding
		// script is emitted only inside the Java if block that runs when the privilege check
		// fails.
		str = str + "</jsp:scriptlet>\n";
		str = str + "<script>" + getCtlExpString( htmlId ) + "." + "style.visibility= \"hidden\"; </script>\n";
		str = str + "<jsp:scriptlet>\n";
		str = str + "}\n";
		str = str + "</jsp:scriptlet>\n";
		m_sJSString = str;   	       	        
		count++;
		return cond;
	}
	
	
    /**
     * The lookupCntl argument chooses the condition script: for a lookup control a non-null
     * condition switches LOOKUP_OPTION off while the condition is truthy; otherwise the disabled
     * flag is toggled as in print. The initialisation block is always emitted, but at run time it
     * executes only when the isForLookupCntl variable it declares is true.
     */
    private String printActionButtonBEInitLookupDD(String  htmlId, String  lookupBeName,boolean  lookupCntl,String  condition  ) {
	   String  cond = "";	   
	   if (lookupCntl) {
		   if(condition != null )
		   {
			   cond = "if (" + condition +" != null )\n{\n";
			   cond = cond + "var lookupDD =null;\n";
			   cond = cond +  "lookupDD = window.GetLookupDD("+"\""+ htmlId+"\""+");\n";
			   cond = cond + "lookupDD.enableDisableOptionForCondn(window.LOOKUP_OPTION, !" + condition + ");\n}\n";
		   }
	   } else {
		   if(condition != null )
		   {
				cond = "if (" + condition +")" + "\n";
				cond = cond + getCtlExpString( htmlId ) + ".disabled=true;\n";
				cond = cond + "else\n"+ getCtlExpString( htmlId ) + ".disabled=false;\n";			
		   }
	   } 
	   String res = "";	   
	   if (lookupCntl) {
	      res ="var isForLookupCntl = true;\n";
	   }
	   else {
	      res ="var isForLookupCntl = false;\n";    
	   }
	   res +="if( isForLookupCntl )\n{\n";
	   res +="var lookupDD = null;\n";
	   res +="lookupDD = window.GetLookupDD("+"\""+ htmlId+"\""+");\n";
	   res +="lookupDD.setOptionBEName(window.DETAIL_OPTION,"+"\""+lookupBeName+"\""+");\n";
	   res +="var strState = window.LOOKUP_NOT_VALIDATED;\n";
	   
	   // Each CDO parameter node with a name attribute adds one field check; strState is only ever
	   // raised to LOOKUP_VALIDATED and never reset, so one non-empty field among several marks
	   // the drop-down validated.
	   ArrayList cdoParamInfo = PreBaseBindingElement.getCdoParamInfo(m_node);
	   int len = cdoParamInfo.size();	   
	   if( len > 0) {
		  Node name,field,cdoNode;
		  String cdoName,fieldName;
	      Iterator cdoPInfo = cdoParamInfo.iterator();
		  while(cdoPInfo.hasNext()) {
			  cdoNode = (Node)cdoPInfo.next();
			  name = (cdoNode.getAttributes()).getNamedItem("name");
			  field = (cdoNode.getAttributes()).getNamedItem("field");
		      if( name != null) {
		    	  cdoName = name.getNodeValue();
		    	  res +="var cdoParam = window.g_CdoMgr.getCdoByName(\"" + cdoName +"\");\n";
		    	  // A node carrying a name attribute must also carry field, because its value is
		    	  // read directly.
		    	  fieldName = field.getNodeValue();
		          res +="var strVal = cdoParam.getField(\"" + fieldName +"\");\n";
		          res +="if(strVal != null && strVal !="+"\"\""+")\n{\n";
		          res +="strState = window.LOOKUP_VALIDATED;\n}\n";
			  }			  
		  }
	   }	  
	   res +="lookupDD.setLDDState(strState);\n}\n";
	   return cond + res;
	}
	
	/**
	 * Only the first element whose id equals htmlId exactly is processed, and true is returned for
	 * it; a null htmlId or no match returns false and changes nothing. A match without a name
	 * attribute first gets name set to htmlId. Both branches then run print, keep a non-null
	 * condition script in m_javascriptStr, add bename and register m_node through addDeferAtt.
	 */
	public boolean findControl(NodeList nodeList, String htmlId, String  wb,String  condition  ) {
    	if ( htmlId != null ) { 
	    	for(int i=0;i<nodeList.getLength();i++)
	        {	    		
	    		Node item = (Node)nodeList.item(i);
	    		Node attId =(item.getAttributes()).getNamedItem( "id" );
	    		if ( attId !=null && attId.getNodeValue().equals(htmlId) )
	    		{	    	       		
	    	        Node attName =(item.getAttributes()).getNamedItem( "name" );
	    	        if ( attName != null ) 
	    	        {
	    	        	String val =  print( htmlId , wb, condition);
	    	        	if (val != null) {
	    	        	    m_javascriptStr = val;
	    	        	}
	    	        	item = addAtt( item, htmlId );
	    				m_preBE.addDeferAtt( m_node );
	    	        }
	    	        else	            	        
	    	        if ( attName == null )
	    	        {
	    	        	Element ele = (Element)item;
	    	        	ele.setAttribute("name" ,  htmlId );
	    	        	item = ele;
		            	String val =  print( htmlId, wb , condition);
		            	if (val != null) {
		            	    m_javascriptStr = val;
		            	}
	    	        	item = addAtt( item, htmlId );
	    				m_preBE.addDeferAtt( m_node );
	    	        }	            
	    	        return true;
	    		}
	        }
	    	
    	}
 		
 		return false;
    }
	
	public void setBeName(String htmlId) 
	{
		PreBaseBindingElement.setBeName(m_node ,htmlId , "actionButton" ); 		
	}
	
	/**
	 * Unlike isForLookupCntl, this id comparison ignores case, and only clfy:lookup elements in
	 * m_doc are examined.
	 */
	public boolean isClfyLookup(String htmlId)
	{
		NodeList ClfyLookup = m_doc.getElementsByTagName ("clfy:lookup");
		int len = ClfyLookup.getLength();
		for(int  i=0;i<len;i++)
		{
			Node attNode = ClfyLookup.item( i ).getAttributes().getNamedItem( "id" );
			if ( attNode != null )
			{
				String id = attNode.getNodeValue();
				if ( id.equalsIgnoreCase(htmlId) ) {					
					return true;
				}
			}
		  }
		return false;
	}
	
	/**
	 * This method will do the preprocessing and generate javascript string for client binding.
	 */
	public void preProcessClientBinding() {
		// Cleared first so that a repeated call leaves no script from an earlier pass when no
		// control matches.
		m_javascriptStr = "";
		String htmlId = PreBaseBindingElement.getHtmlId( m_node );
		setBeName(htmlId);
		boolean  isLookup = isClfyLookup(htmlId);
		NodeList nodeList = m_doc.getElementsByTagName ("input");
        NodeList selectList = m_doc.getElementsByTagName("select");
        
        boolean lookupCntl = isForLookupCntl(htmlId);
        
        Node ConditionCdoInfo = PreBaseBindingElement.getConditionCdoInfo(m_node);
        String condition = null;
        if( ConditionCdoInfo != null)
        {
        	condition = PreBaseBindingElement.evalConditionCdo(m_doc, ConditionCdoInfo);
        }
       
        String wb = getWBInfo();
        
        // Input elements are searched before select elements, so if both carry the id, only the
        // input is bound.
        boolean foundControl = findControl(nodeList, htmlId, wb,condition);
        if ( !foundControl )
       	{
       		foundControl = findControl(selectList, htmlId, wb,condition);
       	}
        
        // Runs when no input has the button's id, for example when the id belongs to a select, and
        // overwrites any condition script findControl stored. The node's name attribute must exist
        // here. The value passed as lookupCntl is isLookup, so the clfy:lookup test decides the
        // condition script and the generated isForLookupCntl value.
        if(lookupCntl) {
           String  lookupBeName = (m_node.getAttributes()).getNamedItem("name").getNodeValue();	
           m_javascriptStr = printActionButtonBEInitLookupDD(htmlId,lookupBeName,isLookup,condition);
           m_preBE.addDeferAtt( m_node );
        }                
	}
	
	public boolean isReadOnly() {return true;}	
	
}
