/*
 * Stores one named object as a request attribute when the tag starts, so later code in the same
 * request can read it by that name. The name and value setters run before doStartTag.
 */
package com.dalvatec.jsptags;

import com.mellano.fesdk.jsptags.IIncParamTag;
import com.dalvatec.cbo.CboError;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class IncParamTag extends TagSupport implements IIncParamTag
{
	

	//attributes
	protected String m_strName;
	/**
	 * Any object is accepted and stored in the request as it is.
	 */
	protected Object m_objValue;

	public IncParamTag()
	{
		super();
	}

	public void setname(String strName)
	{
		m_strName = strName;
	}

	public String getname()
	{
		return m_strName;
	}

	public void setvalue(Object Value)
	{
		m_objValue = Value;
	}

	public Object getvalue()
	{
		return m_objValue;
	}


	public int doStartTag() throws JspException
	{
            
                // If the name is already present in the request, CboError is thrown instead of
                // overwriting it, so each name can be set only once per request.
                if ( pageContext.getRequest().getAttribute(m_strName) != null) {
                    throw new CboError("IncParamTag.java",-1,
                        "Attribute already has a value");
                }
		pageContext.getRequest().setAttribute(m_strName,m_objValue);

		return Tag.EVAL_PAGE;
	}

	public void release()
	{
		super.release();
	}


}
