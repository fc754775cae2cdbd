/*
 * Loads default attribute values for one business entity of a given type, optionally under a
 * parent entity. Before execution, when a parent id and type are both set, it checks that the
 * parent exists and is active and records its name, then asks a list service for the matching
 * entities and keeps their objids and value objects. Execution then picks one entity: the single
 * match, or among several the one whose name equals the parent name. For each descriptor
 * registered through setObjectCol it finds the parameter type and calls the matching policy
 * service, adding one result Hashtable per handled descriptor for getResults to return.
 */
package com.dalvatec.multimarket.loadbean;

import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.Generic;
import com.dalvatec.cbo.Session;
import com.dalvatec.cbo.XBeanImpl;
import com.dalvatec.multimarket.service.GetBeChoiceListPolicyXB;
import com.dalvatec.multimarket.service.GetBeCurrencyPolicyXB;
import com.dalvatec.multimarket.service.GetBeGenPolicyXB;
import com.dalvatec.multimarket.service.GetBeParameterTypeXB;
import com.dalvatec.multimarket.service.GetBeTypeObjidListXB;
import com.dalvatec.webframework.AbortException;
import com.dalvatec.webframework.CdoCol;
import com.dalvatec.xvo.BohBeVo;
import com.dalvatec.xvo.CurrencyVo;
import com.dalvatec.xvo.HgbstElmVo;

import java.util.Hashtable;
import java.util.Vector;

public class GetDefaultBeAttributesLoadXB extends XBeanImpl{
    /**
     * Entity type passed to the list service in execMultiMarketService; it should be set before
     * execute.
     */
    protected String m_strBusinessEntityType = null;
		protected String m_strParentBusinessEntityType = null;
    protected String m_strParentBusinessEntityId = null;
		/**
		 * Filled from the parent row's name column during preExecute and then compared by found();
		 * it stays null when no parent id or type was given.
		 */
		protected String m_strParentBusinessEntityName = null;
		/**
		 * Becomes true only in the several-matches case, and only when found() locates the parent
		 * name.
		 */
		protected boolean m_booleanParentBusinessEntityFound = false;

    protected String m_strBusinessEntityId = null;
    protected String m_strBusinessEntityName = null;
		protected String m_strBusinessEntityObjid = null;

    protected CdoCol m_objectCdoCol = null;

   	/**
   	 * Descriptor Hashtables added by setObjectCol, read in order by getBeAttributes.
   	 */
   	protected Vector m_ObjectCol = new Vector();
   	/**
   	 * Result Hashtables, one per descriptor whose parameter type is other, currency or choice
   	 * list.
   	 */
   	protected Vector m_ResultsCol = new Vector();

   	protected String[] bohObjidArray = null;
   	protected BohBeVo[] bohVoArray = null;
		/**
		 * Copied from the objid array length, while doExecImpl reads bohVoArray by index, so the
		 * two arrays are expected to line up.
		 */
		protected int m_resultCount = 0;

    /**
     * Resolves the parent business entity and loads the matching
     * business entities before execution.
     */
    protected void preExecute( BoContext context )     {
			preExecuteMultiMarketService(context);
  	}

  	protected void executeImpl( BoContext context ){
			doExecImpl( context );
	  }

	  /**
	   * Nothing is done after execution; results stay in m_ResultsCol until getResults is called.
	   */
	  @Override
	  protected void postExecute( BoContext context ){
  	}

		/**
		 * doExecImpl overwrites this id before any attribute lookup it makes, so a value set here
		 * is used only by direct calls to getParameterType.
		 */
		public void setBusinessEntityId(String strBusinessEntityId)
		{
			m_strBusinessEntityId = strBusinessEntityId;
		}

   	public void setObjectCdoCol(CdoCol inCdoCol){
		m_objectCdoCol = inCdoCol;
	}

