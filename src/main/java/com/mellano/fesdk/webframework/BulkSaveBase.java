package com.mellano.fesdk.webframework;

import com.mellano.uif.common.datatype.Xdo;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Saves several business entities of a page in one transaction: runs the
 * worker beans named in the request parameter BulkWorkerBeans (a javascript
 * array) one after the other, passing the CDO manager on from one to the
 * next, and commits when all of them succeeded. The last bean's next page
 * and CDO data are the bulk save's.
 */
public abstract class BulkSaveBase extends SDKWorkerBeanImpl
{
	/** The request parameter listing the worker beans. */
	private static final String BULK_WORKER_BEANS = "BulkWorkerBeans";

	protected TraceComponent m_TraceComp = Trace.register(getClass());
	protected String m_nextPage;
	protected String m_errorPage = "/commonjsp/message_popup.jsp";
	/** The worker beans run, in order. */
	protected Vector m_workerBeans = new Vector();

	/** Starts the layer's global transaction. */
	protected abstract void BeginGT();

	/** Commits the layer's global transaction. */
	protected abstract void CommitGT();

	public void processRequest(HttpServletRequest request, HttpServletResponse response, ClassMapper mapper)
	{
		setClassMapper(mapper);
		processBulk(request, response);
	}

	public void processBulk(HttpServletRequest request, HttpServletResponse response)
	{
		String[] names = CboServletRequest.convertJavascriptArray(request.getParameter(BULK_WORKER_BEANS));
		if (names == null || names.length == 0)
			throw new SDKException("No worker beans to save in " + BULK_WORKER_BEANS);
		SDKCdoManager prevMgr = null;
		SDKCdoManager cdoMgr = getSDKCDOManager();
		BeginGT();
		for (int i = 0; i < names.length; i++)
		{
			Trace.info(m_TraceComp, "bulk save " + i + ": " + names[i]);
			WorkerBean wb = ControllerServlet.createWorkerBean(request, names[i], m_wbDataCtx.getCouplingLayerConfig());
			m_workerBeans.addElement(wb);
			if (cdoMgr != null)
			{
				prepareNextCdoManager(request, i - 1, i, prevMgr, cdoMgr);
				wb.setSDKCDOManager(cdoMgr);
			}
			boolean failed = executeWorkerbeanI(request, response, wb, i);
			setNextPage(wb.getNextPage());
			if (failed)
				return;
			prevMgr = cdoMgr;
			cdoMgr = wb.getSDKCDOManager();
		}
		CommitGT();
	}

	/**
	 * Called before the worker bean nextWBIdx runs with the CDO manager it
	 * gets; prevWBCdoMgr is the one the bean before had (null for the
	 * first). The SDK passes one manager on, so there is nothing to copy.
	 */
	public void prepareNextCdoManager(HttpServletRequest request, int prevWBIdx, int nextWBIdx,
		SDKCdoManager prevWBCdoMgr, SDKCdoManager nextWBCdoMgr)
	{
	}

	/**
	 * Runs one worker bean; returns true when it failed and the bulk save
	 * must stop. The SDK sees a failure only as an exception, which passes on.
	 */
	protected boolean executeWorkerbeanI(HttpServletRequest request, HttpServletResponse response, WorkerBean wb,
		int nextWBIdx)
	{
		wb.processRequest(request, response, getClassMapper());
		return false;
	}

	public String getNextPage()
	{
		return m_nextPage;
	}

	protected void setNextPage(String nextPage)
	{
		m_nextPage = nextPage;
	}

	public String getErrorPage()
	{
		return m_errorPage;
	}

	/** Null: the logon check runs first. */
	public String getLoginBeanName()
	{
		return null;
	}

	public String getCdoData(HttpServletRequest request)
	{
		return m_workerBeans.isEmpty() ? "" : lastWorkerBean().getCdoData(request);
	}

	public Xdo getXdoData(HttpServletRequest request, HttpServletResponse response)
	{
		return m_workerBeans.isEmpty() ? null : lastWorkerBean().getXdoData(request, response);
	}

	private WorkerBean lastWorkerBean()
	{
		return (WorkerBean) m_workerBeans.lastElement();
	}

	public void cleanUp()
	{
		for (int i = 0; i < m_workerBeans.size(); i++)
			((WorkerBean) m_workerBeans.elementAt(i)).cleanUp();
		m_workerBeans.removeAllElements();
		super.cleanUp();
	}
}
