/*
 * Converts an <xml> DOM element whose <root> children are described by an XPPMap into JavaScript
 * object-literal text, and wraps it in <script> blocks that accumulate in m_outputArray.
 * findXPPTopNodes drives each pass: it hands every top-level element to parseFirstLevelNodes,
 * which starts the recursive buildScriptOutput with m_level as the depth. printSquareBracket,
 * printBracket and printAllOuterBrackets open and close `[` and `{` using per-level lists indexed
 * by m_level plus "deepest level" counters, so every increment of m_level must be matched by a
 * decrement. Deferred elements are kept by name and emitted as a switch function, and keep-XML
 * nodes are copied into m_outputXML. createOutputString assembles the final block for each root.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.SDKCdo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Dispatcher is responsible for interpreting XPP and converting xml to
 * java script output.
 * 
 */
public class PreProcDispatcher {
    /**
     * Static, so one counter is shared by every instance in the JVM; each "_xppAutoGen" id
     * produced by printValue, printAttributes or printXMLOutput takes the next value.
     */
    public static int m_genId = 0;
    /**
     * Read only by createOutputString, as the numeric suffix of the generated _xppGetDeferredElem
     * function name.
     */
    public static int m_numJSFuncDefs = 0;

	protected JspUtil m_jspUtil = null;
	/**
	 * Main script for non-deferred top tags; parseFirstLevelNodes slices each finished element out
	 * of it into m_jsObjects.
	 */
	protected StringBuffer m_strbufScript = null;
	/**
	 * Maps the value of a deferred element's name property to that element's own StringBuffer;
	 * filled by putDeferredItemIntoHashtable and read and cleared by createOutputString.
	 */
	protected Hashtable m_deferredItems = null;
    /**
     * Holds "new Class(obj), " entries built by generateJSObject; createOutputString uses it in
     * place of m_strbufScript whenever it is non-empty.
     */
    protected StringBuffer m_strbufJSInitObj = null;
	/**
	 * Collects the finished script blocks of every root processed by this instance; it is only
	 * appended to, and its length decides the result of findXPPTopNodes.
	 */
	protected String m_outputArray = "";
	/**
	 * XML copies of keep-XML nodes, which createOutputString prefixes to the script inside an xml
	 * island.
	 */
	protected String m_outputXML = "";
	protected XPPMap m_xppMap = null;
	
	private XPPNode m_xppTopNode = null;
	/**
	 * Key used to look up the XPP definition of the current top-level element; findXPPTopNodes
	 * sets it for each child before calling parseFirstLevelNodes.
	 */
	private String m_xppTopTag = "";
    /**
     * Count of top tags emitted; a zero count makes findXPPTopNodes skip object and array
     * generation for the root.
     */
    private int m_numOfTopTags = 0;
    /**
     * Parallel to m_jsObjects; generateJSObject pairs the two lists by index, so an entry missing
     * from either list shifts every pair after it.
     */
    private ArrayList m_jsClassName = null;
    private ArrayList m_jsObjects = null;
    /**
     * Current recursion depth; -1 means outside any element. It indexes m_arrayNameList, m_isNode
     * and m_levelOfBracketInArray.
     */
    private int m_level = -1;  
    /**
     * Include file names keyed by themselves, so the same include named by several elements yields
     * one script tag.
     */
    private Hashtable m_includeFiles = null;
    /**
     * Per level, the name of the array whose `[` is open there, or null. buildScriptOutput appends
     * one entry on each call, so indices up to m_level always exist.
     */
    private ArrayList m_arrayNameList = null;
    /**
     * Highest level that still has an open `[`; -1 when none.
     */
    private int m_deepestLevelForIsArray = -1;
    /**
     * Name of the most recently opened array, compared by printSquareBracket to spot a new array
     * name at the same level.
     */
    private String m_currArrayName = null;
    /**
     * Per level, whether a `{` opened by printBracket for an isNode entity is still open.
     */
    private ArrayList m_isNode = null;
    private int m_deepestLevelForNodeOn = -1;
    private String m_currNodeOnName = null;
    /**
     * Per level, whether the `{` wrapping the current non-flat array element is still open.
     */
    private ArrayList m_levelOfBracketInArray = null;
    private int m_deepestLevelForBracketInArray = -1;
    private int m_currLevelForBracketInArray = -1;
    /**
     * Set when any top tag is flat-top; createOutputString then wraps the whole output in one pair
     * of braces instead of one pair per element.
     */
    private boolean m_isAnyFlatTop = false;
    /**
     * JavaScript variable declarations built from the <xml> tag's attributes by
     * generateXMLAttrOutput and embedded in each script block.
     */
    private String m_attrOnXMLTag = "";

    /**
	 * Constructor 
	 * 
	 * @param xppmap
	 */
	public PreProcDispatcher(XPPMap xppmap) {
		// Capacities are only initial sizes; the buffers and tables grow as needed.
		m_strbufScript = new StringBuffer(3000);
		m_strbufJSInitObj = new StringBuffer(3000);
		m_arrayNameList = new ArrayList();
		m_levelOfBracketInArray = new ArrayList();
		m_isNode = new ArrayList();
		m_jsClassName = new ArrayList();
		m_jsObjects = new ArrayList();
		m_xppMap = xppmap;
        m_jspUtil = new JspUtil();
        m_deferredItems = new Hashtable(1);
        m_includeFiles = new Hashtable(1);
	}
	
	/**
	 * Processes the &lt;xml&gt; node and generates the script output.
	 * 
	 * @param node
	 * @return boolean true if any output was generated, false otherwise
	 */
	public boolean findXPPTopNodes(Node node) throws Exception {
		XPPNode outputNode = null; 
		NodeList    children = null;
		Node rootNode = null;
		String xmlId = null;
		int numOfChildren;
		boolean isBE = false;
		String elemType = null;
       
        // Every exception thrown below, including those from the explicit checks, is caught at the
        // end, so a failure yields false instead of propagating.
        try {
			if (!(node.getNodeName()).equalsIgnoreCase("xml"))
				throw new Exception("\nServer pre-processor could not find <xml> node\n");
			// The id is required: it selects between the DataBinding/FA branch and the generic
			// branch, and it forms the JavaScript array name.
			xmlId = getAttributeValue(node, "id");
			if (xmlId == null)
				throw new Exception("\nServer pre-processor could not find xml id attribute. \n");
			// Runs before any root so that m_attrOnXMLTag is ready when createOutputString embeds
			// it.
			generateXMLAttrOutput(node);
			children = node.getChildNodes();
			numOfChildren = children.getLength();
			for (int i = 0; i < numOfChildren; i++) {
				rootNode  = children.item(i);
					// Only children named root, in any case, are processed; each root produces its
					// own script block, appended to m_outputArray.
					if (rootNode.getNodeName().equalsIgnoreCase("root")) {
						if (rootNode == null)
							throw new Exception("\nServer pre-processor could not find <root> node\n");
						// Default lookup key; in the DataBinding/FA branch a typed child replaces
						// it, and an untyped child keeps whatever key was set last.
						m_xppTopTag = xmlId;
						isBE = false;
						// Empties the script buffers left by the previous root before this root's
						// elements are parsed.
						resetOutputData();
						NodeList topNodes  = rootNode.getChildNodes();
						int numChild = topNodes.getLength();
                        // For these ids the key combines names with the type attribute. For
                        // example, under id "FA" a <Field type="Text"> looks up "FieldText", and
                        // under "DataBinding" a <BindElement type="Grid"> looks up
                        // "DataBindingGrid".
                        if (xmlId.equalsIgnoreCase("DataBinding") 
                                || xmlId.equalsIgnoreCase("FA")) {
							for (int j = 0; j < numChild; j++) {
								Node child = topNodes.item(j);
								if (child.getNodeType() == Node.ELEMENT_NODE) {
									elemType = getAttributeValue(child, "type");
									if (elemType != null) {
										if ((child.getNodeName()).equalsIgnoreCase("BindElement")) {
											isBE = true;
											m_xppTopTag = xmlId + elemType;
										} else {
											isBE = false;
											m_xppTopTag = child.getNodeName();
											if (xmlId.equalsIgnoreCase("FA"))
												m_xppTopTag += elemType;
										}
									}
									// true lets this branch generate a name property for elements
									// that lack one.
									parseFirstLevelNodes(child, true);
								}
							}
							// When no top tag succeeded, nothing is added for this root.
							if (m_numOfTopTags != 0) {
								generateJSObject();
                                // For FA the array name becomes "ppFA", which createOutputString
                                // wraps in a getFAObject function.
                                if (xmlId.equalsIgnoreCase("FA"))
									elemType = xmlId;
								// isBE holds the value set by the last typed element child, so
								// that element decides whether ppObjArray is used.
								if (isBE) {
									// Each registered include becomes a script src tag ahead of
									// the array block; clearing the table keeps the next root from
									// repeating them.
									if (m_includeFiles.size() > 0) {
										Enumeration numNames = m_includeFiles.keys();
										while (numNames.hasMoreElements()) {
											String name = (String)numNames.nextElement();
											StringBuffer filename = (StringBuffer)m_deferredItems.get(name);
											m_outputArray += ("\n<script language=\"Javascript\" src=\"" + name + "\"></script>\n");
										}
										m_includeFiles.clear();
									}
									m_outputArray += createOutputString("ppObjArray");
								} else
									m_outputArray += createOutputString("pp"+elemType);
								m_isAnyFlatTop = false;
							}
						} else {
							// Generic ids: each element child is looked up by its own tag name,
							// and no name property is generated.
							for (int j = 0; j < numChild; j++) {
								Node child = topNodes.item(j);
								if (child.getNodeType() == Node.ELEMENT_NODE) {
									m_xppTopTag = child.getNodeName();
									parseFirstLevelNodes(child, false);  // do not auto generate name attributes
								}
							}
							if (m_numOfTopTags != 0) {
								generateJSObject();
								// For example, id "Menu" yields the JavaScript array ppMenu.
								m_outputArray += createOutputString("pp"+xmlId);
								m_isAnyFlatTop = false;
							}
						} 
					}
			}
		} catch (Exception ex) {
			// Diagnostics go to standard output together with the script built so far; blocks
			// appended by earlier roots stay in m_outputArray.
			System.out.println(ex.toString());
			System.out.println("XPP engine processed data ==> "+m_strbufScript.toString());
			return false;
		}
		// m_outputArray is never cleared in this class, so true also results from blocks produced
		// by earlier calls on this instance.
		if (m_outputArray.length() == 0)
			return false;
		else
			return true;
	}

