/*
 * Names the output cache key from the current JSP filename plus "DCF" and lets the superclass
 * end-tag logic run. It then writes any m_outputData to the page and clears it.
 */
package com.dalvatec.jsptags;

import com.mellano.fesdk.jsptags.IDCFPreProcTag;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public class DCFPreProcTag extends PreProcParserTag implements IDCFPreProcTag
{
    @Override
    public int doEndTag() throws JspTagException
    {
    	// This is set before super.doEndTag runs; a filename f gives the key "fDCF".
    	m_outputCacheKey = m_jspUtil.getJspFilename() + "DCF";
    	super.doEndTag();

        if( m_outputData != null )
        {
            try
            {
                pageContext.getOut().write(m_outputData);
                // Cleared after writing so the same data is not written twice.
                m_outputData = null;
            }
            catch( Exception ex )
            {
                throw new JspTagException(ex.getMessage());
            }
        }

        return TagSupport.EVAL_PAGE;
    }
}
