package com.dalvatec.jsptags;

import com.mellano.fesdk.webframework.LocaleManagerBase;
import com.dalvatec.webframework.GraphPool;
import com.dalvatec.webframework.GraphProcessor;
import com.dalvatec.webframework.JspUtil;
import com.dalvatec.webframework.LoadBean;
import com.dalvatec.webframework.SvgGraphPool;
import com.dalvatec.webframework.SvgGraphProcessor;

import java.io.StringReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class GraphBEParserTag extends BodyTagSupport
{
	//determine if the xml file is in svg format. 
	public static boolean ISSVGFORMAT = false;
	// default height and width, used if the request does not set GraphWidth / GraphHeight.
	private int height;
	private int width;
	public static String GRAPHKEY="graphKey";
	public static String GRAPHKEYSVG="graphKeySvg";
	private JspUtil m_jspUtil;
	
	/**
	* The default height in pixel for the graph if no GraphHeight request parameter is set
	*/
	public int getheight(){return height;}
	public void setheight(int h){height=h;}

	/**
	* The default width in pixel for the graph if no GraphWidth request parameter is set 
	*/
	public int getwidth(){return width;}
	public void setwidth(int w){width=w;}


    	/**
     	*Called by the container when this tag is encountered
     	*@return 2 to tell the container that we want to process body.
     	*/
    	@Override
    	public int doStartTag() throws JspTagException
    	{
	    	HttpServletRequest request =
	    	(HttpServletRequest)pageContext.getRequest();
		
            m_jspUtil = (JspUtil)request.getAttribute("JspUtil");
	        // The body is buffered so that doEndTag can read the XML through getBodyContent.
	        return BodyTagSupport.EVAL_BODY_BUFFERED;
	}

    	/**
     	* This method is called by the container when the the body is
     	* sent for inclusion or evaluation. BodyContent can be obtained using
     	* the getBodyContent() method during the doEndTag() method
     	*/
    	@Override
    	public void doInitBody () throws JspTagException 
    	{
	}

    	/**
     	* 
     	* Renders the graph
     	*
     	*@return EVAL_PAGE to tell the container to evaluate the rest of the page
     	*/
    	@Override
    	public int doEndTag() throws JspTagException
    	{
		// The return value is unused. The call fails right away if no JspUtil was stored on the
		// request.
		m_jspUtil.getJspFilename();
	    	BodyContent content = getBodyContent();
	    	String strBody = content.getString();
	    	try
	    	{
	    	    	//create the XML parser to parse the BE
	    	    	DOMParser parser = new DOMParser();
	    	    	// External general and parameter entities and the external DTD are all turned
	    	    	// off, so parsing reads only the tag body string and never loads other files
	    	    	// or URLs.
	    	    	parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    	    	parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	    	parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            		InputSource source = new InputSource( new StringReader( strBody ) );
            		parser.parse( source );
			Document doc = parser.getDocument();
			if(doc == null)
		    		throw new JspTagException("Error: DOMParser.getDocument() returns null.");
				
			Node docElem = doc.getDocumentElement();
		
            		//docElem is the root node of the BE
			//verify if this graph uses svg format, if not use the default format. 
            		boolean svgFormat = isSvgFormat(docElem);
            		// This field is static, so it is shared by every tag instance and request. It
            		// holds the format of the most recently rendered graph.
            		ISSVGFORMAT = svgFormat;
			//start the graph processing
			if(svgFormat)
				strBody = 
					"\n<xml id=\"graphunload\"></xml>\n<script language=\"Javascript\" src=\"commonjsp/servergraph/server_svggraph_inc.js\"></script>" + processTag(docElem);
			else
				strBody = 
					"\n<xml id=\"graphunload\"></xml>\n<script language=\"Javascript\" src=\"commonjsp/servergraph/server_graph_inc.js\"></script>" + processTag(docElem);
			//output the script for image
            		JspWriter writer = pageContext.getOut();
           		writer.write(strBody);
		
	    	}
	    	catch (Exception ex)
	    	{
			// Only the message is kept; the original exception and its stack are not passed on.
			throw new JspTagException(ex.getMessage());
	    	}
	    	return BodyTagSupport.EVAL_PAGE;
    	}
	
    	/**
     	*
     	*Renders the graph.
     	*
     	*@param beNode the root node of the BE
     	*@return the script that loads the graph image, or null on error
     	*/
	public String processTag(Node beNode) 
    	{            
            		//Get the request
            		HttpServletRequest request =
            		(HttpServletRequest)pageContext.getRequest();
			String strOut = null;
			try {
	                JspUtil jspUtil = (JspUtil)request.getAttribute("JspUtil");
			//unique control key from page name, session and time
			String pageName = jspUtil.getJspFilename();
		    	String sessionId = request.getSession().getId();
		    	// The control key is the session id followed by the current time in milliseconds,
		    	// with the page name in front when known. For example, page "a.jsp", session "S1"
		    	// and time 1000 give "a.jspS11000". Two graphs with the same page, session and
		    	// millisecond get the same key.
		    	String strControlKey = sessionId + Long.toString( System.currentTimeMillis() );
			if(pageName != null)
				strControlKey = pageName + strControlKey;
			//Get the loadbean from the engine
			LoadBean loadbean = (LoadBean)request.getAttribute("LoadBean");
			//The default width and height of the graph are used
			//if GraphWidth GraphHeight is not set in the request.
			//Generate image.
			//Compute the script and assign it to strOut to client side
	                int width, height;
			

	                // The format is checked again on the same node, so this branch always matches
	                // the script include that doEndTag chose.
	                if(isSvgFormat(beNode)) 
			{
				SvgGraphPool graphPool = (SvgGraphPool)
					jspUtil.getServletContext().getAttribute(SvgGraphPool.NAME);
				SvgGraphProcessor graph = null;
				LocaleManagerBase locMgr = jspUtil.getLocaleManager();
                    		graph = (SvgGraphProcessor)graphPool.aquire(strControlKey);

				graph.setLocaleManager(locMgr);
				String strCtxPath = request.getContextPath();
				graph.setContextPath(strCtxPath);
				graph.bind(beNode,loadbean);
		             	//set the width,height parameters from the HttpRequest
				try{
		                	// Both parameters must parse as integers, or both defaults are used. A
		                	// missing parameter makes parseInt throw. So GraphWidth=400 with no
		                	// GraphHeight still falls back to the tag's width and height for both.
		                	width = Integer.parseInt(
		                        	request.getParameter("GraphWidth"));
		                	height = Integer.parseInt(
		                        	request.getParameter("GraphHeight"));
		                	graph.setSize(width,height);
		            	} catch(Exception e) {
		                	graph.setSize(this.width,this.height);
		            	}
		            
				// This branch writes only the key binding and the update call. Unlike the other
				// branch, it emits no map-area tags and calls no image generation here.
				strOut= "\n<script language='Javascript'>"+ 
                		 "graphMap['" + graph.getHtmlId() +"']='" + 
                  			strControlKey + "'; "+
                  			"UpdateGraphImage('" + graph.getHtmlId() + 
                  			"');</script>\n";
                	} else 
			{		
                		GraphPool graphPool = (GraphPool)
					jspUtil.getServletContext().getAttribute(GraphPool.NAME);
                		GraphProcessor graph = null;
                    		graph = (GraphProcessor)graphPool.aquire(strControlKey);
				graph.bind(beNode,loadbean);
			
		            //set the width,height parameters from the HttpRequest
		            	try {
		                	width = Integer.parseInt(
		                        request.getParameter("GraphWidth"));
		                	height = Integer.parseInt(
		                        request.getParameter("GraphHeight"));
		                	graph.setSize(width,height);
		            	} catch(Exception e) {
		                	graph.setSize(this.width,this.height);
		            	}
		            	//generate the image file
		            	graph.generateImage();
		            	//output the script to load the image
		                strOut = 
		                 "\n" + graph.generateMapAreaTags() + "\n<script language='Javascript'>"+
		                 "graphMap['" + graph.getHtmlId() +"']='" + 
		                  strControlKey + "'; "+
		                  "UpdateGraphImage('" + graph.getHtmlId() + 
		                  "');</script>\n";
	                }//else
		     } 
		     catch (Exception e) 
		     {
		            // On any failure strOut stays null. doEndTag's string concatenation then
		            // writes the text "null" after the script include.
		            e.printStackTrace();
	             }

		   return strOut;
           
	     }//processTag
	    
	    /**
	     *
	     *Determine if the xml file is in svg format
	     *
	     *@param beNode node of the BE
	     */
	    public boolean isSvgFormat(Node beNode)
	    {
	    	NamedNodeMap attList = null;
	    	Node nextNode, attrItem;
	    	String nodename, fmtName = null;
		boolean flag = false;
		
	    	/*find the Binding node*/
	    	nextNode = beNode.getFirstChild();
	    	
	    	while(nextNode != null) 
	    	{

	          	nodename = nextNode.getNodeName();
	          	// Only the first direct child named Binding is examined. Deeper nodes and later
	          	// Binding children are ignored. With no Binding child the result is false.
	          	if(nodename.equals("Binding")) 
	          	{
	              		attList = nextNode.getAttributes();
	              		attrItem = attList.getNamedItem("format");
	              		fmtName = (attrItem != null) ? attrItem.getNodeValue() : null;
			
	              		// A Binding without a format attribute means the default, non-SVG format.
	              		if(fmtName==null)
	                		return false;

	              		// The comparison is case-sensitive, so only exactly "SVG" selects the SVG
	              		// path.
	              		flag = (fmtName.equals("SVG"))?true:false;

	              		break;
          		}
 			else
          		{
              			nextNode = nextNode.getNextSibling();
			}
		}//while (nextNode != null)

	    return flag;
	    }//isSvgFormat
}
