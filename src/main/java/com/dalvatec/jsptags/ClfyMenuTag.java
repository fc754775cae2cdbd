package com.dalvatec.jsptags;

import com.mellano.fesdk.jsptags.IClfyMenuTag;
import com.dalvatec.webframework.JspUtil;

import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.xerces.parsers.DOMParser;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;

/**
 * This tag includes menu definition. This tag generates the entire menu for the
 * application. There are two types of menu, one is the pulldown menu.
 * The menubar should be placed onto the page at first,
 * before any other HTML elements. The menubar has attribute 'width', which
 * specifies the width of menubar. By default menubar takes 100% width.
 *
 * The other type of menu is popup menu, it's shown when user right clicks on
 * the corresponding part of screen.
 *
 * There are two types of menu items: <includemenu> and <MENUITEM>. The former
 * type of menu items indicates the user action is implemented by include some
 * JSP; the later type of menu items is implemented by calling the
 * correponding action BE.
 *
 * Examples: 1. Pull down menu &lt;clfy:menubar width="100%"&gt;
 * &lt;clfy:attribute
 * name="McastleDispatcher.componentPagesDirectory"
 * value="osr/default/jsp/"/&gt;
 * &lt;clfy:attribute
 * name="McastleDispatcher.dispatchBeName"
 * value="askme.duplicate.SrDispatch "/&gt;
 * &lt;clfy:menu name="File"&gt; &lt;clfy:menuitem name="Close&lt;u&gt;P&lt;/u&gt;age"
 * be="smart_fw.util.clfymenu.CloseAppBE"/&gt;
 * &lt;clfy:menuitem name="&lt;u&gt;S&lt;/u&gt;ave Changes"
 * be="smart_fw.base.NuActionBE" act="NuActionEvent.EVT_SAVE" /&gt;
 * &lt;/clfy:menu&gt; ...... &lt;clfy:menu name="Solutions"&gt; &lt;clfy:menuitem
 * name="&lt;u&gt;M&lt;/u&gt;ail" be="smart_fw.base.NuActionBE"
 * act="NuActionEvent.EVT_TOOLS_MAIL" /&gt; &lt;clfy:menu name="&lt;u&gt;C&lt;/u&gt;opy
 * Profile&lt;u&gt;"&gt;&lt;/u&gt; &lt;clfy:menuitem
 * name="&lt;u&gt;S&lt;/u&gt;tart" set_checkpoint="new_form=copy"
 * be="smart_fw.base.NuActionBE" act="NuActionEvent.EVT_TOOLS_COPY_PROFILE"
 * /&gt; &lt;clfy:menuitem name="&lt;u&gt;E&lt;/u&gt;nd"
 * be="smart_fw.base.NuActionBE" act="NuActionEvent.EVT_TOOLS_COPY_PROFILE_END"
 * /&gt; &lt;includemenu name="VB" jsp="detail_cp.jsp" /&gt; &lt;/clfy:menu&gt;
 * &lt;/clfy:menu&gt;
 *
 * &lt;/clfy:menubar&gt;
 *
 * Note : in all 'name' attributes, the value after '&lt;U&gt;' will be shown as
 * mnemonic.
 *
 * 2. Popup menu: &lt;clfy:popupmenu id="123456" name="Employee Job Title"
 * extholder="jtId" &gt; &lt;clfy:menuitem name="&lt;u&gt;S&lt;/u&gt; Clear"
 * be="smart_fw.base.NuActionBE" act="NuActionEvent.EVT_DELETE" /&gt;
 * &lt;clfy:menuitem name="&lt;u&gt;D&lt;/u&gt; Delete"
 * be="smart_fw.base.NuActionBE" act="NuActionEvent.EVT_DELETE" /&gt;
 * &lt;clfy:menuitem name="&lt;u&gt;T&lt;/u&gt;est"
 * be="smart_fw.util.clfymenu.CloseAppBE" /&gt; &lt;clfy:separator/&gt;
 * &lt;clfy:attribute name="MENU_XML" value="customer/jsp/helpmenu.club.xml" /&gt;
 * &lt;clfy:menuitem name="&lt;u&gt;S&lt;/u&gt; Test"
 * be="smart_fw.base.NuActionBE" act="NuActionEvent.EVT_SELECT"
 * extholder="jtName" &gt; &lt;clfy:menuparam name="name" value="STS" /&gt;
 * &lt;param name="id" value="LHS" /&gt; &lt;/clfy:menuitem&gt;
 * &lt;clfy:include-menu name="'fis'" jsp="fis/jsp/employee.jsp"/&gt;
 * &lt;/clfy:popupmenu&gt;
 */
