package com.dalvatec.multimarket.loadbean;

import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.Generic;
import com.dalvatec.common.search.SearchBaseLB;
import com.dalvatec.multimarket.service.GetBeTypeObjidListXB;
import com.dalvatec.webframework.AbortException;

/**
 * The GetBeListSearchLB class is used to find the Business Entities related to the
 * currently logged in users parent Business Entity.
 *
 * See the SearchBaseLB which this class extends.
 * 
 */
public class GetBeListSearchLB extends SearchBaseLB {

    /**
     * Billing entity Name that you want Business Entities related to
     */
    protected String  m_strBusinessEntityName = null;

    /**
     * Type of Business Entity that you want to find.
     */
    protected String m_strBusinessEntityType = null;

    /**
     * Name of Parent Business Entity to validate against
     */
    protected String m_strParentBusinessEntityName = null;

    /**
     * Type of Parent Business Entity to validate against
     */
    protected String m_strParentBusinessEntityType = null;

    /**
     * Parent Business Entity id to validate against
     */
    protected String m_strParentBusinessEntityId = null;

    /**
     * Generic bo to use
     */
    private Generic m_GenBo = null;

    private String m_strCRObjid = null;

    /**
     * String array to hold the boh bes
     */
    private String[] bohObjidArray = null;

    /**
     * setup before retrieving results
     */
    @Override
    public void retrieve() {
        // searchuserdata1 to 3 carry, in order, the entity type to find, the parent type and the
        // parent id.
        m_strBusinessEntityType = m_objSearchState.getParameter("searchuserdata1");
        m_strParentBusinessEntityType = m_objSearchState.getParameter("searchuserdata2");
        m_strParentBusinessEntityId = m_objSearchState.getParameter("searchuserdata3");

        // Runs before super.retrieve so the objid prefilter is already in the search state when
        // the base query is built.
        addPreFilterFields();

        super.retrieve();

    }

    /**
     * add pre filter fields based on the BE and retrieved query
     */
    protected void addPreFilterFields() {

        StringBuffer boh_objid = new StringBuffer();

        /** execute some methods before trying to get anything */
        preExecuteMultiMarketService(m_ClfySession.getBoContextInGT());

        /** remember we need to build this as a string of quoted elements
            separated by commas (","), for use in the prefilter statement
            below
        */

        for (int i=0; i<bohObjidArray.length; i++) {
            boh_objid.append("'");
            boh_objid.append(bohObjidArray[i]);
            boh_objid.append("'");
            // A comma goes only between elements. For example, ids 12 and 34 give '12','34'.
            if (i != (bohObjidArray.length-1)) {
                boh_objid.append(",");
            }
        }
        //set prefilter fields (need to shutdown if length of 0)
        if (boh_objid.toString().equals("")) {//no billing entities exist. fill in a dummy key
            // An empty list is never passed as the prefilter. The "-1" key keeps the objid filter
            // holding a value.
            m_objSearchState.addPreFilterField("objid", "-1", "", 9);
        } else {
            m_objSearchState.addPreFilterField("objid", boh_objid.toString(), "", 9);
        }

    }

