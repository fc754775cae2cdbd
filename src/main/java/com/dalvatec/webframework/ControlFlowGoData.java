/*
 * Evaluates the condition blocks of an XML control-flow description and collects the Go and
 * GoInline elements of the branch that is chosen. goParseIfBlock walks the children of an if
 * element in order. It turns each Condition into a boolean through getConditionValue and evalNode,
 * which evaluate expressions, CDO field emptiness checks or session config items, and it passes
 * elseif children to traverse. Chosen branches feed goParse, which appends to m_goList, read back
 * through getGoNode. setSession and setCDOManager must be called first, and the elseif result is
 * kept in m_elseIF across calls.
 */
package com.dalvatec.webframework;

import mellano.core.jdom.Element;
import mellano.core.jdom.JDOMException;
import mellano.core.jdom.input.DOMBuilder;

import com.mellano.fesdk.webframework.SDKPerfImpl;
import com.mellano.fesdk.webframework.SDKPerfManager;
import com.mellano.fesdk.webframework.perf.util.RequestData;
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

public class ControlFlowGoData extends BaseGoData {
	private Session m_cboSession;
	private CdoManager m_CDOManager;
	/**
	 * Set by each Condition seen in traverse; once true it stops goParseIfBlock at the elseif and
	 * blocks the else branch. Nothing in this class resets it between calls.
	 */
	private boolean m_elseIF = false;
	/**
	 * Holds every Go or GoInline node collected so far; entries are only appended, so results
	 * accumulate over calls.
	 */
	Vector m_goList = new Vector();
	private SDKPerfImpl m_Perf = null;

	/**
	 * Also fetches the performance hook that evalNode uses around expression evaluation, so this
	 * must run before any Expr node is evaluated.
	 */
	public void setSession(Session p_session) {
		m_cboSession = p_session;
		m_Perf = SDKPerfManager.getSDKPOImpl();
	}

	public void setCDOManager(CdoManager cdoManager) {
		m_CDOManager = cdoManager;
	}

