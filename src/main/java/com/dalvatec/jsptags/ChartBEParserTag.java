/*
 * Renders a chart from the XML bind-element description in the tag body. doStartTag fetches the
 * request's JspUtil and buffers the body. doEndTag flattens and parses that body, then writes a
 * fixed xml island and a chart script include, followed by processTag's output. processTag takes a
 * ChartProcessor from the ChartPool in the servlet context under a new key. It feeds that
 * processor the bind element and the request's LoadBean, sizes and types it from request
 * parameters, and returns image-map tags plus a script that registers the key under the chart's
 * HTML id.
 */
package com.dalvatec.jsptags;

import com.dalvatec.webframework.ChartPool;
import com.dalvatec.webframework.ChartProcessor;
import com.dalvatec.webframework.JspUtil;
import com.dalvatec.webframework.LoadBean;

import java.io.StringReader;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class ChartBEParserTag extends BodyTagSupport
{
  private String m_revision;
  /**
   * Fallback chart size taken from the height and width tag attributes; it is used when the
   * ChartWidth and ChartHeight parameters do not both parse.
   */
  private int m_iHeight;
  private int m_iWidth;

  public static String CHARTKEY = "chartKey";

  private JspUtil m_jspUtil;

  public ChartBEParserTag()
  {
    m_revision = "";
  }

  public int getheight()
  {
    return m_iHeight;
  }

  public void setheight(int height)
  {
    m_iHeight = height;
  }

  public int getwidth()
  {
    return m_iWidth;
  }

  public void setwidth(int width)
  {
    m_iWidth = width;
  }

  public int doStartTag() throws JspTagException
  {
    HttpServletRequest request =
        (HttpServletRequest) pageContext.getRequest();
    m_jspUtil = (JspUtil) request.getAttribute("JspUtil");
    // Buffering keeps the body text so that doEndTag can parse it as XML.
    return EVAL_BODY_BUFFERED;
  }

  public void doInitBody() throws JspTagException {}

  public int doEndTag() throws JspTagException
  {
    m_jspUtil.getJspFilename();
    BodyContent content = getBodyContent();
    String strBody = content.getString();
    try
    {

      pageContext.getServletContext();
      Object m_revObject = m_revision;
      // Newlines, carriage returns and tabs become spaces before parsing, so the body is handled
      // as single-line text.
      strBody = strBody.replace( '\n', ' ' );
      strBody = strBody.replace( '\r', ' ' );
      strBody = strBody.replace( '\t', ' ' );
      strBody = strBody.trim();

      DOMParser parser = new DOMParser();
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      InputSource source = new InputSource( new StringReader( strBody ));
      parser.parse( source );
      Document doc = parser.getDocument();
      if ( doc == null )
      {
        throw new JspTagException("Error: DOMParser.getDocument() returns null.");
      }
      Node docElem = doc.getDocumentElement();
      strBody = "\n<xml id=\"chartunload\"></xml>\n<script language=\"Javascript\" src=\"commonjsp/serverchart/server_chart_inc.js\"></script>" + processTag(docElem);
      pageContext.getOut().write(strBody);
      return EVAL_PAGE;
    }
    catch(Exception ex)
    {
      throw new JspTagException( ex.getMessage() );
    }
  }

  public String processTag(Node beNode)
  {
    HttpServletRequest request =
      ( HttpServletRequest ) pageContext.getRequest();
    String strOut = null;

    try {
      new Date();

      ChartProcessor chart = null;

      JspUtil jspUtil = (JspUtil)request.getAttribute("JspUtil");
      String pageName = jspUtil.getJspFilename();
      String sessionId = request.getSession().getId();
      // Page name, session id and the current time in milliseconds form the pool key; the same key
      // is written into the page script's chartMap under the chart's HTML id.
      String strControlKey =  pageName + sessionId
          + Long.toString(System.currentTimeMillis());
      ChartPool chartPool = (ChartPool) jspUtil.getServletContext()
          .getAttribute(ChartPool.NAME);
      chart = (ChartProcessor) chartPool.aquire(strControlKey);
      chart.processBE(beNode);
      LoadBean loadbean = (LoadBean) request.getAttribute("LoadBean");
      chart.bindData(loadbean);
      try
      {
        // Both parameters must parse. A missing or non-numeric one, for example ChartWidth=400
        // with no ChartHeight, throws, and the tag's own width and height are then used for both.
        int width = Integer.parseInt(request.getParameter("ChartWidth"));
        int height = Integer.parseInt(request.getParameter("ChartHeight"));
        chart.setSize(width, height);
      }
      catch (Exception e)
      {
        chart.setSize(m_iWidth, m_iHeight);
      }

      chart.setChartType( request.getParameter("ChartType") );
      chart.setChartDim( request.getParameter("ChartDim") );
      strOut = "\n" +
                chart.generateMapAreaTags() +
                "\n<script language='Javascript'>chartMap['" + chart.getHtmlId() + "']='" + strControlKey + "'; UpdateChartImage('" + chart.getHtmlId() + "');</script>\n";
    }
    catch(Exception e)
    {
      // Any failure is only printed, and processTag then returns null in place of markup.
      e.printStackTrace();
    }

    return strOut;
  }
}
