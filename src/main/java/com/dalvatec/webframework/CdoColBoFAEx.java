/*
 * Exposes the flex fields of a cbo Base object as a Cdo collection with one row per field. The
 * constructor calls init() to collect the fields that match the status filter into m_faFld. It
 * then builds one CdoBoFAEx row over a fixed list of column names and fills in a choice-list name
 * per row. getCdoAt and getCdoSerializableAt point that single row object at the requested field
 * and return it, so each call changes the object that earlier callers got back. Several
 * data-related overrides here are empty or return null.
 */
package com.dalvatec.webframework;

import com.dalvatec.cbo.Base;
import com.dalvatec.cbo.ChoiceList;
import com.dalvatec.cbo.DdDataDict;
import com.dalvatec.cbo.Field;
import com.dalvatec.cbo.Fields;
import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.Session;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is used for FA.
 */

public class CdoColBoFAEx extends CdoCol{
	private CdoBoFAEx m_bofa = null;
	private Base m_bo = null;
	private String m_name = null;		//CDO name(cb bo name like offering)
	private Vector m_fieldNames = null;
	private ArrayList m_faFld = new ArrayList();
	/**
	 * Status filter read by init(): active, enabled, instantiated or all; any other value selects
	 * no fields. It stays enabled when the constructor gets null or an empty string.
	 */
	private String m_faStatus = "enabled";
	private Hashtable m_faAttributes = new Hashtable(4);
	/**
	 * Indexed in step with m_faFld. It stays null when no String field has valid values, and slots
	 * for the other fields stay null.
	 */
	private String[] m_choiceList = null;
	protected String m_parentName = null;

	public CdoColBoFAEx(String name, Base bo, String status, String dbobj, String parentName) {
		super(name);
		m_name = name;
		m_bo = bo;
		if(status != null && !status.equals("")){
			m_faStatus = status;
		}
		m_fieldNames = new Vector();
		m_fieldNames.add("attribute_name");
		m_fieldNames.add("attribute_value");
		m_fieldNames.add("valid_values");
		m_fieldNames.add("label");
		m_fieldNames.add("description");
		m_fieldNames.add("flags");
		m_fieldNames.add("is_required");
		m_fieldNames.add("active");
		m_fieldNames.add("instantiated");
		m_fieldNames.add("display_name");
		m_fieldNames.add("value");
		m_fieldNames.add("default_value");
		// init() must run before the row object and choice lists are built, because
		// setupChoiceList reads m_faFld and init reads the m_faStatus set above.
		init();
		super.setDbObjectName(dbobj);
		// One CdoBoFAEx serves every row; its name is the collection name with an underscore
		// appended.
		m_bofa = new CdoBoFAEx(name+"_",m_fieldNames);
		m_bofa.setDdTable(m_bo.getDdTable());
		Session objSession = m_bo.getSession();
		m_bofa.setSession(objSession);
		m_parentName = parentName;
		setupChoiceList();
	}
	/**
	 * Same setup as the constructor above. When isUIFReq is true it adds the data_type and
	 * comboListTdm columns and builds choice lists with setupChoiceListForUIF; when it is false no
	 * choice lists are built at all.
	 */
	public CdoColBoFAEx(String name, Base bo, String status, String dbobj, String parentName, boolean isUIFReq) {
		super(name);
		m_name = name;
		m_bo = bo;
		if(status != null && !status.equals("")){
			m_faStatus = status;
		}
		m_fieldNames = new Vector();
		m_fieldNames.add("attribute_name");
		m_fieldNames.add("attribute_value");
		m_fieldNames.add("valid_values");
		m_fieldNames.add("label");
		m_fieldNames.add("description");
		m_fieldNames.add("flags");
		m_fieldNames.add("is_required");
		m_fieldNames.add("active");
		m_fieldNames.add("instantiated");
		m_fieldNames.add("display_name");
		m_fieldNames.add("value");
		m_fieldNames.add("default_value");
		if(isUIFReq){
			m_fieldNames.add("data_type");
			m_fieldNames.add("comboListTdm");
		}
		init();
		super.setDbObjectName(dbobj);
		m_bofa = new CdoBoFAEx(name+"_",m_fieldNames);
		m_bofa.setDdTable(m_bo.getDdTable());
		Session objSession = m_bo.getSession();
		m_bofa.setSession(objSession);
		m_parentName = parentName;
		if(isUIFReq) {
			setupChoiceListForUIF();
		}
	}

	/**
	 * creates an array of a specific types of fields according to status. 
	 */

