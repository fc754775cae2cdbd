package com.dalvatec.jsptags;

import com.dalvatec.webframework.ValidationXPP;

import java.io.StringReader;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.Tag;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Pre-processes a Validation XML island (clfy:Validation): ValElem, And/Or,
 * StartEndDate, NumberCondition and DataInfo become the Expr form through
 * ValidationXPP. An island without validation elements is written unchanged.
 */
public class ValidationPreProcTag extends PreProcParserTag
{
  public int doEndTag() throws JspTagException
  {
    m_outputCacheKey = m_jspUtil.getJspFilename() + "VAL";

    super.doEndTag();

    if (m_outputData != null)
    {
      try
      {
        pageContext.getOut().write(m_outputData);
        m_outputData = null;
      }
      catch (Exception ex)
      {
        throw new JspTagException(ex.getMessage());
      }
    }

    return Tag.EVAL_PAGE;
  }

  public int doAfterBody() throws JspTagException
  {
    super.doAfterBody();

    if (m_inputData.length() > 0)
    {
      try
      {
        DOMParser parser = new DOMParser();
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser.parse(new InputSource(new StringReader(m_inputData)));
        Document doc = parser.getDocument();

        if (doc != null)
        {
          ValidationXPP newDom = new ValidationXPP(doc);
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

    return SKIP_BODY;
  }
}