	/**
	 * Process xml node at first level.
	 * 
	 * @param node	The generic Node object
	 * @throws Exception
	 */
	public void parseFirstLevelNodes(Node node, boolean isAutoGenName) throws Exception {
		boolean xppFlag = false;
		String xppAttr = null;
		// The lookup uses m_xppTopTag rather than the node name; with no definition the element is
		// skipped without any message.
		XPPNode outputNode = m_xppMap.getXPPMap(m_xppTopTag);
		if (outputNode != null) {
                // Start offset of this element's text, used later to insert its opening brace and
                // to slice it into m_jsObjects.
                int startInd = m_strbufScript.length();
                // The include is registered before the ignore check, so an ignored element still
                // contributes its include.
                xppAttr = outputNode.m_xppInclude;
                if (xppAttr != null)
                    m_includeFiles.put(xppAttr, xppAttr);
                // The mere presence of _xppIgnoreNode skips the element, whatever its value.
                Node xppIgnoreNode = node.getAttributes().getNamedItem("_xppIgnoreNode");
                if (xppIgnoreNode != null)
                    return;
                else {
                    // Override values are whatever the last setXPPAttributes or
                    // cleanXPPOverrideAttributes call left on this shared XPPNode.
                    if (outputNode.m_xppIsAnyOverrideAttributes)
                        xppFlag = outputNode.m_xppIsDeferOverride;
                    else
                        xppFlag = outputNode.m_xppIsDefer;
                    // The _xppDefer attribute can switch deferral on but cannot switch it off.
                    if (!xppFlag) {
                        Node xppDefer = node.getAttributes().getNamedItem("_xppDefer");
                        if (xppDefer != null)
                            xppFlag = true;
                    }
                    // A deferred element is built in its own buffer, so it never enters
                    // m_strbufScript and is later emitted only through the deferred switch
                    // function under its name.
                    if (xppFlag) {
                        StringBuffer strbufDeferred = new StringBuffer(100);
                        xppFlag = buildScriptOutput(outputNode, node, strbufDeferred, isAutoGenName);
                        if (xppFlag)
                            printAllOuterBrackets(strbufDeferred, node.getNodeName());
                        // The buffer is stored even when building failed, as long as it contains a
                        // name property.
                        putDeferredItemIntoHashtable(strbufDeferred);
                        m_numOfTopTags ++;
                    } else {
                        xppFlag = buildScriptOutput(outputNode, node, m_strbufScript, isAutoGenName);
                        if (xppFlag) {
                            // Setting the depth to -1 makes printAllOuterBrackets close every open
                            // bracket from the deepest level down to level 0.
                            m_level = -1;
                            printAllOuterBrackets(m_strbufScript, node.getNodeName());
                            m_numOfTopTags ++;
                            if (outputNode.m_xppIsAnyOverrideAttributes)
                                xppFlag = outputNode.m_xppIsFlatTopOverride;
                            else
                                xppFlag = outputNode.m_xppIsFlatTop;
                            // A non-flat-top element is wrapped in its own braces and followed by
                            // a comma. For example, element text "b:2," becomes "{b:2},", because
                            // appendRightBracket replaces the trailing comma; if the text starts
                            // with a comma, the brace is inserted after it.
                            if (!xppFlag) {
                                insertLeftBracket(startInd, m_strbufScript);
                                appendRightBracket(m_strbufScript);
                                appendComma(m_strbufScript);
                            } else 
                                m_isAnyFlatTop = true;
                            // The space makes the slice below drop two final characters, normally
                            // the trailing comma and this space.
                            m_strbufScript.append(" ");
                            m_jsObjects.add(m_strbufScript.substring(startInd, m_strbufScript.length() - 2));
                            if (outputNode.m_xppIsAnyOverrideAttributes)
                                xppAttr = outputNode.m_xppJSClassNameOverride;
                            else
                                xppAttr = outputNode.m_xppJSClassName;
                            // A definition without a JS class name adds an object but no class
                            // name, and generateJSObject then refuses to pair the lists.
                            if (xppAttr != null)
                                m_jsClassName.add(xppAttr);
                        } else {
                            // Zeroing the count suppresses the array block for this root unless a
                            // later element succeeds and counts up again.
                            System.out.println("Error in XPP: "+m_xppTopTag);
                            m_numOfTopTags = 0;
                        }
                    }
                }
		}
	}

	/**
	 * Generate new objects of the specific class defined in XPP.
	 */
	public boolean generateJSObject() {
		// With no class names, or with counts that differ, nothing is written and
		// createOutputString falls back to the raw script. For example, objects "{a:1}" and
		// "{b:2}" with classes Foo and Bar give "new Foo({a:1}), new Bar({b:2}), ".
		int numOfObjs = m_jsClassName.size();
		if (numOfObjs == 0)
			return false;
		else {
			String[] objList = (String[]) m_jsObjects.toArray(new String[0]);
			if (objList.length != numOfObjs) {
				System.out.println("Missing one or more _xppJSClass in XPP");
				return false;
			} else {
				for (int i=0; i<objList.length; i++)
					m_strbufJSInitObj.append("new " + m_jsClassName.get(i) + "(" + objList[i] + "), ");
				return true;
			}
		}
	}
	
	/**
	 * Returns the mapped xml node data 
	 * 
	 * @return String. 
	 */
	public String getScriptOutput() {
		if (m_strbufScript.length() == 0) 
			return "";
		else
			return m_strbufScript.toString();
	}

	/**
	 * Returns js objects for launching JS functions.
	 * 
	 * @return
	 */
	public String getJSInitObjectOutput() {
		// An empty result is the signal for createOutputString to use the raw script instead.
		if (m_strbufJSInitObj.length() == 0) 
			return "";
		else
			return m_strbufJSInitObj.toString();
	}