	public void init(){
		// Walks the flex field enumeration and appends to m_faFld without clearing it, so a second
		// call adds the matching fields again.
		Fields flds = (Fields)m_bo.getFlexFields();
		Field fld = null;
		while(flds.hasMoreElements()){
			fld = (Field)flds.nextElement();
			if (fld != null){
				if (m_faStatus.equals("active")){
					if (fld.isActive()){
						m_faFld.add(fld);
					}
				}
				else if(m_faStatus.equals("enabled")){
					// Under enabled, a field is skipped only when it is both inactive and empty;
					// for example, an inactive field that holds a value is kept.
					if (!fld.isActive() && fld.isEmpty())
						continue;
					else{
						m_faFld.add(fld);
					}
				}
				else if(m_faStatus.equals("instantiated")){
					if (!fld.isEmpty()){
						m_faFld.add(fld);
					}
				}
				else if(m_faStatus.equals("all")){
					m_faFld.add(fld);
				}
			}
		}
	}

	/**
	 * Reset Parent Name.
	 * @param cdoName	cdo name
	 */
	public void setParentName(String cdoName){
		m_parentName = cdoName;
	}

	/**
	 * setup choicelist
	 */
	protected void setupChoiceList(){
		// The array is allocated at the first match, with one slot per selected field, so slot i
		// lines up with getCdoAt(i).
		int fldSize = m_faFld.size();
		for (int i =0;i<fldSize;i++){
			Field fld = (Field)m_faFld.get(i);
			String val = fld.getValidValues();
			if( val != null && !val.equals("")){
				String dataType = (String)LoadBean2XMLBase.getDataTypeById(fld.getType());
				if(dataType.equals("String")){
					if(m_choiceList == null ){
						m_choiceList = new String[fldSize];
					}
					m_choiceList[i] = val;
				}	
			}
		}	
	}

	/**
	 * setup choicelist
	 */
	protected void setupChoiceListForUIF() {
		int fldSize = m_faFld.size();
		for (int i =0;i<fldSize;i++){
			Field fld = (Field)m_faFld.get(i);
			String val = fld.getValidValues();
			if( val != null && !val.equals("")){
				String dataType = (String)LoadBean2XMLBase.getDataTypeById(fld.getType());
				if(dataType.equals("String")){
					if(m_choiceList == null ){
						m_choiceList = new String[fldSize];
					}
					// When multi-language is enabled the valid-values name is kept as is;
					// otherwise it is replaced by the choice list's reference id.
					if(m_bo.getSession().isMLEnabled()) {
						m_choiceList[i] = val;	
					}else {
						String refid = getREFID(val);
						m_choiceList[i] = refid;
					}															
				}	
			}
		}			
	}

	/**
	 * Looks the name up through a data dictionary object and returns the list's ref id. It returns
	 * an empty string when no list is found and the input name when the lookup throws. The finally
	 * block releases both the list and the dictionary.
	 */
	protected String getREFID(String val) {
		DdDataDict ddDataDict = (DdDataDict) m_bo.getSession().createObj("Clarify.DdDataDict");
		ChoiceList choiceList = null;
		String refid = "";
		try {
			choiceList = ddDataDict.getUserChoiceListByName(val);
			if(choiceList != null) {
				refid = choiceList.getRefId();
			}
		}catch(Exception e) {
			choiceList = null;	
			refid = val;
		}finally {
			if(choiceList != null) {
				choiceList.release();
			}
			ddDataDict.release();
		}
		return refid; 
	}

	/**
	 * get CdoBoFAEx at specific index.
	 * @param i index
	 * @return	CdoBoFAEx at index 
	 */
	public CdoBase getCdoAt(int i){
		// Points the shared row at field i and sets its choice list when any exist; an index
		// outside m_faFld throws IndexOutOfBoundsException.
		Field fld = (Field)m_faFld.get(i);
		m_bofa.setObject(fld);
		if (m_choiceList != null){
			m_bofa.setChoiceList(m_choiceList[i]);
		}
		return m_bofa;
	}

	/** 
	 * Gets The Choice List Name.
	 * @return The Choice List names.
	 */
	public String[] getChoiceListName(){return m_choiceList;}



	public String getName(){return m_name;}

	public Cdo getCdoSerializableAt(int index){
		// Unlike getCdoAt, this does not set the choice list, so the row keeps whatever choice
		// list an earlier getCdoAt call left on it.
		Field fld = (Field)m_faFld.get(index);
		m_bofa.setObject(fld);
		return m_bofa;
	}

	public int getCdoCount(){
		int count = m_faFld.size();
		return count;
	}


	/**
	 * Only replaces the stored object; m_faFld, the choice lists and the row's dd table still
	 * reflect the object given to the constructor.
	 */
	public void setObject(Base o){
		m_bo = o;	
	}

	/**
	 * For this collection these overrides either do nothing or return null.
	 */
	protected void setSession(Session se){}
	protected void setForm(FormContext form){}
	public void setFieldNameList(String fldlist){}
	public StringBuffer getHeader(){ return null;}
	public String getMiscJsObj(){return null;}


	public void setGenSchema(boolean gen){
		m_bofa.setGenSchema(gen);
	}

}