	/**
	 * Converts the DOM element to JDOM, turns it into one expression string with Expr.fromXml and
	 * evaluates it with the CDO manager bound as "Cdo". Returns the error message if evaluation
	 * reported one, otherwise the value as text; returns null for non-Expr nodes, a null result, a
	 * failing validate, or a JDOM or Cbo error.
	 */
	private String evaluateExpr(Node node) {
		if (node.getNodeName().equalsIgnoreCase("Expr") == true) {
			Expr exp = new Expr();
			DOMBuilder domBuilder = new DOMBuilder();
			mellano.core.jdom.Element ele = domBuilder
					.build((org.w3c.dom.Element) node);
			HashMap contextMap = new HashMap();
			Object result = null;
			String strNodeValue = null;
			ArrayList exprArray = new ArrayList();
			try {
				contextMap.put("Cdo", m_CDOManager);
				exprArray.add(Expr.fromXml(ele));
				String exprs[] = (String[]) (String[]) exprArray
						.toArray(new String[1]);
				Object exprValues[] = new Object[exprs.length];
				ExprError exprStatus[] = new ExprError[exprs.length];
				exp.evaluate(m_cboSession, contextMap, "x", exprs,
						exprStatus, exprValues);
				try {
					exp.validate(m_cboSession, contextMap, "x", exprs[0]);
					// Validation runs after evaluation; if it throws, result stays null and null
					// is returned.
					result = exprStatus[0] != null ? ((Object) (exprStatus[0]
							.getMessage())) : exprValues[0];
					Trace.info(m_TraceComp, exprs[0] + " = " + result);
				} catch (Throwable e) {
					Trace.error(m_TraceComp, exprs[0] + " = validate error = "
							+ e.getMessage());
				}
				return result != null ? result.toString() : null;
			} catch (JDOMException jd) {
				jd.printStackTrace();
				return null;
			} catch (CboError err) {
				Trace.error(m_TraceComp, "CboError " + err.getMessage());
				return null;
			}
		} else
			return null;
	}
	/**
	 * Only element nodes named Expr, isEmpty, notEmpty or configItm produce a value; any other
	 * node, and a configItm whose datatype is neither integer nor string, yields null.
	 */
	public String evalNode(Node node) {
		RequestData reqData = null;
		String lineToPrint = null;
		String strTmp = null;
		long startid = -1L;
		if (node == null) {
			Trace.error(m_TraceComp, "Nothing to do, node is null");
			return null;
		}
		short type = node.getNodeType();
		if (type == (short) 1) {
			if (node.getNodeName().equalsIgnoreCase("Expr") == true) {
				// Timing is recorded only when the perf hook opens a request log for the session.
				if ((reqData = m_Perf.openRequestLog(m_cboSession)) != null) {
					lineToPrint = "com.dalvatec.webframework.ControlFlowGo::evalNode-->evaluateExpr()\t";
					startid = m_Perf.beginTrace(reqData, this, "evalNode",
							lineToPrint);
				}
				strTmp = evaluateExpr(node);
				m_Perf.endTrace(reqData, this, "evalNode", lineToPrint,
						startid);
				return strTmp;
			} else if (node.getNodeName().equalsIgnoreCase("isEmpty")) {
				return isEmpty(node);
			} else if (node.getNodeName().equalsIgnoreCase("notEmpty")) {
				// Inverts isEmpty, so a blank or missing field gives "false".
				if ((new Boolean(isEmpty(node).trim())).booleanValue() == true)
					return "false";
				else
					return "true";
			} else if (node.getNodeName().equalsIgnoreCase("configItm")) {
				Integer val;
				String nodeValue;
				String stringID;
				String datatype;
				Node datatypeNode = node.getAttributes().getNamedItem(
						"datatype");
				Node stringIDNode = node.getAttributes().getNamedItem(
						"stringID");
				datatype = "";
				stringID = "";
				nodeValue = getFiledValue(node);
				if (nodeValue == null)
					nodeValue = "";
				if (datatypeNode != null)
					datatype = node.getAttributes().getNamedItem("datatype")
							.getNodeValue();
				if (stringIDNode != null)
					stringID = node.getAttributes().getNamedItem("stringID")
							.getNodeValue();
				// The element's text is compared with the session item named by stringID, and text
				// "null" matches an absent item. For integer, text "5" and a stored 5 give "true";
				// when the item exists the text must parse as an integer.
				if (datatype.equalsIgnoreCase("integer") == true) {
					val = (Integer) m_cboSession.getItem(stringID);
					if (val != null)
						if (val.intValue() == (new Integer(nodeValue))
								.intValue())
							return "true";
						else
							return "false";
					if (val == null)
						if (nodeValue.equalsIgnoreCase("null") == true)
							return "true";
						else
							return "false";
				} else if (datatype.equalsIgnoreCase("string") == true) {
					// The string comparison ignores case, so a stored "Yes" matches text "yes".
					String val1 = (String) m_cboSession.getItem(stringID);
					if (val1 != null)
						if (val1.equalsIgnoreCase(nodeValue) == true)
							return "true";
						else
							return "false";
					if (val1 == null)
						if (nodeValue.equalsIgnoreCase("null") == true)
							return "true";
						else
							return "false";
				}
			}
		}
		return null;
	}

	/**
	 * Returns the text of a text node, otherwise descends into the first child only;
	 * <a><b>x</b></a> gives "x", and an element with no children gives null.
	 */
	private String getFiledValue(Node node) {
		short type = node.getNodeType();
		if (type == 3)
			return node.getNodeValue();
		NodeList children = node.getChildNodes();
		if (children != null) {
			int i = 0;
			if (i < children.getLength()) {
				return getFiledValue(children.item(i));
			}
		}
		return null;
	}

	/**
	 * Both cdo and field attributes must be present; the field counts as empty when its value is
	 * null or only whitespace.
	 */
	public String isEmpty(Node node) {

		String cdoName = node.getAttributes().getNamedItem("cdo")
				.getNodeValue();
		String field = node.getAttributes().getNamedItem("field")
				.getNodeValue();
		
		String fieldValue = m_CDOManager.getCdoByName(cdoName).getFieldValue(field);
		
		if(fieldValue == null || fieldValue.trim().length() == 0)
			return "true";
		else
			return "false";
	}

