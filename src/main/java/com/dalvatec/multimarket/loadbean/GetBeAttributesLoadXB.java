/*
 * Queued requests are turned into business entity attribute results. Callers add entries with
 * setObjectCol and set the business entity id. executeImpl then asks for each entry's parameter
 * type and passes the entry to the matching process method. Each process method runs a policy
 * lookup and appends a Hashtable to m_ResultsCol, which getResults exposes. The id must be set
 * before execution because every lookup, including the type lookup, uses it. Results are never
 * cleared, so running twice on one instance appends a second set.
 */
package com.dalvatec.multimarket.loadbean;

import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.Session;
import com.dalvatec.cbo.XBeanImpl;
import com.dalvatec.multimarket.service.GetBeChoiceListPolicyXB;
import com.dalvatec.multimarket.service.GetBeCurrencyPolicyXB;
import com.dalvatec.multimarket.service.GetBeGenPolicyXB;
import com.dalvatec.multimarket.service.GetBeParameterTypeXB;
import com.dalvatec.webframework.CdoCol;
import com.dalvatec.xvo.CurrencyVo;
import com.dalvatec.xvo.HgbstElmVo;

import java.util.Hashtable;
import java.util.Vector;

public class GetBeAttributesLoadXB extends XBeanImpl {

    /**
     * The businessEntity id whose attributes are to be found
     */
    protected String m_strBusinessEntityId = null;

    /**
     * The CdoCol which contains the stuff to process
     */
    protected CdoCol m_objectCdoCol = null;

    /**
     * A vector which keeps a list of objects requested by the 
     * user to be processed
     */
    protected Vector m_ObjectCol = new Vector();

    /**
     * A vector which keeps the the results of processing
     */
    protected Vector m_ResultsCol = new Vector();

    /**
     * preExecute
     *
     */
    protected void preExecute(BoContext context) {
        //do nothing
    }

    /**
     * executeImpl
     *
     */
    protected void executeImpl(BoContext context) {

        String parameterType=null;
        String objName=null;
        String objType=null;
        String objFieldName=null;
        String objSrc=null;

        Hashtable data=null;

        // Entries are processed in the order setObjectCol added them, so results keep that order.
        int len = m_ObjectCol.size();
        for(int i=0; i<len; i++) {
            data = (Hashtable)m_ObjectCol.get(i);

            objName = (String)data.get("objectName");
            objType = (String)data.get("objectType");
            // Only cdo entries carry a field name. objFieldName is not reset between iterations,
            // so a later non-cdo entry passes on the last value read.
            if(objType.equalsIgnoreCase("cdo")) {
                objFieldName = (String)data.get("objectFieldName");
            }
            objSrc = (String)data.get("objectSrc");

            //get parametertype
            parameterType = getParameterType(objSrc, context.getSession());

            // The comparison ignores case and matches the same three strings as the
            // MultiMarketUtil constants. Any other type adds no result, so m_ResultsCol can end up
            // shorter than m_ObjectCol.
            if (parameterType.equalsIgnoreCase("other")) {
                processOther(objName, objType, objFieldName, objSrc, context);
            } else if (parameterType.equalsIgnoreCase("currency")) {
                processCurrency(objName, objType, objSrc, context);
            } else if(parameterType.equalsIgnoreCase("choice list")) {
                processChoicelist(objName, objType, objSrc, context);
            }
        }
    }

    /**
     * postExecute
     *
     */
    protected void postExecute(BoContext context) {
        // do nothing
    }

    /**
     * setBusinessEntityId
     *
     */
    public void setBusinessEntityId(String str) {
        // Must be called before execution, because every lookup in this class passes this id as
        // the entity id.
        m_strBusinessEntityId = str;
    }

    /**
     * setObjectCdoCol
     *
     */
    public void setObjectCdoCol(CdoCol inCdoCol) {
        m_objectCdoCol = inCdoCol;
    }