    /**
     * method provides the basis for performing validation prior to a
     * query method being executed.  The method performs validation
     * against the BE table and the multimarket context
     */
    protected void preExecuteMultiMarketService(BoContext context) {
        //validate only when the parent be id and type are available
        if ( m_strParentBusinessEntityId != null && !m_strParentBusinessEntityId.equals("") &&
             m_strParentBusinessEntityType != null && !m_strParentBusinessEntityType.equals("") ) {

            //first find out if there is an association between this be and the context
            Generic m_GenBo = context.createGenericBO("boh_be");
            m_GenBo.setDataFields("id,name,is_active");
            // Doubling single quotes keeps the id inside the quoted literal.
            m_GenBo.setFilter("id='"+m_strParentBusinessEntityId.replace("'", "''")+"'");
            m_GenBo.query();

            //now retrive the context
            Generic m_GenBoNew = context.createGenericBO("boh_be");
            m_GenBoNew.setDataFields("*");
            //by default the user is the relationship
            m_GenBoNew.setFilterRelated("switch_boh_be2user;objid='"+context.getSession().getItem("user.id")+"'");
            m_GenBoNew.query();

            //there is no association and no results for the be return an error
            if ( (m_GenBoNew.getCount() == 0) &&
                 (m_GenBo.getCount() == 0) ) {
                throw new AbortException("com.dalvatec.multimarket.loadbean.GetBeListSearchLB.preExecuteMultiMarketService", -1,
                                         context.getSession().formatMessage("WFL_BOH_NO_CONTEXT_MARKET_BILLING_ENTITY", new String[]{getBillingEntityString(context,m_strParentBusinessEntityType), getBillingEntityString(context,m_strParentBusinessEntityType)}));
            }
            //the billing entity was not found
            else if (m_GenBo.getCount() == 0) {
                throw new AbortException("com.dalvatec.multimarket.loadbean.GetBeListSearchLB.preExecuteMultiMarketService", -1,
                                         context.getSession().formatMessage("WFL_BOH_BILLING_ENTITY_NOT_ASSOCIATED",  new String[]{getBillingEntityString(context,m_strParentBusinessEntityType), getBillingEntityString(context,m_strParentBusinessEntityType)}));
            }

            //there may be a problem with the is_active flags being zero.
            String billingEntityBEActive = m_GenBo.getValue("is_active").toString();
            // With no context row this is "", which never equals "0". The combined inactive error
            // can therefore only occur when both rows exist.
            String contextBEActive = (m_GenBoNew.getCount() == 0) ? "" : m_GenBoNew.getValue("is_active").toString();
            // The combined case must be tested before the single one, or its message would never
            // be shown.
            if (contextBEActive.equals("0") && billingEntityBEActive.equals("0")) {
                throw new AbortException("com.dalvatec.multimarket.loadbean.GetBeListSearchLB.preExecuteMultiMarketService", -1,
                                         context.getSession().formatMessage("WFL_BOH_INACTIVE_CONTEXT_MARKET_BILLING_ENTITY", new String[]{getBillingEntityString(context,m_strParentBusinessEntityType)}));
            } else if (billingEntityBEActive.equals("0")) {
                throw new AbortException("com.dalvatec.multimarket.loadbean.GetBeListSearchLB.preExecuteMultiMarketService", -1,
                                         context.getSession().formatMessage("WFL_BOH_INACTIVE_BILLING_ENTITY", new String[]{getBillingEntityString(context,m_strParentBusinessEntityType)}));
            }

            //store this name
            m_strParentBusinessEntityName = m_GenBo.getValue("name").toString();
            m_GenBo.release();
            m_GenBoNew.release();
        }

        //now perform the actual service
        //if no problems execute the service
        execMultiMarketService(context);

    }

    /**
     * basic method for executing the multimarket service
     */
    protected void execMultiMarketService(BoContext context) {
        //run the GetBeTypeObjidListXB
        GetBeTypeObjidListXB myXB = new GetBeTypeObjidListXB();
        myXB.setEntityType(m_strBusinessEntityType);
        // The parent id is passed only when non-empty. Otherwise the service is scoped by entity
        // type only.
        if (m_strParentBusinessEntityId != null && !m_strParentBusinessEntityId.equals("")) {
            myXB.setParentBeId(m_strParentBusinessEntityId);
        }
        myXB.execute(m_ClfySession.getBoContextInGT());

        // addPreFilterFields reads the length of this array right after, so it must be non-null.
        bohObjidArray = myXB.getBohBeObjidArray();
    }

    /**
     * setBusinessEntityName
     *
     */
    public void setBusinessEntityName(String str) {
        m_strBusinessEntityName = str;
    }

    /**
     * getBillingEntityString
     *
     */
    protected String getBillingEntityString(BoContext context, String inStr) {

        String msgString="";
        // Matching ignores case. An unknown type gives "", so the message is formatted with an
        // empty entity name.
        if (inStr.equalsIgnoreCase("BILL_CUST")) {
            msgString = context.getSession().findString("STR_BOH_BILLING_CUSTOMER");
        } else if (inStr.equalsIgnoreCase("ORG_UNIT")) {
            msgString = context.getSession().findString("STR_BOH_ORGANIZATION_UNIT");
        } else if (inStr.equalsIgnoreCase("FIN_ACCNT")) {
            msgString = context.getSession().findString("STR_BOH_FINANCIAL_ACCOUNT");
        } else if (inStr.equalsIgnoreCase("BLG_ARGMNT")) {
            msgString = context.getSession().findString("STR_BOH_BILLING_ARRANGEMENT");
        } else if (inStr.equalsIgnoreCase("PP_BUCKET")) {
            msgString = context.getSession().findString("STR_BOH_PREPAID_BUCKET");
        } else if (inStr.equalsIgnoreCase("SUBSCRIPTION")) {
            msgString = context.getSession().findString("STR_BOH_SUBSCRIPTION");
        }

        return(msgString);
    }
}
