/*
 * A JSP help tag that writes a JavaScript `setHelpLinks` call into the page when its end tag is
 * processed. The call carries a target window name, a frameset URL and a help-topic URL, and both
 * URLs are prefixed with the request context path. `doStartTag` must run first, because it fetches
 * the `JspUtil` helper from the request; `doEndTag` and `setDefaultAttrValues` use that helper to
 * look up help URLs and attribute defaults. When a control id is given, a second script hooks page
 * load to rewire that element as a help anchor.
 */
package com.dalvatec.jsptags;

import com.mellano.fesdk.jsptags.IHelpTag;
import com.dalvatec.webframework.JspUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * This tag class implements help tag processing 
 */
public class help extends TagSupport implements IHelpTag {
    private String appName = null;
    private String helpId = null;
    private String framesetUrl = null;
    private String id = null;
    private String controlId = null ;
    /**
     * Only the exact string "false" makes doEndTag wrap the call in script tags; any other value
     * writes the bare call, for use inside an existing script block.
     */
    private String inlineJS = "false";
    private String targetWindowName = null;
    private String defaultUrl = null;
    private HttpSession session;
    private JspUtil m_jspUtil;
    private String output = new String();

    // gets the app name
    public String getappName() { return appName; }

    // sets app  name
    public void setappName(String appName) { this.appName = appName; }
	
    // gets inline JS option
    public String getinlineJS() { return inlineJS; }

    // sets inline option
    public void setinlineJS(String inlinejs) { inlineJS = inlinejs; }
	
    // sets url of the frame set
    public void setframesetUrl(String furl) {framesetUrl = furl; }

    // gets the url of the frame set 
    public String getframesetUrl() { return framesetUrl; }

    // gets the help id
    public String gethelpId() { return helpId; }

    // sets the help id
    public void sethelpId(String hid) { helpId = hid; }
	
    // gets the tag id
    @Override
    public String getId() { return id; }

    // sets the tag id
    public void setId(String id) { this.id = id; }
    
    // gets the control id
    public String getControlId() { return controlId; }
    
    // sets the control id
    public void setControlId(String id) { this.controlId = id; }

    // sets the target window's name
    private void setTargetWindowName(String trgtWindow) { this.targetWindowName = trgtWindow; }

    // sets the default url
    private void setDefaultUrl(String defUrl) { this.defaultUrl = defUrl; }

    // process the tag body
    public int doAfterBody(){ return SKIP_BODY; }

    // process the tag start
    public int doStartTag() throws JspTagException {
        session = pageContext.getSession();
        HttpServletRequest request = (HttpServletRequest)pageContext.getRequest(); 
        // The helper comes from the request attribute "JspUtil", which must be set before this tag
        // runs; doEndTag dereferences it without a null check.
        m_jspUtil = (JspUtil)request.getAttribute("JspUtil");

        // The body is included as-is, and doAfterBody returns SKIP_BODY, so the body is evaluated
        // once.
        return EVAL_BODY_INCLUDE;
    }
	
    // process the end tag
    public int doEndTag() throws JspTagException{
    String strJScript = "";
    String strStartJSTag = "";
    String strEndJSTag = "";
	
    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest(); 

    try {

        // Defaults must be applied first, because framesetUrl, targetWindowName and defaultUrl all
        // feed the script built below.
        setDefaultAttrValues();
						
        String strHelpTopicUrl = m_jspUtil.getHelpUrl(appName, helpId);
        String strJspName = m_jspUtil.getJspFilename();
        // An empty topic URL falls back to the configured defaultUrl; this check does not catch
        // null.
        if ("".equals(strHelpTopicUrl))	strHelpTopicUrl = defaultUrl;

        if("false".equals(inlineJS)) {
            strStartJSTag = "<script language=\"JavaScript\">\n";
            strEndJSTag = "</script>";		
        }
		
        strJScript  = strStartJSTag;
        // For example, window "helpWin", context "/app", frameset "/help/frame.jsp" and topic
        // "/help/t1.htm" yield setHelpLinks("helpWin", "/app/help/frame.jsp",
        // "/app/help/t1.htm");.
        strJScript += "  setHelpLinks(\"" + targetWindowName + "\", \""; 
        strJScript += request.getContextPath() + framesetUrl + "\", \"";
        strJScript += request.getContextPath() + strHelpTopicUrl + "\");\n";
        strJScript += "/* Jsp name is: " + strJspName + "*/";
        strJScript += strEndJSTag;
	
        pageContext.getOut().write(strJScript);

        // The onload script is emitted only for a non-blank controlId.
        if (controlId != null && controlId.trim().length() != 0) {
            String strScript = "";
            strScript = strScript + "<script>\n";
            // The existing body onload handler is saved and called first, so the page's own load
            // logic still runs before the anchor is rebound.
            strScript = strScript + "  var help_orig_body_onload = document.body.onload;\n";
            strScript = strScript + "  document.body.onload = clfy_help_onload;\n";
            strScript = strScript + "  function clfy_help_onload() {\n";
            strScript = strScript + "  if (help_orig_body_onload) help_orig_body_onload();\n";
            strScript = strScript + "    var _elHelpAnchor = document.getElementById(\"" + controlId + "\");\n";
            // Setting the href to '#' keeps the anchor from navigating away when clicked.
            strScript = strScript + "    if (_elHelpAnchor) { _elHelpAnchor.href = '#';\n";
            strScript = strScript + "      _elHelpAnchor.onclick = clfyShowHelp();\n";
            strScript = strScript + "    }\n" ;
            strScript = strScript + "  }\n";
            strScript = strScript + "</script>\n";
            pageContext.getOut().write(strScript);
        }

    } catch (IOException ex) {
	// Any write failure is reported with this fixed message, and the IOException is not attached.
	throw new JspTagException("Fatal IO error");
    }

    // EVAL_PAGE lets the rest of the JSP continue after the tag.
    return EVAL_PAGE;
	}
    
    // setting up the default values for the tag attributes
    private void setDefaultAttrValues(){
        // framesetUrl takes its default only when the page left it unset, whereas targetWindowName
        // and defaultUrl are always reloaded from the defaults, since only this method sets them.
        if (this.framesetUrl == null){
            this.setframesetUrl(m_jspUtil.getTagAttrDefault("help",this.getappName(),"frameseturl"));
        }
        this.setTargetWindowName(m_jspUtil.getTagAttrDefault("help",this.getappName(),"targetWindowName"));
        this.setDefaultUrl(m_jspUtil.getTagAttrDefault("help",this.getappName(),"defaultUrl"));
    }
}
