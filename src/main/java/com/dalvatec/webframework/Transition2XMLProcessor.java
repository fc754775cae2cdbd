/*
 * Turns a transition node into serializer entries for a status field. It first reads the node's
 * attributes into fields, then gets a business object from a load bean attribute, an application
 * bean property or a new record. It asks that object's field for its transition choices and
 * registers a header record and, if wanted, a collection of next statuses. The output lives in the
 * serializer spec and the CDO manager, so getXMLoutput returns null.
 */
package com.dalvatec.webframework;

import com.dalvatec.cbo.Base;
import com.dalvatec.cbo.Field;
import com.dalvatec.cbo.TransChoice;
import com.dalvatec.cbo.TransChoiceList;
import com.dalvatec.common.transition.TransitionVo;
import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;
import com.dalvatec.xvobase.Xvo;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Transition2XMLProcessor extends xmlNodeProcessor 
{
	protected TraceComponent m_TraceComp = Trace.register ( getClass() );
	protected String m_strName 				= null;
	protected String m_strLoadBeanAttribute 	= null;
	protected String m_strDbObject 			= null;
	protected String m_strDbField			= null;
	protected String m_strConditionRefId	= null;
	/**
	 * Both flags start true and are cleared only by the exact attribute value "False"; "false" or
	 * any other text leaves them true.
	 */
	protected boolean m_bIsNextStatusesNeeded = true;
	protected boolean m_bIsPreActionWBNeeded = true;

	@Override
	public StringBuffer getXMLoutput(Node objNode) throws Exception 
	{
		processSpec(objNode);
		return null;
	}

	@Override
	public void processSpec(Node objNode) throws Exception
	{
		// Attributes must be read first, because they supply the object, field, bean property and
		// condition names used below.
		readCDOSpec(objNode);
		validateNode();
		
		Base objBO=null;
		   
		// Without an xbean, the object is the main load bean's attribute when loadBeanAttribute is
		// set, otherwise a new record of dbObject.
		if( !m_isXbean ){
		
			if(m_strLoadBeanAttribute == null){
				
				objBO = m_clfyForm.createGenericBO(m_strDbObject);
				objBO.addNew();
			}
			else{
				
				if( m_mainlb == null){
					// With no main load bean, processing stops and nothing is registered.
					return;
				}
				objBO=(Base)m_mainlb.getAttribute(m_strLoadBeanAttribute);
				
				if(objBO == null){
				
					// A missing attribute falls back to a new empty record, so the field lookup
					// below still has a row to read.
					objBO = m_clfyForm.createGenericBO(m_strDbObject);
					objBO.addNew();
				}
			}	
		}else
		{	
			// With an xbean, a fresh object of dbObject is always created, then filled from the
			// bean property's value or left as a new record.
			objBO = m_clfyForm.createGenericBO(m_strDbObject);
			
			if(m_beanProp==null || m_beanProp.equals("")){
				objBO.addNew();
			
			}else{
				
				if( m_appBean == null){
					return;
				}
				
				Object xvo=this.invokeBeanProp(m_appBean, m_beanProp);
				if(xvo!=null){
					objBO.addVo((Xvo)xvo);
				}
				else{
					objBO.addNew();
				}
			}
			
		}	
		
		Field objField = (Field) objBO.getFields().getItem(m_strDbField);
		 TransChoiceList objTransDropdown = null;
		 if( m_strConditionRefId == null){
		
			// Without conditionRefId the plain choice list is used; otherwise the list is
			// requested for that condition reference.
			objTransDropdown = objField.getTransChoiceList();		
		 }
		 else{
			 
			 objTransDropdown = objField.getTransChoiceList(m_strConditionRefId);
		 }
			// The CLOSED and OPEN checks run before the null check and are passed on to mark the
			// first choice only.
			boolean bIsCloseValid = objField.isConditionTransitionValid("CLOSED");
			boolean bIsOpenValid = objField.isConditionTransitionValid("OPEN");		


		 // With no choice list, no serializer entries are added at all.
		 if( objTransDropdown == null){
			return;
		 }
		 
		generateJSOutput ( objTransDropdown,bIsCloseValid,bIsOpenValid);
		
	}
	
	/**
	 * Recognised attribute names are copied into fields and unknown ones are ignored; a
	 * non-element node leaves every field unchanged. Any failure is rethrown as AbortException
	 * that carries only the message.
	 */
	protected void readCDOSpec(Node objNode)
	{
		try
		{
			if (objNode.getNodeType() != Node.ELEMENT_NODE)
			{
				return;
			}

			NamedNodeMap objAttributes = objNode.getAttributes();
			int numLen = objAttributes.getLength();
			for(int i=0; i < numLen; i++)
			{
				Node objAttr = objAttributes.item(i);
				String strName = objAttr.getNodeName();
				String strValue = objAttr.getNodeValue();
			
				if(strName.equals("name")){
					
					m_strName = strValue;
				}
				else if(strName.equals("loadBeanAttribute") || strName.equals("LoadBeanAttribute")){
					
					m_strLoadBeanAttribute = strValue;
				}
				else if(strName.equals("dbObject")){
					
					m_strDbObject = strValue;
				}
				else if(strName.equals("dbField")){
					
					m_strDbField = strValue;
				}
				else if(strName.equals("conditionRefId")){
					
					m_strConditionRefId = strValue;
				}
				else if(strName.equals("isNextStatusesNeeded")){
					
					if( (strValue != null) && (strValue.equals("False"))){
						m_bIsNextStatusesNeeded = false;
					}
				}
				else if(strName.equals("isPreActionWBNeeded")){
					
					if( (strValue != null) && (strValue.equals("False"))){
						m_bIsPreActionWBNeeded = false;
					}
				}
				else if(strName.equals("beanProp")){
				
					this.setBeanProp(strValue);
				}
			}
		}
		catch(Exception e)
		{
			throw new AbortException (e.getMessage());
		}

	}
	
	/**
	 * Registers a header entry under m_strName and, when next statuses are needed, a collection
	 * entry; it always returns null.
	 */
	protected StringBuffer generateJSOutput(TransChoiceList objTransChoiseList,boolean bIsCloseValid,boolean bIsOpenValid)
	{
		
		SerializerSpec ser = (SerializerSpec) getSerializerSpec();
		// UIF requests get a TransitionVo with empty ids. Other requests get a Cdo with the same
		// three empty fields, which is also copied into the CDO manager when one is set.
		if( isUIFRequest() ) 
		{
			TransitionVo transVo = new TransitionVo();
			transVo.setNewStatusObjid( "" );
			transVo.setOldStatusObjid( "" );
			transVo.setTransObjid( "" );
			ser.addSerializerSpec(m_strName, m_strDbObject, transVo,null);
		}
		else	
		{
			Cdo objCdo = new Cdo(m_strName);			
			objCdo.addField( "TransObjid", "" );
			objCdo.addField( "OldStatusObjid", "" );		
			objCdo.addField( "NewStatusObjid", "" );			

			ser.addSerializerSpec(m_strName, m_strDbObject,objCdo ,null);
			ser.setSession(m_session);
			ser.setForm(m_clfyForm);
			if(m_cdoMgr != null)
				m_cdoMgr.copyFromObj(objCdo, m_strName);

		}	

		if( m_bIsNextStatusesNeeded ) 
		{
			// For example, the name "status" gives "_status_col", the key used for both the
			// manager copy and the serializer.
			CdoCol objCdoCol = new CdoCol("_" + m_strName + "_col");
			Cdo thisCdo = null;

			int numLen = objTransChoiseList.getCount();

			if (numLen > 0)
			{				
				// The first choice is filled separately so that only it carries IsClosable and
				// IsOpenable, each added as "False" only when that transition is not valid.
				TransChoice objChoice = (TransChoice) objTransChoiseList.getItem (0);
				thisCdo = (Cdo) objCdoCol.addNew ();
				thisCdo.addField("Objid",  objChoice.getId() );
				thisCdo.addField("Title",  objChoice.getTitle() );
				thisCdo.addField("State",  objChoice.getState().toString() );
				// Marks State so the UIF side treats it as an integer input.
				thisCdo.setFieldCustomAttr("State", "_UIF_INPUT_TYPE", "Integer"); 
				
				thisCdo.addField("TransObjid",  objChoice.getTransitionObjid() );
				String strWBName = "", strFormName = "";
				// With pre-action worker beans turned off, WBName and FormName are still added,
				// but empty.
				if( m_bIsPreActionWBNeeded )
				{
					strWBName = objChoice.getWorkerBeanName();
					strFormName = objChoice.getFormName();
				}
				thisCdo.addField("WBName",  strWBName );
				thisCdo.addField("FormName",  strFormName );				
				
				if( !bIsCloseValid )
					thisCdo.addField("IsClosable", "False");
				if( !bIsOpenValid )
					thisCdo.addField("IsOpenable", "False");					

				for (int i= 1; i < numLen; i++)
				{
					thisCdo = (Cdo) objCdoCol.addNew ();
					objChoice = (TransChoice)objTransChoiseList.getItem (i);

					thisCdo.addField("Objid",  objChoice.getId() );
					thisCdo.addField("Title",  objChoice.getTitle() );
					thisCdo.addField("State",  objChoice.getState().toString() );
					thisCdo.setFieldCustomAttr("State", "_UIF_INPUT_TYPE", "Integer");					
					thisCdo.addField("TransObjid",  objChoice.getTransitionObjid() );
					// The names are reset on each pass so that a choice never inherits the
					// previous choice's values.
					strWBName = ""; strFormName = "";
					if( m_bIsPreActionWBNeeded )
					{
						strWBName = objChoice.getWorkerBeanName();
						strFormName = objChoice.getFormName();
					}
					thisCdo.addField("WBName",  strWBName );
					thisCdo.addField("FormName",  strFormName );									
					
				}
			}

			
			// An empty choice list still produces an empty collection, which is copied and
			// registered like a full one.
			if(m_cdoMgr != null)
				m_cdoMgr.copyFromObj(objCdoCol, "_" + m_strName + "_col");			

			ser.addColSerializerSpec("_" + m_strName + "_col", m_strDbObject,objCdoCol ,null);	
		}
		
		return null;
	}
	
	protected StringBuffer generateXMLOutput(TransChoiceList objTransChoiseList, boolean bIsCloseValid,boolean bIsOpenValid)
	{
		
		return null;
	}	
}