public class ClfyMenuTag extends BodyTagSupport implements IClfyMenuTag
{
	// menubar tag attribute
	public String getName() { return name;  }
	public void setName(String name) { this.name = name; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getWidth() { return width;  }
	public void setWidth(String width) { this.width = width;	}
	public String getHeight() { return height; }
	public void setHeight(String height) { this.height = height; }
	public String getExtholder() { return extHolder; }
	public void setExtholder(String extHolder) { this.extHolder = extHolder; }
	public String getMergemenu() { return mergeMenu;  }
	public void setMergemenu(String mergeMenu) { this.mergeMenu = mergeMenu; }
	// menubar tag attribute for debug
	public String getDebug() { return debug; }
	public void setDebug(String debug) { ClfyMenuTag.debug = debug; }
	public String getUsecache() {return useCacheData ? "true" :"false"; }
	public void setUsecache(String cache) { useCacheData = cache.equals("true"); }

	// tag attributes
	protected String  name   = null;
	protected String  id     = null;
	protected String  width  = "100%";
	protected String  height  = "100%";
	protected String  mainApp   = null;
	protected String mergeMenu = "false";
	protected String  extHolder = "";
	protected static String debug = "false";
	// The following data stored in application or session scope
	protected ArrayList menuBarList = new ArrayList();
	// key: worker bean name; value:  a arraylist, element: String - menu id
	protected static HashMap workerBeanMenuId = new HashMap();
	// key: menu id of a search menuitem; value: next pull down jsp page name
	protected static HashMap menuIdNextPageList = new HashMap();

	// global menu object.
	protected Menubar globalMenu = null;
	// Search menu BE file name - used in searchBE cache name 
	private String menuSearchBECacheName = "default";

	// menubar include file to display the HTML for menubar
	private final String MENU_INCLUDE    = "/commonjsp/clfymenu_inc.jsp";
	// default action for a menu item
	private final String DEFAULT_ACTION  = "/iSupport";
	// main application specified session name
	private final String MAIN_APP_NAME   = "application";
	// End constants...

	private  static final String GLOBAL_MENU_ID      = "idGlobal";
	private  static final String MENU_XML_CACHE_PREFIX = "_menuxml_";
	public  static final String MENUID_SEARCHBE_CACHE_PREFIX = "_menuIdSearchBE_";
	private static final String MENUID_NEXTJSPPAGE_CACHE_PREFIX = "_menuIdNextJspPage_";
	public  static String searchMenuXmlFile = null;


	private  final static String STR_XERCES_PARSER = "org.apache.xerces.parsers.SAXParser";

	private static final String ltUStr  = "<u>";
	private static final String rtUStr  = "</u>";

	private static final int  ltUStrLen = ltUStr.length();
	private static final int  rtUStrLen = rtUStr.length();

  private boolean useCacheData = true;
	private long t1 = System.currentTimeMillis();

	public void addMenuBar(Menubar menuBar)
	{
		menuBarList.add(menuBar);
	}

	/**
	 * Main doAfterBody that handles parsing the menu data XML
	 * and calling functions to process the menu properly.
	 * 
	 */
	public int doAfterBody()
	{
		ServletContext ctx = pageContext.getServletContext();
		ServletRequest request = pageContext.getRequest();
		JspUtil jspUtil = (JspUtil)request.getAttribute("JspUtil");

		String menuCacheName = (String) request.getAttribute("MENU_XML");
		if (menuCacheName == null)
		{
			// Default, if menu xml is not specified in MENU_XML
			menuCacheName = "default";
		}

		// The menuXmlCacheName contains the menu data itself, which is
		// parsed into the menuBarList.
		String menuXmlCacheName = MENU_XML_CACHE_PREFIX + jspUtil.getMappedFilename(menuCacheName);
		// menuSearchBECacheName is based on the search xml file,
		// and is used to check for an already cached copy of the
		// BindElements. If there is none, the file is parsed and cached.
		// menuNextJspCacheName contains the parsed next JSP pages,
		// based on the search xml file.

		// clean up menuXmlCacheName: replace '/', '\' and '.' chars.
		menuXmlCacheName = menuXmlCacheName.replace('/', '_');
		menuXmlCacheName = menuXmlCacheName.replace('\\', '_');
		menuXmlCacheName = menuXmlCacheName.replace('.', '_');

		// we need to read the search xml file.
		searchMenuXmlFile = (String) request.getAttribute("MENU_BE");
		menuSearchBECacheName = MENUID_SEARCHBE_CACHE_PREFIX + jspUtil.getMappedFilename((String) request.getAttribute("MENU_BE"));
		// clean up menuSearchBECacheName: replace '/', '\' and '.' chars.
		menuSearchBECacheName = menuSearchBECacheName.replace('/', '_');
		menuSearchBECacheName = menuSearchBECacheName.replace('\\', '_');
		menuSearchBECacheName = menuSearchBECacheName.replace('.', '_');

		String menuNextJspCacheName = MENUID_NEXTJSPPAGE_CACHE_PREFIX + menuCacheName;

		trace("Look for cached menu data from cache " + menuXmlCacheName);

		if (useCacheData)
		{
			// set our application-wide parsed structure menuIdSearchBE
			// to contain our parsed search XML
			if (ctx.getAttribute(menuSearchBECacheName) == null)
			{
				parseSearchMenuXml();
			}

			// add to our menuIdNextPageList the specific information
			// for this search.xml file
			HashMap nextPages = (HashMap) ctx.getAttribute(menuNextJspCacheName);
			synchronized (menuIdNextPageList)
			{
				if (nextPages != null)
					menuIdNextPageList.putAll(nextPages);
			}

			// fill in our menuBarList with the specific information for this
			// menu XML file
			ArrayList menuBarList = null;
			menuBarList = (ArrayList) ctx.getAttribute(menuXmlCacheName);

			// if we have a reference to a valid menuBarList
			// that is loaded and ready for use, return ready!
			if (menuBarList != null)
			{
				this.menuBarList = menuBarList;
				long t2 = System.currentTimeMillis();
				trace("Reading cached menu data from cache "
					+ (t2 - t1) + " ms. " + menuBarList);
				// if we have an entry for this data, we're done!
				return SKIP_BODY;
			}
		}

		String menuXml = (String)pageContext.getRequest().getAttribute("menuFileName");

        String menuXmlFilePath =  ctx.getRealPath(jspUtil.getMappedFilename(menuXml));
		StringBuffer fileBuffer = new StringBuffer();
		this.menuBarList = new ArrayList();

		try {
			FileInputStream in     = new FileInputStream(menuXmlFilePath);
			BufferedReader  fileReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;

			while ((line = fileReader.readLine()) != null) 
			{
			    fileBuffer.append(line);
        	} 
        } 
        catch (FileNotFoundException fnfe)
        {
			fnfe.printStackTrace();
        }
        catch (UnsupportedEncodingException uee)
        {
			uee.printStackTrace();
		}
        catch (IOException ioe)
        {
			ioe.printStackTrace();
        }

		initDOMParser();

		long t2 = System.currentTimeMillis();
		trace("Initialize DOM parser " + (t2 - t1) + " ms.");

		parseMenuData(fileBuffer.toString());

		if (useCacheData)
		{
			// Cache the parsed menu objects into application scope, 
			// they are per this menu file.
			ctx.setAttribute(menuXmlCacheName, this.menuBarList);
			trace("Cached menu data into: " + menuXmlCacheName);
		}

		t2 = System.currentTimeMillis();
		trace("Parsing menu data " + (t2 - t1) + " ms.");

		return SKIP_BODY;
	}

	/**
	 * parse BindElement elements in this file and cache the result.
	 */
	protected void parseSearchMenuXml()
	{
		ServletContext ctx = pageContext.getServletContext();
		HashMap menuIdSearchBE = new HashMap();
		HashMap menuIdNextJsp = new HashMap();
		ServletRequest request = pageContext.getRequest();
		JspUtil jspUtil = (JspUtil)request.getAttribute("JspUtil");
		String filePath =  ctx.getRealPath(jspUtil.getMappedFilename((String) request.getAttribute("MENU_BE")));
		
		new File(filePath);
		
		StringBuffer buf = new StringBuffer();
		
		try
		{
			FileReader fr = new FileReader(filePath);
			BufferedReader br = new BufferedReader(fr);
			String record = new String();
			while ((record = br.readLine()) != null)
			{
				int idx = record.indexOf("<clfy:BindElement");
				if (idx != -1)
				{
					break;
				}
			}
			while ((record = br.readLine()) != null)
			{
				int idx = record.indexOf("</clfy:BindElement");
				if (idx == -1)
				{
					idx = record.indexOf("<clfy:checklicense");
					if (idx == -1)
					{
						idx = record.indexOf("</clfy:checklicense");
						if (idx == -1)
							buf.append(record);
					}
				}
				else
					break;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return;
		}

		// parse buf a place where Xml DOM Tree is available
		SAXBuilder xmlBuilder = new SAXBuilder(STR_XERCES_PARSER);
		Document m_XMLDocument = null;

        String menuCacheName = (String) pageContext.getRequest().
                                                 getAttribute("MENU_XML");
        if (menuCacheName == null)
        {
            menuCacheName = "default";
        }

        String menuNextJspCacheName = MENUID_NEXTJSPPAGE_CACHE_PREFIX + menuCacheName;

		try 
		{
			CharArrayReader car = new CharArrayReader(buf.toString().toCharArray());
			m_XMLDocument = xmlBuilder.build(car);
		} catch(Exception jdome)
		{
			trace(" JDOM Exception " + jdome.getMessage());
			return;
		}			

		// get the root of the document
		Element rtElement = m_XMLDocument.getRootElement();
		// now we need to get a particular xml node, root element
		Element searchBEElement = rtElement.getChild("root");
		// get all the child node of the root ::  BindElement
		Iterator beIterator = null;
		
		if (searchBEElement != null)
		{
			beIterator = searchBEElement.getChildren("BindElement").iterator();
			
			while ( beIterator.hasNext() )
			{
				Element tmpElement = (Element) beIterator.next();
				String menuId = null, procAtServer = null, nextJsp;
				procAtServer = tmpElement.getAttributeValue("_xppIgnoreNode");
				if (procAtServer != null && procAtServer.equalsIgnoreCase("true"))
				{
					menuId = tmpElement.getAttributeValue("name");
					menuIdSearchBE.put(menuId,tmpElement);
					nextJsp = null;
					Element lookupInfo = (Element) tmpElement.getChildren("LookupInfo").get(0);
					if (lookupInfo.getChild("ListJspPage") != null)
					{
						nextJsp = lookupInfo.getChild("ListJspPage").getText();
						menuIdNextJsp.put(menuId, nextJsp);
					}
					else
					{
						trace(" No ListJspPage is specified for menu ID " + menuId);
					}
				}
			}		
		}
		// save parsed menu data into cache	
		ctx.setAttribute(menuSearchBECacheName, menuIdSearchBE);
		trace("Cached Search BE Data into  " + menuSearchBECacheName);

		ctx.setAttribute(menuNextJspCacheName, menuIdNextJsp);
		trace("Cached NextJsp Page data based on Search BE values into " + menuNextJspCacheName);
	}

	/**
	 * Initialize DOM parsers.
	 */
	private DOMParser parser = null;
	private void initDOMParser() 
	{
		try
		{
			parser = new DOMParser( );
			parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion",true);
			parser.setFeature("http://apache.org/xml/features/continue-after-fatal-error",true);
		}
		catch(SAXNotRecognizedException ex)
		{
			warning(ex.getMessage());
		}
		catch(SAXNotSupportedException ex)
		{
			warning(ex.getMessage());
		}
		catch (SAXException se) {
			if (se.getException() != null)
				se.getException().printStackTrace (System.err);
			else
				se.printStackTrace (System.err);
		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
		}
	}

	/**
	 * doEndTag will show the menubar
	 */
	public int doEndTag() throws JspException
	{
		try
		{
			pageContext.getOut();

			processMenubars();
			showMenubar();

			long t2 = System.currentTimeMillis();
			trace("Finish processing menu " + (t2 - t1) + " ms.");

			return EVAL_PAGE;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new JspException(e.getMessage());
		}
	}

	// Parse the menu xml file one by one and make a Menubar hash
	private final String END_MENUBAR = "</menubar>";

	public void parseMenuData(String menuBody)
	{		
		// find the menubar element
		int s = menuBody.indexOf("<menubar");

		try 
		{
			while (s != -1)
			{
				trace("Parsing menubar data ......");
				int e = menuBody.indexOf(END_MENUBAR);
				String strMenubar = menuBody.substring(s, e + END_MENUBAR.length());
				Menubar mb = parseMenubar(strMenubar);
				if (mb != null)
				{
					if ( mb.id.equals(GLOBAL_MENU_ID) )
					{					
						globalMenu = mb;
						menuBarList.add(0, mb);
					}
					else
					{
						menuBarList.add(mb);
					}
				}
				menuBody = menuBody.substring(e + END_MENUBAR.length());
				s = menuBody.indexOf("<menubar");
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}


	public void showMenubar ()
	throws JspException, IOException, ServletException
	{
		pageContext.getOut();

        if (menuBarList.size() < 1)
            return;

		trace("Including clfymenu_inc.jsp......");

        pageContext.include(MENU_INCLUDE);
	}

	private void processMenubars() throws JspException
	{
			trace ("In Menu Tag Handler, total menu bar found:" + menuBarList.size());
			ServletRequest req = pageContext.getRequest();

            // If no menubar was parsed, then just return.
            if (menuBarList.size() < 1)
                return;


			Menubar mb = null;	
			HttpSession session = pageContext.getSession();
			String application = (String)session.getAttribute(MAIN_APP_NAME);
			if (req.getAttribute(MAIN_APP_NAME) != null)
				application = (String)req.getAttribute(MAIN_APP_NAME);	
			trace("Main application in session: " + application);
			if( application != null )
			{
				for(int i = 0; i < menuBarList.size(); i++)
				{
					Menubar m = (Menubar) menuBarList.get(i);
					if (application.equals(m.id))
					{
						mb = m;
					}
					if ( GLOBAL_MENU_ID.equals(m.id) )
					{
						// the global menu has been previously defined
						globalMenu = m;
					}
				}
			}		
			if (mb == null )
			{
				// no specified menubar for this application, it' an error.
				throw new JspException("Menubar for the applicatin " + application + " is not found");	
			} 	
			if (globalMenu != null)
			{	
				// merge the current mb with the global menu
				mb = mergeGlobalMenu(mb, globalMenu);
			}

			if (!mergeMenu.equals("false"))
			{	
				mb = mergeMenubar(mb);
			}
			
			req.setAttribute("menubar", mb);
			req.setAttribute("menubarname", name);	
			req.setAttribute("menubarid", id);	
			req.setAttribute("width", width);	
			req.setAttribute("extholderid", extHolder);

			session.setAttribute("menubar", mb);
	}

	private static void trace(String msg)
	{
		if ( debug.equals("true") )
			System.out.println(msg);
	}

	private static void warning(String msg)
	{
		System.out.println(msg);
	}


	public Menubar parseMenubar(String data)
	{
		Menubar oneMenuBar = new Menubar();		

		StringReader srMenu = new StringReader(data);
		InputSource is = new InputSource(srMenu);
		
		try
		{
			parser.parse(is);		
			
			org.w3c.dom.Document document = parser.getDocument();
			
			Node root = document.getFirstChild();

			org.w3c.dom.Element rootElm = (org.w3c.dom.Element)root;
			oneMenuBar.app  = rootElm.getAttribute("name") == null  ? "" : rootElm.getAttribute("name");
			oneMenuBar.license =  rootElm.getAttribute("license") == null  ? "" : rootElm.getAttribute("license");
			oneMenuBar.id  = rootElm.getAttribute("id") == null  ? "" : rootElm.getAttribute("id");
			
			//if license is not null, then whether user has access to it
			ServletRequest request = pageContext.getRequest();
		    JspUtil jspUtil = (JspUtil)request.getAttribute("JspUtil");
		    
		    if ( jspUtil != null && ! oneMenuBar.license.equals("") && ! jspUtil.isMultiLicenseValid(oneMenuBar.license))
		    {
		    	trace("User doesn't have license for Menubar " + oneMenuBar.app);
		    	return null;
		    }
		    
			NodeList lst = root.getChildNodes();
			for (int i=0; i<lst.getLength(); i++)
			{
					Node child = lst.item(i);
					if ( child.getNodeType() != Node.TEXT_NODE && child.getNodeName().equals("menu") )
					{
						Menu menu = parseMenu(child);
						if( menu.showIfFlag.equals("") || Menu.checkFlag(menu.showIfFlag, pageContext))
						{
							oneMenuBar.addMenu(menu);
						}
					}
			}
		}
		catch(SAXParseException spe)
		{
			warning (spe.getMessage());
		}
		catch(SAXNotRecognizedException ex)
		{
			warning(ex.getMessage());
		}
		catch(SAXNotSupportedException ex)
		{
			warning(ex.getMessage());
		}
		catch (SAXException se) {
			if (se.getException() != null)
				se.getException().printStackTrace (System.err);
			else
				se.printStackTrace (System.err);
		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
		}
			
		return oneMenuBar;
	}

	private int nextSepId = 0;

	public Menu parseMenu (Node menuNode)
	{
		Menu m = new Menu();

		if (menuNode instanceof org.w3c.dom.Element)
		{
			org.w3c.dom.Element elm = (org.w3c.dom.Element) menuNode;
			m.caption = elm.getAttribute("name");
			m.id      = elm.getAttribute("uid");
			m.hotKey  = elm.getAttribute("hotkey") == null  ? "" : elm.getAttribute("hotkey");
			m.showIfFlag = elm.getAttribute("showIfAttrib") == null ? "" : elm.getAttribute("showIfAttrib");
		}
		
		NodeList lst =menuNode.getChildNodes();
		for (int i=0; i<lst.getLength(); i++)
		{

				Node child = lst.item(i);
				if ( child.getNodeType() != org.w3c.dom.Node.TEXT_NODE)
				{
					if ( child.getNodeName().equals("menu") )
					{
						Menu submenu = parseMenu(child);
						submenu.parent = m;
						m.addItem(submenu);
					}
					else if ( child.getNodeName().equals("menuitem") )
					{
						MenuItem item = parseMenuItem(child);		
						m.addItem(item);
					}
					else if ( child.getNodeName().equals("separator") )
					{
						MenuItem item = new MenuItem(true);		
						item.id = "idSep"+nextSepId++; 
						m.addItem(item);
					}

				}
		}
		
		return m;
	}

	public MenuItem parseMenuItem(Node menuItemNode)
	{
		MenuItem item = new MenuItem();
		if (menuItemNode instanceof org.w3c.dom.Element)
		{
			org.w3c.dom.Element elm = (org.w3c.dom.Element) menuItemNode;
			item.caption = elm.getAttribute("name");


			if( elm.getAttribute("displayText") != null && !"".equals(elm.getAttribute("displayText"))){

			// Set the item.displayText to the element's attribute
			item.displayText = elm.getAttribute("displayText");

			}else{

			// Derive the displayText from the caption by removing the underline tags
			StringBuffer temp = new StringBuffer(item.caption);
			int stIdx = temp.indexOf(ltUStr);

			if(stIdx==-1) stIdx = temp.indexOf(ltUStr.toUpperCase());

            if(stIdx!=-1){
                temp = temp.replace(stIdx, stIdx+ltUStrLen, "");
                stIdx = temp.indexOf(rtUStr);
                if(stIdx==-1)  stIdx = temp.indexOf(rtUStr.toUpperCase());
                temp = temp.replace(stIdx, stIdx+rtUStrLen, "");
            }

			item.displayText = temp.toString();
			}

			item.displayHotkey = elm.getAttribute("displayHotkey");
			trace("Find menu item " + item.caption);
			item.id      = elm.getAttribute("uid");
			item.hotKey  = elm.getAttribute("hotkey") == null ? "" : elm.getAttribute("hotkey") ;
			item.disabled = elm.getAttribute("disabled");
			item.checked = elm.getAttribute("checked");
			item.wb      = elm.getAttribute("wb");
			item.license = elm.getAttribute("license");
			item.be      = elm.getAttribute("be");
			item.action = elm.getAttribute("action") == null ? "" : elm.getAttribute("action") ;
			item.onclick = elm.getAttribute("onclick") == null ? "" : elm.getAttribute("onclick") ;

			item.enableImg = elm.getAttribute("enableImg") == null ? "" : elm.getAttribute("enableImg") ;

			item.disableImg = elm.getAttribute("disableImg") == null ? "" : elm.getAttribute("disableImg") ;


			item.statusmsg = elm.getAttribute("statusmsg") == null ? "" : elm.getAttribute("statusmsg") ;

			item.processAtServer =
			(elm.getAttribute("processAtServer") == null) ?  false 
						: elm.getAttribute("processAtServer").equalsIgnoreCase("true");


			item.showIfFlag = elm.getAttribute("showIfAttrib") == null ? "" : elm.getAttribute("showIfAttrib");

			// build worker bean - menu ID information
			buildMenuIdByWB(item.id, item.wb);
		}
		
		return item;
	}

	/**
	 *  The mb is the menubar of current application, globalMb is the 
	 * Menubar object used by all applications. Its caption includes
	 * 'FILE', 'EDIT', etc.
	 */
	public Menubar mergeGlobalMenu(Menubar mb, Menubar gm)
	{
		Menubar mainMenubar = mb.makeCopy();

		// if current application is the global one, no need to do anything
		if (  ! mb.app.equals(gm.app) )
		{
			trace(gm.app + " has pull down menu " + gm.menuList.size());
			int j = 0;
				
			for(j = 0; j < gm.menuList.size(); j++)
			{
				if( gm.menuList.get(j) instanceof Menu )
				{
					Menu gMenu = (Menu)((Menu)gm.menuList.get(j)).makeCopy();
					trace(gMenu.caption + " has item " + gMenu.itemList.size());
					
					// find out the menu that have the same name	
					if( mainMenubar.findMenuById(gMenu.id) != null )
					{
						Menu mMenu = mainMenubar.findMenuById(gMenu.id);
						mergeItems(mMenu, gMenu);
					}
				}
			}
		}	
		return mainMenubar;
	}
	
	private void mergeItems(Menu main, Menu sub)
	{	
		int i = 0;
		trace("Inside mergeItems main = " + main.caption + " sub = " + sub.caption);		
		
		processCommonItems(main, sub, true);
		
		while ( i < sub.itemList.size())
		{
			if ( sub.itemList.get(i) instanceof Menu)
			{
				Menu subm = (Menu) sub.itemList.get(i);
				trace("A submenu is found in mergeItems " + subm.caption);

				Menu mMenu = main.findMenuById(subm.id);				
				if ( mMenu != null )
				{
					trace(" Submenu found to be merged .. mergeItems ");
					mergeItems(mMenu, subm);
				}
				else // no such menu in main menu
				{
					trace("No corresponding submenu in the main .. so discarding" + subm.caption);
				}
			}
			else
			{ 
				trace("in the mergeItems menuItem is found.. " + ((MenuItem)sub.itemList.get(i)).caption);
				// just add this menuitem into that place
				main.addItem(i, sub.itemList.get(i));
			}
			i++;
		}		
	}

	/**
	 * This function handles the case that, all the menubars (other than the current 
	 * application menubar) are merged into the one menubar of the current 
	 * application. The rule is,
	 * 1. If two menubars have the same item (i.e., "File", "edit",...), then
	 *    those menu items use the menubar of the current application item name.
	 * 2. Except for those mentioned in 1 item, the other menu items is from other 
	 *    applications will be listed after the current application.
	 *
	 * @param mb - main Menubar object
	 * @return - the combined Menubar object
	 */
	public Menubar mergeMenubar(Menubar mb)
	{
		Menubar mainMenubar = mb.makeCopy();

		for(int i = 0; i < menuBarList.size(); i++)
		{
			Menubar m = (Menubar) menuBarList.get(i);
			// skip the menubar that's current application and the global menubar
			if (!  ( m.id.equals(GLOBAL_MENU_ID) ) && ! mb.id.equals(m.id) ) 
			{
				trace(m.app + " has pull down menu " + m.menuList.size());
				int j = 0;
				for(j = 0; j < m.menuList.size(); j++)
				{
					if( m.menuList.get(j) instanceof Menu )
					{
						Menu appSubMenu = (Menu)((Menu)m.menuList.get(j)).makeCopy();
						trace(appSubMenu.caption + " has item " + appSubMenu.itemList.size());
						
						// find out the menu that have the same name				
						if( mainMenubar.findMenuById(appSubMenu.id) != null )
						{
							Menu mainMenu = mainMenubar.findMenuById(appSubMenu.id);
							if (processCommonItems(mainMenu, appSubMenu, false))
							{
								appSubMenu.caption = m.app; // sub menu take the application name 
								appSubMenu.id      = "_id"+m.id+appSubMenu.id;
								mainMenu.addItem(appSubMenu); // add the menu to the main menu
								trace("Adding " + appSubMenu.caption + " to " + mainMenu.caption);
							}
							else
							{
								trace("Discarding  " + appSubMenu.caption + " in to " + mainMenu.caption);
							}
							
							
						}
					} // end:  if( m.menuList.get(j) instanceof Menu )
				} // end: for(j = 0; j < m.menuList.size(); j++)
			}
		} // end: for(int i = 0; i < menuBarList.size(); i++)
		return mainMenubar;
	}

	// to see any common menu items are existing between mainMenu
	// and appSubMenu, in which:
	// 1. if it's separator, do not merge
	// 2. if menu item, do not merge, otherwise merge
	// Return true if submenu to be merged do not have common items with
	// actual main menu.
	// isGlobalMerge: true - merging separators as they are global
	//              : false - it's a application menu, not merge
	private boolean processCommonItems(Menu mainMenu, Menu appSubMenu, boolean isGlobalMerge)
	{	
		int i = 0;
		boolean isSubMenuToBeMerged = false;
		while (i < appSubMenu.itemList.size())
		{
			Object obj = appSubMenu.itemList.get(i);
			if ( obj instanceof MenuItem)
			{
				MenuItem item = (MenuItem)obj;
				if ( (!isGlobalMerge) && item.isSeparator)
				{
					trace("-------------->Find separator" + item.id);
					item.hidden = true;
				}
				else
				{
					if ( mainMenu.findMenuItemById(item.id) != null) // duplicated item
						item.hidden = true;
					else 
						isSubMenuToBeMerged = true;
				}
			}
			else if (obj instanceof Menu)
			{
				Menu subm = (Menu)obj;		
				trace("processing common items of type Menu " + subm.caption);
				processCommonItems(mainMenu, subm, isGlobalMerge);
			}		
			i++;	
		}
		return isSubMenuToBeMerged;
	}

	public static void clearCache(ServletContext context)
	{
		long t2 = System.currentTimeMillis();
		synchronized(context)
		{	
			Enumeration enu = context.getAttributeNames();
		
			while(enu.hasMoreElements())
			{
				String attrName = (String) enu.nextElement();
				if(attrName.startsWith(MENU_XML_CACHE_PREFIX))
				{
					trace("==========>Find menu cache: " + attrName);
					context.removeAttribute(attrName);
					// must regenerate the enumeration, otherwise 
					// IllegalStateException will be thrown
					enu = context.getAttributeNames();
				}
			}							
		}
		long t3 = System.currentTimeMillis();
		trace("clear menu cache " + (t3 - t2) + " ms.");
	}

	/**************************************************
		                Utility functions
	*************************************************/


	protected void buildMenuIdByWB(String mid, String wb)
	{
		if (workerBeanMenuId.get(wb) == null)
		{
			ArrayList menuidList = new ArrayList();
			menuidList.add(mid);
			workerBeanMenuId.put(wb, menuidList);
		}
		else
		{
			ArrayList menuidList = (ArrayList) workerBeanMenuId.get(wb);
			menuidList.add(mid);
			workerBeanMenuId.put(wb, menuidList);
		}
	}

	public static ArrayList getMenuItemListByWB(String wb)
	{
		return (ArrayList)workerBeanMenuId.get(wb);
	}

	public static String getSearchMenuNextPage(String menuId)
	{
		synchronized (menuIdNextPageList)
		{
			return (String)menuIdNextPageList.get(menuId);
		}
	}
}
