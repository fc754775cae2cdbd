package com.dalvatec.webframework;

import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.Session;
import com.dalvatec.cbo.XBeanImpl;
import com.dalvatec.util.trace.Trace;
import com.dalvatec.xvobase.Xvo;

import javax.servlet.http.HttpServletRequest;

/**  A subclass of WorkerBeanImpl that can handle XBeans.
 *
 */

public abstract class XBeanWorkerBeanImpl extends WorkerBeanImpl {

    protected XBeanImpl m_SaveXBean = null;
    protected XBeanImpl m_LoadXBean = null;

    /**
     *  Looks up the Cdo with the given name and creates an Xvo
     *  populated from it.
     *
     *  @param ClfySession
     *  @param loadvo name of the Cdo
     *  @return Filled Xvo
     */
    public Xvo getVoByName(Session ClfySession, String loadvo) {
		Cdo cdo = m_CDOManager.getCdoByName(loadvo);
		return XBeanUtil.createVoFromCdo(ClfySession, cdo);
    }

    /**
     *  Looks up the CdoCol with the given name and creates an array
     *  of Xvos populated from it.
     *
     *  @param ClfySession
     *  @param loadcol name of the CdoCol
     *  @return Array of Xvo objects
     */
    public Xvo[] getVoArrayByName(Session ClfySession, String loadcol) {
		CdoCol cdo = m_CDOManager.getCdoColByName(loadcol);
		return XBeanUtil.createVoArrayFromCdoCol(ClfySession, cdo);
    }

    /**
     *  Looks up the Cdo with the given name and creates an object
     *  of the given class populated from it.
     * @param ClfySession
     * @param LoadVO
     * @param MapClazz
     * @return Filled object
     */
    public Object getVoByName(Session ClfySession, String LoadVO,
			      String MapClazz) {
		Cdo cdo = m_CDOManager.getCdoByName(LoadVO);
		return XBeanUtil.createVoFromCdo(ClfySession, cdo, MapClazz);
    }

    /**
     *  Looks up the CdoCol with the given name and creates an array
     *  of objects of the given class populated from it.
     *
     * @param ClfySession
     * @param LoadVO
     * @param MapClazz
     * @return Filled objects
     */
    public Object[] getVoArrayByName(Session ClfySession, String LoadVO,
				     String MapClazz) {
		CdoCol cdoCol = m_CDOManager.getCdoColByName(LoadVO);
		return XBeanUtil.createVoArrayFromCdoCol(ClfySession, cdoCol, MapClazz);
    }

    @Override
    protected void createSaveBean(Session ClfySession) {

		if (m_SaveBeanName != null  &&
			m_SaveBean == null  &&
			m_SaveXBean == null)
		{

			if (!isXBean(m_SaveBeanName)) {
			super.createSaveBean(ClfySession);
			}
			else {
			m_SaveXBean = (com.dalvatec.cbo.XBeanImpl)
				getFormContext(ClfySession).createBean(m_SaveBeanName);


				if (m_SaveXBean == null) {
				throw new CboError(null, -1, "Invalid save bean name: " + m_SaveBeanName, null);
				}
			}
		}
    }

    @Override
    protected void doSave(HttpServletRequest request)
		throws CboError {

		Trace.entry(m_TraceComp, "doSave");

		if (m_SaveBean != null) {
			super.doSave(request);
		}
		else if (m_SaveXBean != null) {
		m_SaveXBean.execute((BoContext)getFormContext(m_ClfySession));
		}
		Trace.exit(m_TraceComp, "doSave");
    }

    @Override
    protected void createLoadBean(Session ClfySession) {

    	if (m_LoadBeanName != null  &&
			m_LoadBean == null  &&
			m_LoadXBean == null)
		{

			if (!isXBean(m_LoadBeanName)) {
			super.createLoadBean(ClfySession);
			}
			else {
			m_LoadXBean = (com.dalvatec.cbo.XBeanImpl)
               getFormContext(ClfySession).createBean(m_LoadBeanName);

				if (m_LoadXBean == null) {
				throw new CboError(null, -1, "Invalid load bean name: " + m_LoadBeanName, null);
				}
			}
		}
    }


    @Override
    protected void doLoad(HttpServletRequest request)
		throws CboError {

		Trace.entry(m_TraceComp, "doLoad");

		if (m_LoadBean != null) {
			super.doLoad(request);
		}
		else if (m_LoadXBean != null) {
		m_LoadXBean.execute((BoContext)getFormContext(m_ClfySession));

        m_LoadBean = new LoadBeanForXBean(m_LoadXBean,
            (BoContext)getFormContext(m_ClfySession));

		request.setAttribute("LoadBean", m_LoadBean);
		}

		Trace.exit(m_TraceComp, "doLoad");
    }

    private boolean isXBean(String beanName) {

	Class newBeanClass;
	Class xbeanClass;
	
		try {
		newBeanClass = Class.forName(beanName);
		xbeanClass = Class.forName("com.dalvatec.cbo.XBeanImpl");
		}
		catch (ClassNotFoundException e) {
		throw new CboError("WorkerBeanImpl.isXBean", -1,
				   "Invalid bean name: " + beanName, null);
		}
	
		// XBeanImpl is the superclass: return true
		if (xbeanClass.isAssignableFrom(newBeanClass)) {
		return true;
		}
	
	return false;
    }

}
