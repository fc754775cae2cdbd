package com.dalvatec.jsptags;

import com.mellano.fesdk.webframework.SDKCdoManagerImpl;
import com.mellano.fesdk.webframework.WorkerBean;
import com.mellano.fesdk.webframework.WorkerBeanDataContext;
import com.dalvatec.cbo.CboError;
import com.dalvatec.webframework.JspUtil;
import com.dalvatec.webframework.PreProcessMain;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

/**
 * Tag that runs the pre-processing for the given page inside a
 * ClfyMenuBEPreProcessTag.
 */

public class ClfyIncludePreProcessTag extends IncludeTag
{

   protected String	page = null;

    public ClfyIncludePreProcessTag() {
    }


    public String getPage() {
	return this.page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    /**
     *
     * @return value that indicates if we should execute the body
     */
    public int doStartTag() throws JspTagException
    {
      // The tag is only valid when nested in a ClfyMenuBEPreProcessTag; anywhere else it fails
      // with a JspTagException.
      ClfyMenuBEPreProcessTag parent = (ClfyMenuBEPreProcessTag)findAncestorWithClass
       (this, ClfyMenuBEPreProcessTag.class);

      if (parent == null)
      {
         throw new JspTagException("IncludePreProcess not inside if");
      }

      // Create the buffer to record the body content
      return BodyTag.EVAL_BODY_BUFFERED;
    }

   /**
    * This is the action that occurs after body evaluation
    * of this tag.
    * The body content is read and discarded.
    */
    public int doAfterBody()
    {
      try
      {
        ClfyMenuBEPreProcessTag parent = (ClfyMenuBEPreProcessTag)findAncestorWithClass
          (this, ClfyMenuBEPreProcessTag.class);

        // discard this tag content
        getBodyContent().getString();
      }
      catch (Exception e)
      {
        System.out.println(e.getMessage());
      }

      // The body is evaluated only once and never reaches the output.
      return SKIP_BODY;
    }

   /**
    *  This is the action for the end tag
    *
    *  @return value that indicates if we should execute the body
    */
    public int doEndTag() throws JspException
    {
      try
      {
          BodyContent	 content = getBodyContent();
          // Body content stays null when the tag has an empty body.
          if (content != null)
            content.getString();
          HttpServletRequest	 request = (HttpServletRequest)pageContext.getRequest();
          pageContext.getServletContext();

          pageContext.getSession();
          // ensure the JspUtil is defined
          JspUtil jspUtil = (JspUtil)request.getAttribute("JspUtil");

          // This CboError is caught by the outer catch, so a request without JspUtil does not stop
          // the page.
          if (jspUtil == null)
            throw new CboError("ClfyIncludePreProcessTag.java",
                                -1,
                                "No JspUtil defined in request object");

          WorkerBean wb = (WorkerBean)request.getAttribute( "WorkerBeanInstance" );
          WorkerBeanDataContext wbDataCtx = wb.getWorkerBeanDataCtx();
          SDKCdoManagerImpl cdoMangr = (SDKCdoManagerImpl)wb.getSDKCDOManager();
          try {
                  // Pre-processing runs for the page set in the page attribute.
                  PreProcessMain m_preProcess = new PreProcessMain( request, cdoMangr , wbDataCtx,this.page );
                  m_preProcess.init();
              } catch (Exception e) {
              throw(e);
          }
      }
      catch( Exception e )
      {
         // Every failure in this method ends up here: only the message is printed, and the rest of
         // the page still renders through EVAL_PAGE.
         System.out.println(e.getMessage());
      }

      return Tag.EVAL_PAGE;
   }
}
