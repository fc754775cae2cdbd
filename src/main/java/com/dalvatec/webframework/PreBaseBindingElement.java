package com.dalvatec.webframework;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//This class will have methods which check for the attributes defind of Base Element
//and also for the printing the code required by the base element.

public class PreBaseBindingElement 
{
	private static boolean isTrue=false;      
	protected boolean canBeDeferred = false; 
  
	//Utility Methos to convert the <ConditionCdoInfo> tag of the
	//corresponding visible dom element into a script expression.
	public static String evalConditionCdo(Document m_doc,Node ConditionCdoInfo)
	{
		//The ConditionCdoInfo node holds the <ConditionCdoInfo> tag to be converted.
		//Now call the conversion utility method from InsertExpr class to 
		//convert the <ConditionCdoInfo> tag to <Expr> tag.
		InsertExpr insertExpr = new InsertExpr(); 
		Node expr = insertExpr.convertToExpr(m_doc,ConditionCdoInfo);
		//At this point the expr will have the Expr tag.
		//Now call the getScriptString to get the Expression.
		ExprParser exp = new ExprParser(false);
		String retval = exp.getScriptString(expr);
		return retval;
	}
    
	//Utility method to get the ConditionCdoInfo child of the base element 
	//for which the BE code has to be printed. 
	public static Node getConditionCdoInfo(Node m_node) 
	{
		String nodeName=new String();

		NodeList nodeList = m_node.getChildNodes();
		for(int i=0;i<nodeList.getLength();i++)
		{
			Node item = nodeList.item(i);
			nodeName = item.getNodeName();
			if(nodeName.equals("ConditionCdoInfo"))
			{
				return item;
			}
		}
		return null;
	} 
	
	//Utility method to set the name attribute for the base element for which the BE code has to be printed.
	public static void setBeName(Node m_node, String htmlId, String type)
	{ 
		Element ele=null;
		Node attName=null;                 
		String beName;

		attName = m_node.getAttributes().getNamedItem("name");
		if(attName==null) 
		{
			//name = type_htmlId_currentTime
			beName=type+"_"+htmlId+"_"+System.currentTimeMillis();              
			ele = (Element)m_node;
			ele.setAttribute("name",beName);
			m_node= (Node)ele;  
		}		
	}
    
	//input must have the name attribute
	public static String getBeName(Node m_node)
	{
		String name = m_node.getAttributes().getNamedItem("name").getNodeValue();
		return name;
	}       

	public static String getBeName(Node m_node, String htmlId, String type) 
	{
		Element ele=null;
		Node attName=null;                 
		String beName;
		attName = m_node.getAttributes().getNamedItem("name");
		if(attName!=null) 
		{
			return attName.getNodeValue();
		} 
		beName=type+"_"+htmlId+"_"+System.currentTimeMillis();              
		ele = (Element)m_node;
		ele.setAttribute("name",beName);
		m_node= (Node)ele;  
		return beName;
	}

	//Utility method to get the WBInfo child of the base element for which the BE code has to be printed.
	public static String getWBInfo(Node m_node)
	{
		Element ele=null;
		NodeList nodeList;                                 
		ele = (Element)m_node;
		nodeList=ele.getElementsByTagName("WBInfo");
		if(nodeList.item(0)!=null)//If there exist a WBInfo child.
		{
			return getValue(nodeList.item(0));
		}
		return null;
	}

	public static String getHtmlId(Node m_node)
	{
		Element ele=null;              
		Node att;      
		NodeList nodeList;
		ele = (Element)m_node;
		nodeList=ele.getElementsByTagName("HtmlInfo");
		att=nodeList.item(0).getAttributes().getNamedItem("htmlId");
		if(att!=null)
			return nodeList.item(0).getAttributes().getNamedItem("htmlId").getNodeValue();
		else
			return null;
	}                            

	//Utility Method to check whether a particular <HTMLControl> exist in 
	//the renderElementList i.e in the rendered html file.
	public static boolean isHTMLControlExist(NodeList nodeList,String htmlId)    
	{
		int len = nodeList.getLength();
		for(int i=0;i<len;i++)
		{
			Node attName = nodeList.item(i).getAttributes().getNamedItem("id");
			if(attName != null)
			{
				String name = attName.getNodeValue();
				if(name.equalsIgnoreCase(htmlId))
				{
					return true;
				}
			}
		}
		return false;
	}        