	/**
	 * Returns the generated script of array and objects
	 *  
	 * @return String  
	 */
	public String getOutputArray() {
		return m_outputArray;
	}
	
	/**
	 * Returns the xml output
	 * 
	 * @return String
	 */
	public String getXMLOutput() {
		return m_outputXML;
	}
	
		
	/**
	 * Builds javascript from xml node data.  For objects, name value pair 
	 * will be generated.  
	 * 
	 * @param outputNode  The XPP output node.
	 * @param node The CRM xml node.
	 * @param strbufScript The output script in string buffer.
     * @param isAutoGenName True to generate a name attribute when the node has none.
	 * @throws Exception
     * @return boolean. True if the method succeeds.
     */
	protected boolean buildScriptOutput(XPPNode outputNode, Node node, StringBuffer strbufScript, boolean isAutoGenName) throws Exception {
		boolean xppFlag = false;
		String xppAttr = null;
		
		// Each call pushes one entry onto each per-level list and raises m_level, so every return
		// path below lowers m_level again.
		m_level++;
		m_arrayNameList.add(null);
		m_isNode.add(new Boolean(false));
		m_levelOfBracketInArray.add(new Boolean(false));
        XPPNode refToXPPNode = null;
        // A reference swaps in the referenced definition, and setXPPAttributes copies the
        // referencing node's set attributes onto it as overrides; an unresolved reference returns
        // false, which parseFirstLevelNodes reports as an error.
        if (outputNode.m_xppRefTo != null) {
        	refToXPPNode = m_xppMap.getXPPMap(outputNode.m_xppRefTo);
            if (refToXPPNode == null) {
                m_level--;
                return false;
            }
            outputNode = setXPPAttributes(outputNode, refToXPPNode);
        } else
            cleanXPPOverrideAttributes(outputNode);
        if (outputNode.m_xppIsAnyOverrideAttributes)
			xppAttr = outputNode.m_xppOverrideClassOverride;
		else
			xppAttr = outputNode.m_xppOverrideClass;
        // An override class takes over the whole node: its script is appended verbatim, and no
        // brackets, attributes or children are processed. The result of printOverrideClassOutput
        // is not checked, so this path returns true.
        if (xppAttr != null) {
            m_level--;
        	printOverrideClassOutput(xppAttr, node, strbufScript);
        	return true;
        }
		
		int nodetype = node.getNodeType();
		// 1 is Node.ELEMENT_NODE; other node types emit nothing but still return true.
		if (nodetype == 1) {
			String nodename = outputNode.getNodeName();
            if (outputNode.m_xppIsAnyOverrideAttributes)
				xppAttr = outputNode.m_xppMapToOverride;
			else
				xppAttr = outputNode.m_xppMapTo;
            if (xppAttr != null)
				nodename = xppAttr;
            // Array brackets are handled before node braces, so a closing `]` or a new `[` lands
            // outside any brace opened for this node.
            printSquareBracket(outputNode, nodename, strbufScript);
			printBracket(outputNode, nodename, strbufScript);
			boolean xppIsKeepXML = false;
			if (outputNode.m_xppIsAnyOverrideAttributes)
				xppIsKeepXML = outputNode.m_xppIsKeepXMLOverride;
			else
				xppIsKeepXML = outputNode.m_xppIsKeepXML;
			// A keep-XML node is copied into m_outputXML and the script holds only its generated
			// id, for example name:"_xppAutoGen8".
			if (xppIsKeepXML) {
				String value = printXMLOutput(node);
				strbufScript.append(nodename + ":\"" + value + "\",");
				m_level--;
                return true;
			} else {
				boolean xppIsArray = false;
				boolean xppIsFlatArray = false;
				boolean xppIsNode = false;
				boolean xppIsElement = false;
                if (outputNode.m_xppIsAnyOverrideAttributes) {
					xppIsArray = outputNode.m_xppIsArrayOverride;
					xppIsFlatArray = outputNode.m_xppIsFlatArrayOverride;
					xppIsNode = outputNode.m_xppIsNodeOverride;
					xppIsElement = outputNode.m_xppIsElementOverride; 
				} else {
					xppIsArray = outputNode.m_xppIsArray;
					xppIsFlatArray = outputNode.m_xppIsFlatArray;
					xppIsNode = outputNode.m_xppIsNode;
					xppIsElement = outputNode.m_xppIsElement;
				}
				// Each non-flat array element gets its own brace, recorded at this level so the
				// closing step below and printAllOuterBrackets can find it; for example, items:[
				// followed by {...},{...}.
				if (xppIsArray && !xppIsFlatArray ) {
					strbufScript.append("{"); // print left bracket for text
					m_deepestLevelForBracketInArray = m_level;
					m_levelOfBracketInArray.set(m_level, new Boolean(true));
					m_currLevelForBracketInArray = m_level;
				} 
				// The value was set by the caller from the element's first child: null for
				// whitespace-only text and "" when there is no child.
				String value = outputNode.getNodeValue();
				// Array and node values that are not elements are keyed as xppValue instead of by
				// the node name.
				if (( xppIsArray || xppIsNode) && !xppIsFlatArray && !xppIsElement) 
					nodename = "xppValue"; 
				boolean isNameAttr = printValue(nodename, value, outputNode, strbufScript, true);
				// Once a name property has been printed, no automatic name is added.
				isAutoGenName = !isNameAttr && isAutoGenName;
				printAttributes(outputNode, node, strbufScript, isAutoGenName);
				// now process the rest of the node children.
				if (outputNode.hasChildren()) {
					ArrayList xpplist = outputNode.getNodeList();
					int numOfChild = xpplist.size();
					for (int i=0; i < numOfChild; i++) {
						boolean isInXML=false;
						XPPNode xppnode = (XPPNode) xpplist.get(i);
						String xppname = xppnode.getNodeName();
						// Only the definition is resolved through the reference; xppname keeps the
						// referencing child's name for the presence check below.
						if (xppnode.m_xppRefTo != null)
							xppnode = m_xppMap.getXPPMap(xppnode.m_xppRefTo);
						if (xppnode != null) {
							if (xppnode.m_xppIsAnyOverrideAttributes)
								xppFlag = xppnode.m_xppIsRequiredOverride;
							else
								xppFlag = xppnode.m_xppIsRequired;
							if (xppFlag) {
								isInXML = isInXMLNodes(node, xppname);
								if (!isInXML) {
									// these are node required by CRM.
									buildScriptOutputForXPPNode(xppnode, node, strbufScript);
								}
							}
						}
					}
					NodeList children = node.getChildNodes();
					numOfChild = children.getLength();
					// Children are grouped by tag so that same-named siblings are emitted
					// consecutively and one `[` run covers them. Within a group document order is
					// kept, while the order of the groups follows Hashtable enumeration, which is
					// unspecified.
					Hashtable repTagHash = new Hashtable(numOfChild);
					for (int i=0; i < numOfChild; i++) {
						Node child = children.item(i);
						String childname = child.getNodeName();
						if (child.getNodeType() == Node.ELEMENT_NODE) {
						    LinkedList repTagList = (LinkedList) repTagHash.get(childname);
						    if (repTagList == null) 
						        repTagList = new LinkedList();
							repTagList.add(child);
							repTagHash.put(childname, repTagList);
						}
					}
					Enumeration enumr =	repTagHash.elements();
					while (enumr.hasMoreElements()) {
					    LinkedList repTagList = (LinkedList) enumr.nextElement();
					    while (repTagList.size() > 0) {
					        Node child = (Node) repTagList.removeFirst();
	   						String childname = child.getNodeName();
	   						// The parent's own child definitions are tried first, matched by tag
	   						// identifier; the global map by tag name is the fallback, and children
	   						// matching neither are dropped.
	   						XPPNode xppnode = findNodeAtSameLevelInXPP(outputNode, child, childname);
	   						if (xppnode == null)
	   							xppnode = m_xppMap.getXPPMap(childname);
	   						if (xppnode != null) {
	   							// Only the first child supplies the value. Whitespace-only text
	   							// becomes null so printValue falls back to the default, and no
	   							// child gives "" which prints as key:"" and later becomes
	   							// key:_space.
	   							Node endNode = child.getFirstChild();
	   							if (endNode != null) {
	   								value = endNode.getNodeValue();
	   								if (value != null && !value.trim().equals(""))
	   								xppnode.setNodeValue(value);
	   								else
	   								xppnode.setNodeValue(null);
	   							} else 
	   								xppnode.setNodeValue("");
	   							// false: descendants never get an automatic name.
	   							buildScriptOutput(xppnode, child, strbufScript, false);
	   							appendComma(strbufScript);
	   						}
					    }
					}
					repTagHash.clear();
				}
				// Closes the per-element brace opened above when this level holds the current
				// array element; the `]` is closed later by sibling or outer bracket logic.
				String arrayName = (String)m_arrayNameList.get(m_level);
                if (outputNode.m_xppIsAnyOverrideAttributes)
                    xppFlag = outputNode.m_xppIsArrayOverride;
                else
                    xppFlag = outputNode.m_xppIsArray;
                if ((arrayName != null) && (m_level == m_currLevelForBracketInArray) && xppFlag) {
					appendRightBracket(strbufScript);
					appendComma(strbufScript);
					m_levelOfBracketInArray.set(m_level, new Boolean(false));
				}
			}
		}
		m_level--;
		return true;
	}

