/*
 * Renders an image with an image map for a table dropdown and then includes
 * /commonjsp/clfytabledropdown_inc.jsp in the same response. A licenses attribute can suppress all
 * output. When the request holds a JspUtil and licenses is not empty, a false answer from
 * getLicense ends the tag with nothing written. The tag keeps its own id field, and getId and
 * setId read and write it.
 */
package com.dalvatec.jsptags;

import com.dalvatec.webframework.JspUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Class that includes the necessary tags for creating a dropdown extension for an html control
 */
public class ClfyTableDropdownTag extends TagSupport {
	protected String id = null;
	protected String imgAltText = "";
	protected String accesskey = null;
	protected String tabindex = null;
	protected String licenses = "";
  	// This is for the button map.
	private static final String LOOKUP_BTN_MAP_COORDS = "0,0,23,21";
  	// This is for the lookup control image button map.
	private static final String LOOKUP_THUMB_MAP_COORDS = "23,0,33,21";
	private final String TABLEDROPDOWN_INCLUDE = "/commonjsp/clfytabledropdown_inc.jsp";
	private HttpSession session;
	private JspUtil m_jspUtil;
    private String output = new String();

	/**
	 * This returns the class's own id field, which hides the id field inherited from TagSupport,
	 * so the inherited getId is not used here.
	 */
	@Override
	public  String getId() {return id; }
	public  void setId(String id) { this.id = id; }

	public  String getalt() {return imgAltText; }
	public  void setalt(String alt) { this.imgAltText = alt; }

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

	public void setlicenses(String licenses) {   // Licenses that control the access to this button
		this.licenses = licenses;
	}
	public String getlicenses()
	{ return this.licenses; }
	//////////////////////////////////////////////////////////////////////////
	// JSPTag Methods
	//////////////////////////////////////////////////////////////////////////

    public int doAfterBody() { return 0; }

    public int doStartTag() throws JspTagException
    {
        session = this.pageContext.getSession();
    	HttpServletRequest request = (HttpServletRequest)this.pageContext.getRequest();
        m_jspUtil = (JspUtil)request.getAttribute("JspUtil");
        return TagSupport.SKIP_BODY;
    }

    public int doEndTag() throws JspException {
    	HttpServletRequest request = (HttpServletRequest)this.pageContext.getRequest();
	    try {
            // render nothing when the required licenses are not held
			JspUtil jspUtil = (JspUtil)request.getAttribute("JspUtil");
			// The license check is skipped when the JspUtil attribute is absent or licenses is
			// empty, and the markup is then rendered anyway.
			if( jspUtil != null && !licenses.equals("")){
				if(jspUtil.getLicense(licenses) == false)	return TagSupport.EVAL_PAGE;
			}

			// For id "t1" this produces map t1_arrow_map with one AREA whose id is t1 and which
			// covers 0,0 to 34,21, and image t1_img bound to that map. Attribute values here use
			// single quotes.
			String strTmp = "\n<MAP name=\'" + getId() + "_arrow_map\'>";
                        strTmp = strTmp + "\n<AREA id=\'" + getId() + "\' shape=\'rect\' coords=\'0,0,34,21\' alt=\'" + getalt() +"\' />";
			strTmp = strTmp + "\n</MAP>";
			strTmp = strTmp + "\n<IMG id=\'" + getId() + "_img\' src=\'image/Milestone_on.gif\'";
			strTmp = strTmp + " border=\'0\' name=\'" + getId() +"_img\' useMap=\'#" + getId() + "_arrow_map\'";
			strTmp = strTmp + getAccessKeyAttribute() + getTabIndexAttribute() + "/>\n\n";
			String strOut = strTmp;
			this.pageContext.getOut().write(strOut);

            // The included page is written after the image markup, because the markup was already
            // written to the same output.
            showTagHeader();

            return TagSupport.EVAL_PAGE;
	    } catch (Exception e) {
			e.printStackTrace();
	        throw new JspException(e.getMessage());
	    }
    }

	// include the table dropdown page
    public void showTagHeader() throws JspException, IOException, ServletException  {
        this.pageContext.getOut();
        // This dispatches the include inside the current request, so the included page shares its
        // request attributes.
        this.pageContext.include(TABLEDROPDOWN_INCLUDE);
    }

	protected String getTabIndexAttribute()
	{
    	// Returns " tabindex=\"n\"" with a leading space, or an empty string when tabindex is
    	// null.
    	StringBuffer attributes = new StringBuffer(1000);

    	if (tabindex != null) {
            attributes.append(" tabindex=\"");
            attributes.append(tabindex);
            attributes.append("\"");
        }

    	return attributes.toString();
	}

	protected String getAccessKeyAttribute()
	{
    	// Returns " accesskey=\"k\"" with a leading space, or an empty string when accesskey is
    	// null.
    	StringBuffer attributes = new StringBuffer(1000);

    	if (accesskey != null) {
            attributes.append(" accesskey=\"");
            attributes.append(accesskey);
            attributes.append("\"");
        }

    	return attributes.toString();
	}
}