    /**
     * processOther method
     *
     */
    protected void processOther(String objectName, String objectType, String objectFieldName, String objectSrc, BoContext context) {
        String attributeValue=null;

        //get this 'other' attribute
        GetBeGenPolicyXB myXB = new GetBeGenPolicyXB();
        myXB.setBeId(m_strBusinessEntityId);
        myXB.setParameterName(objectSrc);
        // The lookup runs in the session's BoContext from getBoContextInGT, not in the context
        // passed in.
        myXB.execute(context.getSession().getBoContextInGT());

        Hashtable data = new Hashtable();
        data.put("parameterType", "other");
        data.put("objectName", objectName);
        data.put("objectType", objectType);
        // objectFieldName is only added when present, so readers of an other result must allow for
        // the key being missing.
        if (objectFieldName != null) {
            data.put("objectFieldName", objectFieldName);
        }
        // For other attributes, objectResult holds the single value of the returned policy, unlike
        // the arrays stored by the other two process methods.
        data.put("objectResult", myXB.getBePolicy().getValue());

        m_ResultsCol.add(data);
    }

    /**
     * processCurrency
     *
     */
    protected void processCurrency(String objectName, String objectType, String objectSrc, BoContext context) {

        //get this 'currency' attribute
        GetBeCurrencyPolicyXB myXB = new GetBeCurrencyPolicyXB();
        myXB.setBeId(m_strBusinessEntityId);
        myXB.setParameterName(objectSrc);
        myXB.execute(context.getSession().getBoContextInGT());

        CurrencyVo[] vos = myXB.getBePolicy();

        Hashtable data = new Hashtable();
        data.put("parameterType", "currency");
        data.put("objectName", objectName);
        data.put("objectType", objectType);
        // objectResult holds the whole CurrencyVo array, and no objectFieldName key is written.
        data.put("objectResult", vos);

        m_ResultsCol.add(data);
    }


    /**
     * processChoicelist
     *
     */
    protected void processChoicelist(String objectName, String objectType, String objectSrc, BoContext context) {
        String attributeValue=null;

        //get this 'choice list' attribute
        GetBeChoiceListPolicyXB myXB = new GetBeChoiceListPolicyXB();
        myXB.setBeId(m_strBusinessEntityId);
        myXB.setParameterName(objectSrc);
        myXB.execute(context.getSession().getBoContextInGT());

        HgbstElmVo[] vos = myXB.getBePolicy();

        Hashtable data = new Hashtable();
        data.put("parameterType", "choice list");
        data.put("objectName", objectName);
        data.put("objectType", objectType);
        // objectResult holds the HgbstElmVo array of choice list elements.
        data.put("objectResult", vos);

        m_ResultsCol.add(data);
    }


    /**
     * get the parameter type of a Be Attribute
     * @param name, the parameter name 
     * @return, the parameter type
     */

    public String getParameterType(String name, Session m_session)
    {
	GetBeParameterTypeXB myXB = new GetBeParameterTypeXB();
	myXB.setBeId(m_strBusinessEntityId);
	myXB.setParameterName(name);
	myXB.execute(m_session.getBoContextInGT());
	
	return(myXB.getParameterType());
    }


    /**
     * Keys written here are the ones executeImpl reads back. objectFieldName is kept only when
     * objectType equals cdo, ignoring case. For example, ("total", "field", "X", "src") stores no
     * field name.
     */
    public void setObjectCol(String objectName, String objectType, String objectFieldName, String objectSrc) 
    {
        Hashtable data = new Hashtable();
        data.put("objectName", objectName);
        data.put("objectType", objectType);
        if(objectType.equalsIgnoreCase("cdo")) {
            data.put("objectFieldName", objectFieldName);
        }
        data.put("objectSrc", objectSrc);

        m_ObjectCol.add(data);
    }

    /**
     * Returns the accumulating vector itself. Each element is a Hashtable with parameterType,
     * objectName, objectType and objectResult keys.
     */
    public Vector getResults()
    {
        return m_ResultsCol;
    }

}
