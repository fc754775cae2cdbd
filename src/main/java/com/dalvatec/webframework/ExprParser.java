package com.dalvatec.webframework;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class can parse the following type of expresssion sections, and generate
 * JavaScript expressions.<br>
 * for example XML:<br>
 * <code>
 * &lt;Expr&gt;&lt;<br>
 * &nbsp;&nbsp;&nbsp;And&gt;&lt;/Or&gt;&lt;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;Gt&gt;&lt;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;Expr&gt;cdo:Part.StdSpecCdo.Lev;&lt;/Expr&gt;&lt;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;/Gt&gt;&lt;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;Ne&gt;&lt;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;Expr&gt;&lt;CdoInfo name="WebCdo.SiebelRep" field="FullName" type="String"/>&lt;/Expr&gt;&lt;/br> 
 * &nbsp;&nbsp;&nbsp;&nbsp;Value>'Sample Value'&lt;/Value&gt;</br> 
 * &nbsp;&nbsp;&nbsp;&nbsp;/Ne&gt;&lt;/br>   
 * &nbsp;&nbsp;&nbsp;/Or&gt;&lt;/br>
 * &lt;/Expr&gt;&lt;/br></code> Thsi class only handle the following expression
 * types. (Call Expression type). The <i>type=String</i> attribute in the
 * <i>CdoInfo</i> element is optional. It is used to decide the field type. if
 * it is set to "Integer", the field value is converted to integer using the
 * parseInt method; "Float" or "Double" use parseFloat, and "Datetime" is
 * converted to milliseconds. <br>
 * <b>Expr</b><br> <b>And</b><br> <b>Or</b><br> <b>Not</b><br>
 * <b>Gt</b><br> <b>Ge</b><br> <b>Lt</b><br>
 * <b>Le</b><br> <b>Eq</b><br> <b>Ne</b><br> <b>Add</b><br>
 * <b>Sub</b><br> <b>Mul</b><br> <b>Div</b><br>
 * <b>Mod</b><br> <b>Contains</b><br> <b>StartsWith</b><br>
 * <b>EndsWith</b><br> <b>IsNull</b><br> <b>IsEmpty</b><br>
 * <b>Not</b><br>  An Expr tag can contain an Expr tag or a CdoInfo
 * tag.
 */
public class ExprParser extends PreProcessorImpl {

  /**
   * Any attribute named here on an Expr makes it shorthand, but getShortHandExprString always
   * reads the cdo and field attributes, so an Expr marked by another entry without them fails with
   * a NullPointerException.
   */
  public final static String[] g_shortHandTypeList = { "cdo" }; // this array should be able to extend. For example for the state table
  // it could include other field expressions.
  protected static final String cExprTag = "Expr";
  protected static final String cAndTag = "And";
  protected static final String cOrTag = "Or";
  protected static final String cNotTa = "Not";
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
  protected static final String cEndsWithTag = "EndsWith";
  protected static final String cIsNullTag = "IsNull";
  protected static final String cIsEmptyTag = "IsEmpty";
  protected static final String cNotTag = "Not";
  protected static final String cCdoTag = "CdoInfo";
  protected static final String cValueTag = "Value";
  protected static final String cCdoAttr = "cdo";
  protected static final String cFieldAttr = "field";
  protected static final String cOpAttr = "op";
  protected static final String cType = "type";

  private String m_strJSFunc = "";
  protected static final String cDateTime = "Datetime";
  protected static final String cInt = "Integer";
  protected static final String cFloat = "Float";
  protected static final String cDouble = "Double";

  private boolean m_isCaseSensitive = true;

  /**
   * Default constructor
   */
  public ExprParser() {
    // Comparisons are case sensitive unless the other constructor turns this off.
    m_isCaseSensitive = true;
  }

  /**
   * Constructor
   * 
   * @param isCaseSensitive
   *          is search case sensitive.
   */
  public ExprParser(boolean isCaseSensitive) {
    m_isCaseSensitive = isCaseSensitive;
  }

