package com.dalvatec.jsptags;

import com.dalvatec.cbo.CboError;
import com.dalvatec.webframework.JspUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Writes the url of src prepended with the web application context path. Unless usepageclass
 * is unset or "false", src is first mapped through the JspUtil of the request.
 */
public class GetUrlTag extends TagSupport 
{
	protected String m_strUsePageClass = null;
	protected String m_strSrc = null;

	/**
	 * Set the location of the file.
	 * @param strSrc The location of the file to be appended to the context path
	 */
	public void setsrc(String strSrc)
	{
		this.m_strSrc = strSrc;
	}
	/**
	 * Get the location of the file.
	 * @return The location of the file to be appended to the context path
	 */
	public String getsrc()
	{
		return this.m_strSrc;
	}
	/**
	 * determines whether the file name will be mapped
	 * @param strUsePageClass Unless null or "false", the file name will be mapped
	 */
	public void setusepageclass( String strUsePageClass )
	{
		this.m_strUsePageClass = strUsePageClass;
	}
	/**
	 * returns whether the file name will be mapped
	 * @return Unless null or "false", the file name will be mapped
	 */
	public String getusepageclass()
	{
		return this.m_strUsePageClass;
	}

	/**
	 * Writes the final url
	 */
	public int doStartTag() throws JspTagException
	{
		try
		{
			String z_strMappedFileName = null;
			String z_strContextPath = null;
			String z_strFinalUrl = null;

			// mapping occurs only if usePageClass is not set to false
			if (getusepageclass()!=null && !getusepageclass().equalsIgnoreCase("false"))
			{
				JspUtil jspUtil = (JspUtil)pageContext.getRequest().getAttribute("JspUtil");
				if (jspUtil==null)
					throw new CboError( "GetUrlTag.java", -1, "No JspUtil defined in request object" );
				z_strMappedFileName = jspUtil.getMappedFilename( getsrc() );
			}
			else		// usePageClass attribute not set or set to false - don't even try the mapping
				z_strMappedFileName = getsrc();

			HttpServletRequest z_HttpRequest = (HttpServletRequest)pageContext.getRequest();
			z_strContextPath = z_HttpRequest.getContextPath();
			z_strFinalUrl = z_strContextPath + z_strMappedFileName;

			JspWriter writer = pageContext.getOut();
			writer.write(z_strFinalUrl);
			return SKIP_BODY;
		}
		catch (Exception e)
		{
			throw new JspTagException(e.toString());
		}
	}
	/**
	 * Zeros all members
	 */
	public void release()
	{
		m_strSrc = null;
	    m_strUsePageClass = null;
	}

}
