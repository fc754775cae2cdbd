/*
 * Post-processes the XML body of a bind-element JSP tag before the parent parser tag uses it, and
 * writes the parent's output at the end of the tag. doAfterBody acts only when the request
 * attribute onlstflag is true and the body is non-empty, and it parses that body into a DOM. When
 * the session's SessionObject has authorization enabled and the root id is DataBinding,
 * processRBABindElem reads the request's CdoSpec XML and, through handleBeList and handleBeNode,
 * appends one AuthBE bind element that lists the authorized bind elements. The rewritten text is
 * stored back in the inherited m_inputData, and validation definitions may replace it again.
 */
package com.dalvatec.jsptags;

import com.mellano.fesdk.jsptags.IBEPreProcTag;
import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.Session;
import com.dalvatec.webframework.ValidationDefXPP;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.Tag;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BEPreProcTag extends PreProcParserTag implements IBEPreProcTag
{

  //Public (final) members
  public static final String RBA_PRIM_STR = "primary";
  /**
   * Value of authorize, compared ignoring case, that marks a focus CDO found before the primary
   * one is reached.
   */
  public static final String RBA_YES_STR = "true";

  //Public Methods
  //==============================================================
  public int doEndTag() throws JspTagException
  {
    // The key is set before delegating, so the inherited end-tag step that runs next already has a
    // per-file key: a file name x gives xBE.
    m_outputCacheKey = m_jspUtil.getJspFilename() + "BE";

    super.doEndTag();

    // Whatever output the inherited step left in m_outputData is written once and then cleared, so
    // a later doEndTag on the same instance writes nothing unless it is set again.
    if (m_outputData != null)
    {
      try
      {
        pageContext.getOut().write(m_outputData);
        m_outputData = null;
      }
      catch (Exception ex)
      {
        // A write failure surfaces as a JspTagException that carries only the original message.
        throw new JspTagException(ex.getMessage());
      }
    }

    return Tag.EVAL_PAGE;
  }

  public int doAfterBody() throws JspTagException
  {
    // The inherited body handling runs first, and everything below works on m_inputData as it
    // stands after that call.
    super.doAfterBody();

    boolean bOnFlag = true;
    boolean bAuthEnabled = false;
    HttpSession httpSession = null;

    // read the input attribute storing the flag of nested list
    Boolean onListFlag = (Boolean)m_request.getAttribute("onlstflag");
    // A missing attribute counts as false, so without it the body text is left as it is.
    if ( onListFlag == null || !onListFlag.booleanValue())
    {
      bOnFlag = false;
    }

    // only meaningful if there was data inside the body tag
    if (bOnFlag && m_inputData.length() > 0)
    {
      try
      {
        DOMParser parser = new DOMParser();
        // External general and parameter entities are switched off for each parser in this class,
        // so entity references in the XML cannot pull in outside content.
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        InputSource source = new InputSource(new StringReader(m_inputData));
        parser.parse(source);
        Document doc = parser.getDocument();

        if (doc != null)
        {
          // A missing session or SessionObject attribute leaves authorization off, and the code
          // goes straight to the validation step.
          if (m_request != null)
            httpSession = m_request.getSession();

          if (httpSession != null)
          {
            Session clfySession = (Session)httpSession.getAttribute(
              "SessionObject");

            if (clfySession != null)
            {
              bAuthEnabled = clfySession.isAuthorizationEnabled();
            }
          }

          Element docElement;
          String xmlId;

          // Authorized note: If this is an update via Binding then we
          // incorporate the correct authorization Binding element.
          if (bAuthEnabled &&
              (docElement = doc.getDocumentElement()) != null &&
              (xmlId = docElement.getAttribute("id"))!= null &&
              xmlId.equals("DataBinding"))
          {
            String strRBADom = null;
            // A null CdoSpec gives no primary CDO, yet bind elements with AuthInfo children can
            // still produce an AuthBE element.
            strRBADom = processRBABindElem( doc,
                                            (String)m_request.getAttribute("CdoSpec"));

            // save out the RBA modified data
            if (strRBADom != null)
            {
              // processRBABindElem returns null when nothing was appended, and in that case the
              // original body text is kept.
              m_inputData = strRBADom;
            }
          }

          // Built from the same doc that processRBABindElem may already have changed in place by
          // appending AuthBE; when validations exist, printXML replaces m_inputData, including any
          // RBA string set just above.
          ValidationDefXPP newDom = new ValidationDefXPP(doc);
          if (newDom.hasValidation())
          {
            m_inputData = newDom.printXML();
          }
        }
      }
      catch (Exception ex)
      {
        throw new JspTagException(ex.getMessage());
      }
    }

    // SKIP_BODY makes the body run only once.
    return SKIP_BODY;
  }


  //Private Node Methods
  //==============================================================
  private String processRBABindElem(Document chgDoc, String strCdoSpec)
  {

    // Returns the serialized xml element with an AuthBE element appended to its root child, or
    // null when there is no primary CDO and no bind element has an AuthInfo child, when the root
    // has no children, or when serialization fails.
    Document  doc = null;
    boolean   foundPrimary = false;
    String    primaryCdoName = "";
    ArrayList focusCdoList = new ArrayList();
    int       len = 0;
    int       len2 = 0;
    NodeList  beList = null;
    Element   elemRbaBe = null;

    //Let's find the primary tag.

    if (strCdoSpec != null)
    {
      try
      {
        DOMParser parser = new DOMParser();
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        InputSource cdoSource = new InputSource(new StringReader(strCdoSpec));
        parser.parse(cdoSource);
        doc = parser.getDocument();

        if (doc != null)
        {
          NodeList cdoNodes = doc.getElementsByTagName("CDOBO");
          len = cdoNodes.getLength();
          Node cdoNode = null;

          // CDOBOs are scanned in document order. For example, authorize=true name=a followed by
          // authorize=primary name=b records a as a focus CDO, then makes b the primary and
          // breaks.
          for(int i=0; i<len; i++)
          {
            cdoNode = cdoNodes.item(i);
            NamedNodeMap attrMap = cdoNode.getAttributes();
            Node attrNode = attrMap.getNamedItem( "authorize" );
            // CDOBOs without an authorize attribute are ignored; one that has it but lacks a name
            // fails on the null attribute, and the catch below turns that failure into a CboError.
            if( attrNode != null )
            {
              String authFlag = attrNode.getNodeValue();
              if ( authFlag.equalsIgnoreCase( RBA_PRIM_STR ) )
                foundPrimary = true;

              // Record the name of the CDOBO
              attrNode = attrMap.getNamedItem( "name" );
              String cdoName = attrNode.getNodeValue();

              // Stop at the primary CDO
              if ( foundPrimary )
              {
                primaryCdoName = cdoName;
                break;
              }

              // If this is not the primary CDO and not a false focus
              // CDO then this is a "focus" CDO.
              if ( authFlag.equalsIgnoreCase( RBA_YES_STR ) )
              {
                focusCdoList.add( cdoName );
              }
            }
          }
        }
      }
      catch (Exception ex)
      {
        // The tag is released before the parse or scan failure is rethrown as a CboError with code
        // -1.
        release();
        throw new CboError(
          "BEPreProcTag:processRBABE",
          -1,
          ex.getMessage());
      }
    }

    // If found primary then build the BE adding root info
    if ( foundPrimary )
    {
      // With a primary CDO the AuthBE element starts with a wildcard AuthBindElemName of *;
      // without one, handleBeNode creates the element lazily, and only when it finds an AuthInfo
      // child.
      elemRbaBe = chgDoc.createElement( "BindElement" );
      elemRbaBe.setAttribute( "name", "AuthBE" );
      elemRbaBe.setAttribute( "type", "Auth" );
      Element elemRbaBePrim =
        chgDoc.createElement( "AuthBindElemName" );
      elemRbaBePrim.appendChild( chgDoc.createTextNode( "*" ) );
      elemRbaBe.appendChild( elemRbaBePrim );
    }

    //Hunt down the xml node so we can access the root within it.
    NodeList chgDocList = chgDoc.getChildNodes();
    len = chgDocList.getLength();
    Node xmlNode = null;
    // Only direct children of the document are searched, so the xml element must be the document
    // root; its name is matched ignoring case.
    for(int i=0; i<len; i++)
    {
      if (chgDocList.item(i).getNodeName().equalsIgnoreCase("xml"))
      {
        xmlNode = chgDocList.item(i);
        break;
      }
    }
    //Get the root node and map it to root list.
    if (xmlNode != null)
    {
      Node rootNode = null;
      NodeList children = xmlNode.getChildNodes();
      len2 = children.getLength();
      // The first child named root, ignoring case, supplies the list of bind elements.
      for (int j = 0; j < len2; j++)
      {
        rootNode = children.item(j);
        if (rootNode.getNodeName().equalsIgnoreCase("root")) break;
      }
      if (rootNode != null) beList = rootNode.getChildNodes();
    }

    // Collect the authorized bind elements
    elemRbaBe = handleBeList(chgDoc, beList, elemRbaBe);

    Node attachPt = null;
    // The attach point is the parent of the first listed node, which is the root element itself;
    // an empty root gives no attach point, and the method then returns null.
    if (beList != null && beList.getLength() > 0)
      attachPt = beList.item(0).getParentNode();

    // Add the element back to the document
    if( attachPt != null &&
        elemRbaBe != null )
    {
      attachPt.appendChild( elemRbaBe );

      // Modify the RBA BE node DOM back into a string
      try
      {
        // Serializes the whole modified xml element into the string that doAfterBody stores as the
        // new body text.
        OutputFormat  format = new OutputFormat( chgDoc );
        java.io.StringWriter   stringOut = new java.io.StringWriter();    //Writer will be a String
        XMLSerializer serial = new XMLSerializer( stringOut, format );
        // As a DOM Serializer
        serial.asDOMSerializer();
        serial.serialize( chgDoc.getDocumentElement() );

        return stringOut.toString();
      }
      catch( IOException e )
      {
        // An IOException is printed to standard error and reported as null, so the caller keeps
        // the unmodified body.
        System.err.println( e );
        return null;
      }
    }
    return null;
  }

  private Element handleBeList(Document chgDoc, NodeList beList, Element elemRbaBe)
  {
    // Walks the root's children, skipping nodes without attributes, such as text, and elements
    // without a type attribute. A Switch element is not checked itself: each BindElement inside
    // each of its Case children goes to handleBeNode, one level deep. Every other typed node goes
    // to handleBeNode directly. The same AuthBE element, which may still be null, is passed
    // through each call and returned.
    int beLen = 0;
    if(beList!=null) beLen = beList.getLength();

    for(int i=0; i<beLen; i++)
    {
      String beName = "";
      Node beNode = beList.item(i);

      //Retrieve that element's attributes
      NamedNodeMap attrMap = beNode.getAttributes();
      if( attrMap != null)
      {
        Node attrNode = attrMap.getNamedItem( "type" );
        if( attrNode != null )
        {
          String beType = attrNode.getNodeValue();

          if (beType.equals("Switch"))
          {
            NodeList beSwitchCaseList = beNode.getChildNodes();
            for (int iCase = 0; iCase < beSwitchCaseList.getLength(); iCase++)
            {
              Node beCaseNode = beSwitchCaseList.item(iCase);
              if (beCaseNode.getNodeName().equalsIgnoreCase("Case"))
              {
                NodeList beCaseChildren = beCaseNode.getChildNodes();
                for (int iCaseChild = 0; iCaseChild < beCaseChildren.getLength(); iCaseChild++)
                {
                  Node beCaseChildNode = beCaseChildren.item(iCaseChild);
                  if (beCaseChildNode.getNodeName().equalsIgnoreCase("BindElement"))
                  {
                    elemRbaBe = handleBeNode(chgDoc, beCaseChildNode, elemRbaBe);
                  }
                }
              }
            }
          }
          else
          {
            elemRbaBe = handleBeNode(chgDoc, beNode, elemRbaBe);
          }
        }
      }
    }
    return elemRbaBe;
  }

  private Element handleBeNode(Document chgDoc, Node beNode, Element elemRbaBe)
  {
    Node attrNode = null;
    NamedNodeMap attrMap = null;

    // Only named bind elements count. The first AuthInfo child adds one AuthBindElemName holding
    // that name and returns, so several AuthInfo children still give one entry. For example,
    // BindElement name=caseGrid with an AuthInfo child adds caseGrid after any * entry.
    attrMap = beNode.getAttributes();
    if (attrMap != null)
    {
      attrNode = attrMap.getNamedItem( "name" );
    }
    if (attrNode != null)
    {
      String beName = attrNode.getNodeValue();

      NodeList beElemList = beNode.getChildNodes();
      for(int j=0; j<beElemList.getLength(); j++)
      {
        Node beElemNode = beElemList.item(j);
        if (beElemNode.getNodeName().equalsIgnoreCase("AuthInfo"))
        {
          //Now we know we're inside an AuthInfo element.  Now we can
          //make a new node for the new BindElement element memeber.

          Element elemRbaBeItem =
            chgDoc.createElement( "AuthBindElemName" );
          elemRbaBeItem.appendChild( chgDoc.createTextNode( beName ) );

          if( elemRbaBe == null )
          {
            // Created here when there was no primary CDO and this is the first authorized bind
            // element found; it gets the same name and type as in the primary case.
            elemRbaBe = chgDoc.createElement( "BindElement" );
            elemRbaBe.setAttribute( "name", "AuthBE" );
            elemRbaBe.setAttribute( "type", "Auth" );
          }
          elemRbaBe.appendChild( elemRbaBeItem );
          return elemRbaBe;
        }
      }
    }

    return elemRbaBe;
  }
}
