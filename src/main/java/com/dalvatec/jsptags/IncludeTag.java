package com.dalvatec.jsptags;

import com.mellano.fesdk.jsptags.IIncludeTag;
import com.dalvatec.cbo.CboError;
import com.dalvatec.webframework.JspUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public class IncludeTag extends BodyTagSupport implements IIncludeTag
{

	protected String m_strPageName;

        public static final String CLFY_INCLUDE_PATH_KEY = "_clfy_include_path_";

	public IncludeTag()
	{
		super();
		m_strPageName = null;
	} 

	public void setpage(String strPageName)
	{
		m_strPageName = strPageName;
		
	}

	public String getpage()
	{
		return m_strPageName;
	}


	@Override
	public int doStartTag() throws JspException
	{

		// Buffer the body so that we can ignore it
		return BodyTagSupport.EVAL_BODY_BUFFERED;
	}//END METHOD: doStartTag()

	/**
	*
	* Maps the page name through the JspUtil of the request and
	* includes the page. Errors are ignored.
	*
	*@return Tag.EVAL_PAGE to tell the container to evaluate the rest of the page.
	**/

	@Override
	public int doEndTag() throws JspException
	{

		try
		{
			//We must map the filename so that it finds its base class
			JspUtil jspUtil = (JspUtil)pageContext.getRequest().getAttribute("JspUtil");
			if (jspUtil==null)
				throw new CboError( "IncludeTag.java", -1, "No JspUtil defined in request object" );
			String strMappedPageName = jspUtil.getMappedFilename(m_strPageName, true);
			if (strMappedPageName==null)
			{
				// nothing to map - simply get the plain filename
				strMappedPageName = m_strPageName;
			}
                        // store the include path, with separators and dots replaced, in the request
                        String incFilePath = strMappedPageName.replace('/','_');
                        incFilePath = incFilePath.replace('\\','_');
                        incFilePath = incFilePath.replace('.','_');
                        pageContext.getRequest().setAttribute(CLFY_INCLUDE_PATH_KEY,incFilePath);
                        pageContext.include(strMappedPageName);
                        
                        
		}
		catch(Exception ex)
		{
		}

		return Tag.EVAL_PAGE;
			
		
	}


}
