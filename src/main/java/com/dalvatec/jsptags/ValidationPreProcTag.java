package com.dalvatec.jsptags;

import com.dalvatec.webframework.ValidationXPP;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.Tag;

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

  /** Runs the island through ValidationXPP, then through the XPP map. */
  protected String preProcess(String input) throws Exception
  {
    if (input.length() > 0)
    {
      ValidationXPP newDom = new ValidationXPP(parse(input));
      if (newDom.hasValidation())
      {
        input = newDom.printXML();
      }
    }
    return super.preProcess(input);
  }
}