    /**
     * Extends the buildScriptOutput.  It's called for nodes
     * that are required by CRM.
     * 
     * @param outputNode  The XPP output node.
     * @param node The CRM xml node.
     * @param strbufScript The output script in string buffer.
     * @throws Exception
     */
	public void buildScriptOutputForXPPNode(XPPNode outputNode, Node node, StringBuffer strbufScript) throws Exception {
		// Mirrors buildScriptOutput for a required XPP node absent from the XML: there is no XML
		// content, so only defaults are printed, and override classes, keep-XML and automatic
		// names are not handled.
		boolean xppFlag = false;
		String xppAttr = null;
		m_level++;
		m_arrayNameList.add(null);
		m_isNode.add(new Boolean(false));
		m_levelOfBracketInArray.add(new Boolean(false));
        XPPNode refToXPPNode = null;
        if (outputNode.m_xppRefTo != null) {
        	refToXPPNode = m_xppMap.getXPPMap(outputNode.m_xppRefTo);
            if (refToXPPNode == null) {
                m_level--;
                return;
            }
            outputNode = setXPPAttributes(outputNode, refToXPPNode);
        } else
            cleanXPPOverrideAttributes(outputNode);
		String nodename = outputNode.getNodeName();
		if (outputNode.m_xppIsAnyOverrideAttributes)
			xppAttr = outputNode.m_xppMapToOverride;
		else
			xppAttr = outputNode.m_xppMapTo;
		if (xppAttr != null)
			nodename = xppAttr;
		printSquareBracket(outputNode, nodename, strbufScript);
		printBracket(outputNode, nodename, strbufScript);
		boolean xppIsArray = false;
		boolean xppIsFlatArray = false;
		boolean xppIsNode = false;
		boolean xppIsElement = false;
		if (outputNode.m_xppIsAnyOverrideAttributes) {
			xppIsArray = outputNode.m_xppIsArrayOverride;
			xppIsFlatArray = outputNode.m_xppIsFlatArrayOverride;
			xppIsNode = outputNode.m_xppIsNodeOverride;
			xppIsElement = outputNode.m_xppIsElementOverride; 
		} else {
			xppIsArray = outputNode.m_xppIsArray;
			xppIsFlatArray = outputNode.m_xppIsFlatArray;
			xppIsNode = outputNode.m_xppIsNode;
			xppIsElement = outputNode.m_xppIsElement;
		}
		if (xppIsArray && !xppIsFlatArray ) {
			strbufScript.append("{"); // print left bracket for text
			m_deepestLevelForBracketInArray = m_level;
			m_levelOfBracketInArray.set(m_level, new Boolean(true));
			m_currLevelForBracketInArray = m_level;
		} 
		// Clearing the value makes printValue use the definition's default value.
		outputNode.setNodeValue(null);
		if (( xppIsArray || xppIsNode) && !xppIsFlatArray && !xppIsElement) 
			nodename = "xppValue"; 
		printValue(nodename, null, outputNode, strbufScript, true);
		// Each attribute in the default list is printed with its default, and no other attribute
		// appears.
		Enumeration en = outputNode.m_xppAttrDefaultList.keys();
        while (en.hasMoreElements()) {
        	String attrname = (String)en.nextElement();
        	printValue(attrname, null, outputNode, strbufScript, false);
        }
        ArrayList xppchildren = outputNode.getNodeList();
        if (xppchildren != null) {
            int numOfChildren = xppchildren.size();
            // Recurses only into required child definitions, passing the same XML parent node
            // down.
            for (int i=0; i<numOfChildren; i++) {
            	XPPNode child = (XPPNode) xppchildren.get(i);
            	if (child.m_xppIsAnyOverrideAttributes)
           			xppFlag = child.m_xppIsRequiredOverride;
          		else
           			xppFlag = child.m_xppIsRequired;
           		if (xppFlag) {
	            	buildScriptOutputForXPPNode(child, node, strbufScript);
	            	appendComma(strbufScript);
           		}
            }
        }
        // Same closing rule for the array-element brace as at the end of buildScriptOutput.
        String arrayName = (String)m_arrayNameList.get(m_level);
        if (outputNode.m_xppIsAnyOverrideAttributes)
            xppFlag = outputNode.m_xppIsArrayOverride;
        else
            xppFlag = outputNode.m_xppIsArray;
        if ((arrayName != null) && (m_level == m_currLevelForBracketInArray) && xppFlag) {
			appendRightBracket(strbufScript);
			appendComma(strbufScript);
			m_levelOfBracketInArray.set(m_level, new Boolean(false));
		}
		m_level--;
	}

