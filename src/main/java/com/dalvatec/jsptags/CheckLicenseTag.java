package com.dalvatec.jsptags;

import com.mellano.fesdk.jsptags.ICheckLicenseTag;
import com.dalvatec.webframework.JspUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

/**
 * Wrapper tag that writes its body depending on whether the
 * given licenses are valid.
 */

public class CheckLicenseTag extends BodyTagSupport implements
  ICheckLicenseTag
{
    protected String m_strLicenses = null;
    protected String m_strID = null;
    protected String m_EvalIfNoLicense = null;
    protected boolean m_bEvalIfNoLicense = false;
    protected boolean m_bValidLicense = true;

    public void setLicenses(String strLicenses)
    {
       m_strLicenses = strLicenses;
    }

    public String getLicenses()
    {
       return m_strLicenses;
    }

    public void setID(String strID)
    {
       m_strID = strID;
    }

    public String getID()
    {
       return m_strID;
    }

    public String getEvalIfNoLicense()
    {
       return m_EvalIfNoLicense;
    }

    public void setEvalIfNoLicense(String NoLicenseFlag)
    {
       m_EvalIfNoLicense = NoLicenseFlag;
    }

    /**
     * Checks the licenses and decides whether the body is
     * evaluated.
     *
     * @return value that indicates if we should execute the body
     */
    public int doStartTag() throws JspException
    {
        try
        {
         // if these are null then abort any checking
         JspUtil jspUtil =
            (JspUtil)pageContext.getRequest().getAttribute("JspUtil");

         if (jspUtil == null)
            return BodyTag.EVAL_BODY_BUFFERED;

         m_strLicenses = m_strLicenses.trim();

         m_bValidLicense = jspUtil.isLicenseValid(m_strLicenses);

         if ((m_EvalIfNoLicense != null) && m_EvalIfNoLicense.equalsIgnoreCase("true"))
            m_bEvalIfNoLicense = true;

         if (m_bEvalIfNoLicense)
         {
            // Evaluate the body if no license
            if (!m_bValidLicense)
               return BodyTag.EVAL_BODY_BUFFERED;
            else
               return Tag.SKIP_BODY;
         }
         else
         {
            // Evaluate the body if there is a license
            if (!m_bValidLicense)
               return Tag.SKIP_BODY;
            else
               return BodyTag.EVAL_BODY_BUFFERED;
         }
      }
      catch( Exception e )
      {
         System.out.println(e.getMessage());
         return BodyTag.EVAL_BODY_BUFFERED;
      }
    }

   /**
    * This is the action for the end tag
    *
    * @return value that indicates if we should execute the body
    * @exception JspException
    */
    public int doEndTag() throws JspException
    {
       try
       {
         if (m_bEvalIfNoLicense)
         {
            if (!m_bValidLicense)
            {
               BodyContent content = getBodyContent();
               String strBody = content.getString();
               pageContext.getOut().print( strBody );
            }
         }
         else if (m_bValidLicense)
         {
            BodyContent content = getBodyContent();
            String strBody = content.getString();
            pageContext.getOut().print( strBody );
         }
      }
      catch( Exception e )
      {
         System.out.println(e.getMessage());
      }
      return Tag.EVAL_PAGE;
    }
}
