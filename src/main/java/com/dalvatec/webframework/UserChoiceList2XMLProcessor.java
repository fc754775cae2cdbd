/*
 * Turns a user choice list into a flat Vector of CdoCol columns for the web layer. The list may
 * come from a field of a loaded bean, or from the data dictionary by ref_id or by name, and each
 * nested child list becomes its own column named parent column name + "_" + choice id.
 * readXMLCDOSpec must run first to read the spec element's attributes, then getColOutput sets the
 * database field names and picks a path in getCachedEntry: a direct build, a per-session cache, or
 * a list built from flex_defn rows. In on-demand mode DefColProcessor narrows the columns to one
 * chain, taking at each level the child column chosen by a default value from another CDO, by a
 * row in the Default state, or by the first row. processSpec registers each resulting column with
 * the serializer spec.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cachable;
import com.mellano.fesdk.webframework.Cache;
import com.dalvatec.cbo.Base;
import com.dalvatec.cbo.Choice;
import com.dalvatec.cbo.ChoiceList;
import com.dalvatec.cbo.DdDataDict;
import com.dalvatec.cbo.Field;
import com.dalvatec.cbo.Generic;
import com.dalvatec.util.trace.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A generic processor to convert a Clarify user ChoiceList object to CdoCol objects.
 * 
 */
public class UserChoiceList2XMLProcessor extends ChoiceList2XMLProcessor
{
	/**
	 * Prefix for columns built by createClientCacheList; m_nColCnt is appended, so successive
	 * lists become FA__UCL__1, FA__UCL__2 and so on.
	 */
	protected static final String FA_STR = "FA__UCL__"; //FA__UserChoiceList__
	/**
	 * Spec attribute; only the value "1" (any case) turns on m_bDBList.
	 */
	protected static final String SPEC_ATTR_DBLIST = "dbList";
	
	/**
	 * When true, getCachedEntry builds from generateDBXMLList with no caching, and getColOutput
	 * turns on JS object output.
	 */
	protected boolean m_bDBList = false;
	/**
	 * Goes up only for non-empty lists and is never reset, so names keep rising across calls on
	 * the same instance.
	 */
	private int m_nColCnt = 1; //suffix counter for FA_STR column names
	/**
	 * Set by onDemand="true" or setOnDemand. It makes bean-sourced lists go through the cache,
	 * adds clName attributes, and lets getSelectedDefaultLists narrow the output.
	 */
	private boolean m_bOnDemand = false;
	/**
	 * While true, setUserList builds m_defCdoInfo and DefColProcessor starts value matching at
	 * level 0.
	 */
	private boolean m_bODFirstTime = true; //onDemand and first time access
	/**
	 * Filled from the defaultCDOAttr and fields attributes; an empty attribute value leaves the
	 * previous value in place.
	 */
	private String m_strODDefCDOAttr = null;
	private String m_strODFields = null;
	/**
	 * Column that DefColProcessor starts from; null or empty means the first column in the vector.
	 */
	private String m_strODNextCdoColName = null;
	

	private static final String OD_ONDEMAND = "onDemand";
	private static final String OD_DEFCDOATTR = "defaultCDOAttr";
	private static final String OD_FIELDS = "fields";
	
	/**
	 * Custom attributes set only on the first column of the output. isRefId is "1" when clName
	 * holds a ref_id and not a list name.
	 */
	private static final String CDOCOL_CLNAME_ATTR = "clName";
	private static final String CDOCOL_ISREFID_ATTR = "isRefId";
	
	private int m_nODMaxLevel = 1;	
	
	/**
	 * Built from the spec node only on the first on-demand pass; while null, DefColProcessor skips
	 * default-value matching.
	 */
	private DefCdoInfo m_defCdoInfo = null;
	/**
	 * When true, on-demand selection returns only the starting column and does not descend.
	 */
	private boolean m_bFirstLevel = false;
	
	/**
	 * Compared case-sensitively with each row's state field when a default child column is chosen.
	 */
	private static final String DEFAULT_STR = "Default";	
	
	/**
	 * Constructor
	 */
	public UserChoiceList2XMLProcessor()
	{
		super();
		// Registers tracing under the runtime class, so subclasses trace under their own names.
		m_TraceComp = Trace.register(getClass());
		setCLType("user");
		m_bUserChoiceList = true;
	}
	
	/**
	 * Passed on to DefColProcessor in getSelectedDefaultLists; it must match a column name exactly
	 * or no starting column is found.
	 */
	public void setODNextCdoColName(String strCdoColName)
	{
		m_strODNextCdoColName = strCdoColName;
	}
	
	public void setOnDemand(boolean bOnDemand)
	{
		m_bOnDemand = bOnDemand;
	}