	/**
     * Override any attributes for refTo
     * 
     * @param outputNode
     * @param refToXPPNode
     * @return XPPNode
     */
    public XPPNode setXPPAttributes(XPPNode outputNode, XPPNode refToXPPNode) {
    	// Writes onto the shared referenced node and returns it. Any attribute set on the
    	// referencing node becomes an override and sets the flag; when no attribute is set the
    	// flag stays false and the target's own values apply. Once the flag is true, readers take
    	// every flag from the override fields, so a flag that is true on the target but not on the
    	// referencing node reads as false.
    	refToXPPNode.m_xppIsAnyOverrideAttributes = false;
        if (outputNode.m_xppMapTo != null) {
            refToXPPNode.m_xppIsAnyOverrideAttributes = true;
            refToXPPNode.m_xppMapToOverride = outputNode.m_xppMapTo;
        } else
            refToXPPNode.m_xppMapToOverride = null;
        if (outputNode.m_xppDefaultValue != null) {
            refToXPPNode.m_xppIsAnyOverrideAttributes = true;
            refToXPPNode.m_xppDefaultValueOverride = outputNode.m_xppDefaultValue;
        } else
            refToXPPNode.m_xppDefaultValueOverride = null;
        if (outputNode.m_xppOverrideClass != null) {
	        refToXPPNode.m_xppIsAnyOverrideAttributes = true;
	        refToXPPNode.m_xppOverrideClassOverride = outputNode.m_xppOverrideClass;
	    } else
	       	refToXPPNode.m_xppOverrideClassOverride = null;
        if (outputNode.m_xppTagIdentifier != null) {
            refToXPPNode.m_xppIsAnyOverrideAttributes = true;
            refToXPPNode.m_xppTagIdentifierOverride = outputNode.m_xppTagIdentifier;
        } else
            refToXPPNode.m_xppTagIdentifierOverride = null;
        if (outputNode.m_xppJSClassName != null) {
            refToXPPNode.m_xppIsAnyOverrideAttributes = true;
            refToXPPNode.m_xppJSClassNameOverride = outputNode.m_xppJSClassName;
        } else
            refToXPPNode.m_xppJSClassNameOverride = null;
        if (outputNode.m_xppIsDefer) {
	        refToXPPNode.m_xppIsAnyOverrideAttributes = true;
	        refToXPPNode.m_xppIsDeferOverride = outputNode.m_xppIsDefer;
	    } else
	    	refToXPPNode.m_xppIsDeferOverride = false;
        if (outputNode.m_xppIsKeepXML) {
            refToXPPNode.m_xppIsAnyOverrideAttributes = true;
            refToXPPNode.m_xppIsKeepXMLOverride = outputNode.m_xppIsKeepXML;
        } else
            refToXPPNode.m_xppIsKeepXMLOverride = false;
        if (outputNode.m_xppIsArray) {
            refToXPPNode.m_xppIsAnyOverrideAttributes = true;
            refToXPPNode.m_xppIsArrayOverride = outputNode.m_xppIsArray;
        } else
            refToXPPNode.m_xppIsArrayOverride = false;
        if (outputNode.m_xppIsNode) {
            refToXPPNode.m_xppIsAnyOverrideAttributes = true;
            refToXPPNode.m_xppIsNodeOverride = outputNode.m_xppIsNode;
        } else
            refToXPPNode.m_xppIsNodeOverride = false;
        if (outputNode.m_xppIsRequired) {
            refToXPPNode.m_xppIsAnyOverrideAttributes = true;
            refToXPPNode.m_xppIsRequiredOverride = outputNode.m_xppIsRequired;
        } else
            refToXPPNode.m_xppIsRequiredOverride = false;
        if (outputNode.m_xppIsConvert) {
            refToXPPNode.m_xppIsAnyOverrideAttributes = true;
            refToXPPNode.m_xppIsConvertOverride = outputNode.m_xppIsConvert;
        } else
            refToXPPNode.m_xppIsConvertOverride = false;
        if (outputNode.m_xppIsFlatTop) {
            refToXPPNode.m_xppIsAnyOverrideAttributes = true;
            refToXPPNode.m_xppIsFlatTopOverride = outputNode.m_xppIsFlatTop;
        } else
            refToXPPNode.m_xppIsFlatTopOverride = false;
        if (outputNode.m_xppIsFlatArray) {
            refToXPPNode.m_xppIsAnyOverrideAttributes = true;
            refToXPPNode.m_xppIsFlatArrayOverride = outputNode.m_xppIsFlatArray;
        } else
            refToXPPNode.m_xppIsFlatArrayOverride = false;
        if (outputNode.m_xppIsElement) {
            refToXPPNode.m_xppIsAnyOverrideAttributes = true;
            refToXPPNode.m_xppIsElementOverride = outputNode.m_xppIsElement;
        } else
            refToXPPNode.m_xppIsElementOverride = false;
    	if (outputNode.m_xppInclude != null) {
            refToXPPNode.m_xppIsAnyOverrideAttributes = true;
            refToXPPNode.m_xppIncludeOverride = outputNode.m_xppInclude;
        } else
            refToXPPNode.m_xppIncludeOverride = null;
        return refToXPPNode;
    }
	
    /**
     * After reference XPP node, clean up all the override 
     * attributes so that they won't interfere with the next node.
     * 
     * @param outputNode
     */
    public void cleanXPPOverrideAttributes(XPPNode outputNode) {
        //xppNode cleanup
    	outputNode.m_xppIsAnyOverrideAttributes = false;
        // Resets every override field except the include override, which this method leaves as it
        // is.
        outputNode.m_xppMapToOverride = null;
        outputNode.m_xppDefaultValueOverride = null;
        outputNode.m_xppOverrideClassOverride = null;
        outputNode.m_xppTagIdentifierOverride = null;
        outputNode.m_xppJSClassNameOverride = null;
        outputNode.m_xppIsDeferOverride = false;
        outputNode.m_xppIsKeepXMLOverride = false;
        outputNode.m_xppIsArrayOverride = false;
        outputNode.m_xppIsNodeOverride = false;
        outputNode.m_xppIsRequiredOverride = false;
        outputNode.m_xppIsConvertOverride = false;
        outputNode.m_xppIsFlatTopOverride = false;
        outputNode.m_xppIsFlatArrayOverride = false;
        outputNode.m_xppIsElementOverride = false;
    }

    /**
     * Prints all the attributes of a node - xppid, name, etc..
     * 
     * @param outputNode
     * @param node
     * @param output The StringBuffer object
     * @throws Exception
     */
    public void printAttributes(XPPNode outputNode, Node node, StringBuffer output, boolean isAutoGenName) throws Exception {
        NamedNodeMap    attrs             = node.getAttributes();
    	Hashtable doneAttrList = new Hashtable(10);
    	Node attr=null;
        String attrname=null, attrvalue=null, attrMapTo=null;
        boolean isNameAttr = false, noNameAttr = true;

        // First pass covers every attribute in the definition's default list: the XML value when
        // present, otherwise the default. id is never read from the XML, so its default always
        // applies.
        Enumeration en = outputNode.m_xppAttrDefaultList.keys();
        while (en.hasMoreElements()) {
            attrname = (String)en.nextElement();
            if (attrname.equals("id")) 
            	// the id attribute is not taken from the xml node
                attr = null;
            else
				attr =attrs.getNamedItem(attrname);
            if (attr != null) {
                attrvalue = attr.getNodeValue();
                // The literal "_xppAutoGen" becomes a numbered id; for example, with m_genId at 4
                // it becomes "_xppAutoGen5".
                if (attrvalue != null && attrvalue.equalsIgnoreCase("_xppAutoGen")) {
                    m_genId++;
                    attrvalue = "_xppAutoGen"+m_genId;
                }
                isNameAttr = printValue(attrname, attrvalue, outputNode, output, false);
            } else
            	isNameAttr = printValue(attrname, null, outputNode, output, false);
            if (isNameAttr)
            	noNameAttr = false;
            doneAttrList.put(attrname, "done");
        }
		// Second pass covers the remaining XML attributes; only those with a mapTo entry are
		// printed, and the rest are dropped.
		int numOfAttrs = attrs.getLength();
		for (int i = 0; i < numOfAttrs; i++) {
		    attr = attrs.item(i);
			attrname = attr.getNodeName();
			if (doneAttrList.get(attrname) == null) {
				attrvalue = attr.getNodeValue();
				String name = outputNode.getMapToAttribute(attrname);
				if (name != null) {
					isNameAttr = printValue(attrname, attrvalue, outputNode, output, false);
					if (isNameAttr)
						noNameAttr = false;
				}
			}
		}
		// When no name was printed and generation is allowed, a name property is added, for
		// example name:"_xppAutoGen6".
		if (noNameAttr && isAutoGenName) {
			m_genId++;
			attrvalue = "_xppAutoGen"+m_genId;
			output.append("name:\""+attrvalue+"\"");
			appendComma(output);
		}
		doneAttrList.clear();
    }
	
    /**
     * Gets and prints xml node value and attributes.
     * 
     * @param attrname String. If isTag is true, it's node name else attribute name.
     * @param attrvalue String. If isTag is true, it's node value else attribute value.
     * @param xppnode The XPP node object.
     * @param output StringBuffer. The output.
     * @param isTag boolean. True if it's node name else attribute name.
     * @return boolean. True if the attribute is 'name'.
     */
    public boolean printValue(String attrname, String attrvalue, XPPNode xppnode, StringBuffer output, boolean isTag) {
    	boolean isNameAttr = false;
    	String finalVal = null;
        String nodeval = null;
        // For a tag the attrvalue parameter is ignored: the value comes from the XPP node's
        // current value, falling back to its default.
        if (isTag) {
            nodeval = xppnode.getNodeValue();
            if (nodeval != null)
            	finalVal = nodeval;
            else {
                finalVal = xppnode.m_xppDefaultValue;
                if (finalVal != null && finalVal.equalsIgnoreCase("_xppAutoGen")) {
                    m_genId++;
                    finalVal = "_xppAutoGen"+m_genId;
                }
            }
    	} else {
        	if (attrvalue != null)
        		finalVal = attrvalue;
	        else {
	            finalVal = (String) xppnode.m_xppAttrDefaultList.get(attrname);
	            if (finalVal != null && finalVal.equalsIgnoreCase("_xppAutoGen")) {
	            	m_genId++;
					finalVal = "_xppAutoGen"+m_genId;
	            }
			}
            // The key is renamed through mapTo, and the name check below uses the renamed key, so
            // an attribute mapped to "name" counts as a name.
            String attrMapTo = xppnode.getMapToAttribute(attrname);
            if (attrMapTo != null)
            	attrname = attrMapTo;
    	}
        // A null value prints nothing and returns false.
        if (finalVal != null) {
	       	String val = null;
	       	// When conversion is on and the convert table yields a value, that value is inserted
	       	// unquoted. The literal "null" is also inserted unquoted, as JavaScript null; any
	       	// other value is quoted after javascriptEncode. For example, "abc" gives key:"abc" and
	       	// "null" gives key:null.
	       	if (xppnode.m_xppIsConvert && !finalVal.equals("null"))
	            val = xppnode.getConvertAttribute(finalVal);
	        if (val != null)
	            finalVal = val;
	        else {
	            if (!finalVal.equals("null")) 
	            	finalVal = "\"" + m_jspUtil.javascriptEncode(finalVal) + "\"";
	        }
			output.append(attrname+":"+finalVal);
			appendComma(output);
			if (attrname.equals("name"))
				isNameAttr = true;
        }
        return isNameAttr;
    }
	
