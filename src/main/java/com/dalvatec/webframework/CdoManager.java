/*
 * Holds a named set of Cdo objects and CdoCol collections for one page, filling them from XML
 * fragments and writing them back out as XML or as a script block of JavaScript objects. Input
 * from setXML or addXML is wrapped in a root element and parsed with Xerces. setupData then walks
 * the child elements, classifying each with getNodeType, and creates or merges Cdos, collections
 * and their rows. Output either covers everything or only what is marked, through
 * getMarkedString4Obj and the serializer classes. A view made with createCdoManagerView keeps a
 * parent manager, copies or references the parent's objects through addCdo and addCdoCol, and
 * forwards deletes of referenced names to that parent.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.CdoField;
import com.mellano.fesdk.webframework.CrmAppMode;
import com.mellano.fesdk.webframework.ISDKCdo;
import com.mellano.fesdk.webframework.ISDKCdoCol;
import com.mellano.fesdk.webframework.SDKCdoBase;
import com.mellano.fesdk.webframework.SDKCdoColBase;
import com.mellano.fesdk.webframework.SDKCdoManagerImpl;
import com.dalvatec.cbo.Base;
import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.Session;
import com.dalvatec.xvobase.Xvo;
import com.dalvatec.xvobase.XvoHelper;
import com.dalvatec.xvobase.XvoUtil;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Extends the SDK manager base, whose m_cdos and m_cols tables hold the registered objects by
 * name; this class adds parsing, marking, views and value-object conversion on top of them.
 */
public class CdoManager extends SDKCdoManagerImpl {

	private CdoManager m_cdoMgr = null;
	/**
	 * Set only by the view constructor; when non-null, addCdo and addCdoCol copy from it and
	 * deletes of referenced names are passed up to it.
	 */
	private CdoManager m_parentCdoMgr = null;
	/**
	 * Names of Cdos added by reference, each mapped to "1"; deleteCdoByName checks this table to
	 * decide whether to delete the same name in the parent.
	 */
	private Hashtable m_cdoNameTypeList = null;
	/**
	 * Same role as m_cdoNameTypeList, for collections added by reference.
	 */
	private Hashtable m_colNameTypeList = null;

	/**
	 * Regular fields: field name to an ArrayList of CdoField in which only the first entry is
	 * read.
	 */
	private Hashtable m_htblFields = null;
	/**
	 * Multi-valued fields: each name maps to a list that addMultiField appends to.
	 */
	private Hashtable m_htblRelFields = null;
	/**
	 * Extra objects by name; getExtraString casts every entry to CdoViewSchema.
	 */
	private Hashtable m_extraObjs = null;
	/**
	 * Fields parsed through setupExtraField; toString(true) writes them ahead of the regular
	 * fields.
	 */
	private Hashtable m_extraFields = null;
	/**
	 * Attributes of this manager's root element; custom ones are stored with the X_ prefix and O
	 * mirrors the db object name.
	 */
	private Hashtable m_attributeList = null;
	private FormContext m_ClfyForm = null;
	private Session m_session = null;
	/**
	 * Window name used as the JSPPage key in generated output and as the wrapper element name in
	 * toString(true).
	 */
	private String m_name = "DEFAULT";
	private String m_dbObjectName = "";
	private String m_type = "";

	/**
	 * Last document parsed by setXML_ or given to setDocument; a failed parse leaves the previous
	 * one in place.
	 */
	protected Document m_document = null;
	protected Hashtable m_markedResHashTable = null;
	/**
	 * Flag object shared with every child Cdo and CdoCol; newCdo and newCdoCol set its m_marked to
	 * true.
	 */
	protected MarkFG m_cdoMgrMarked = null;
	protected boolean m_copy2boIgnoreError = false;
	protected boolean m_allMarked = false;
	/**
	 * Prefix that separates custom attributes from internal ones in the same table, so
	 * setCustomAttr("a", v) stores key X_a.
	 */
	protected final static String preAtt = "X_";

	/**
	 * Builds a top-level manager: no parent, empty tables, and a fresh shared flag object that
	 * starts unmarked.
	 */
	public CdoManager() {
		super();
		m_cdoNameTypeList = new Hashtable();
		m_colNameTypeList = new Hashtable();
		m_attributeList = new Hashtable();
		m_htblFields = new Hashtable();
		m_htblRelFields = new Hashtable();
		m_extraFields = new Hashtable();
		m_markedResHashTable = new Hashtable();
		m_allMarked = false;
		m_cdoMgrMarked = new MarkFG();
		m_cdoMgrMarked.m_marked = false;
		m_cdoMgrMarked.m_ignoreError = m_copy2boIgnoreError;
		m_extraObjs = new Hashtable();
	}

	/**
	 * The flag is set after this() runs, so it applies to children created afterwards, which copy
	 * m_copy2boIgnoreError when they are created.
	 */
	public CdoManager(boolean bIgnoreError) {
		this();
		m_copy2boIgnoreError = bIgnoreError;
	}

	/**
	 * Builds a view on mgr. The parent must be non-null or CdoError is thrown, and m_cdoMgrMarked
	 * stays null, which createCdo, createCdoCol, newCdo and newCdoCol all check before using it.
	 */
	public CdoManager(CdoManager mgr) {
		m_attributeList = new Hashtable();
		m_htblFields = new Hashtable();
		m_htblRelFields = new Hashtable();
		m_extraFields = new Hashtable();
		m_markedResHashTable = new Hashtable();
		m_allMarked = false;
		if (mgr == null) {
			throw new CdoError("CDO Manager is null");
		}
		m_parentCdoMgr = mgr;
		m_cdoNameTypeList = new Hashtable();
		m_colNameTypeList = new Hashtable();
		m_extraObjs = new Hashtable();
	}

	/**
	 * Returns a new view whose parent is this manager; the view starts empty and gets its objects
	 * through addCdo and addCdoCol.
	 */
	public CdoManager createCdoManagerView() {
		CdoManager mgr = new CdoManager(this);
		mgr.m_cdoNameTypeList = new Hashtable();
		mgr.m_colNameTypeList = new Hashtable();
		return mgr;
	}

	protected void setIgnoreError(boolean flag) {
		m_copy2boIgnoreError = flag;
	}

	/**
	 * Resets the shared flag to a new unmarked object and drops the parsed document.
	 */
	private void init() {
		m_cdoMgrMarked = new MarkFG();
		m_cdoMgrMarked.m_marked = false;
		m_cdoMgrMarked.m_ignoreError = m_copy2boIgnoreError;
		m_document = null;

	}

	public Document getDocument() {

		if (m_document != null) {
			return m_document;
		}
		return m_document;
	}

	/**
	 * Parses xmlString and merges it into the current objects without marking them.
	 */
	public void setXML(String xmlString) {
		setXML_(xmlString, false);
	}

	public String getMarkedXMLString() {
		return getMarkedXMLString(false);
	}

	public String getMarkedXMLString(String windName) {
		return getMarkedXMLString(false, windName);
	}

	public String getMarkedXMLString(boolean ignoreXmlTag) {
		return getMarkedXMLString(ignoreXmlTag, m_name);
	}

	/**
	 * Re-keys the base list by each object's own name; if two entries report the same name the
	 * later one replaces the earlier, and Hashtable iteration order is unspecified.
	 */
	private Hashtable getCdoHashTbl() {
		SDKCdoBase cdos[] = getSDKCdoList();
		Hashtable tbl = new Hashtable();
		for (int i = 0; i < cdos.length; i++) {
			tbl.put(cdos[i].getName(), cdos[i]);
		}
		return tbl;
	}

	private Hashtable getCdoColHashTbl() {
		SDKCdoColBase cols[] = getSDKCdoColList();
		Hashtable tbl = new Hashtable();
		for (int i = 0; i < cols.length; i++) {
			tbl.put(cols[i].getName(), cols[i]);
		}
		return tbl;
	}

	/**
	 * Concatenates the marked XML of every Cdo and then every CdoCol, passing !ignoreXmlTag to
	 * each. With ignoreXmlTag false the result is wrapped as <xml id="CDO"><JSPPage
	 * N="windName">...</JSPPage></xml>, otherwise the bare fragments are returned.
	 */
	public String getMarkedXMLString(boolean ignoreXmlTag, String windName) {
		StringBuffer xmlString = new StringBuffer();
		Object obj;
		Cdo cdo;
		Enumeration enumr = getCdoHashTbl().elements();
		while (enumr.hasMoreElements()) {
			obj = enumr.nextElement();
			// Requires every registered object to be a Cdo; any other ISDKCdo type here throws
			// ClassCastException.
			cdo = (Cdo) obj;
			xmlString = xmlString.append(cdo.getMarkedXMLString(!ignoreXmlTag));
		}

		enumr = getCdoColHashTbl().elements();
		while (enumr.hasMoreElements()) {
			obj = enumr.nextElement();
			CdoCol cdoCol = (CdoCol) obj;
			xmlString = xmlString
					.append(cdoCol.getMarkedXMLString(!ignoreXmlTag));
		}
		if (xmlString.equals("")) {
			return null;
		}

		if (!ignoreXmlTag) {
			return "<xml id=\"CDO\"><JSPPage N=\"" + windName + "\">"
					+ xmlString + "</JSPPage></xml>";
		} else {
			return xmlString.toString();
		}
	}

