/*
 * Turns one choice-list element of an XML spec into collections of Cdo rows that describe the
 * selectable items. The rows come from a shared per-session cache, a load bean, an application
 * bean or the data dictionary. processSpec drives the work: readXMLCDOSpec copies the element's
 * attributes into fields and decides whether the current data option applies, setDBInfo maps the
 * lookup table to the column names the row builders read and write, getCachedEntry picks the
 * source, and setupSerializerSpec registers each resulting collection. setDBInfo must run before
 * any rows are built. Load-bean and bean lookups are memoized per instance, so after the first
 * non-null result later calls return that object whatever path they pass.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cachable;
import com.mellano.fesdk.webframework.Cache;
import com.dalvatec.cbo.CacheManager;
import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;
import com.dalvatec.xvobase.ClfyChoiceData;
import com.dalvatec.xvobase.Xvo;
import com.dalvatec.xvobase.XvoHelper;

import java.util.Vector;

/**
 * One instance holds the parsed attributes of a choice-list element plus the column mapping
 * derived from them, and every builder method below reads those fields rather than taking
 * parameters.
 */
public class ChoiceList2XMLProcessor extends xmlNodeProcessor {

	// Attributes for choicelist spec
	protected String m_strBeanProp = null;
	protected String m_strRefId = null;
	protected String m_strChoiceListName = null;
	protected String m_strName = null;
	/**
	 * Both setCLType and setType write this field; nothing in the parsing path sets it.
	 */
	protected String m_strType = ""; // default value
	/**
	 * Stays -1 until setDBInfo runs, so comparisons against the int type codes below fail for
	 * every type before that.
	 */
	protected int m_nDBTypeNum = -1;
	protected String m_strLBAttr = null;
	protected String m_strChoiceListLBAttr = null;
	protected String m_strDBObject = null;
	protected String m_strDBField = null;
	/**
	 * Only the dbLoad attribute or setDBLoad clears this. When it is false, getCachedEntry returns
	 * an empty collection and getKey appends a suffix.
	 */
	protected boolean m_bDBLoad = true; // default: load data from the database
	protected String m_strDBParentField = null;
	/**
	 * Nothing shown sets this. It is read only by isUserDefined and by the error text in
	 * extractObjectFromLB.
	 */
	protected boolean m_bUserChoiceList = false;
	/**
	 * setDBInfo only ever sets this to true (for time zone, state/province, country and locale),
	 * and nothing here resets it.
	 */
	protected boolean m_bCSTZ = false; //flag if it's a timezone/country/state_prov/locale choiceList
	
	// Choicelist data dictionary
	protected String m_strDBType = null;
	/**
	 * These column names are filled by setDBInfo. They serve both as the field names read from
	 * source records and as the field names written into each Cdo.
	 */
	protected String m_strRefIdDBField = null;
	protected String m_strValueDBField = null;
	protected String m_strTitleDBField = null;
	protected String m_strStateDBField = null;
	protected String m_strDescDBField = null;
	protected String m_strRankDBField = null;
	/**
	 * When false, a missing load bean or load-bean attribute yields null instead of an exception
	 * in extractObjectFromLB, getChoiceListObject and getTimeZoneListObject.
	 */
	protected boolean m_bValidateLBAttr = true;
	/**
	 * Holds the attribute text exactly as given. Only a case-insensitive "false" changes the
	 * boolean above.
	 */
	protected String m_strValidateLBAttr = "true";
	
	/**
	 * Numeric codes stored in m_nDBTypeNum. setDBInfo assigns only GBST_ELM, COUNTRY, STATE_PROV,
	 * TIME_ZONE and LOCALE; tables matching the other names make it throw.
	 */
	public static final int GBST_ELM = 0;
	public static final int HGBST_ELM = 1;
	public static final int COUNTRY = 2;
	public static final int STATE_PROV = 3;
	public static final int TIME_ZONE = 4;
	public static final int CHANNEL = 5;
	public static final int MEDIUM = 6;
	public static final int LOCALE = 7;

	/**
	 * Object name passed to the session's createObj in getDataDict.
	 */
	public static final String DDICT_OBJ_STR = "Clarify.DdDataDict";

	// Dynamic Data Attribute Extensions
	public static final String GBST_ELM_STR = "gbst_elm";
	public static final String HGBST_ELM_STR = "hgbst_elm";
	public static final String COUNTRY_STR = "country";
	public static final String STATE_PROV_STR = "state_prov";
	public static final String TIME_ZONE_STR = "time_zone";
	public static final String CHANNEL_STR = "channel";
	public static final String MEDIUM_STR = "medium";
	public static final String LOCALE_STR = "locale";
	public static final String USER_STR = "user";

	/**
	 * Compared ignoring case, so "FALSE" and "False" both switch a flag off.
	 */
	public static final String FALSE_STR = "false";
	public static final String TRUE_STR = "true";
	
	/**
	 * Memo for getObjectFromLB. Once non-null, it is returned for any later attribute path.
	 */
	private Object m_lbObj = null;
	/**
	 * Memo for getObjectFromXBean, with the same first-non-null behaviour.
	 */
	private Object m_xBeanObj = null;

	/**
	 * Registered against the runtime class, so trace output from a subclass is filed under the
	 * subclass.
	 */
	protected TraceComponent m_TraceComp = Trace.register(getClass());

	protected static final String CLFYLIST_STR = "CDOChoiceList"; // XML TagName
	 
	//Dynamic Data List Extensions
	 
	protected static final String USERLIST_STR = "CDOUserChoiceList"; // XML TagName
	protected static final String CHANNELLIST_STR = "CDOMediumChannelChoiceList"; // XML TagName

	// SPEC ATTRIBUTE NAMES
	protected static final String SPEC_ATTR_NAME = "name";
	protected static final String SPEC_ATTR_DBOBJECT = "dbObject";
	protected static final String SPEC_ATTR_LBATTR = "loadBeanAttribute";
	protected static final String SPEC_ATTR_DBFIELD = "dbField";
	protected static final String SPEC_ATTR_CHOICELISTLBATTR = "choiceListLoadBeanAttribute";
	protected static final String SPEC_ATTR_DBPARENTFIELD = "dbParentField";
	protected static final String SPEC_ATTR_DBLOAD = "dbLoad";
	protected static final String SPEC_ATTR_VALIDATELBATTR = "ValidateLoadBeanAttribute";

