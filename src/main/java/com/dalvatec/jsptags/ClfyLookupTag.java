/*
 * Writes the HTML and script for a lookup control. The control has two image-map buttons, a menu
 * DIV with a hidden IFRAME, and a script block that builds a LookupDD object for the tag's id. The
 * container sets the accesskey, tabindex, bename and removeOption attributes through the setters.
 * doStartTag then reads the session and the JspUtil request attribute, and doEndTag builds all the
 * markup and writes it in one call. tabindex goes on both images, but accesskey only on the arrow
 * image.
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

public class ClfyLookupTag extends TagSupport {
	protected String accesskey = null;
	protected String tabindex = null;
	protected String m_bename = "";
    private String removeOption  = "false";

	// This is for the button map.
	private static final String LOOKUP_BTN_MAP_COORDS = "0,0,23,21";

	// This is for the lookup control image button map.
	private static final String LOOKUP_THUMB_MAP_COORDS = "23,0,33,21";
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

	public void setBename(String bename ) {
		m_bename = bename;
	}
	public String getBename() {
		return m_bename;
	}
    public void setRemoveOption( String strRemoveOption ) {
        // Accepts "true" or "false" in any letter case and stores it lowercased; any other text
        // becomes "false". For example, "TRUE" is stored as "true" and "yes" as "false". doEndTag
        // writes this value unquoted as the second LookupDD argument, so only these two literals
        // reach the script.
        if ((strRemoveOption.compareToIgnoreCase("true")  == 0) ||
                          (strRemoveOption.compareToIgnoreCase("false")  == 0))
              removeOption = strRemoveOption.toLowerCase();
        else
            removeOption = "false";
    }
	public String getRemoveOption() {
		return removeOption;
	}

	//////////////////////////////////////////////////////////////////////////
	// JSPTag Methods
	//////////////////////////////////////////////////////////////////////////
    public int doAfterBody() { return 0; } // required method
	/**
	 * Returns SKIP_BODY, so any content between the tag's start and end is not evaluated or
	 * written.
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
			String strTmp = "<MAP name=" + getId() + "_map>\n";
		        // The first map covers the main button image; a click calls onClick on the object
		        // that GetLookupDD returns for this id. For id "cust" the names come out as
		        // cust_map, cust_arrow_map, images cust and cust_arrow, and cust_menu with
		        // cust_menu_iframe.
		        strTmp = strTmp + "<AREA shape=RECT coords=0,0,24,21 onclick=\"GetLookupDD(\'"+ getId() + "\').onClick();\">\n";
			strTmp = strTmp + "</MAP>\n";

			//Display Thumb Nail
			strTmp = strTmp + "<MAP name=" + getId() + "_arrow_map>\n";
     			// The second map covers the narrow arrow image; a click calls showOptions on the
     			// same object.
     			strTmp = strTmp + "<AREA shape=RECT coords=0,0,10,21 onclick=\"javascript:GetLookupDD(\'" + getId() + "\').showOptions();\">\n";
			strTmp = strTmp + "</MAP>\n";
           	// The main image carries bename and clfyLookup=true as custom attributes and is tied
           	// to the first map through useMap.
           	strTmp = strTmp + "<IMG bename=\"" + this.getBename() + "\"" + " id=\"" + getId() + "\" clfyLookup=true src=\"image/LookupControl_Unvalid_up.gif\"\n";
			strTmp = strTmp +  "border=0 name=" + getId() + " useMap=#" + getId() + "_map " + getTabIndexAttribute() + "><IMG\n";
			strTmp = strTmp + "id=\"" + getId() + "_arrow\" src=\"image/LookupControl_Drop_up.gif\"\n";
			strTmp = strTmp +  "border=0 name= "+ getId() + "_arrow useMap=#" + getId() + "_arrow_map "+
			getAccessKeyAttribute() + getTabIndexAttribute() + ">\n\n";

			String strOut = strTmp;

			strOut = strOut + "<DIV id=\"" + getId() + "_menu\" class=\"ddMenu\"></DIV>\n";
			// The IFRAME starts at zero size and hidden, with tabindex -1 so keyboard focus skips
			// it, and z-index 100.
			strOut = strOut + "<IFRAME tabindex=\"-1\" id=\"" + getId() + "_menu_iframe\" style=\"position:absolute; width:0px; height:0px; visibility:hidden; z-index:100;\"></IFRAME>\n";

			// The LookupDD constructor runs inside a JavaScript try/catch, so a failure, such as
			// an undefined LookupDD, shows an alert instead of a script error.
			strTmp = "<script language=\"JavaScript\">\n";
			strTmp = strTmp + "try {\n";
			strTmp = strTmp + "new LookupDD(\""+ getId() +"\", " + getRemoveOption() + ");\n";
			strTmp = strTmp + "}\n";
			strTmp = strTmp + "catch(e)\n";
			strTmp = strTmp + "{ alert(\"Pl. make sure that clfylookup_inc.js is included\"); }\n";
              		strTmp = strTmp + "</script>\n";
			strOut = strOut + strTmp;

			this.pageContext.getOut().write(strOut);

			return TagSupport.EVAL_PAGE;

		}catch (IOException ex) {
               		 // The IOException's message is not carried into the JspTagException.
               		 throw new JspTagException("Fatal IO error");
        	}
	}

	/**
	 * Returns the attribute with a leading space, ready to append inside a tag, or an empty string
	 * when tabindex is null. For example, "3" gives ` tabindex="3"`.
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