	/**
	 * The document's first child must be an Element, since it is cast before setupData reads it as
	 * the root.
	 */
	public void setDocument(Document doc) {
		m_document = doc;
		setupData((Element) m_document.getFirstChild(), false);
	}

	public ISDKCdo createSDKCdo(String name) {
		return (ISDKCdo) createCdo(name);
	}

	/**
	 * Returns the existing Cdo when the name is already registered instead of failing, unlike
	 * createChildCdo. Either way the Cdo gets the shared flag, the ignore-error setting and
	 * m_allMarked true.
	 */
	public Cdo createCdo(String name) {
		// Throws CdoError 9112 for a null or empty name.
		Object obj = checkCdoUnique(name);
		Cdo cdo;
		if (obj == null) {
			cdo = (Cdo) newCdo(name);
		} else {
			cdo = (Cdo) obj;
		}
		// Views have no flag object, so in a view the Cdo keeps whatever flag it had.
		if (m_cdoMgrMarked != null) {
			cdo.m_cdoMgrMarked = m_cdoMgrMarked;
		}
		cdo.m_copy2boIgnoreError = m_copy2boIgnoreError;
		// m_allMarked makes getCdoMarkedFieldNames list every field of this Cdo rather than only
		// its marked ones.
		cdo.m_allMarked = true;
		return cdo;
	}

	public void removeCdoByName(String name) {
		removeChildCdoByName(name);
	}

	public void removeCdoColByName(String name) {
		removeChildCdoColByName(name);
	}

	/**
	 * Same steps as createCdo, for collections: an existing name is reused, not rejected.
	 */
	public CdoCol createCdoCol(String name) {
		Object obj = checkCdoColUnique(name);
		CdoCol cdocol;
		if (obj == null) {
			cdocol = (CdoCol) newCdoCol(name);
		} else {
			cdocol = (CdoCol) obj;
		}
		if (m_cdoMgrMarked != null) {
			cdocol.m_cdoMgrMarked = m_cdoMgrMarked;
		}
		cdocol.m_copy2boIgnoreError = m_copy2boIgnoreError;
		cdocol.m_allMarked = true;

		return cdocol;

	}

	public Cdo getCdoByName(String cdoName) {

		return (Cdo) getChildCdoByName(cdoName);

	}

	public CdoCol getCdoColByName(String cdoColName) {

		return (CdoCol) getChildCdoColByName(cdoColName);

	}

	/**
	 * Copies the base name array into a Vector in the base list's order, which getCdoColList
	 * keeps.
	 */
	public Vector getCdoColNameList() {
		String names[] = super.getSDKCdoColNameList();
		Vector v = new Vector();
		for (int i = 0; i < names.length; i++) {
			v.add(names[i]);
		}
		return v;
	}

	public Vector getCdoNameList() {
		String names[] = getSDKCdoNameList();
		Vector v = new Vector();
		for (int i = 0; i < names.length; i++) {
			v.add(names[i]);
		}
		return v;
	}

	/**
	 * Marks every Cdo and every CdoCol for the response, so the marked output methods include
	 * them.
	 */
	public void markResponse() {
		String[] cdoNames = getSDKCdoNameList();
		int cnt = cdoNames.length;
		Cdo cdo;
		for (int i = 0; i < cnt; i++) {
			cdo = getCdoByName(cdoNames[i]);
			cdo.markResponse();
		}

		Vector cdoColNames = getCdoColNameList();
		cnt = cdoColNames.size();
		CdoCol cdocol;
		for (int i = 0; i < cnt; i++) {
			cdocol = getCdoColByName((String) cdoColNames.get(i));
			cdocol.markResponse();
		}
	}

	/**
	 * Builds the array in name-list order; each entry is looked up again by name and cast, so an
	 * object that is not a Cdo throws ClassCastException.
	 */
	public Cdo[] getCdoList() {
		Vector cdoNames = getCdoNameList();
		int cnt = cdoNames.size();
		Cdo[] cdoList = new Cdo[cnt];
		Cdo cdo;
		for (int i = 0; i < cnt; i++) {
			cdo = getCdoByName((String) cdoNames.get(i));
			cdoList[i] = cdo;
		}
		return cdoList;

	}

	public CdoCol[] getCdoColList() {
		Vector cdoColNames = getCdoColNameList();
		int cnt = cdoColNames.size();
		CdoCol[] cdoColList = new CdoCol[cnt];
		CdoCol cdocol;
		for (int i = 0; i < cnt; i++) {
			cdocol = getCdoColByName((String) cdoColNames.get(i));
			cdoColList[i] = cdocol;
		}
		return cdoColList;
	}

	public void addXML(String xmlString) {
		setXML_(xmlString, false);
	}

	/**
	 * With markResponse true, the Cdos, collections and rows that this input newly creates are
	 * marked.
	 */
	public void addXML(String xmlString, boolean markResponse) {

		setXML_(xmlString, markResponse);
	}

	/**
	 * Registers under the child's own name and points the child back at this manager.
	 */
	protected void addChildCdo(Cdo childCdo) {
		m_cdos.put(childCdo.getName(), childCdo);
		childCdo.setCdoManager(this);
	}

	protected void addChildCdoCol(CdoCol childCol) {
		m_cols.put(childCol.getName(), childCol);
		childCol.setCdoManager(this);
	}

	/**
	 * Returns a comma-prefixed list of field names: fields a and b give ",a,b". An all-marked Cdo
	 * with no fields gives "", while a Cdo with no marked entries gives null, which makes
	 * getMarkedString4Obj skip it.
	 */
	private String getCdoMarkedFieldNames(Cdo o) {
		String names = null;

		if (((Cdo) o).m_allMarked) {
			names = "";
			Vector v = ((Cdo) o).getFieldNameList();
			for (int i = 0; i < v.size(); i++) {
				names = names + "," + (String) v.get(i);
			}
			return names;
		}

		// Only the keys of the Cdo's marked table count; the values are not read.
		Hashtable tbl = ((Cdo) o).m_markedResHashTable;
		Enumeration enumr = tbl.keys();
		while (enumr.hasMoreElements()) {
			if (names == null) {
				names = "";
			}
			names = names + "," + (String) enumr.nextElement();
		}
		return names;
	}

	/**
	 * Like getCdoMarkedFieldNames, but an all-marked collection takes its field names from row 0,
	 * so rows are expected to share one field set; an empty all-marked collection yields "".
	 */
	private String getCdoColMarkedFieldNames(CdoCol o) {
		String names = null;

		if (((CdoCol) o).m_allMarked) {
			if (((CdoCol) o).getCount() == 0) {
				return "";
			}

			names = "";
			Vector v = ((CdoCol) o).get(0).getFieldNameList();
			for (int i = 0; i < v.size(); i++) {
				names = names + "," + (String) v.get(i);
			}
			return names;
		}

		Hashtable tbl = ((CdoCol) o).m_markedResHashTable;
		Enumeration enumr = tbl.keys();
		while (enumr.hasMoreElements()) {
			if (names == null) {
				names = "";
			}
			names = names + "," + (String) enumr.nextElement();
		}
		return names;

	}

	/**
	 * Serializes an object with all its fields in JavaScript form; with isJS false it returns an
	 * empty buffer. For a CdoCol the serializer must be a CdoColSerializerExBase, since it is cast
	 * to one.
	 */
	private StringBuffer getClientString4Obj(CdoSerializerExBase serializer,
			Object o, boolean isJS) {
		StringBuffer m_strbuf1 = new StringBuffer();
		String names = "";

		Cdo cdo;
		CdoCol col;
		if (isJS) {
			if (o instanceof Cdo) {
				cdo = (Cdo) o;

				Vector v = ((Cdo) o).getFieldNameList();

				serializer.setInstance((Cdo) o);

				for (int i = 0; i < v.size(); i++) {
					names = names + "," + (String) v.get(i);
				}
				// serialize2Client reuses one serializer across objects, so both instance and
				// field list are set again on every call.
				serializer.setFieldNameList(names);
				m_strbuf1 = serializer.serialize2JsObj();

			} else {
				col = (CdoCol) o;

				// An empty collection keeps names as "", so it is still serialized, with no
				// fields.
				if (col.getCdoCount() > 0) {
					CdoBase row = col.getCdoAt(0);
					Vector v = row.getFieldNameList();

					for (int i = 0; i < v.size(); i++) {
						names = names + "," + (String) v.get(i);
					}
				}
				serializer.setFieldNameList(names);
				((CdoColSerializerExBase) serializer).setInstance((CdoCol) o);

				m_strbuf1 = serializer.serialize2JsObj();
			}

			return m_strbuf1;
		}
		return m_strbuf1;
	}

