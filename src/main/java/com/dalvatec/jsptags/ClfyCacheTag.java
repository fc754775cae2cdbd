/*
 * Lets a JSP cache tag run when the WebLogic cache tag class can be loaded, and otherwise acts as
 * a plain pass-through body tag. The class is looked up by reflection and kept in a static field
 * shared by all instances. setCache then creates a delegate for each instance, and each lifecycle
 * method forwards to that delegate when it is present or falls back to fixed BodyTagSupport
 * behavior. setCache must run before setPageContext and setParent for those calls to reach the
 * delegate.
 */
package com.dalvatec.jsptags;

import com.mellano.fesdk.jsptags.IClfyCacheTag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

/**
 * Wrapper tag that delegates to the WebLogic cache tag when that
 * class can be loaded.
 */

public class ClfyCacheTag extends BodyTagSupport implements
                                                IClfyCacheTag {

    private final static String m_wlCacheStr = "weblogicx.jsp.tags.CacheTag";
    private final static String m_clfyCacheStr = "com.dalvatec.CacheClass";
    private static boolean      m_bWLCachTagInit = false;

    protected static Class       m_CacheClassTag = null;
    protected BodyTagSupport m_cachetag = null;

    private synchronized static void getCacheObject( String classname )
    {
      if (m_CacheClassTag == null &&
          m_bWLCachTagInit == false)
        try
        {
          // A reference comparison with the constant that setCache passes in; the flag is set
          // before loading, so a failed load is never retried.
          if ( classname == m_wlCacheStr )
            m_bWLCachTagInit = true;
          m_CacheClassTag = Class.forName( classname );
        }
        catch(Exception e)
        {
          m_CacheClassTag = null;
        }
    }

    public void setCache()
    {
      // Try to load the WebLogic cache tag class once
      if (m_CacheClassTag == null &&
          m_bWLCachTagInit == false)
      {
        getCacheObject(m_wlCacheStr);
      }

      if (m_CacheClassTag != null)
      {
        try
        {
          // Each tag instance gets its own delegate; an instantiation error or a failed cast
          // leaves m_cachetag null and the tag in pass-through mode.
          m_cachetag = (BodyTagSupport)m_CacheClassTag.newInstance();
        }
        catch (InstantiationException e)
        {
          m_cachetag = null;
        }
        catch (IllegalAccessException e)
        {
          m_cachetag = null;
        }
        catch (Exception e)
        {
          m_cachetag = null;
        }
      }
    }

    public void doInitBody() throws JspException
    {
      if (m_cachetag != null)
      {
        m_cachetag.doInitBody();
      }
      else
      {
        super.doInitBody();
      }
    }

    public int doStartTag() throws JspException
    {
      if (m_cachetag != null)
      {
        return m_cachetag.doStartTag();
      }
      else
      {
        // Without a delegate the body is written straight to the page, with no buffering or
        // caching.
        return Tag.EVAL_BODY_INCLUDE;
      }
    }

    public void setPageContext(PageContext pageContext)
    {
      // When a delegate exists, only the delegate receives the page context; the wrapper's own
      // pageContext stays unset.
      if (m_cachetag != null)
        m_cachetag.setPageContext(pageContext);
      else
        super.setPageContext(pageContext);
    }

    public void setParent(Tag parent)
    {
      if (m_cachetag != null)
        m_cachetag.setParent(parent);
      else
        super.setParent(parent);
    }

    public void setBodyContent(BodyContent bodyContent)
    {
      if (m_cachetag != null)
        m_cachetag.setBodyContent(bodyContent);
      else
        super.setBodyContent(bodyContent);
    }

    public int doEndTag() throws JspException
    {
      if (m_cachetag != null)
        return m_cachetag.doEndTag();
      else
        return Tag.EVAL_PAGE;
    }

    public int doAfterBody() throws JspException
    {
      if (m_cachetag != null)
        return m_cachetag.doAfterBody();
      else
        return Tag.SKIP_BODY;
    }

    public void release()
    {
      // The delegate is released but kept, so the same delegate serves the next use of this
      // instance.
      super.release();
      if (m_cachetag != null)
        m_cachetag.release();
    }
}
