/*
 * Builds step lookup tables from the first Script element under the inherited m_DocElement and
 * works out the next step for switch flows. init sets the CDO manager and session, then setDoc
 * picks the Script element, then parse walks its direct children: GoInline and Script-typed Go
 * elements fill m_stepHash by stepId, and SmartStep children fill m_stepFlow and m_SwitchFlow by
 * their from step. parseSwitchCase evaluates the Expr conditions of a SwitchFlow against the CDO
 * manager and session and returns a detached StepFlow element naming the chosen target. setDoc
 * must run before parse, because parse reads m_Doc.
 */
package com.dalvatec.webframework;

import mellano.core.jdom.JDOMException;
import mellano.core.jdom.input.DOMBuilder;

import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.Session;
import com.dalvatec.expr.Expr;
import com.dalvatec.expr.ExprError;
import com.dalvatec.util.trace.Trace;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.xerces.dom.DOMImplementationImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class ScriptGoData extends SequenceGoData 
{

 	private String 	m_stepName = "";
	private String  m_stepId = "";
	/**
	 * Maps a stepId to a GoInline node: either the parsed GoInline element or one built by
	 * parseGo.
	 */
	private Hashtable m_stepHash = new Hashtable(20);
	/**
	 * Maps a from step to its StepFlow element; a repeated from step keeps only the last element
	 * seen.
	 */
	private Hashtable m_stepFlow = new Hashtable(40);
	/**
	 * Maps a from step to its SwitchFlow element, which parseSwitchCase later evaluates.
	 */
	private Hashtable m_SwitchFlow = new Hashtable(40);
	private CdoManager m_CDOManager = null;
	private Session   m_cboSession = null;
	/**
	 * The Script element chosen by setDoc; null when the document has no Script element.
	 */
	protected Element m_Doc = null;
	private ArrayList m_Oldnode = new ArrayList();
	private ArrayList m_Newnode = new ArrayList();
/**
 * Scans only the direct children of m_Doc, so nested GoInline or SmartStep elements are not
 * visited; names are matched without regard to case.
 */
public void parse()
{
	  
	Node 	 	item	=	null;
	String 		nodeName = 	null;
	NodeList	childList = null;
	int len =0;	
	
	childList = m_Doc.getChildNodes();
	len=childList.getLength();
				
	for (int m_PC = 0; m_PC < len; m_PC++) 
	{
		item = childList.item(m_PC);
		nodeName = item.getNodeName();
	
		if(nodeName.equalsIgnoreCase("GoInline"))
		   parseStepId(item);
		if(nodeName.equalsIgnoreCase("SmartStep"))
		 parseSmartStep(item);
		 
 		// The type attribute is checked for presence first so that getNodeValue is never called on
 		// a missing attribute.
 		if(nodeName.equalsIgnoreCase("Go")&& (item.getAttributes().getNamedItem("type") != null)) {
 			   if(item.getAttributes().getNamedItem("type").getNodeValue().equalsIgnoreCase("Script"))
 			     parseGo(item);
              } 
		   
    } //end for 
}

/**
 * Wraps the Go element's stepId in a new standalone document shaped as GoInline >
 * ClientScript(stepId) and stores its root under that stepId; a Go without stepId adds nothing.
 */
public void parseGo(Node node)
{

	String stepId="";
      DOMImplementation impl = DOMImplementationImpl.getDOMImplementation();
      Document tempDoc = impl.createDocument(null, "GoInline", null);
      Element GoInline = tempDoc.getDocumentElement();
      Element ClientScript = tempDoc.createElement("ClientScript");
      
      Node stepIdNode = node.getAttributes().getNamedItem("stepId");
      if(stepIdNode != null){
      	stepId  = node.getAttributes().getNamedItem("stepId").getNodeValue();
 	  	ClientScript.setAttribute("stepId",stepId);
 	  	GoInline.appendChild(ClientScript);
 	  	addEntry(stepId,GoInline);
 	  } 	
 	  
 	 return;
 	  	
 	
 	  
}
 /**
  * Hashtable.put replaces any earlier node for the same stepId.
  */
 public void addEntry(String stepId,Node item)
 {	
 	 m_stepHash.put(stepId,item);
 }	
 	 
 //add entry to m_stepFlow
  public void addEntryToStepFlow(String stepId,Node item)
 {
    
 	 m_stepFlow.put(stepId,item);
 	 
 }	
 	 	 
 //to get from and to node and check if from is null or not .
 public void parseSmartStep(Node node)
 {
   String toVal="";
   String childName="";
   Node childItem=null;
   NodeList nodeList=null;
   int childLen=0;
   int type=0;
   Node to=null;	
	nodeList=node.getChildNodes();//inside SmartStep Node
	childLen=nodeList.getLength();
		
	for (int j = 0; j < childLen; j++) 
	{
		childItem = nodeList.item(j);
		type=childItem.getNodeType();		
		
		if(type==Node.ELEMENT_NODE)
		{
		    //get Node Name of Child Element.
	   		childName = childItem.getNodeName();	//got only node name,children not seperated.
	   		
	   		//FROM AND TO HAS TO BE PRESENT IN STEPFLOW 
	  	 	if(childName.equalsIgnoreCase("StepFlow"))
	   		{
	   			
	   		   	
	   		   	Node from = childItem.getAttributes().getNamedItem("from");
		 	 	to = childItem.getAttributes().getNamedItem("to");
		 	 	
		 	 	if(from!= null && to != null)	//if the from and to is set inside the stepflow
		 	 	{
		 	 		String fromVal  = childItem.getAttributes().getNamedItem("from").getNodeValue();
		 	 	 	toVal  = childItem.getAttributes().getNamedItem("to").getNodeValue();
		 	 	 	addEntryToStepFlow(fromVal,childItem); 
		 	 	 
				}			 	 	
			  else
				System.out.println("ERRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRROR no to or from steps " );
				 
						
			} //end if "StepFlow".
			
			//check Switch case inside stepflow
			else if(childName.equalsIgnoreCase("SwitchFlow"))
			{
				Node from = childItem.getAttributes().getNamedItem("from");
				if(from!=null)
				{
					String fromVal="";
					fromVal = childItem.getAttributes().getNamedItem("from").getNodeValue();
					addSwitchFlowNode(childItem,fromVal);
				}
			}
			
		}//end if Node.ELEMENT_NODE
	}//end for
  }
  
  //adding the SwitchFlow and corresponding to values in hashtable
  public void addSwitchFlowNode(Node item,String from)
  {
  	m_SwitchFlow.put(from,item);
  }
  //get SwitchFlowNode from hashtable
  public Hashtable getSwitchFlowNode()
  {
  	return m_SwitchFlow;
  }	
 
 //parse SwitchCase DTD data.
 public Node parseSwitchCase(Node node,String from)
  {
   	
  	String defaultVal="";
  	String nodeName = "";
  	Node childItem=null;
  	Node childNode=null;
  	NodeList childNodeList=null;
  	int childNodeLen=0;
    int nodeType=0;
    
    
    NodeList nodeList=null;
    int childLen=0;
    int type=0;
  	
    nodeList = node.getChildNodes();  //SwitchFlow node
	childLen=nodeList.getLength();  
	Node defaultTo=null;
		
	for (int j = 0; j < childLen; j++) 
	{
		childItem = nodeList.item(j);
		type=childItem.getNodeType();	
		nodeName = childItem.getNodeName();
		
		if(type==Node.ELEMENT_NODE)
		{
		  
			 nodeName = childItem.getNodeName();
			 
	  	 	if(nodeName.equalsIgnoreCase("SW"))
	   		{
	   			childNodeList = childItem.getChildNodes();//Node SW children list
	   			childNode = null;
	   			childNodeLen = childNodeList.getLength();
	   			
	   			for(int k = 0 ; k < childNodeLen ;k++)
	   			{
	   				childNode = childNodeList.item(k); //Node SW 
	   				nodeType = childNode.getNodeType();
	   				if(nodeType == Node.ELEMENT_NODE)
	   				{
	   					String name = childNode.getNodeName();
						
						if(name.equalsIgnoreCase("Expr")) 
						{
							Object ob = getResultFromExpr(childNode);
							
							// Non-Boolean results, including error message strings returned by
							// getResultFromExpr, are treated as not matching.
							if(ob instanceof Boolean) 
							{
								Boolean val = new Boolean(ob.toString());
								if(val.booleanValue()) 
								{
									return addStepFlow(from,childItem.getAttributes().getNamedItem("to").getNodeValue());
								}
								  	
							} //end if Boolean
							
						} //end if Expr
												
		   			} //end if Element
		   		}//end for childNodeLen
		   			
		   		// The default is recorded only after this SW's own expressions have failed to
		   		// return.
		   		if(childItem.getAttributes().getNamedItem("default")!= null)  //if there is default value present inside SwitchFlow 
				defaultTo = addStepFlow(from,childItem.getAttributes().getNamedItem("to").getNodeValue());   
				
		   	}//end if SW
		 	 	
		}//end if Node.ELEMENT_NODE
		
	}//end for child length
	
	 return defaultTo;
		
  }
 //builds a standalone StepFlow element for the given from and to steps
  public Node addStepFlow(String from,String to)
  {
  	DOMImplementation domImpl = new DOMImplementationImpl();
	Document doc = domImpl.createDocument(null,"temp",null);
	Element newElemt=doc.createElement("StepFlow");
	newElemt.setAttribute("from",from);
	newElemt.setAttribute("to",to);
	return newElemt;
  }
  
  /**
   * Follows the first child at each level down to the first text node; for Value containing b
   * containing 5 it returns "5", and it returns null when an element has no children.
   */
  private String getFiledValue(Node node)
  {
 
 	int type =node.getNodeType();
 	if( type == Node.TEXT_NODE) 
 		return node.getNodeValue();
	
	NodeList children = node.getChildNodes();
 	if (children != null)
 	{
 	   int i=0;
	 	 if( i < children.getLength( ) )
 	 	 	return getFiledValue(children.item(i));
 	}
	return null;
  }	
  
  /**
   * Serializes the document element into a string and prints it; an IOException is only printed to
   * standard error.
   */
  public void dumpXml(Document doc) 
  {
 
		try 
		{
		
			OutputFormat format = new OutputFormat(doc);
			StringWriter stringOut = new StringWriter();
			XMLSerializer serial = new XMLSerializer(stringOut,format);
			serial.asDOMSerializer();
			serial.serialize(doc.getDocumentElement());
			System.out.println(" The xml String " + stringOut.toString());
		} catch(IOException e)
		{
		  System.err.println(e);
		}				 
  }
  
  /**
   * Prints each node and then, recursively, every descendant in depth-first order.
   */
  private static void printNode(Node node)
  {
   System.out.println(node.toString());
   NodeList child_nodes = node.getChildNodes();
	  
   if (child_nodes != null)
   {
   	for (int i = 0; i < child_nodes.getLength(); i++)
   		printNode(child_nodes.item(i));
   }
  }
  /**
   * For a CdoInfo element with name, field and op attributes, builds op > CdoInfo(name, field) +
   * Value(text) in the owner document of modifiedNode, so the result can replace item there. The
   * field's data type comes from the named Cdo; returns null when an attribute is missing or
   * building fails.
   */
  public Node clientCdoInfoToServer(Node modifiedNode,Node item)
  {
    
    String name = "";
    String field = "";
    String dataType = "";
    String op = "";
    
    Node cdoNameNode=null;
    Node cdofieldNode=null;
    Node opNode=null;
    
    cdoNameNode = item.getAttributes().getNamedItem("name");
    cdofieldNode = item.getAttributes().getNamedItem("field");
   	opNode = item.getAttributes().getNamedItem("op");
   	
   	if(cdoNameNode != null && cdofieldNode != null && opNode != null){
   		name = item.getAttributes().getNamedItem("name").getNodeValue();
	   	field  = item.getAttributes().getNamedItem("field").getNodeValue();
	   	op  = item.getAttributes().getNamedItem("op").getNodeValue();
	   	Cdo cdo = m_CDOManager.getCdoByName(name);	
	   	dataType = cdo.getDataType(field);
	   	
	   	try{	
		   	Text text = null;
		   	Node op_Node = modifiedNode.getOwnerDocument().createElement(op);
		   	Node cdoInfo_Node= modifiedNode.getOwnerDocument().createElement("CdoInfo");
		   	Node value_Node= modifiedNode.getOwnerDocument().createElement("Value");
		   	
		   	if(dataType.equalsIgnoreCase("string")){
		   		String val = getFiledValue(item);
		   		// String values are quoted only when neither end has a quote: abc becomes 'abc',
		   		// while 'abc is left as is.
		   		if(!val.startsWith("'") && !val.endsWith("'") )
		   			val =  "'" + val + "'";
		   		
		   		text = modifiedNode.getOwnerDocument().createTextNode(val);
		   	}else{
		   		text = modifiedNode.getOwnerDocument().createTextNode(getFiledValue(item));
		   	}
		   	
		   	value_Node.appendChild(text);
		   	( (Element) cdoInfo_Node).setAttribute("name",name);
			( (Element) cdoInfo_Node).setAttribute("field",field);
			
			op_Node.appendChild(cdoInfo_Node);
		   	op_Node.appendChild(value_Node);
		   	
		   	return op_Node;
		   	}catch(Exception e){
		   		e.printStackTrace(System.err);
		   	}	
	   } 	 
	   return null;
}	  	

  public Node isCdoInfoNode(Node node)
  {
    
  	Node newNode = null;
  	Node modifiedNode = node;
  	
  	newNode = replaceNode(modifiedNode);
  
  return newNode;
  }

  /**
   * Replaces every CdoInfo descendant carrying an op attribute with the element built by
   * clientCdoInfoToServer and returns the same element, now changed in place.
   */
  public Node replaceNode(Node node)
  {
   Element el = (Element)node;
   NodeList childList = el.getElementsByTagName("CdoInfo");
   Node item = null;
   int len = childList.getLength();
   Node opNode = null;
   Node newItem=null;
   int j =0;
   if(len < 0 )
    return null;
   while(j < len){
   	 item = childList.item(j++);
   	 opNode = item.getAttributes().getNamedItem("op");
   	 if(opNode != null){
   	 newItem = clientCdoInfoToServer(node,item);
   	 try{
   	 // The CdoInfo is looked up again by index in a fresh tag list so that the node being replaced
   	 // is the one just converted.
   	 el.getElementsByTagName("CdoInfo").item(j-1).getParentNode().replaceChild(newItem,el.getElementsByTagName("CdoInfo").item(j-1));			
   				} catch(Exception e){e.printStackTrace();}
	 		}
	  }		
	return el;
   }
  /**
   * Only Expr elements are evaluated; any other node yields null. CdoInfo children with op are
   * first rewritten, then the DOM is converted to a JDOM element and turned into one expression by
   * Expr.fromXml.
   */
  public Object getResultFromExpr(Node node)
  {
	if (node.getNodeName().equalsIgnoreCase("Expr") )
	{	
  		Expr exp = new Expr();
		mellano.core.jdom.Element ele = null;			
		DOMBuilder domBuilder = new DOMBuilder();
		Node newNode = isCdoInfoNode(node);
		if(newNode != null)
	    	ele = domBuilder.build((Element) newNode);
		else
	    		ele = domBuilder.build((Element) node);
			
		HashMap contextMap = new HashMap();
	    	Object result = null;
	    	String defaultContextName = null;
		ArrayList exprArray = new ArrayList();
		
	    	try {
			// Expressions reach the CDO data through the name Cdo in the context map.
			contextMap.put("Cdo",m_CDOManager);
			exprArray.add(Expr.fromXml((mellano.core.jdom.Element) ele));
			String[] exprs = (String[])(String[]) exprArray.toArray(new String[1]);
			Object[] exprValues = new Object[exprs.length];
			ExprError[] exprStatus = new ExprError[exprs.length];
			
	    		exp.evaluate(m_cboSession,contextMap,"x",exprs,exprStatus,exprValues);
	    		
	    	try {
				exp.validate(m_cboSession,contextMap,"x",exprs[0]);
				// The result is the evaluated value, or the error message text when evaluation
				// reported an error; a validate failure is only logged and leaves the result null.
				result =  ((exprStatus[0]==null)?exprValues[0]:exprStatus[0].getMessage());
				Trace.info(m_TraceComp,exprs[0] + " = " + result);
		}catch(Throwable e) { Trace.error(m_TraceComp,exprs[0] + " = validate error = " + e.getMessage()); }
	 
	 } catch (JDOMException jd)
	 {
	   jd.printStackTrace();
	   return null;
	 } catch(com.dalvatec.cbo.CboError err) 
	 {
		Trace.error(m_TraceComp,"CboError " + err.getMessage());
		return null;
     	}
     	return result;
	}
		
	return null;
  }
  
  	
  	/**
  	 * Returns the table itself, so callers see and can change the parser's own step flow entries.
  	 */
  	public Hashtable getSteps()
  	{
  		return m_stepFlow;
  	}	
	
/**
 * Maps each stepId found on an element child to the whole GoInline node rather than to the child;
 * when parse calls this, node is a GoInline, so the parent check always passes.
 */
public void parseStepId(Node node)
{
	
   	String parentNode="";
   	String childName="";
	String stepId="";
	Node stepIdNode=null, childItem=null;
   	
   	NodeList nodeList=null;
   	int childLen=0;
   	int j=0;
   	int type=0;
	
	nodeList=node.getChildNodes();
	childLen=nodeList.getLength();
			
	for (j = 0; j < childLen; j++) 
	{
		childItem = nodeList.item(j);
		type=childItem.getNodeType();
			
		if(type==Node.ELEMENT_NODE) 
		{
			childName = childItem.getNodeName();
			parentNode = childItem.getParentNode().getNodeName();
																		
					
			if(parentNode.equalsIgnoreCase("GoInline")) 
			{
				stepIdNode = childItem.getAttributes().getNamedItem("stepId");
				if(stepIdNode != null)
				{
	      				stepId  = childItem.getAttributes().getNamedItem("stepId").getNodeValue();	
					addEntry(stepId,node);
				        				
	  		}
		
	    	 }//end if
   				 			
	    }//end if childItem
				
	}//end for nodeList childLen
   
 }//end parseStepId
 	
 public Node getEntry(String stepId)
 {
      
 	  return (Node)  m_stepHash.get(stepId);
  }
     
  public void setCDOManager(CdoManager CDOMger) {
      m_CDOManager = CDOMger;
  }
     
 /**
  * Uses the first Script element anywhere under m_DocElement in document order.
  */
 public void setDoc() 
 {
  	 NodeList ScriptList = m_DocElement.getElementsByTagName("Script");
  	  
  	 Node item = null;
  	 item = ScriptList.item(0);
	 m_Doc =  (Element)item; 
	  	 
  }
     
  	public void setSession(Session clfySession) {
      	m_cboSession = clfySession;
  	}
  	
/**
 * Order matters: manager and session must be set before parse, because later expression evaluation
 * uses them.
 */
public void init(CdoManager CDOMger,Session ClfySession)
   {
   	   setCDOManager(CDOMger);
	   setSession(ClfySession);
	   setDoc();
	   parse();
   }	
   
public Hashtable getStepHash()
{
	return m_stepHash;
}
   
}
