/*
 * Binds an HTML select control in a DOM page to a choice-list data object, and produces client
 * JavaScript that fills the control and writes its selection back. setBEData creates the
 * DropDownListBEProcessor; preProcessClientBinding then names the binding, attaches the CDO spec,
 * marks on-demand user lists and finds the select whose id matches the HTML id. It can embed a
 * clfy:dropdownlist copy of the binding under that select, then decorates it through addAttr.
 * addAttr fills m_javascriptStr through setClientJS and m_control2cdoString through
 * setCLControl2Cdo. setBEData must run before any other method, since the processor field starts
 * null.
 */
package com.dalvatec.webframework;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class DropDownListBindingElement extends BindingElementImpl {
  /**
   * Created by setBEData and null until then; every other method dereferences it.
   */
  private DropDownListBEProcessor m_ddBEObj = null;
  private final static String VALUEFIELD_ATTR = "valueField";
  private final static String FIELD_ATTR = "field";
  private final static String NAME_ATTR = "name";
  private final static String ID_ATTR = "id";
  private final static String FORM_TAG = "form";
  private final static String SELECT_TAG = "select";
  private final static String CHOICELIST_STR = "ChoiceList";
  private final static String CLDEFER_STR = "clDefer";
  private final static String TRUE_STR = "true";
  private final static String ONDEMAND_STR = "onDemand";
  private final static String CLFYOPTIONLIST = "clfy:optionlist";
  private final static String ONBLUR_ATTR = "onblur";
  private final static String ONBLUR_FUNC = "if(wdcIsEditMode()) ctrlMgrDropDownOnBlurHandlers();";
  private final static String ONFOCUS_ATTR = "onfocus";
  private final static String ONFOCUS_FUNC = "if(wdcIsEditMode()) wdcSetDropDownInitialValue();";
  private final static String BENAME_ATTR = "bename";
  protected final static String CLFYDDLTAG = "clfy:dropdownlist";
  private final static String OPTION_TAG="option";

  public void setBEData(Node node) {
    super.setBEData(node);
    m_ddBEObj = new DropDownListBEProcessor(m_beNode, false);
  }

  public void preProcessClientBinding() {
    // Stores the binding name derived from the HTML id with ChoiceList as the type string;
    // getBEName reads it back with the same arguments.
    PreBaseBindingElement.setBeName(m_beNode, getHtmlId(), CHOICELIST_STR );
    m_ddBEObj.setCLCdoNode(m_cdoSpec);
    if( m_ddBEObj.isOnDemand() && m_ddBEObj.isUserCL() ) {
      Node node=m_ddBEObj.getCdoNode();
      ((Element)node).setAttribute(ONDEMAND_STR, TRUE_STR);
	    
	    // appendChild on a node that already has a parent first removes it, so re-appending to its
	    // own parent moves the CDO node to the end of the parent's children.
	    if(m_ddBEObj.insertODFields()){
        Node pNode=node.getParentNode();
        node=pNode.appendChild( node );
      }
    }
	  
    // Null when the HTML id is empty or no select has a matching id, in which case nothing more is
    // done.
    Node selNode=getSelectCtrl();
    if( selNode!=null) {
      // The boolean result of setSelectCtrl is ignored, and addAttr runs whether or not it
      // embedded anything.
      if( m_ddBEObj.isPreProc() ){
        setSelectCtrl(selNode);
      }
      addAttr(selNode);

    }
  }

  /**
   * Holds the script built by setClientJS during addAttr, so it is only set after
   * preProcessClientBinding found a select control.
   */
  public String getStringOfClientBinding(){
    return m_javascriptStr;
  }

  /**
   * Sets the bename attribute, chains edit-mode handlers, copies CDO names onto the element and,
   * for user binding types, adds on-demand data, option elements and child links. It then builds
   * both scripts and returns the same node.
   */
  protected Node addAttr(Node selNode) {
    Element ele=(Element) selNode;
    String strBEName = getBEName();
    ele.setAttribute( BENAME_ATTR,  strBEName );
    
    Node onblur = ele.getAttributes().getNamedItem(ONBLUR_ATTR);
    Node onfocus = ele.getAttributes().getNamedItem(ONFOCUS_ATTR);
    // An existing handler is kept and the edit-mode call is appended after a semicolon, e.g.
    // onblur "check()" becomes "check();if(wdcIsEditMode()) ctrlMgrDropDownOnBlurHandlers();".
    // Running addAttr twice on one node appends the call twice.
    if( onblur==null) {
      ele.setAttribute(ONBLUR_ATTR, ONBLUR_FUNC);
    }
    else {
      String appendVal=onblur.getNodeValue();
      appendVal=appendVal+";"+ONBLUR_FUNC;
      ele.setAttribute(ONBLUR_ATTR, appendVal);
    }

    if( onfocus==null) {
      ele.setAttribute(ONFOCUS_ATTR,  ONFOCUS_FUNC);
    }
    else {
      String appendVal=onfocus.getNodeValue();
      appendVal=appendVal+";"+ONFOCUS_FUNC;
      ele.setAttribute(ONFOCUS_ATTR, appendVal);
    }
	  
    String strCdoColName= m_ddBEObj.getCdoColName();
    // Also decides below whether static options are rebuilt.
    boolean bHasColName=(strCdoColName!=null && strCdoColName.length()>0);
	  
    if(bHasColName){
      ele.setAttribute( "cdoColName",  strCdoColName);
    }
    String strCdoName = m_ddBEObj.getCdoName();
    if(strCdoName!=null &&  strCdoName.length()>0 ){
      ele.setAttribute( "cdoName",  strCdoName);
    }
    String strCdoField = m_ddBEObj.getCdoField();
    if(strCdoField!=null &&  strCdoField.length()>0 ){
      ele.setAttribute( "cdoField",  strCdoField);
    }
	  
    // Everything down to the child-binding attributes applies only to user binding types.
    if( m_ddBEObj.isUserBEType()){
      if(  m_ddBEObj.isOnDemand()  ){
        ele.setAttribute( "odParent",  "1");
	  	 
        String strWBName = m_ddBEObj.getODSubmitWBName();
        if(strWBName != null){
	     if(  strWBName.length()>0){
            // submitWBName and sWBO="1" are set together, and only for a non-empty name.
            ele.setAttribute( "submitWBName",  strWBName);
            ele.setAttribute( "sWBO",  "1");
          }
        }
	  	
        String strUCLName = null;
        // When isRefId is true, the ref id is written to uclName and isRefId="1" marks this. Both
        // getters return null for non-user lists, which leaves uclName unset.
        if( isRefId() ){
          ele.setAttribute( "isRefId",  "1");         
          strUCLName = getRefId();
        }
        else{
          strUCLName = getUCLName();
	    }  
	    if( strUCLName != null ){	
          if(  strUCLName.length()>0 ){	
            ele.setAttribute( "uclName",  strUCLName);
          }
        }	
      }  
      if( m_ddBEObj.hasOptItemList()) {
        // Options are rebuilt unless the list is pre-processed and has a collection name. Existing
        // option children are removed first, then one option is added per item. For example, a
        // count of 3 gives three options with the first marked selected and sets eoiPP="1".
        if( !bHasColName || !m_ddBEObj.isPreProc() ){
          resetSelNode(selNode);
	  	   
          Element o=null;
          int count=m_ddBEObj.getOIListCount();
          if( count>0 ) {
            for( int i=0; i<count; i++ ) {
              o=m_doc.createElement(OPTION_TAG);
              o.setAttribute( "value", m_ddBEObj.getOIListValue(i) );
              if (i == 0){
                o.setAttribute("selected", "selected");
              }
              Text text=m_doc.createTextNode(m_ddBEObj.getOIListText(i));
              o.appendChild(text);
              ele.appendChild(o);
            }
            if( o!=null )
              ele.setAttribute("eoiPP","1");
              }
          }
        }

        // childId and parentBE="1" are written only for a non-empty child HTML id.
        if( m_ddBEObj.hasChildBE()){
          String strChildId=m_ddBEObj.getChildBEHtmlId();
          if( strChildId!=null && strChildId.length()>0 ){
            ele.setAttribute("childId", strChildId);
            ele.setAttribute("parentBE","1");
          }
      }
    }

    // setClientJS builds m_javascriptStr and setCLControl2Cdo builds m_control2cdoString;
    // addDeferAtt then receives the binding node.
    setClientJS();
	 
    setCLControl2Cdo();
    m_preBE.addDeferAtt( m_beNode );

    return ele;
  }

//
// Utility methods
//
  protected  String getBEName()
  {
    // Uses the same arguments as setBeName in preProcessClientBinding.
    return PreBaseBindingElement.getBeName(m_beNode, getHtmlId(), CHOICELIST_STR );
  }

  protected String getHtmlId(){
    return m_ddBEObj.getHtmlId();
  }

  private String getUCLName()
  {
    // Null for non-user choice lists, so addAttr writes no uclName.
    if( !m_ddBEObj.isUserCL() ) return null;

    return m_ddBEObj.getUCLName();
  }

  private String getRefId()
  {
    // Null for non-user choice lists.
    if( !m_ddBEObj.isUserCL() ) return null;

    return m_ddBEObj.getRefId();
  }

  private boolean isRefId()
  {
    return m_ddBEObj.isRefId();
  }

//
// Create the Client Binding Statement
//
  private void setClientJS()
  {
    String strCdoName = m_ddBEObj.getCdoName(); 
    String strCdoField = m_ddBEObj.getCdoField(); 
    String strHtmlId=getHtmlId();

    StringBuffer jsLines=new StringBuffer();
    String strCdoColName = m_ddBEObj.getCdoColName();
    // Collection script only when a collection name exists; it stores the value, display and state
    // field names on the control object.
    if( strCdoColName!=null && strCdoColName.length()>0 ) {
      jsLines.append("var mySelCtrl=").append(getCtlExpString(strHtmlId)).append(";");
      jsLines.append("var listCtrl=mySelCtrl.options;");

		  int nBEType = m_ddBEObj.getBEType();

      String strField = m_ddBEObj.getCdoColField();
      String strValueField = m_ddBEObj.getCdoColValueField();
      String strStateField = m_ddBEObj.getCdoColStateField();
      jsLines.append("mySelCtrl.cdoColValueFieldName=\"").append(strValueField).append("\";");
      jsLines.append("mySelCtrl.cdoColDisplayFieldName=\"").append(strField).append("\";");
      jsLines.append("mySelCtrl.cdoColStateFieldName=\"").append(strStateField).append("\";");

      // Not pre-processed: the script reads the collection and the CDO field value, then calls a
      // fill function. The user type is checked first, then type 1, then type 4; any other type
      // gets no fill call.
      if( !m_ddBEObj.isPreProc() ) {
        jsLines.append("var myCdoCol=").append(getCdoColExpString(strCdoColName)).append(";");
        jsLines.append("mySelCtrl.selVal=").append(getCdoExpString(strCdoName)).append(".getField(\"")
                .append(strCdoField).append("\");");
        if( m_ddBEObj.isUserBEType() ) {
          jsLines.append("mySelCtrl.fromOnChange=true;");
          jsLines.append("g_BECentralFrame.UserChoiceListBEPPSetControl(mySelCtrl, myCdoCol, true);");
        }
        else if( nBEType==1/*clfy*/ ) {
          jsLines.append("g_BECentralFrame.ClfyChoiceListBEPPSetControl(mySelCtrl, myCdoCol);");
        }
        else if( nBEType==4/*cstz*/ ){
          jsLines.append("g_BECentralFrame.CSTZChoiceListBEPPSetControl(mySelCtrl, myCdoCol, true);");
        }
      }
      else {
        // Pre-processed: options are already in the markup, so the script only flags initFilled
        // and selects the stored value.
        jsLines.append("if(mySelCtrl.initFilled!=false) mySelCtrl.initFilled=true;");
          if( m_ddBEObj.hasDynAttr() ) {
            // Default state passed on: type 4 gives 1, type 1 gives 2, type 2 gives 3, and any
            // other type gives 0. The collection read is the name plus "_Inactive", e.g. "States"
            // becomes "States_Inactive", and the call is skipped at run time when it is null.
            int nDefState=0;
            if( nBEType==4 /*cstz*/ ) {
              nDefState=1;
            }
            else if( nBEType==1 /*clfy*/ ) {
              nDefState=2;
            }
            else if( nBEType==2 ) {
              nDefState=3;
            }
            jsLines.append("\n{var iaColObj=").append(getCdoColExpString(strCdoColName+"_Inactive")).append(";");
            jsLines.append("if(iaColObj!=null) ");
            jsLines.append("g_BECentralFrame.UserChoiceListBEPPSetIAItem(mySelCtrl, iaColObj, "+nDefState+");");
            jsLines.append("};");
          }
        jsLines.append("\nvar selVal=").append(getCdoExpString(strCdoName)).append(".getField(\"")
                    .append(strCdoField).append("\");");
        jsLines.append("if(selVal!=null && selVal.length>0){");
        // Only types 2, 1 and 4 get a set-value call; other types produce an empty if-body.
        if( nBEType==2 ) {
          jsLines.append("g_BECentralFrame.UserChoiceListBESetControlValue(selVal, mySelCtrl);");
        }
        else if( nBEType==1 /*clfy*/ ) {
          jsLines.append("g_BECentralFrame.ClfyChoiceListBESetControlValue(selVal, mySelCtrl);");
        }
        else if( nBEType==4 /*cstz*/ ) {
          jsLines.append("g_BECentralFrame.CSTZChoiceListBESetControlValue(selVal, mySelCtrl);");
        }
        jsLines.append("};");
      }

		  // Child-binding script is added only inside the collection branch, with the CSTZ type
		  // checked before the user type.
		  if( m_ddBEObj.hasChildBE() ) {
          if( m_ddBEObj.isCSTZBEType() ) {
            jsLines.append("mySelCtrl.onchange=g_BECentralFrame.CSTZ_CL_BE_SelectSTZ;");
          }
          else if( m_ddBEObj.isUserBEType() ) {
            jsLines.append("if(mySelCtrl.initFilled!=false) mySelCtrl.initFilled=true;");
            jsLines.append("var myCdoCol=").append(getCdoColExpString(strCdoColName)).append(";");  
            // On-demand user lists take uclName and isRefId from the collection's attributes only
            // when the control has no uclName yet.
            if( m_ddBEObj.isOnDemand() ) {
              jsLines.append("if(myCdoCol!=null){");
                  jsLines.append( " if(!mySelCtrl.uclName) {mySelCtrl.uclName=myCdoCol.getAttribute(myCdoCol.data, \"X_clName\");");
                  jsLines.append( "mySelCtrl.isRefId=myCdoCol.getAttribute(myCdoCol.data, \"X_isRefId\");} }");
            }
            jsLines.append("g_BECentralFrame.UserChoiceListBEPPSetChildControl(mySelCtrl, myCdoCol, true);");
          }
      }
    }	  

    // Appended even without a collection name, so the script may consist of this condition alone.
    String strCondition = getCLConditionCdoInfo(strHtmlId);
    if( strCondition!=null && strCondition.length()>0) {
      jsLines.append(strCondition);
    }

    // When nothing was appended, m_javascriptStr keeps its previous value.
    if( jsLines.length()>0 ){
	  m_javascriptStr= "{"+jsLines.toString()+"\n};\n";
	}
  }

  /**
   * Returns false when the select is missing, already contains a clfy:optionlist, a node is null
   * or a DOM call throws; it returns true otherwise, including when there is no collection name.
   * Options are cleared before the null check, so a false result can still leave the select
   * emptied.
   */
  private boolean setSelectCtrl(Node selNode) {
    String strColName=m_ddBEObj.getCdoColName();
    if( strColName!=null) {
      Node selectNode=getSelectCtrl();
      if( selectNode==null)
        return false;
      if( hasClfyOptList(selectNode)) {
        return false;
      }

      resetSelNode(selNode);
      Node cdoNode=m_ddBEObj.getCdoNode();
      if( m_beNode==null || cdoNode==null)
        return false;
      try {
        Element cdoElem=m_doc.createElement(cdoNode.getNodeName());
        m_ddBEObj.copyCdoAttr(cdoNode, cdoElem, true);
        Element clInfo=m_doc.createElement("ChoiceListInfo");
        clInfo.appendChild(cdoElem);

        // Deep clone, so the original binding node stays in place while the copy, with a
        // ChoiceListInfo holding a copy of the CDO element, goes inside the select.
        Node beNewNode=m_beNode.cloneNode(true);
        beNewNode.appendChild(clInfo);
        Element elem=m_doc.createElement(CLFYDDLTAG);
        elem.appendChild(beNewNode);
        selectNode.appendChild(elem);
      }
      catch(Exception ex) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the first select in document order whose id equals the HTML id ignoring case, or null.
   */
  private Node getSelectCtrl() {
    Node selNode=null;
    String strHtmlId=getHtmlId();
    if( strHtmlId==null || strHtmlId.length()<=0) {
      return selNode;
    }
    NodeList  nodeList =m_doc.getElementsByTagName(SELECT_TAG);
    for(int i=0;i< nodeList.getLength();i++) {
      Node node= nodeList.item(i);
      if( node.getNodeType()==Node.ELEMENT_NODE) {
        Node attrId=node.getAttributes().getNamedItem(ID_ATTR); 
        if( attrId!=null) {
          if( strHtmlId.equalsIgnoreCase(attrId.getNodeValue())) {
            return node;
          }
        }
      }
    }
    return selNode;
  }

  private void resetSelNode(Node node) {
    Element elem=(Element)node;
    NodeList nodeList=elem.getChildNodes();
    if( nodeList!=null ) {
      // walk backwards since the child list is live and shrinks on removal
      for( int i=nodeList.getLength()-1; i>=0; i--) {
        Node optNode=nodeList.item(i);
        if( optNode.getNodeType()==Node.ELEMENT_NODE  &&
          optNode.getNodeName().equalsIgnoreCase(OPTION_TAG) ) {
            elem.removeChild(optNode);
        }
      }
    }
  }

  /**
   * True when any descendant, at any depth, is a clfy:optionlist element.
   */
  private boolean hasClfyOptList(Node node) {
    Element elem=(Element)node;
    NodeList nodeList=elem.getElementsByTagName(CLFYOPTIONLIST);
    if( nodeList!=null && nodeList.getLength()>0) {
      return true;
    }
    return false;
  }

  /**
   * Returns the name attribute of the first form that has one, or null when no form is named.
   */
  private String getFormName() {
    String strFormName=null;
    NodeList formNodeList=m_doc.getElementsByTagName(FORM_TAG);
    int countForm=formNodeList.getLength();
    Node item=null;
    Node input=null;
	  	
    for(int i=0; i< countForm; i++){
      item=formNodeList.item(i);
      Node att= item.getAttributes().getNamedItem(NAME_ATTR);
      if(att!= null){
        strFormName = att.getNodeValue();
        break;	
      }
    }

    return strFormName;
  }

  /**
   * Null when there is no condition node or its evaluation returns null. Otherwise a condition
   * such as "a>1" gives "\nif(a>1){ ctl.disabled=true;}else{ ctl.disabled=false;}", where ctl is
   * the control expression.
   */
  private String getCLConditionCdoInfo(String strHtmlId) {
    String strCondition=null;
    Node condNode=PreBaseBindingElement.getConditionCdoInfo( m_beNode );
    if( condNode!=null ) {
      String strCond=PreBaseBindingElement.evalConditionCdo( m_doc, condNode );
      if( strCond!=null ) {
        strCondition= "\nif(" + strCond + "){ " + getCtlExpString(strHtmlId) + ".disabled=true;}";
        strCondition = strCondition + "else{ " + getCtlExpString(strHtmlId) + ".disabled=false;}";
      }
    }
    return strCondition;
  }

  /**
   * The generated script does nothing when the list is empty or nothing is selected; otherwise it
   * copies the selected option's value into the CDO field.
   */
  private void setCLControl2Cdo()
	{
    String strCdoName = m_ddBEObj.getCdoName(); 
    String strCdoField = m_ddBEObj.getCdoField();

    String strHtmlId = getHtmlId();

    StringBuffer jsLines=new StringBuffer();
    jsLines.append("{var mySelCtrl=").append(getCtlExpString(strHtmlId)).append(";");

    jsLines.append("if (mySelCtrl.options.length>0 && mySelCtrl.selectedIndex>=0){");
    jsLines.append("var selVal=mySelCtrl.options[mySelCtrl.selectedIndex].value;");
    jsLines.append("var myCdo=").append(getCdoExpString(strCdoName)).append(";");

	// set selected value into the cdo
    jsLines.append("myCdo.setField(\""+strCdoField+"\", selVal);}");

    jsLines.append("\n};\n");
    m_control2cdoString= jsLines.toString();
  }
}
