package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cache;
import com.dalvatec.cbo.CboError;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * EditSaveBaseWB Class
 *
 * A WorkerBean that sets up an EditSaveBaseSB save bean.
 *
 */
public class EditSaveBaseWB extends WorkerBeanImpl
{
  /**
   * Constructor for WorkerBean.
   */
  public EditSaveBaseWB() {
    super();
    m_SaveBeanName = "com.dalvatec.webframework.EditSaveBaseSB";
    m_nextPage = "/commonjsp/update_message_popup.jsp";
  }

  /* Overrides the super class implementation.
   * That implementation is called first.
   * @param request - the HttpServletRequest
   */
  protected void setupSaveBean(HttpServletRequest request) {
    super.setupSaveBean(request);
    // Give the SaveBean the CdoManager
    ( (EditSaveBaseSB) m_SaveBean ).setCdoManager( m_CDOManager );

    // The cache objects are taken from the servlet context
    ServletContext myContext = getJspUtil().getServletContext();
    Cache sbXmlCache = (Cache) myContext.getAttribute( "sbXmlCache" );
    ( (EditSaveBaseSB) m_SaveBean ).setXMLCache( sbXmlCache );

    Cache sbObjCache = (Cache) myContext.getAttribute( "sbObjCache" );
    ( (EditSaveBaseSB) m_SaveBean ).setDbObjectCache( sbObjCache );
  }

  /**
   * Overides doLoad to pass the refresh parameters onto message bean.
   */
  protected void doLoad(HttpServletRequest request) throws CboError
  {
    super.doLoad(request);
    getMessageBean().setAttribute("WM_REFRESH_PARAMS", ((EditSaveBaseSB) m_SaveBean).getRefreshParams());
  }

}
