package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.CdoField;
import com.mellano.fesdk.webframework.CrmAppMode;
import com.mellano.fesdk.webframework.SDKCdo;
import com.mellano.fesdk.webframework.SDKCdoData;
import com.dalvatec.cbo.Base;
import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.DdDataDict;
import com.dalvatec.cbo.DdField;
import com.dalvatec.cbo.DdTable;
import com.dalvatec.cbo.Field;
import com.dalvatec.cbo.Fields;
import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.Session;
import com.dalvatec.xvobase.Xvo;
import com.dalvatec.xvobase.XvoHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Cdo extends SDKCdo implements CdoBo
{

	private com.dalvatec.cbo.Session m_session=null;
	private FormContext m_formContext=null;
	private String m_cdoMgrName="";
	private CdoManager m_cdoMgr=null;
	protected MarkFG m_cdoMgrMarked=null;
	protected boolean m_copy2boIgnoreError=false;
	protected boolean m_allMarked=false;
	protected Hashtable m_markedResHashTable=null;
	protected static final String preAtt="X_";
	private boolean m_isNew=false;


	protected Cdo()
	{
		m_data=new CdoData();
	}

	/**
	* This method sets CLASSIC CRM session object for Cdo
	* object.
	*
	* @param s Session Session object representing a Clarify CRM session
	*/
	public void setSession(com.dalvatec.cbo.Session s)
	{
		m_session=s;
	}

	/**
	* This method sets FormContext object for Cdo object.
	*
	* @param f FormContext FormContext object
	*/
	public void setFormContext(com.dalvatec.cbo.FormContext f)
	{
		m_formContext=f;
	}

	public Cdo(String name)
	{
		// Null or empty names throw 9112, so every named CDO has a key usable in its parent's
		// child table.
		if ((name==null) || (name.length()==0)) {throw new CdoError("The CDO name is not valid",9112);}
		m_data=new CdoData();
		m_childCdosTbl=new Hashtable();
		m_childCdoColsTbl=new Hashtable();
		m_relationFieldsTbl=new Hashtable();
		m_extraFields=new Hashtable();
		m_markedResHashTable=new Hashtable();
		m_name=name;
		m_allMarked=false;
	}

	protected Cdo(Node node)
	{
		setRoot(node);
	}

	/**
	* This method is not implemented and always returns null.
	*
	* @return String null
	*/
	public String getMiscJsObj()
	{
		return null;
	}

	/**
	* This method is for SDK internal usage.
	*/
	public void clear()
	{
		m_childCdosTbl=new Hashtable();
		m_childCdoColsTbl=new Hashtable();
		m_relationFieldsTbl=new Hashtable();
		m_extraFields=new Hashtable();
		m_markedResHashTable=new Hashtable();
		m_allMarked=false;
		HashMap fields=m_data.getFields();
		// The field map is emptied in place, so any CDO sharing this data through copyByRef loses
		// its fields too, while the other tables are replaced with new ones.
		fields.clear();
	}

	/**
	* This method checks if a CDO field is copyable or not.
	*
	* @param field CdoField CdoField object to be checked
	* @param copyType int copy types
	* @return boolean true---the field is copyable, false---the field is not copyable
	*/
	private boolean isFieldCopyable(CdoField field,int copyType)
	{
		// copy type 100 copies only dirty fields
		if (copyType==100)
		{
			// Copy type 100 copies only fields whose dirty flag is set. Every other accepted value
			// from 101 to 200 copies all fields.
			return isFieldDirty(field.getName());
		}
		else
		{
			return true;
		}
	}

	/**
	* This method checks if a CDO field is dirty or not.
	*
	* @param field CdoField Cdo field
	* @return boolean true---the field is dirty, false---the field is not dirty
	*/
	private boolean isFieldDirty(CdoField field)
	{
		String dirty=field.getAttributes().get("D").toString();
		if (dirty==null) //no dirty attribute by default
		{
			return false;
		}
		else if (dirty.endsWith("true"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	* This method copies CDO field values to a BO.
	*
	* @param baseBo com.dalvatec.cbo.Base Base object where Cdo fields are copied to
	* @param copyType int copy types from 100 to 200
	*     100 means only field values who are set with dirty flag are copied to BO
	*     other values mean all field values are copied to BO
	*/
	public void copy2BO(Base baseBo,int copyType)
	{
		// Accepted copy types are 100 to 200 inclusive. A null BO is a silent no-op, but only
		// after this range check.
		if ((copyType<100) || (copyType>200)) {throw new CdoError("Copy type "+copyType+"is not valid",300);}
		if (baseBo==null) {return;}
		String objid=null;
		// When the BO has no rows, one row is created. A non-empty objid loads that record by id.
		// A missing objid field (CdoError) or an empty objid, which is what UIF mode returns for a
		// missing field, adds a new record instead.
		if (baseBo.getCount()==0)
		{
			try
			{
				objid=(String)getFieldValue("objid");
				if ((objid!=null) && (!objid.equals(""))) {baseBo.addById(objid);}
				else {baseBo.addNew();}
			}
			catch (CdoError ex)
			{
				baseBo.addNew();
			}
		}
		String dbFieldName="";
				String[] names=getFieldNameArray();
				for (int k=0;k<names.length;k++)
				{
					String fieldName=names[k];
					Object v=getFieldHashtable().get(fieldName);
					if (v==null) {continue;}
					CdoField field=(CdoField)v;
				dbFieldName=fieldName;
				String value=(String)getFieldValue(fieldName);
				boolean dirty=isFieldCopyable(field,copyType);
				if (dirty==true) //even for null value,we still need to restore it here
				{
					try
					{
						// A null value is written as "", so a copyable field that was cleared also
						// clears the BO field. Fields the BO does not have are skipped without
						// error.
						if (value==null) {value="";}
						Field f=baseBo.getFields().findField(fieldName);
						if (f!=null) {baseBo.setValue(fieldName,value);}
					}
					catch (CboError e)
					{
						// With ignore-error off, a failed set is rethrown as Cdo2CboError carrying
						// the DB object type id and field name. Failures on objid, and on
						// foreign-key fields that are not choice fields, are still swallowed. With
						// ignore-error on, every failure is swallowed.
						if (!m_copy2boIgnoreError)
						{
							Field dbField=baseBo.getFields().getItem(dbFieldName);
							if ((!dbField.isForeignKey())||(dbField.isChoice()))
							{
								if (!dbFieldName.equals("objid"))
								{
									Cdo2CboError cdo2CboError=new Cdo2CboError(e.getSource(),e.getNumber(),e.getMessage(),e);
									cdo2CboError.setDbObjectTypeId(baseBo.getDBObjectTypeId());
									cdo2CboError.setFieldName(dbFieldName);
									throw (cdo2CboError);
								}
							}
						}
					}
				}
			}
		// Flexible attributes held in the "fa" collection are copied after the plain fields, with
		// the same copyType.
		CdoCol faCdoCol=getFACdoCol();
		if (faCdoCol!=null)
		{
			copyFA(baseBo,faCdoCol,copyType);
		}
	}

	/**
	* This method copies the dirty CDO field values to a BO.
	*
	* @param baseBo com.dalvatec.cbo.Base Base object where Cdo fields are copied to
	*/
	public void copy2BO(Base baseBo)
	{
		copy2BO(baseBo,100);
	}

	/**
	* This method is for SDK internal usage.
	*/
	private CdoCol getFACdoCol()
	{
		CdoCol faCdoCol=getCdoColByName("fa");
		return faCdoCol;
	}

	/**
	* This method is for SDK internal usage.
	*/
	private void copyFA(Base baseBo,CdoCol cdoCol,int copyType)
	{
		Fields flds=baseBo.getFlexFields();
		{
			for (int j=0;j<cdoCol.getCdoCount();j++)
			{
				Cdo cdo=(Cdo)cdoCol.getCdoAt(j);
				String faName=cdo.getFieldValue("attribute_name");
				String faValue  =cdo.getFieldValue("attribute_value");
				boolean dirty=cdo.isFieldDirty("attribute_value");
				// Flex fields are indexed from 1 to getCount inclusive. The first name match ends
				// the search, and only a dirty attribute_value is written, whatever the copy type.
				for (int k=1;k<=flds.getCount();k++)
				{
					Field fld=flds.getItem(k);
					String faFldName=fld.getName();
					if (faFldName.equals(faName))
					{
						if (dirty)
						{
							fld.setValue(faValue);
						}
						break;
					}
				}
			}
		}
	}

	/**
	* This method gets a string format of Cdo object.
	* It shows XMLdata.
	* @return java.lang.StringBuffer a string format of Cdo
	*/

	public StringBuffer toStringBuffer()
	{
		return new StringBuffer(toString());
	}

	/**
	* This method gets a string format of Cdo object.
	* It shows XML data.
	*
	* @param name java.lang.String xml tag name
	* @param fieldNameList String[] an array of cdo fields
	* @return java.lang.StringBuffer a string format of Cdo
	*/

	public StringBuffer toStringBuffer(String name,String[] fieldNameList)
	{
		StringBuffer sb=new StringBuffer();
		if (name==null) {return sb;}
		if (name.length()==0) {return sb;}
		sb.append("<"+name);
		sb.append(serializeAttributes(m_data.getAttributes()).toString());
		sb.append(serializeFields(fieldNameList));
		sb.append("</"+name+">");
		return sb;
	}

	/**
	* This method gets a string format of Cdo object.
	*
	* @param name java.lang.String xml tag name
	* @param fieldNameList String[] an array of cdo fields
	* @return java.lang.String a string format of Cdo
	*/

	private String toString(String name,String[] fieldNameList)
	{
		return toStringBuffer(name,fieldNameList).toString();
	}

	/**
	* This method serves for SDK framework, customers do not need to know.
	* @return java.lang.String
	*/
	protected String getType()
	{
		return "A";
	}

	/**
	* This method returns a vector of CDOCOL names currently exist in a specified CDO object
	*
	* @return java.util.Vector
	*/
	public Vector getCdoColNameList()
	{
		Vector v=new Vector();
		Enumeration enumr=m_childCdoColsTbl.keys();
		while (enumr.hasMoreElements()) {v.add(enumr.nextElement());}
		return v;
	}
	/**
	* This method returns a vector of CDO names currently exist in a specified CDO object
	*
	* @return java.util.Vector
	*/
	public Vector getCdoNameList()
	{
		Vector v=new Vector();
		Enumeration enumr=m_childCdosTbl.keys();
		while (enumr.hasMoreElements()) {v.add(enumr.nextElement());}
		return v;
	}
	/**
	* This method is for SDK internal usage.
	*
	* @param cdoName java.lang.String child CDO name
	* @return Cdo
	*/
	public Cdo getCdoByName(String cdoName)
	{
		return (Cdo)(getChildCdoByName(cdoName));
	}

	/**
	* This method Returns a child CDOCOL with CDOCOL name in current cdo.
	* @param cdoColName java.lang.String child CDOCOL name
	* @return CdoCol if child CDOCOL does not exist, return null
	*/
	public CdoCol getCdoColByName(String cdoColName)
	{
		return (CdoCol)getChildCdoColByName(cdoColName);
	}

	/**
	* Check if the DB object name associated to this CDO object is a database view or not
	*
	* @return boolean returns true if it is a view,otherwise it returns false
	*/
	private boolean isCdoView(DdDataDict objDataDict)
	{
		String dbObject=getDbObjectName();
		DdTable ddTable=objDataDict.getTableByName(dbObject);
		return (ddTable.isView());
	}

	/**
	* This method populates CDO object from CBO.
	*
	* @param bo com.dalvatec.cbo.Base BO where CDO values are populated from
	*/
	public void copyFromBO(Base bo)
	{
		String cdoDbObjectName=getDbObjectName();
		if ((cdoDbObjectName==null) || (cdoDbObjectName.equals(""))) {return;}
		Session session=bo.getFormContext().getSession();
		// The data dictionary created here is released on every return path below, so any new
		// return must release it too.
		DdDataDict objDataDict=(DdDataDict)session.createObj("Clarify.DdDataDict");
		DdTable objObject=bo.getDdTable();
		String dbObject=bo.getDdTable().getName();
		// When the BO and the CDO use the same table or view, every BO field is copied by name,
		// and fields the CDO lacks are added.
		if (dbObject.equals(cdoDbObjectName)) // both are same view or tbl
		{
			Fields fs=bo.getFields();
			bo.getDataFields();
			Enumeration enumr=fs.elements();
			while (enumr.hasMoreElements())
			{
				Field f=(Field)(enumr.nextElement());
				String fname=f.getName();

				String value=null;
					value=getStringValueFromBoField(f,session);
				if (containsField(fname)) {setFieldValue(fname,value);}
				else {addField(fname,value);}
			}
			if (objDataDict!=null)
			{
				objDataDict.release();
				objDataDict=null;
			}
			return;
		}
		// A BO view feeds a CDO table through origin fields. A BO table feeds a CDO view the same
		// way in reverse. View-to-view copying does nothing, and table-to-table copying between
		// different tables copies nothing.
		if (objObject.isView())
		{
			if (!isCdoView(objDataDict))
			{
				copyBOView2CdoTbl(bo,objDataDict,cdoDbObjectName,session);
			}
			else
			{
				copyBOView2CdoView(bo,objDataDict,cdoDbObjectName,session);
			}
			if (objDataDict!=null) {objDataDict.release();objDataDict=null;}
			return;
		}
		else
		{
			if (isCdoView(objDataDict))
			{
				copyBOTbl2CdoView(bo,objDataDict,cdoDbObjectName,session);
			}
			if (objDataDict!=null) {objDataDict.release();objDataDict=null;}
			return;
		}
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param f com.dalvatec.cbo.Field Field where value gets from
	* @param session com.dalvatec.cbo.Session session object
	* @return java.lang.String value as a string format
	*/
	private String getStringValueFromBoField(Field f,Session session)
	{
		String value="";
		Object o=f.getValue();
		int nDBType=f.getDdField().getCBOType();

    // foreign keys are returned as their raw value
    if (f.isForeignKey()) {
      return o.toString();
    }

		switch (nDBType)
		{
			case 2:
				value = session.htmlEncode( session.toString(o,2) );
				break;
			case 3:
				value = session.htmlEncode( session.toString(o,3) );
				break;
			case 4:
				value = session.htmlEncode( session.toString(o,4) );
				break;
			case 5:
				value = session.htmlEncode(o.toString());
				break;
			case 6:	// Date/time
				value = session.toDateString( (Calendar)o);
				break;
			case 7:
				value = session.htmlEncode( session.toString(o,7) );
			break;
			case 8:
				value = session.htmlEncode( session.toString(o,8) );
				break;
			default:
				break;
		}
		return value;
	}

	/**
	* This method is for SDK internal usage.
	*/
	private void copyBOView2CdoTbl(Base bo, com.dalvatec.cbo.DdDataDict dict, String cdoDbObjectName, com.dalvatec.cbo.Session session)
	{
		// Map At View Field Level to Table Field Level
		bo.getFields();
		DdTable ddtable = bo.getDdTable();

		DdField ddfield = null;
		int fldcount = ddtable.getFieldCount() ;
		for (int i = 0 ; i < fldcount; i++ )
		{
			ddfield = ddtable.getFieldByIndex(i);
			if (!ddfield.isTranslatable())
			{ // the following is only for non translatable fields
				String tableName = ddfield.getOriginTable().getName() ;
				// Only non-translatable view fields whose origin table is the CDO's table are
				// copied. Choice fields are read from the BO under their logical name and stored
				// under the origin table field name.
				if (tableName.equals(cdoDbObjectName))
				{
					String tableFieldName = ddfield.getOriginField().getName();
					String viewFieldName = ddfield.getName();
					if (ddfield.isChoice())
					{
						viewFieldName = ddfield.getLogicalName();
					}
					String value=getStringValueFromBoField(bo.getFields().getItem(viewFieldName),session);
					if (containsField(tableFieldName)) {setFieldValue(tableFieldName,value);}
					else {addField(tableFieldName,value);}
				}
			}
		}
	}

	/**
	* This method is for SDK internal usage.
	*/
	private void copyBOTbl2CdoView(Base bo, com.dalvatec.cbo.DdDataDict dict, String cdoDbObjectName, com.dalvatec.cbo.Session session)
	{
		Vector names=getFieldNameList();
		String boTablename=bo.getDdTable().getName();
		int count=names.size();
		DdTable ddtable = dict.getTableByName(cdoDbObjectName);
		DdField ddfield = null;
		int fldcount = ddtable.getFieldCount() ;
		for (int i = 0 ; i < fldcount; i++ )
		{
			ddfield = ddtable.getFieldByIndex(i);
			if (!ddfield.isTranslatable())
			{ // the following is only for non translatable fields
				String tableName = ddfield.getOriginTable().getName() ;
				if (tableName.equals(boTablename))
				{
					String tableFieldName = ddfield.getOriginField().getName();
					String viewFieldName = ddfield.getName();
					if (ddfield.isChoice())
					{
						viewFieldName = ddfield.getLogicalName();
					}
					// Copy values from TABLE NAME to View Name
					String value=getStringValueFromBoField(bo.getFields().getItem(tableFieldName),session);
					if (containsField(viewFieldName)) {setFieldValue(viewFieldName,value);}
					else {addField(viewFieldName,value);}
				}
			}
		}
	}

	/**
	* This method is for SDK internal usage; copying a BO view to a CDO view is not supported.
	*/
	private void copyBOView2CdoView(Base bo, com.dalvatec.cbo.DdDataDict dict, String cdoDbObjectName, com.dalvatec.cbo.Session session)
	{
	}



	/**
	* This method returns an array of 0-based CDO child CDO objects where the array elements match the values of the specified RelFields field of the current CDO object.
	*
	* @param relationName java.lang.String the relationName is really the field name
	* @return Cdo[] an array of CDO objects or null if this CDO has no CdoManager
	*/
	public Cdo[] getRelatedItems(String relationName)
	{
		CdoManager cdoManager=getCdoManager();
		if (cdoManager==null) {return null;}
		return getRelatedItems(relationName,cdoManager);
	}

	/**
	* This method returns an array of 0-based CDO child CDO objects where the array elements match the values of the specified RelFields field of the current CDO object.
	*
	* @param relationName java.lang.String the relationName is really the field name
	* @param cdoManager CdoManager CdoManager object that contains hierarchy information
	* @return Cdo[]  an array of CDO objects or null if no related items can be found
	*/
	public Cdo[] getRelatedItems(String relationName,CdoManager cdoManager)
	{
		if (cdoManager==null) {return null;}
		if ((relationName==null) || (relationName.equals(""))) {return null;}
		ArrayList v=(ArrayList)getRelFieldHashtable().get(relationName);

		if ((v==null) || (v.size()==0)) {return null;}

		Cdo[] relateItems=null;
		// Only the first entry's attributes decide the lookup. A cdoName attribute yields a
		// one-element array from the manager, and otherwise a cdoColName attribute matches the
		// entries by uid. If neither attribute is present, the result is null.
		CdoField field=(CdoField)v.get(0);
		String cdoName=(String)field.getAttributes().get("cdoName");
		if (cdoName!=null)
		{
			// An empty cdoName or cdoColName returns null rather than an empty array.
			if (cdoName.length()==0) {return null;}
			relateItems=new Cdo[1];
			relateItems[0]=cdoManager.getCdoByName(cdoName);
			return relateItems;
		}
		String cdoColName=(String)field.getAttributes().get("cdoColName");
		if (cdoColName!=null)
		{
			if (cdoColName.length()==0) {return null;}

			Hashtable cdoList=new Hashtable();
			CdoCol cdoCol=cdoManager.getCdoColByName(cdoColName);
			if (cdoCol==null) {return null;}

			int cdoCount=cdoCol.getCdoCount();
			for (int i=0;i<cdoCount;i++)
			{
				Cdo o=cdoCol.get(i);
				// Rows are indexed by their uid attribute. With duplicate uids the later row wins.
				String id=(String)o.getAttributes().get("uid");
				cdoList.put(id,o);
			}
			int nlen=v.size();
			relateItems=new Cdo[nlen];
			for (int j=0;j<nlen;j++)
			{
				CdoField fld=(CdoField)v.get(j);
				String uid=(String)fld.getAttributes().get("uid");
				// An entry whose uid matches no row leaves a null element, so the array length
				// always equals the number of relation entries.
				relateItems[j]=(Cdo)cdoList.get(uid);
			}
		}
		return relateItems;
	}

	/**
	* This method is for SDK internal usage.
	*/
	protected Vector getCustomAttrNameList()
	{
		HashMap list=getAttributes();
		Vector names=new Vector();
		Iterator enumr=list.keySet().iterator();
		while (enumr.hasNext()) {names.add(enumr.next());}
		return names;
	}

	/**
	* This method is for SDK internal usage.
	*/
	protected Vector getFieldCustomAttrNameList(String fieldName)
	{
		if (!containsField(fieldName))
		{
			if (CrmAppMode.isUifMode())
			{
				return new Vector();
			}
			throw new CdoError("Field name "+fieldName+" cannot be found",9110);
		}
		if (m_data instanceof SDKCdoData)
		{
			SDKCdoData data=(SDKCdoData)m_data;
			CdoField field=(CdoField)(data.getFields().get(fieldName));
			Hashtable list=field.getAttributes();
			Vector names=new Vector();
			Enumeration enumr=list.keys();
			while (enumr.hasMoreElements()) {names.add(enumr.nextElement());}
			return names;
		}
		return new Vector();
	}

	/*
	* Serializes this CDO's fields to a JavaScript object.
	*/
	protected StringBuffer serialize2JsObj()
	{
		CdoSerializerExBase serializer=new CdoSerializerExBase();
		String names="";
		Vector fieldNameList=getFieldNameList();
		for (int i=0;i<fieldNameList.size();i++)
		{
			// Every name is prefixed with a comma, giving ",a,b" for fields a and b.
			names+=","+(String)fieldNameList.get(i);
		}
		serializer.setFieldNameList(names);
		serializer.setInstance(this);
		return serializer.serialize2JsObj();
	}

	/**
	* This method populates a Cdo object with an object of XvoBase's subclass.
	* @param xvo Xvo -- an instance of XvoBase's subclass
	*/
	private void copyFromXvo(Xvo xvo)
	{
		// This is a no-op without a form context, or when the Xvo's DB name differs from this
		// CDO's.
		if (m_formContext==null)
		{
			return;
		}
		String dbName=XvoHelper.getXvoDBName(xvo);
		String dbName2=getDbObjectName();
		if (!dbName.equals(dbName2))
		{
			return;
		}
		Base bo=(Base)m_formContext.createGenericBO(getDbObjectName());
		XvoHelper.copyXvo2bo(xvo,bo);
		copyFromBO(bo);
	}

	/**
	* This method populates a Cdo object with an object
	* of user customized Vo.
	* @param vo Object an instance of user customized Vo subclass
	*/
	private void copyFromVo(Object vo)
	{
		// This is a no-op without a session set through setSession, or with a null value object.
		if (m_session==null) {return;}
		if (vo==null) {return;}
		GlobalSerializerFactory fact=new GlobalSerializerFactory();
		CdoSerializerBase se=fact.getSerializerInstance(vo);
		se.setClfySession(m_session);
		Cdo cdo=(Cdo)(se.serialize2Server());
		this.copy(cdo);
	}

	//cdo field value related methods
	/**
	* This method gets value of a specified CDO field. The field does not contain any prompt text or possible values such as those displayed in a combo box.
	* If the field name can not be found or the value is empty, returns null instead.
	* @param fieldName String field name of the specified CDO objec
	* @return String field value
	*/
	public String getField(String fieldName)
	{
		String v=null;
		try
		{
			v=getFieldValue(fieldName);
		}
		catch (Exception e)
		{
			return null;
		}
		if (v==null) {return null;}
		if (v.length()==0) {return null;}
		return v;
	}


	/**
	* This method is for SDK internal usage.
	*
	* @param fieldNode Node xml node
	* @return boolean if the node is updated
	*/
	protected boolean isFieldDirty(Node fieldNode)
	{
		if (fieldNode==null) {return false;}
		String dirty=getNodeAttribute(fieldNode,"D");

		// A missing D attribute reads as "", so it counts as not dirty. The match ignores case.
		if (dirty.compareToIgnoreCase("true")==0) {return true;}
		return false;
	}

	/**
	* This method is for SDK internal usage.
	*/
	private String getDbFieldName(Node node)
	{
		if (node==null) {return "";}
		return node.getNodeName();
	}

	/**
	* This method returns name of the database object associated with this CDO.
	*
	* @return String the DB object name associated with this CDO.
	*/
	public String getDbObjectName()
	{
		return (String)(m_data.getAttributes().get("O"));
	}

	/**
	* This method sets the CDO's DB object name.
	*
	* @param name String CDO's DB object name.
	*/
	public void setDbObjectName(String name)
	{
		if (name==null)
		{
			m_data.getAttributes().put("O","");
		}
		else
		{
			m_data.getAttributes().put("O",name);
		}
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param node Node
	* @param attName String
	* @return String
	*/
	private String getNodeAttribute(Node node,String attName)
	{
		if (node==null) {return "";}
		NamedNodeMap attributes=node.getAttributes();
		for (int j=0;j<attributes.getLength();j++)
		{
			Node current=attributes.item(j);
			String nodename=current.getNodeName();
			String nodevalue=current.getNodeValue();
			if (nodename.equals(attName)) {return nodevalue;}
		}
		return "";
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param fieldNode Node
	* @return String
	*/
	protected String getFieldValue(Node fieldNode)
	{
		if (fieldNode==null) {return null;}
		NodeList child=fieldNode.getChildNodes();
		int count=child.getLength();
		String value="";
		if (count>0)
		{
			for (int i=0;i<count;i++)
			{
				// The values of all child nodes are concatenated, for example text and CDATA
				// pieces. An element with no children gives null, not "".
				value=value+child.item(i).getNodeValue();
			}
			return value;
		}
		else {return null;}
	}

	/**
	* This method gets maximum length of a CDO field.
	* @param fieldName String field name
	* @return int maximum length of the specified field
	*/
	public int getFieldMaxLength(String fieldName)
	{
		return super.getMaxLength(fieldName);
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param fieldName String
	* @param value String
	*/
	public void setField(String fieldName,String value)
	{
		if (fieldName==null) {return;}
		if (value==null) {return;}
		if (fieldName.length()==0) {return;}
		if (containsField(fieldName))
		{
			setFieldValue(fieldName,value);
		}
		else
		{
			addField(fieldName,value);
		}
		markResponse(fieldName);
	}

	/**
	* This method adds a CDO field.
	*
	* @param fieldName String field name
	* @param value String field value
	*/
	public void addField(String fieldName,String value)
	{
		try
		{
			super.addField(fieldName,value);
			markResponse(fieldName);
		}
		catch (com.mellano.fesdk.webframework.CdoError e)
		{
			throw new CdoError(e.getMessage(),e.getErrorType());
		}
	}

	/**
	* This method adds a CDO field.
	*
	* @param fieldName String field name
	* @param value String field value
	* @param markable boolean whether the field is marked for the response
	*/
	private void addField(String fieldName,String value,boolean markable)
	{
		super.addField(fieldName,value);
		if (markable) {markResponse(fieldName);}
	}

	/**
	* This method removes a CDO field from the current CDO object.
	*
	* @param fieldName String field name
	*/
	public void removeField(String fieldName)
	{
		if (fieldName==null) {return;}
		if (!containsField(fieldName)) {return;}
		if (m_data instanceof SDKCdoData)
		{
			SDKCdoData data=(SDKCdoData)m_data;
			data.getFields().remove(fieldName);
		}
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param col CdoCol
	*/
	private void copy(CdoCol col)
	{
		int len=col.getCdoCount();
		String name=col.getName();
		CdoCol sameCol=(CdoCol)getChildCdoColByName(name);
		if (sameCol==null)
		{
			sameCol=createCdoCol(name);
			sameCol.setDbObjectName(col.getDbObjectName());
		}
		Cdo cdo=null;
		Cdo newCdoRow=null;
		for (int i=0;i<len;i++)
		{
			cdo=col.get(i);
			// Each source row is appended as a new row. Existing rows in the target column are
			// kept, not matched or replaced.
			newCdoRow=(Cdo)(sameCol.addNew());
			newCdoRow.copy(cdo);
		}
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param sCdo Cdo
	*/
	private void copyCustAtts(Cdo sCdo)
	{
		HashMap sCdoAtts=sCdo.getAttributes();
		Iterator senum=sCdoAtts.keySet().iterator();
		while (senum.hasNext())
		{
			Object name=senum.next();
			getAttributes().put(name,sCdoAtts.get(name));
		}
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param sCdo Cdo
	* @param fieldName String
	*/
	private void copyFieldCustAtts(Cdo sCdo,String fieldName)
	{
		if ((m_data instanceof SDKCdoData) && sCdo.getData() instanceof SDKCdoData)
		{
			SDKCdoData sdata=(SDKCdoData)sCdo.getData();
			Object o=sdata.getFields().get(fieldName);
			if (o==null) {return;}
			CdoField sfield=(CdoField)o;

			SDKCdoData tdata=(SDKCdoData)m_data;
			o=tdata.getFields().get(fieldName);
			if (o==null) {return;}
			CdoField tfield=(CdoField)o;
			if (tfield==null) {return;}

			Enumeration senum=sfield.getAttributes().keys();
			Hashtable t=tfield.getAttributes();
			Hashtable s=sfield.getAttributes();
			while (senum.hasMoreElements())
			{
				Object name=senum.nextElement();
				t.put(name,s.get(name));
			}
		}
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param sCdo Cdo
	* @param markable boolean
	*/
	protected void copy(Cdo sCdo,boolean markable)
	{
		Vector cols=sCdo.getChildCdoColList();
		Vector cdos=sCdo.getChildCdoList();

		int cols_len=cols.size();
		int cdos_len=cdos.size();

		// Child CDOs are merged first, then CDOCOLs, then fields. The target's DB object name is
		// overwritten with the source's, and the CDO-level attributes are copied last.
		for (int i=0;i<cdos_len;i++)
		{
			Cdo cdo=(Cdo)cdos.get(i);

			String sName=cdo.getName();
			Cdo theCdo=(Cdo)(getChildCdoByName(sName));
			if (theCdo==null)
			{
				theCdo=(Cdo)createChildCdo(sName);
			}

			theCdo.copy(cdo,markable);
		}

		for (int i=0;i<cols_len;i++)
		{
			CdoCol cdocol=(CdoCol)cols.get(i);
			copy(cdocol);
		}

		Vector names=sCdo.getFieldNameList();
		setDbObjectName(sCdo.getDbObjectName());
		int names_len=names.size();

		for (int i=0;i<names_len;i++)
		{
			String name=(String)names.get(i);
			String value=sCdo.getFieldValue(name);
			if (containsField(name))
			{
				setFieldValue(name,value,markable);
			}
			else
			{
				addField(name,value,markable);
			}
			if (markable) {markResponse(name);}

			String type=sCdo.getDataType(name);
			setDataType(name,type,markable);

			int len=sCdo.getMaxLength(name);
			setMaxLength(name,len,markable);

			// Field attributes are copied only when both sides hold SDKCdoData. Source keys
			// overwrite, and keys only the target has are kept.
			copyFieldCustAtts(sCdo,name);
		}
		copyCustAtts(sCdo);
	}

	/**
	* This method merges contents of a source CDO into another CDO recursively, including all children, grandchildren, and so on.
	* @param sCdo Cdo the source CDO
	*/
	public void copy(Cdo sCdo)
	{
		copy(sCdo,true);
	}

	public void undoMarkResponse()
	{
		m_allMarked=false;
		// This clears every marked name and the all-marked state, but leaves the manager's flag as
		// it is.
		m_markedResHashTable=new Hashtable();
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param dataFields String
	*/
	public void markResponse(String dataFields)
	{
		m_allMarked=false;
		// A "*" anywhere in the list marks the whole CDO and ignores the other names. Otherwise
		// the all-marked state is cleared and the names are added to those already marked. For
		// example, "a, b" marks "a" and "b" after trimming.
		if (dataFields.indexOf("*")>=0)
		{
			m_allMarked=true;
			if(m_cdoMgrMarked!=null) {m_cdoMgrMarked.m_marked=true;}
			return;
		}
		StringTokenizer tokens=new StringTokenizer(dataFields,",",false);
		String name=null;
		while (tokens.hasMoreTokens())
		{
			name=tokens.nextToken();
			name=name.trim();
			m_markedResHashTable.put(name,name);
		}
		// The manager's flag is raised so that the change is picked up when the response is built.
		if(m_cdoMgrMarked!=null) {m_cdoMgrMarked.m_marked=true;}
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param node Node
	* @return String
	*/
	private String serialiseFieldNode(Node node)
	{
		if (node==null) {return "";}

		String ret="";

		String dbField=getNodeAttribute(node,"N");
		String value=toHtml(getFieldValue(node));
		String fieldName=node.getNodeName();
		String dbFieldName=getDbFieldName(node);

		ret="<"+fieldName+"  dbField=\""+dbFieldName+"\"";

		ret=ret+">"+value+"</"+fieldName+">";
		return ret;
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param strBuffer StringBuffer
	* @param node Node the node that need markFG process
	*/
	private void serialiseFieldNodeForClient(StringBuffer strBuffer,Node node)
	{
		if (node==null) {return;}

		String value=toHtml(getFieldValue(node));
		String fieldName=node.getNodeName();
		String tv=getNodeAttribute(node,"T");
		String md=getNodeAttribute(node,"M");

		strBuffer.append("\n<");
		strBuffer.append(fieldName);

		NamedNodeMap attributes=node.getAttributes();
		for (int j=0;j<attributes.getLength();j++)
		{
			Node current=attributes.item(j);
			String nodename=current.getNodeName();
			String nodevalue=current.getNodeValue();

			// Only T, M and "X_"-prefixed attributes go to the client, so the dirty flag and other
			// system attributes are not sent.
			if (nodename.equals("T") ||
					nodename.equals("M") ||
					(nodename.startsWith(preAtt))
				)
			{
				strBuffer.append(" ");
				strBuffer.append(nodename);
				strBuffer.append("=\"");
				strBuffer.append(nodevalue);
				strBuffer.append("\"");
			}
		}
		strBuffer.append(">");
		strBuffer.append(value);
		strBuffer.append("</");
		strBuffer.append(fieldName);
		strBuffer.append(">");
	}


	/**
	* This method is for SDK internal usage.
	*
	* @param ignoreExtraInfo boolean
	* @return String
	*/
	protected String getMarkedXMLString(boolean ignoreExtraInfo)
	{
		// When everything is marked, the full serialization is returned instead of only the marked
		// fields.
		if (m_allMarked) {return toString();}

		String cdoStr="";
		StringBuffer xmlReturnString=new StringBuffer();

		HashMap htable=getFieldHashtable();
		// A CDO with no fields yields "" even if names are marked. Marked names with no matching
		// field are ignored, and if none match, "" is returned too.
		if (htable.size()==0) {return "";}

		Enumeration enumr=m_markedResHashTable.keys();
		String name="";

		while (enumr.hasMoreElements())
		{
			name=(String)(enumr.nextElement());
			if(containsField(name))
			{
				xmlReturnString.append(serializeField(name));
			}
		}
		if (xmlReturnString.toString().equals("")) {return "";}

		cdoStr="<"+getName();
		if (!ignoreExtraInfo)
		{
			// Without ignoreExtraInfo, the element also carries G="prevPage".
			cdoStr=cdoStr+" "+
			"O"+"="+"\""+getDbObjectName()+"\""+
			" type=\""+"A"+"\" "+
			"G"+"=\""+"prevPage"+"\" >";
		}
		else
		{
			cdoStr=cdoStr+" "+
				"O"+"="+"\""+getDbObjectName()+"\""+
				" type=\""+"A"+"\" >";
		}
		cdoStr=cdoStr+xmlReturnString.toString()+"</"+getName()+">";
		return cdoStr;
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param newCdoName String
	* @return java.lang.StringBuffer
	*/
	protected StringBuffer serializeForClient(String newCdoName)
	{
		return null;
	}

	/**
	* This method is for SDK internal usage.
	*/
	protected void markResponse()
	{
		// This marks the whole CDO, so getMarkedXMLString returns its full serialization.
		if(m_cdoMgrMarked!=null) {m_cdoMgrMarked.m_marked=true;}
		m_allMarked=true;
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param fieldName String
	*/
	public void setDirty(String fieldName)
	{
		setFieldDirty(fieldName,true);
		markResponse(fieldName);
	}

	/**
	* This method returns a vector of 0-based CDO field names currently exist in a specified CDO object
	*
	* @return java.util.Vector
	*/
	public Vector getFieldNameList()
	{
		String[] names=super.getFieldNameArray();
		Vector v=new Vector();
		for (int i=0;i<names.length;i++)
		{
			v.add(names[i]);
		}
		return v;
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param name String
	* @return Cdo
	*/
	public Cdo createCdo(String name)
	{
		// This returns an existing child of the same name, while createChildCdo throws 9117 on a
		// duplicate.
		Object obj=checkCdoUnique(name);
		if (obj==null) {return (Cdo)(newCdo(name));}
		else {return (Cdo)obj;}
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param name String
	* @return CdoCol
	*/
	public CdoCol createCdoCol(String name)
	{
		Object obj=checkCdoColUnique(name);
		if (obj==null) {return (CdoCol)(newCdoCol(name));}
		else {return (CdoCol)obj;}
	}

	/**
	* This method returns the child object of the current CDO object with name specified by
	* the cdoName parameter. Returns null if the cdoName does not match any child CDO object
	*
	* @param cdoName String Child CDO name
	* @return CdoBase Object a child CDO object
	* @see CdoBase
	*/
	public CdoBase getChildCdoByName(String cdoName)
	{
		Object obj=m_childCdosTbl.get(cdoName);
		return (CdoBase)obj;
	}

	/**
	* This method returns the child CDOCOL object of the current CDO with the name specified by the cdoColName parameter.
	*
	* @param cdoColName String Child CDOCOL name
	* @return CdoColBase Child CDOCOL object
	* @see CdoColBase
	*/
	public CdoColBase getChildCdoColByName(String cdoColName)
	{
		Object obj=m_childCdoColsTbl.get(cdoColName);
		return (CdoColBase)obj;
	}

	/**
	* This method returns a vector of CDO objects belonging to the current CDO object. The CDOs found in this vector object are only the direct children; no grand children or CDO objects nested more than one level deep are included.
	*@return Vector a vector containing Cdo objects
	* @see Cdo
	*/
	public Vector getChildCdoList()
	{
		Collection col=getCdoHashTbl().values();
		Vector v=new Vector();
		v.addAll(col);
		return v;
	}

	/**
	* This method returns a vector of CDOCOL objects belonging to the current CDO object. The CDOs found in this vector object are only the direct children; no grand children or CDO objects nested more than one level deep are included.
	*@return Vector a vector containing CdoCol objects
	* @see CdoCol
	*/
	public Vector getChildCdoColList()
	{
		Collection col=getCdoColHashTbl().values();
		Vector v=new Vector();
		v.addAll(col);
		return v;
	}

	/**
	* This method creates a new child CDO object for the current CDO object. If the name is a duplicate or is otherwise invalid, an exception object of class CdoError is thrown.
	*
	* @param name String Name of the new CDO object
	* @return CdoBase a CdoBase subclass object
	* @see CdoBase
	*/
	public CdoBase createChildCdo(String name)
	{
		Object obj=checkCdoUnique(name);
		// Duplicate names throw 9117, and null or empty names throw 9112 in checkCdoUnique.
		if (obj==null) {return newCdo(name);}
		else {throw new CdoError("Duplicated child CDO name "+name+" is found",9117);}
	}

	/**
	* This method creates a new child CDOCOL object for the current CDO object. If the name is a duplicate or is otherwise invalid, an exception object of class CdoError is thrown.
	*
	* @param name String The name of the new CDOCOL object.
	* @return CdoColBase a CdoColBase subclass object
	* @see CdoColBase
	*/
	public CdoColBase createChildCdoCol(String name)
	{
		Object obj=checkCdoColUnique(name);
		if (obj==null) {return newCdoCol(name);}
		else {throw new CdoError("Duplicated child CDOCOL name "+name+" is found",9118);}
	}

	/**
	* This method returns some string value from the given field name.
	*
	* @param fieldName String The field name
	* @return String The value as a string
	* @see CdoField
	*/
	public String getFieldValue(String fieldName)
	{
		if (fieldName==null) {throw new CdoError("Field name "+fieldName+" cannot be found",9110);}
		if (fieldName.length()==0) {throw new CdoError("Field name "+fieldName+" cannot be found",9110);}
		String ret=super.getFieldValue(fieldName);
		// In UIF mode a missing field reads as "". Otherwise error 9110 is thrown, the same code
		// used for null or empty names.
		if ((ret==null)) {if (CrmAppMode.isUifMode()) {return "";}else {throw new CdoError("cannot find field "+fieldName,9110);}}
		return ret;
	}

	/**
	* This method sets value of a field in a CDO object and marks the field for the response.
	*
	* @param fieldName String The field name
	* @param value String The value
	*/
	public void setFieldValue(String fieldName,String value)
	{
		setFieldValue(fieldName,value,true);
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param fieldName String
	* @param value String
	* @param markable boolean
	*/
	private void setFieldValue(String fieldName,String value,boolean markable)
	{
		try
		{
			super.setFieldValue(fieldName,value);
			if (markable) {markResponse(fieldName);}
		}
		catch (CdoError e)
		{
			// in UIF mode a missing field is added instead
			if (CrmAppMode.isUifMode() && (e.getErrorType()==9110))
			{
				addField(fieldName,value,markable);
			}
			else
			{
				throw e;
			}
		}
	}

	/**
	* This method checks if a specified CDO field exists in the current CDO object.
	*
	* @param fieldName String The field name
	* @return boolean True---the field exists, False---the field does not exist
	*/
	public boolean containsField(String fieldName)
	{
		// A name counts as present only when its map entry is non-null.
		Object o=getData().getFields().get(fieldName);
		if (o==null) {return false;}
		else {return true;}
	}

	/**
	* This method sets the dirty flag of a specified CDO field and marks the field for the response.
	*
	* @param fieldName String The field name.
	* @param flag boolean The flag.
	*/
	public void setFieldDirty(String fieldName,boolean flag)
	{
		try
		{
			super.setFieldDirty(fieldName,flag);
			markResponse(fieldName);
		}
		catch (CdoError e)
		{
			// in UIF mode a missing field is added instead
			if (CrmAppMode.isUifMode() && (e.getErrorType()==9110))
			{
				// The field is added empty and the flag set again outside the try, so an error on
				// the retry propagates. The addField call also marks the field.
				addField(fieldName,"");
				super.setFieldDirty(fieldName,flag);
			}
			else
			{
				throw e;
			}
		}

	}

	/**
	* This method sets a custom attribute of the current CDO object.
	*
	* @param attrName String The attribute name
	* @param value String The attribute value
	*/
	public void setCustomAttr(String attrName,String value)
	{
		if (isValidAttributeName(attrName))
		{
			// Custom attributes are stored under "X_" plus the name, so they cannot collide with
			// system attributes such as "O" or "G". These prefixed attributes, plus T and M, are
			// the only ones sent to the client.
			m_data.getAttributes().put(preAtt+attrName,value);
		}
		else {throw new CdoError("Attribute name "+attrName+" is not valid",9112);}
	}

	/**
	* This method returns the value of a custom attribute of the current CDO object.
	*
	* @param attr String The attribute name
	* @return String The attribute value
	*/
	public String getCustomAttr(String attr)
	{
		// This throws 9119 when the attribute is absent, with no UIF fallback.
		String v=(String)m_data.getAttributes().get(preAtt+attr);
		if (v!=null) {return v;}
		else {throw new CdoError("Attribute name "+attr+" cannot be found ",9119);}
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param fieldName String The name of a specific CDO field
	* @param attrName String The attribute name of a specific CDO field
	* @param value String The attribute value
	*/
	public void setFieldCustomAttr(String fieldName,String attrName,String value)
	{
		setFieldCustomAttr_(fieldName,attrName,value);
		markResponse(fieldName);
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param fieldName String The name of a specific CDO field
	* @param attrName String The attribute name of a specific CDO field
	* @return String The attribute value
	*/
	public String getFieldCustomAttr(String fieldName,String attrName)
	{
		return getFieldCustomAttr_(fieldName,attrName);
	}

	/**
	* This method is for SDK framework, cutomers do not need to bother.
	*
	* @param fieldName String The field name
	* @param type String The CDO data type
	*/
	public void setDataType(String fieldName,String type)
	{
		setDataType(fieldName,type,true);
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param fieldName String The field name
	* @param type String
	* @param markable boolean The flag
	*/
	private void setDataType(String fieldName,String type,boolean markable)
	{
		super.setDataType(fieldName,type);
		if (markable) {markResponse(fieldName);}
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param fieldName String The field name
	* @param length int The maximum length
	* @param markable boolean The flag
	*/

	private void setMaxLength(String fieldName,int length,boolean markable)
	{
		super.setMaxLength(fieldName,new Integer(length).toString());
		if (markable) {markResponse(fieldName);}
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param fieldName String The field name
	* @param length int The maximum length
	*/
	public void setMaxLength(String fieldName,int length)
	{
		setMaxLength(fieldName,length,true);
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param s Cdo
	*/
	protected void copyByRef(Cdo s)
	{
		// This shares the child tables, marked-name table and data object with s rather than
		// copying them. Changes made through either CDO are seen by both, though the name is not
		// shared.
		m_childCdosTbl=s.getCdoHashTbl();
		m_childCdoColsTbl=s.getCdoColHashTbl();
		m_relationFieldsTbl=s.getRelFieldHashtable();
		m_extraFields=s.m_extraFields;
		m_markedResHashTable=s.m_markedResHashTable;
		m_cdoMgrMarked=s.m_cdoMgrMarked;
		m_copy2boIgnoreError=s.m_copy2boIgnoreError;
		m_cdoMgr=s.m_cdoMgr;
		setOwnerCdoManager(s.getOwnerCdoManager());

		m_allMarked=s.m_allMarked;
		m_data=s.m_data;
	}

	/**
	* This method sets the CdoManager name that the current CDO belongs to.
	*
	* @param name String The CdoManager name
	*/
	protected void setCdoManagerName(String name)
	{
		// The manager name is kept both in the "G" attribute, which is serialized, and in the
		// field.
		getAttributes().put("G",name);
		m_cdoMgrName=name;
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param fieldName String
	* @return Hashtable
	*/
	protected Hashtable getFieldAttributes(String fieldName)
	{
		Hashtable tbl=new Hashtable();
		String[] names=m_data.getFieldAttributeNames(fieldName);
		// Null is returned when the data has no attribute names for this field.
		if (names==null) {return null;}
		for (int i=0;i<names.length;i++)
		{
			tbl.put(names[i],getFieldAttribute(fieldName,names[i]).toString());
		}
		return tbl;
	}

	/**
	* This method is for SDK internal usage.
	*
	* @return String
	*/
	protected String getCdoManagerName()
	{
		return m_cdoMgrName;
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param fieldName String
	* @return String
	*/
	public String getFieldDataType(String fieldName)
	{
		return super.getDataType(fieldName);
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param fieldName String
	* @param value String
	*/
	protected void addAttribute(String fieldName,String value)
	{
		Object o=getAttributes().get(fieldName);
		if (o!=null) {throw new CdoError("Attribute name "+fieldName+" existed already",0);}
		getAttributes().put(fieldName,value);
	}

	/**
	* This method is for SDK internal usage.
	*
	* @return ArrayList
	*/
	private ArrayList getSysAttrNameList()
	{
		ArrayList v=new ArrayList();
		return v;
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param name String
	* @return String
	*/
	private String getSystAttValue(String name)
	{
		return "";
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param fieldName String
	* @return ArrayList
	*/
	private ArrayList getFieldSysAttNameList(String fieldName)
	{
		ArrayList v=new ArrayList();
		return v;
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param fieldName String
	* @param attName String
	* @return String
	*/
	private String getFieldSysAttValue(String fieldName,String attName)
	{
		return "";
	}

	/**
	* This method is for SDK internal usage.
	*
	* @return Hashtable
	*/
	protected Hashtable getCdoColHashTbl()
	{
		return m_childCdoColsTbl;
	}

	/**
	* This method is for SDK internal usage.
	*
	* @return Hashtable
	*/
	protected Hashtable getCdoHashTbl()
	{
		return m_childCdosTbl;
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param name String
	*/
	protected void setName(String name)
	{
		m_name=name;
	}

	/**
	* This method returns the name of the current CDO object.
	* @return String The CDO name
	*/
	public String getName()
	{
		return m_name;
	}

	/**
	* This method is for SDK internal usage.
	*
	* @return Hashtable
	*/
	protected Hashtable getRelFieldHashtable()
	{
		return m_relationFieldsTbl;
	}

	/**
	* This method is for SDK internal usage.
	*
	* @return HashMap
	*/
	protected HashMap getAttributes()
	{
		return m_data.getAttributes();
	}

	/**
	* This method is for SDK internal usage.
	*
	* @return HashMap
	*/
	protected HashMap getFieldHashtable()
	{
		// For data other than SDKCdoData, a fresh empty map is returned, so anything put into it
		// is lost.
		HashMap tbl=new HashMap();
		if (m_data instanceof SDKCdoData)
		{
			SDKCdoData data=(SDKCdoData)m_data;
			return data.getFields();
		}
		return tbl;
	}

	/**
	* This method is for SDK internal usage.
	*
	* @return boolean
	*/
	protected boolean getIgnoreError()
	{
		return m_copy2boIgnoreError;
	}

	/**
	* This method switches on/off error check during copying CDO content to BOs.
	* @param errorFlag boolean If this flag is set to true, errors are ignored.
	*/
	public void setIgnoreError(boolean errorFlag)
	{
		m_copy2boIgnoreError=errorFlag;
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param name String
	*/
	protected void removeChildCdoByName(String name)
	{
		m_childCdosTbl.remove(name);
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param name String
	*/
	protected void removeChildCdoColByName(String name)
	{
		m_childCdoColsTbl.remove(name);
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param attName String
	* @return boolean
	*/
	private boolean isValidAttributeName(String attName)
	{
		if ((attName==null) || (attName.length()==0)) {return false;}
		return true;
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param attrName String
	* @param value String
	*/
	protected void setInternalAttr(String attrName,String value)
	{
		if (isValidAttributeName(attrName))
		{
			m_data.getAttributes().put(attrName,value);
		}
		else {throw new CdoError("Attribute name "+attrName+" is not valid",9112);}
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param node Node
	* @param attName String
	* @return String
	*/
	private String getNodeAttr2(Node node,String attName)
	{
		if (node==null) {return "";}
		NamedNodeMap attributes=node.getAttributes();
		for (int j=0;j<attributes.getLength();j++)
		{
			Node current=attributes.item(j);
			String nodename=current.getNodeName();
			String nodevalue=current.getNodeValue();
			if (nodename.equals(attName)) {return nodevalue;}
		}
		return null;
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param node Node
	*/
	protected void setRoot(Node node)
	{
			setupData((Element)node,false);
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param name String
	* @return boolean
	*/
	private boolean isValidFieldName(String name)
	{
		return true;
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param name String
	* @return CdoBase
	*/
	protected CdoBase newCdo(String name)
	{
		if (!isValidFieldName(name))
		{
			throw new CdoError("CDO name "+name+" is not valid",9112);
		}

		CdoBase cdo=newCdoInstance(name);
		// The manager is flagged so the new child is included in the response.
		if(m_cdoMgrMarked!=null) {m_cdoMgrMarked.m_marked=true;}
		m_childCdosTbl.put(name,cdo);
		return cdo;
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param name String
	* @return CdoColBase
	*/
	protected CdoColBase newCdoCol(String name)
	{
		if (!isValidFieldName(name))
		{
			throw new CdoError("CDOCOL name "+name+" is not valid",9112);
		}
		CdoColBase col=newCdoColInstance(name);
		if(m_cdoMgrMarked!=null) {m_cdoMgrMarked.m_marked=true;}
		m_childCdoColsTbl.put(name,col);
		return col;
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param name String
	* @return Object
	*/
	private Object checkCdoUnique(String name)
	{
		Object obj=null;
		// Null or empty names are rejected with 9112 before the table lookup.
		if ((name==null) || (name.equals(""))) {throw new CdoError("CDO name "+name+" is not valid",9112);}
		obj=m_childCdosTbl.get(name);
		return obj;
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param name String
	* @return Object
	*/
	private Object checkCdoColUnique(String name)
	{
		Object obj=null;
		if ((name==null) || (name.equals(""))) {throw new CdoError("CDOCOL name "+name+" is not valid",9112);}
		obj=m_childCdoColsTbl.get(name);
		return obj;
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param atts Hashtable
	* @param node Node
	*/
	private void setupAttributes(Hashtable atts,Node node)
	{
		NamedNodeMap attributes=node.getAttributes();
		for (int j=0;j<attributes.getLength();j++)
		{
			Node current=attributes.item(j);
			String nodename=current.getNodeName();
			String nodevalue=current.getNodeValue();
			atts.put(nodename,nodevalue);
		}
		String dbObject=(String)(atts.get("O"));
		if (dbObject!=null)
		{
			setDbObjectName(dbObject);
		}
	}

	/**
	* This method is for SDK internal usage.
	*
	* @param atts HashMap
	* @param node Node
	*/
	private void setupAttributes(HashMap atts,Node node)
	{
		NamedNodeMap attributes=node.getAttributes();
		for (int j=0;j<attributes.getLength();j++)
		{
			Node current=attributes.item(j);
			String nodename=current.getNodeName();
			String nodevalue=current.getNodeValue();
			atts.put(nodename,nodevalue);
		}
		String dbObject=(String)(atts.get("O"));
		if (dbObject!=null)
		{
			setDbObjectName(dbObject);
		}
	}

	/**
	* @param field CdoField CdoField object
	* @param node org.w3c.dom.Node node whose attributes are copied to the field
	*/
	private void setupFieldAttributes(CdoField field, Node node)
	{
		setupAttributes(field.getAttributes(),node);
	}

	/**
	* @param fieldNode org.w3c.dom.Node Node from XML data
	*/
	private void setupField(Node fieldNode, boolean marked)
	{
		String name=fieldNode.getNodeName();
		String value=getFieldValue(fieldNode);

		if (value==null)
		{
			if (!containsField(name))
			{
				addField(name,"",marked);
			}
			else
			{
				// An element with no child nodes gives a null value. The field is first created or
				// marked with "", then its stored value is set to null, so an empty element keeps
				// null rather than "".
				setFieldValue(name,"",marked);
			}
			((CdoField)(getFields().get(name))).setValue(value);
		}
		else
		{
			if (!containsField(name))
			{
				addField(name,value,marked);
			}
			else
			{
				setFieldValue(name,value,marked);
			}
		}
		// Attributes are applied after the value. Because setupAttributes also applies an "O"
		// attribute to this CDO, a field node carrying "O" changes the CDO's DB object name.
		setupFieldAttributes((CdoField)(getFields().get(name)),fieldNode);
	}

	/**
	* @param fieldNode  org.w3c.dom.Node Node from XML data
	*/
	private void setupRelField(Node fieldNode,Hashtable tbl)
	{
		String name=fieldNode.getNodeName();

		CdoField field=new CdoField();
		field.setName(name);

		// Repeated related-field nodes with the same name accumulate in one list, in document
		// order.
		Object o=tbl.get(name);
		if (o==null)
		{
			ArrayList farr=new ArrayList();
			farr.add(field);
			tbl.put(name,farr);
		}
		else
		{
			ArrayList farr=(ArrayList)o;
			farr.add(field);
			tbl.put(name,farr);
		}

		field.setValue(getFieldValue(fieldNode));
		setupFieldAttributes(field,fieldNode);
	}

	/**
	* @param elem  org.w3c.dom.Element
	*/
	protected void setupData(Element elem,boolean marked)
	{
		setupAttributes(m_data.getAttributes(),elem);
		NodeList nlist=elem.getChildNodes();
		for (int i=0;i<nlist.getLength();i++)
		{
			Node node=nlist.item(i);
			Cdo child=null;
			CdoCol childCol=null;

			String name=node.getNodeName();
			// node type codes are those returned by getNodeType
			if (isMatchType(node,4) || isMatchType(node,3))
			{
				setupField(node,marked);
			}
			else if (isMatchType(node,1))
			{
				child=new Cdo(name);
				Object orgCdo=getChildCdoByName(name);
				if (orgCdo==null)
				{
					child=new Cdo(name);
					child.setCdoManager(getCdoManager());
					if(marked) {child.markResponse();}
					addChildCdo(child);
				}

				child.setIgnoreError(m_copy2boIgnoreError);
				child.setupData((Element)node,marked);

				// An existing child CDO of the same name receives the parsed values through copy.
				// The freshly parsed child is then dropped.
				if (orgCdo!=null) {((Cdo)orgCdo).copy(child);}
			}
			else if (isMatchType(node,2))
			{
				Object orgCol=getChildCdoColByName(name);
				childCol=new CdoCol(name);

				if (orgCol==null)
				{
					childCol=new CdoCol(name);
					childCol.setCdoManager(getCdoManager());
					this.addChildCdoCol(childCol);
					if (marked){childCol.markResponse();}
				}

				childCol.setIgnoreError(m_copy2boIgnoreError);
				childCol.setupData((Element)node,marked);
				// The rows of a CDOCOL are its child elements whose names end with "_". They are
				// added after the column's own attributes and fields are set up.
				addNewRows(childCol,node,marked);

				// When a column of this name already exists, the parsed column is merged into it
				// and is not attached itself. copy(CdoCol) appends rows, so parsing the same
				// column twice doubles its rows.
				if (orgCol!=null) {((CdoCol)orgCol).copy(childCol);}
			}
			else if (!isMatchType(node,6) && !isMatchType(node,3) && isMatchType(node,7))
			{
				setupRelField(node,m_relationFieldsTbl);
			}
		}
		// This runs again after parsing so that children created during setupData also get the
		// current MarkFG flag.
		setCdoMgrMarked(m_cdoMgrMarked);
	}

	private void addNewRows(CdoCol col,Node node,boolean marked)
	{
		NodeList children=node.getChildNodes();
		int len=children.getLength();
		Cdo newRow=null;
		for (int i=0;i<len;i++)
		{
			Node cnode=children.item(i);
			// row nodes have names ending with "_"
			if (isMatchType(cnode,6))
			{
				newRow=(Cdo)col.addNew(false);
				if (marked) {newRow.markResponse();}
				newRow.setupData((Element)cnode,marked);
			}
		}
	}

	/**
	* Returns the node type code: 3 for names starting with "_", 6 for names ending with "_",
	* 1 for CDO, 2 for CDOCOL, 7 for related field, 4 for field, 5 for non element nodes.
	*/
	private int getNodeType(Node node)
	{
		if (node==null) {return -1;}
		// Null gives -1, which matches none of the type codes.
		if (node.getNodeType()==Node.ELEMENT_NODE)
		{
			String nodeName=node.getNodeName();
			String type;

			// The underscore checks run before the type attribute is read, so a name such as "_x_"
			// is type 3, and a row-like name is never treated as a CDO or CDOCOL whatever its type
			// attribute says.
			if (nodeName.startsWith("_"))
			{
				return 3;
			}
			else if (nodeName.endsWith("_"))
			{
				return 6;
			}
			else
			{
				type=getNodeAttribute(node,"type");
				if (type.equals("A"))
				{
					return 1;
				}
				else if (type.equals("B"))
				{
					return 2;
				}
				else
				{
					String ret=getNodeAttr2(node,"R");
					// getNodeAttr2 returns null for a missing attribute, unlike getNodeAttribute,
					// which returns "". So an element with R="" still counts as a related field
					// (7), and only an element with no R attribute at all is a plain field (4).
					if (ret==null)
					{
						return 4;
					}
					else
					{
						return 7;
					}
				}
			}
		}
		else
		{
			return 5;
		}
	}

	protected boolean isMatchType(Node node,int type)
	{
		int theType=getNodeType(node);
		if (type==theType) {return true;}
		else {return false;}
	}

	protected void setCdoMgrMarked(MarkFG flag)
	{
		m_cdoMgrMarked=flag;
		Enumeration enumr=m_childCdosTbl.elements();
		while (enumr.hasMoreElements())
		{
			Object obj=enumr.nextElement();
			Cdo cdo=(Cdo)obj;
			// The flag is pushed down recursively through child CDOs and CDOCOLs.
			cdo.setCdoMgrMarked(flag);
		}
		Enumeration colEnum=m_childCdoColsTbl.elements();
		while (colEnum.hasMoreElements())
		{
			Object obj=colEnum.nextElement();
			CdoCol cdoCol=(CdoCol)obj;
			cdoCol.setCdoMgrMarked(flag);
		}
	}

	/**
	* This method creates and returns a child Cdo object that shares this CDO's manager and error flag.
	*
	* @param name Object
	* @return CdoBase
	*/
	protected CdoBase newCdoInstance(Object name)
	{
		Cdo cdo=new Cdo((String)name);
		// New children take this CDO's manager and ignore-error setting. Later changes to either
		// are not propagated.
		cdo.setCdoManager(getCdoManager());
		cdo.setIgnoreError(m_copy2boIgnoreError);
		return cdo;
	}

	/**
	* This method creates and returns a child CdoCol object that shares this CDO's manager and error flag.
	*
	* @param o Object
	* @return CdoColBase
	*/
	protected CdoColBase newCdoColInstance(Object o)
	{
		CdoCol cdoCol=new CdoCol((String)o);
		cdoCol.setCdoManager(getCdoManager());
		cdoCol.setIgnoreError(m_copy2boIgnoreError);
		return cdoCol;
	}

	protected String toHtml(String strIn)
	{
		if (strIn==null) {return null;}
		String strRet="";
		int i,val;
		for (i=0;i<strIn.length();i++)
		{
			val=strIn.charAt(i);
			if (val==38)
			{
				// For example, "a<b" becomes "a&lt;b". Null stays null and "" stays "".
				strRet+="&amp;"; //&
			}
			else if (val==60)
			{
				strRet+="&lt;"; // <
			}
			else if (val==62)
			{
				strRet+="&gt;"; // >
			}
			else if (val==34)
			{
				strRet+="&quot;"; // "
			}
			else
			{
				strRet+=strIn.charAt(i);
			}
		}
		return strRet;
	}

	protected StringBuffer serializeNode(Node node,StringBuffer m_xmldata)
	{
		switch (node.getNodeType())
		{

			case Node.ELEMENT_NODE:

				String name=node.getNodeName();
				m_xmldata.append("<"+name);
				NamedNodeMap attributes=node.getAttributes();
				for (int i=0;i<attributes.getLength();i++)
				{
					Node current=attributes.item(i);
					m_xmldata.append(" "+
							current.getNodeName() +
							"=\""  +
							toHtml(current.getNodeValue())  +
							"\"");
				}
				m_xmldata.append(">");

				NodeList children=node.getChildNodes();
				if (children!=null)
				{ for(int i=0;i<children.getLength();i++)
					{
						// Children are serialized recursively. Attribute values and text are
						// escaped, and node types other than element, text and document are
						// dropped.
						m_xmldata=serializeNode(children.item(i),m_xmldata);
					}
				}
				m_xmldata.append("</"+name+">");
				break;

			case Node.TEXT_NODE:
				m_xmldata.append(toHtml(node.getNodeValue()));
				break;

			case Node.DOCUMENT_NODE:
				Document doc=(Document)node;
				m_xmldata=serializeNode(doc.getDocumentElement(),m_xmldata);
				break;
		}
		return m_xmldata;
	}

	/**
	* This method checks if the specified field name exists in the name list.
	*
	* @param nameList String[] The array of field names
	* @param theName String The field name
	* @return boolean True---the fieldName exists in namelist, False---the fieldName does not exist in the namelist
	*/
	private boolean findField(String[] nameList,String theName)
	{
		if (nameList==null) {return false;}
		int count=nameList.length;
		for (int i=0;i<count;i++)
		{
			String name=nameList[i];
			if (name.equals(theName))
			{
				return true;
			}
		}
		return false;
	}

	protected void addMultiField(FField field)
	{
		if (field==null) {return;}
		if (!isValidFieldName(field.fname))
		{
			throw new CdoError("Field name "+field.fname+" is not valid",9112);
		}
		CdoField cfield=new CdoField(field.fname);
		cfield.setValue(field.getValue());
		Enumeration enumr=field.elems.keys();
		Object key=null;
		while (enumr.hasMoreElements())
		{
			key=enumr.nextElement();
			cfield.getAttributes().put(key,(String)field.elems.get(key));
		}
		// Entries with the same name are appended in order. getRelatedItems reads the first one's
		// attributes.
		ArrayList v=(ArrayList)m_relationFieldsTbl.get(field.fname);
		if (v==null) {v=new ArrayList();}
		v.add(cfield);
		m_relationFieldsTbl.put(field.fname,v);
	}

	protected void addField(FField field)
	{
		if (field==null) {return;}
		if (containsField(field.fname))
		{
			// A duplicate name throws 9111. Attributes are set only after the value has been
			// added.
			throw new CdoError("Duplicated field name "+field.fname+" is found",9111);
		}
		if (!isValidFieldName(field.fname))
		{
			throw new CdoError("Field name "+field.fname+" is not valid",9112);
		}

		String fieldName=field.fname;
		super.addField(fieldName,field.getValue());

		Enumeration enumr=field.elems.keys();
		Object key=null;
		while (enumr.hasMoreElements())
		{
			key=enumr.nextElement();
			setFieldAttribute(fieldName,(String)key,field.elems.get(key));
		}

	}

	private StringBuffer serializeRelField(CdoField field)
	{
		StringBuffer sb=new StringBuffer();
		String name=field.getName();
		sb.append("<"+name);

		Hashtable tbl=field.getAttributes();
		Enumeration enumr=tbl.keys();
		while (enumr.hasMoreElements())
		{
			String attName=(String)(enumr.nextElement());
			String val=(String)tbl.get(attName);
			String st=" "+attName+"=\""+val+"\" ";
			sb.append(st);
		}
		sb.append(">");
		String value="";
		sb.append(value);
		// Relation fields are written with their attributes only and an empty body.
		sb.append("</"+name+">"+"\n");

		return sb;
	}

	protected StringBuffer serializeRelFields(Hashtable tbl)
	{
		StringBuffer sb=new StringBuffer();
		Enumeration enumr=tbl.keys();
		Object key=null;
		while (enumr.hasMoreElements())
		{
			key=enumr.nextElement();
			ArrayList v=(ArrayList)tbl.get(key);
			for (int i=0;i<v.size();i++)
			{
				CdoField field=(CdoField)v.get(i);
				sb.append(serializeRelField(field));
			}
		}
		return sb;
	}

	protected void setFieldCustomAttr_(String fieldName,String attrName,String value)
	{
		if (!containsField(fieldName))
		{
			if (CrmAppMode.isUifMode())
			{
				// The field is added straight to the data without marking. setFieldCustomAttr
				// marks it afterwards.
				m_data.addFieldStringValue(fieldName,"");
			}
			else
			{
				throw new CdoError("Field name "+fieldName+" cannot be found",9110);
			}
		}

		if (m_data instanceof SDKCdoData)
		{
			SDKCdoData data=(SDKCdoData)m_data;
			CdoField field=(CdoField)data.getFields().get(fieldName);

			if (isValidAttributeName(attrName))
			{
				// Field custom attributes are stored with the "X_" prefix, the same as CDO-level
				// ones.
				field.getAttributes().put(preAtt+attrName,value);
			}
			else
			{
				throw new CdoError("Attribute name "+attrName+" is not valid",9112);
			}
		}
	}

	protected String getFieldCustomAttr_(String fieldName,String attrName)
	{
		if (!containsField(fieldName))
		{
			if (CrmAppMode.isUifMode())
			{
				return "";
			}
			throw new CdoError("Field name "+fieldName+" cannot be found",9110);
		}

		String value="";
		if (m_data instanceof SDKCdoData)
		{
			SDKCdoData data=(SDKCdoData)m_data;
			CdoField field=(CdoField)data.getFields().get(fieldName);

			if (isValidAttributeName(attrName))
			{
				value=(String)field.getAttributes().get(preAtt+attrName);
			}
			else
			{
				throw new CdoError("Attribute name "+attrName+" is not valid",9112);
			}
		}
		// In UIF mode a missing attribute on an existing field returns null, while a missing field
		// returns "".
		if ((value==null) && (!CrmAppMode.isUifMode()))
		{
			throw new CdoError("Attribute name "+attrName+" cannot be found",9119);
		}
		return value;
	}

	protected void addChildCdo(Cdo childCdo)
	{
		m_childCdosTbl.put(childCdo.getName(),childCdo);
	}

	protected void addChildCdoCol(CdoCol childCol)
	{
		m_childCdoColsTbl.put(childCol.getName(),childCol);
	}

	protected StringBuffer serializeChildCDOCOLs()
	{
		StringBuffer sb=new StringBuffer();
		Enumeration enumr=m_childCdoColsTbl.elements();
		while (enumr.hasMoreElements())
		{
			Object col=(Object)(enumr.nextElement());
			sb.append(col.toString()+"\n");
		}
		return sb;
	}

	protected String htmlEncode(String inVal)
	{
		if (inVal==null || inVal.length()==0) {return null;}

		char c;
		StringBuffer buffer=new StringBuffer();
		for (int i=0;i<inVal.length();i++)
		{
			c=inVal.charAt(i);

			switch (c)
			{
				case '"':
					buffer.append("&quot;");
					break;
				case '&':
					buffer.append("&amp;");
					break;
				case '<':
					buffer.append("&lt;");
					break;
				case '>':
					buffer.append("&gt;");
					break;
				default:
					buffer.append(c);
			}
		}
		return buffer.toString();
	}

	private StringBuffer serializeField(String fieldName)
	{
		StringBuffer sb=new StringBuffer();
		String key=fieldName;
		sb.append("<"+key);

		String[] atts=m_data.getFieldAttributeNames(key);
		String attsStr=" ";
		for (int i=0;i<atts.length;i++)
		{
			String val=m_data.getFieldAttribute(key,atts[i]).toString();
			attsStr=attsStr+atts[i].toString()+"=\""+val+"\" ";
		}
		attsStr=attsStr+">";
		sb.append(attsStr);

		// getField returns null for both a missing and an empty field, and both are written as an
		// empty body.
		String value=getField(key);
		if (value==null) {value="";}
		// htmlEncode returns null for an empty string, so it is called only for non-empty values,
		// keeping "" as the element body.
		if (value.length()>0)
		{
			value=htmlEncode(value);
		}
		sb.append(value);
		sb.append("</"+key+">"+"\n");
		return sb;
	}

	protected StringBuffer serializeChildCDOs()
	{
		StringBuffer sb=new StringBuffer();
		Enumeration enumr=m_childCdosTbl.elements();
		while (enumr.hasMoreElements())
		{
			Object cdo=(Object)(enumr.nextElement());
			sb.append(cdo.toString()+"\n");
		}
		return sb;
	}

	private StringBuffer serializeFields(String[] fieldNameList)
	{
		if (fieldNameList==null)
		{
			// A null list writes every field, followed by all relation fields.
			StringBuffer st1=serializeRelFields(m_relationFieldsTbl);
			StringBuffer st2=serializeFields();
			return st2.append(st1.toString());
		}
		StringBuffer sb=new StringBuffer();

		Object value=null;
		for (int i=0;i<fieldNameList.length;i++)
		{
			String key=fieldNameList[i];
			// throws if the field does not exist
			value=getFieldValue(key);
			sb.append(serializeField(key));
		}

		return sb;
	}

	private StringBuffer serializeExtraFields()
	{
		StringBuffer sb=new StringBuffer();
		return sb;
	}

	private void mergeChildCdo(Cdo child)
	{
		String name=child.getName();
		Cdo theCdo=(Cdo)(getChildCdoByName(name));
		// A child with a new name is attached as it is, while an existing one receives its values
		// through copy.
		if (theCdo==null) {addChildCdo(child);}
		else {theCdo.copy(child);}
	}

	private void mergeChildCdoCol(CdoCol child)
	{
		String name=child.getName();
		CdoCol theCdoCol=(CdoCol)(getChildCdoColByName(name));
		if (theCdoCol==null) {addChildCdoCol(child);}
		else {theCdoCol.copy(child);}
	}

	protected void setCdoManager(CdoManager mgr)
	{
		m_cdoMgr=mgr;
	}

	public CdoManager getCdoManager()
	{
		return m_cdoMgr;
	}

	protected void throwError(String st,int num)
	{
		throw new CdoError(st,num);
	}

	protected Hashtable getAttributesReadOnly()
	{
		// This is a shallow copy of the attribute map. Changing it does not change the CDO, but
		// the values themselves are shared.
		Hashtable tbl=new Hashtable();
		Iterator enumr=m_data.getAttributes().keySet().iterator();
		while (enumr.hasNext())
		{
			Object key=enumr.next();
			tbl.put(key,m_data.getAttributes().get(key));
		}
		return tbl;
	}

	/**
	* This method populates a CDO object from an object of a ordinary Java class
	* @param session com.dalvatec.cbo.Session Session object representing a Clarify CRM session
	* @param vo Object the value object to copy from
	*/
	public void copyFromVo(com.dalvatec.cbo.Session session,Object vo)
	{
		if (session==null) {return;}
		if (vo==null) {return;}
		GlobalSerializerFactory fact=new GlobalSerializerFactory();
		CdoSerializerBase se=fact.getSerializerInstance(vo);
		se.setClfySession(session);
		Cdo cdo=(Cdo)(se.serialize2Server());
		this.copy(cdo);
	}

	/**
	* This method returns a new an object of an user customized class ,
	* the string value of newly created object copied from this Cdo..
	* @param session com.dalvatec.cbo.Session Session object representing a Clarify CRM session
	* @param strVoName String an user customized Vo class name
	* @return Object An instance of an object of class', the strVoName represented
	*/
	public Object createVo(com.dalvatec.cbo.Session session,String strVoName)
	{
		if (session==null) {return null;}
		if (strVoName==null) {return null;}
		Object cinst=null;
		GlobalDeSerializerFactory fact=new GlobalDeSerializerFactory();
		String classPath=strVoName;
		try
		{
			// The class needs a public no-argument constructor. Any failure is rethrown as a
			// CdoError carrying only the message.
			Class voClass=Class.forName(classPath);
			cinst=voClass.newInstance();
		}
		catch (Exception e)
		{
			throw new CdoError(e.getMessage());
		}
		CdoDeSerializerBase se=fact.getDeSerializerInstance(cinst);
		se.setClfySession(session);
		Object obj=se.deSerialize(this);
		return obj;
	}

	/**
	* This method populates a Vo with the string value copied from this Cdo..
	* @param session com.dalvatec.cbo.Session Session object representing a Clarify CRM session
	* @param vo Object the value object to populate
	*/
	public void copy2Vo(com.dalvatec.cbo.Session session,Object vo)
	{
		if (session==null) {return;}
		if (vo==null) {return;}
		GlobalDeSerializerFactory fact=new GlobalDeSerializerFactory();
		CdoDeSerializerBase se=fact.getDeSerializerInstance(vo);
		se.setClfySession(session);
		vo=se.deSerialize(this);
	}

	/**
	* This method populates a Cdo object with an object of XvoBase's subclass.
	* @param session com.dalvatec.cbo.Session Session object representing a Clarify CRM session
	* @param xvo XvoBase -- an instance of XvoBase's subclass
	*/
	public void copyFromXvo(com.dalvatec.cbo.Session session,Xvo xvo)
	{
		XBeanUtil.copyVo2Cdo(session,xvo,this);
		if (this.containsField("objid"))
		{
			String objidStr=(String)(this.getFieldValue("objid"));
			if (!objidStr.equals(""))
			{
				// Setting objid to its own value marks it for the response. An empty objid is left
				// unmarked.
				this.setFieldValue("objid",objidStr);
			}
		}
	}

	/**
	* This method creates an object of an Xvo class populated from this Cdo.
	* @param session com.dalvatec.cbo.Session Session object representing a Clarify CRM session
	* @param strVoName String the Xvo class name
	* @return Object a new instance of Xvo subclass created and
	* copied from this Cdo.
	*/

	public Object createXvo(com.dalvatec.cbo.Session session,String strVoName)
	{
		try
		{
			Class c=Class.forName(strVoName);
			Object vo=null;
			vo=c.newInstance();
			// The instance is made only to check that the class implements Xvo. XBeanUtil builds
			// the returned object, and any exception, including this CdoError, is rewrapped with
			// its message only.
			if (!(vo instanceof Xvo))
			{
				throw new CdoError("The class name "+strVoName+" is not valid, it should come frmo Xvo interface");
			}
			Xvo xvo=(Xvo)vo;
			return XBeanUtil.createVoFromCdo(session,this,strVoName);
		}
		catch (Exception e)
		{
			throw new CdoError(e.getMessage());
		}
	}

	/**
	* This method populates the properties of an Xvo object from this Cdo.
	* @param session com.dalvatec.cbo.Session Session object representing a Clarify CRM session
	* @param xvo an one XvoBase's subclass object.
	*/
	public void copy2Xvo(com.dalvatec.cbo.Session session,Xvo xvo)
	{
		XBeanUtil.copyCdo2Vo(session,this,xvo);
	}

	/**
	* This method is for SDK internal usage.
	*
	* @return boolean
	*/
	public boolean isNew()
	{
		return m_isNew;
	}

	public void setNew(boolean isNew)
	{
		m_isNew=isNew;
	}

	public boolean isFieldDirty(String fieldName)
	{
		// In UIF mode a missing field reports not dirty instead of throwing 9110.
		if (CrmAppMode.isUifMode())
		{
			boolean isFldDirty=false;
			try
			{
				isFldDirty=super.isFieldDirty(fieldName);
			}
			catch (CdoError e)
			{
				if (e.getErrorType()==9110)
				{
					return false;
				}
				else
				{
					throw e;
				}
			}
			return isFldDirty;
		}
		else
		{
			return super.isFieldDirty(fieldName);
		}
	}

	public Object getFieldBinaryValue(String fieldName)
	{
		if (CrmAppMode.isUifMode())
		{
			Object fldValue=null;
			try
			{
				fldValue=super.getFieldBinaryValue(fieldName);
			}
			catch (CdoError e)
			{
				if (e.getErrorType()==9110)
				{
					return null;
				}
				else
				{
					throw e;
				}
			}
			return fldValue;
		}
		else
		{
			return super.getFieldBinaryValue(fieldName);
		}
	}

	public void setFieldBinaryValue(String name,Object value)
	{
		if (CrmAppMode.isUifMode())
		{
			try
			{
				super.setFieldBinaryValue(name,value);
			}
			catch (CdoError e)
			{
				if (e.getErrorType()==9110)
				{
					// The field is added empty before the binary value is stored. A failure on the
					// second set propagates.
					addField(name,"");
					super.setFieldBinaryValue(name,value);
				}
				else
				{
					throw e;
				}
			}
		}
		else
		{
			super.setFieldBinaryValue(name,value);
		}
	}


	public void setFieldStringValue(String fieldName,String value)
	{
		if (CrmAppMode.isUifMode())
		{
			try
			{
				super.setFieldStringValue(fieldName,value);
			}
			catch (CdoError e)
			{
				if (e.getErrorType()==9110)
				{
					// In UIF mode a missing field is created through addField, which also marks it
					// for the response.
					addField(fieldName,value);
				}
				else
				{
					throw e;
				}
			}
		}
		else
		{
			super.setFieldStringValue(fieldName,value);
		}
	}

	public String getFieldStringValue(String fieldName)
	{
		if (CrmAppMode.isUifMode())
		{
			String fldValue=null;
			try
			{
				fldValue=super.getFieldStringValue(fieldName);
			}
			catch (CdoError e)
			{
				if (e.getErrorType()==9110)
				{
					return "";
				}
				else
				{
					throw e;
				}
			}
			return fldValue;
		}
		else
		{
			return super.getFieldStringValue(fieldName);
		}
	}

}