	/**
	 * Produces one object's part of getMarkedString. In JavaScript form only objects with a
	 * non-null marked field list are written; in XML form the object's own marked XML is used.
	 */
	private StringBuffer getMarkedString4Obj(Object o, boolean ignoreXmlTag,
			boolean isJS) {
		StringBuffer m_strbuf1 = new StringBuffer();
		String names = "";
		Cdo cdo;
		CdoCol cdocol;
		if (isJS) {
			if (o instanceof Cdo) {
				CdoSerializerExBase serializer = new CdoSerializerExBase();

				cdo = (Cdo) o;

				serializer.setInstance((Cdo) o);

				names = getCdoMarkedFieldNames((Cdo) o);

				if (names != null) {

					// The manager name given to the object is "" for the wrapped form and
					// "prevPage" for fragments, the same prevPage value that toString(true) writes
					// as _mgr.
					if (!ignoreXmlTag) {
						((Cdo) cdo).setCdoManagerName("");
					} else {
						((Cdo) cdo).setCdoManagerName("prevPage");
					}
					serializer.setFieldNameList(names);
					m_strbuf1 = serializer.serialize2JsObj();
				}
			} else {
				CdoColSerializerExBase serializer = new CdoColSerializerExBase();

				Hashtable tbl = ((CdoCol) o).m_markedResHashTable;
				cdocol = (CdoCol) o;

				names = getCdoColMarkedFieldNames((CdoCol) o);

				if (names != null) {

					if (!ignoreXmlTag) {
						((CdoCol) cdocol).setCdoManagerName("");
					} else {
						((CdoCol) cdocol).setCdoManagerName("prevPage");
					}

					serializer.setFieldNameList(names);
					serializer.setInstance((CdoCol) o);

					m_strbuf1 = serializer.serialize2JsObj();
				}
			}
			return m_strbuf1;
		}

		else {
			// Both branches pass !ignoreXmlTag, so each object writes its own tag only when the
			// caller wants the full wrapped form.
			if (o instanceof Cdo) {
				cdo = (Cdo) o;
				return new StringBuffer(cdo.getMarkedXMLString(!ignoreXmlTag));
			} else {
				cdocol = (CdoCol) o;
				return new StringBuffer(cdocol.getMarkedXMLString(!ignoreXmlTag));
			}
		}
	}

	/**
	 * Builds the marked output for every Cdo and CdoCol under the window windName, either as XML
	 * or as a script block.
	 */
	public String getMarkedString(boolean ignoreXmlTag, boolean isJS,
			String windName) {
		StringBuffer xmlString = new StringBuffer();

		if (isJS) {
			xmlString.append("<script>");
			// Declares the shared globals once per page, guarded by CY and JSPPage being null,
			// then creates one slot per window: CdoList, CdoColList, CL_MAP and ViewSchemaList
			// each get a new last array, and JSPPage[windName] points at those four. A later block
			// for the same window finds JSPPage[windName] set and reuses its arrays.
			String m_jsDeclaration = "if (CY ==null) {var Y=\"\";var M=\"-1\";var TR=\"true\";var CY=\"Currency\";var DE=\"Datetime\";var DC=\"Decimal\";var DB=\"Double\";var FT=\"Float\";var IT=\"Integer\";var SR=\"String\";}if (JSPPage == null) {var JSPPage =new Array();\nvar j=0;\nvar CdoList = new Array();\nvar CdoColList = new Array();\nvar ViewSchemaList = new Array();\nvar CL_MAP = new Array();}\nif (JSPPage[\""
					+ windName
					+ "\"] == null){\n"
					+ "CdoList[CdoList.length] = new Array();\n"
					+ "CdoColList[CdoColList.length] = new Array();\n"
					+ "CL_MAP[CL_MAP.length] = new Array();\n"
					+ "ViewSchemaList [ViewSchemaList.length] = new Array();\n"
					+ "JSPPage[\""
					+ windName
					+ "\"] = {cdoList: CdoList[CdoList.length-1], cdoColList: CdoColList[CdoColList.length-1], CLMAP: CL_MAP[CL_MAP.length-1], viewSchema: ViewSchemaList[ViewSchemaList.length-1]};\n"
					+ "};\n";
			xmlString.append(m_jsDeclaration);
		}

		StringBuffer bf;
		Object obj;
		Enumeration enumr = getCdoHashTbl().elements();
		while (enumr.hasMoreElements()) {
			obj = enumr.nextElement();
			bf = getMarkedString4Obj(obj, ignoreXmlTag, isJS);
			xmlString = xmlString.append(bf);
		}

		enumr = getCdoColHashTbl().elements();
		while (enumr.hasMoreElements()) {
			obj = enumr.nextElement();
			bf = getMarkedString4Obj(obj, ignoreXmlTag, isJS);
			xmlString = xmlString.append(bf);
		}
		if (xmlString.equals("")) {
			return null;
		}

		// With ignoreXmlTag true the closing tag starts on a new line.
		if (isJS) {
			if (!ignoreXmlTag) {
				xmlString.append("</script>\n");
			} else {
				xmlString.append("\n</script>\n");
			}

			return xmlString.toString();
		} else {
			if (!ignoreXmlTag) {
				return "<xml id=\"CDO\"><JSPPage N=\"" + windName + "\">"
						+ xmlString + "</JSPPage></xml>";
			} else {
				return xmlString.toString();
			}
		}
	}

	public String getMarkedString(boolean ignoreXmlTag, boolean isJS) {
		return getMarkedString(ignoreXmlTag, isJS, m_name);
	}

	/**
	 * Serializes everything regardless of marks. The XML form is toString() followed by the extra
	 * view schemas. The JavaScript form writes the same global prologue as getMarkedString and
	 * then every Cdo and CdoCol with all fields, without the extra objects.
	 */
	public StringBuffer serialize2Client(boolean isJS, String windName) {
		StringBuffer sb = new StringBuffer();
		if (!isJS) {
			sb.append(this.toString());// no mark if serialize all
			sb.append(getExtraString(isJS));
			return sb;
		}

		sb.append("<script>");
		String m_jsDeclaration = "if (CY ==null) {var Y=\"\";var M=\"-1\";var TR=\"true\";var CY=\"Currency\";var DE=\"Datetime\";var DC=\"Decimal\";var DB=\"Double\";var FT=\"Float\";var IT=\"Integer\";var SR=\"String\";}if (JSPPage == null) {var JSPPage =new Array();\nvar j=0;\nvar CdoList = new Array();\nvar CdoColList = new Array();\nvar ViewSchemaList = new Array();\nvar CL_MAP = new Array();}\nif (JSPPage[\""
				+ windName
				+ "\"] == null){\n"
				+ "CdoList[CdoList.length] = new Array();\n"
				+ "CdoColList[CdoColList.length] = new Array();\n"
				+ "CL_MAP[CL_MAP.length] = new Array();\n"
				+ "ViewSchemaList [ViewSchemaList.length] = new Array();\n"
				+ "JSPPage[\""
				+ windName
				+ "\"] = {cdoList: CdoList[CdoList.length-1], cdoColList: CdoColList[CdoColList.length-1], CLMAP: CL_MAP[CL_MAP.length-1], viewSchema: ViewSchemaList[ViewSchemaList.length-1]};\n"
				+ "};\n";
		sb.append(m_jsDeclaration);

		Vector cdoNames = getCdoNameList();
		Vector colNames = getCdoColNameList();
		// One serializer of each kind is shared by all objects of that kind; getClientString4Obj
		// resets it for each object.
		CdoSerializerExBase cdoSe = new CdoSerializerExBase();
		CdoColSerializerExBase colSe = new CdoColSerializerExBase();
		Cdo cdo;
		CdoCol col;
		for (int i = 0; i < cdoNames.size(); i++) {
			cdo = getCdoByName((String) cdoNames.get(i));
			sb.append(getClientString4Obj(cdoSe, cdo, true));
		}

		for (int i = 0; i < colNames.size(); i++) {
			col = getCdoColByName((String) colNames.get(i));
			sb.append(getClientString4Obj(colSe, col, true));
		}
		sb.append("</script>");
		return sb;
	}

	public StringBuffer serialize2Client(boolean isJS) {
		// Uses the same default window name that m_name starts with.
		return serialize2Client(isJS, "DEFAULT");
	}

	/**
	 * Every extra object must be a CdoViewSchema: addObject only adds that type, but addExtraObj
	 * accepts any object.
	 */
	private StringBuffer getExtraString(boolean isJS) {
		StringBuffer sb = new StringBuffer();
		Object key;
		Enumeration enumr = m_extraObjs.keys();
		while (enumr.hasMoreElements()) {
			key = enumr.nextElement();
			Object o = m_extraObjs.get(key);
			CdoViewSchema v = (CdoViewSchema) o;
			if (isJS) {
				sb.append(v.serialize2JsObj());
			} else {
				sb.append(v.serialize2xml());
			}
		}
		return sb;
	}

	protected void addExtraObj(String name, Object o) {
		m_extraObjs.put(name, o);
	}