  @Override
  public String getScriptString(org.w3c.dom.Node expr) {
    // The result is also kept in m_strJSFunc and overwritten on each call.
    m_strJSFunc = parseExpr(expr);
    return m_strJSFunc;
  }

  /**
   * recurslively process a sub expr tree, return the script string
   * 
   * @param expr
   * @return String
   */

  public String parseExpr(org.w3c.dom.Node expr) {
    String retval = null;
    String operator = null;
    NodeList children = null;
    org.w3c.dom.Node childNode = null;

    if (expr.getNodeName().equals(cExprTag)) {
      /** For Short Hand * */
      if (isShortHandExpr(expr)) {
        retval = getShortHandExprString(expr);
        return retval;
      }
      children = expr.getChildNodes();

      if (children == null) return null;

      int len = children.getLength();

      // Only the first element child of an Expr is parsed; later elements are ignored, and an Expr
      // with no element child yields null.
      for (int i = 0; i < len; i++) {
        childNode = children.item(i);
        int type = childNode.getNodeType();

        // Type 1 is an element node; text, whitespace and comment nodes between tags are skipped.
        if (type == 1 /* Element */) {
          retval = parseExpr(childNode);
          return retval;
        }
      }
    } else if (isEndNode(expr.getNodeName())) {
      retval = getEndNodeValue(expr);
      org.w3c.dom.Node attr = expr.getAttributes().getNamedItem(cOpAttr);

      if (attr == null) return retval;

      operator = attr.getNodeValue();

      if (operator != null) {
        children = expr.getChildNodes();

        if (children == null) {
          retval = addOperator(operator, retval, null);
        } else {
          childNode = children.item(0);

          if (childNode == null)
          // now we reach the end point of the parser. if the childnode is null,
          // it is still considered valid.
          {
            retval = addOperator(operator, retval, null);
          } else
          // for operator which has a value attribute which is string.
          {
            // For a Value, its first child is the same text getEndNodeValue already quoted, so
            // <Value op="Eq">x</Value> gives ("x"=="x"). A CdoInfo with no content takes the unary
            // path instead.
            retval = addOperator(operator, retval, "\"" + childNode.getNodeValue() + "\"");
          }
        }
      }
    } else {
      operator = expr.getNodeName();
      children = expr.getChildNodes();

      if (children == null) return null;

      int len = children.getLength();

      if (len > 0) {
        boolean isFirst = true;
        String operand1 = null;
        String operand2 = null;

        // fold all element children left to right with the operator
        for (int i = 0; i < len; i++) {
          childNode = children.item(i);
          int type = childNode.getNodeType();

          if (type == 1 /* Element */) {
            String nodeName = childNode.getNodeName();
            if (isFirst) {
              operand1 = parseExpr(childNode);
              isFirst = false;
            } else {
              operand2 = parseExpr(childNode);
              // Each further element child combines with the running result, so three children a,
              // b, c yield ((a op b) op c).
              retval = addOperator(operator, operand1, operand2);
              operand1 = retval;
            }
          }
        }

        // With a single element child operand2 stays null and the operator is applied as unary,
        // which is how Not, IsNull and IsEmpty take their one operand; Not over x gives (!x).
        if (operand2 == null) retval = addOperator(operator, operand1, null);
      }
    }

    return retval;
  }

  /**
   * check if the current Expr tag contains a short expression. A short
   * expression is a single token expression. see the g_shortHandTypeList
   * 
   * @param expr
   * @return boolean
   */
  public boolean isShortHandExpr(org.w3c.dom.Node expr) {
    boolean retval = false;

    if (expr.getNodeName().equals(cExprTag)) {
      int len = g_shortHandTypeList.length;

      for (int i = 0; i < len; i++) {
        // A shorthand Expr is built from its attributes; its child nodes serve only as the op
        // operand and are never parsed as sub-expressions.
        if (expr.getAttributes().getNamedItem(g_shortHandTypeList[i]) != null) {
          retval = true;

          return retval;
        }
      }

      return retval;
    } else return retval;
  }