	// Additional Dynamic choicelist attributes extensions
	protected static final String SPEC_ATTR_BEANPROP = "beanProp";
	
	// Reference ID fields..
	protected static final String SPEC_ATTR_SHOWALLCHOICES = "showAllChoices";
	protected static final String SPEC_ATTR_CHOICELISTNAME = "choiceListName";
	protected static final String SPEC_ATTR_REF_ID = "ref_id";

	/**
	 * Fields keep their declared defaults until setters or processSpec fill them.
	 */
	public ChoiceList2XMLProcessor() {

	}

	//----------------------------------------------------

	// Do not modify this variable value!
	protected static final String INACTIVE_STR = "_Inactive";
	/**
	 * Appended to load-bean error messages to tell spec authors how to turn the check off.
	 */
	protected static final String DONT_VALIDATE_LB_STR = "\nIf you do not want to validate the loadBeanAttribute, then set the ValidateLoadBeanAttribute=\"false\".";

	//----------------------------------------------------
	// Public getters and setters methods

	@Override
	public void setBeanProp(String strBeanProp) {
		m_strBeanProp = strBeanProp;
		return;
	}

	public String getBeanProp() {
		return m_strBeanProp;
	}

	public void setChoiceListName(String name) {
		m_strChoiceListName = name;
		return;
	}

	public String getChoiceListName() {
		return m_strChoiceListName;
	}

	public void setDBField(String strField) {
		m_strDBField = strField;
		return;
	}

	public String getDBField() {
		return m_strDBField;
	}

	public void setDBParentField(String strDBPField) {
		m_strDBParentField = strDBPField;
		return;
	}

	public String getDBParentField() {
		return m_strDBParentField;
	}

	public void setDBLoad(boolean name) {
		m_bDBLoad = name;
		return;
	}

	public boolean getDBLoad() {
		return m_bDBLoad;
	}

	@Override
	public void setDBObject(String strDBObject) {
		m_strDBObject = strDBObject;
		return;
	}

	@Override
	public String getDBObject() {

		return m_strDBObject;
	}

	@Override
	public void setLBAttr(String strLBAttr) {
		m_strLBAttr = strLBAttr;
		return;
	}

	@Override
	public String getLBAttr() {

		return m_strLBAttr;
	}

	public void setChoiceListLBAttr(String strCLLBAttr) {
		m_strChoiceListLBAttr = strCLLBAttr;
		return;
	}

	public String getChoiceListLBAttr() {

		return m_strChoiceListLBAttr;
	}

	public void setName(String strName) {
		m_strName = strName;
		return;
	}

	public String getName() {
		return m_strName;
	}
	
	public void setCLType(String strType) {
		m_strType = strType;
		return;
	}
	
	/**
	 * Same field as setCLType; both names write m_strType.
	 */
	public void setType(String strType){
		m_strType = strType;
		return;
	}

	public String getCLType() {
		return m_strType;
	}
	
	/**
	 * Returns the lookup table name found by setDBInfo, or null before setDBInfo has run.
	 */
	public String getDBType() {
		return m_strDBType;
	}
	
	public boolean isUserDefined() {
		return m_bUserChoiceList;
	}
	
	/**
	 * Returns the column name used for titles, not a title value. The same holds for getState,
	 * getDesc and getRank.
	 */
	public String getTitle() {
		return m_strTitleDBField;
	}

	public String getState() {
		return m_strStateDBField;
	}
	
	public String getDesc() {
		return m_strDescDBField;
	}
	
	public String getRank() {
		return m_strRankDBField;
	}
	
	public void setValidateLBAttr (String vlbattr){
		m_strValidateLBAttr = vlbattr;
		return;
	}
	
	public String getValidateLBAttr() {
		return m_strValidateLBAttr;
	}
	//--------------------------------------------------------------------------
	// setDBInfo(): maps the choicelist table to its database fields
	//--------------------------------------------------------------------------
	protected void setDBInfo() throws Exception {

		//-----------------------------------------------------
		m_strDBType = getChoiceType(m_strDBObject, m_strDBField); // Get the
																	// item type
		if (m_strDBType == null) {
			// getChoiceType returns the target table of the field's relation. A null target stops
			// processing before any column mapping is chosen.
			throw new Exception(
				"setDBInfo: Choicelist type cannot be null.");
		}

		// Initialize these fields with valid database fields in each of the
		// choicelists.
		m_strValueDBField = "objid";
		// Every type reads its item id from objid and its reference id from ref_id; only the four
		// columns set in the branches below differ per type.
		m_strRefIdDBField = SPEC_ATTR_REF_ID;
		
		// Table names are matched ignoring case, so "GBST_ELM" selects this branch. Each branch
		// sets all four per-type columns, overwriting any earlier mapping. The description column
		// stays null for gbst_elm, country and locale, which makes createCdo skip the description
		// field.
		if (m_strDBType.equalsIgnoreCase(GBST_ELM_STR)) {
			m_nDBTypeNum = GBST_ELM;
			m_strTitleDBField = "title";
			m_strStateDBField = "state";
			m_strDescDBField = null;
			m_strRankDBField = "rank";
		} else if (m_strDBType.equalsIgnoreCase(TIME_ZONE_STR)) {
			m_nDBTypeNum = TIME_ZONE;
			m_strTitleDBField = "name";
			m_strStateDBField = "is_default";
			m_strDescDBField = "full_name";
			// getTimeZone casts this column's value to Integer before turning it into text.
			m_strRankDBField = "gmt_diff";
			m_bCSTZ = true;
		} else if (m_strDBType.equalsIgnoreCase(STATE_PROV_STR)) {
			m_nDBTypeNum = STATE_PROV;
			m_strTitleDBField = "name";
			m_strStateDBField = "is_default";
			m_strDescDBField = "full_name";
			m_strRankDBField = "code";
			m_bCSTZ = true;
		} else if (m_strDBType.equalsIgnoreCase(COUNTRY_STR)) {
			m_nDBTypeNum = COUNTRY;
			m_strTitleDBField = "name"; 
			m_strStateDBField = "is_default";
			m_strDescDBField = null;
			m_strRankDBField = "code";
			m_bCSTZ = true;
		}else if (m_strDBType.equalsIgnoreCase(LOCALE_STR)) {
			m_nDBTypeNum = LOCALE;
			m_strTitleDBField = "locale_name_str"; 
			m_strStateDBField = "clarify_lang"; //not required
			m_strDescDBField = null;
			m_strRankDBField = "win32_lcid";
			m_bCSTZ = true; 
		} else {
			// Any other table, including hgbst_elm, channel and medium, ends processing here.
			throw new Exception(
				"setDBInfo: Invalid choicelist type: " + m_strDBType);
		}
	} 