	/**
	 * The first non-blank text child is returned at once. Element children are evaluated with
	 * evalNode and each overwrites the previous result, so without such text the last element's
	 * result is returned, or null if there is none.
	 */
	public String getConditionValue(Node node) {
		String condValue = null;
		NodeList children = node.getChildNodes();
		if (children != null) {
			int len = children.getLength();
			for (int i = 0; i < len; i++) {
				short type = children.item(i).getNodeType();
				children.item(i);
				if (type == 3) {
					if (children.item(i).getNodeValue().trim().length() <= 0
							|| children.item(i).getNodeValue() == null)
						continue;
					condValue = children.item(i).getNodeValue();
					break;
				}
				children.item(i);
				if (type == 1) {
					condValue = evalNode(children.item(i));
					continue;
				}
			}

		}
		return condValue;
	}

	/**
	 * Depth-first walk used for elseif blocks: each Condition sets m_elseIF, and each then reached
	 * while it is true has its Go nodes collected. A Condition yielding null stops the walk below
	 * that node.
	 */
	private void traverse(Node node) {
		short type = node.getNodeType();
		if (type == 1) {
			if (node.getNodeName().equalsIgnoreCase("Condition")) {
				String conditionValue = getConditionValue(node);
				try {
					// new Boolean gives true only for "true" ignoring case; any other text, such
					// as "yes", counts as false.
					Boolean bb = new Boolean(conditionValue.trim());
					m_elseIF = bb.booleanValue();
				} catch (NullPointerException nu) {
					Trace.error(m_TraceComp, "ERROR: Condition is  "
							+ nu.getMessage());
					return;
				}
			}

			if (node.getNodeName().equalsIgnoreCase("then")
					&& m_elseIF == true) {
				NodeList child = node.getChildNodes();
				goParse(child);
			}
		}
		// Recursion continues into every child, including those of a then already collected.
		NodeList children = node.getChildNodes();
		if (children != null) {
			for (int i = 0; i < children.getLength(); i++)
				traverse(children.item(i));

		}
	}

	/**
	 * Takes only direct children named Go or GoInline, ignoring case; deeper descendants are not
	 * searched.
	 */
	private void goParse(NodeList nodeList) {
		int len = nodeList.getLength();
		for (int k = 0; k < len; k++) {
			Node childNode = nodeList.item(k);
			if (childNode.getNodeName().equalsIgnoreCase("Go")
					|| childNode.getNodeName().equalsIgnoreCase("GoInline"))
				m_goList.addElement(nodeList.item(k));
		}

	}

	/**
	 * Returns the field itself, so callers see later additions.
	 */
	public Vector getGoNode() {
		return m_goList;
	}

	/**
	 * Expects the if element as the first list item and scans its children in document order; a
	 * Condition must come before its then, since b starts false. With Condition "false", then,
	 * else, the then is skipped and the else collected, unless m_elseIF is still true.
	 */
	public void goParseIfBlock(NodeList ifList) {
		NodeList childNode = ifList.item(0).getChildNodes();
		int childLength = childNode.getLength();
		Boolean b = new Boolean("false");
		boolean flag = false;
		for (int j = 0; j < childLength; j++) {
			Node nodeItem = childNode.item(j);
			
			String nodeName = nodeItem.getNodeName();
			
			if (nodeName.equalsIgnoreCase("then") && b.booleanValue() == true) {
				NodeList child = nodeItem.getChildNodes();
				goParse(child);
				break;
			}
			if (nodeName.equalsIgnoreCase("else")
					&& b.booleanValue() == false && m_elseIF != true) {
				NodeList child = nodeItem.getChildNodes();
				goParse(child);
				break;
			}
			// A true elseif condition ends the scan; a false one sets m_elseIF back to false, so a
			// following else can still be taken.
			if (nodeName.equalsIgnoreCase("elseif")) {
				traverse(nodeItem);
				if (m_elseIF == true)
					break;
			}
			// A missing condition value ends the scan with nothing collected from later branches.
			if (nodeName.equalsIgnoreCase("Condition")) {
				String conditionValue = getConditionValue(childNode.item(j));
				try {
					b = new Boolean(conditionValue.trim());
				} catch (NullPointerException nu) {
					Trace.error(m_TraceComp, "ERROR: Condition is  "
							+ nu.getMessage());
					return;
				}
			}
		}
	}

	/**
	 * Collects Go nodes only when the first item is a then element and m_elseIF is true.
	 */
	private void goParseElseIF(NodeList ifList) {
		if (ifList.item(0).getNodeName().equalsIgnoreCase("then")
				&& m_elseIF == true) {
			NodeList child = ifList.item(0).getChildNodes();
			goParse(child);
		}
	}

}
