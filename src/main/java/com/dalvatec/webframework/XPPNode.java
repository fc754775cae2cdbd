/*
 * Holds the mapping settings read from one DOM element's _xpp* attributes and links such nodes
 * into a tree through a child list that is created on first use. setAttributes turns the known
 * control attributes into flags and strings. It files every other attribute into default, required
 * or map-to tables, and setConvertMap parses key:value pairs into a shared convert table. Name,
 * key and value are set separately by callers, and getNode searches this node's key and then the
 * names of its direct children. release empties the tables and the child list but leaves the
 * scalar settings in place.
 */
package com.dalvatec.webframework;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

// A node of the XPP mapping tree, holding the settings read from
// the _xpp* attributes of one mapping element.
class XPPNode {

        /**
         * Attribute whose value ("on", "array", "flatarray" or "element") selects the node kind in
         * setAttributes.
         */
        private static String m_attrNode =
            "_xppNode";
        /**
         * This name starts with "_xppDefault", so it must stay in the exclusion list of the
         * generic loop, or it would also be filed as a default named "Required".
         */
        private static String m_attrRequired =
            "_xppDefaultRequired";

        private static String m_attrDefaultValue =
            "_xppDefaultValue";

        private static String m_attrRefTo =
            "_xppRefTo";

        private static String m_attrMapTo =
            "_xppMapTo";

        private static String m_attrConvert =
            "_xppConvert";

        private static String m_attrTagIdentifier =
            "_xppTagIdentifier";

        private static String m_attrJSClassName =
            "_xppJSClassName";

        private static String m_attrFlatTop =
            "_xppFlatTop";

        private static String m_attrKeepXML =
            "_xppKeepXML";

        private static String m_attrOverrideClass =
            "_xppOverrideClass";

        private static String m_attrDefer =
            "_xppGlobalDefer";

        private static String m_attrInclude =
            "_xppInclude";

        protected String m_xppRefTo = null;
        protected String m_xppMapTo = null;

        protected String m_xppDefaultValue = null;
        protected String m_xppOverrideClass = null;
        protected String m_xppTagIdentifier = null;
        protected String m_xppJSClassName = null;
        protected String m_xppInclude = null;

        protected boolean m_xppIsDefer = false;
        protected boolean m_xppIsKeepXML = false;
        /**
         * Set by both "array" and "flatarray", so m_xppIsFlatArray is only ever true together with
         * this flag.
         */
        protected boolean m_xppIsArray = false;
        /**
         * Set by both "on" and "element", so m_xppIsElement is only ever true together with this
         * flag.
         */
        protected boolean m_xppIsNode = false;
        protected boolean m_xppIsRequired = false;
        protected boolean m_xppIsConvert = false;
        protected boolean m_xppIsFlatTop = false;
        protected boolean m_xppIsFlatArray = false;
        protected boolean m_xppIsElement = false;

        protected boolean m_xppIsAnyOverrideAttributes = false;
        protected String m_xppMapToOverride = null;
        protected String m_xppDefaultValueOverride = null;
        protected String m_xppOverrideClassOverride = null;
        protected String m_xppTagIdentifierOverride = null;
        protected String m_xppJSClassNameOverride = null;
        protected String m_xppIncludeOverride = null;
        protected boolean m_xppIsDeferOverride = false;
        protected boolean m_xppIsKeepXMLOverride = false;
        protected boolean m_xppIsArrayOverride = false;
        protected boolean m_xppIsNodeOverride = false;
        protected boolean m_xppIsRequiredOverride = false;
        protected boolean m_xppIsConvertOverride = false;
        protected boolean m_xppIsFlatTopOverride = false;
        protected boolean m_xppIsFlatArrayOverride = false;
        protected boolean m_xppIsElementOverride = false;
        
        /**
         * Keyed by the full attribute name, e.g. title="Name" stores title -> Name.
         */
        protected Hashtable m_xppAttrMapToList = null;
        /**
         * Keyed by the attribute name with "_xppDefault" removed, e.g. _xppDefaultColor="red"
         * stores Color -> red.
         */
        protected Hashtable m_xppAttrDefaultList = null;
        protected Hashtable m_xppAttrRequiredList = null;
        /**
         * Filled by setConvertMap; pairs from several calls accumulate here until release.
         */
        protected Hashtable m_xppConvertMap = null;


 // Concatenated names of the tags from the top tag down to this node
    private String m_nodeKey = null;

 // Child list
    private java.util.ArrayList m_xppNodeList = null;

    private String m_nodeName = null;

    private String m_nodeValue = null;

    /**
     * The four tables are created up front so the getters and setConvertMap never meet a null
     * table, while the child list stays null until the first append.
     */
    public XPPNode()
    {
        m_xppAttrMapToList = new Hashtable(10);
        m_xppAttrDefaultList = new Hashtable(10);
        m_xppAttrRequiredList = new Hashtable(10);
        m_xppConvertMap = new Hashtable(10);
    }

    public void setNodeName(String nodename)
    {
        m_nodeName = nodename;
    }

    public String getNodeName()
    {
        return m_nodeName;
    }