	@Override
	public void processSpec(org.w3c.dom.Node node) throws Exception {
		// A false result means the element does not apply to the current data option (see
		// getDynStaticData). In that case nothing is looked up or registered.
		boolean status = readXMLCDOSpec(node); 
		
		if (!status) {
			return;
		}
		// This must precede getCachedEntry because every row builder reads the column mapping set
		// here.
		setDBInfo();
		
		Vector vec = getCachedEntry();
		// Null means no source produced a collection, so no serializer entries are added.
		if (vec == null) {
			return;
		}
		setupSerializerSpec(vec);
		return;
	}
	
	//Also called for generating choicelist XML...
	protected Vector getColOutput(org.w3c.dom.Node node) throws Exception {
		// Unlike processSpec, this ignores the result of readXMLCDOSpec, so it builds output even
		// when getDynStaticData returned false.
		readXMLCDOSpec(node); 
		setDBInfo();
		return getCachedEntry();
	}

	protected com.dalvatec.cbo.DdDataDict getDataDict() {
		// Each call creates a new dictionary object from the session. Every shown caller releases
		// it when done.
		com.dalvatec.cbo.DdDataDict dict =
			(com.dalvatec.cbo.DdDataDict) getSession().createObj(DDICT_OBJ_STR);
		return dict;
	}

	protected ChoiceListCache getCacheObject() {
		String cacheName = "com.dalvatec.webframework.ChoiceListCache";
		// The cache object is looked up by this class name for the current session through
		// CacheManager.
		ChoiceListCache clCache =
			(ChoiceListCache) CacheManager.getCacheObject(cacheName, m_session);
		return clCache;
	}
	
	protected Vector getCachedEntry() throws Exception {
		Vector vec = null;

		// An element with dbLoad="false" always yields one empty collection and never touches the
		// cache.
		if (m_bDBLoad == false) {
			return getEmptyCdoColOutput(); 
		}
		
		// Specs bound to a load bean or bean property bypass the shared cache for time zones,
		// state/provinces and every non-STATIC option. Only STATIC falls through to the cache. For
		// example, a DYNAMIC gbst_elm spec with loadBeanAttribute returns just the current
		// inactive item, or null.
		if (hasLBAttr() || hasBeanProp()) {
			// Choicelist returned from LoadBean is not cached
			if (m_nDBTypeNum == TIME_ZONE) { 
				// The time-zone list is filtered by the objid stored in the load bean's parent
				// field.
				com.dalvatec.cbo.Generic boTZ = getTimeZoneListObject(
					getLBAttr(), 
					getDBObject(), 
					getDBField(), 
					getDBParentField(),
					getDBLoad());
 
				return getTimeZone(boTZ);
			} else if (m_nDBTypeNum == STATE_PROV) {
				return generateXML();
			} else {
				//Returns either a choicelist or an inactive item
				if (m_dataOption.equals("DYNAMIC")) {
					return getInActiveItem();
				} else if (m_dataOption.equals("STATIC")) {
					//static data is served from the cache below
				} else {
					// Any other data option builds the full list directly, uncached.
					return generateXML();
				}
			}
		}
		
		clCacheEntry clEntry = null;
		ChoiceListCache clCache = getCacheObject();

		if (clCache != null) {
			Trace.debug(m_TraceComp, "Retrieving ChoiceListCache object from CacheManager");
			// Declared final so the anonymous factory below can capture it.
			final String strKey = getKey();

			Cache cacheTree = null;
			// An empty key returns null without touching the cache.
			if (strKey.equals("")) {
				return null;
			}
			cacheTree = clCache.getAppChoiceListTree(m_session);
			if (cacheTree != null) {
				// The factory is handed to the cache tree. Whenever it runs, it builds the full
				// list through generateXML and wraps it under the same key, so a cached entry
				// holds the same rows a direct build would.
				clEntry = (clCacheEntry) cacheTree.getCacheObject(strKey,  
					new clCachableFactory() {
						public Cachable build(String tbname) throws Exception {
							Trace.debug(m_TraceComp, "Creating cache entry for "+ strKey);
							return createCacheObj(strKey, generateXML());
						}
					});

				if (clEntry != null) 
				{
					Trace.debug(m_TraceComp, "Retrieving cache entry for "+ strKey);
					vec = clEntry.getChoiceListCol(strKey);
				}
			} else {
				Trace.debug(m_TraceComp, "ChoiceListCache returns null instead of a choicelist cache list...");
			}
			// vec stays null when the tree or its entry is missing; that is returned rather than
			// raised.
			return vec;
		} else {
			Trace.debug(m_TraceComp, "CacheManager returns null instead of a ChoiceListCache object...");
			// A missing cache object is an error, unlike a missing tree, which only yields null.
			throw new Exception("CacheManager cannot retrieve the choicelist cache object...");
		}
	}
 
	protected String getKey() throws Exception {
		// Plain concatenation without separators. For example, dbObject "a", dbField "b" and name
		// "c" give "abc", or "abc_Empty" when dbLoad is false. getCachedEntry returns before
		// calling this when dbLoad is false, so the suffix matters only to other callers.
		String strKey = m_strDBObject + m_strDBField + m_strName;
		if (m_bDBLoad == false) {
			strKey += "_Empty";
		}
		return strKey;
	}
	
