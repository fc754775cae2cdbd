/*
 * Scans the direct children of the inherited m_DocElement, keeping Go and GoInline nodes and
 * running each CDOAction node against the Cdo manager as soon as it is met. Actions copy, add or
 * delete fields of named Cdos, copy or empty collections, or write fields into the first Cdo of a
 * collection. Field values come from a source Cdo field, from the Field's own text, or from an
 * Expr child evaluated with the session. init sets the manager and session, then scans, then
 * stores the go list at index 0 and the action list at index 1 of the vector that getElement
 * returns.
 */
package com.dalvatec.webframework;

import mellano.core.jdom.Element;
import mellano.core.jdom.JDOMException;
import mellano.core.jdom.input.DOMBuilder;

import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.Session;
import com.dalvatec.expr.Expr;
import com.dalvatec.expr.ExprError;
import com.dalvatec.util.trace.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AssignGoData extends BaseGoData {
    /**
     * Go and GoInline nodes in document order; init places this list at index 0 of m_element.
     */
    ArrayList m_go = new ArrayList();
    /**
     * CDOAction nodes in document order, each already executed by the time it is added; init
     * places this list at index 1 of m_element.
     */
    ArrayList m_action = new ArrayList();
    Vector m_element = new Vector();
    /**
     * Resolves Cdo and CdoCol names for every action and is given to expressions under the name
     * "Cdo"; it is read while the scan runs, so it must be set first.
     */
    private CdoManager m_CDOManager = null;
    private Session m_cboSession;

    String m_fieldValue = "";

    /**
     * Collects the Go/GoInline children and runs every CDOAction child.
     */
    public void getAssignTag() {
        NodeList goList = null;
        Node item = null;
        String nodeName = null;
        int goLength = 0;
        // Only direct children are scanned, names are matched case-insensitively, and nodes such
        // as whitespace text match no name and are skipped.
        goList = m_DocElement.getChildNodes();
        goLength = goList.getLength();

        for (int m_PC = 0; m_PC < goLength; m_PC++) {
            item = goList.item(m_PC);
            nodeName = item.getNodeName();

            if (nodeName.equalsIgnoreCase("Go") ||
                    nodeName.equalsIgnoreCase("GoInline")) {
                m_go.add(item);
            } else if (nodeName.equalsIgnoreCase("CDOAction")) {
                m_action.add(item);
                // Actions run during the scan, so a CDOAction sees the changes made by earlier
                // CDOAction siblings.
                parseCDOActionTag(item);

            }
        }
    }

    public void init(CdoManager CDOMger, Session cboSession) {
        // The setters come before getAssignTag because the actions run inside it and use both the
        // manager and the session.
        setCDOManager(CDOMger);
        setSession(cboSession);
        getAssignTag();
        m_element.add(0, m_go);
        m_element.add(1, m_action);
    }

    public Vector getElement() {
        return m_element;
    }

    public void setSession(Session cboSession) {
        m_cboSession = cboSession;
    }

    public void setCDOManager(CdoManager CDOMger) {
        m_CDOManager = CDOMger;
    }

    /**
     * Returns the text of the node, the result of an Expr child of a Field,
     * or the value of the first child.
     */
    private String getFieldValue(Node node) {
        // Example: for a Field whose children are whitespace text and then an Expr, the loop below
        // still finds the Expr and returns its result; a Field holding only the text "abc" has no
        // Expr, so the code falls through to its first child and returns "abc".
        int type = node.getNodeType();
        if (type == Node.TEXT_NODE) {
            return node.getNodeValue();
        } else if (type == Node.ELEMENT_NODE) {
            String nodeName = node.getNodeName();
            if (nodeName.equalsIgnoreCase("Field")) {
                NodeList childList = node.getChildNodes();
                int childLen = childList.getLength();
                for (int j = 0; j < childLen; j++) {
                    Node item = childList.item(j);
                    nodeName = item.getNodeName();
                    if (nodeName.equalsIgnoreCase("Expr")) {
                        Object res = getResultFromExpr(item);
                        return res == null ? null : res.toString();
                    }
                }
            }
        }
        // The loop returns during its first pass, so only the first child is followed,
        // recursively; a node with no children gives null, which the field callers turn into "".
        NodeList children = node.getChildNodes();
        if (children != null) {
            for (int i = 0; i < children.getLength(); i++) {
                return getFieldValue(children.item(i));
            }
        }
        return null;
    }

    /**
     * Counts the element nodes in the list.
     */
    public int getFieldLength(NodeList nodeList) {
        // Used to decide whether a delete action lists children: only element nodes count, so an
        // action that holds only whitespace counts 0 and deletes the whole Cdo or collection.
        int len = nodeList.getLength();
        Node node = null;
        int count = 0;
        for (int j = 0; j < len; j++) {
            node = nodeList.item(j);
            int type = node.getNodeType();
            if (type == Node.ELEMENT_NODE) {
                count++;
            }
        }
        return count;
    }

    /**
     *
     * parseCDOFieldTagToCdoCol
	 The target is always a cdoCol; the fields are written to its first Cdo. A field takes
	 its value from the source Cdo when a source is given, otherwise from the Field node.
	 Only the copy operation is handled.
     *
     * @param  nodeList the Field nodes
     * @param  cdoSource the source Cdo, may be null
     * @param  cdoColTarget the target CdoCol
     * @param  operation the operation
     */
    public void parseCDOFieldTagToCdoCol(NodeList nodeList, Cdo cdoSource,
                                         CdoCol cdoColTarget, String operation) {
        Node item = null;
        String nodeName = null;
        String sourceField = null;
        String targetField = null;
        String valueField = null;
        int listLength = nodeList.getLength();
		// The Cdo at index 0 is fetched once before the loop, and every Field of this call writes
		// into that same Cdo.
		Cdo cdoAtCdoCol = (Cdo) cdoColTarget.getCdoAt(0);
        for (int j = 0; j < listLength; j++) {
            item = nodeList.item(j);
            nodeName = item.getNodeName();
            // For any operation other than copy, each pass does nothing.
            if (operation.equalsIgnoreCase("copy")) {
                if (nodeName.equalsIgnoreCase("Field")) {
                    // The target attribute is required: getNamedItem returns null when it is
                    // absent, and getNodeValue then throws NullPointerException.
                    targetField = (item.getAttributes()).getNamedItem("target").getNodeValue();
                    if ((cdoSource != null) && (item.getAttributes()).getNamedItem("source") != null) {
                        sourceField = (item.getAttributes()).getNamedItem("source").getNodeValue();
						// The source value is cast to String and is read without a containsField
						// check.
						String sourceValue = (String) cdoSource.getFieldValue(sourceField);
						cdoAtCdoCol.setFieldValue(targetField, sourceValue);
					}
					else {
						// Without a source Cdo, a Field that has a source attribute still takes
						// its value from its own content.
						valueField = getFieldValue(item);
						if (valueField == null) {
							valueField = "";
						}
						cdoAtCdoCol.setFieldValue(targetField, valueField);
					}
				}
			}
		}
	}
	
	
	
	
	   
    /**
     * Applies the copy, delete or add operation to the Field nodes.
     */
    public void parseCDOFieldTag(NodeList nodeList, Cdo cdoSource, Cdo cdoTarget, String operation) {
           Node item = null;
           String nodeName = null;
           String sourceField = null;
		     String targetField = null;
           String valueField = null;
           int listLength = nodeList.getLength();
           for (int j = 0; j < listLength; j++) {
               item = nodeList.item(j);
               nodeName = item.getNodeName();
               if (operation.equalsIgnoreCase("copy")) {
                   if (nodeName.equalsIgnoreCase("Field")) {
                       targetField = (item.getAttributes()).getNamedItem("target").getNodeValue();
                       // Exactly one of sourceField and valueField is set on each pass (a source
                       // name with a null value, or a literal with a null source), so the test
                       // below sees only this Field's choice.
                       if ((cdoSource != null) && (item.getAttributes()).getNamedItem("source") != null) {
                           sourceField = (item.getAttributes()).getNamedItem("source").getNodeValue();
						                  valueField = null;
                       }
                       else {
                           valueField = getFieldValue(item);
                           if(valueField == null) {
                               valueField="";
                           }
                           sourceField = null;
                       }
					   
					   
    				   // A source copy happens only when both Cdos are present and both fields
    				   // already exist; copy never creates the target field, and a missing field
    				   // only logs a warning. Otherwise the literal value is written with
    				   // setFieldValue.
    				   if (sourceField != null && targetField != null && cdoTarget != null && cdoSource != null) {
                           if (cdoTarget.containsField(targetField) && cdoSource.containsField(sourceField)){
                               cdoTarget.setFieldValue(targetField,cdoSource.getFieldValue(sourceField));
                           } else {
        						Trace.warn(m_TraceComp, "One or both fields '" + sourceField + "," + targetField + "' not found in CDOs '" +
    									cdoSource.getName() + "," + cdoTarget.getName() + "', respectively.");
						         }
					   } else {
                           cdoTarget.setFieldValue(targetField,valueField);
                       }
                   }
               } else if (operation.equalsIgnoreCase("delete")) {
                   if (nodeName.equalsIgnoreCase("Field")) {
                       targetField = (item.getAttributes()).getNamedItem("target").getNodeValue();

                       // A target of "*" clears every field of the Cdo instead of removing a field
                       // literally named "*".
                       if (targetField.equalsIgnoreCase("*")) {
                           deleteFieldsFromCdo(cdoTarget);
                       } else {
                           cdoTarget.removeField(targetField);
                       }
                   }
               } else if (operation.equalsIgnoreCase("add")) {
                   if (nodeName.equalsIgnoreCase("Field")) {
                       targetField = (item.getAttributes()).getNamedItem("target").getNodeValue();
                       if ((cdoSource != null) && (item.getAttributes()).getNamedItem("source") != null) {
                           sourceField = (item.getAttributes()).getNamedItem("source").getNodeValue();
                           valueField = null;
                       } else {
                           valueField = getFieldValue(item);
                           if(valueField == null) {
                               valueField = "";
                           }
                           sourceField = null;
                       }
					   
      		    // Unlike copy, add creates the target field when it is missing (see
      		    // addFieldToCdo), but the source field must still exist in the source Cdo or only
      		    // a warning is logged.
      		    if (sourceField != null && cdoTarget != null && cdoSource != null) {
                       if (cdoSource.containsField(sourceField)) {
        							addFieldToCdo(cdoTarget,targetField,cdoSource.getFieldValue(sourceField));
    						  } else {
                       			Trace.warn(m_TraceComp, "Field '" + sourceField + "' not found in CDO '" + cdoSource.getName() + "'");
           			        	}
    				  } else  {
        						addFieldToCdo(cdoTarget,targetField,valueField);
     					  }
                   }
               }
           }
	   }
	   
	   
    /**
     * Evaluates an Expr node against the CDO manager and returns its value,
     * or the error message of the evaluation.
     */
    public Object getResultFromExpr(Node node) {
        if (node.getNodeName().equalsIgnoreCase("Expr")) {
            Expr exp = new Expr();
            // The DOM element is converted to a JDOM element so that Expr.fromXml can turn it into
            // the expression passed below as a one-element String array.
            DOMBuilder domBuilder = new DOMBuilder();
            Element ele = domBuilder.build((org.w3c.dom.Element) node);
            HashMap contextMap = new HashMap();
            Object result = null;
            String defaultContextName = null;
            ArrayList exprArray = new ArrayList();
            try {
                // Expressions reach the manager under the context name "Cdo"; "x" is passed as the
                // default context name.
                contextMap.put("Cdo", m_CDOManager);
                exprArray.add(Expr.fromXml(ele));
                String[] exprs = (String[]) ((String[]) exprArray.toArray(
                        new String[1]));
                Object[] exprValues = new Object[exprs.length];
                ExprError[] exprStatus = new ExprError[exprs.length];
                // evaluate fills status and value at index 0; a non-null status means failure, and
                // its message is returned in place of a value, so the caller gets the message text
                // as the field value.
                exp.evaluate(m_cboSession, contextMap, "x", exprs,
                             exprStatus, exprValues);
                try {
                    // validate runs after evaluate and before result is set; if it throws, the
                    // error is logged and null is returned.
                    exp.validate(m_cboSession, contextMap, "x",
                                 exprs[0]);
                    result = (exprStatus[0] == null) ? exprValues[0] :
                            exprStatus[0].getMessage();
                    Trace.info(m_TraceComp, exprs[0] + " = " + result);
                } catch (Throwable e) {
                    Trace.error(m_TraceComp,
                                exprs[0] + " = validate error = " + e.getMessage());
                }
                return result;
            } catch (JDOMException jd) {
                jd.printStackTrace();
                return null;
            } catch (CboError err) {
                Trace.error(m_TraceComp,
                            "CboError " + err.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * Adds the field, or sets its value if the Cdo already has it.
     */
    public void addFieldToCdo(Cdo cdoTarget, String fieldName, String fieldValue) {

        // A repeated add of the same name overwrites the value instead of adding a second field.
        if (!cdoTarget.containsField(fieldName)) {
            cdoTarget.addField(fieldName, fieldValue);
        } else {
            cdoTarget.setFieldValue(fieldName, fieldValue);
        }
    }


    public void deleteFieldsFromCdo(Cdo cdoTarget) {
        // Removes each name in the list returned by getFieldNameList, one removeField call per
        // name.
        Vector fieldName = cdoTarget.getFieldNameList();
        for (int j = 0; j < fieldName.size(); j++) {
            cdoTarget.removeField(fieldName.elementAt(j).toString());
        }
    }

    public void parseCdoCol(NodeList nodeList, CdoCol cdoColTarget) {
        Node item = null;
        String nodeName = "";
        int listLength = nodeList.getLength();
        for (int j = 0; j < listLength; j++) {
            item = nodeList.item(j);
            nodeName = item.getNodeName();
            // Only Cdo children whose index is "*" do anything; any other index, or none, leaves
            // the collection unchanged.
            if(nodeName.equalsIgnoreCase("Cdo")) {
                // A Cdo with index="*" removes all cdos from the cdocol.
                Node indexNode = (item.getAttributes()).getNamedItem("index");
                if(indexNode != null) {
                    String index = (item.getAttributes()).getNamedItem("index").getNodeValue();
                    if(index.equalsIgnoreCase("*")) {
                        removeAllCdosFromCdoCol(cdoColTarget);
                    }
                }
            }
        }
    }

    public void removeAllCdosFromCdoCol(CdoCol cdoColTarget) {
        // The collection stays registered with the manager and is only emptied, unlike
        // deleteCdoColByName, which the delete action uses when no children are listed.
        cdoColTarget.removeAll();
    }


    /**
     * Looks up the source and target Cdos named by the node and applies the
     * operation to its Field children.
     */
    public void parseCDONode(Node node, String operation) {
        Cdo cdoSource = null;
        Cdo cdoTarget = null;

        // A missing source or target attribute leaves that Cdo null; for copy and add a null
        // source makes every Field use its own content.
        Node sourceNode=(node.getAttributes()).getNamedItem("source");
        Node targetNode=(node.getAttributes()).getNamedItem("target");

        if (sourceNode != null) {
            String source = (node.getAttributes()).getNamedItem("source").getNodeValue();
            cdoSource = m_CDOManager.getCdoByName(source);
        }
        if (targetNode != null) {
            String target = (node.getAttributes()).getNamedItem("target").getNodeValue();
            cdoTarget = m_CDOManager.getCdoByName(target);
        }

        parseCDOFieldTag(node.getChildNodes(), cdoSource, cdoTarget, operation);
    }


   /**
     *
     * parseCdo2Cdocol
     *
     * @param  node the action node; it needs a target attribute. If it also has a source attribute,
	 * the fields are copied from that Cdo.
     */
   public void parseCdo2Cdocol(Node node) {
	        Cdo cdoSource = null;

	        Node sourceNode=(node.getAttributes()).getNamedItem("source");
	        Node targetNode=(node.getAttributes()).getNamedItem("target");
			
	        // With no target attribute nothing happens; the operation attribute is required in
	        // both branches.
	        if (sourceNode != null && targetNode != null) {
	            String source = (node.getAttributes()).getNamedItem("source").getNodeValue();
	            String target = (node.getAttributes()).getNamedItem("target").getNodeValue();
		     	cdoSource = m_CDOManager.getCdoByName(source);
				CdoCol cdoColTarget = m_CDOManager.getCdoColByName(target);
				String operation = (node.getAttributes()).getNamedItem("operation").getNodeValue();
	        	parseCDOFieldTagToCdoCol(node.getChildNodes(), cdoSource, cdoColTarget, operation);
  			}
			else if (sourceNode == null && targetNode != null) {
				String target = (node.getAttributes()).getNamedItem("target").getNodeValue();
				CdoCol cdoColTarget = m_CDOManager.getCdoColByName(target);
				String operation = (node.getAttributes()).getNamedItem("operation").getNodeValue();
	        	parseCDOFieldTagToCdoCol(node.getChildNodes(), null, cdoColTarget, operation);
			}
   }
   
    /**
     * Dispatches a CDOAction node by its operation and type attributes.
     */
    public void parseCDOActionTag(Node node) {
        node.getAttributes().getLength();

        // Both operation and type attributes are required and compared case-insensitively; any
        // other combination, such as add with cdocol, does nothing.
        String operation = (node.getAttributes()).getNamedItem("operation").getNodeValue();
        String type = (node.getAttributes()).getNamedItem("type").getNodeValue();

        if (operation.equalsIgnoreCase("copy")) {
            if (type.equalsIgnoreCase("cdo")) {
                parseCDONode(node, operation);
                } else if (type.equalsIgnoreCase("cdocol")) {
                    String source= (node.getAttributes()).getNamedItem("source").getNodeValue();
                    String target= (node.getAttributes()).getNamedItem("target").getNodeValue();
                    CdoCol cdoColSource = m_CDOManager.getCdoColByName(source);
                    CdoCol cdoColTarget = m_CDOManager.getCdoColByName(target);
                    // The whole source collection is copied with CdoCol.copy; any Field children
                    // of the action are not read.
                    cdoColTarget.copy(cdoColSource);
                } else if (type.equalsIgnoreCase("cdo2cdocol")) {
               	    parseCdo2Cdocol(node);
		}
        } else if (operation.equalsIgnoreCase("delete")) {
            if (type.equalsIgnoreCase("cdo")) {
                String target = (node.getAttributes()).getNamedItem("target").getNodeValue();
                Cdo cdoTarget = m_CDOManager.getCdoByName(target);
                // Example: an action with operation delete, type cdo and target A has 0 element
                // children, so Cdo A itself is deleted; with one Field child whose target is f,
                // only field f is removed.
                int len = getFieldLength(node.getChildNodes());
                if (len > 0) {
                     parseCDOFieldTag(node.getChildNodes(), null, cdoTarget, operation);
                } else if (len == 0){
                    m_CDOManager.deleteCdoByName(target);
                }
            } else if (type.equalsIgnoreCase("cdocol")) {
                String target = (node.getAttributes()).getNamedItem("target").getNodeValue();
                CdoCol cdoColTarget = m_CDOManager.getCdoColByName(target);
                // With element children, only Cdo children that have index "*" act on the
                // collection; Field children are not read here.
                int len = getFieldLength(node.getChildNodes());
                if(len > 0) {
                    parseCdoCol(node.getChildNodes(),cdoColTarget);
                }
                else if(len == 0){
                    m_CDOManager.deleteCdoColByName(target);
                }
            }
        } else if (operation.equalsIgnoreCase("add")) {
            if (type.equalsIgnoreCase("cdo")) {
                parseCDONode(node, operation);
            }
        }
    }
}
