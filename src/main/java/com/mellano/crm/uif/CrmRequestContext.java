package com.mellano.crm.uif;

import com.dalvatec.cbo.Session;

/**
 * Class that allows access to the backend crm session in Admin hooks
 * (CrmServerSessionHook and CrmClientSessionHook)
 * 
 */
public class CrmRequestContext{

  private Session m_CrmSession = null;

  public CrmRequestContext(Session crmSession){
    m_CrmSession = crmSession;
  }


  /**
   * @return The connected Clarify
   *         Crm Session
   */
  public Session getCRMSession(){
    return m_CrmSession;
  }
}