	/**
	 * Appends the mapped form of the list name, e.g. ("col", "AB") gives "col2081" because
	 * "AB".hashCode() is 2081; a null or empty list name returns the column name alone.
	 */
	public static String getConvertedCLName(String strCdoColName, String strChoiceListName)
	{
		String strUniqueName = null;
		strUniqueName = strCdoColName + getCLMappedName(strChoiceListName);
		return strUniqueName;
	}
	
	/**
	 * setDBInfo has to run before any building, because createCdo and DefColProcessor read the
	 * field-name members it sets.
	 */
	public Vector getColOutput() throws Exception
	{
		setDBInfo();
		// Read the default user input xml spec which may require
		// getting a user choice list from DBList.
		if (m_bDBList)
		{
			setJsObjOutput(true);
		}		
		return getSelectedDefaultLists();
	}

	/**
	 * A false result from readXMLCDOSpec means there is nothing to preload (DYNAMIC with no bean
	 * source, or on-demand STATIC), so nothing is registered.
	 */
	public void processSpec(Node node) throws Exception
	{
		boolean status = readXMLCDOSpec(node);
		if (!status)
		{
			return;
		}
		
		Vector vec = getColOutput();
		
		SerializerSpec ser = (SerializerSpec) getSerializerSpec();
		ser.setSession(m_session);
		ser.setForm(m_clfyForm);
		
		if (vec != null)
		{
			int size= vec.size();
			for (int i=0; i< size; i++)
			{
				CdoCol col = (CdoCol) vec.get(i);
				// Each column is registered under its own name with the table name that setDBInfo
				// put into m_strDBType.
				ser.addColSerializerSpec(col.getName(), col.getDbObjectName(), col, null);
			}
		}		
	}
	
	/**
	 * The boolean from readXMLCDOSpec is ignored here, so columns are built even in the cases
	 * where processSpec would stop.
	 */
	protected Vector getColOutput(Node node) throws Exception
	{
		readXMLCDOSpec(node);
		
		return getColOutput();	
	}	
	
	public void setODFirstTime(boolean bFirstTime)
	{
		m_bODFirstTime = bFirstTime;
	}
	
	protected void setFirstLevel(boolean bFlag)
	{
		m_bFirstLevel = bFlag;
	}
	
	/**
	 * Builder used both on a cache miss and for bean-sourced lists that skip the cache.
	 */
	protected Vector generateXML() throws Exception
	{
		return getChoiceList();
	}
	
	/**
	 * Uses the loadBeanAttribute field when one is given, otherwise the dictionary lookup. A null
	 * list converts to an empty vector, so no custom attributes are set. In on-demand mode a
	 * non-empty ref_id is used for clName and flagged with isRefId, otherwise the choice list name
	 * is used.
	 */
	protected Vector getChoiceList() throws Exception
	{
		ChoiceList choiceListObj = null;
		
		if (hasLBAttr())
		{
			choiceListObj = getChoiceListFromLB();
		}	
		else
		{
			choiceListObj = getChoiceListByName();
		}
		
		UserChoiceList2CdoCol col = new UserChoiceList2CdoCol();
		col.convert(m_strName, choiceListObj);
		
		if (choiceListObj != null)
		{
			choiceListObj.release();
		}
		
		Vector vec = col.getColObjList();
		
		if (m_bOnDemand)
		{
			//Add attribute "clName"
			if (m_strRefId != null && m_strRefId.length() >0)
			{
				setCustomAttr(vec, CDOCOL_CLNAME_ATTR, m_strRefId);
				setCustomAttr(vec, CDOCOL_ISREFID_ATTR, "1");
			}
			else
			{
				setCustomAttr(vec, CDOCOL_CLNAME_ATTR, m_strChoiceListName);
			}		
		}

		return vec;
	}
	
	/**
	 * Returns null for a missing bean unless m_bValidateLBAttr is set, in which case it throws; a
	 * field that is neither a choice nor a user choice always throws.
	 */
	protected ChoiceList getChoiceListFromLB() throws Exception
	{
		ChoiceList choiceList = null;
		Field field = null;
		
		Base baseBO = (Base) getObjectFromLB(m_strLBAttr);
		
		if (baseBO == null)
		{
			if (m_bValidateLBAttr)
			{
				throw new Exception("getChoiceListObject(): lb.getAttribute("+m_strLBAttr+") returns null.");			
			}						
			return choiceList;		
		}	
		field = baseBO.getFields().getItem(m_strDBField);
		if( field.isChoiceOrUserChoice())
		{
			choiceList = field.getChoiceList(); 
		}
		else
		{
			throw new Exception("getChoiceListObject() - "+m_strDBField+" is not a valid choice field.");
		}		
		return choiceList;		
	}	
	
	/**
	 * The choice list name is preferred over ref_id, and m_strName is appended so that two specs
	 * over the same list get separate cache entries, e.g. "CASE_TYPE" + "caseType" gives
	 * "CASE_TYPEcaseType".
	 */
	protected String getKey() throws Exception
	{
		String strKey = null;
		
		if (m_strChoiceListName != null)
		{
			strKey = m_strChoiceListName;
		}
		else if (m_strRefId != null)
		{
			strKey = m_strRefId;
		}
		
		return (strKey+m_strName);
	}	
	