	/**
	 * Scans the candidates in order and stops at the first name that equals the parent name,
	 * ignoring case, copying that entry's name and objid. A null parent name matches nothing,
	 * because equalsIgnoreCase returns false for null.
	 */
	protected boolean found(){
		int len = bohVoArray.length;

		for (int i = 0; i < len; i++){
			if (bohVoArray[i].getName().equalsIgnoreCase(m_strParentBusinessEntityName)){
				m_strBusinessEntityName = bohVoArray[i].getName();
				m_strBusinessEntityObjid = bohVoArray[i].getObjid();
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks the descriptors in the order they were added, resolving each one's parameter type
	 * through a service call and sending it to the matching handler.
	 */
	protected void getBeAttributes(BoContext context){
    String parameterType = null;
    String objName = null;
    String objType = null;
    String objFieldName = null;
    String objSrc = null;
    Hashtable data = null;

		int len = m_ObjectCol.size();

		for (int i = 0; i < len; i++){
      data = (Hashtable)m_ObjectCol.get(i);
			objName = (String)(data.get("objectName"));
			objType = (String)(data.get("objectType"));
			// The field name is read only for descriptors of type cdo, matching setObjectCol,
			// which stores it only for that type.
			if (objType.equalsIgnoreCase("cdo")){
        objFieldName = (String)(data.get("objectFieldName"));
      }
			objSrc = (String)(data.get("objectSrc"));
			parameterType = getParameterType(objSrc, context.getSession());

			// Parameter types are matched ignoring case; any other type adds no entry to the
			// results.
			if (parameterType.equalsIgnoreCase("other")){
        processOther(objName, objType, objFieldName, objSrc, context);
      }
		  else if (parameterType.equalsIgnoreCase("currency")){
			  processCurrency(objName, objType, objSrc,  context);
	    }
      else if (parameterType.equalsIgnoreCase("choice list")){
			  processChoicelist(objName, objType, objSrc, context);
		  }
  	}
	}

	/**
	 * Stores the single value of the general policy as objectResult. objectFieldName is added only
	 * when it is non-null, because Hashtable rejects null values.
	 */
	protected void processOther(String objectName, String objectType, String objectFieldName, String objectSrc, BoContext context){
		String attributeValue = null;
		GetBeGenPolicyXB myXB = new GetBeGenPolicyXB();

		myXB.setBeId(m_strBusinessEntityId);
		myXB.setParameterName(objectSrc);
		// Policy services run in the context returned by the session's getBoContextInGT, not in
		// the context passed in.
		myXB.execute(context.getSession().getBoContextInGT());

		Hashtable data = new Hashtable();
		data.put("parameterType", "other");
		data.put("objectName", objectName);
		data.put("objectType", objectType);
		if (objectFieldName != null){
			data.put("objectFieldName", objectFieldName);
		}
		data.put("objectResult", myXB.getBePolicy().getValue());
		m_ResultsCol.add(data);
	}

	/**
	 * Unlike processOther, the result is the whole CurrencyVo array, and no field name is stored.
	 */
	protected void processCurrency(String objectName, String objectType, String objectSrc, BoContext context){
		GetBeCurrencyPolicyXB myXB = new GetBeCurrencyPolicyXB();

		myXB.setBeId(m_strBusinessEntityId);
		myXB.setParameterName(objectSrc);
		myXB.execute(context.getSession().getBoContextInGT());

		CurrencyVo[] vos = myXB.getBePolicy();
		Hashtable data = new Hashtable();
		data.put("parameterType", "currency");
		data.put("objectName", objectName);
		data.put("objectType", objectType);
		data.put("objectResult", vos);
		m_ResultsCol.add(data);
	}

	/**
	 * Stores the HgbstElmVo array of the choice-list policy as objectResult.
	 */
	protected void processChoicelist(String objectName, String objectType, String objectSrc, BoContext context){
		String attributeValue = null;
		GetBeChoiceListPolicyXB myXB = new GetBeChoiceListPolicyXB();

		myXB.setBeId(m_strBusinessEntityId);
		myXB.setParameterName(objectSrc);
		myXB.execute(context.getSession().getBoContextInGT());

		HgbstElmVo[] vos = myXB.getBePolicy();
		Hashtable data = new Hashtable();
		data.put("parameterType", "choice list");
		data.put("objectName", objectName);
		data.put("objectType", objectType);
		data.put("objectResult", vos);
		m_ResultsCol.add(data);
	}

	/*
	*  Retrieves the parent name and checks that the billing entity and the
	*  context market exist and are active.
	*/
	protected void preExecuteMultiMarketService( BoContext context ) {
		/*
		*  retrieve parent name in case where name != id
		*/
		if ((null != m_strParentBusinessEntityId) && !m_strParentBusinessEntityId.equals("") &&
			(null != m_strParentBusinessEntityType) && !m_strParentBusinessEntityType.equals("")) {
				// First query: the parent row selected by its id, giving its name and active flag.
				Generic m_GenBo = context.createGenericBO("boh_be");
				m_GenBo.setDataFields("id,name,is_active");
				// Single quotes are doubled so the id stays inside the SQL literal; for example
				// a'b becomes a''b.
				m_GenBo.setFilter("id=\'"+m_strParentBusinessEntityId.replace("'", "''")+"\'");
				preQueryBillingEntityBEHook( context );
				m_GenBo.query();
				postQueryBillingEntityBEHook( context );

                // Second query: the entity related to the current user through switch_boh_be2user,
                // using the session item user.id.
                Generic m_GenBoNew = context.createGenericBO("boh_be");
                m_GenBoNew.setDataFields("*");
               	m_GenBoNew.setFilterRelated("switch_boh_be2user;objid=\'"+context.getSession().getItem("user.id")+"\'");
                preQueryContextBEHook( context );
                m_GenBoNew.query();
                postQueryContextBEHook( context );

				// Checked in order: both queries empty, then the parent row missing. A missing
				// user entity alone is allowed. Each message receives the localized type name
				// twice.
				if (m_GenBoNew.getCount() == 0 && m_GenBo.getCount() == 0) {
					throw new AbortException("com.dalvatec.multimarket.loadbean.GetDefaultBeAttributesLoadXB.preExecuteMultiMarketService", -1,
						context.getSession().formatMessage("WFL_BOH_NO_CONTEXT_MARKET_BILLING_ENTITY",
							new String[] { getBillingEntityString(context,m_strParentBusinessEntityType),
								getBillingEntityString(context,m_strParentBusinessEntityType) }));
				}
				else if (m_GenBo.getCount() == 0) {
					throw new AbortException("com.dalvatec.multimarket.loadbean.GetDefaultBeAttributesLoadXB.preExecuteMultiMarketService", -1,
						context.getSession().formatMessage("WFL_BOH_BILLING_ENTITY_NOT_ASSOCIATED",
							new String[] { getBillingEntityString(context, m_strParentBusinessEntityType),
								getBillingEntityString(context, m_strParentBusinessEntityType) }));
				}
				else {
					// Active flags are compared as strings against "0".
					String billingEntityBEActive = m_GenBo.getValue("is_active").toString();
					// With no user entity this is "", so the combined check cannot match and only
					// the parent's own flag can abort.
					String contextBEActive =  (m_GenBoNew.getCount() == 0) ? "" : m_GenBoNew.getValue("is_active").toString();
					if (contextBEActive.equals("0") && billingEntityBEActive.equals("0")) {
						throw new AbortException("com.dalvatec.multimarket.loadbean.GetDefaultBeAttributesLoadXB.preExecuteMultiMarketService", -1,
							context.getSession().formatMessage("WFL_BOH_INACTIVE_CONTEXT_MARKET_BILLING_ENTITY",
								new String[] { getBillingEntityString(context, m_strParentBusinessEntityType) }));
					}
					else if (billingEntityBEActive.equals("0")) {
						throw new AbortException("com.dalvatec.multimarket.loadbean.GetDefaultBeAttributesLoadXB.preExecuteMultiMarketService", -1,
							context.getSession().formatMessage("WFL_BOH_INACTIVE_BILLING_ENTITY",
							new String[] { getBillingEntityString(context, m_strParentBusinessEntityType) }));
				 	}
				 	// Reached only when the parent row exists and is active; found() later relies
				 	// on this name.
				 	m_strParentBusinessEntityName = m_GenBo.getValue("name").toString();
				}
				// Both query objects are released once the checks pass.
				m_GenBo.release();
                m_GenBoNew.release();
		}
		// The entity list is fetched whether or not the parent block ran.
		execMultiMarketService( context );
	}

	protected void execMultiMarketService( BoContext context ){
		GetBeTypeObjidListXB myXB = new GetBeTypeObjidListXB();
		myXB.setEntityType(m_strBusinessEntityType);
		// The parent filter is applied only for a non-empty parent id.
		if( m_strParentBusinessEntityId != null && !m_strParentBusinessEntityId.equals("")){
			myXB.setParentBeId(m_strParentBusinessEntityId);
		}
		myXB.execute(context.getSession().getBoContextInGT());

		   bohObjidArray = myXB.getBohBeObjidArray();
		   bohVoArray = myXB.getBohBeVoArray();
		   // The count alone drives the branch taken in doExecImpl.
		   m_resultCount = bohObjidArray.length;
	}

    /**
     * getParameterType()
     * Calls GetBeParameterTypeXB to figure out the
     * parameter type.
     */
    public String getParameterType(String name, Session m_session){
      // Each call runs a new service for the current m_strBusinessEntityId and the given parameter
      // name.
      GetBeParameterTypeXB myXB = new GetBeParameterTypeXB();
      myXB.setBeId(m_strBusinessEntityId);
	  myXB.setParameterName(name);
      myXB.execute(m_session.getBoContextInGT());
      return  myXB.getParameterType();
    }

    /**
     * Must be called before execute. Hashtable rejects nulls, so every argument stored here must
     * be non-null, including objectFieldName when the type is cdo.
     */
    public void setObjectCol(String objectName, String objectType, String objectFieldName, String objectSrc){
		      Hashtable data = new Hashtable();
              data.put("objectName", objectName);
              data.put("objectType", objectType);
              if (objectType.equalsIgnoreCase("cdo")){
                data.put("objectFieldName", objectFieldName);
              }
              data.put("objectSrc", objectSrc);
		      m_ObjectCol.add(data);
   	}

    /**
     * getResults()
     * Returns the collected attribute results.
     * @return Vector - a vector of Hashtable values.
     *
     */
   	public Vector getResults(){
  		// Returns the vector itself, not a copy, so later executions on this object add to what
  		// the caller holds.
  		return m_ResultsCol;
   	}

    public void setBusinessEntityType(String strBusinessEntityType){
	    m_strBusinessEntityType = strBusinessEntityType;
    }

	public void setParentBusinessEntityType(String strParentBusinessEntityType){
		m_strParentBusinessEntityType = strParentBusinessEntityType;
	}

	public void setParentBusinessEntityId(String strParentBusinessEntityId){
		m_strParentBusinessEntityId = strParentBusinessEntityId;
  	}

	public int getResultCount(){
		return m_resultCount;
	}

	public String getBusinessEntityName(){
		return m_strBusinessEntityName;
	}

	public String getBusinessEntityObjid(){
		return m_strBusinessEntityObjid;
	}

	public String getBusinessEntityId(){
		return m_strBusinessEntityId;
	}

	/**
	 * Reports whether the several-matches case located the parent name.
	 */
	public boolean getParentBusinessEntityFound(){
		return m_booleanParentBusinessEntityFound;
	}

	/*
	*  Returns the localized display name of the given business entity type,
	*  or an empty string for an unknown type.
	*/
	protected String getBillingEntityString(BoContext context, String inStr) {
		// The type code is matched ignoring case; an unknown code gives an empty string.
		String msgString = "";
		if (inStr.equalsIgnoreCase("BILL_CUST")) {
			msgString = context.getSession().findString("STR_BOH_BILLING_CUSTOMER");
		}
		else if (inStr.equalsIgnoreCase("ORG_UNIT")) {
			msgString = context.getSession().findString("STR_BOH_ORGANIZATION_UNIT");
		}
		else if (inStr.equalsIgnoreCase("FIN_ACCNT")) {
			msgString = context.getSession().findString("STR_BOH_FINANCIAL_ACCOUNT");
		}
		else if (inStr.equalsIgnoreCase("BLG_ARGMNT")) {
			msgString = context.getSession().findString("STR_BOH_BILLING_ARRANGEMENT");
		}
		else if (inStr.equalsIgnoreCase("PP_BUCKET")) {
			msgString = context.getSession().findString("STR_BOH_PREPAID_BUCKET");
		}
		else if (inStr.equalsIgnoreCase("SUBSCRIPTION")) {
			msgString = context.getSession().findString("STR_BOH_SUBSCRIPTION");
		}
		return msgString;
	}


	protected void doExecImpl( BoContext context ){
		// Zero candidates aborts with a localized message. One candidate is used directly. With
		// several, attributes are loaded only if found() matches, and otherwise results stay empty
		// without an error.
		if (m_resultCount == 0){
          // There is no default market type for the bill entity.
          throw new AbortException("com.dalvatec.multimarket.loadbean.GetDefaultBeAttributesLoadXB.doExecImpl", -1, context.getSession().findString("WFL_BOH_NO_MARKET_ASSOCIATED"));
		} else if (m_resultCount == 1){
			// The numeric id is turned into a string because policy lookups take it in string
			// form.
			m_strBusinessEntityId = String.valueOf(bohVoArray[0].getId());
			m_strBusinessEntityName = bohVoArray[0].getName();
			m_strBusinessEntityObjid = bohVoArray[0].getObjid();
			getBeAttributes(context);
		}
		else if (m_resultCount > 1){
			if (found()){
				// The matched entry supplies the name and objid, but the policy lookups use the
				// parent id. For example, with three candidates and parent name East, an entry
				// named EAST matches, and the lookups run under the parent id.
				m_strBusinessEntityId = m_strParentBusinessEntityId;
				m_booleanParentBusinessEntityFound = true;
				getBeAttributes(context);
			}
		}
	}

    /**
     * Override this method if user needs to do some additional custom preprocessing during
     * query to billing_entity
     *
     * @param boContext The current execution context
     */
    protected void preQueryBillingEntityBEHook( BoContext boContext ) {
        // Override for custom precessing
     }

    /**
     * Override this method if user needs to do some additional custom postprocessing during
     * query to billing_entity
     *
     * @param boContext The current execution context
     */
    protected void postQueryBillingEntityBEHook( BoContext boContext ) {
        // Override for custom precessing
     }

   /**
     * Override this method if user needs to do some additional custom preprocessing during
     * query to currently managed biz entity
     *
     * @param boContext The current execution context
     */
    protected void preQueryContextBEHook( BoContext boContext ) {
        // Override for custom precessing
     }

   /**
     * Override this method if user needs to do some additional custom postprocessing during
     * query to currently managed biz entity
     *
     * @param boContext The current execution context
     */
    protected void postQueryContextBEHook( BoContext boContext ) {
            // Override for custom precessing
     }

}