	protected Vector getInActiveItemFromLB() throws Exception {
		Vector vec = null;
		// Goes through the memo, so this returns whatever object the first successful load-bean
		// lookup produced.
		com.dalvatec.cbo.Base baseBO = (com.dalvatec.cbo.Base) getObjectFromLB( m_strLBAttr);

		if ( baseBO == null) {
			return vec;
		}

			// A null field or a non-choice field falls through and returns null instead of
			// raising.
			com.dalvatec.cbo.Field field =
				 baseBO.getFields().getItem(m_strDBField);
			try {
				if (field != null && field.isChoice()) 
				{
					com.dalvatec.cbo.Choice choice = field.getChoice();

					if (choice != null) 
					{
						Integer nInactive = new Integer(1);
						// A state equal to 1 counts as inactive; any other state yields null.
						boolean bInactive = choice.getState().equals(nInactive);

						if (bInactive) 
						{
							// The collection name gets the inactive suffix. For example, name
							// "status" gives "status_Inactive", holding one row.
							CdoCol col = new CdoCol(m_strName + INACTIVE_STR);
							createCdo(col, choice);
							vec = new Vector();
							vec.add(col);
						}
					}
				}
			} catch (Exception ex) {
				Trace.debug(m_TraceComp, "Error in retrieving this choice field from a loadbean: "+ m_strLBAttr +"."+ m_strDBField);
				// Rethrown as a plain Exception carrying only the original message.
				throw new Exception (ex.getMessage());
			}
		return vec;
	}

	protected Vector generateXML() throws Exception {
		return getChoiceList();
	}
	
	protected Vector getChoiceList() throws Exception {
		com.dalvatec.cbo.ChoiceList choiceListObj = null;

		try {
			// Source order: STATIC uses the data dictionary, or the default country's time zones
			// for time-zone tables. Otherwise it tries the load-bean field, then a ChoiceList held
			// directly in the load bean, then the field's default list for country and
			// state/province, and finally the data dictionary.
			if (m_dataOption.equals("STATIC")) {
				if (m_nDBTypeNum == TIME_ZONE) {
					return getTimeZone(getDefaultTimeZone());
				}
				choiceListObj = getChoiceListFromDD(false);
			} else if (hasLBAttr()) {
				choiceListObj = getChoiceListObject(m_strLBAttr, m_strDBObject, m_strDBField,
				m_strDBParentField);
			} else if (hasCLLBAttr()) {
				choiceListObj = getChoiceListObject(m_strChoiceListLBAttr);
			} else if (m_nDBTypeNum == COUNTRY || m_nDBTypeNum == STATE_PROV) {
				// An empty list name makes getChoiceListFromName fall back to the field's default
				// choice list.
				choiceListObj = getChoiceListFromName(m_strDBObject, m_strDBField, ""); 
			} else {
				if (m_nDBTypeNum == TIME_ZONE) {
					return getTimeZone(getDefaultTimeZone());
				}
				choiceListObj = getChoiceListFromDD(false);
			}

		} catch (Exception ex) {
			// Lookup failures are only traced. choiceListObj stays null, and the method returns
			// null instead of throwing.
			Trace.debug(m_TraceComp, "Error occurred when retrieving dbObject:"+
				m_strDBObject + " dbField:"+ m_strDBField +"\n"+ ex.getMessage());
		}
		if (choiceListObj == null) {
			// handle null choicelist objects
			return null; 
		} else {
			// The converter copies every item into Cdo rows before the list is released. A list
			// with no items gives an empty Vector, not null, because process adds no collection.
			ChoiceList2CdoCol col = 
				new ChoiceList2CdoCol(m_strName, choiceListObj);
			if (choiceListObj != null) {
				// Safe to release here because the rows hold copied strings, not references into
				// the list.
				choiceListObj.release();
			}
			return col.getColObjList();
		}
	}
	
	protected Vector getEmptyCdoColOutput() throws Exception {
		// One collection with no rows, named after the spec name and tagged with the lookup table
		// name (null if setDBInfo has not run).
		CdoCol col = new CdoCol(getName());
		Vector vec = new Vector();
		vec.add(col);
		col.setDbObjectName(getDBType());
		return vec;
	}
	  
	/**
	 * Always returns a Vector with exactly one collection. A null or empty source leaves it
	 * without rows. Every record is read through the time-zone column mapping, so setDBInfo must
	 * have chosen time_zone first; with another mapping, the Integer casts and the description
	 * lookup do not fit.
	 */
	protected Vector getTimeZone(com.dalvatec.cbo.Generic boTimeZones) {
		Vector vec = new Vector();
		CdoCol col = new CdoCol(getName());
		vec.add(col);
		col.setDbObjectName(getDBType());
		
		// moveFirst resets the cursor so the loop starts from the first record even if the object
		// was read before.
		if (boTimeZones != null && boTimeZones.getCount() > 0) {
			boTimeZones.moveFirst();

			while (true) {
				if (boTimeZones.getEOF()) {
					break;
				}

				com.dalvatec.cbo.Fields boFields = boTimeZones.getFields();
				com.dalvatec.cbo.Field field;
				
				field = boFields.getItem(m_strTitleDBField);
				String strTitle = (String) field.getValue();
				
				field = boFields.getItem(m_strValueDBField);
				String strId = (String) field.getValue();
				
				field = boFields.getItem(m_strRankDBField);
				Integer iGmtdiff = (Integer) field.getValue();
				// The Integer value is written as decimal text. For example, -5 becomes "-5".
				String strGmtdiff = iGmtdiff.toString();
				
				field = boFields.getItem(m_strDescDBField);
				String strDescription = (String) field.getValue();
				
				field = boFields.getItem(m_strStateDBField);
				Integer iState = (Integer) field.getValue();
				String strState = iState.toString();
				
				field = boFields.getItem(m_strRefIdDBField);
				String strRefId = (String) field.getValue();

				Cdo cdo = (Cdo) col.addNew();
				cdo.addField(m_strValueDBField, strId);
				cdo.addField(m_strTitleDBField, strTitle);
				cdo.addField(m_strStateDBField, strState);
				cdo.addField(m_strDescDBField, strDescription);
				cdo.addField(m_strRankDBField, strGmtdiff);
				cdo.addField(m_strRefIdDBField, strRefId);
				//Create a disabled disp field attribute for each time zone
				cdo.disableFieldAttribute("D");
				   
				// Without advancing, getEOF never becomes true and the loop does not end.
				boTimeZones.moveNext();
			}
		}
		return vec;
	}
	
