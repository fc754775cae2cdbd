/*
 * Acts as a tab container tag. doStartTag empties childTabs and evaluates the body, and addTab
 * appends each tab object it receives. In doEndTag, processChildTabs publishes the tab list and
 * the tag's settings as request attributes, and then /commonjsp/clfytabs_inc.jsp is included in
 * the same request. When no iframeid is set but initPage is, that page is included inside a
 * "tabinit" DIV after the tab header. Trace messages go to standard output only when debug is
 * "true".
 */
package com.dalvatec.jsptags;

import com.mellano.fesdk.jsptags.IClfyTabsTag;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class ClfyTabsTag extends TagSupport implements IClfyTabsTag {
	protected String name = null;
	protected String id = null;
	protected String width = "100%";
	protected String height = "100%";
	protected String iframeid = null;
	protected String initDivId = null;
	protected String initPage = null;
	protected String debug = "false";
	protected String dynamiciframe = "false";
	protected String configtabcdocol = null;
	protected String configtabfield = null;
        protected String visibletabs = null;

    /**
     * Elapsed time is measured from the creation of this tag instance, not from doStartTag.
     */
    private long t1 = System.currentTimeMillis();

    /**
     * Raw list shared by both addTab overloads and published under the request attribute
     * "childTabs".
     */
    protected  ArrayList childTabs = new ArrayList();

	private final String TAB_INCLUDE = "/commonjsp/clfytabs_inc.jsp";
	private final String DEFAULT_ACTION = "/iSupport";

//////////////////////////////////////////////////////////////////////////
// getters/setters
//////////////////////////////////////////////////////////////////////////
	public  String getName() {return name; }
	public  void setName(String name) { this.name = name; }

	@Override
	public  String getId() {return id; }
	public  void setId(String id) { this.id = id; }

	public String getWidth() { return width; }
	public void setWidth(String width) { this.width = width; }

	public String getHeight() { return height; }
	public void setHeight(String height) { this.height = height; }

	public String getIframeid() { return this.iframeid; }
	public void setIframeid(String iframeid) { this.iframeid = iframeid; }

	public String getInitPage() { return this.initPage; }
	public void setInitPage(String initPage) { this.initPage = initPage; }

	public String getinitDivId() { return this.initDivId; }
	public void setinitDivId(String initDivId) { this.initDivId = initDivId; }

	public String getDebug() { return this.debug; }
	public void setDebug(String debug) { this.debug = debug; }

	public String getdynamiciframe() { return this.dynamiciframe; }
	public void setdynamiciframe(String dynamiciframe) { this.dynamiciframe = dynamiciframe; }

	public String getconfigtabcdocol() { return this.configtabcdocol; }
	public void setconfigtabcdocol(String configtabcdocol) { this.configtabcdocol = configtabcdocol; }

	public String getconfigtabfield() { return this.configtabfield; }
	public void setconfigtabfield(String configtabfield) { this.configtabfield = configtabfield; }

	public String getvisibletabs() { return this.visibletabs; }
	public void setvisibletabs(String visibletabs) { this.visibletabs = visibletabs; }

//////////////////////////////////////////////////////////////////////////
// Implements Base Interface methods
//////////////////////////////////////////////////////////////////////////
	@Override
	public void addTab(com.mellano.fesdk.jsptags.TabObject tab) {
		childTabs.add(tab);
	}

    public void addTab(TabObject tab)
    {
        childTabs.add(tab);
    }


    public int doAfterBody() { return 0; }

    public int doStartTag()
    {
        // Cleared before the body runs so a container that reuses this instance does not keep tabs
        // from an earlier use.
        childTabs.clear();
        // EVAL_BODY_INCLUDE evaluates the body straight into the page output.
        return TagSupport.EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException
    {
    	try {
            JspWriter out=pageContext.getOut();

            // The request attributes must be set before the include, since the included page runs
            // in the same request.
            processChildTabs();
            showTagHeader();

			// The initial page is included only without an iframeid and with a non-blank initPage;
			// for example, initPage "  " is skipped.
			if( iframeid == null && initPage != null && initPage.trim().length() != 0 ){
				// This is assigned after processChildTabs, so the value is not among the request
				// attributes published for the tab include on this pass.
				initDivId = "tabinit";
				// The width goes in unquoted, and the height goes into the inline style, so "100%"
				// yields height:100%.
				out.println("<div id=\"" + initDivId + "\" width=" + width +
					" style=\"height:" + height + "; background:#f0ffff\">");
				trace("Including initial tab page ...");
				pageContext.include(initPage);
				out.println("</div>");
			}
    	} catch (Exception e) {
			// The stack trace is printed, and the JspException carries only the original message.
			e.printStackTrace();
        	throw new JspException(e.getMessage());
    	}

	long t2 = System.currentTimeMillis();
	// With debug "true" this prints, for example, "Finish processing Tab 42 ms." for a 42 ms span.
	trace("Finish processing Tab " + (t2-t1) + " ms.");
    	return TagSupport.EVAL_PAGE;
    }

   	public void showTagHeader() throws JspException, IOException, ServletException  {
        pageContext.getOut();
		trace("Including tab.jsp......");
	   	pageContext.include(TAB_INCLUDE);
   	}

//////////////////////////////////////////////////////////////////////////
// Private methods
//////////////////////////////////////////////////////////////////////////

    private void processChildTabs()
    {
		ServletRequest req = pageContext.getRequest();
        String[] tabLabelArray = new String[childTabs.size()];
        for( int i = 0; i < tabLabelArray.length; i++ )
        {
            // Each element is cast to this package's TabObject type to read its label.
            tabLabelArray[i] = ((TabObject)childTabs.get(i)).label;
		}

		req.setAttribute("tabctrlname", name);
		req.setAttribute("tabctrlid", id);
		req.setAttribute("width", width);
		// The tag's height is published under the name "iframeheight", not "height".
		req.setAttribute("iframeheight", height);
		req.setAttribute("childTabs", childTabs);
		req.setAttribute("dynamiciframe", dynamiciframe);
		req.setAttribute("configtabcdocol", configtabcdocol);
		req.setAttribute("configtabfield", configtabfield);
		req.setAttribute("visibletabs", visibletabs);

		// iframeid and initdivid are set only when non-null; otherwise this method leaves those
		// attributes untouched.
		if( iframeid != null)
			req.setAttribute("iframeid", iframeid);

		if( initDivId != null)
			req.setAttribute("initdivid", initDivId);
    }

	private void trace( String msg ) {
		// The comparison is case-sensitive, so "TRUE" turns tracing off.
		if( debug.equals("true") )
			System.out.println(msg);
	}
}