  /**
   * return true if the current node is an end node. Currently, just two node is
   * defined.
   * <p>
   * 
   * <ul>
   * <li>CdoInfo : value in the target Cdo
   * <li>Value: immendial value.
   * </ul>
   * 
   * @param name
   * @return boolean
   */
  public boolean isEndNode(String name) {
    boolean retval = false;

    if (name.equals(cCdoTag) || name.equals(cValueTag)) retval = true;

    return retval;
  }

  /**
   * get the value from a end node type of tag. see above.
   * @param expr
   * @return string value
   */

  public String getEndNodeValue(org.w3c.dom.Node expr) {
    String retval = null;
    String nodeName = expr.getNodeName();

    if (nodeName.equals(cCdoTag)) {
      // name and field are required: getNamedItem returns null for a missing attribute and
      // getNodeValue then throws a NullPointerException. For name="A", field="F", type="Integer"
      // the result is parseInt(g_CdoMgr.getCdoByName("A").getField("F")).
      String name = expr.getAttributes().getNamedItem("name").getNodeValue();
      String field = expr.getAttributes().getNamedItem(cFieldAttr).getNodeValue();
      retval = "g_CdoMgr.getCdoByName(\"" + name + "\").getField(\"" + field + "\")";
      org.w3c.dom.Node type = expr.getAttributes().getNamedItem(cType);

      if (type != null) {
        retval = addType(retval, type.getNodeValue());
      }
    } else if (nodeName.equals(cValueTag)) {
      retval = getValue(expr);
    }

    return retval;
  }

  /**
   * value type of operand is surrounded with double quotes. so this method can
   * be used to get the value string.
   * 
   * @param expr
   * @return String
   */
  public String getValue(org.w3c.dom.Node expr) {
    NodeList children = expr.getChildNodes();

    if (children == null) return null;

    org.w3c.dom.Node childNode = children.item(0);

    if (childNode == null) return null;

    // The text is placed between double quotes as is, so a Value always becomes a script string
    // literal, even for digits. Only the first child node is read, and an empty Value yields null.
    String val = "\"" + childNode.getNodeValue() + "\"";

    return val;
  }

  /**
   * get a short hand expression
   * 
   * @param expr
   * @return String
   */

  public String getShortHandExprString(org.w3c.dom.Node expr) {
    String retval = null;
    String operator = null;
    NodeList children = null;
    org.w3c.dom.Node childNode = null;
    String name = expr.getAttributes().getNamedItem(cCdoAttr).getNodeValue();
    String field = expr.getAttributes().getNamedItem(cFieldAttr).getNodeValue();
    retval = "g_CdoMgr.getCdoByName(\"" + name + "\").getField(\"" + field + "\")";
    org.w3c.dom.Node type = expr.getAttributes().getNamedItem(cType);
    if (type != null) retval = addType(retval, type.getNodeValue());
    org.w3c.dom.Node attr = expr.getAttributes().getNamedItem(cOpAttr);

    if (attr == null) return retval;

    operator = attr.getNodeValue();

    if (operator != null) {
      children = expr.getChildNodes();

      if (children == null)
        retval = addOperator(operator, retval, null);
      else {
        childNode = children.item(0);

        // An op with no child content returns null here, whereas the end-node path treats the same
        // case as unary.
        if (childNode == null) return null;

        // Unlike the end-node path, the operand text goes in without quotes, so it is emitted as
        // raw script and a string literal has to carry its own quotes in the XML.
        retval = addOperator(operator, retval, childNode.getNodeValue());
      }
    }

    return retval;
  }

