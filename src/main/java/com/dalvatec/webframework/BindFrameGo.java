/*
 * Turns the DataBinding blocks of a parsed JSP document into generated JavaScript and server-side
 * text. exec finds each xml element whose id is DataBinding and walks its BindElement children
 * from last to first. Menu and save-button elements are queued for batch submit preprocessing;
 * other elements go to a shared BindingElementImpl instance of their type through preProcessBE,
 * which merges that element's script, referenced names and control-to-cdo body into this object's
 * buffers and maps. postPreProcess then runs the batches and builds one script element, which it
 * appends at the insert location. exec has to run first, because it sets the insert locations and
 * fills the maps that postPreProcess reads.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.ConditionCdoInfo;
import com.mellano.fesdk.webframework.LookupInfo;
import com.mellano.fesdk.webframework.MenuBeLitePreProc;
import com.mellano.fesdk.webframework.PreProcTemplateSource;
import com.mellano.fesdk.webframework.SubmitInfo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class BindFrameGo
        extends PreProcessDerivedGo
{

    /**
     * Maps each supported type attribute to one instance created by reflection. It is built on the
     * first DataBinding block and then reused, so every element of a type shares that one
     * instance.
     */
    public Hashtable m_beTypeList = null;

    // general
    protected StringBuffer m_jScriptString = null;
    protected StringBuffer m_sJSString = null;
    /**
     * Keys are binding element names and values are their control-to-cdo bodies;
     * getControl2CdoDefs wraps each body in a function named after its key.
     */
    protected HashMap m_control2cdoString = null;
    /**
     * JavaScript prelude that declares _SNames and deferredBENameList, followed by the
     * deferredBENameList.push calls collected in beNameList.
     */
    protected StringBuffer m_jBeNameList = null;
    /**
     * Grandparent of the first DataBinding xml element; the generated script element is appended
     * here, and if it stays null postPreProcess writes nothing.
     */
    protected Node m_insertLocation = null;
    /**
     * The bindframe_run include node; each element's server binding text is inserted just before
     * it.
     */
    protected Node m_sInsertLocation = null;
    /**
     * Collects one deferredBENameList.push call per named element and is not reset between
     * DataBinding blocks.
     */
    private String beNameList = "";
    /**
     * This map and the next two hold the union of the cdo, column and control names referenced by
     * every merged element, keyed by name; writeGlobalVariables reads them.
     */
    protected HashMap m_cdoNameList = null;
    protected HashMap m_cdoColNameList = null;
    protected HashMap m_ctlNameList = null;
    /**
     * z1, z2 and z3 receive the generated global assignments for cdos, cdo columns and controls,
     * in that order.
     */
    protected StringBuffer z1 = null;
    protected StringBuffer z2 = null;
    protected StringBuffer z3 = null;
    /**
     * Collects MenuBeLitePreProc actions; its process output goes into the final script after the
     * common script.
     */
    private PreProcTemplateSource m_pre = null;
    private PreProcTemplateSource m_preCommJS = null;
    /**
     * Set once any submit action is built; outputCommonJs emits nothing until then.
     */
    private boolean blnSubmitEnabled = false;
    private StringBuffer m_commonJS = null;

    boolean m_blndone = false;

    public static final int TYPE_MENU = 1;
    public static final int TYPE_SAVEBUTTON = 2;
    /**
     * Counter behind getKey; generated JavaScript names get its value as a suffix.
     */
    private long m_key = 0;
    /**
     * Number of queued menu elements; the menu batch runs only once this reaches 20.
     */
    private int m_menuBECnt = 0;
    /**
     * The four queue maps are keyed by element name. The plain maps hold the element node, and the
     * BinRt maps hold its DataBinding xml node, which is later used to find the root to remove
     * from. A repeated name overwrites the earlier entry.
     */
    private HashMap m_menuMap = null;
    private HashMap m_menuBinRt = null;
    private HashMap m_savebtnMap = null;
    private HashMap m_savebtnBinRt = null;

    public BindFrameGo()
    {
        m_control2cdoString = new HashMap();
        m_cdoNameList = new HashMap();
        m_cdoColNameList = new HashMap();
        m_ctlNameList = new HashMap();
        z1 = new StringBuffer();
        z2 = new StringBuffer();
        z3 = new StringBuffer();
        m_pre = new PreProcTemplateSource();
        m_preCommJS = new PreProcTemplateSource();
        m_commonJS = new StringBuffer();
    }

    /**
     * Advances the counter and returns it: from 0 the first call gives 1, a call at 98 gives 99,
     * and a call at 99 wraps to 0, so suffixes repeat after 100 calls on one instance.
     */
    private Long getKey()
    {
        if (m_key < 99)
        {
            m_key++;
        }
        else
        {
            m_key = 0;
        }
        return new Long(m_key);
    }

    /**
     * Returns the first jsp:directive.include whose file attribute contains bindframe_run, or null
     * if none does; each include scanned before a match must carry a file attribute, or reading
     * its value throws.
     */
    private Node getFinalPage(Document doc)
    {
        Node n;
        String filename;
        NodeList list = doc.getElementsByTagName("jsp:directive.include");
        for (int i = 0; i < list.getLength(); i++)
        {
            n = list.item(i);
            filename = n.getAttributes().getNamedItem("file").getNodeValue();
            if (filename.indexOf("bindframe_run") >= 0)
            {
                return n;
            }
        }
        return null;
    }

    protected void exec(GoFactory goFactory)
            throws Exception
    {
        super.exec(goFactory);

        Document dom = this.getDocument();

        // Locate the include of the final bindframe_run page
        Node snode = getFinalPage(dom);
        m_sInsertLocation = snode;

        BindFrameGoData goData = (BindFrameGoData)m_GoData;
        NodeList nlist = dom.getElementsByTagName("xml");
        int len = nlist.getLength();
        // Each entry is a node with class and type attributes naming a binding element class and
        // the type it handles.
        Vector v = goData.getSupportedBETypeList();

        // Per-run state is reset here, so elements queued by an earlier exec call are dropped.
        m_insertLocation = null;
        m_jBeNameList = new StringBuffer();
        m_jBeNameList
                .append(" \n var _SNames=new Array();\n  if (deferredBENameList == null) var deferredBENameList= new Array();");
        m_menuMap = new HashMap();
        m_menuBinRt = new HashMap();
        m_savebtnMap = new HashMap();
        m_savebtnBinRt = new HashMap();

        for (int l = 0; l < len; l++)
        {
            Node n = nlist.item(l);
            // Every xml element must have an id attribute; only DataBinding blocks are processed.
            if (n.getAttributes().getNamedItem("id").getNodeValue().equals("DataBinding"))
            {
                if (m_insertLocation == null)
                    m_insertLocation = n.getParentNode().getParentNode();
                if (m_beTypeList == null)
                {
                    m_beTypeList = new Hashtable();
                    // Each class must have a public no-argument constructor; a missing class makes
                    // Class.forName throw out of exec.
                    for (int j = 0; j < v.size(); j++)
                    {
                        Node beTypeNode = (Node)v.elementAt(j);
                        Class c = Class.forName(beTypeNode.getAttributes().getNamedItem("class").getNodeValue());
                        String type = beTypeNode.getAttributes().getNamedItem("type").getNodeValue();
                        BindingElement be = (BindingElement)c.newInstance();
                        m_beTypeList.put(type, be);
                    }
                }

                Node beNode;
                // Only the children of the first root element are examined; text and other
                // non-element children fail the node type test below.
                NodeList belist = ((Element)n).getElementsByTagName("root").item(0).getChildNodes();
                int len2 = belist.getLength();
                String type;
                // Walking from last to first, the first jsp:scriptlet moves state to 1, the next
                // to 2, then back to 1, and a BindElement met while state is 1 is skipped.
                // Example: children A, S1, B, S2, C read backwards: C is handled at -1, S2 sets 1,
                // B is skipped, S1 sets 2, A is handled.
                int state = -1; // normal state
                for (int i = len2 - 1; i >= 0; i--)
                {
                    beNode = belist.item(i);
                    // Skip java code and non-BindElement
                    if (beNode.getNodeType() == n.ELEMENT_NODE)
                    {
                        if (!beNode.getNodeName().equals("BindElement"))
                        {
                            if (beNode.getNodeName().equals("jsp:scriptlet"))
                            {
                                if (state == -1)
                                {
                                    state = 1; // jsp scripting states
                                }
                                else if (state == 1)
                                {
                                    state = 2; // jsp end tag state number
                                }
                                else if (state == 2)
                                {
                                    state = 1; // jsp start tag state number
                                }
                            }
                            continue;
                        }

                        if (state == 1)
                        {
                            continue;
                        }
                        // An element that contains a scriptlet itself is skipped as well.
                        if (((Element)beNode).getElementsByTagName("jsp:scriptlet").getLength() > 0)
                        {
                            continue;
                        }
                        type = beNode.getAttributes().getNamedItem("type").getNodeValue();
                        // An unknown type gives null and the element is left as it is; every
                        // registered class must extend BindingElementImpl or this cast fails.
                        BindingElementImpl be = (BindingElementImpl)m_beTypeList.get(type);
                        if (be != null)
                        {
                            // Menu and save-button elements are only queued here; if queuing
                            // throws, control falls through to the later checks and the generic
                            // path.
                            if (be instanceof MenuBindingElement)
                            {
                                try
                                {
                                    processCdo_Submit(beNode, TYPE_MENU, n);
                                    continue;
                                }
                                catch (Exception e)
                                {
                                }
                            }

                            if (be instanceof ActionButtonBindingElement)
                            {
                                try
                                {
                                    processActionBtnSubmit(beNode);
                                    continue;
                                }
                                catch (Exception e)
                                {
                                }
                            }

                            if (be instanceof SaveButtonBindingElement)
                            {
                                try
                                {
                                    processCdo_Submit(beNode, TYPE_SAVEBUTTON, n);
                                    continue;
                                }
                                catch (Exception e)
                                {
                                }
                            }

                            // The instance is shared by all elements of this type, so init and the
                            // fresh maps clear what the previous element left. Deferral is
                            // switched off here, and preProcessBE only merges output if
                            // preProcessClientBinding turns it back on.
                            be.init();
                            be.m_cdoNameList = new HashMap();
                            be.m_cdoColNameList = new HashMap();
                            be.m_ctlNameList = new HashMap();
                            be.setDefrred(false);
                            be.setDocument(dom);
                            be.setBindFrame(this);
                            be.setBEData(beNode);
                            be.setInsertLocation(m_insertLocation);
                            be.setCdoSpec(getCdoSpec());
                            String name = null;
                            preProcessBE(be, beNode, dom);
                            Node nameNode = beNode.getAttributes().getNamedItem("name");
                            if (nameNode != null)
                            {
                                name = nameNode.getNodeValue();
                                // Named elements are added to the deferred name list even when
                                // preProcessBE returned early.
                                beNameList += "deferredBENameList.push(\"" + name + "\");";
                            }
                        }
                        continue;
                    }
                }
                if (beNameList.length() > 0)
                {
                    m_jBeNameList.append(beNameList);
                }
            }
        }
        // Runs once, after every DataBinding block has been walked.
        postPreProcess();

        setDebuggFile("BindFrame.txt");
    }

    /**
     * Removes the element from root only when it has no DataCommElement descendant; otherwise it
     * stays in the page.
     */
    private void removeBE(Node parent, Node child)
    {
        if ((((Element)child).getElementsByTagName("DataCommElement").getLength()) == 0)
        {
            parent.removeChild(child);
        }
    }

    private void processActionBtnSubmit(Node be)
    {
    }

    /**
     * Renders commonjs.tmpl only after a submit action has been built, appending to m_commonJS,
     * which heads the final script text.
     */
    private void outputCommonJs()
    {
        if (!blnSubmitEnabled)
        {
            return;
        }
        m_preCommJS.setTemplateFileName("commonjs.tmpl");
        m_commonJS.append(m_preCommJS.process());
    }

    /**
     * Run PreProcess for Menus when menuCount reaches 20
     */
    private void batchMenuCdo_Submit()
    {
        // With fewer than 20 queued menus nothing is batched and the menu elements stay in the
        // DOM; at 20 or more, each is passed back to processCdo_Submit with type 0, which takes
        // the action-building branch.
        if (m_menuBECnt < 20)
            return;
        Set set = m_menuMap.keySet();
        Iterator iter = set.iterator();
        while (iter.hasNext())
        {
            String key = (String)iter.next();
            processCdo_Submit((Node)m_menuMap.get(key), 0, (Node)m_menuBinRt.get(key));
        }
    }

    /**
     * Check has Bulk
     */
    private boolean hasBulk()
    {
        return true;
    }

    /**
     * Run PreProcess for Save button
     */
    private void batchSaveBtnCdo_Submit()
    {
        if (hasBulk())
            return;
        Set set = m_savebtnMap.keySet();
        Iterator iter = set.iterator();
        while (iter.hasNext())
        {
            String key = (String)iter.next();
            processCdo_Submit((Node)m_savebtnMap.get(key), 0, (Node)m_savebtnBinRt.get(key));
        }
    }

    /**
     * BEtype selects the branch: TYPE_MENU and TYPE_SAVEBUTTON only queue the element with its
     * DataBinding xml node, while any other value, such as the 0 passed by the batches, builds a
     * MenuBeLitePreProc action.
     */
    private void processCdo_Submit(Node be, int BEtype, Node bindRoot)
    {
        // Unnamed elements and those whose id starts with ex_ are neither queued nor turned into
        // actions.
        if (be.getAttributes().getNamedItem("name") == null)
            return;
        Node id = be.getAttributes().getNamedItem("id");
        if ((id != null) && (id.getNodeValue().startsWith("ex_")))
        {
            return;
        }
        String name = be.getAttributes().getNamedItem("name").getNodeValue();
        if (BEtype == TYPE_MENU)
        {
            // Counted on every call, so a duplicate name raises the count while the map keeps only
            // the last node.
            m_menuBECnt++;
            this.m_menuMap.put(name, be);
            this.m_menuBinRt.put(name, bindRoot);
            return;
        }
        else if (BEtype == TYPE_SAVEBUTTON)
        {
            this.m_savebtnMap.put(name, be);
            this.m_savebtnBinRt.put(name, bindRoot);
            return;
        }
        this.blnSubmitEnabled = true;
        MenuBeLitePreProc action = new MenuBeLitePreProc();
        Element elem = (Element)be;
        // Each info object is built from the element's own descendants with that tag name and
        // initialised before it is handed to the action.
        ConditionCdoInfo cond = new ConditionCdoInfo(elem.getElementsByTagName("ConditionCdoInfo"));
        cond.init();
        action.setConditionCdoInfo(cond);
        action.setHtmlInfo(PreBaseBindingElement.getHtmlId(be));
        SubmitInfo s = new SubmitInfo(elem.getElementsByTagName("SubmitInfo"));
        s.init();
        action.setSubmitInfo(s);
        LookupInfo lookup = new LookupInfo(elem.getElementsByTagName("LookupInfo"));
        lookup.init();
        action.setLookupInfo(lookup);
        String type = be.getAttributes().getNamedItem("type").getNodeValue();
        action.setName(name);
        action.setType(type);

        // The action is rendered later by m_pre.process in postPreProcess; bindRoot is the
        // DataBinding xml node, and its first root element is the parent the element is removed
        // from.
        this.m_pre.addAction(action);
        this.removeBE(((Element)bindRoot).getElementsByTagName("root").item(0), be);
        return;
    }

    /**
     * Turns the merged names into JavaScript globals that match the prefixed expressions returned
     * by getCdoExpString, getCdoColExpString and getCtlExpString. Example: cdo Orders yields
     * window._z1Orders=g_CdoMgr.getCdoByName("Orders"), and control btn yields
     * window._z3btn=document.getElementById("btn").
     */
    private void writeGlobalVariables()
    {
        Iterator cdos = m_cdoNameList.keySet().iterator();
        Iterator cols = m_cdoColNameList.keySet().iterator();
        Iterator ctls = m_ctlNameList.keySet().iterator();

        Object key;
        while (cdos.hasNext())
        {
            key = (String)cdos.next();
            z1.append("window._z1" + key + "=g_CdoMgr.getCdoByName(\"" + key + "\");\n");
        }

        while (cols.hasNext())
        {
            key = cols.next();
            z2.append("window._z2" + key + "=g_CdoMgr.getCdoColByName(\"" + key + "\");\n");
        }

        while (ctls.hasNext())
        {
            key = ctls.next();
            z3.append("window._z3" + key + "=document.getElementById(\"" + key + "\");\n");
        }
    }

    /**
     * Wraps each stored body in a function named after the element plus the key; with key 3, the
     * entry save becomes function save3(){ body }.
     */
    private StringBuffer getControl2CdoDefs(Long key)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("\n // START FUNCTIONS DEF\n");
        Iterator iter = m_control2cdoString.keySet().iterator();
        while (iter.hasNext())
        {
            Object name = iter.next();
            Object value = (String)m_control2cdoString.get(name);
            StringBuffer s1 = new StringBuffer("function " + name + key.toString() + "(){\n");
            s1.append(value);
            s1.append("}\n");
            sb.append(s1);
        }
        sb.append("\n // END FUNCTIONS DEF\n");
        return sb;
    }

    /**
     * Emits entries that map each element name to its suffixed function; with key 3 and name save
     * it gives _s_c23["save"]=save3, and postPreProcess declares the array.
     */
    private StringBuffer getFunsMaps(Long key)
    {
        String arrName = "_s_c2" + key.toString();
        StringBuffer sb = new StringBuffer();
        sb.append("\n // START FUNCTIONS MAP\n");
        Iterator iter = m_control2cdoString.keySet().iterator();
        while (iter.hasNext())
        {
            Object name = iter.next();
            StringBuffer s1 = new StringBuffer(arrName + "[\"" + name + "\"]=" + name + key.toString() + ";\n");
            sb.append(s1);
        }
        sb.append("\n // END FUNCTIONS MAP\n");
        return sb;
    }

    protected void postPreProcess()
    {
        // The batches must run before outputCommonJs, because they fill m_pre and set the flag
        // that it checks.
        batchMenuCdo_Submit();
        batchSaveBtnCdo_Submit();
        if (m_insertLocation == null)
            return;
        if (this.m_jScriptString == null && this.m_control2cdoString == null)
        {
            // No action is needed.
            return;
        }
        // Work out common javascript and output it out.
        outputCommonJs();
        writeGlobalVariables();
        // One key per call suffixes the z, _s_c1 and _s_c2 names generated here, and each
        // generated function registers itself in the shared z123, _s_c1 or _s_c2 array.
        Long key = getKey();
        String indexStr = key.toString();
        StringBuffer preControl2CdoFunc = getControl2CdoDefs(key);
        // Because of JavaScript var hoisting, z123 is undefined and so equal to null on the first
        // script, which creates the array; later scripts find it and append.
        preControl2CdoFunc.append("\n\n if (z123 == null)     var z123 =  new Array(); \n");
        preControl2CdoFunc.append("\n z123[z123.length]=z" + indexStr);

        // Function that initializes the cached global references
        preControl2CdoFunc.append("\n function z" + indexStr + "(){\n");
        preControl2CdoFunc.append(z1);
        preControl2CdoFunc.append(z2);
        preControl2CdoFunc.append(z3);
        preControl2CdoFunc.append("}\n");
        preControl2CdoFunc.append("\n\n if (_s_c2 == null)     var _s_c2 =  new Array(); \n");
        preControl2CdoFunc.append("\n var _s_c2" + indexStr + " = new Array(); \n");
        preControl2CdoFunc.append(getFunsMaps(key).toString() + "\n");
        preControl2CdoFunc.append("_s_c2[_s_c2.length] = _s_c2" + indexStr + ";\n");

        // _s_c1N wraps all the client binding script gathered in m_jScriptString and is registered
        // in _s_c1 the same hoisted way.
        String preFuncStr = "\nif (_s_c1 == null)     var _s_c1 =  new Array(); \n";
        preFuncStr += "_s_c1[_s_c1.length] = _s_c1" + indexStr + ";\n";
        preFuncStr += "\nfunction _s_c1" + indexStr + "(){\n";

        String postFuncStr = "}\n";
        StringBuffer result = new StringBuffer();
        StringBuffer control2cdoResult = new StringBuffer();

        if (beNameList.length() > 0)
        {
            result.append(m_jBeNameList);
        }
        result.append(preFuncStr);
        control2cdoResult.append(preControl2CdoFunc.toString());

        result.append(m_jScriptString);
        control2cdoResult.append("\n");
        result.append(postFuncStr);
        // generate script node

        Document dom = this.getDocument();
        Element elem = dom.createElement("script");

        // Resulting text order is common script, then submit preprocessing output, then the
        // deferred names and _s_c1N, then the function definitions and maps.
        String preString = m_pre.process();
        m_commonJS.append(preString);
        Text text = dom.createTextNode(m_commonJS.toString() + result.toString() + control2cdoResult.toString());
        elem.appendChild(text);
        // Append the script at the insert location.
        m_insertLocation.appendChild(elem);
    }

    /**
     * Lets the element build its client binding, then merges its output only if it marked itself
     * deferrable; a non-deferrable element adds nothing here, not even server binding text.
     */
    protected void preProcessBE(BindingElementImpl be, Node beNode, Document doc)
    {
        be.preProcessClientBinding();
        boolean ret = be.canBeDefrred();
        if (!ret)
        {
            return;
        }
        String s2 = be.getStringOfClientBinding();
        if (s2 != null)
        {
            // The buffer is created lazily, so it stays null until a deferrable element returns
            // script.
            if (m_jScriptString == null)
                m_jScriptString = new StringBuffer();
            m_jScriptString.append(s2);
        }

        String s1 = "";
        if (s1 != null && s1.length() > 0)
        {
            m_sJSString.append(s1);
        }

        // Names are merged as a union, and a name reported by two elements keeps the later value.
        Iterator cdos = be.getCdoNames().keySet().iterator();
        Iterator cols = be.getCdoColNames().keySet().iterator();
        Iterator ctls = be.getCtlNames().keySet().iterator();

        Object key;
        while (cdos.hasNext())
        {
            key = cdos.next();
            m_cdoNameList.put(key, be.getCdoNames().get(key));
        }

        while (cols.hasNext())
        {
            key = cols.next();
            m_cdoColNameList.put(key, be.getCdoColNames().get(key));
        }

        while (ctls.hasNext())
        {
            key = ctls.next();
            m_ctlNameList.put(key, be.getCtlNames().get(key));
        }

        Node nameNode = beNode.getAttributes().getNamedItem("name");
        String name = nameNode == null ? null : nameNode.getNodeValue();
        // Read-only elements get no control-to-cdo function, and a repeated name overwrites the
        // earlier body.
        if (name != null && !be.isReadOnly())
        { // If be is readOnly, we don't need delegate anyway.
            m_control2cdoString.put(name, be.getControl2CdoString());
        }
        // Without a bindframe_run include the server binding text is dropped.
        if (m_sInsertLocation == null)
        {
            return;
        }
        // Each text goes immediately before the include, so texts appear in processing order, and
        // since children are walked backwards that is the reverse of document order.
        m_sInsertLocation.getParentNode().insertBefore(doc.createTextNode(be.getStringOfServerBinding()),
                m_sInsertLocation);
    }
}