    public void setAttributes(Node node)
    {
        NamedNodeMap attrs = node.getAttributes();
        // Only element nodes carry an attribute map; for other DOM node types every setting keeps
        // its default.
        if (attrs == null) {
            return;
        }
        int numOfAttrs = attrs.getLength();
        Node attrnode = null;
        String name = null;
        String value = null;

        // check for _xppNode
        attrnode = attrs.getNamedItem(m_attrNode);
        if (attrnode != null) {
            value = attrnode.getNodeValue();
            // Matching ignores case, and any other value leaves all kind flags unchanged, so this
            // attribute can only switch flags on.
            if (value.equalsIgnoreCase("on")) {
                m_xppIsNode = true;
            }
            else if (value.equalsIgnoreCase("array")) {
                m_xppIsArray = true;
            }
            else if (value.equalsIgnoreCase("flatarray")) {
                m_xppIsArray = true;
                m_xppIsFlatArray = true;
            }
            else if (value.equalsIgnoreCase("element")) {
                m_xppIsNode = true;
                m_xppIsElement = true;
            }
        }

        // check for Required attribute
        attrnode = attrs.getNamedItem(m_attrRequired);
        if (attrnode != null) {
            value = attrnode.getNodeValue();
            // Unlike _xppNode, any value other than "on" explicitly clears the flag.
            if (value.equalsIgnoreCase("on")) {
                m_xppIsRequired = true;
            }
            else {
                m_xppIsRequired = false;
            }
        }

        // check for RefTo attribute
        attrnode = attrs.getNamedItem(m_attrRefTo);
        if (attrnode != null) {
            value = attrnode.getNodeValue();
            m_xppRefTo = value;
        }

        // check for default Value attribute
        attrnode = attrs.getNamedItem(m_attrDefaultValue);
        if (attrnode != null) {
            value = attrnode.getNodeValue();
            m_xppDefaultValue = value;
        }

        // check for convert Map attribute
        attrnode = attrs.getNamedItem(m_attrConvert);
        // The pairs parsed here share one table with any _xppConvert-prefixed attributes handled
        // in the loop below.
        if (attrnode != null) {
            value = attrnode.getNodeValue();
            setConvertMap(value);
        }

        // check for MapTo attribute
        attrnode = attrs.getNamedItem(m_attrMapTo);
        if (attrnode != null) {
            value = attrnode.getNodeValue();
            m_xppMapTo = value;
        }

        // check for Tag identifier attribute
        attrnode = attrs.getNamedItem(m_attrTagIdentifier);
        if (attrnode != null) {
            value = attrnode.getNodeValue();
            m_xppTagIdentifier = value;
        }

        attrnode = attrs.getNamedItem(m_attrJSClassName);
        if (attrnode != null) {
            value = attrnode.getNodeValue();
            m_xppJSClassName = value;
        }

        attrnode = attrs.getNamedItem(m_attrFlatTop);
        if (attrnode != null) {
            value = attrnode.getNodeValue();
            if (value.equalsIgnoreCase("on")) {
                m_xppIsFlatTop = true;
            }
            else {
                m_xppIsFlatTop = false;
            }
        }

        attrnode = attrs.getNamedItem(m_attrKeepXML);
        if (attrnode != null) {
            value = attrnode.getNodeValue();
            if (value.equalsIgnoreCase("on")) {
                m_xppIsKeepXML = true;
            }
            else {
                m_xppIsKeepXML = false;
            }
        }

        attrnode = attrs.getNamedItem(m_attrOverrideClass);
        if (attrnode != null) {
            value = attrnode.getNodeValue();
            m_xppOverrideClass = value;
        }

        attrnode = attrs.getNamedItem(m_attrDefer);
        if (attrnode != null) {
            value = attrnode.getNodeValue();
            if (value.equalsIgnoreCase("on")) {
                m_xppIsDefer = true;
            }
            else {
                m_xppIsDefer = false;
            }
        }

        attrnode = attrs.getNamedItem(m_attrInclude);
        if (attrnode != null) {
            value = attrnode.getNodeValue();
            m_xppInclude = value;
        }

        for (int i = 0; i < numOfAttrs; i++) {
            name = attrs.item(i).getNodeName();
            // The thirteen control attributes read above are skipped so they are not filed a
            // second time as defaults or mappings.
            if (name.equals(m_attrNode) ||
                name.equals(m_attrRequired) ||
                name.equals(m_attrDefaultValue) ||
                name.equals(m_attrRefTo) ||
                name.equals(m_attrMapTo) ||
                name.equals(m_attrConvert) ||
                name.equals(m_attrTagIdentifier) ||
                name.equals(m_attrJSClassName) ||
                name.equals(m_attrFlatTop) ||
                name.equals(m_attrKeepXML) ||
                name.equals(m_attrOverrideClass) ||
                name.equals(m_attrDefer) ||
                name.equals(m_attrInclude)) {
                continue;
            }
            value = attrs.item(i).getNodeValue();
            // attributes can start with _xppDefault, _xppRequired
            if (name.startsWith("_xppDefault")) {
                String attrName = name.substring(11);
                m_xppAttrDefaultList.put(attrName, value);
            }
            else if (name.startsWith("_xppRequired")) {
                // 12 is the length of "_xppRequired", so "_xppRequiredColor" yields the key
                // "Color".
                String attrName = name.substring(12);
                m_xppAttrRequiredList.put(attrName, value);
            }
            else if (name.startsWith("_xppConvert")) {
                String attrName = name.substring(11);
                // The part of the name after "_xppConvert" plays no role; only the value is parsed
                // into the shared convert table.
                setConvertMap(value);
            }

            // other attributes map to their value, or to their own
            // name when the value is blank.
            else if (value.trim().equals("")) {
                // A value made only of spaces also counts as blank, so title="  " maps title to
                // itself. A non-blank value is stored untrimmed.
                m_xppAttrMapToList.put(name, name);
            }
            else {
                m_xppAttrMapToList.put(name, value);
            }
        }
    }


// Check for the "[]" mark to see if we have a repeating
// checkRepeatableTag("FooBar[]") returns "FooBar".
// checkRepeatableTag("FooBar") returns null.
    public String checkRepeatableTag(String value)
    {
        int ind = value.trim().indexOf("[]");
        // The test is ind > 0 rather than ind >= 0, so a bare "[]" returns null. Anything after
        // the first "[]" is dropped, e.g. "A[]B" returns "A".
        if (ind > 0) {
            return value.substring(0, ind);
        }
        return null;
    }