    /**
     * Appends comma to string buffer
     * 
     * @param output The StringBuffer object
     */
    public void appendComma(StringBuffer output) {
        // Adds no comma to an empty buffer or after ',', '{' or '('; for example, "a:1" becomes
        // "a:1," while "x:{" is left unchanged.
        int lastch = output.length()-1;
        if (lastch == -1) return;
		if (output.charAt(lastch) != ',' && output.charAt(lastch) != '{' && output.charAt(lastch) != '(')
			output.append(',');
    }
    
    /**
     * Inserts left bracket to a specific location
     * 
     * @param startInd int
     * @param output StringBuffer
     */
    public void insertLeftBracket(int startInd, StringBuffer output) {
        // startInd must index an existing character; when that character is a comma left by
        // earlier output, the brace goes after it.
        if (output.charAt(startInd) == ',') 
        	output.insert(startInd+1, '{');
		else
        	output.insert(startInd, '{');
    }
    
    /**
     * Appends right bracket
     * 
     * @param output StringBuffer
     */
    public void appendRightBracket(StringBuffer output) {
        // Replaces a trailing comma instead of appending, so "a:1," becomes "a:1}" and "{" becomes
        // "{}".
        int lastch = output.length()-1;
        if (lastch == -1) return;
		if (output.charAt(lastch) != ',') 
			output.append('}');
		else
	    	output.setCharAt(lastch, '}');
    }

    /**
     * Prints appropriate brackets - [ ] or { }
     * 
     * @param outputNode
     * @param nodename
     * @param strbufScript
     */
    public void printBracket(XPPNode outputNode, String nodename, StringBuffer strbufScript) {
		boolean currIsNode = false;
		boolean currIsArray = false;
		boolean currIsElement = false;

		if (outputNode.m_xppIsAnyOverrideAttributes) {
            currIsNode = outputNode.m_xppIsNodeOverride;
            currIsArray = outputNode.m_xppIsArrayOverride;
            currIsElement = outputNode.m_xppIsElementOverride;
		} else {
			currIsNode = outputNode.m_xppIsNode;
			currIsArray = outputNode.m_xppIsArray;
			currIsElement = outputNode.m_xppIsElement;
		}
		// Four cases follow, set by whether a node brace is open at this level and whether the
		// current node is an isNode entity: open, close, close then reopen for a sibling, or
		// neither.
		Boolean isNode = (Boolean)m_isNode.get(m_level);
		if (!isNode && currIsNode) { // beginning of bracket
			// isElement entities, typically array elements, get a bare brace with no key.
			if (currIsElement) 
				strbufScript.append("{"); // print left bracket for isElement entity
			else
				strbufScript.append(nodename + ":{"); // print left bracket
			m_isNode.set(m_level, new Boolean(true));
			m_currNodeOnName = nodename;
			if (m_level > m_deepestLevelForNodeOn)
				m_deepestLevelForNodeOn = m_level;
		} else if (isNode && !currIsNode) { // end of bracket
			// The brace is closed here only when this level is the deepest open node and no deeper
			// array is open; otherwise printAllOuterBrackets closes it in nesting order.
			if (m_deepestLevelForNodeOn == m_level &&
					m_deepestLevelForIsArray < m_deepestLevelForNodeOn) {
			    appendRightBracket(strbufScript);
			    appendComma(strbufScript); // append right bracket for node
			    m_isNode.set(m_level, new Boolean(false));
			}
			printAllOuterBrackets(strbufScript, nodename);
		} else if (isNode && currIsNode) {
			if (m_deepestLevelForNodeOn == m_level &&
					m_deepestLevelForIsArray < m_deepestLevelForNodeOn) {
				appendRightBracket(strbufScript);
				appendComma(strbufScript); // append right bracket for node
			}
			printAllOuterBrackets(strbufScript, nodename);
            if (currIsElement) 
				strbufScript.append("{"); // print left bracket for element
			else
				strbufScript.append(nodename + ":{"); // print left bracket for node
			m_isNode.set(m_level, new Boolean(true));
			m_currNodeOnName = nodename;
			if (m_level > m_deepestLevelForNodeOn)
				m_deepestLevelForNodeOn = m_level;
		} else {
		    printAllOuterBrackets(strbufScript, nodename);
	        String arrayName = (String)m_arrayNameList.get(m_level);
			// Opens an array only when printSquareBracket left none open at this level.
			if (arrayName == null && currIsArray) {
				strbufScript.append(nodename + ":[");
				m_arrayNameList.set(m_level, nodename);
				m_currArrayName = nodename;
				if (m_deepestLevelForIsArray < m_level)
					m_deepestLevelForIsArray = m_level;
			}
        }
    }

    /**
     * Prints appropriate brackets - with level so the levels are
     * accounted to end accordingly
     * 
     * @param strbufScript StringBuffer
     * @param currName String. The current node
     */
    public void printAllOuterBrackets(StringBuffer strbufScript, String currName) {
        String arrayName = null;
        Boolean isNode = null;
        Boolean isBokInAry = null;
        
        // Starts at the deepest level that has any open bracket, so nothing deeper can stay open.
        int deepest = m_deepestLevelForNodeOn;
        if (deepest < m_deepestLevelForIsArray)
            deepest = m_deepestLevelForIsArray;
        if (deepest < m_deepestLevelForBracketInArray)
            deepest = m_deepestLevelForBracketInArray;
        // Closes every level deeper than m_level; at m_level itself only an array with a name
        // other than currName is closed.
        if (m_level < deepest) {
            // For each level the element brace, then the array bracket, then the node brace are
            // closed, innermost first. For example, "items:[{a:1},{a:2}," becomes
            // "items:[{a:1},{a:2}],".
            for (int i=deepest; i >= m_level && i >= 0; i--) {
                if (i < m_deepestLevelForBracketInArray) {
                    isBokInAry = (Boolean)m_levelOfBracketInArray.get(i);
                    if (isBokInAry) {
		                appendRightBracket(strbufScript);
		                appendComma(strbufScript); 
		                m_levelOfBracketInArray.set(i, new Boolean(false));
                    }
                    m_deepestLevelForBracketInArray--;
                }
                if (i <= m_deepestLevelForIsArray) {
                    arrayName = (String)m_arrayNameList.get(i);
                    if (arrayName != null) {
                    	if ((i == m_level && !arrayName.equals(currName)) || i > m_level) {
		                    appendRightSquareBracket(strbufScript);
		                    appendComma(strbufScript);
		                    m_arrayNameList.set(i, null);
		                    m_deepestLevelForIsArray --;
                    	}
                    } else 
                        m_deepestLevelForIsArray --;
                    // After a close, m_currArrayName falls back to the array still open at the new
                    // deepest array level.
                    if (m_deepestLevelForIsArray >= 0) {
                        arrayName = (String)m_arrayNameList.get(m_deepestLevelForIsArray);
                        if (arrayName != null)
                            m_currArrayName = arrayName;
                    }
                }
                if (i <= m_deepestLevelForNodeOn) {
                    isNode = (Boolean)m_isNode.get(i);
		            if (isNode) {
		                appendRightBracket(strbufScript);
		                appendComma(strbufScript);
		                m_isNode.set(i, new Boolean(false));
		            }
	                m_deepestLevelForNodeOn --;
                }
            }
        }
    }
    
