/*
 * Turns an expression element tree into a text of nested `{op:...,type:...,left:...,right:...}`
 * objects, where operands are calls on `g_cdoMgr`. `getScriptString` is the entry point and
 * recurses over the tree, joining each child's text. `isEndNode` and `getEndNodeValue` handle leaf
 * nodes, and `getType` adds the type of a left operand. An `Expr` root that has a `cdo` attribute
 * skips recursion and goes to `getShortHandExprString` instead.
 */
package com.dalvatec.webframework;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PreProcExpression extends PreProcessorImpl 
{
	public PreProcExpression()
	{
	}

	/**
	 * Attribute names that mark an `Expr` element as shorthand; `isShortHandExpr` checks each one.
	 */
	public static final String g_shortHandTypeList[] = {"cdo"};
    
	protected static final String cExprTag = "Expr";
	protected static final String cAndTag = "And";
	protected static final String cOrTag = "Or";
	protected static final String cGreaterThanTag = "Gt";
	protected static final String cGreaterOrEqualTag = "Ge";
	protected static final String cLessThanTag = "Lt";
	protected static final String cLessOrEqualTag = "Le";
	protected static final String cEqualTag = "Eq";
	protected static final String cNotEqualTag = "Ne";
	protected static final String cAddTag = "Add";
	protected static final String cSubTag = "Sub";
	protected static final String cMulTag = "Mul";
	protected static final String cDivTag = "Div";
	protected static final String cModTag = "Mod";        
	protected static final String cContainsTag = "Contains";
	protected static final String cStartsWithTag = "StartsWith";
	protected static final String cEndsWith = "EndsWith";
	protected static final String cIsNull = "IsNull";
	protected static final String cIsEmpty = "IsEmpty";        
	protected static final String cNotTag = "Not";

	/**
	 * Names of operand tags and attributes; the operator tags above are not looked up, since any
	 * other element name is emitted as the op value.
	 */
	protected static final String cCdoTag = "CdoInfo";
	protected static final String cValueTag = "Value";
	protected static final String cCdoAttr = "cdo";
	protected static final String cFieldAttr = "field";
	protected static final String cOpAttr = "op";
	protected static final String cType = "type";
    
	protected static final String cDateTime = "Datetime";
	protected static final String cInt = "Integer";
	protected static final String cFloat = "Float";
	protected static final String cDouble = "Double";        

	/**
	 * Returns a fragment by node kind: an `Expr` root yields `Expr:{...}`, a leaf yields its
	 * value, and an operator element yields `{op:"<tagName>",...},` with a trailing comma. Parents
	 * use that comma, a leading brace or a trailing semicolon to tell what kind of fragment a
	 * child returned.
	 */
	@Override
	public String getScriptString(Node expr)
	{
		String retval = "";
		String operator = "";
		NodeList children = null;
		Node childNode = null;
		if (expr.getNodeName().equals(cExprTag))
		{
			if(!isShortHandExpr(expr))
			{
				children = expr.getChildNodes();
				if(children == null) return null; 
				int len = children.getLength();
				for(int i=0; i<len ;i++)
				{
					childNode = children.item(i);
					int type = childNode.getNodeType();
					switch(type)
					{
						case Node.ELEMENT_NODE:
						{
							retval = getScriptString(childNode);
							// Only the first element child of an `Expr` root is converted, because
							// the case returns at once.
							if(retval.charAt(0)=='{')
							{
								retval = cExprTag + ":" + getScriptString(childNode); 
							} else
							{
								retval = cExprTag + ":" + "{" + getScriptString(childNode); 
							}
							// The child's trailing comma, if any, is replaced by the closing
							// brace; otherwise a brace is appended.
							int end = retval.length()-1; 
							if(retval.charAt(end)==',')
							{
								retval = retval.substring(0,end) + "}";
							}
							else
							{
								retval = retval + "}";
							}
							return retval;
						}
					}
				}
			} else
			{
				retval = retval + getShortHandExprString(expr);                        	
			}
		} else 
		{
			// `CdoInfo` or `Value` leaf; with an `op` attribute it becomes a whole comparison on
			// its own named cdo field.
			if(isEndNode(expr.getNodeName()))
			{        
				retval = getEndNodeValue(expr);
				//get the operator
				Node attr = expr.getAttributes().getNamedItem(cOpAttr);
				if(attr == null)
				{
					return retval;	
				}
				else
				{
					operator = attr.getNodeValue();
					if(operator != null)
					{
						// `IsEmpty` and `IsNull` take only a left operand, built from the leaf's
						// own `name` and `field` attributes, so no child node is read.
						if(operator.equals(cIsEmpty) || operator.equals(cIsNull))
						{
							//special processing for IsEmpty and IsNull
							retval = "{op:\"" + operator + "\",";
							String name = expr.getAttributes().getNamedItem("name").getNodeValue();
							String field = expr.getAttributes().getNamedItem("field").getNodeValue();		            
							retval = retval + "left:\"g_cdoMgr.getCdoByName(\\\"" + name + "\\\").getField(\\\"" + field + "\\\")\"},";
						}
						else
						{
							//if operator is specified then it has to have right node to form an expression.
							children = expr.getChildNodes();
							if(children == null) return null;
							// For other operators the right operand is the node value of the
							// leaf's first child, e.g. the text `5` inside the element.
							childNode = children.item(0);
							if(childNode == null) return null;
							retval = "{op:\"" + operator + "\",";
							String name = expr.getAttributes().getNamedItem("name").getNodeValue();
							String field = expr.getAttributes().getNamedItem("field").getNodeValue();		            
							retval = retval + "type:\"g_cdoMgr.getCdoByName(\\\"" + name + "\\\").getFieldDataType(\\\"" + field + "\\\")\",";
							retval = retval + "left:\"g_cdoMgr.getCdoByName(\\\"" + name + "\\\").getField(\\\"" + field + "\\\")\",";
							//Now let's build the right child
							retval = retval + "right:\"" + childNode.getNodeValue() + "\"},";

						}
					}
				}	
			}
			else
			{
				// Any element that is not `Expr` or a leaf is an operator, and its tag name, e.g.
				// `Gt`, becomes the op.
				operator = expr.getNodeName();
				children = expr.getChildNodes();
				if(children == null) return null;
				int len = children.getLength();
				if(len > 0)
				{
					// The first element child fills `left` (plus `type`), and the second fills
					// `right`; text children between them are skipped.
					boolean isFirst=true;
					for(int i=0; i<len ;i++)
					{
						childNode = children.item(i);
						int type = childNode.getNodeType();
						if(type == Node.ELEMENT_NODE)
						{
							String nodeName = childNode.getNodeName();
							String retString = getScriptString(childNode);
							if(!isFirst)
							{
								// It is the next childNode; only one right node is used
								if(retString.charAt(retString.length()-1)==';')
								{
									//right is CDO or value
									retval = retval + "right:\"" + retString + "\"";
									// Stopping here means any element children after the second
									// are ignored.
									break;
								} 
								else if(retString.charAt(0)=='{')
								{
									//if right starts with { then it is a sub expression
									retval = retval + "right:" + retString;
									break;
								}
								else
								{
									retval = retval + "right:\"" + retString + "\",";
									break;
								}
							} 
							else
							{
								// It is the first Node
								if(retString.charAt(0)=='{')
								{
									//if left node starts with { then it is a subexpression
									retval = retval + "left:" + retString;
								}
								else
								{
									// For a plain left operand the type is taken from the child's
									// `name`/`field` attributes; a `Value` child has none, so
									// `type` is empty.
									String type_ = getType(childNode);
									retval = "type:\"" + type_ + "\",";
									retval = retval + "left:\"" + retString + "\",";										
								} 
								isFirst = false;
							}
						}
					}
					//Now form an expression.
					if(!operator.equals("Expr"))
					{
						// Example: `<Gt><CdoInfo name="a" field="f"/><Value>5</Value></Gt>` ends
						// as
						// `{op:"Gt",type:"…getFieldDataType(\"f\");",left:"…getField(\"f\");",right:"5"},`.
						retval = "{op:\"" + operator + "\"," + retval;
						int end = retval.length()-1; 
						if(retval.charAt(end)==',')
						{
							retval = retval.substring(0,end) + "},";
						}
						else
						{
							retval = retval + "},";
						}
					}
				}
			} 
		}
		return retval;
	}
    
	/**
	 * True only for an `Expr` element carrying one of the shorthand attributes, currently just
	 * `cdo`.
	 */
	public boolean isShortHandExpr(Node expr)
	{
		boolean retval = false;

		if (expr.getNodeName().equals(cExprTag))
		{
			//only looked for cdo.
			int len = g_shortHandTypeList.length;
			for(int i=0; i<len; i++)
			{
				if(expr.getAttributes().getNamedItem(g_shortHandTypeList[i]) != null)
				{
					retval = true;
					break;
				}
			}
			
		}
		return retval;
	}
    
	/**
	 * Only `CdoInfo` and `Value` count as leaves; they have no sub-expressions.
	 */
	public boolean isEndNode(String name)
	{
		boolean retval = false;

		if (name.equals(cCdoTag) || name.equals(cValueTag))
		{	
			retval = true; 
		}
		return retval;
	}
    
	/**
	 * A `CdoInfo` leaf yields a `g_cdoMgr` getField call ending in `;`, which callers use to spot
	 * it. Quotes are written as backslash-quote so they stay inside the outer quoted value. Any
	 * other tag yields an empty string.
	 */
	public String getEndNodeValue(Node expr)
	{
		String retval = "";
           
		String nodeName = expr.getNodeName();
		if (nodeName.equals(cCdoTag))
		{
			String name = expr.getAttributes().getNamedItem("name").getNodeValue();
			String field = expr.getAttributes().getNamedItem("field").getNodeValue();		                    
			retval = "g_cdoMgr.getCdoByName(\\\"" + name + "\\\").getField(\\\"" + field +"\\\");";
		}
		else 
		{
			if(nodeName.equals(cValueTag)) 
			{
				retval = getValue(expr);
			}
		}                                                                                    
		return retval;
	}
	
    
	/**
	 * Returns an empty string unless both `name` and `field` attributes exist; otherwise it
	 * returns a `getFieldDataType` call ending in `;`.
	 */
	public String getType(Node expr)
	{
		NamedNodeMap namednodes = expr.getAttributes();
		if(namednodes == null || namednodes.getNamedItem("name") == null || namednodes.getNamedItem("field") == null)
		{
			return "";
		} 
		else
		{
			String name = namednodes.getNamedItem("name").getNodeValue();
			String field = namednodes.getNamedItem("field").getNodeValue();
			return "g_cdoMgr.getCdoByName(\\\"" + name + "\\\").getFieldDataType(\\\"" + field + "\\\");";
		}
	}
        
	/**
	 * Reads only the first child; that child's node value is the text for a text node, and null
	 * for an element.
	 */
	public String getValue(Node expr)
	{
		NodeList children = expr.getChildNodes();
		if(children == null) return null; 
		Node childNode = children.item(0);
		if(childNode == null) return null;
		String val = childNode.getNodeValue();
		return val;
	}
    
	/**
	 * Builds the whole comparison from the attributes of the `Expr` element, where `op`, `cdo` and
	 * `field` are read directly. An explicit `type` attribute replaces the `getFieldDataType`
	 * lookup, and the element's first child text becomes `right`.
	 */
	public String getShortHandExprString(Node expr)
	{
		String retval = "";
		Node type = expr.getAttributes().getNamedItem(cType);
		String op = expr.getAttributes().getNamedItem(cOpAttr).getNodeValue();
		String name = expr.getAttributes().getNamedItem(cCdoAttr).getNodeValue();
		String field = expr.getAttributes().getNamedItem(cFieldAttr).getNodeValue();
		if(name != null)
		{
			retval = "{" + cOpAttr + ":\"" + op + "\",";
			if(type == null)
			{
				//no type given: ask the cdo manager for the field's data type
				retval = retval + "type:\"g_cdoMgr.getCdoByName(\\\"" + name + "\\\").getFieldDataType(\\\"" + field + "\\\")\",";
			} else
			{
				retval = retval + cType + ":\"" + type.getNodeValue() + "\","; 
			}	                                
	           
			retval = retval + "left:\"g_cdoMgr.getCdoByName(\\\"" + name + "\\\").getField(\\\"" + field + "\\\")\",";
			retval = retval + "right:\"" + getValue(expr) + "\"},";
		}
		return retval;
	}
}