    public String getMapToAttribute(String key)
    {
        // Returns null when no plain attribute of that full name was recorded.
        return (String) m_xppAttrMapToList.get(key);
    }

    public String getDefaultValueAttribute(String key)
    {
        // The key is the suffix after "_xppDefault", not the full attribute name.
        return (String) m_xppAttrDefaultList.get(key);
    }

    public String getConvertAttribute(String key)
    {
        // The key is the text before the first ':' of a convert pair.
        return (String) m_xppConvertMap.get(key);
    }

    public void setNodeKey(String key)
    {
        m_nodeKey = key;
    }

    public String getNodeKey()
    {
        return m_nodeKey;
    }

    public void setNodeValue(String value)
    {
        m_nodeValue = value;
    }

    public String getNodeValue()
    {
        return m_nodeValue;
    }


// Add the node to list of children.
    public void appendToNodeList(XPPNode node) {
        // The list is created on first append, so a null list means no child was ever added, which
        // hasChildren relies on.
        if (m_xppNodeList == null) {
            m_xppNodeList = new java.util.ArrayList();
        }
        m_xppNodeList.add(node);
    }

    public java.util.ArrayList getNodeList()
    {
        return m_xppNodeList;
    }

 // Check whether the input key matches the Node's top key
 // or it's children's match.
    public XPPNode getNode(String key) {
        // This node is matched by its full concatenated key, but children are matched by node name
        // and only one level deep. The first child in insertion order with that name wins.
        if (m_nodeKey != null  &&  m_nodeKey.equals(key)) {
            return this;
        }
        if (m_xppNodeList == null) {
            return null;
        }
        int numOfChildren = m_xppNodeList.size();

        for (int i = 0; i< numOfChildren; i++) {
            XPPNode xppnode = (XPPNode) m_xppNodeList.get(i);

            if (xppnode.getNodeName().equals(key)) {
                return xppnode;
            }
        }
        return null;
    }

    public boolean hasChildren() {
        // After release the list is empty but not null, so this still returns true.
        if (m_xppNodeList == null) {
            return false;
        }
        else {
            return true;
        }
    }

    public void setConvertMap(String value)
    {
        // For example, "a:1,b:2" gives a -> 1 and b -> 2.
        String[] convList = value.split(",");
        // fall back to ';' as separator when there is no ','
        if (convList.length == 1) {
            // With no ',' in the value, "a:1;b:2" is split on ';' instead. A value containing both
            // separators is split only on ','.
            convList = value.split(";");
        }
        if (convList != null) {
            for (int i = 0; i < convList.length; i++) {
                String map = convList[i];
                // Pairs are split at the first ':', so "t:x:y" stores t -> x:y. Entries without
                // ':' are ignored, keys and values are not trimmed, and a repeated key keeps the
                // last value.
                int ind = map.indexOf(":");
                if (ind >= 0) {
                    String key = map.substring(0, ind);
                    String val = map.substring(ind+1);
                    m_xppConvertMap.put(key, val);
                }
            }
        }

        // The flag reflects the whole table, including pairs from earlier calls, and nothing here
        // ever resets it to false.
        if (m_xppConvertMap.size() > 0) {
            m_xppIsConvert = true;
        }
    }

    /**
     * Only this node's tables and child list are emptied. Children are not released in turn, and
     * flags and string settings keep their values.
     */
    public void release() {

        m_xppAttrDefaultList.clear();
        m_xppAttrMapToList.clear();
        m_xppAttrRequiredList.clear();
        m_xppConvertMap.clear();
        if (m_xppNodeList != null) {
            m_xppNodeList.clear();
        }

    }

}