    /**
     * Appends right bracket ]
     * 
     * @param output StringBuffer
     */
    public void appendRightSquareBracket(StringBuffer output) {
        // Like appendRightBracket but for ']': a trailing comma is replaced rather than followed.
        int lastch = output.length()-1;
        if (lastch == -1) return;
		if (output.charAt(lastch) != ',')
			output.append(']');
		else
	    	output.setCharAt(lastch, ']');
    }
    
    /**
     * Prints square bracket
     * 
     * @param outputNode XPPNode
     * @param nodename String
     * @param strbufScript StringBuffer
     */
    public void printSquareBracket(XPPNode outputNode, String nodename, StringBuffer strbufScript) {
		boolean currIsArray = false;
		if (outputNode.m_xppIsAnyOverrideAttributes)
            currIsArray = outputNode.m_xppIsArrayOverride;
		else
			currIsArray = outputNode.m_xppIsArray;
        // Three cases follow: open a new array, close an array when a non-array node follows it,
        // or switch to a differently named array at the same level. For example, siblings <item>,
        // <item>, <other> give "item:[" once, no bracket for the second item, and "]" before
        // other.
        String arrayName = (String)m_arrayNameList.get(m_level);
		if (arrayName == null && currIsArray) {
			Boolean isNode = (Boolean)m_isNode.get(m_level);
			// A node brace open at this same deepest level is closed first so the `[` is not
			// nested inside it.
			if (isNode && m_deepestLevelForNodeOn == m_level && 
					m_deepestLevelForNodeOn >= m_deepestLevelForIsArray) {
			    appendRightBracket(strbufScript);
			    appendComma(strbufScript); // append right bracket for node
			    m_isNode.set(m_level, new Boolean(false));
			}
			printAllOuterBrackets(strbufScript, nodename);
			strbufScript.append(nodename + ":["); // print left bracket
			m_arrayNameList.set(m_level, nodename);
			m_currArrayName = nodename;
			if (m_level > m_deepestLevelForIsArray)
				m_deepestLevelForIsArray = m_level;
		} else if (arrayName != null && !currIsArray) { 
			// The element brace and the `]` are closed only when this level is the deepest open
			// array.
			if (m_deepestLevelForIsArray == m_level) {
			    Boolean isBokInAry = (Boolean)m_levelOfBracketInArray.get(m_level);
			    if (isBokInAry) {
	                appendRightBracket(strbufScript);
	                appendComma(strbufScript);
	                m_levelOfBracketInArray.set(m_level, new Boolean(false));
			    }
				if (m_deepestLevelForIsArray >= m_deepestLevelForNodeOn) {
				    appendRightSquareBracket(strbufScript);
				    appendComma(strbufScript);
				    m_arrayNameList.set(m_level, null);
				}
			}
			printAllOuterBrackets(strbufScript, nodename);
		} else if (arrayName != null && m_deepestLevelForIsArray == m_level && 
				currIsArray && !m_currArrayName.equals(nodename)) {
			printAllOuterBrackets(strbufScript, nodename);
			if (m_deepestLevelForIsArray == m_level) {
			    appendRightSquareBracket(strbufScript);
			    appendComma(strbufScript);
			    strbufScript.append(nodename + ":[");
				m_arrayNameList.set(m_level, nodename);
				m_currArrayName = nodename;
			}
		}
    }

    /**
	 * Finds and returns the xpp child node with the same name.  If the xpp 
	 * child has a tag identifier attribute, it compares the tag name plus the 
	 * value of that attribute in the xml node.  Returns null if nothing matches.
     * 
	 * @param xppnode The xpp node.
	 * @param node	The xml node.
	 * @param tagname The tag name in string.
	 * @return xppNode	The XPPNode object.
	 */
	public XPPNode findNodeAtSameLevelInXPP(XPPNode xppnode, Node node, String tagname) {
	    String xppAttr = null;
	    String xppTagName = null;
	    
	    // Searches only the direct child definitions of xppnode and returns the first match.
	    ArrayList nodelist = xppnode.getNodeList();
	    
	    if (nodelist != null) {
		    int numOfChildren = nodelist.size();
		    for (int i=0; i<numOfChildren; i++) {
		        XPPNode child = (XPPNode)nodelist.get(i);
		        if (child.m_xppIsAnyOverrideAttributes) {
		            xppAttr = child.m_xppTagIdentifierOverride;
		        } else {
		            xppAttr = child.m_xppTagIdentifier;
		        }
		        // With a tag identifier the definition's name must equal the tag plus that
		        // attribute's value. For example, identifier "type" and <Field type="Text"> match
		        // a child named "FieldText". When the attribute is missing the candidate is "",
		        // which matches no child with a non-empty name.
		        if (xppAttr != null) {
			        NamedNodeMap attrs = node.getAttributes();
	                Node attr =attrs.getNamedItem(xppAttr);
	                if (attr != null)
	                    xppTagName = tagname+attrs.getNamedItem(xppAttr).getNodeValue();
	                else 
	                    xppTagName = "";
		        } else
		            xppTagName = tagname;
		        if (child.getNodeName().equals(xppTagName))
		            return child;
		    }
	    }
	    return null;
	}

	/**
	 * Return attribute value
	 * 
	 * @param node Node object
	 * @param attr String
	 * @return String	Attribute value.
	 */
	public String getAttributeValue(Node node, String attr) {
		// The comparison is exact and case-sensitive; null is returned when the attribute is
		// absent or the node has no attributes.
		String retval = null;
		NamedNodeMap attributes = null;
		attributes = node.getAttributes();
	
		if (attributes != null) {
			int numAttr = attributes.getLength();
	
			for (int i=0; i < numAttr; i++) {
				if (attributes.item(i).getNodeName().equals(attr)) {
					retval = attributes.item(i).getNodeValue();
					break;
				} 
			}
		}
		return retval;
	}

	/**
	 * Loads the class by name from this package, creates it through its no-argument constructor
	 * and casts it to PreProcessorImpl; any failure while loading or running it prints a message
	 * and returns false, and a null script appends nothing.
	 */
	public boolean printOverrideClassOutput(String classname, Node node, StringBuffer strbufScript) throws Exception {
	    Class          cls = null;
        Object         obj = null;
        
        classname = "com.dalvatec.webframework."+classname;
		PreProcessorImpl bepreproc = null;
        try {
			cls = Class.forName(classname);
			obj = cls.newInstance();
			bepreproc = (PreProcessorImpl)obj;
		} catch (Exception ex) {
			System.out.println("Could not find the java class: "+classname+"\n");
			return false;
		}
		try {
			String strScript = bepreproc.getScriptString(node);
			if (strScript != null)
				strbufScript.append(strScript);
			return true;
		} catch (Exception ex) {
			System.out.println("Unknown Error!");
			return false;
		}
	}

	/**
	 * Returns true if the required node is found in xml.
	 * 
	 * @param node  The node object.
	 * @param xppname The target xpp name to be searched in the node.
	 * @return boolean
	 */
	public boolean isInXMLNodes(Node node, String xppname) {
		// Checks direct element children only, with a case-sensitive name comparison.
		NodeList children = node.getChildNodes();
		int numOfChild = children.getLength(); 
		for (int i=0; i < numOfChild; i++) {
			Node child = children.item(i);
			String childname = child.getNodeName();
			if ((child.getNodeType() == Node.ELEMENT_NODE) && (childname.equals(xppname)))
				return true;
		}
		return false;
	}