	public void setName(String name) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}

	/**
	 * Adds to this view a Cdo taken from the parent under oringinalName. CONST stores the parent's
	 * instance itself; VALUE stores a new Cdo filled by copy(cdo, false); REF stores a new Cdo
	 * filled by copyByRef and records newName, so deleteCdoByName also deletes that name in the
	 * parent. Any other type throws CdoError.
	 */
	public void addCdo(String oringinalName, String newName, String type) {

		if (m_parentCdoMgr == null) {
			throw new CdoError("Cdo Manager is null");
		}

		// A local name collision throws CdoError 9117 before anything is read from the parent.
		if (getCdoHashTbl().get(newName) != null) {
			throw new CdoError(9117);
		}

		Cdo cdo = (Cdo) m_parentCdoMgr.getCdoByName(oringinalName);

		Cdo tCdo = cdo;

		if (!type.equals("CONST")) {
			if (type.equals("VALUE")) {
				tCdo = new Cdo(newName);
				tCdo.copy(cdo, false);
			} else if (type.equals("REF")) {
				tCdo = new Cdo(newName);
				m_cdoNameTypeList.put(newName, "1");
				tCdo.copyByRef(cdo);
			} else {
				throw new CdoError("Unknown Cdo parameter type: " + type);
			}
		}

		m_cdos.put(newName, tCdo);
	}

	/**
	 * Same as addCdo for collections, but only VALUE and REF are accepted; CONST is rejected as
	 * unknown here.
	 */
	public void addCdoCol(String oringinalName, String newName, String type) {

		if (m_parentCdoMgr == null) {
			throw new CdoError("Cdo Manager is null");
		}

		if (getCdoColHashTbl().get(newName) != null) {
			throw new CdoError(9118);
		}

		CdoCol cdoCol = m_parentCdoMgr.getCdoColByName(oringinalName);

		CdoCol tCdoCol = null;

		if (type.equals("VALUE")) {
			tCdoCol = new CdoCol(newName);
			tCdoCol.copy(cdoCol, false);
		} else if (type.equals("REF")) {
			tCdoCol = new CdoCol(newName);
			tCdoCol.copyByRef(cdoCol);
			m_colNameTypeList.put(newName, "1");
		} else {
			throw new CdoError("Unknown Cdo parameter type: " + type);
		}

		m_cols.put(newName, tCdoCol);

	}

	public void release() {
	}

	/**
	 * Removes the name locally and, for a name added by reference, also in the parent; the parent
	 * is asked to delete the same name, not the original name the copy came from.
	 */
	public void deleteCdoByName(String name) {

		removeCdoByName(name);

		if (m_parentCdoMgr != null && m_cdoNameTypeList.get(name) != null) {
			m_parentCdoMgr.deleteCdoByName(name);
		}
	}

	public void deleteCdoColByName(String name) {
		removeCdoColByName(name);

		if (m_parentCdoMgr != null && m_colNameTypeList.get(name) != null) {
			m_parentCdoMgr.deleteCdoColByName(name);
		}
	}

	/**
	 * Does nothing: a manager has no owner, and getCdoManager returns the manager itself, which is
	 * what children are given.
	 */
	protected void setCdoManager(CdoManager m) {
	}

	public CdoManager getCdoManager() {
		return this;
	}

	/**
	 * Registers under the given name without checks; getCdoHashTbl re-keys by cdo.getName(), so
	 * the marked output methods see the Cdo under that name instead.
	 */
	public void addCdo(Cdo cdo, String name) {
		m_cdos.put(name, cdo);
	}

	public void addCdoCol(CdoCol col, String name) {
		m_cols.put(name, col);
	}

	/**
	 * Dispatches by type; objects of any other type are ignored.
	 */
	protected void addObject(String name, Object o) {
		if (o instanceof Cdo) {
			addCdo((Cdo) o, name);
		} else if (o instanceof CdoCol) {
			addCdoCol((CdoCol) o, name);
		} else if (o instanceof CdoViewSchema) {
			addExtraObj(name, o);
		}
	}

	private void setFormContext(FormContext form) {
		m_ClfyForm = form;
	}

	/**
	 * Converts one Cdo to an Xvo by copying it into a fresh generic business object of type dbName
	 * with all data fields enabled, then converting that object.
	 */
	private Xvo getXvo(Cdo cdo, String dbName, FormContext formContext) {
		Base bo = formContext.createGenericBO(dbName);
		bo.setDataFields("*");
		cdo.copy2BO(bo);
		Xvo xvo = XvoHelper.bo2xvo(bo, false);
		return xvo;
	}

	/**
	 * Returns null when there is no form context or no Cdo of that name; otherwise conversion is
	 * left to XBeanUtil with the form's session.
	 */
	public Xvo getXvoByName(String cdoName, FormContext formContext) {

		if (formContext == null) {
			return null;
		}

		Cdo cdo = getCdoByName(cdoName);
		if (cdo == null) {
			return null;
		}
		Xvo xvo = XBeanUtil.createVoFromCdo(formContext.getSession(), cdo);
		return xvo;
	}

	/**
	 * Converts every row of a collection, using its db object name both to create the business
	 * objects and to find the array's class. Returns null when the context, collection or db name
	 * is missing, or when no business object can be created for that name.
	 */
	public Xvo[] getXvoArrayByName(String cdoColName, FormContext formContext) {

		if (formContext == null) {
			return null;
		}

		CdoCol col = getCdoColByName(cdoColName);
		if (col == null) {
			return null;
		}
		String dbName = col.getDbObjectName();
		if (dbName == null || dbName.length() == 0) {
			return null;
		}

		// This object only checks that the db name works; getXvo creates a new one for each row.
		Base bo = formContext.createGenericBO(dbName);
		if (bo == null) {
			return null;
		}
		int count = col.getCdoCount();

		Object[] xvos = null;
		String fullName;
		// The class name is com.dalvatec.xvo. plus the result of XvoUtil.transformName plus Vo; a
		// class that cannot be loaded is reported as a CdoError naming dbName.
		String xvoName = XvoUtil.transformName(dbName);
		fullName = "com.dalvatec.xvo." + xvoName + "Vo";
		try {
			Class theClass2 = Class.forName(fullName);
			// Creating the array with the loaded class as component type lets the final cast to
			// Xvo[] succeed when that class is an Xvo subtype.
			Object o = Array.newInstance(theClass2, count);

			xvos = (Object[]) o;
		} catch (Exception e) {
			throw new CdoError("cannot find XVO for dbType = " + dbName);
		}

		for (int i = 0; i < count; i++) {
			Cdo cdo = (Cdo) col.getCdoAt(i);
			xvos[i] = getXvo(cdo, dbName, formContext);
		}
		return (Xvo[]) xvos;
	}

	/**
	 * Like getXvoByName(String, FormContext) but with a class chosen by the caller; a result that
	 * is not an Xvo throws CdoError.
	 */
	public Xvo getXvoByName(String cdoName, String xvoClassName,
			FormContext formContext) {

		if (formContext == null) {
			return null;
		}
		Cdo cdo = getCdoByName(cdoName);
		if (cdo == null) {
			return null;
		}
		Object xvo = XBeanUtil.createVoFromCdo(formContext.getSession(), cdo,
				xvoClassName);
		if (xvo instanceof Xvo) {
			return (Xvo) xvo;
		} else {
			throw new CdoError("Class " + xvoClassName
					+ " is not valid Xvo class name ");
		}
	}

	/**
	 * Walks up the superclass chain comparing class names and stops at java.lang.Object. For C
	 * extends B extends A, isSuperClass(C, "A") checks C, then B, then A and returns true.
	 */
	private boolean isSuperClass(Class c, String name) {
		if (c.getName().equals(name)) {
			return true;
		}
		if (c.getName().equals("java.lang.Object")) {
			return false;
		}
		Class s = c.getSuperclass();
		return isSuperClass(s, name);
	}

	/**
	 * Converts every row into an array of xvoClassName. The requested class must be the Vo class
	 * derived from the business object's table name, or a subclass of it, otherwise null is
	 * returned; any error, including a class that cannot be loaded, becomes a CdoError.
	 */
	public Xvo[] getXvoArrayByName(String cdoColName, String xvoClassName,
			FormContext formContext) {
		if (formContext == null) {
			return null;
		}

		CdoCol col = getCdoColByName(cdoColName);
		if (col == null) {
			return null;
		}
		String dbName = col.getDbObjectName();
		if (dbName == null || dbName.length() == 0) {
			return null;
		}

		Base bo = formContext.createGenericBO(dbName);
		if (bo == null) {
			return null;
		}
		int count = col.getCdoCount();
		try {
			Class theClass1 = Class.forName(xvoClassName);// check java class
			// validation

			String typeName = bo.getDdTable().getName();
			// The table name is trimmed before transformName, so padded names map to the same
			// class.
			typeName = typeName.trim();
			String fullName;
			String xvoName = XvoUtil.transformName(typeName);
			fullName = "com.dalvatec.xvo." + xvoName + "Vo";
			Class theClass2 = Class.forName(fullName);
			if (!isSuperClass(theClass1, theClass2.getName())) {
				return null;
			}
			// The array's component type is the requested class, so each converted row must be
			// assignable to it or the store throws, and the catch turns that into a CdoError.
			Object o = Array.newInstance(theClass1, count);

			Xvo[] xvos = (Xvo[]) o;
			for (int i = 0; i < count; i++) {
				Cdo cdo = (Cdo) col.getCdoAt(i);
				xvos[i] = getXvo(cdo, dbName, formContext);
			}
			return xvos;
		} catch (Throwable e) {
			throw new CdoError("getXvoByName Error: " + e.getMessage());
		}
	}

	private void setSession(Session s) {
		m_session = s;
	}

	/**
	 * Creates voClassName through its no-argument constructor and lets a deserializer chosen for
	 * that instance fill it from the Cdo, returning whatever deSerialize returns. Returns null
	 * without a session or a Cdo of that name.
	 */
	public Object getVoByName(String cdoName, String voClassName, Session session) {
		if (session == null) {
			return null;
		}

		Cdo cdo = getCdoByName(cdoName);
		if (cdo == null) {
			return null;
		}
		Class theClass1 = null;
		Object inst = null;
		try {
			theClass1 = Class.forName(voClassName);
			inst = theClass1.newInstance();
		} catch (Exception e) {
			throw new CdoError("getVoByName Error " + e.getMessage());
		}

		GlobalDeSerializerFactory fact = new GlobalDeSerializerFactory();

		CdoDeSerializerBase se = fact.getDeSerializerInstance(inst);
		se.setClfySession(session);
		inst = se.deSerialize(cdo);
		return inst;
	}

	/**
	 * Builds an array of voClassName with one element per row, each created by the session, then
	 * lets a deserializer chosen for the array fill it from the collection. Reflection and
	 * creation failures become a CdoError.
	 */
	public Object[] getVoArrayByName(String cdoColName, String voClassName,
			Session session) {

		if (session == null) {
			return null;
		}

		CdoCol col = getCdoColByName(cdoColName);
		if (col == null) {
			return null;
		}

		int len = col.getCdoCount();

		Class theClass1 = null;
		Object[] inst = null;
		try {
			theClass1 = Class.forName(voClassName);
			inst = (Object[]) java.lang.reflect.Array.newInstance(theClass1,
					len);

			for (int i = 0; i < len; i++) {

				inst[i] = session.createObj(voClassName);
			}
		} catch (Exception e) {
			throw new CdoError("getVoByName Error " + e.getMessage());
		}

		GlobalDeSerializerFactory fact = new GlobalDeSerializerFactory();

		CdoDeSerializerBase se = fact.getDeSerializerInstance(inst);
		se.setClfySession(session);
		se.setInstance(inst);
		CdoCol c = col;

		inst = (Object[]) se.deSerialize(c);
		return (Object[]) inst;
	}

	protected String getType() {
		return m_type;
	}

	protected Hashtable getRelFieldHashtable() {
		return m_htblRelFields;
	}

	protected Hashtable getAttributes() {
		return m_attributeList;
	}

	protected Hashtable getFieldHashtable() {
		return m_htblFields;
	}

	/**
	 * Empties both child tables and replaces the field, extra-field and attribute tables; names
	 * added by reference, extra objects and the parent link are kept.
	 */
	protected void clear() {
		m_attributeList = new Hashtable();
		m_cdos.clear();
		m_cols.clear();
		m_htblFields = new Hashtable();
		m_htblRelFields = new Hashtable();
		m_extraFields = new Hashtable();
		m_markedResHashTable = new Hashtable();
		m_allMarked = false;
	}

	protected boolean getIgnoreError() {
		return m_copy2boIgnoreError;
	}

	protected void removeChildCdoByName(String name) {
		m_cdos.remove(name);
	}

	protected void removeChildCdoColByName(String name) {
		m_cols.remove(name);
	}

	private boolean isValideAttributeName(String attName) {
		if (attName == null || attName.length() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Custom attributes are stored under X_ plus the name, so setCustomAttr("color", v) and
	 * getCustomAttr("color") both use key X_color. A null or empty name throws CdoError 9112.
	 */
	protected void setCustomAttr(String attrName, String value) {
		if (isValideAttributeName(attrName)) {
			m_attributeList.put(preAtt + attrName, value);
		} else {
			throw new CdoError("Attribute name " + attrName + " is not valid",
					9112);
		}
	}

	/**
	 * Stores the name as given, so an internal name that already starts with X_ shares the key
	 * space of custom attributes.
	 */
	protected void setInternalAttr(String attrName, String value) {
		if (isValideAttributeName(attrName)) {
			m_attributeList.put(attrName, value);
		} else {
			throw new CdoError("Attribute name " + attrName + " is not valid",
					9112);
		}
	}

	/**
	 * Throws CdoError 9119 when no custom attribute of that name is set, rather than returning
	 * null.
	 */
	protected String getCustomAttr(String attrName) {
		String v = (String) m_attributeList.get(preAtt + attrName);
		if (v != null) {
			return v;
		} else {
			throw new CdoError("Attribute name " + attrName
					+ " cannot be found ", 9119);
		}
	}

	/**
	 * Returns "" for a null node and null when the attribute is absent; getNodeType relies on the
	 * null to tell plain fields from fields that carry an R attribute.
	 */
	private String getNodeAttr2(Node node, String attName) {
		if (node == null) {
			return "";
		}
		NamedNodeMap attributes = node.getAttributes();
		for (int j = 0; j < attributes.getLength(); j++) {
			Node current = attributes.item(j);
			String nodename = current.getNodeName();
			String nodevalue = current.getNodeValue();
			if (nodename.equals(attName)) {
				return nodevalue;
			}
		}
		return null;
	}

	/**
	 * Loads data from a node that must be an Element, without marking and without storing a
	 * document.
	 */
	protected void setRoot(Node node) {
		setupData((Element) node, false);
	}

	private boolean isValidFieldName(String name) {

		return true;
	}

	/**
	 * Creates, registers and returns a new Cdo, and sets the shared flag to marked when this
	 * manager has one.
	 */
	protected CdoBase newCdo(String name) {
		if (!isValidFieldName(name)) {
			throw new CdoError("CDO name " + name + " is not valid", 9112);
		}
		CdoBase cdo = newCdoInstance(name);
		if (m_cdoMgrMarked != null) {
			m_cdoMgrMarked.m_marked = true;
		}
		m_cdos.put(name, cdo);
		return cdo;
	}

	protected CdoColBase newCdoCol(String name) {
		if (!isValidFieldName(name)) {
			throw new CdoError("CDOCOL name " + name + " is not valid", 9112);
		}
		CdoColBase col = newCdoColInstance(name);
		if (m_cdoMgrMarked != null) {
			m_cdoMgrMarked.m_marked = true;
		}
		m_cols.put(name, col);
		return col;
	}

	/**
	 * Unlike createCdo, an existing name throws CdoError 9117 instead of returning the existing
	 * object.
	 */
	protected CdoBase createChildCdo(String name) {
		Object obj = checkCdoUnique(name);
		if (obj == null) {
			return newCdo(name);
		}

		throw new CdoError("Duplicated child CDO name " + name + " is found",
				9117);
	}

	protected CdoColBase getChildCdoColByName(String cdoColName) {
		Object obj = m_cols.get(cdoColName);
		return (CdoColBase) obj;
	}

	protected CdoBase getChildCdoByName(String cdoName) {
		Object obj = m_cdos.get(cdoName);
		return (CdoBase) obj;
	}

	public ISDKCdoCol createSDKCdoCol(String name) {
		return (ISDKCdoCol) createCdoCol(name);
	}

	/**
	 * Adds a new Cdo named newName with data taken from sourceCdo, also linked by copyByRef when
	 * the source is a Cdo. newName is recorded as a reference, so deleting it also deletes newName
	 * in the parent when this manager is a view. An existing newName throws CdoError 9117.
	 */
	public void addCdoByRef(ISDKCdo sourceCdo, String newName) {
		if (getCdoHashTbl().get(newName) != null) {
			throw new CdoError(9117);
		}

		ISDKCdo cdo = (ISDKCdo) sourceCdo;

		Cdo tCdo = null;

		tCdo = new Cdo(newName);
		m_cdoNameTypeList.put(newName, "1");
		tCdo.setData(cdo.getData());
		if (sourceCdo instanceof Cdo) {
			Cdo c = (Cdo) sourceCdo;
			tCdo.copyByRef(c);

		}

		m_cdos.put(newName, tCdo);

	}

	/**
	 * Same as addCdoByRef for collections; an existing newName throws CdoError 9118.
	 */
	public void addCdoColByRef(ISDKCdoCol sourceCol, String newName) {
		if (getCdoColHashTbl().get(newName) != null) {
			throw new CdoError(9118);
		}

		ISDKCdoCol cdoCol = (ISDKCdoCol) sourceCol;

		CdoCol tCdoCol = null;

		tCdoCol = new CdoCol(newName);

		tCdoCol.setData(sourceCol.getData());

		m_colNameTypeList.put(newName, "1");
		if (sourceCol instanceof CdoCol) {
			CdoCol c = (CdoCol) sourceCol;
			tCdoCol.copyByRef(c);
		}

		m_cols.put(newName, tCdoCol);

	}

	protected CdoColBase createChildCdoCol(String name) {
		Object obj = checkCdoColUnique(name);
		if (obj == null) {
			return newCdoCol(name);
		}

		throw new CdoError("Duplicated child CDOCOL name " + name + " is found",
				9118);

	}

	/**
	 * Returns the registered Cdo or null; the name itself is rejected only when null or empty.
	 */
	private Object checkCdoUnique(String name) {
		if (name == null || name.equals("")) {
			throw new CdoError("CDO name " + name + " is not valid", 9112);
		}
		Object obj = m_cdos.get(name);
		return obj;
	}

	private Object checkCdoColUnique(String name) {
		if (name == null || name.equals("")) {
			throw new CdoError("CDOCOL name " + name + " is not valid", 9112);
		}
		Object obj = m_cols.get(name);
		return obj;

	}

	/**
	 * Copies every attribute of node into atts, replacing earlier values of the same name; an O
	 * attribute also becomes this manager's db object name.
	 */
	private void setupAttributes(Hashtable atts, Node node) {
		NamedNodeMap attributes = node.getAttributes();
		for (int j = 0; j < attributes.getLength(); j++) {
			Node current = attributes.item(j);
			String nodename = current.getNodeName();
			String nodevalue = current.getNodeValue();
			atts.put(nodename, nodevalue);
		}
		String dbObject = (String) atts.get("O");
		if (dbObject != null) {
			setDbObjectName(dbObject);
		}
	}

	private void setupFieldAttributes(CdoField field, Node node) {
		setupAttributes(field.getAttributes(), node);
	}

	private void setupExtraField(Node fieldNode) {
		setupField(fieldNode, m_extraFields);
	}

	/**
	 * Single-valued field: a repeated name replaces entry 0 of the existing list, so the last
	 * element parsed wins.
	 */
	private void setupField(Node fieldNode, Hashtable tbl) {
		String name = fieldNode.getNodeName();
		CdoField field = new CdoField();
		field.setName(name);
		Object o = tbl.get(name);
		if (o == null) {
			ArrayList farr = new ArrayList();
			farr.add(field);
			tbl.put(name, farr);
		} else {
			ArrayList farr = (ArrayList) o;
			farr.set(0, field);
			tbl.put(name, farr);
		}
		field.setValue(getFieldValue(fieldNode));
		setupFieldAttributes(field, fieldNode);
	}

	/**
	 * Multi-valued field: a repeated name is appended to the existing list, so every element is
	 * kept in document order.
	 */
	private void setupRelField(Node fieldNode, Hashtable tbl) {
		String name = fieldNode.getNodeName();
		CdoField field = new CdoField();
		field.setName(name);
		Object o = tbl.get(name);
		if (o == null) {
			ArrayList farr = new ArrayList();
			farr.add(field);
			tbl.put(name, farr);
		} else {
			ArrayList farr = (ArrayList) o;
			farr.add(field);
			tbl.put(name, farr);
		}
		field.setValue(getFieldValue(fieldNode));
		setupFieldAttributes(field, fieldNode);
	}

	/**
	 * Joins the values of all child nodes in order; an element with no children returns null,
	 * which serializeField writes as an empty body.
	 */
	private String getFieldValue(Node fieldNode) {
		if (fieldNode == null) {
			return null;
		}
		NodeList child = fieldNode.getChildNodes();
		int count = child.getLength();
		String value = "";
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				value = value + child.item(i).getNodeValue();
			}
			return value;
		}
		return null;
	}

	/**
	 * Reads one element. Its attributes go into m_attributeList, then each child element
	 * classified as a Cdo or CdoCol is either created and filled, or parsed into a temporary
	 * object that is copied into the existing one. Other node types are skipped here.
	 */
	protected void setupData(Element elem, boolean marked) {
		setupAttributes(m_attributeList, elem);
		NodeList nlist = elem.getChildNodes();
		for (int i = 0; i < nlist.getLength(); i++) {
			Node node = nlist.item(i);
			String name = node.getNodeName();
			if (isMatchType(node, 1)) {
				Cdo child = null;

				child = (Cdo) getChildCdoByName(name);
				if (child == null) {
					child = new Cdo(name);
					child.setCdoManager(getCdoManager());
					// Marking happens before the child loads its data, and only for children that
					// this call creates.
					if (marked) {
						child.markResponse();
					}
					addChildCdo(child);
					child.setIgnoreError(m_copy2boIgnoreError);
					child.setupData((Element) node, marked);
				} else {
					// For an existing name the new data goes into a throwaway Cdo first and is
					// then merged by copy, so the registered instance keeps its identity.
					child = new Cdo(name);
					child.setIgnoreError(m_copy2boIgnoreError);
					child.setupData((Element) node, marked);
					((Cdo) getChildCdoByName(name)).copy(child);
				}

			} else if (isMatchType(node, 2)) {
				CdoCol child = (CdoCol) getChildCdoColByName(name);
				if (child == null) {
					child = new CdoCol(name);
					child.setCdoManager(getCdoManager());
					addChildCdoCol(child);
					if (marked) {
						child.markResponse();

					}
					child.setIgnoreError(m_copy2boIgnoreError);
					child.setupData((Element) node, marked);
					// Rows are read from the collection element in a separate pass, after the
					// collection loads its own data.
					addNewRows(child, node, marked);
				} else {
					child = new CdoCol(name);
					child.setIgnoreError(m_copy2boIgnoreError);
					child.setupData((Element) node, marked);
					addNewRows(child, node, marked);
					((CdoCol) getChildCdoColByName(name)).copy(child);
				}

			}
		}
		// Passes the shared flag down to every child, including those just created, so they all
		// refer to one object.
		setCdoMgrMarked(m_cdoMgrMarked);

	}

	/**
	 * Adds one row for each child element whose name ends in "_", in document order, marking each
	 * new row when asked before filling it.
	 */
	private void addNewRows(CdoCol col, Node node, boolean marked) {
		NodeList children = node.getChildNodes();
		Node cnode;
		Cdo newRow;
		for (int i = 0, len = children.getLength(); i < len; i++) {
			cnode = children.item(i);
			if (isMatchType(cnode, 6)) {
				newRow = (Cdo) col.addNew(false);
				if (marked) {
					newRow.markResponse();
				}

				newRow.setupData((Element) cnode, marked);
			}
		}
	}

	/**
	 * With markedAll true, wraps the output in an element named m_name with _mgr="prevPage" and
	 * the manager's attributes, writing extra fields, regular fields, multi-valued fields, child
	 * Cdos and child collections in that order; an empty name drops the wrapper.
	 */
	protected String toString(boolean markedAll) {
		if (!markedAll) {
			return toString();
		}

		StringBuffer sb = new StringBuffer();
		if (m_name.length() > 0) {
			// The start tag stays open here; serializeAttributes ends it with " >".
			sb.append("<" + m_name + " _mgr=\"prevPage\" ");
			sb.append(serializeAttributes(m_attributeList));
		}
		sb.append(serializeExtraFields());
		sb.append(serializeFields(m_htblFields));
		sb.append(serializeFields(m_htblRelFields));
		sb.append(serializeChildCDOs());
		sb.append(serializeChildCDOCOLs());
		if (m_name.length() > 0) {
			sb.append("</" + m_name + ">");
		}
		return sb.toString();
	}

	/**
	 * Writes only the child Cdos and then the child collections, each followed by a newline; this
	 * manager's own fields and attributes are left out.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(serializeChildCDOs());
		sb.append(serializeChildCDOCOLs());
		return sb.toString();
	}

	/**
	 * Returns "" when the attribute is absent, so getNodeType can compare the type value with
	 * equals without a null check.
	 */
	private String getNodeAttribute(Node node, String attName) {
		NamedNodeMap attributes = node.getAttributes();
		for (int j = 0; j < attributes.getLength(); j++) {
			Node current = attributes.item(j);
			String nodename = current.getNodeName();
			String nodevalue = current.getNodeValue();
			if (nodename.equals(attName)) {
				return nodevalue;
			}
		}
		return "";
	}

	/**
	 * Classifies a node by rules tried in order: a non-element is 5; an element name starting with
	 * "_" is 3, one ending with "_" is 6; then type="A" gives 1 and type="B" gives 2; otherwise an
	 * R attribute gives 7 and none gives 4. Because of this order, "_x_" is 3, and "row_" with
	 * type="A" is still a row.
	 */
	private int getNodeType(Node node) {

		// A null node yields -1, which matches none of the types that callers pass.
		if (node == null) {
			return -1;
		}
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			String nodeName = node.getNodeName();
			if (nodeName.startsWith("_")) {

				return 3;// CDO_PROP_NODE;
			}

			if (nodeName.endsWith("_")) {

				return 6;// CDO_ROW;
			}

			String type = getNodeAttribute(node, "type");
			if (type.equals("A")) {

				return 1;// CDO_NODE;
			}
			if (type.equals("B")) {

				return 2;// CDOCOL_NODE;
			}

			String ret = getNodeAttr2(node, "R");
			if (ret == null) {

				return 4;// CDO_FIELD_NODE;
			} else {

				return 7;// CDO_RELFIELD_NODE;
			}
		} else {

			return 5;// CDO_TEXT_NODE;
		}

	}

	protected boolean isMatchType(Node node, int type) {
		int theType = getNodeType(node);
		if (type == theType) {
			return true;
		}
		return false;
	}

	/**
	 * Stores the flag and hands the same object to every child Cdo and collection.
	 */
	protected void setCdoMgrMarked(MarkFG flag) {
		m_cdoMgrMarked = flag;
		SDKCdoBase[] cdos = getSDKCdoList();
		for (int i = 0; i < cdos.length; i++) {
			Cdo cdo = (Cdo) (Object) cdos[i];
			cdo.setCdoMgrMarked(flag);
		}

		SDKCdoColBase[] cols = getSDKCdoColList();
		for (int i = 0; i < cols.length; i++) {
			CdoCol cdoCol = (CdoCol) (Object) cols[i];
			cdoCol.setCdoMgrMarked(flag);
		}

	}

	/**
	 * Each new child points at this manager and copies its current ignore-error setting.
	 */
	protected CdoBase newCdoInstance(Object name) {
		Cdo cdo = new Cdo((String) name);
		cdo.setCdoManager(getCdoManager());
		cdo.setIgnoreError(m_copy2boIgnoreError);
		return cdo;
	}

	protected CdoColBase newCdoColInstance(Object o) {
		CdoCol cdoCol = new CdoCol((String) o);
		cdoCol.setCdoManager(getCdoManager());
		cdoCol.setIgnoreError(m_copy2boIgnoreError);
		return cdoCol;
	}

	/**
	 * Escapes &, <, > and double quotes for attribute and text output; null stays null, and a<b
	 * becomes a&lt;b.
	 */
	protected String toHtml(String strIn) {
		char val;
		String strRet;
		if (strIn == null) {
			return null;
		}
		strRet = "";
		for (int i = 0; i < strIn.length(); i++) {
			val = (char) strIn.charAt(i);
			if (val == '&') {
				strRet = strRet + "&amp;";
			} else if (val == '<') {
				strRet = strRet + "&lt;";
			} else if (val == '>') {
				strRet = strRet + "&gt;";
			} else if (val == '\"') {
				strRet = strRet + "&quot;";
			} else {
				strRet = strRet + strIn.charAt(i);
			}

		}
		return strRet;
	}

	/**
	 * Writes a DOM node back as XML into the given buffer and returns that buffer. A document
	 * writes its root element, elements write escaped attributes and their children recursively,
	 * text is escaped, and every other node type, such as comments or CDATA, is left out.
	 */
	protected StringBuffer serializeNode(Node node, StringBuffer m_xmldata) {

		StringBuffer sb = m_xmldata;
		switch (node.getNodeType()) {
		case Node.DOCUMENT_NODE: {
			Document doc = (Document) node;
			sb = serializeNode(doc.getDocumentElement(), sb);
			break;
		}
		case Node.ELEMENT_NODE: {
			String name = node.getNodeName();
			sb.append("<" + name);
			NamedNodeMap attributes = node.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Node current = attributes.item(i);
				sb.append(" " + current.getNodeName() + "=\""
						+ toHtml(current.getNodeValue()) + "\"");
			}
			sb.append(">");
			NodeList children = node.getChildNodes();
			if (children != null) {
				for (int i = 0; i < children.getLength(); i++) {
					sb = serializeNode(children.item(i), sb);
				}
			}
			sb.append("</" + name + ">");
			break;
		}
		case Node.TEXT_NODE: {
			sb.append(toHtml(node.getNodeValue()));
			break;
		}
		default:
			break;
		}

		return sb;
	}

	/**
	 * Linear search for theName; a null list returns false.
	 */
	private boolean findField(String[] nameList, String theName) {

		if (nameList == null) {
			return false;
		}

		int count = nameList.length;
		for (int i = 0; i < count; i++) {
			String name = (String) nameList[i];
			if (name.equals(theName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds a single-valued field with D=true, the same attribute that setDirtyValue and
	 * setFieldValue_ set. A null name is ignored, and a name already among the regular fields
	 * throws CdoError 9111.
	 */
	protected void addFieldValue(String fieldName, String value) {
		if (fieldName == null) {
			return;
		}
		if (containsField_(fieldName)) {
			throw new CdoError("Duplicated field name " + fieldName
					+ " is found", 9111);
		}

		if (!isValidFieldName(fieldName)) {
			throw new CdoError("Field name " + fieldName + " is not valid",
					9112);
		}

		CdoField field = new CdoField(fieldName);
		field.getAttributes().put("D", "true");
		field.setValue(value);
		ArrayList v = new ArrayList();
		v.add(field);
		m_htblFields.put(fieldName, v);
	}

	/**
	 * Appends a field to the multi-valued table, copying the FField's value and each entry of its
	 * elems table as attributes; repeated names are allowed and kept in call order.
	 */
	protected void addMultiField(FField field) {
		if (field == null) {
			return;
		}

		if (!isValidFieldName(field.fname)) {
			throw new CdoError("Field name " + field.fname + " is not valid",
					9112);
		}

		CdoField cfield = new CdoField(field.fname);
		cfield.setValue(field.getValue());

		Object key;
		Enumeration enumr = field.elems.keys();
		while (enumr.hasMoreElements()) {
			key = enumr.nextElement();
			cfield.getAttributes().put(key, (String) field.elems.get(key));
		}
		ArrayList v = (ArrayList) m_htblRelFields.get(field.fname);
		if (v == null) {
			v = new ArrayList();
		}
		v.add(cfield);
		m_htblRelFields.put(field.fname, v);
	}

	/**
	 * Adds a single-valued field with the FField's value and elems as attributes; a duplicate
	 * among the regular fields throws CdoError 9111. Multi-valued fields are not checked, so the
	 * same name may exist in both tables.
	 */
	protected void addField(FField field) {
		if (field == null) {
			return;
		}

		if (containsField_(field.fname)) {
			throw new CdoError("Duplicated field name " + field.fname
					+ " is found", 9111);
		}

		if (!isValidFieldName(field.fname)) {
			throw new CdoError("Field name " + field.fname + " is not valid",
					9112);
		}
		CdoField cfield = new CdoField(field.fname);

		cfield.setValue(field.getValue());

		Object key;
		Enumeration enumr = field.elems.keys();
		while (enumr.hasMoreElements()) {
			key = enumr.nextElement();

			cfield.getAttributes().put(key, (String) field.elems.get(key));
		}
		ArrayList v = new ArrayList();
		v.add(cfield);
		m_htblFields.put(field.fname, v);
	}

	/**
	 * Sets D=true on a regular field without changing its value; a null, empty or unknown name
	 * throws CdoError 9110.
	 */
	protected void setDirtyValue(String fieldName) {
		if (fieldName == null || fieldName.length() == 0) {
			throw new CdoError("Can not find the field " + fieldName, 9110);
		}

		CdoField field = findValidFieldName_(fieldName);

		if (field == null) {
			throw new CdoError("Can not find the field " + fieldName, 9110);
		}
		field.getAttributes().put("D", "true");
	}

	/**
	 * Sets the value and D=true on an existing regular field; fields are never created here, so an
	 * unknown name throws CdoError 9110.
	 */
	protected void setFieldValue_(String fieldName, String value) {

		if (fieldName == null || fieldName.length() == 0) {
			throw new CdoError("Can not find the field " + fieldName, 9110);
		}

		CdoField field = findValidFieldName_(fieldName);
		if (field == null) {
			throw new CdoError("Can not find the field " + fieldName, 9110);
		}

		field.setValue(value);
		field.getAttributes().put("D", "true");
	}

	/**
	 * Returns the first entry of the regular field's list, or null; multi-valued and extra fields
	 * are not searched.
	 */
	protected CdoField findValidFieldName_(String fieldName) {
		ArrayList v = (ArrayList) m_htblFields.get(fieldName);

		if (v == null) {
			return null;
		}

		return (CdoField) v.get(0);
	}

	protected boolean containsField_(String fieldName) {
		Object o = findValidFieldName_(fieldName);
		if (o == null) {
			return false;
		}
		return true;
	}

	/**
	 * Field-level counterpart of setCustomAttr: the attribute goes into the field's own table
	 * under X_ plus the name. Throws 9110 for an unknown field and 9112 for a null or empty
	 * attribute name.
	 */
	protected void setFieldCustomAttr_(String fieldName, String attrName,
			String value) {
		CdoField field = findValidFieldName_(fieldName);
		if (field == null) {
			throw new CdoError("Field name " + fieldName + " cannot be found",
					9110);
		}
		if (isValideAttributeName(attrName)) {
			field.getAttributes().put(preAtt + attrName, value);
		} else {
			throw new CdoError("Attribute name " + attrName + " is not valid",
					9112);
		}
	}

	/**
	 * Throws 9110 for an unknown field, 9112 for a null or empty attribute name and 9119 when the
	 * attribute is not set.
	 */
	protected String getFieldCustomAttr_(String fieldName, String attrName) {
		CdoField field = findValidFieldName_(fieldName);
		if (field == null) {
			throw new CdoError("Field name " + fieldName + " cannot be found",
					9110);
		}
		String value = "";
		if (isValideAttributeName(attrName)) {
			value = (String) field.getAttributes().get(preAtt + attrName);
			if (value == null) {
				throw new CdoError("Attribute name " + attrName
						+ " cannot be found", 9119);
			}
			return value;
		} else {
			throw new CdoError("Attribute name " + attrName + " is not valid",
					9112);
		}
	}

	/**
	 * Null is stored as "", and the value is also put under attribute O so it is serialized with
	 * the manager.
	 */
	protected void setDbObjectName(String name) {
		if (name == null) {
			m_dbObjectName = "";

		} else {
			m_dbObjectName = name;
		}
		m_attributeList.put("O", m_dbObjectName);
	}

	protected String getDbObjectName() {
		return m_dbObjectName;
	}

	/**
	 * Wraps the fragment in <xml type="Cdo"> so several top-level elements parse as one document,
	 * then loads it through setupData. Null input, or input that fails to parse, returns without
	 * changing any object.
	 */
	protected void setXML_(String xmlString, boolean marked) {

		Document doc = null;

		if (xmlString == null) {
			return;
		}

		// replace control characters other than tab, LF and CR
		String specCharString = "[\\x01-\\x1f&&[^\\x09^\\x0a^\\x0d]]";
		// XML 1.0 does not allow these characters, so a single one would make the parser throw,
		// and the catch below would drop the whole input.
		xmlString = xmlString.replaceAll(specCharString, " ");

		try {
			// The wrapper's type="Cdo" attribute is read into m_attributeList by setupData like
			// any other root attribute.
			String xmlString2 = "<xml type=\"Cdo\">" + xmlString + "</xml>";

			DOMParser m_parser = new DOMParser();
			InputSource source = new InputSource(new StringReader(xmlString2));

			m_parser.parse(source);
			doc = (Document) m_parser.getDocument();
			m_document = doc;

		} catch (SAXException e1) {
			return;
		} catch (IOException e2) {
			return;
		}
		setupData((Element) doc.getFirstChild(), marked);
	}

	/**
	 * Writes each entry as name="value" with the value escaped, then closes the start tag: a table
	 * holding O mapped to T gives O="T" followed by " >", and an empty table gives just " >".
	 */
	protected StringBuffer serializeAttributes(Hashtable atts) {
		StringBuffer sb = new StringBuffer();
		Enumeration enumr = atts.keys();
		while (enumr.hasMoreElements()) {
			Object name = enumr.nextElement();
			Object value = atts.get(name);
			sb.append(" " + name + "=\"" + toHtml(String.valueOf(value)) + "\"");
		}

		sb.append(" >");
		return sb;
	}

	protected StringBuffer serializeChildCDOCOLs() {
		StringBuffer sb = new StringBuffer();
		SDKCdoColBase cols[] = getSDKCdoColList();
		for (int i = 0; i < cols.length; i++) {
			Object col = cols[i];
			sb.append(col.toString() + "\n");
		}
		return sb;
	}

	/**
	 * Writes every field of every list in the table, in Hashtable order.
	 */
	protected StringBuffer serializeFields(Hashtable tbl) {
		StringBuffer sb = new StringBuffer();
		Object key;
		Enumeration enumr = tbl.keys();
		while (enumr.hasMoreElements()) {
			key = enumr.nextElement();
			ArrayList v = (ArrayList) tbl.get(key);
			for (int j = 0; j < v.size(); j++) {
				CdoField field = (CdoField) v.get(j);
				sb.append(serializeField((field)));
			}
		}
		return sb;
	}

	/**
	 * Same escapes as toHtml, but an empty input returns null instead of ""; serializeField only
	 * calls it for non-empty values.
	 */
	protected String htmlEncode(String inVal) {
		if (inVal == null || inVal.length() == 0) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < inVal.length(); i++) {
			char c = inVal.charAt(i);
			switch (c) {
			case '>':
				buffer.append("&gt;");
				break;
			case '<':
				buffer.append("&lt;");
				break;
			case '&':
				buffer.append("&amp;");
				break;
			case '\"':
				buffer.append("&quot;");

				break;
			default:
				buffer.append(c);
				break;
			}
		}
		return buffer.toString();
	}

	/**
	 * Writes <name attributes>value</name> and a newline, with a null value written as an empty
	 * body.
	 */
	protected StringBuffer serializeField(CdoField field) {
		StringBuffer sb = new StringBuffer();
		String key = (String) field.getName();
		sb.append("<" + key);
		sb.append(serializeAttributes(field.getAttributes()));
		String value = (String) field.getValue();
		if (value == null) {
			value = "";
		}
		if (value.length() > 0) {
			value = htmlEncode(value);
		}
		sb.append(value);
		sb.append("</" + key + ">" + "\n");
		return sb;
	}

	protected StringBuffer serializeChildCDOs() {
		StringBuffer sb = new StringBuffer();
		SDKCdoBase cdos[] = getSDKCdoList();
		for (int i = 0; i < cdos.length; i++) {
			Object cdo = cdos[i];
			sb.append(cdo.toString() + "\n");
		}
		return sb;
	}

	/**
	 * Writes this manager's attributes and the listed fields inside an element called name; a null
	 * or empty name gives an empty buffer.
	 */
	protected StringBuffer toStringBuffer(String name, String[] fieldNameList) {
		StringBuffer sb = new StringBuffer();
		if (name == null) {
			return sb;
		}
		if (name.length() == 0) {
			return sb;
		}

		sb.append("<" + name);
		sb.append(serializeAttributes(m_attributeList));
		sb.append(serializeFields(fieldNameList));
		sb.append("</" + name + ">");
		return sb;
	}

	/**
	 * A null list writes all regular and multi-valued fields; otherwise each listed name is looked
	 * up only among the regular fields and its value is written as stored.
	 */
	private StringBuffer serializeFields(String[] fieldNameList) {
		if (fieldNameList == null) {
			return serializeFields(m_htblFields)
					.append(serializeFields(m_htblRelFields));
		}
		StringBuffer sb = new StringBuffer();
		Object key;
		for (int i = 0; i < fieldNameList.length; i++) {
			key = fieldNameList[i];
			ArrayList v = (ArrayList) m_htblFields.get(key);
			for (int j = 0; j < v.size(); j++) {
				CdoField field = (CdoField) v.get(j);
				sb.append("<" + (String) key);
				sb.append(serializeAttributes(field.getAttributes()));
				sb.append(field.getValue());
				sb.append("</" + (String) key + ">" + "\n");
			}
		}
		return sb;
	}

	private StringBuffer serializeExtraFields() {
		return serializeFields(m_extraFields);
	}

	/**
	 * Registers a child under its name if it is new, else copies it into the existing child so the
	 * registered instance stays.
	 */
	private void mergeChildCdo(Cdo child) {
		String name = child.getName();
		Cdo theCdo = (Cdo) getChildCdoByName(name);
		if (theCdo == null) {
			addChildCdo(child);
		} else {
			theCdo.copy(child);
		}
	}

	private void mergeChildCdoCol(CdoCol child) {
		String name = child.getName();
		CdoCol theCdoCol = (CdoCol) getChildCdoColByName(name);
		if (theCdoCol == null) {
			addChildCdoCol(child);
		} else {
			theCdoCol.copy(child);
		}
	}

	/**
	 * Outside UIF mode the base class handles the copy; in UIF mode a null object is ignored and
	 * everything else goes through add.
	 */
	@Override
	public void copyFromObj(Object obj, String name) {
		if (!CrmAppMode.isUifMode()) {
			super.copyFromObj(obj, name);
			return;
		}

		if (obj == null) {
			return;
		}

		add(obj, name);

	}

	private boolean isArray(Object inst) {
		if (inst.getClass().isArray()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Stores obj under name according to its kind. An ISDKCdo is registered as is or copied into
	 * the existing Cdo. A collection object or an array replaces an existing entry in UIF mode and
	 * is otherwise copied into it. An array is wrapped in a CdoColForVo named after its component
	 * type, so a String[] gets java.lang.String; any other object is wrapped in a CdoForVo named
	 * after its class.
	 */
	private void add(Object obj, String name) {
		if (obj == null) {
			return;
		}
		if (obj instanceof ISDKCdo) {
			ISDKCdo c = (ISDKCdo) m_cdos.get(name);
			ISDKCdo t = (ISDKCdo) obj;

			if (c == null) {
				m_cdos.put(name, obj);
			} else {
				c.copy(t);
			}

		} else if (obj instanceof SDKCdoColBase) {
			ISDKCdoCol c = (ISDKCdoCol) m_cols.get(name);
			ISDKCdoCol t = (ISDKCdoCol) obj;
			if (c == null) {
				m_cols.put(name, obj);
			} else {
				if (CrmAppMode.isUifMode()) {
					m_cols.remove(name);
					m_cols.put(name, obj);
				} else {
					c.copy(t);
				}
			}

		} else if (isArray(obj)) {
			CdoColForVo col = new CdoColForVo(name);
			col.setObject(obj);
			col.setDbObject(obj.getClass().getComponentType().getName());
			col.setLocaleManager(m_localeMgr);
			ISDKCdoCol c = (ISDKCdoCol) m_cols.get(name);
			if (c == null) {
				m_cols.put(name, col);
			} else {
				if (CrmAppMode.isUifMode()) {
					m_cols.remove(name);
					m_cols.put(name, col);
				} else {
					c.copy(col);
				}
			}

		} else {
			CdoForVo cdo = new CdoForVo(name);
			cdo.setObject(obj);
			cdo.setDbObject(obj.getClass().getName());
			cdo.setLocaleManager(m_localeMgr);
			ISDKCdo c = (ISDKCdo) m_cdos.get(name);
			if (c == null) {
				m_cdos.put(name, cdo);
			} else {
				c.copy(cdo);
			}
		}
	}

}