	/**
	 * Read the XML specification and set up this instance.
	 * @param node the Node that contains the information to build the
	 * choice list.
	 * @return whether the choice list data should be loaded.
	 * @exception thrown if something unexpected is found in the spec.
	 */
	protected boolean readXMLCDOSpec(Node node) throws Exception
	{	
		if (node == null)
		{
			throw new Exception("CDOUserChoiceList: Invalid choicelist node");
		}
					
		if (node.getNodeType() == Node.ELEMENT_NODE)
		{
			// setUserList fills the fields and throws when a required attribute is missing;
			// getDynStaticData then decides whether data should be loaded.
			setUserList(node);
			return getDynStaticData();
		}
		else
		{
			throw new Exception("CDOUserChoiceList: Node type is not ELEMENT_NODE.");
		}		
	}
	
	/**
	 * When not on demand and the list comes from a bean: DYNAMIC delegates to getInActiveItem,
	 * STATIC falls through to the cache, and any other option rebuilds with no caching. Every
	 * other case uses the session's cache tree keyed by getKey. A null tree returns null, and a
	 * null cache object throws.
	 */
	protected Vector getCachedEntry() throws Exception
	{
		Vector vec = null;
		
		//Will not do caching for database choice list
		if (m_bDBList)
		{
			return generateDBXMLList();
		}
		
		if (!m_bOnDemand)
		{
			// It is easy to get if it is from loadBeanAttribute.
			if (hasLBAttr() || hasBeanProp())
			{
				// no caching
				if (m_dataOption.equals("DYNAMIC"))
				{
					return getInActiveItem();
				}
				else if (! m_dataOption.equals("STATIC"))
				{
					return generateXML();
				}
			}
		}
		
		// else will do caching for other choice list 			
		clCacheEntry clEntry = null;
	
		ChoiceListCache clCache = getCacheObject();
		if (clCache != null)
		{
			Trace.debug(m_TraceComp, "Retrieving ChoiceListCache object from CacheManager");
			final String strKey = getKey();
			
			Cache cacheTree = clCache.getUserChoiceListTree(m_session);
			if (cacheTree != null)
			{
				// The factory runs only on a cache miss; strKey is final so the anonymous class
				// can capture it.
				clEntry = (clCacheEntry)cacheTree.getCacheObject(strKey,
						new clCachableFactory() {
							public Cachable build(String tbname) throws Exception
							{
								Trace.debug(m_TraceComp, "Creating cache entry for "+strKey);
								return createCacheObj(strKey, generateXML());
							}
						}
						);
				if (clEntry != null)
				{
					Trace.debug(m_TraceComp, "Retrieving cache entry for "+strKey);
					//returns a vector	
					vec = clEntry.getChoiceListCol(strKey);
				}
			}
			else
			{
				Trace.debug(m_TraceComp, "ChoiceListCache returns null instead of a choicelist cache list...");
			}
			return vec;
		}
		else
		{
			Trace.debug(m_TraceComp, "CacheManager returns null instead of a ChoiceListCache object...");			
			throw new Exception("CacheManager cannot retrieve the choicelist cache object...");
		}		
	}	
	
