/*
 * A Go step that transfers nothing: exec initialises its NoTransferGoData from the CDO manager and
 * session, reads the step id, and passes it to the factory's updateSCRStepCdoStepId.
 */
package com.dalvatec.webframework;

/**
 *  This Go object will do nothing just for update SCRStepCdoStepId.
 */


public class NoTransferGo extends GoImpl
{

   private NextPageWBGoFactory m_goFactory = null;

    public void setFactory(GoFactory goFactory)
    {
        m_goFactory = (NextPageWBGoFactory)goFactory;
    }


    protected void exec(GoFactory goFactory) throws Exception
    {

        ((NoTransferGoData)m_GoData).init(m_CDOManager, goFactory.m_JspUtil.m_cboSession);
        String stepId = ((NoTransferGoData)m_GoData).getStepId();
        // Must run before the update call, since m_goFactory starts null; a factory that is not a
        // NextPageWBGoFactory fails the cast here.
        setFactory(goFactory);
        m_goFactory.updateSCRStepCdoStepId(m_CDOManager,stepId);

    }


}
