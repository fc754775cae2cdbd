package com.mellano.crm.uif;

import com.mellano.uif.server.UifBackendSession;
import com.dalvatec.cbo.Session;

class CrmBackendSession implements UifBackendSession {
  private Session	m_CrmSession	= null;
  private HttpSessionImpl m_HttpSession = null;

  private CrmBackendSession(Session crmSession, HttpSessionImpl httpsession)
  {
    m_CrmSession = crmSession;
    m_HttpSession = httpsession;
  }

  /**
   * @return Crm BusinessObject Framework Session Object
   */

  protected Session getBackendSession() {
    return m_CrmSession;
  }
  protected HttpSessionImpl getBackendHttpSession() {
    return m_HttpSession;

  }

  /**
   * Releases the Crm session and drops the references to both sessions.
   */
  public void release() {
    if (m_CrmSession != null) {
      m_CrmSession.release();
    }
    m_CrmSession = null;
    m_HttpSession = null;
  }
}