	/**
	 * Returns false in two cases only: not on demand with DYNAMIC and no bean source, or on demand
	 * with STATIC; every other combination returns true.
	 */
	protected boolean getDynStaticData()
	{
		if (!m_bOnDemand)
		{
			if (m_dataOption.equals("DYNAMIC") && hasLBAttr()==false && hasBeanProp()==false) 
			{			
				// load bean attribute is not used. no need to perform caching
				return false;
			}
		}
		else
		{
			if (m_dataOption.equals("STATIC"))
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Only the first column gets the attribute; an empty vector or an empty value changes nothing.
	 */
	private void setCustomAttr(Vector vec, String strAttr, String strMappedName)
	{
		if (vec == null || vec.size()==0)
		{
			return;
		}
		
		CdoCol col = (CdoCol) vec.get(0);
		
		if (strMappedName != null && strMappedName.length() >0)
		{
			col.setCustomAttr(strAttr, strMappedName);
		}
	}	
	
	/**
	 * ref_id takes precedence over the name. A dictionary exception is only traced, and the null
	 * result that follows is turned into a not-found exception.
	 */
	private ChoiceList getChoiceListByName() throws Exception
	{		
		ChoiceList clObj = null;
		
		DdDataDict dict = getDataDict();
		
		if (m_strRefId != null)
		{
			Trace.debug(m_TraceComp, "Retrieving '"+m_strRefId+"'");
			try {
				clObj = dict.getUserChoiceListByRefId(m_strRefId, 0); 
			} catch (Exception ex) {
				Trace.debug(m_TraceComp, "getChoiceList() - DdDataDict throws exception when retrieving choicelist by ref_id:"+
				m_strRefId+"\n"+ex.getMessage().toString());
			}
			if (clObj == null)
			{
				throw new Exception("CDOUserChoiceList: choicelist '"+m_strRefId+"' cannot be found from DdDataDict.");
			}			
		}
		else if (m_strChoiceListName != null)
		{
			Trace.debug(m_TraceComp, "Retrieving '"+m_strChoiceListName+"'");
			try {
				clObj = dict.getUserChoiceListByName(m_strChoiceListName, 0);
			} catch (Exception ex) {
				Trace.debug(m_TraceComp, "getChoiceList() - DdDataDict throws exception when retrieving choicelist by name:"+
									m_strChoiceListName+"\n"+ex.getMessage().toString());
			}
			
			if (clObj == null)
			{
				throw new Exception("CDOUserChoiceList: choicelist '"+m_strChoiceListName+"' cannot be found from DdDataDict.");
			}			
		}
		
		if (dict != null)
		{
			dict.release();
		}
	
		return clObj;
	}	
	
	/**
	 * Read the XML specification, and set up this instance.
	 * @param node the Node that contains the information to build the
	 * choice list.
	 * @exception thrown if something unexpected is found in the spec.
	 */	
	private void setUserList(Node node) throws Exception
	{
		Trace.debug(m_TraceComp, printCDOSpec(node));
		String strAttrName = null;
		String strAttrValue = null;

		Node attrNode = null;
		NamedNodeMap attributes = node.getAttributes();

		// Unknown attributes are ignored. Only loadBeanAttribute is matched case-insensitively.
		// Flags are only ever set to true here, so a reused instance keeps earlier true values.
		for (int i = 0; i < attributes.getLength(); i++)
		{
			attrNode = attributes.item(i);
			strAttrName = attrNode.getNodeName();
			strAttrValue = attrNode.getNodeValue();
			if (strAttrName.equals("name"))
			{	
				m_strName = strAttrValue; // the name to use when readyForWeb
			}
			else if (strAttrName.equals("choiceListName"))
			{	
				m_strChoiceListName = strAttrValue; // the Clarify.ChoiceList.name value
			}
			else if (strAttrName.equals(SPEC_ATTR_DBLIST))
			{
				//Special treatment for this data type
				if (strAttrValue !=null && strAttrValue.equalsIgnoreCase("1"))
				{
					m_bDBList = true;
				}
			}
			else if (strAttrName.equals(OD_ONDEMAND))
			{
				if (strAttrValue !=null && strAttrValue.equalsIgnoreCase("true"))
				{
					m_bOnDemand = true;
				}
			}
			else if (strAttrName.equals(OD_DEFCDOATTR))
			{
				if (strAttrValue !=null && strAttrValue.length()>0)
				{
					m_strODDefCDOAttr = strAttrValue;
				}
			}
			else if (strAttrName.equals(OD_FIELDS))
			{
				if (strAttrValue !=null && strAttrValue.length()>0)
				{
					m_strODFields = strAttrValue;
				}
			}
			else if(strAttrName.equals("ref_id"))
			{
				if (strAttrValue !=null && strAttrValue.length()>0)
				{
					m_strRefId = strAttrValue;
				}
			}
			else if (strAttrName.equals("dbField"))
			{
				m_strDBField = strAttrValue;
			}
			else if (strAttrName.equalsIgnoreCase("loadBeanAttribute"))
			{
				m_strLBAttr = strAttrValue;
			}
			else if(strAttrName.equals("beanProp"))
			{
				m_strBeanProp = strAttrValue;
			}			
		}

		// validate the attributes required for a ChoiceList object
		if (m_strName == null || m_strName.length() == 0)	
		{
			throw new Exception("CDOUserChoiceList: 'name' is a required attribute.");
		}
		else if ((m_strChoiceListName == null || m_strChoiceListName.length() ==0) &&
					(m_strRefId == null || m_strRefId.length()==0))
		{
			throw new Exception("CDOUserChoiceList: 'choiceListName or ref_id' is a required attribute. It is case sensitive.");
		}
		else if ((m_strLBAttr != null && m_strLBAttr.length() > 0) && 
				 (m_strDBField == null || m_strDBField.length() == 0))
		{
			throw new Exception("CDOUserChoiceList: The dbField must be defined along with loadBeanAttribute.");			
		}
		
		// Later passes with setODFirstTime(false) keep the DefCdoInfo built on the first pass.
		if (m_bOnDemand && m_bODFirstTime)
		{
			m_defCdoInfo = new DefCdoInfo(node);
		}	
	}	
	public void setRefId(String strRefId)
	{
		m_strRefId = strRefId;
	}	
	
	/**
	 * Field names of the hgbst_elm rows. createCdo uses them as the keys of the cdo fields, and
	 * DefColProcessor uses them to read the value, title and state.
	 */
	protected void setDBInfo() throws Exception
	{	
		m_nDBTypeNum = 1;
		m_strDBType = "hgbst_elm";
		m_strValueDBField = "objid";
		m_strRefIdDBField = "ref_id";
		m_strTitleDBField = "title";
		m_strStateDBField = "state";
		m_strDescDBField = null;
		m_strRankDBField = "rank";
	}
	
	/**
	 * Builds one top-level column per distinct list name found in flex_defn. A lookup that throws
	 * or returns no items adds nothing and does not stop the loop; the result can be an empty
	 * vector.
	 */
	protected Vector generateDBXMLList()
	{
		DdDataDict dict = getDataDict();
		Vector parentList = new Vector();
		
		Vector nameList = extractChoiceListName();
		if (nameList != null && nameList.size() >0)
		{
			String strName = null;
			for (int i=0; i < nameList.size(); i++)
			{
				strName = (String) nameList.get(i);
				//Must have valid clname to procees
				if (strName != null && strName.length() > 0)
				{
					Vector vec = null;
					ChoiceList clObj = null;
					try
					{
						clObj = dict.getUserChoiceListByName(strName, 0);
						if (clObj != null)
						{
							vec = createClientCacheList(strName, clObj);
							clObj.release();
						}						
					}
					catch (Exception ex)
					{
						
					}
					
					if (vec != null && vec.size() >0)
					{
						parentList.addAll(vec);
					}
				}
			}
		}
		
		if (dict != null)
		{
			dict.release();
		}
		
		return parentList;
	}	
	
	/**
	 * Returns a one-row column named m_strName + "_Inactive" only when the field is a foreign-key
	 * choice whose current choice is in the Default state; otherwise it returns null. Failures are
	 * rethrown with the message only.
	 */
	protected Vector getInActiveItemFromLB() throws Exception
	{
		String strState = null;
		Field field = null;
		Vector vec = null;
		Choice choice = null;
		Generic baseBO = (Generic) getObjectFromLB(m_strLBAttr);
		
		if (baseBO == null)
		{
			return vec;		
		}	
		field = baseBO.getFields().getItem(m_strDBField);
		
		try
		{
			if (field != null && field.isChoice() && field.isForeignKey())
			{
				choice = field.getChoice();
				if (choice != null)
				{				
					strState = (String)choice.getState();
					if (strState.equals("Default"))
					{
						CdoCol col = new CdoCol(m_strName+"_Inactive");
						createCdo(col, choice);
						vec =new Vector();
						vec.add(col);
					}
				}
			}
		}
		catch (Exception ex)
		{
			Trace.debug(m_TraceComp, "Error in retrieving this choice field '"+
					m_strDBField+"' from loadBean: "+m_strLBAttr);
			throw new Exception(ex.getMessage());
		}		
		return vec;	
	}
	
	/**
	 * Adds one row with five fields keyed by the setDBInfo names; the rank is stored as a decimal
	 * string, e.g. 3 becomes "3".
	 */
	protected void createCdo(CdoCol col, Choice choice)
	{
		//Construct the cdo
		String strTitle = choice.getTitle();
		String strId = choice.getId();
		String strState = (String) choice.getState();
		int nRank = choice.getRank();
		String strRank = Integer.toString(nRank);
		String strRefId = choice.getRefId();		
		
		Cdo cdo = (Cdo)col.addNew();
		cdo.addField(m_strValueDBField, strId);
		cdo.addField(m_strTitleDBField, strTitle);
		cdo.addField(m_strStateDBField, strState);
		cdo.addField(m_strRankDBField, strRank);	
		cdo.addField(m_strRefIdDBField, strRefId);	
		cdo.disableFieldAttribute("D");	
	}		
	
	/**
	 * The HashMap removes duplicate valid_values, so the returned names follow hash iteration
	 * order, not query order. Returns null when there are no rows or only empty values.
	 */
	private Vector extractChoiceListName()
	{
		HashMap ht = null;
		
		Generic FADefBo = (Generic) m_clfyForm.createGenericBO("flex_defn");
		
		if (FADefBo != null)
		{
			FADefBo.setDataFields("valid_values");
			FADefBo.setFilter("attribute_datatype=7");
			FADefBo.query();
			
			int nCount = FADefBo.getCount();
			if (nCount >0)
			{
				ht = new HashMap();
				FADefBo.moveFirst();
				String strValidVal = null;
				while (!FADefBo.getEOF())
				{
					// Only non-empty values are kept as names.
					strValidVal = FADefBo.getFields().getItem("valid_values").toString();
					if (strValidVal != null && strValidVal.length() >0)
					{
						ht.put(strValidVal, "");
					}
					FADefBo.moveNext();
				}				
			}
			FADefBo.release();
		}
		
		if (ht != null && ht.size() > 0) 
		{
			Vector vec = new Vector();
			Iterator itr = ht.keySet().iterator();
			while (itr.hasNext())
			{
				vec.add(itr.next()); 
			}
			return vec;
		}
		
		return null;
	}	
	
	/**
	 * An empty list returns null before the counter moves, so numbering skips no suffix.
	 * Client-cache mode converts only the top level and leaves the list unreleased for the caller.
	 */
	private Vector createClientCacheList(String strCLName, ChoiceList clObj)
	{
		int nItems= clObj.getCount();
		if (nItems <= 0)
		{
			return null;
		}
		
		String strCdoColName = FA_STR+ m_nColCnt++;
		UserChoiceList2CdoCol col = new UserChoiceList2CdoCol();
		col.setClientCache(true);
		col.convert(strCdoColName, clObj);
		
		Vector vec = col.getColObjList();
		
		//Add attribute "clName"
		setCustomAttr(vec, CDOCOL_CLNAME_ATTR, strCLName);
		
		return vec;
	}
	
	/**
	 * A negative hash has '-' replaced with '_' so the result is safe inside a column name, e.g.
	 * -123 becomes "_123".
	 */
	private static String getCLMappedName(String strChoiceListName)
	{
		if (strChoiceListName == null || strChoiceListName.length() == 0)
		{
			return "";
		}
		String str = (new Integer(strChoiceListName.hashCode())).toString();
		if (str.indexOf("-") >-1)
		{
			str = str.replace('-', '_');
		}
		return str;
	}	
	
	/*********************Handling onDemand*********************/
	
	private Vector getSelectedDefaultLists() throws Exception
	{		
		Vector vec = getCachedEntry();
		if (m_bOnDemand)
		{
			if (vec != null && vec.size() >1)
			{
				DefColProcessor selCol = new DefColProcessor(vec);
				selCol.setNextCdoColName(m_strODNextCdoColName);
				return selCol.getSelectedList();
			}			
		}	
		return vec;		
	}

	/***********************DefColProcessor Class********************/
	class DefColProcessor
	{
		private Vector m_ColList = null;
		private String m_strNextColName = null;
		public DefColProcessor(Vector vec)
		{
			m_ColList = vec;
		}
		
		public void setNextCdoColName(String strNextColName)
		{
			m_strNextColName = strNextColName;
		}
		
		/**
		 * Starts at level 0 only on the first pass when default values resolve; otherwise it uses
		 * -1, which turns off value matching at every level.
		 */
		public Vector getSelectedList()
		{
			Vector vec = new Vector();
			
			if (m_ColList != null)
			{
				int num = m_ColList.size();					
				CdoCol col = null;
				if (m_strNextColName !=null && m_strNextColName.length()>0)
				{
					col = getNextColList(m_strNextColName);
				}
				else
				{
					col = (CdoCol) m_ColList.get(0); //Start from first
				}
				vec.add(col);
				
				//If it is already first level cdo col. no need to process.
				if (m_bFirstLevel)
				{
					return vec;
				}
				
				if (m_bODFirstTime && m_defCdoInfo != null && m_defCdoInfo.hasDefFields())
				{
					getSelectedColList(col, vec, 0);
				}
				else
				{
					getSelectedColList(col, vec, -1);
				}
			}
			
			return vec;
		}
		
		/**
		 * At each level the child is chosen by a chain of fallbacks: a row whose value field (or
		 * title) equals the level's default value, then a row in the Default state, then the first
		 * row. The child column is named column name + "_" + that row's value field, e.g. "prio"
		 * with objid 5 gives "prio_5". The method recurses until no child column exists.
		 */
		private void getSelectedColList(CdoCol col, Vector selColList, int nLevel)
		{			
			CdoCol myCol = col;
			CdoCol nextCol = null;
			String strColName = null;
			boolean bFound = false;
			int nNextLevel = nLevel;
			int num = myCol.getCdoCount(); 				
			
			if (nNextLevel > -1)
			{
				// A level beyond the configured defaults returns null, so that level falls back to
				// state matching.
				String strDefVal = m_defCdoInfo.getCdoFieldVal(nLevel);
				if (strDefVal != null && strDefVal.length() >0)
				{
					String strColValueField = m_defCdoInfo.getColValueField();
					if (strColValueField == null || strColValueField.length() ==0)
					{
						strColValueField = m_strTitleDBField; //Use default field Title
					}
					for (int i=0; i < num; i++)
					{
						CdoBase cdo= myCol.getCdoAt(i);
						
						//search for the same level default value
						String strTitle = cdo.getFieldValue(strColValueField);
						if (strTitle.equals(strDefVal))
						{
							String strVal = cdo.getFieldValue(m_strValueDBField);
							strColName = myCol.getName() + "_" + strVal;
							nextCol = getNextColList(strColName);
							
							if (nextCol != null)
							{
								Trace.debug(m_TraceComp, "selected col found for "+strColName+
										" for level: " + (nNextLevel+1));
								selColList.add(nextCol);
								bFound = true;
								break;
							}			
						}
					}
				}
				// The level goes up whether or not a match was found, so the next call reads the
				// next configured default.
				nNextLevel++;
			}			

			// This branch runs when value matching was skipped (level -1) or found no child
			// column.
			if (nNextLevel == -1 || nextCol == null)
			{
				for (int i=0; i < num; i++)
				{
					CdoBase cdo= myCol.getCdoAt(i);
					
					//Search for the row in default state
					String strState = cdo.getFieldValue(m_strStateDBField);	
					if (strState.equals(DEFAULT_STR))
					{
						String strVal = cdo.getFieldValue(m_strValueDBField);
						strColName = myCol.getName() + "_" + strVal;
						nextCol = getNextColList(strColName);
						
						if (nextCol != null)
						{
							Trace.debug(m_TraceComp, "default col found for "+strColName+
									" for level: " + nNextLevel);							
							selColList.add(nextCol);
							bFound = true;
							break;
						}							
					}	
				}
			}
			
			// The first row is used only when no earlier strategy found a child column and the
			// column has at least one row.
			if (!bFound && num > 0)
			{
				//Get the first row as default
				CdoBase cdo =  myCol.getCdoAt(0);
				strColName = myCol.getName() + "_" +
					cdo.getFieldValue(m_strValueDBField);
						
				nextCol = getNextColList(strColName);				
				if (nextCol != null)
				{
					Trace.debug(m_TraceComp, "Get first row as default for "+strColName+
							" for level: " + nNextLevel);
					selColList.add(nextCol);					
				}					
			}
			if (nextCol != null)
			{
				getSelectedColList(nextCol, selColList, nNextLevel);
			}
			Trace.debug(m_TraceComp, "Select col for "+strColName+": "+selColList.size());		
		}
		
		/**
		 * Linear search by exact name; returns null when absent.
		 */
		private CdoCol getNextColList(String strCdoColName)
		{
			int num = m_ColList.size();
			for (int i=0; i < num; i++)
			{
				CdoCol col = (CdoCol) m_ColList.get(i);
				
				if (col.getName().equals(strCdoColName))
				{
					return col;
				}
			}
			return null;
		}		
	}
	
	/**
	 * Flattens a choice list tree breadth-first. Each non-empty list becomes a column, and each
	 * choice's child list is queued with the name parent + "_" + id for a later pass.
	 */
	class UserChoiceList2CdoCol
	{
		//Vector - CDOCol object list
		private Vector m_ColList = null; 
		private List m_ChildColNameList = null;
		private List m_ChildColObjList = null;
		
		protected boolean m_bClientCachedList = false; 
		
		public UserChoiceList2CdoCol()
		{
		}

		public void convert(String strCdoColName, ChoiceList obj)
		{
			process(strCdoColName, obj);
		}

		public Vector getColObjList()
		{
			return m_ColList;
		}
		
		public void setClientCache(boolean bClientCache)
		{
			m_bClientCachedList = bClientCache;
		}		
		
		/**
		 * The two child lists are used as parallel FIFO queues of name and list; they are reset on
		 * each call, but m_ColList keeps growing if convert is called again.
		 */
		private void process(String strCdoColName, ChoiceList choiceList)
		{
			if (m_ColList == null)
			{
				m_ColList = new Vector();
			}

			ChoiceList myCLObj = choiceList;
			String strColName = strCdoColName;		
			boolean bFirstTime = true;
		
			m_ChildColNameList = new ArrayList();
			m_ChildColObjList = new ArrayList();
		
			CdoCol col = null;
			Cdo myTempCdo = null;
		
			do
			{
				if (!bFirstTime)
				{
					strColName = (String) m_ChildColNameList.remove(0);
					myCLObj = (ChoiceList) m_ChildColObjList.remove(0);
				}
				else
				{
					bFirstTime = false;
				}

				int nItems= (myCLObj != null) ? myCLObj.getCount() : 0;
			
				if (nItems <= 0)
				{
					if (myCLObj != null)
					{
						myCLObj.release();
					}
					// continue in a do-while jumps to the loop condition, so an empty root with
					// nothing queued ends with an empty vector.
					continue; //Go next object
				}
			
				col = new CdoCol(strColName);
				m_ColList.add(col);
				col.setDbObjectName(m_strDBType);
			
				Choice choice = null;
				// Items are indexed from 1 to nItems inclusive.
				for (int i = 1; i <= nItems; i++)
				{
					choice = myCLObj.getItem(i);	
					createUserCdo(col, choice);
					choice.release();
				}
				
				if (m_bClientCachedList)
				{
					// Client-cache mode stops after the first column and does not release the
					// list.
					return;
				}
				else if (myCLObj != null)
				{
					myCLObj.release();
				}					
			}while (m_ChildColNameList.size() >0);			
	   	}
	
		private void createUserCdo(CdoCol col, Choice choice)
		{		
			createCdo(col, choice);
			
			// In client-cache mode no child lists are queued, so only one level is produced.
			if (m_bClientCachedList)
			{
				return;
			}
		
			ChoiceList childChoiceList = choice.getChildChoiceList(0);
			
			if (childChoiceList != null)
			{
				String strId = choice.getId(); 
				String strName = col.getName()+ "_" + strId; 				
				
				//Add the name
				m_ChildColNameList.add(strName);
				m_ChildColObjList.add(childChoiceList);
			}
		}		
	}	
		
	/*************************DefCdoInfo Class*************************/
	class DefCdoInfo
	{
		private ArrayList m_cdoNameList = null;
		private ArrayList m_cdoFieldList = null;
		private ArrayList m_defValList = null;
		private String m_colInfoField = null;
		private String m_colInfoValueField = null;
		
		public DefCdoInfo(Node node)
		{
			if (node == null)
			{
				return;
			}
			NodeList cdoInfoList = node.getChildNodes();
			int len = cdoInfoList.getLength();
			for (int i=0; i<len; i++)
			{
				Node item = cdoInfoList.item(i);
				if (item != null && item.getNodeType() == Node.ELEMENT_NODE)
				{
					String strNodeName = item.getNodeName();
					if (strNodeName.equals("CdoColInfo"))
					{
						//Get field
						NamedNodeMap attrs = item.getAttributes();
						Node att = attrs.getNamedItem("valueField");
						if (att != null)
						{
							m_colInfoValueField = att.getNodeValue();
						}												
					}
					else if (strNodeName.equals("CdoInfoList"))
					{
						processDefCdoFields(item);						
					}
				}	
			}			
		}
		
		/**
		 * Entries are stored in parallel lists, so index i holds the CDO and field for level i.
		 */
		private void processDefCdoFields(Node node)
		{
			NodeList cdoInfoList = node.getChildNodes();
			int len = cdoInfoList.getLength();			
			
			for (int i=0; i<len; i++)
			{
				Node cdoNode = cdoInfoList.item(i);
				if (cdoNode == null || cdoNode.getNodeType() != Node.ELEMENT_NODE)
				{
					continue;
				}
				
				if (m_cdoNameList == null)
				{
					m_cdoNameList = new ArrayList();
					m_cdoFieldList = new ArrayList();
				}
				
				//Process Cdo and its field
				NamedNodeMap attrs = cdoNode.getAttributes();
				m_cdoNameList.add(attrs.getNamedItem("name").getNodeValue());
				m_cdoFieldList.add(attrs.getNamedItem("field").getNodeValue());				
			}
		}
		/**
		 * Adds one value per entry, and "" when the CDO or a name or field is missing, so indexes
		 * stay aligned with levels; an empty string later skips value matching at that level.
		 */
		private void getDefFields()
		{
			if (m_cdoNameList == null)
			{
				return;
			}
			
			boolean bRet = false;
			
			int len = m_cdoNameList.size();
			if (len > 0)
			{
				SerializerSpec ser = (SerializerSpec)getSerializerSpec();				
				if (m_defValList == null)
				{
					m_defValList =  new ArrayList();
				}				
				
				for (int i=0; i<len; i++)
				{
					String cdoName = (String)m_cdoNameList.get(i);
					String cdoField = (String)m_cdoFieldList.get(i);
					String strVal = "";
					
					if ( cdoName!=null && cdoName.length() > 0 && 
						 cdoField!=null && cdoField.length() > 0 )
					{
						Object cdoObj = ser.getObjectInstance(cdoName);
						if (cdoObj != null)
						{
							Cdo cdo = (Cdo)cdoObj;
							strVal = cdo.getFieldStringValue(cdoField);	
						}						
					}
					m_defValList.add(strVal);
				}				
			}
		}
		
		/**
		 * Resolves values lazily on the first call; once m_defValList exists it is not recomputed.
		 */
		protected boolean hasDefFields()
		{
			boolean bRet = false;
			
			if (m_defValList != null)
			 {
				bRet = (m_defValList.size() > 0);
			}
			else
			{
				getDefFields();
				bRet = (m_defValList != null && m_defValList.size() > 0);
			}
			return bRet;
		}
		
		/**
		 * Returns null when nothing was resolved or the level is out of range.
		 */
		protected String getCdoFieldVal(int nLevel)
		{
			if (m_defValList == null)
			{
				return null;
			}
			
			if (nLevel > -1 && nLevel < m_defValList.size())
			{
				return (String) m_defValList.get(nLevel);
			}
			return null;
		}
		
		protected String getColValueField()
		{
			return m_colInfoValueField;
		}		
	}	

}
