/*
 * Fills a load bean from request-held Cdos, then turns its lookup results back into Cdos and
 * collections for the page. setupBean copies the parent business entity's type and id fields and
 * every item of mmFrameworkCdoCol into the load bean, and keeps the control Cdo. doExecute runs
 * after it, reads the result count and writes the entity name, id, objid and found flag into
 * freshly created Cdos. processResult then builds one Cdo or CdoCol per result entry. setupBean
 * must run before doExecute, which uses the load bean and control Cdo it stores.
 */
package com.dalvatec.multimarket.workerbean;

import com.dalvatec.cbo.CboError;
import com.dalvatec.multimarket.loadbean.GetDefaultBeAttributesLoadXB;
import com.dalvatec.webframework.Cdo;
import com.dalvatec.webframework.CdoCol;
import com.dalvatec.webframework.WorkerBeanImpl;
import com.dalvatec.xvo.CurrencyVo;
import com.dalvatec.xvo.HgbstElmVo;

import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class GetDefaultBeAttributesWB extends WorkerBeanImpl {
	/**
	 * Assigned in setupBean by casting getBean(); doExecute, processResult and both collection
	 * builders read it.
	 */
	GetDefaultBeAttributesLoadXB loadBean = null;
	Cdo mmFrameworkCdo = null;
	Cdo mmFrameworkLookupCdo = null;
	/**
	 * Holds the input Cdo read in setupBean; doExecute declares a local of the same name, so its
	 * writes go to the Cdo it creates, not to this field.
	 */
	Cdo mmFrameworkParentBusinessEntityCdo = null;
	CdoCol mmFrameworkCdoCol = null;
	Cdo mmFrameworkControlCdo = null;

	public GetDefaultBeAttributesWB() {
		// Names the load bean class; setupBean casts getBean() to this same type.
		setBeanName("com.dalvatec.multimarket.loadbean.GetDefaultBeAttributesLoadXB");
	}

	protected void setupBean(HttpServletRequest request) {
		super.setupBean(request);
		loadBean = (GetDefaultBeAttributesLoadXB) getBean();
		String strBusinessEntityType = null;
		String strParentBusinessEntityType = null;
		String strParentBusinessEntityId = null;

		// Kept for doExecute, which dereferences it without a null check, so the lookup must find
		// this Cdo.
		mmFrameworkControlCdo = m_CDOManager.getCdoByName(
				"mmFrameworkControlCdo");

		mmFrameworkParentBusinessEntityCdo = m_CDOManager.getCdoByName(
				"mmFrameworkParentBusinessEntityCdo");

		// Without this Cdo none of the three type/id setters are called.
		if (mmFrameworkParentBusinessEntityCdo != null) {
			strBusinessEntityType = mmFrameworkParentBusinessEntityCdo
					.getFieldValue("BusinessEntityType");
			loadBean.setBusinessEntityType(strBusinessEntityType);
			strParentBusinessEntityType = mmFrameworkParentBusinessEntityCdo
					.getFieldValue("ParentBusinessEntityType");
			loadBean.setParentBusinessEntityType(strParentBusinessEntityType);
			strParentBusinessEntityId = mmFrameworkParentBusinessEntityCdo
					.getFieldValue("ParentBusinessEntityId");
			loadBean.setParentBusinessEntityId(strParentBusinessEntityId);
		}

		mmFrameworkCdoCol = m_CDOManager.getCdoColByName("mmFrameworkCdoCol");

		// Each item describes one wanted output object; processResult later reads the same
		// objectName, objectType and objectFieldName keys from each result entry.
		if (null != mmFrameworkCdoCol) {
			int len = mmFrameworkCdoCol.getCount();
			Cdo mmItem = null;
			String objectName = null;
			String objectType = null;
			String objectFieldName = null;
			String objectSrc = null;
			for (int i = 0; i < len; i++) {
				mmItem = (Cdo) mmFrameworkCdoCol.getCdoAt(i);
				objectName = mmItem.getFieldValue("objectName");
				objectType = mmItem.getFieldValue("objectType");
				objectFieldName = mmItem.getFieldValue("objectFieldName");
				objectSrc = mmItem.getFieldValue("objectSrc");
				loadBean.setObjectCol(objectName, objectType, objectFieldName,
						objectSrc);
			}
		}
	}

	protected void doExecute(HttpServletRequest request) throws CboError {
		super.doExecute(request);
		// Flags the control name field dirty on every execution, whatever the result count.
		mmFrameworkControlCdo.setFieldDirty("MultiMarketLookupControlName",
				true);
		// Decides which branch below writes the name, id and objid.
		int resultCount = loadBean.getResultCount();
		Cdo mmFrameworkParentBusinessEntityCdo = m_CDOManager
				.createCdo("mmFrameworkParentBusinessEntityCdo");
		Cdo mmFrameworkCdo = m_CDOManager.createCdo("mmFrameworkCdo");

		// The containsField check picks setFieldValue for an existing field and addField
		// otherwise; every field written below follows this pattern.
		if (mmFrameworkCdo.containsField("BusinessEntityResultCount"))
			mmFrameworkCdo.setFieldValue("BusinessEntityResultCount",
					Integer.toString(resultCount));
		else
			mmFrameworkCdo.addField("BusinessEntityResultCount",
					Integer.toString(resultCount));

		// No match: the name is cleared, no id or objid is written and no result objects are
		// built.
		if (resultCount == 0) {

			if (mmFrameworkParentBusinessEntityCdo
					.containsField("BusinessEntityName"))
				mmFrameworkParentBusinessEntityCdo.setFieldValue(
						"BusinessEntityName", "");
			else
				mmFrameworkParentBusinessEntityCdo.addField(
						"BusinessEntityName", "");
		} else if (resultCount == 1) {
			// Exactly one match: name, id and objid are copied, then the result objects are built.
			if (mmFrameworkParentBusinessEntityCdo
					.containsField("BusinessEntityName"))
				mmFrameworkParentBusinessEntityCdo.setFieldValue(
						"BusinessEntityName", loadBean.getBusinessEntityName());
			else
				mmFrameworkParentBusinessEntityCdo.addField(
						"BusinessEntityName", loadBean.getBusinessEntityName());

			if (mmFrameworkCdo.containsField("BusinessEntityId"))
				mmFrameworkCdo.setFieldValue("BusinessEntityId",
						loadBean.getBusinessEntityId());
			else
				mmFrameworkCdo.addField("BusinessEntityId",
						loadBean.getBusinessEntityId());

			if (mmFrameworkCdo.containsField("BusinessEntityObjid"))
				mmFrameworkCdo.setFieldValue("BusinessEntityObjid",
						loadBean.getBusinessEntityObjid());
			else
				mmFrameworkCdo.addField("BusinessEntityObjid",
						loadBean.getBusinessEntityObjid());
            processResult();
		} else {
			// Several matches: the outcome hangs on the parent flag; with true, this acts like the
			// single-match case plus ParentBusinessEntityFound "true"; for example resultCount 3
			// with false leaves the name "", the flag "false" and no result objects.
			if (loadBean.getParentBusinessEntityFound()) {

				if (mmFrameworkParentBusinessEntityCdo
						.containsField("BusinessEntityName"))
					mmFrameworkParentBusinessEntityCdo.setFieldValue(
							"BusinessEntityName",
							loadBean.getBusinessEntityName());
				else
					mmFrameworkParentBusinessEntityCdo.addField(
							"BusinessEntityName",
							loadBean.getBusinessEntityName());

				if (mmFrameworkCdo.containsField("BusinessEntityId"))
					mmFrameworkCdo.setFieldValue("BusinessEntityId",
							loadBean.getBusinessEntityId());
				else
					mmFrameworkCdo.addField("BusinessEntityId",
							loadBean.getBusinessEntityId());

				if (mmFrameworkCdo.containsField("BusinessEntityObjid"))
					mmFrameworkCdo.setFieldValue("BusinessEntityObjid",
							loadBean.getBusinessEntityObjid());
				else
					mmFrameworkCdo.addField("BusinessEntityObjid",
							loadBean.getBusinessEntityObjid());
				
			
				if (mmFrameworkCdo.containsField("ParentBusinessEntityFound"))
					mmFrameworkCdo.setFieldValue("ParentBusinessEntityFound",
							"true");
				else
					mmFrameworkCdo.addField("ParentBusinessEntityFound",
							"true");
				 processResult();
			} else {
				if (mmFrameworkParentBusinessEntityCdo
						.containsField("BusinessEntityName"))
					mmFrameworkParentBusinessEntityCdo.setFieldValue(
							"BusinessEntityName", "");
				else
					mmFrameworkParentBusinessEntityCdo.addField(
							"BusinessEntityName", "");
				if (mmFrameworkCdo.containsField("ParentBusinessEntityFound"))
					mmFrameworkCdo.setFieldValue("ParentBusinessEntityFound",
							"false");
				else
					mmFrameworkCdo.addField("ParentBusinessEntityFound",
							"false");
			}
		}
	}

	private void processResult() {
		// Each entry is a Hashtable; objectType is compared case-insensitively, so "CDO" counts as
		// "cdo"; a missing objectType throws a NullPointerException, and types other than cdo or
		// cdocol create nothing.
		Vector results = loadBean.getResults();
		int len = results.size();
		String objName = null;
		String objType = null;
		String objFieldName=null;
		String parameterType = null;
		Hashtable data = null;
		Cdo resultCdo = null;
		CdoCol resultCdoCol = null;
		for (int i = 0; i < len; i++) {
			data = (Hashtable) results.get(i);
			objName = (String) data.get("objectName");
			objType = (String) data.get("objectType");
            if ( objType.equalsIgnoreCase("cdo") ){            	
            	objFieldName = (String) data.get("objectFieldName");
            	// Creates a Cdo named objectName with one field, objectFieldName, holding
            	// objectResult as a string.
            	resultCdo = m_CDOManager.createCdo(objName);
            	resultCdo.addField(objFieldName,(String)data.get("objectResult"));
            }
            else if (objType.equalsIgnoreCase("cdocol") ) {            	
                // The collection is created before parameterType is checked, so an unmatched
                // parameter type leaves an empty collection under this name.
                resultCdoCol = m_CDOManager.createCdoCol(objName); 
                parameterType = (String)data.get("parameterType");
                // Unlike objectType, parameterType is matched case-sensitively, and a missing
                // value throws a NullPointerException.
                if( parameterType.equals("currency")){
                	createCurrencyCdoCol(data.get("objectResult"),resultCdoCol);
                }
                else if( parameterType.equals("choice list")){
                	createChoicelistCdoCol(data.get("objectResult"),resultCdoCol);
                }
                	                       
            }
		}
	}
	private void createCurrencyCdoCol(Object data,CdoCol resultCdoCol){
    	// objectResult must be a CurrencyVo array, or the cast throws ClassCastException; each
    	// element becomes one new Cdo in the collection, in array order.
    	CurrencyVo[] result = (CurrencyVo[])data;
    	int nLen = result.length;
    	Cdo objCdo;
    	for (int k = 0; k < nLen; k++) {
    		objCdo = (Cdo)resultCdoCol.addNew();
            // The session is set on the new Cdo before copyFromXvo fills it from the value object.
            objCdo.setSession(m_ClfySession);
    		objCdo.copyFromXvo(m_ClfySession, result[k]);    	
    	}
	}
	
	private void createChoicelistCdoCol(Object data,CdoCol resultCdoCol){
    	// Same as the currency case, but objectResult must be an HgbstElmVo array.
    	HgbstElmVo[] result = (HgbstElmVo[])data;
    	int nLen = result.length;
    	Cdo objCdo;
    	for (int k = 0; k < nLen; k++) {
    		objCdo = (Cdo)resultCdoCol.addNew();
            objCdo.setSession(m_ClfySession);
    		objCdo.copyFromXvo(m_ClfySession, result[k]);    	
    	}
	}
}
