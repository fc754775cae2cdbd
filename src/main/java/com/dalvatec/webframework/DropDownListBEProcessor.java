/*
 * Reads an XML element describing a drop-down list business element (BE) and, at run time, builds
 * HTML option markup for it from a choice list loaded through a session. Constructing the
 * processor calls processBENode, which takes the BE's name, type and onDemand attributes and wraps
 * its child elements in the inner helper classes. In run-time mode a ChoiceListInfo child goes
 * through setCLCdoNode, which selects the matching cdo node by column name and records whether it
 * is a user-defined or a clarify choice list. getHTMLCol later runs a choice-list processor over
 * that node and renders the first returned column as option tags. In design time, insertODFields
 * instead appends column and cdo descriptions into the cdo node's document.
 */
package com.dalvatec.webframework;

import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.Session;
import com.dalvatec.jsptags.OptionListTag;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DropDownListBEProcessor {

   /**
    * Tag names that setCLCdoNode compares with the selected cdo node's name to choose the
    * user-defined or the clarify choice-list handling.
    */
   private static String CDOUSERCLTAG = "CDOUserChoiceList";
   private static String CDOCLTAG = "CDOChoiceList";

   // BE NODE element, attribute names
   protected static final String ODATTR = "onDemand";
   protected static final String CLINFOTAG = "ChoiceListInfo";   
   private static String NAMEATTR = "name";
   private static String TYPEATTR = "type";
      
   private static String PNAMEATTR_S = ".//*[@name=\"";
   private static String PNAMEATTR_E = "\"]";

   /**
    * Static, so it is shared by every instance: once getHTMLCol loads it from the session or
    * createHTMLOption sets the "Default" fallback, later calls skip the session lookup.
    */
   private static String m_UCL_DEF_STR = null;
   
   /**
    * Codes stored in m_nCLType by processBENode from the BE type attribute; any other type leaves
    * the value at -1.
    */
   public final static int CLFY_TYPE = 1;
   public final static int USER_TYPE = 2;
   public final static int MC_TYPE = 3;
   public final static int CSTZ_TYPE = 4;
   /// String constants for BE type values specified in the XML
   private final static String CSTZ_CL_BE_TYPE = "CountryStateTimeZoneChoiceList";
   private final static String USER_CL_BE_TYPE = "UserChoiceList";
   private final static String CLFY_CL_BE_TYPE = "ClfyChoiceList";

   private  final static String USER_CDO_TAG = "CDOUserChoiceList";
   private final static String CLFY_CDO_TAG = "CDOChoiceList";
   
   
   // HML CDO TAGS
   private  final static String HTMLINFO = "HtmlInfo";
   private final static String CDOINFO = "CdoInfo";
   private final static String CDOCOLINFO = "CdoColInfo";
   private final static String CHOICELISTINFO = "ChoiceListInfo";
   private final static String CHILDBEINFO= "ChildBEInfo";
   private final static String OPTIONSINFO= "OptionsInfo";
   private final static String ONDEMANDLOADINFO= "OnDemandLoadInfo";
   
   
   /**
    * Design-time form: m_bRunTime stays false, so HtmlInfo is read and ChoiceListInfo is skipped,
    * leaving m_cdoNode null unless setCLCdoNode is called later.
    */
   public DropDownListBEProcessor(Node beNode) {
      m_beNode = beNode;
      processBENode();      
   }
   
   /**
    * m_bRunTime must be set before processBENode, because the parse uses it to choose between
    * HtmlInfo and ChoiceListInfo handling.
    */
   public DropDownListBEProcessor(Node beNode, boolean bRunTime) {
      m_beNode = beNode;
      m_bRunTime = bRunTime;
      processBENode();
   }

   /**
    * Gets a column of cdos from a processor that depends on the choice-list kind and returns its
    * option markup, or null when there is no cdo node, no known type or no data.
    */
   public String getHTMLCol(Session sess) throws Exception {

      Vector vec = null;
      if (m_cdoNode == null)
         return null;
      // The tag-derived user flag is checked first, so a user-defined choice-list tag uses the
      // user processor whatever the BE type code says.
      if (isUserCL()){
         try {
            UserChoiceList2XMLProcessor cl = null;
            cl = new UserChoiceList2XMLProcessor();
            cl.setSession(sess);
            cl.setDataOption("STATIC");
            cl.setFirstLevel(true);
            vec = cl.getColOutput(m_cdoNode);
         } catch (Exception ucle) {
            throw new Exception("Error: new UserChoiceList2XMLProcessor() throws exception while getting this user-defined choice list: ");
         }
      }
      else if ((m_nCLType == CLFY_TYPE) || (m_nCLType == CSTZ_TYPE) || (m_nCLType == USER_TYPE)) {
         try {
            ChoiceList2XMLProcessor cl = new ChoiceList2XMLProcessor();
            
            cl.setSession(sess);
            cl.setDataOption("STATIC");
            // The clarify processor needs a form context; it is released once the column has been
            // read.
            BoContext formCtxt = sess.createFormContext();
            cl.setFormContext(formCtxt);
            vec = cl.getColOutput(m_cdoNode);
           if (formCtxt != null)
            formCtxt.release();
         } catch (Exception cle){
            throw new Exception("Error: new ChoiceList2XMLProcessor throws exception while getting this clarify choice list: \n"+ cle.getMessage());
         }
      }
      
      // A failed lookup is ignored and the string stays null, so createHTMLOption falls back to
      // "Default".
      if (m_UCL_DEF_STR == null){
         try {
            m_UCL_DEF_STR = sess.findString( "SUP2_HGBST_ELM_DEFAULT" );
         } catch (Exception e){
         }
      }
      // Only the first CdoCol returned by the processor is rendered.
      if (vec != null && vec.size() > 0)
         return createHTMLOptionList((CdoCol)( vec.get(0) )).toString();
      
      return null;
   }

   /**
    * The CLCdoInfo-based getters return false or null until setCLCdoNode has matched a choice-list
    * tag.
    */
   protected boolean isRefId() {
      if (m_CLCdoInfo == null)
         return false;
      return m_CLCdoInfo.isRefId();
   }
   
   protected String getUCLName() {
      if (m_CLCdoInfo == null)
         return null;
      return m_CLCdoInfo.getUCLName();
   }

   protected String getRefId() {
      if (m_CLCdoInfo == null)
         return null;
      return m_CLCdoInfo.getRefId();
   }
   
   protected boolean isCSTZBEType(){
      return m_nCLType == CSTZ_TYPE;
   }
   
   protected int getBEType(){
      return m_nCLType;
   }

   protected boolean isUserBEType(){
      return m_nCLType == USER_TYPE;
   }
   
   protected boolean hasOptItemList(){
      if (m_optInfo == null) return false;
      return m_optInfo.getCount() > 0;
   }
   
   protected int getOIListCount() {
      if ( m_optInfo == null)
         return 0;
      return m_optInfo.getCount();
   }

   /**
    * Needs m_optInfo to exist, so check hasOptItemList or getOIListCount first; an index of -1 or
    * past the end returns null.
    */
   protected String getOIListText( int index ) {
      return m_optInfo.getTextItem(index);
   }

   protected String getOIListValue( int index ) {
      return m_optInfo.getValItem(index);
   }
   
   protected boolean isRunTime() {
      return m_bRunTime;
   }
   
   protected boolean isPreProc() {
      return m_bPreProc;
   }
   
   protected boolean isOnDemand() {
      return m_bOnDemand;
   }
   
   protected boolean isUserCL() {
      return m_bUserCL;
   }
   
   protected String getLBAttr(){
      if (m_CLCdoInfo != null)
         return m_CLCdoInfo.getLBAttr();
      return null;
   }
   
   protected String getBeanProp(){
      if (m_CLCdoInfo != null)
         return m_CLCdoInfo.getBeanProp();
      return null;
   }
   
   protected boolean hasDynAttr(){
      if ( m_CLCdoInfo != null )
      return m_CLCdoInfo.hasDynAttr();
   
      return false; 
   }
   
   /**
    * m_htmlInfo is filled only in design time, so this needs the design-time constructor.
    */
   protected String getHtmlId(){
      return m_htmlInfo.getHtmlId();
   }
   
   protected String getCdoColName() {
      if (m_cdoColInfo != null)
         return m_cdoColInfo.getCdoColName();
      return null;
   }
   
   protected String getCdoColField() {
      if (m_cdoColInfo != null)
         return m_cdoColInfo.getCdoColField();
      return null;
   }
   
   protected String getCdoColValueField() {
      if (m_cdoColInfo != null)
         return m_cdoColInfo.getCdoColValueField();
      return null;
   }
   
   protected String getCdoColStateField() {
      if (m_cdoColInfo != null)
         return m_cdoColInfo.getCdoColStateField();
      return null;
   }
   
   // Gets called only in designtime
   // returns false if insertion did not go through
   protected boolean insertODFields(){
      // Design-time only. Needs both the child BE info and the cdo node, and returns true only if
      // at least one CdoInfo element was added.
      if ( m_bRunTime) return false;
      boolean bRet = false;
      if (m_childBEInfo == null || m_cdoNode == null) return bRet;
      Document doc = m_cdoNode.getOwnerDocument();
      
      // first insert cdoColInfo node
      if (m_cdoColInfo != null){
         // The column element comes first, and valueField is written only when it is non-empty.
         Element colElem = doc.createElement(CDOCOLINFO);
         m_cdoNode.appendChild(colElem);
         colElem.setAttribute(CdoColInfo.NAME,m_cdoColInfo.getCdoColName());
         colElem.setAttribute(CdoColInfo.FIELD,m_cdoColInfo.getCdoColField());
         String strValueField = m_cdoColInfo.getCdoColValueField();
         if(strValueField != null && strValueField.length() > 0){
            colElem.setAttribute(CdoColInfo.VALUEFIELD,strValueField);
         }
      }
      // insert cdoInfoList
      Element cdoList = doc.createElement("CdoInfoList");
      m_cdoNode.appendChild(cdoList);
      if (m_cdoInfo != null){
         Element cdoElem = doc.createElement(CDOINFO);
         cdoList.appendChild(cdoElem);
         cdoElem.setAttribute(CdoInfo.NAME,m_cdoInfo.getCdoName());
         cdoElem.setAttribute(CdoInfo.FIELD,m_cdoInfo.getCdoField());
         bRet = true;
      }      
      // now have to copy all cdo info elements from childBE to the OD BE's cdoNode
      if (m_childBEInfo.hasChildCdoInfo()){
         int len = m_childBEInfo.m_cdoInfoList.size();
         for (int i=0; i<len; i++){
            Element elem = doc.createElement(CDOINFO);
            // All attributes are copied, dynamic ones included, because false is passed.
            copyCdoAttr((Node) m_childBEInfo.m_cdoInfoList.get(i), elem, false);
            cdoList.appendChild(elem);
            if(!bRet) bRet = true;
         }
      }
      return bRet;      
   }
   
   /**
    * Copies every attribute of the source onto the target. When bRemoveDynAttr is true, the four
    * bean-binding attributes are skipped, matched case-insensitively. A null source or target does
    * nothing.
    */
   protected void copyCdoAttr( Node srcElem, Element targElem, boolean bRemoveDynAttr ) {
      if ( srcElem == null || targElem == null )
         return;
      NamedNodeMap attrs = srcElem.getAttributes();
      if ( attrs != null ) {
         int len = attrs.getLength();
         Node attr;
         if ( !bRemoveDynAttr ) {
            for ( int i = 0; i < len; i++ ) {
               attr = attrs.item( i );
               targElem.setAttribute( attr.getNodeName(), attr.getNodeValue() );
            }
         }
         else {
            for ( int i = 0; i < len; i++ ) {
               attr = attrs.item( i );
               String attrName = attr.getNodeName();
               if ( !( attrName.equalsIgnoreCase( "loadBeanAttribute" ) || attrName.equalsIgnoreCase( "beanProp" )
                     || attrName.equalsIgnoreCase( "choiceListLoadBeanAttribute" ) || attrName
                     .equalsIgnoreCase( "ValidateLoadBeanAttribute" ) ) )
                  targElem.setAttribute( attrName, attr.getNodeValue() );
            }
         }
      }
   }

   protected Node getCdoNode() {
      return m_cdoNode;
   }
   
   protected String getCdoName(){
      if (m_cdoInfo != null)
         return m_cdoInfo.getCdoName();
      return null;
   }
   
   protected String getCdoField(){
      if (m_cdoInfo != null)
         return m_cdoInfo.getCdoField();
      return null;
   }
   
   /**
    * processCdoNode relies on m_cdoColInfo, so the CdoColInfo element must come before
    * ChoiceListInfo in the BE.
    */
   protected void setCLCdoNode( Node cdoSpec) {
      
      m_cdoNode = processCdoNode(cdoSpec);
      if (m_cdoNode == null) return ;
      else{
         String strTagName = m_cdoNode.getNodeName();
         if (strTagName.equals(CDOUSERCLTAG)){
            m_bUserCL = true;
            m_bPreProc = true;
            // Both choice-list tags build a CLCdoInfo and turn on preprocessing.
            m_CLCdoInfo = new CLCdoInfo(m_cdoNode);
         } else if (strTagName.equals(CDOCLTAG)){
            m_CLCdoInfo = new CLCdoInfo(m_cdoNode);
            m_bPreProc = true;
            m_bUserCL = false;
            // Preprocessing is turned off for a country/state/time-zone list that carries a
            // load-bean attribute or bean property but names no child BE. This check reads
            // m_childBEInfo, so ChildBEInfo must also come earlier in the BE.
            if ( hasDynAttr() && isCSTZBEType() && ! hasChildBE()) 
               m_bPreProc = false;
         } else {
            // For any other tag, m_bPreProc and m_CLCdoInfo keep whatever values they had before.
            m_bUserCL = false;
         }
      }
   }
   
   protected boolean hasChildBE(){
      if (m_childBEInfo != null){
         return m_childBEInfo.hasChildBEName();
      }
      return false;
   }

   protected String getChildBEName(){
      
      if (m_childBEInfo != null){
         return m_childBEInfo.getBEName();
      }
      return null;
   }
   
   protected String getChildBEHtmlId(){
      if ( m_childBEInfo != null )
         return m_childBEInfo.getChildHtmlId();
      return null;
   }
      
   protected String getODSubmitWBName() {
      if (m_ODLoadInfo != null)
         return m_ODLoadInfo.getSubmitWBName();
      return null;
   }
   
   // recursively searches the source cdo for a matching cdo node
   private Node processCdoNode( Node cdoSpec) {
      
      // A missing or empty column name returns null without searching, and any XPath exception
      // also gives null.
      Node cdoNode = null;
      String strColName = getCdoColName();
      if (strColName != null && strColName.length() > 0) {
         String strExpr = PNAMEATTR_S + strColName + PNAMEATTR_E;
         try {
            cdoNode = XPathAPI.selectSingleNode( cdoSpec, strExpr );
         } catch ( Exception e ) {
         }
      }
      return cdoNode;
   }
   /**
    * For a user-type BE with static options, those options are written before the cdo options. The
    * first static option is marked selected and bSel is set, so createHTMLOption then selects no
    * cdo option. Example: static option ("", "None") followed by cdos "A" and "B" gives three
    * options, with only "None" selected.
    */
   private StringBuffer createHTMLOptionList( CdoCol col ) {
      StringBuffer buf = new StringBuffer();
      boolean bSel = false; // toggle flag to determine when to write out the 'selected'string to the option tag
      if ( m_nCLType == USER_TYPE && m_optInfo != null ) {
         int len = m_optInfo.getCount();
         for ( int i = 0; i < len; i++ ) {
            buf.append( "<option value=\"" + m_optInfo.getValItem( i ) + "\"" );
            if ( i == 0 ) {
               buf.append( " selected=\"selected\"" );
               bSel = true;
            }
            buf.append( ">" + m_optInfo.getTextItem( i ) + "</option>" );
         }
      }
      int count = col.getCdoCount();
      for ( int i = 0; i < count; i++ ) {
         CdoBase cdo = col.getCdoAt( i );
         buf.append( createHTMLOption( cdo, bSel ) );
      }

      return buf;
   }

   private void processBENode() {
      
      // First pass over the attributes: name, type and onDemand; any other attribute is ignored.
      NamedNodeMap attributes = m_beNode.getAttributes();
      String strNodeName = null, strAttrValue = null;
      String strOnDemand = null;
      int len = attributes.getLength();      
      
      for (int i=0; i<len; i++) {
         
         Node attrNode = attributes.item(i);
         strNodeName = attrNode.getNodeName();
         strAttrValue = attrNode.getNodeValue();
         
         if (strNodeName.equals(NAMEATTR)) {
            m_strBEName = strAttrValue;
         }
         else if (strNodeName.equals(TYPEATTR)) {
            m_strBEType = strAttrValue;
         }
         else if (strNodeName.equals(ODATTR)){
            strOnDemand = strAttrValue;
         }         
      }
      // The type code is set before the child loop, because CdoColInfo defaults and the
      // ChildBEInfo lookups read m_nCLType while being built.
      if (m_strBEType != null){
         if (m_strBEType.equals(CLFY_CL_BE_TYPE))
            m_nCLType = CLFY_TYPE;
         else if (m_strBEType.equals(USER_CL_BE_TYPE))
            m_nCLType = USER_TYPE;
         else if (m_strBEType.equals(CSTZ_CL_BE_TYPE))
            m_nCLType = CSTZ_TYPE;
      }
      
      
      // On-demand loading takes effect only when the value is exactly "true" and the BE type is a
      // user choice list.
      if (strOnDemand != null && strOnDemand.equals("true")){
         if (m_nCLType == USER_TYPE)
            m_bOnDemand = true;
      }      
      Node cNode = m_beNode.getFirstChild();
      NamedNodeMap attrs = null;
      Node attrItem = null;
      while (cNode != null) {
         // Only element children are considered. A repeated element replaces the helper built from
         // an earlier one.
         if (cNode.getNodeType() == Node.ELEMENT_NODE) {
            strNodeName = cNode.getNodeName();
            attrs = cNode.getAttributes();
            if (	strNodeName.equals(HTMLINFO) && !m_bRunTime ) {
            
               m_htmlInfo = new HtmlInfo(cNode);
            }
            else if (strNodeName.equals(CDOINFO)) {
               m_cdoInfo = new CdoInfo(cNode);
            }
            else if (strNodeName.equals(CDOCOLINFO)) {            
               m_cdoColInfo = new CdoColInfo(cNode);
            }
            else if (strNodeName.equals(CHILDBEINFO)) {
               m_childBEInfo = new ChildBEInfo(cNode);
            }
            else if (strNodeName.equals(OPTIONSINFO) && m_strBEType.equals(USER_CL_BE_TYPE)){
               m_optInfo = new OptionsInfo(cNode);
            }
               
            // This is checked separately from the chain above, so ChoiceListInfo is handled only
            // at run time and OnDemandLoadInfo only in design time.
            if (m_bRunTime){                  
               if (strNodeName.equals(CLINFOTAG) ) {               
                  setCLCdoNode(cNode);
               }            
            }  
            else {
               // if onDemand load info
               if (m_bOnDemand &&  strNodeName.equals(ONDEMANDLOADINFO)){
                  m_ODLoadInfo = new OnDemandLoadInfo(cNode);
               }
            }
         }      
         cNode = cNode.getNextSibling();         
      }   
   }

   /**
    * Reads value, text and state from the cdo using the field names resolved by CdoColInfo, and
    * escapes each value before writing it. A selected flag is added only when bSel is false and
    * the state matches the rule for the list kind.
    */
   private String createHTMLOption(CdoBase cdo, boolean bSel) {
      
      StringBuffer strBuf = new StringBuffer();
      String strValue = cdo.getFieldValue( m_cdoColInfo.getCdoColValueField() );
      String strText = cdo.getFieldValue( m_cdoColInfo.getCdoColField() );
      String strState = cdo.getFieldValue( m_cdoColInfo.getCdoColStateField() );
      if (m_UCL_DEF_STR == null)
      	m_UCL_DEF_STR = "Default";
      
      strBuf.append("<option value='").append(OptionListTag.escapeHtml(strValue)).append("'");
      // User-defined list: selected when the state equals the default-element string or "2". An
      // objid attribute is added whenever a child BE is named.
      if (isUserCL()){
      	if (m_childBEInfo != null && m_childBEInfo.getBEName() != null){
      		strBuf.append(" objid='").append(OptionListTag.escapeHtml(cdo.getFieldValue("objid"))).append("'");
      	}
      	if (!bSel && strState != null && (strState.equals(m_UCL_DEF_STR) || strState.equals("2")))
      		strBuf.append(" selected=\"selected\" ");
      } else if (m_nCLType == CSTZ_TYPE){
      	if (m_childBEInfo != null && m_childBEInfo.getBEName() != null){
      		strBuf.append(" objid='").append(OptionListTag.escapeHtml(cdo.getFieldValue("objid"))).append("'");
      	}
         if (!bSel && strState != null && strState.equals("1"))
      		strBuf.append(" selected=\"selected\" ");
      } else if (m_nCLType == CLFY_TYPE && !bSel && strState != null && (strState.equals("2") || strState.equals(m_UCL_DEF_STR))){
      	
      	strBuf.append(" selected=\"selected\" ");
      }
      strBuf.append(">").append(OptionListTag.escapeHtml(strText)).append("</option>");
      return strBuf.toString();      
   }
   
   private boolean m_bHasLB = false;
   private boolean m_bRunTime = false;   
   /**
    * The BE element that was parsed. ChildBEInfo searches its parent's children for sibling BEs by
    * name.
    */
   private Node m_beNode = null;   
   private Vector m_ColList = null;
   /**
    * Set from the cdo node's tag name in setCLCdoNode, not from the BE type attribute.
    */
   private boolean m_bUserCL = false;
   // BE ATTRIBUTES
   private String m_strBEName = null;
   private String m_strBEType = null;
   
   // BE NODE ELEMENT ITEMS   
   private HtmlInfo m_htmlInfo = null;
   private CdoInfo m_cdoInfo = null;
   private CdoColInfo m_cdoColInfo = null; 
   
   private CLCdoInfo m_CLCdoInfo = null;
   private Node m_cdoNode = null; 
   private ChildBEInfo m_childBEInfo = null;
   private boolean m_bOnDemand = false;
   private int m_nCLType = -1; // -1 Indicates invalid
   /**
    * True after setCLCdoNode matched either choice-list tag, except in the country/state/time-zone
    * case without a child BE.
    */
   private boolean m_bPreProc = false;
   
   private OptionsInfo m_optInfo = null;
   private OnDemandLoadInfo m_ODLoadInfo = null;
   
	class HtmlInfo{
	   private String m_strHtmlId = null;
	   
	   public String getHtmlId() { return m_strHtmlId;}
	   
		public HtmlInfo(Node node){
		   // The htmlId attribute must be present; otherwise getNamedItem returns null and this
		   // call fails.
		   m_strHtmlId = node.getAttributes().getNamedItem("htmlId").getNodeValue();
		}
	}

	class CdoInfo{
		protected static final String NAME = "name";
		protected static final String FIELD = "field";
		
		private String m_strCdoName = null;
		private String m_strCdoField = null;
		
		public String getCdoName() { return m_strCdoName;}
		public String getCdoField() { return m_strCdoField;}
		
		/**
		 * Keeps the name and field attributes and ignores all others.
		 */
		public CdoInfo(Node node){
			NamedNodeMap attrs = node.getAttributes();
			int len = attrs.getLength();
			String strNodeName = null, strAttrValue = null;
			for(int i=0; i<len; i++){
				Node attrNode = attrs.item(i);
				strNodeName = attrNode.getNodeName();
				strAttrValue = attrNode.getNodeValue();
				if ( strNodeName.equals(NAME) )					
					m_strCdoName = strAttrValue;
				else if (strNodeName.equals(FIELD))
					m_strCdoField = strAttrValue;
			}
		}
	}

	class CdoColInfo{
		protected static final String NAME = "name";
		protected static final String FIELD = "field";
		protected static final String VALUEFIELD = "valueField";
		protected static final String STATEFIELD = "state";
		
		private String m_strCdoColName = null;
		private String m_strCdoColField = null;
		private String m_strCdoColValueField = null;
		private String m_strCdoColStateField = null;
		
		public String getCdoColName() { return m_strCdoColName;}
		public String getCdoColField() { return m_strCdoColField;}
		public String getCdoColValueField() { return m_strCdoColValueField;}
		public String getCdoColStateField() { return m_strCdoColStateField;}
		
		/**
		 * Explicit name, field and valueField attributes are read first; setDBFieldInfo then fills
		 * only the ones still null.
		 */
		public CdoColInfo(Node node){
			NamedNodeMap attrs = node.getAttributes();
			int len = attrs.getLength();
			Node myNode = null;
			myNode = attrs.getNamedItem(NAME);
			if (myNode != null)
				m_strCdoColName = myNode.getNodeValue();
			myNode = attrs.getNamedItem(FIELD);
			if (myNode != null)
				m_strCdoColField = myNode.getNodeValue();
			myNode = attrs.getNamedItem(VALUEFIELD);
			if (myNode != null)
				m_strCdoColValueField = myNode.getNodeValue();
			
			// set the other DB field info
			setDBFieldInfo();
		}
		
		/**
		 * Reads the enclosing processor's m_nCLType, which is set before any child element is
		 * parsed. The state field comes only from the type, never from the element. Example: a
		 * CSTZ column with no attributes resolves to value "objid", text "name" and state
		 * "is_default".
		 */
		private void setDBFieldInfo(){
			m_strCdoColStateField = "state";
			switch (m_nCLType){
				case CLFY_TYPE:
					if (m_strCdoColValueField == null)
						m_strCdoColValueField = "objid";
					if (m_strCdoColField == null)
						m_strCdoColField = "title";					
					break;
				case USER_TYPE:
					if (m_strCdoColValueField == null)
						m_strCdoColValueField = "title";
					if (m_strCdoColField == null)
						m_strCdoColField = "title";
					break;
				case CSTZ_TYPE:
					if (m_strCdoColValueField == null)
						m_strCdoColValueField = "objid";
					if (m_strCdoColField == null)
						m_strCdoColField = "name";
					m_strCdoColStateField = "is_default";
					break;
				default:
					if (m_strCdoColValueField == null)
						m_strCdoColValueField = "objid";
					if (m_strCdoColField == null)
						m_strCdoColField = "title";					
					break;
			}
		}
	}
	
	class CLCdoInfo{
		
		protected static final String CDOCOLNAME = "name";
	   protected static final String LBATTR = "loadBeanAttribute";
		protected static final String CL_LBATTR = "choiceListLoadBeanAttribute";
	   protected static final String BEANPROP = "beanProp";
	   protected static final String VAL_LBATTR = "ValidateLoadBeanAttribute";
		
		private boolean m_bIsRefId = false;
	   private String m_strUCLName = null; 
	   private String m_strRefId = null;
	   private String m_strCdoColName = null;
		private String m_strChoiceListLBAttr = null;
	   private String m_strLBAttr = null; 
		private String m_strBeanProp = null;
		
		public boolean isRefId() { return m_bIsRefId; }
		public String getUCLName() { return m_strUCLName;}
		public String getRefId() { return m_strRefId;}
		public String getCdoColName() { return m_strCdoColName;}
		public String getChoiceListLBAttr() { return m_strChoiceListLBAttr;}
		public String getLBAttr() { return m_strLBAttr;}
		public String getBeanProp() { return m_strBeanProp;}

		/**
		 * The name attribute is required, because its value is read without a null check.
		 * loadBeanAttribute, choiceListName and ref_id are matched case-insensitively; beanProp
		 * must match exactly.
		 */
		public CLCdoInfo(Node node){
         String strNodeName = node.getNodeName();
         NamedNodeMap attrs = node.getAttributes();         
         m_strCdoColName = attrs.getNamedItem(CDOCOLNAME).getNodeValue();
         Node attrNode = null;
         String nodeName = null;
         for ( int i = 0; i < attrs.getLength(); i++ ) {
            attrNode = attrs.item( i );
            nodeName = attrNode.getNodeName();
            if (nodeName.equalsIgnoreCase( LBATTR ) )
               m_strLBAttr = attrNode.getNodeValue();
            else if (nodeName.equals( BEANPROP ))
               m_strBeanProp = attrNode.getNodeValue();
            else if (nodeName.equalsIgnoreCase("choiceListName") )
               m_strUCLName = attrNode.getNodeValue();
            else if (nodeName.equalsIgnoreCase( "ref_id" ) ) {
               m_strRefId = attrNode.getNodeValue();
               // A ref_id counts only when it is non-empty.
               if ( m_strRefId != null && m_strRefId.length() > 0 )
                  m_bIsRefId = true;
            }
         }
		}
		
		/**
		 * True when the load-bean attribute or the bean property is non-empty.
		 */
		protected boolean hasDynAttr(){
		   String strVal;
		   if (((strVal = m_strLBAttr) != null && strVal.length() > 0) ||
		         ((strVal = m_strBeanProp) !=null && strVal.length() > 0))
		      return true;
		   return false;
		}
	}
	
	class ChildBEInfo{
		
		/**
		 * Holds child BE names in chain order: index 0 comes from this element, and later ones are
		 * added while the chain is walked.
		 */
		private ArrayList m_beNameList = null;
		/**
		 * CdoInfo elements gathered from each BE in the chain. It stays null until a walk finds
		 * one.
		 */
		private ArrayList m_cdoInfoList = null;
		private String m_strChildHtmlId = null;
	
		private String m_strChildCdoName = null;
		private String m_strChildCdoField = null;
		private Node m_Node = null;
		
		public String getBEName() { return getBEName(0); }
		/**
		 * Reads the name of the first collected CdoInfo; a missing attribute is caught and gives
		 * null.
		 */
		public String getChildCdoName(){
			String strCdoName = null;
			if ( m_cdoInfoList != null && m_cdoInfoList.size() > 0){
				Node cdoNode = (Node)(m_cdoInfoList.get(0));
				try{
					if (cdoNode != null)
						strCdoName = cdoNode.getAttributes().getNamedItem("name").getNodeValue();
				} catch (Exception e){}
			}
			return strCdoName;
		}
		
		public String getChildCdoFieldName(){
			String strCdoField = null;
			if ( m_cdoInfoList != null && m_cdoInfoList.size() > 0){
				Node cdoNode = (Node)(m_cdoInfoList.get(0));
				try{
					if (cdoNode != null)
						strCdoField = cdoNode.getAttributes().getNamedItem("field").getNodeValue();
				} catch (Exception e){}
			}			
			return strCdoField;
		}
		
		
		public String getChildHtmlId() { return m_strChildHtmlId; }	
		
		public boolean hasChildBEName(){
			if (m_beNameList != null && m_beNameList.size() > 0)
				return true;
			return false;
		}
		
		
		/**
		 * Builds the chain lazily, only for a design-time, on-demand user-type BE. If the walk
		 * finds no CdoInfo the list stays null, so the walk is repeated on each call.
		 */
		public boolean hasChildCdoInfo() {
		   if (m_cdoInfoList == null && isBEUCLType() && isOnDemand() && !isRunTime()
		         && m_beNameList.size() > 0 ) 
		         processChildBEInfo(m_beNode, (String) m_beNameList.get(0));
			if (m_cdoInfoList != null && m_cdoInfoList.size() > 0)
				return true;
			return false;
		}

		/**
		 * An index past the end, or a missing list, returns null.
		 */
		public String getBEName(int index){
			if (m_beNameList != null){
				if (index < m_beNameList.size())
					return (String)(m_beNameList.get(index));
				return null;
			} else
				return null;
		}
		public ChildBEInfo(Node node){
			m_Node = node;
			processNode();
		}
		
      /**
       * Stores the htmlId of the first HtmlInfo element child of the child BE and then stops.
       */
      private void setChildBEHtmlId( Node beChildNode) {
         NodeList list = beChildNode.getChildNodes();
         Node iNode; 
         int len = list.getLength();
         for (int i=0;i<len; i++){
            iNode = list.item( i );
            if ( iNode != null && iNode.getNodeType() == Node.ELEMENT_NODE ){
               if ( iNode.getNodeName().equals( HTMLINFO ) ){
                  m_strChildHtmlId = iNode.getAttributes().getNamedItem("htmlId").getNodeValue();
                  return;
               }                   
            }            
         }                  
      }

      /**
       * The first child BE name is always recorded. Its html id is looked up only for a
       * design-time user-type BE.
       */
      private void processNode(){
			m_beNameList = new ArrayList();
			setChildBEName(m_Node);
			if ( isBEUCLType() && m_beNameList.size() > 0 && !isRunTime() ) {
			   Node childBENode = getChildBE(m_beNode, (String)m_beNameList.get(0));
			   if (childBENode != null) {
			      setChildBEHtmlId(childBENode);
			   }			      
			}
		}
		
		private boolean isBEUCLType(){
		   return m_nCLType == USER_TYPE;
		}
		
		private boolean isRunTime() { return m_bRunTime;}
		private boolean isOnDemand() { return m_bOnDemand;}

		/**
		 * Walks the chain of sibling BEs. Example: this BE names B, and B's ChildBEInfo names C.
		 * Processing B appends C to the name list and collects B's CdoInfo, then recurses on C. C
		 * has no ChildBEInfo, so nRet stays -1, its CdoInfo is collected and the walk stops.
		 */
		private void processChildBEInfo(Node pNode, String strBEName){
		   Node beNode = getChildBE(pNode, strBEName);
		   if (beNode != null){
		      Node childBEInfoNode = getChildBEInfoNode(beNode);
		      int nRet = -1;
		      if (childBEInfoNode != null){
		         nRet = setChildBEName(childBEInfoNode);
		      } 
		      Node cdoInfoNode = getCdoInfoNode(beNode);
		      if (cdoInfoNode != null){
		         if ( m_cdoInfoList == null ) {
		            m_cdoInfoList = new ArrayList();
		         }
		         m_cdoInfoList.add(cdoInfoNode);
		      }
		      if (nRet > -1)
		         processChildBEInfo(pNode, (String)m_beNameList.get(nRet));		      
		   }		   
		}
		
		/**
		 * Appends the text of the first element child only, and returns its index in the name
		 * list, or -1 when there is no element child.
		 */
		private int setChildBEName(Node node){			
		   NodeList list = node.getChildNodes();
			int nRet = -1;
			Node iNode = null;
			int len = list.getLength();
			for (int i=0; i<len; i++){
				iNode = list.item(i);
				String strItemVal;
				if (iNode != null && iNode.getNodeType() == Node.ELEMENT_NODE) {
					strItemVal = iNode.getChildNodes().item(0).getNodeValue();
					m_beNameList.add(strItemVal);
					nRet = m_beNameList.size()-1;
					break;
				}
			}
			return nRet;
		}
		
		/**
		 * Searches all children of pNode's parent, pNode included, and returns the first element
		 * whose name attribute matches.
		 */
		private Node getChildBE(Node pNode, String strBEName){
			// get parent node
			NodeList list = pNode.getParentNode().getChildNodes();			
			if (list == null) return null;
			Node item, attr;
			int len = list.getLength();
			for ( int i = 0; i < len; i++ ) {
				item = list.item(i);
				if ( item != null ) {
					if (item.getNodeType() == Node.ELEMENT_NODE){
						attr = item.getAttributes().getNamedItem("name");
						if ( attr != null && attr.getNodeValue().equals(strBEName))
							return item;
					}
				}
			}
			return null;
		}
		
		/**
		 * These two lookups return the first direct element child with the given tag, or null.
		 */
		private Node getCdoInfoNode(Node pNode) {
         NodeList list = pNode.getChildNodes();         
         if (list == null) return null;
         Node item;
         int len = list.getLength();
         for ( int i = 0; i < len; i++ ) {
            item = list.item(i);
            if ( item != null ) {
               if (item.getNodeType() == Node.ELEMENT_NODE){
                  if ( item.getNodeName().equals(CDOINFO)  )
                     return item;
               }
            }
         }
         return null;
		}
		
		private Node getChildBEInfoNode(Node pNode) {
         NodeList list = pNode.getChildNodes();         
         if (list == null) return null;
         Node item;
         int len = list.getLength();
         for ( int i = 0; i < len; i++ ) {
            item = list.item(i);
            if ( item != null ) {
               if (item.getNodeType() == Node.ELEMENT_NODE){
                  if ( item.getNodeName().equals(CHILDBEINFO)  )
                     return item;
               }
            }
         }
         return null;
		   
		}
			
	}

	class OptionsInfo {
		
		private ArrayList m_TextList = null;
		private ArrayList m_ValList = null;
		
		/**
		 * The lists exist only when the element had child nodes.
		 */
		public int getCount(){ return m_TextList.size();}
		
		public String getTextItem (int i){ 
			if (i == -1 || i >= m_TextList.size()) 
				return null; 
			else
				return (String) m_TextList.get(i);
		}
		
		public String getValItem (int i){ 
			if (i == -1 || i >= m_ValList.size())
				return null; 
			else
				return (String) m_ValList.get(i);
		}
		
		/**
		 * Each element child is one option. Its Text and Value children are appended to separate
		 * lists, and an empty one gives "". Pairing by index therefore assumes every option has
		 * both.
		 */
		public OptionsInfo(Node node){
			NodeList optList = node.getChildNodes();			
			Node optNode, item;
			int len = optList.getLength();
			if (len <=0)
				return;
			m_TextList = new ArrayList();
			m_ValList = new ArrayList();
			for (int i=0; i<len; i++){
				optNode = optList.item(i);
				String itemName, strItemVal;
				if (optNode != null && optNode.getNodeType() == Node.ELEMENT_NODE) {
					NodeList itemList = optNode.getChildNodes();
					for (int j=0; j<itemList.getLength(); j++){
						item = itemList.item(j);
						if (item != null && item.getNodeType() == Node.ELEMENT_NODE) {
							itemName = item.getNodeName();
							strItemVal = "";
							if (item.hasChildNodes()) {
							   strItemVal = item.getChildNodes().item(0).getNodeValue();
							}
							if (itemName.equals("Text"))
								m_TextList.add(strItemVal);
							else if (itemName.equals("Value"))
								m_ValList.add(strItemVal);
						}
					}
				}
			}
		}
	}
	
	class OnDemandLoadInfo {
	   private String strSubmitWBName = null;
	   
	   public String getSubmitWBName(){ return strSubmitWBName;}
	   
	   /**
	    * For each element child, the text of its first element child that has content is kept. The
	    * break leaves only the inner loop, so the last matching child element wins.
	    */
	   public OnDemandLoadInfo(Node node)	{
	      NodeList submitInfo = node.getChildNodes();
	      Node siNode, item;
	      int len = submitInfo.getLength();
	      if (len <=0)
	         return;
	      
	      for (int i=0; i<len; i++) {
	         siNode = submitInfo.item(i);
	         String itemName, strItemVal;
	         if (siNode != null && siNode.getNodeType() == Node.ELEMENT_NODE) {
	            NodeList itemList = siNode.getChildNodes();
	            for (int j=0; j<itemList.getLength(); j++) {
	               item = itemList.item(j);
	               if (item != null && item.getNodeType() == Node.ELEMENT_NODE) {
	                  itemName = item.getNodeName();
	                  strItemVal = "";
	                  if (item.hasChildNodes()) {
	                     strSubmitWBName = item.getChildNodes().item(0).getNodeValue();
	                     break;
	                  }	                  
	               }
	            }
	         }
	      }
      }
	}
	


}
