/*
 * Writes two clickable images for a row edit control. The main image's onclick calls onClick, and
 * the arrow image's onclick calls showOptions, on the object that SUF_GetEditDD returns for the
 * tag's id. Unlike the lookup tag, it uses no image maps, menu DIV or script block.
 */
package com.dalvatec.jsptags;

import com.dalvatec.webframework.JspUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Class that includes the necessary tags for creating a dropdown extension for an html control
 */

public class ClfyRowEditTag extends TagSupport {
	protected String accesskey = null;
	protected String tabindex = null;

	private HttpSession session;
	private JspUtil m_jspUtil;
    private String output = new String();

	public void setaccesskey(String accesskey) {
		this.accesskey = accesskey;
	}

	public String getaccesskey()
	{ return accesskey;}

	public void settabindex(String tabindex) {
		this.tabindex = tabindex;
	}

	public String gettabindex()
	{ return tabindex;}

	//////////////////////////////////////////////////////////////////////////
	// JSPTag Methods
	//////////////////////////////////////////////////////////////////////////
    public int doAfterBody() { return 0; } // required method
	/**
	 * Caches the session and the JspUtil request attribute, and returns SKIP_BODY so the tag body
	 * is never evaluated.
	 */
	public int doStartTag() throws JspTagException {
		session = this.pageContext.getSession();
	HttpServletRequest request = (HttpServletRequest)this.pageContext.getRequest();
		m_jspUtil = (JspUtil)request.getAttribute("JspUtil");
		return TagSupport.SKIP_BODY;
	}

	public int doEndTag() throws JspTagException {
		HttpServletRequest request = (HttpServletRequest)this.pageContext.getRequest();
		try {
			//Display Button
           	String strTmp = "<IMG id=\"" + getId() + "\" clfyLookup=true src=\"image/ViewEdit_up.gif\"\n";
			// The handler is inline on the image; for id "row1" the two images get ids row1 and
			// row1_arrow.
			strTmp = strTmp +  "border=0 name=" + getId() + " onclick=\"SUF_GetEditDD(\'"+ getId() + "\').onClick();\"";
			strTmp = strTmp + getTabIndexAttribute() + "><IMG\n";
			strTmp = strTmp + "id=\"" + getId() + "_arrow\" src=\"image/LookupControl_Drop_up.gif\"\n";
			// tabindex is written on both images, accesskey only on the arrow image.
			strTmp = strTmp +  "border=0 onclick=\"javascript:SUF_GetEditDD(\'" + getId() + "\').showOptions();\" name= "+ getId() + "_arrow"+
			getAccessKeyAttribute() + getTabIndexAttribute() + ">\n\n";

			String strOut = strTmp;

			this.pageContext.getOut().write(strOut);

			return TagSupport.EVAL_PAGE;

		}catch (IOException ex) {
               		 // The IOException is replaced by a JspTagException with a fixed message.
               		 throw new JspTagException("Fatal IO error");
        	}
	}

	/**
	 * An empty string when the value is null, otherwise the attribute with a leading space.
	 */
	protected String getTabIndexAttribute() {
    	StringBuffer attributes = new StringBuffer(1000);

    	if (tabindex != null) {
            attributes.append(" tabindex=\"");
            attributes.append(tabindex);
            attributes.append("\"");
        }
    	return attributes.toString();
	}

	protected String getAccessKeyAttribute() {
    	StringBuffer attributes = new StringBuffer(1000);

    	if (accesskey != null) {
            attributes.append(" accesskey=\"");
            attributes.append(accesskey);
            attributes.append("\"");
        }
    	return attributes.toString();
	}
}
