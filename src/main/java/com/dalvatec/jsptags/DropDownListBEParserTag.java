/*
 * Reads a session object at tag start, then at tag end parses the buffered tag body as XML and
 * hands its root element to DropDownListBEProcessor, writing the returned HTML to the page.
 * doStartTag must run first because its session lookup is passed to the processor.
 */
package com.dalvatec.jsptags;

import com.dalvatec.cbo.Session;
import com.dalvatec.webframework.DropDownListBEProcessor;
import com.dalvatec.webframework.JspUtil;
import com.dalvatec.webframework.LoadBean;

import java.io.StringReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class DropDownListBEParserTag extends BodyTagSupport
{
   private Session m_clfySession = null;
   private LoadBean m_loadbean = null;
   private JspUtil m_jspUtil;

   @Override
   public int doStartTag()
      throws JspTagException
   {
      HttpSession ses = pageContext.getSession();
      HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();

      // A missing session attribute is only logged, and the null is still passed to getHTMLCol.
      m_clfySession  = (Session) ses.getAttribute("SessionObject");
      m_jspUtil = (JspUtil) req.getAttribute("JspUtil");

      if ( m_clfySession == null )
         System.out.println("m_clfySession is null");

      // Asks the container to buffer the body, which is what lets doEndTag read it through
      // getBodyContent.
      return EVAL_BODY_TAG;
   }

   @Override
   public int doEndTag()
      throws JspTagException
   {
      // The tag body holds the choice list XML definition.
      BodyContent content = getBodyContent();
      String strBody = content.getString();

      try
      {
         // get Document element from DOMParser
         pageContext.getServletContext();

         DOMParser parser = new DOMParser();
         // With this feature on, a body that contains a DOCTYPE declaration fails to parse and
         // ends in the exception below.
         parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
         InputSource source = new InputSource (new StringReader(strBody));
         parser.parse(source);
         Document doc = parser.getDocument();
         if ( doc == null )
         {
            throw new JspTagException("Error: DOMParser.getDocument() returns null.");
         }

         Node docElem = doc.getDocumentElement();

         DropDownListBEProcessor clProc = new DropDownListBEProcessor(docElem, true);
         // strBody now holds the generated HTML, so if the write fails, the error message shows
         // that HTML rather than the XML.
         strBody = clProc.getHTMLCol(m_clfySession);
         pageContext.getOut().write(strBody);
      }
      catch(Exception ex)
      {
         throw new JspTagException("JSP-preproc: Cannot retrieve the choice list from within the JSP for " + strBody + "\nError:\n" + ex.getMessage());
      }
      // Lets the rest of the page carry on after the list is written.
      return EVAL_PAGE;
   }

}