	/**
	 * Copies the recognized attributes into fields and ignores the rest. name, dbObject, dbField,
	 * choiceListLoadBeanAttribute, dbParentField, dbLoad and beanProp must match case exactly,
	 * while loadBeanAttribute and ValidateLoadBeanAttribute are matched ignoring case. Fields with
	 * no matching attribute keep their earlier values.
	 */
	private void setClfyList(org.w3c.dom.Node node) throws Exception {
		Trace.debug(m_TraceComp, printCDOSpec(node));
		org.w3c.dom.NamedNodeMap attributes = node.getAttributes();
		String strAttrName = null;
		String strAttrValue = null;

		for (int i = 0; i < attributes.getLength(); i++) {

			org.w3c.dom.Node attrNode = (org.w3c.dom.Node) attributes.item(i);
			strAttrName = attrNode.getNodeName();
			strAttrValue = attrNode.getNodeValue();
 
			if (strAttrName.equals(SPEC_ATTR_NAME)) {
				m_strName = strAttrValue;
			} else if (strAttrName.equals(SPEC_ATTR_DBOBJECT)) {
				m_strDBObject = strAttrValue;
			} else if (strAttrName.equals(SPEC_ATTR_DBFIELD)) {
				m_strDBField = strAttrValue;
			} else if (strAttrName.equalsIgnoreCase(SPEC_ATTR_LBATTR)) {
				m_strLBAttr = strAttrValue; 
			} else if (strAttrName.equals(SPEC_ATTR_CHOICELISTLBATTR)) {
				setChoiceListLBAttr(strAttrValue);
			} else if (strAttrName.equals(SPEC_ATTR_DBLOAD)) {
				// dbLoad can only switch loading off. "true" or any other value leaves the flag
				// unchanged, even if it was previously false.
				if (strAttrValue != null)
				{
					if (strAttrValue.equalsIgnoreCase(FALSE_STR)) {
						m_bDBLoad = false;
					}
				}
			} else if (strAttrName.equals(SPEC_ATTR_DBPARENTFIELD)) {
				m_strDBParentField = strAttrValue;
			} else if (strAttrName.equalsIgnoreCase(SPEC_ATTR_VALIDATELBATTR)) {
				m_strValidateLBAttr = strAttrValue;
				if (strAttrValue != null)
				{
					if (strAttrValue.equalsIgnoreCase(FALSE_STR)) {
						m_bValidateLBAttr = false;
					}
				}
			}	
			//------------------------------------------------------------------------- 
			// Additional dynamic choicelist attribute extensions
			else if (strAttrName.equals(SPEC_ATTR_BEANPROP)) {
				m_strBeanProp = strAttrValue;
			}							
		}

		// The required attributes are checked in order, and the first one missing or empty is
		// reported.
		if ((m_strName == null) || (m_strName.length() == 0)) {
			throw new Exception("CDOChoiceList: 'name' is a required attribute.");
		} else if ((m_strDBObject == null) || (m_strDBObject.length() == 0)) {
			throw new Exception("CDOChoiceList: 'dbObject' is a required attribute. It is case sensitive.");
		}
		else if ((m_strDBField == null) || (m_strDBField.length() == 0)) {
			throw new Exception("CDOChoiceList: 'dbField' is a required attribute.  It is case sensitive.");
		} else 
		if ((m_strDBParentField == null)) {
			// A missing parent field becomes "" so later equals("") checks need no null test.
			m_strDBParentField = "";
		}
		// This check looks at the field name, not the table. For example, dbField="time_zone" with
		// loadBeanAttribute, loading on and no dbParentField throws.
		if ((m_strDBField.equalsIgnoreCase(STATE_PROV_STR) || m_strDBField.equalsIgnoreCase(TIME_ZONE_STR)) 
				&& (m_bDBLoad == true) && hasLBAttr() && (m_strDBParentField.equals(""))) {
			throw new Exception("CDOChoiceList: dbParentField is a required attribute if loadBeanAttribute attribute is present.  It is case sensitive.");			
		}
		
		return;
	}