	public static String getValue(Node node)
	{
		int type = node.getNodeType();
		switch(type)
		{
			case Node.TEXT_NODE:                                                    
				String data = node.getNodeValue();
			return data;
		}
		NodeList children = node.getChildNodes();
		if(children != null)
		{
			//only the first child is looked at
			for(int i=0;i<children.getLength();i++)
			{
				return getValue(children.item(i));
			}
		}
		return null;
	}
    
	public static String getField(Node node)
	{
		Element ele=null;                                 
		ele = (Element)node;
		NodeList nodeList = ele.getElementsByTagName("CdoInfo");
		if(nodeList.getLength()>0)
		{
			Node att = nodeList.item(0).getAttributes().getNamedItem("field");
			if(att!=null)
			{
				return att.getNodeValue();
			}
		}
		return null;
	}

	public static String getCdoName(Node node)
	{
		Element ele=null;                                 
		ele = (Element)node;
		NodeList nodeList = ele.getElementsByTagName("CdoInfo");
		if(nodeList.getLength()>0)
		{
			Node att = nodeList.item(0).getAttributes().getNamedItem("name");
			if(att!=null)
			{
				return att.getNodeValue();
			}
		}
		return null;
	}

	//This method searches for all the <CdoParamInfo> tags under the base element
	public static ArrayList getCdoParamInfo(Node node)
	{
		ArrayList cdoParamInfo = new ArrayList();
		Element ele=null;                                 
		ele = (Element)node;
				
	
		NodeList nodeList = ele.getElementsByTagName("CdoParamInfo");
		int len = nodeList.getLength(); 
		for (int i=0;i<len;i++)
		{
			cdoParamInfo.add(i,nodeList.item(i)); 
		}
		return cdoParamInfo;
	}   

	//utility method to add the defer attribute. 
	public void addDeferAtt( Node m_node)
	{
		Element ele = (Element)m_node;
		//Here we are adding the defer att. for base element 
		ele.setAttribute("_xppDefer","true"); 
		this.canBeDeferred = true;
	}                                                      

	//Utility code to look for the given input below node; sets isTrue when found.
	private static void traverse(Node node,Node input)
	{
		int type = node.getNodeType();
		if((type==Node.ELEMENT_NODE)&&(node.getNodeName().equalsIgnoreCase(input.getNodeName())))
		{
			Node iD1=input.getAttributes().getNamedItem("id");
			Node iD2=node.getAttributes().getNamedItem("id");
			if(iD1!=null && iD2!=null && (iD1.getNodeValue()).equalsIgnoreCase(iD2.getNodeValue()))
			{
				isTrue=true;
				return;
			} 
		}
		NodeList children = node.getChildNodes();
		if(children != null)
		{
			for(int i=0;i<children.getLength();i++)
			{
				traverse(children.item(i),input);
			}
		}
	}

	public static String getFormName(Document m_doc, NodeList nodeListInput, String htmlId)
	{
		Node att;
		String formName,val;
		int countInput,countForm;   
		Node formNode, input;
		countInput=nodeListInput.getLength(); 
		NodeList formNodeList = m_doc.getElementsByTagName("form");
		countForm=formNodeList.getLength();
		formNode=null;
		input=null;
		for(int i=0;i<countForm;i++)
		{
			formNode=formNodeList.item(i);
			att=formNode.getAttributes().getNamedItem("name");
			if(att!=null)
				formName=att.getNodeValue();
			else
				continue;
			for(int j=0;j<countInput;j++)
			{
				input=nodeListInput.item(j);
				att=input.getAttributes().getNamedItem("id");
				if(att!=null)
					val=att.getNodeValue();
				else 
					continue;
				if(val.equals(htmlId))
				{
					NodeList formList= formNode.getChildNodes();
					for(int k=0;k<formList.getLength();k++)
					{
						isTrue = false;
						traverse(formList.item(k),input);
						if(isTrue) 
						   return formName;	
					}
				}
			}   
		}
		return null;
	}

	public static Node getElementById(Document doc, String tagName, String htmlId)
	{   
		NodeList nodeList = doc.getElementsByTagName(tagName);
		int len = nodeList.getLength();
		for(int i=0;i<len;i++)
		{
			Node attName = nodeList.item(i).getAttributes().getNamedItem("id");
			if(attName != null)
			{
				String name = attName.getNodeValue();
				if(name.equalsIgnoreCase(htmlId))
				{
					return nodeList.item(i);
				}
			}
		}
		return null;
	}
}