    /**
     * Prefers the JS init objects over the raw script, trims the text, drops a leading comma and
     * the final character, and wraps the result in a script that concatenates it onto a global
     * JavaScript array. For example, ",{a:1},{b:2}," becomes "{a:1},{b:2}".
     */
    public String createOutputString(String arrayName) {
        String outputArray = getJSInitObjectOutput();
        if (outputArray.equals(""))
        	outputArray = getScriptOutput();
        outputArray = outputArray.trim();
        int lastind = outputArray.length()-1;
        int firstind = 0;
        if (!outputArray.equals("")) {
            if (outputArray.charAt(0) == ',')
                firstind = 1;
            outputArray = outputArray.substring(firstind, lastind); // remove last comma
        }
        if (m_isAnyFlatTop) 
        	outputArray = "{" + outputArray + "}";

        // For ppFA the array is built inside a getFAObject function that returns ppFA instead of
        // running at load time.
        if (arrayName.equalsIgnoreCase("ppFA")) {
        	String temp = "\n<script>\nvar _space = '';"+m_attrOnXMLTag+"\n";
        	temp += "function getFAObject() {\n";
        	temp += "if ("+arrayName+"==null) var "+arrayName+" = new Array();\n";
        	temp += arrayName+" = "+arrayName+".concat(["+outputArray+"]);\n";
        	outputArray = temp + "return ppFA;\n}\n</script>";
        } else {
	        // Because the array is created only when it is null and then concatenated, repeated
	        // blocks add to the same global array.
	        outputArray = "\n<script>\nvar _space = '';" + m_attrOnXMLTag
	                + "if (" + arrayName + "==null) var " + arrayName + " = new Array();\n"
	                + arrayName + " = " + arrayName + ".concat([" + outputArray + "]);\n"
	                + "</script>\n";
	        // Each deferred item becomes a case returning its object literal: the buffer gets a
	        // leading '{' and its last character, normally a comma, becomes '}'. For example,
	        // name:"d1", becomes {name:"d1"}. The function is pushed onto
	        // g_<array>DeferredFuncList.
	        if (m_deferredItems.size() > 0) {
	            outputArray += "\n<script>\nif (typeof(g_" + arrayName + "DeferredFuncList) == 'undefined') var g_" + arrayName + "DeferredFuncList = new Array();\n";
	            outputArray += "function _xppGetDeferredElem" + m_numJSFuncDefs + "(name) {\n";
	            outputArray += "switch (name){";
	            Enumeration numNames = m_deferredItems.keys();
	            while (numNames.hasMoreElements()) {
	                String name = (String)numNames.nextElement();
	                StringBuffer deferredItem = (StringBuffer)m_deferredItems.get(name);
	                // Edits the stored buffer itself, which is cleared from the table right after.
	                deferredItem.insert(0, '{');
	                int lastChar = deferredItem.length() - 1;
	                deferredItem.setCharAt(lastChar,'}');
	                outputArray += "\ncase \"" + name + "\":" + "return " + deferredItem.toString() + ";";
	            }
	            outputArray += "\ndefault:return null;}}\ng_" + arrayName +"DeferredFuncList.push(_xppGetDeferredElem" + m_numJSFuncDefs + ");";
	            outputArray += "\n</script>\n";
	        }
	        m_deferredItems.clear();
        }
        String xmloutput = getXMLOutput();
        // Keep-XML copies go into an xml island with a fixed id, placed before the script.
        if (!(xmloutput.trim()).equals(""))
            outputArray = "<xml id=\"_xppAutoGenXMLId\" >\n<root>\n" + xmloutput + "\n</root>\n</xml>" + outputArray;
        // Every empty string value :"" becomes :_space, the variable that each block declares as
        // ''.
        outputArray = outputArray.replaceAll(":\"\"", ":_space");
        return outputArray;
    }
    
    /**
     * Called once per root, before its elements are parsed.
     */
    public void resetOutputData() {
        if (m_strbufScript != null) {
            if (m_strbufScript.length() > 0) {
                m_strbufScript.delete(0, m_strbufScript.length()-1);
                m_strbufScript.append("");
            }
        }
        m_jsObjects.clear();
        if (m_strbufJSInitObj != null) {
            if (m_strbufJSInitObj.length() > 0) {
                m_strbufJSInitObj.delete(0, m_strbufJSInitObj.length()-1);
                m_strbufJSInitObj.append("");
            }
        }
    }

    /**
     * Each attribute except id becomes a JavaScript variable named bf plus the attribute name with
     * its first letter capitalised; for example, theme="dark" gives var bfTheme = "dark";.
     */
    public void generateXMLAttrOutput(Node node) { 
        m_attrOnXMLTag = "";
        NamedNodeMap    attrs             = node.getAttributes();
        int numOfAttrs = attrs.getLength();
        for (int i=0; i<numOfAttrs; i++) {
            Node attr = attrs.item(i);  
            String attrName = attr.getNodeName();
            if (!attrName.equals("id"))
                m_attrOnXMLTag += "var bf"+attrName.substring(0,1).toUpperCase()+attrName.substring(1)+" = "+"\""+attr.getNodeValue()+"\";"+"\n";
        }
    }

    /**
     * Prints the node as xml with an auto generated id to the xml output.
     * 
     * @param node Node object
     * @return String The auto generated id.
     */
    public String printXMLOutput(Node node) { 
        // The generated id is placed first among the attributes and returned, so the script value
        // can refer to this XML copy.
        m_genId++;
        String autoGenId = "_xppAutoGen" + m_genId;
        m_outputXML += "<" + node.getNodeName() + " id=\"" + autoGenId + "\"";
        NamedNodeMap    attributes             = node.getAttributes();
        for (int i=0; i<attributes.getLength(); i++) {
            Node current = attributes.item(i);  
            // Each attribute value is passed through SDKCdo.encode before it is written.
            m_outputXML += " " + current.getNodeName()+"=\"" + SDKCdo.encode(current.getNodeValue()) + "\"";
        }
        m_outputXML += ">";
        NodeList children = node.getChildNodes(); 
        if (children != null) { 
            for (int i=0; i<children.getLength(); i++) 
                m_outputXML = parseXMLNode(children.item(i), m_outputXML);
        }
        m_outputXML += "</" + node.getNodeName() + ">";
        return autoGenId;
    } 
    
    /** 
     * For each type of node takes the appropriate action. 
     * 
     * @param node Node 
     * 
     */ 
    protected String parseXMLNode(Node node, String strXML) { 
        String nodename = ""; 
        String nodevalue = ""; 
    	String elementname = "";
    	
    	// Document nodes delegate to their document element, and elements write their tag,
    	// attributes and children. Text nodes are kept unless whitespace-only, and all other node
    	// types, such as comments, are dropped.
    	switch (node.getNodeType()) { 
			case Node.DOCUMENT_NODE: { 
			    Document doc = (Document)node; 
			    strXML = parseXMLNode(doc.getDocumentElement(), strXML);
			    break;
			} 
			case Node.ELEMENT_NODE: { 
			    String strtemp = ""; 
			    String classname = ""; 
				elementname = node.getNodeName(); 
				
				strXML += "\n<" + elementname; 
											 
				NamedNodeMap attributes = node.getAttributes();
				
				for (int i=0; i < attributes.getLength(); i++) { 
				    Node current = attributes.item(i);  
				    strXML += " " + current.getNodeName()+"=\"" + SDKCdo.encode(current.getNodeValue()) + "\"";
				} 
				
				strXML += ">"; 
			
				// recurse on each child if there is one
				NodeList children = node.getChildNodes();
				if (children != null) {
	 				for (int i=0; i < children.getLength(); i++)
						strXML = parseXMLNode(children.item(i), strXML);
				}
				
				strXML += "</" + elementname + ">"; 
				
				break; 
			} 
			case Node.TEXT_NODE: { 
				nodevalue = node.getNodeValue(); 
				if (!(nodevalue.trim()).equals("")) 
					strXML+=SDKCdo.encode(nodevalue);
									  
				break; 
			} 
			
			default: 
				break;
    	} 
    								 
		return strXML; 
	} 

    public void putDeferredItemIntoHashtable(StringBuffer strbufDeferred) {
        // The key is the text between the first two quotes after the first "name:"; for example,
        // a:"x",name:"grid1", is stored under grid1. A later item with the same name replaces an
        // earlier one, and an item without a name is only reported and not stored.
        int indName = strbufDeferred.indexOf("name:");
        if (indName >= 0) {
            int p1 = strbufDeferred.indexOf("\"",indName);
            int p2 = strbufDeferred.indexOf("\"",p1+1);
            String name = strbufDeferred.substring(p1+1,p2);
            m_deferredItems.put(name, strbufDeferred);
        } else
            System.out.println("There is no name property in this element: "+strbufDeferred.toString());
    }
}