  /**
   * considered the data type of the valu. and make the change to the string so
   * that the javascript interpreter knows how to treat the field value. the
   * field type and the opetarion has to match. if the field type is integer
   * tyep, add the parseInt() fynction.
   */
  public String addType(String strInput, String strType) {
    String retval = strInput;

    // Type names match case-insensitively; an unrecognised type leaves the field expression
    // unchanged.
    if (strType.equalsIgnoreCase(cFloat) || strType.equalsIgnoreCase(cDouble)) {
      retval = "parseFloat(" + retval + ")";
    } else if (strType.equalsIgnoreCase(cInt)) {
      retval = "parseInt(" + retval + ")";
    } else if (strType.equalsIgnoreCase(cDateTime)) {
      retval = "GetClientUtilFrame().getMiliSeconds(" + retval + ")";
    }

    return retval;
  }

  /**
   * 
   * @param op
   * @param operand1
   * @param operand2
   * @return String
   */
  public String addOperator(String op, String operand1, String operand2){
    String retval = null;
    if (op.equals(cIsEmptyTag))
      retval = operand1 + "==\"\"";
    else if (op.equals(cIsNullTag))
    retval = operand1 + "==null";
    else if (op.equals(cNotTag))
    retval = "!" + operand1;
    else if (op.equals(cAndTag))
    retval = operand1 + "&&"+operand2;
    else if (op.equals(cOrTag))
    retval = operand1 + "||"+operand2;
    else if (op.equals(cGreaterThanTag)) {
      // Case-insensitive mode calls toLowerCase on both operands in the generated script, so it
      // covers only the six comparisons and needs string operands at run time. Contains,
      // StartsWith and EndsWith always compare case as is.
      if (!m_isCaseSensitive) retval = operand1 + ".toLowerCase()>" +operand2+".toLowerCase()";
      else retval=operand1 + ">"+operand2;
    } else if (op.equals(cGreaterOrEqualTag))  {
      if (!m_isCaseSensitive) retval = operand1 + ".toLowerCase()>=" +operand2+".toLowerCase()";
      else retval=operand1 + ">="+operand2;
    } else if (op.equals(cLessThanTag))  {
      if (!m_isCaseSensitive) retval = operand1 + ".toLowerCase()<" +operand2+".toLowerCase()";
      else retval=operand1 + "<"+operand2;
    } else if (op.equals(cLessOrEqualTag))  {
      if (!m_isCaseSensitive) retval = operand1 + ".toLowerCase()<=" +operand2+".toLowerCase()";
      else retval=operand1 + "<="+operand2;
    } else if (op.equals(cEqualTag))  {
      if (!m_isCaseSensitive) retval = operand1 + ".toLowerCase()==" +operand2+".toLowerCase()";
      else retval=operand1 + "=="+operand2;
    } else if (op.equals(cNotEqualTag))  {
      if (!m_isCaseSensitive) retval = operand1 + ".toLowerCase()!=" +operand2+".toLowerCase()";
      else retval=operand1 + "!="+operand2;
    }
    else
    if (op.equals(cAddTag))
      retval = operand1 + "+"+operand2;
    else if (op.equals(cSubTag))
    retval = operand1 + "-"+operand2;
    else if (op.equals(cMulTag))
    retval = operand1 + "*"+operand2;
    else if (op.equals(cDivTag))
    retval = operand1 + "/"+operand2;
    else if (op.equals(cModTag))
    retval = operand1 + "%"+operand2;
    else if (op.equals(cContainsTag))
    retval = operand1 + ".indexOf("+operand2+")>=0";
    else if (op.equals(cStartsWithTag))
    retval = operand1 + ".indexOf("+operand2+")==0";
    else if (op.equals(cEndsWithTag))
    retval = operand1+".substring("+operand1+".length-"+operand2+".length)=="+operand2;
    if (retval != null)
    {
      // Every generated fragment is wrapped in parentheses, so nested and folded results keep
      // their grouping whatever the JavaScript precedence; And over a, b, c gives ((a&&b)&&c). An
      // unknown op leaves retval null and nothing is wrapped.
      retval = "("+retval+")";
    }
    
    return retval;
  }

}