	/**
	 * Renders the element as one line for tracing, prefixed with the current data option, e.g.
	 * <CDOChoiceList name="x" dbObject="y" />.
	 */
	protected String printCDOSpec(org.w3c.dom.Node node) {

		StringBuffer buf = new StringBuffer();
		buf.append("\n DataOption='").append(m_dataOption).append("'  Choice List CDO Spec: <").append(node.getNodeName());

		// Below is the complete loop through all the found node attributes
		org.w3c.dom.NamedNodeMap attributes = node.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			org.w3c.dom.Node attrNode = (org.w3c.dom.Node) attributes.item(i);
			buf.append(" ").append(attrNode.getNodeName()).append("=").append("\"").append(attrNode.getNodeValue()).append("\"");
		}
		buf.append(" />");
		return buf.toString();
	}

	/**
	 * A null node or a non-element node throws. Otherwise the attributes are parsed before
	 * getDynStaticData decides applicability, because that decision reads the parsed fields.
	 */
	protected boolean readXMLCDOSpec(org.w3c.dom.Node node) throws Exception {
		if (node == null) {
			throw new Exception("CDOChoiceList: Invalid choicelist node");
		}

		if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
			setClfyList(node);
		} else {
			throw new Exception("CDOChoiceList: Node type is not ELEMENT_NODE.");
		}
		return getDynStaticData();
	}
	
	/**
	 * Resolves the load-bean object, reads its parent field's value as text, and queries the time
	 * zones related to that objid.
	 */
	protected com.dalvatec.cbo.Generic getTimeZoneListObject(
		String strLBAttr,
		String strDBObject,
		String strDBField,
		String strParentDBField,
		boolean bDBLoad) throws Exception {

		com.dalvatec.cbo.Generic baseBO =
				(com.dalvatec.cbo.Generic) getObjectFromLB(strLBAttr);

		// Without validation, null flows to getTimeZone, which then returns one empty collection.
		if (baseBO == null) {
			if(m_bValidateLBAttr) {
				//throw to apply this to time zone and state prov choicelists only?
				throw new Exception("getTimeZoneListObject(): lb.getAttribute("+ strLBAttr + ") returns null." +
					 DONT_VALIDATE_LB_STR);
			}
			return null;
		}

		com.dalvatec.cbo.Field parentField = baseBO.getFields().getItem(strParentDBField);
		String strParentObjid = parentField.getValue().toString();
		return getTimeZoneListBO(strParentObjid);
	}
	
	/**
	 * Queries every field of time_zone. A null or empty objid skips the relation filter, so all
	 * time zones are returned.
	 */
	protected com.dalvatec.cbo.Generic getTimeZoneListBO(String strParentObjid) {
		com.dalvatec.cbo.Generic boTimeZones = null;
		boTimeZones =
			(com.dalvatec.cbo.Generic) m_clfyForm.createBO("com.dalvatec.cbo.Generic");
		boTimeZones.setDBObjectName(TIME_ZONE_STR);
		boTimeZones.setDataFields("*");
		if (strParentObjid != null && !strParentObjid.equalsIgnoreCase("")) {
			// Restricts the query to time zones linked through time_zone2country to the given
			// country objid.
			boTimeZones.setFilterRelated("time_zone2country;objid=" + strParentObjid);
		}
		boTimeZones.query();
		return boTimeZones;
	}
	
	/**
	 * Uses the first country flagged is_default=1. When none exists, the objid stays null and
	 * getTimeZoneListBO returns an unfiltered list.
	 */
	protected com.dalvatec.cbo.Generic getDefaultTimeZone() throws Exception {
		com.dalvatec.cbo.Generic countryListBO =
			(com.dalvatec.cbo.Generic) m_clfyForm.createBO("com.dalvatec.cbo.Generic");
		countryListBO.setDBObjectName(COUNTRY_STR);
		countryListBO.setDataFields("objid");
		countryListBO.setFilter("is_default=1");
		countryListBO.query();
		
		String strParentObjid = null;
		
		if (countryListBO.getCount() > 0) {
			countryListBO.moveFirst();
			com.dalvatec.cbo.Field parentField = countryListBO.getFields().getItem("objid");
			strParentObjid = (String)parentField.getValue();
		}
		return getTimeZoneListBO(strParentObjid);
	}
	
	/**
	 * Resolves the load-bean object and returns the choice list of its field. A field that is not
	 * a choice always throws, whatever the validation setting.
	 */
	protected com.dalvatec.cbo.ChoiceList getChoiceListObject(
		String strLBAttr,
		String strDBObject,
		String strDBField,
		String strParentDBField)
		throws Exception {
		String strChoiceListName = "";
		String strType = "";
		com.dalvatec.cbo.ChoiceList choiceList = null;

		com.dalvatec.cbo.Base baseBO =
			(com.dalvatec.cbo.Base) getObjectFromLB(strLBAttr);

		if (baseBO == null) {
			if(m_bValidateLBAttr) {
				throw new Exception("getChoiceListObject(): lb.getAttribute("+ strLBAttr + ") returns null." +
					DONT_VALIDATE_LB_STR);
			}
			return null;
		}

		com.dalvatec.cbo.Field field = baseBO.getFields().getItem(strDBField);

		if (!field.isChoice()) {
			throw new Exception("getChoiceListObject() - " + strDBField + " is not a choice field.");
		}
		//Choicelist object from database
		if (m_nDBTypeNum == STATE_PROV || m_nDBTypeNum == TIME_ZONE) {
			// Without a parent, the field's own list is used. With a parent, the parent choice's
			// title names the list. For example, a parent choice titled "X" loads the list named
			// "X" for this table and field.
			if (strParentDBField.equals("")) {
				//state prov or time zone but not state prov by time zone? Consider reporting error?
				choiceList = field.getChoiceList();
			} else {
				com.dalvatec.cbo.Choice parentField =
					baseBO.getFields().getItem(strParentDBField).getChoice();
				String strParentChoiceTitle = parentField.getTitle();
				choiceList =
					getChoiceListFromName(strDBObject, strDBField, strParentChoiceTitle);
			}
		} else {
			//Other choicelists have optional pre-selected items. by default choicelists 
			choiceList = field.getChoiceList();
		}
		return choiceList;
	}

	/**
	 * A load-bean attribute takes precedence; a bean property is consulted only when none is set,
	 * and neither gives null.
	 */
	protected Vector getInActiveItem() throws Exception {
		if ( hasLBAttr()) {
			return getInActiveItemFromLB( );
		} else if (hasBeanProp()) {
			return getInActiveItemFromXBean();
		}
		return null;
	}
	
	/**
	 * Reads the field from the bean's Xvo through XvoHelper. A choice whose state is 1 yields a
	 * one-row "<name>_Inactive" collection; anything else, or a null Xvo, gives null.
	 */
	protected Vector getInActiveItemFromXBean() throws Exception {
		Vector vec = null;
		String strChoiceListName = "";
		String strType = "";
		com.dalvatec.cbo.ChoiceList choiceList = null;
		com.dalvatec.cbo.DdDataDict dDDict = getDataDict();

		Xvo xvo =
			(Xvo) getObjectFromXBean(m_strBeanProp);

		if (xvo != null ) {
			ClfyChoiceData choiceData = null;
			try {
				choiceData = (ClfyChoiceData) XvoHelper.internalGetFieldObject(xvo, m_strDBField);
			} catch (Exception ex) {
				// Read failures are rethrown with the object and field names so the spec author
				// can find the failing field.
				throw new Exception("getChoiceListObjectFromXBean: cannot retrieve the choice item for this Xvo: "+
					m_strDBObject +". Please check the "+ m_strDBField +" field in "+ m_strDBObject +" Vo.\n"+ ex.toString());
			}
			if ((choiceData != null) && (choiceData.getState() == 1)) {
				CdoCol col = new CdoCol(m_strName + "_Inactive");
				createCdo(col, choiceData);
				vec = new Vector();
				vec.add(col);
			}
		}

		if (dDDict != null)	{
			dDDict.release();
		}

		return vec;
	}

	/**
	 * The load-bean attribute must hold a ChoiceList itself; any other object fails the cast.
	 */
	protected com.dalvatec.cbo.ChoiceList getChoiceListObject(String strChoiceListLBAttr) 
		throws Exception {
		com.dalvatec.cbo.ChoiceList choiceList =
			(com.dalvatec.cbo.ChoiceList) getObjectFromLB(strChoiceListLBAttr);
		return choiceList;
	}
	
	/**
	 * Walks the data dictionary: table by name, then field by name, then the relation named after
	 * the field's physical name, then that relation's target table. Any failure is traced and
	 * rethrown with a prefix. The dictionary objects are released in reverse order only on
	 * success.
	 */
	protected String getChoiceType(String strDBObject, String strDBField)
		throws Exception {

		String strRelTable = null;
		com.dalvatec.cbo.DdDataDict dict = null;
		com.dalvatec.cbo.DdTable table = null;
		com.dalvatec.cbo.DdField field = null;
		com.dalvatec.cbo.DdRelation relation = null;
		try {
			dict = getDataDict();
			table = dict.getTableByName(strDBObject);
			field = table.getFieldByName(strDBField);
			String strPhyName = field.getName();
			relation = table.getRelationByName(strPhyName);
			strRelTable = relation.getInvTableName();
		} catch (Exception ex) {
			Trace.debug(m_TraceComp, "getChoiceType() cannot find the actual choice list table for dbObject= "+
				strDBObject +" dbField="+ strDBField +"\n"+ ex.getMessage());
			throw new Exception("getChoiceType: " + ex.getMessage());
		}

		if (relation != null) {
			relation.release();
		}
		if (field != null) {
			field.release();
		}
		if (table != null) {
			table.release();
		}
		if (dict != null) {
			dict.release();
		}
		return strRelTable;
	}

	/**
	 * Works from field metadata only; no query is run. A null or empty list name falls back to the
	 * field's default choice list name.
	 */
	protected com.dalvatec.cbo.ChoiceList getChoiceListFromName(
		String tableName,
		String fieldName,
		String choiceListName) {
		com.dalvatec.cbo.Generic boGen =
			(com.dalvatec.cbo.Generic) m_clfyForm.createBO("com.dalvatec.cbo.Generic");
		boGen.setDBObjectName(tableName);

		com.dalvatec.cbo.Fields fields = boGen.getFields();
		com.dalvatec.cbo.Field field = fields.getItem(fieldName);

		com.dalvatec.cbo.ChoiceList choiceList = null;

		if ((choiceListName != "") && (choiceListName != null)) {
			choiceList = field.getChoiceListByName(choiceListName);
		} else {
			String defaultListName = field.getDefaultChoiceListName();
			choiceList = field.getChoiceListByName(defaultListName);
		}
		return choiceList;
	}

	/**
	 * The flag passed to the dictionary is 1 for all choices and 0 otherwise; both shown callers
	 * pass false. It relies on m_strDBType, so setDBInfo must run first.
	 */
	protected com.dalvatec.cbo.ChoiceList getChoiceListFromDD(boolean bAllChoices) throws Exception {
		com.dalvatec.cbo.ChoiceList choiceList = null;
		com.dalvatec.cbo.Generic boGen =
			(com.dalvatec.cbo.Generic) m_clfyForm.createBO("com.dalvatec.cbo.Generic");
		com.dalvatec.cbo.DdDataDict dDDict = getDataDict();
		boGen.setDBObjectName(m_strDBObject);
		com.dalvatec.cbo.Field field =
			boGen.getFields().getItem(m_strDBField);

		String strDefCLName = field.getDefaultChoiceListName();
		try {
			if (bAllChoices) {
				choiceList =
					dDDict.getClfyChoiceListByName(m_strDBType, strDefCLName, 1);
			} else {
				choiceList =
					dDDict.getClfyChoiceListByName(m_strDBType, strDefCLName, 0);
			}
		} catch (Exception ex) {
			throw new Exception("getChoiceListFromDD: cannot retrieve the choicelist from the Clfy Data Dictionary for: "+ 
				m_strDBObject +" and "+ strDefCLName + ".\n"+ ex.toString());
		}
		if (dDDict != null) {
			dDDict.release();
		}
		return choiceList;
	}

	/**
	 * Rejects non-choice fields, then adds a new record before asking the field for its choice
	 * list.
	 */
	protected com.dalvatec.cbo.ChoiceList getChoiceListFromTable(String tableName, String fieldName)
		throws Exception {
		com.dalvatec.cbo.Generic boGen =
			(com.dalvatec.cbo.Generic) m_clfyForm.createBO("com.dalvatec.cbo.Generic");
		boGen.setDBObjectName(tableName);

		com.dalvatec.cbo.Field field = boGen.getFields().getItem(fieldName);
		if (!field.isChoice()) {
			String str = "getChoiceListFromTable: " + tableName + ":" + fieldName + " is not a choice field.";
			throw new Exception (str);
		}

		boGen.addNew();
		com.dalvatec.cbo.ChoiceList choiceList = field.getChoiceList();
		return choiceList;
	}
	
	/**
	 * With no application bean, this traces the fact and returns null; the memo stays null, so a
	 * later call tries again.
	 */
	protected Object getObjectFromXBean(String strBeanProp) throws Exception {
		if ( m_xBeanObj == null) {
			if (m_appBean != null) {
				m_xBeanObj =  invokeBeanProp(m_appBean, strBeanProp);
			} else {
				Trace.debug(m_TraceComp, "getObjectFromXBean(): XBean is null.");
			}
		}
		return m_xBeanObj;
	}
	
	/**
	 * Only the first non-null result is kept, so a second, different path returns the first
	 * object.
	 */
	protected Object getObjectFromLB(String strLBAttr) throws Exception {
		if ( m_lbObj == null) {
			m_lbObj = extractObjectFromLB(strLBAttr);
		}

		return m_lbObj;
	}
	
	/**
	 * Gets any child object of the loadbean using the parent->child->innerchild->...
	 * heirarchy.
	 */
	protected Object extractObjectFromLB(String strLBAttr) throws Exception {
		// Walks a dotted path one segment at a time. For example, "a.b.c" calls getAttribute("a")
		// on the main load bean, then "b" on that result, then returns getAttribute("c").
		int i = 0;
		String strCurrentAttr = "";
		LoadBean lb = m_mainlb;
		
		// A null or empty path returns null before the load bean is checked.
		if (strLBAttr == null || strLBAttr.length() == 0) {
			return null;
		}
		
		String strChildAttr = strLBAttr;
		if (lb == null) {
			if(m_bValidateLBAttr) {
				throw new Exception("extractObjectFromLB: loadbean is null for dbObject=\"" + m_strDBObject + "\" dbField=\"" + m_strDBField + "\"");
			}
			return null;
		}	
				
		// Each intermediate segment must resolve to a LoadBean. A null there always throws,
		// whatever the validation setting.
		while ((i = strChildAttr.indexOf(".")) != -1) {
			strCurrentAttr = strChildAttr.substring(0, i);
			lb = (LoadBean) lb.getAttribute(strCurrentAttr);
			
			//Checks if the parent->child->inner-child->... exists.
			if (lb == null) {
				throw new Exception("extractObjectFromLB() - Error: lb.getAttribute(" + strCurrentAttr + ") returns null");
			}
			strChildAttr = strChildAttr.substring(i + 1);
		}
		
		// Chops off the single item, i.e. ticket.id -> id.
		Object obj = lb.getAttribute(strChildAttr);
		// A null final value throws only when validation is on; the hint about turning validation
		// off is left out for user choice lists.
		if (obj == null && m_bValidateLBAttr) {
			String strError = "extractObjectFromLB() - Error: The object specified ("+ strLBAttr +") to be returned from the loadBean for this choicelist is null.";
			if (!m_bUserChoiceList) {
				strError += DONT_VALIDATE_LB_STR;
			}
			throw new Exception(strError);
		}
		return obj;
	}
	
	protected StringBuffer createJSCdoCol(String strCdoColName, String strCdoName) {
		StringBuffer strCDOXML = new StringBuffer("");
		return strCDOXML;
	}

	/**
	 * DYNAMIC specs apply only when they name a load-bean attribute or bean property. STATIC specs
	 * are rejected when they name one and the field is time_zone or state_prov. For example,
	 * STATIC with loadBeanAttribute and dbField="state_prov" returns false.
	 */
	protected boolean getDynStaticData() {
		if ((m_dataOption.equals("DYNAMIC")) &&
			(!hasLBAttr() && !hasBeanProp())) 
		{
			return false;
		}
		
		if ((m_dataOption.equals("STATIC")) &&
			(hasLBAttr() || hasBeanProp()) &&
			(     m_strDBField.equalsIgnoreCase(TIME_ZONE_STR)
			   || m_strDBField.equalsIgnoreCase(STATE_PROV_STR)
			)
		)
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Session and form are set even when vec is null. Each collection is registered under its own
	 * name and table name, and the result tells whether anything was registered.
	 */
	protected boolean setupSerializerSpec(Vector vec) {
		SerializerSpec ser = (SerializerSpec) getSerializerSpec();
		ser.setSession(m_session);
		ser.setForm(m_clfyForm);
		if (vec != null) {
			int size = vec.size();

			for (int i = 0; i < size; i++) {
				CdoCol col = (CdoCol) vec.get(i);
				ser.addColSerializerSpec(col.getName(), col.getDbObjectName(), col, null);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Writes one row per choice, with state and rank as decimal text. The description is added
	 * only when the mapping has a description column, and the reference id is always written last.
	 */
	protected void createCdo(CdoCol col, com.dalvatec.cbo.Choice choice) {
		String strTitle = choice.getTitle();
		String strId = choice.getId();
		String strState = null;
		Integer iState = (Integer) choice.getState();
		strState = iState.toString();
		int nRank = choice.getRank();
		String strRank = Integer.toString(nRank);

		Cdo cdo = (Cdo) col.addNew();
		cdo.addField(m_strValueDBField, strId);
		cdo.addField(m_strTitleDBField, strTitle);
		cdo.addField(m_strStateDBField, strState);
		cdo.addField(m_strRankDBField, strRank);
		cdo.disableFieldAttribute("D");

		if (m_strDescDBField != null) {
			String strDesc = choice.getDescription();
			cdo.addField(m_strDescDBField, strDesc);
		}
		String strRefId = choice.getRefId();
		cdo.addField(m_strRefIdDBField, strRefId);
	}

	/**
	 * Same row layout as the Choice overload, fed from bean data instead of a database choice.
	 */
	protected void createCdo(CdoCol col, ClfyChoiceData choice) {
		String strTitle = choice.getTitle();
		String strId = choice.getId();
		int nState = choice.getState();
		String strState = Integer.toString(nState);
		int nRank = choice.getRank();
		String strRank = Integer.toString(nRank);

		Cdo cdo = (Cdo) col.addNew();
		cdo.addField(m_strValueDBField, strId);
		cdo.addField(m_strTitleDBField, strTitle);
		cdo.addField(m_strStateDBField, strState);
		cdo.addField(m_strRankDBField, strRank);
		cdo.disableFieldAttribute("D");

		if (m_strDescDBField != null) {
			String strDesc = choice.getDescription();
			cdo.addField(m_strDescDBField, strDesc);
		}
		String strRefId = choice.getRefId();
		cdo.addField(m_strRefIdDBField, strRefId);
	}
	
	/**
	 * Null and empty strings both count as absent; hasCLLBAttr and hasBeanProp follow the same
	 * rule.
	 */
	protected boolean hasLBAttr() {
		if ((m_strLBAttr != null) && (m_strLBAttr.length() > 0)) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean hasCLLBAttr() {
		if ((m_strChoiceListLBAttr != null) && (m_strChoiceListLBAttr.length() > 0)) {
			return true;
		} else {
			return false;
		}
	}

	protected boolean hasBeanProp() {
		if ((m_strBeanProp != null) && (m_strBeanProp.length() > 0)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Copies a ChoiceList into one collection using the outer instance's createCdo and
	 * m_strDBType. An empty list leaves the result Vector empty.
	 */
	class ChoiceList2CdoCol {
		private Vector m_ColList = new Vector();

		public ChoiceList2CdoCol(String strCdoColName,
			com.dalvatec.cbo.ChoiceList obj) {
			process(strCdoColName, obj);
		}

		public Vector getColObjList() {
			return m_ColList;
		}

		private void process(String strCdoColName,
			com.dalvatec.cbo.ChoiceList choiceList) {
			com.dalvatec.cbo.ChoiceList myCLObj = choiceList;
			String strColName = strCdoColName;
			int nItems = myCLObj.getCount();
			if (nItems <= 0) {
				return;
			}
			CdoCol col = new CdoCol(strColName);
			m_ColList.add(col);
			col.setDbObjectName(m_strDBType);
			// Items are indexed from 1 to the count inclusive. Each choice is released right after
			// its row is copied.
			for (int i = 1; i <= nItems; ++i) {
				com.dalvatec.cbo.Choice choice = myCLObj.getItem(i);
				createCdo(col, choice);
				choice.release();
			}
		}
	}
 
}
