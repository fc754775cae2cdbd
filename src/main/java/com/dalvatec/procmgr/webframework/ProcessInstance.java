package com.dalvatec.procmgr.webframework;

import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.Generic;
import com.dalvatec.cbo.Session;
import com.dalvatec.sam.FocusObject;
import com.dalvatec.webframework.Cdo;
import com.dalvatec.webframework.CdoManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import mellano.bpm.ejb.ExecOutput;
import mellano.bpm.ejb.RootCancelInput;
import mellano.bpm.ejb.RootCreateInput;
import mellano.bpm.ejb.StepInstFinishInput;
import mellano.bpm.ejb.StepInstRerunInput;
import mellano.bpm.ui.DriverStatus;
import mellano.bpm.ui.ProcInstDriver;
import mellano.epi.session.EpiSessionId;

/**
 * A guided process run for the web client through the process manager.
 * <p>
 * A new instance starts its process (given by objid, or by name and version)
 * on the first proceed; an instance made from a ProcessState finishes the
 * current step of an instance already running. The CDOs of the worker bean are
 * the in data of the process (each CDO a map of its fields, the focus object
 * the map "focusObject" of its objType and objid); the out data of the process
 * become the CDOs of getCdoManager() (a map a CDO of its entries, other values
 * fields of the clfyProcOutCdo). getStatusCdo() tells the client where the
 * process stands.
 */
public class ProcessInstance
{
	public static final int STATUS_NONE = 0;
	public static final int STATUS_SHOW_PAGE = 1;
	public static final int STATUS_BACKGROUND = 2;
	public static final int STATUS_COMPLETE = 3;
	public static final int STATUS_FAULT = 4;
	public static final int STATUS_CANCELLED = 5;

	public static final String STATUS_CDO = "clfyProcStatusCdo";
	public static final String OUT_CDO = "clfyProcOutCdo";

	/** the request being served on this thread */
	private static ThreadLocal s_request = new ThreadLocal();

	protected String m_procObjid;
	protected String m_procName;
	protected String m_procVersion;
	protected FocusObject m_focus;
	protected ProcInstDriver m_driver;
	protected boolean m_started;
	protected boolean m_coldProceed = false;
	protected int m_status = STATUS_NONE;
	protected String m_message = "";
	protected String m_page = "";
	protected ProcessState m_state = new ProcessState("", "", "");
	/** the CDOs of the worker bean, the in data of the process */
	protected CdoManager m_cdoMgr;
	/** the CDOs made from the out data of the process */
	protected CdoManager m_pmCdoMgr = new CdoManager();

	/**
	 * An instance of the process given by its objid, started by the first proceed.
	 */
	public ProcessInstance(String procObjid, FocusObject focus)
	{
		this(null, null, focus);
		m_procObjid = procObjid;
	}

	/**
	 * An instance of the process given by its name and version (empty for the
	 * current one), started by the first proceed.
	 */
	public ProcessInstance(String procName, String procVersion, FocusObject focus)
	{
		m_procName = procName;
		m_procVersion = procVersion;
		m_focus = focus;
		m_driver = newDriver();
		m_started = false;
	}

	/**
	 * The running instance the state points at.
	 */
	public ProcessInstance(ProcessState state)
	{
		m_state = state;
		m_driver = newDriver();
		m_started = true;
	}

	/**
	 * Sets the request served on the current thread; the process driver of an
	 * instance is named after the HTTP session of that request.
	 */
	public static void setHttpServletRequest(HttpServletRequest request)
	{
		s_request.set(request);
	}

	private static ProcInstDriver newDriver()
	{
		HttpServletRequest request = (HttpServletRequest) s_request.get();
		return new ProcInstDriver(request != null ? "HTTP Session " + request.getSession().getId() : "Local Bean Managed");
	}

	public void setCdoManager(CdoManager cdoMgr)
	{
		m_cdoMgr = cdoMgr;
	}

	/** the CDOs made from the out data of the last step */
	public CdoManager getCdoManager()
	{
		return m_pmCdoMgr;
	}

	public void setColdProceed(boolean coldProceed)
	{
		m_coldProceed = coldProceed;
	}

	/**
	 * Starts the process, or finishes its current step (shows the step again
	 * for a cold proceed), and takes over the state the process reached.
	 */
	public void proceed(Session session)
	{
		HashMap inData = getInData();
		ExecOutput out;
		if (!m_started)
		{
			if (m_procObjid != null)
				readProcess(session);
			RootCreateInput input = new RootCreateInput();
			input.setInParams(inData);
			out = m_driver.createProcInst(session, m_procName, m_procVersion, input);
			m_started = true;
		}
		else if (m_coldProceed)
		{
			StepInstRerunInput input = new StepInstRerunInput();
			input.setOutParams(inData);
			out = m_driver.reshow(session, m_state.getActionInstObjid(), input);
		}
		else
		{
			StepInstFinishInput input = new StepInstFinishInput();
			input.setInParams(inData);
			out = m_driver.proceed(session, m_state.getActionInstObjid(), input);
		}

		DriverStatus status = m_driver.getStatus();
		String procInst = m_driver.getRootProcInstId();
		if (procInst == null)
			procInst = m_state.getProcInstObjid();
		m_message = "";
		m_page = "";
		m_pmCdoMgr = new CdoManager();
		if (status == DriverStatus.showpageCN)
		{
			m_status = STATUS_SHOW_PAGE;
			m_state = new ProcessState(procInst, "", m_driver.getLastShowPageStepInstId());
			Map attributes = out.getShowPageAttributes();
			if (attributes != null && attributes.get("Location") != null)
				m_page = attributes.get("Location").toString();
		}
		else
		{
			m_state = new ProcessState(procInst, "", "");
			if (status == DriverStatus.backgroundCN)
				m_status = STATUS_BACKGROUND;
			else if (status == DriverStatus.completeCN)
				m_status = STATUS_COMPLETE;
			else if (status == DriverStatus.cancelledCN)
				m_status = STATUS_CANCELLED;
			else if (status == DriverStatus.faultCN)
			{
				m_status = STATUS_FAULT;
				m_message = out.getFailureSummary().getDescription();
			}
			else
				m_status = STATUS_NONE;
		}
		setOutData(out.getOutParams());
	}

	/**
	 * Cancels the process instance.
	 */
	public void cancelInstance(Session session)
	{
		m_driver.getProcMgrInterface(session).cancelRootProcInst(EpiSessionId.getPooledSessionId(),
				m_state.getProcInstObjid(), new RootCancelInput());
		m_status = STATUS_CANCELLED;
		m_message = "";
		m_page = "";
		m_state = new ProcessState(m_state.getProcInstObjid(), "", "");
	}

	/**
	 * Reads the name and version of the process given by objid.
	 */
	private void readProcess(Session session)
	{
		FormContext form = session.createFormContext();
		try
		{
			Generic process = form.createGenericBO("process");
			process.setDataFields("id,version");
			process.setFilter("objid = " + Long.parseLong(m_procObjid.trim()));
			process.query();
			if (process.getCount() == 0)
				throw new IllegalArgumentException("No process with objid " + m_procObjid);
			m_procName = process.toString("id");
			m_procVersion = process.toString("version");
		}
		finally
		{
			form.release();
		}
	}

	/**
	 * The in data of the process: each CDO of the worker bean a map of its
	 * fields, and the focus object a map of its objType and objid.
	 */
	private HashMap getInData()
	{
		HashMap data = new HashMap();
		if (m_cdoMgr != null)
		{
			Vector names = m_cdoMgr.getCdoNameList();
			for (int i = 0; i < names.size(); i++)
			{
				Cdo cdo = m_cdoMgr.getCdoByName((String) names.get(i));
				HashMap fields = new HashMap();
				Vector fieldNames = cdo.getFieldNameList();
				for (int j = 0; j < fieldNames.size(); j++)
					fields.put(fieldNames.get(j), cdo.getFieldValue((String) fieldNames.get(j)));
				data.put(names.get(i), fields);
			}
		}
		if (m_focus != null)
		{
			HashMap focus = new HashMap();
			focus.put("objType", m_focus.getObjType());
			focus.put("objid", m_focus.getObjid());
			data.put("focusObject", focus);
		}
		return data;
	}

	/**
	 * Makes the CDOs of the out data; the internal show page entries are left out.
	 */
	private void setOutData(Map outData)
	{
		if (outData == null)
			return;
		for (Iterator it = outData.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			String name = entry.getKey().toString();
			if (name.startsWith("<%"))
				continue;
			if (entry.getValue() instanceof Map)
			{
				Cdo cdo = m_pmCdoMgr.createCdo(name);
				for (Iterator f = ((Map) entry.getValue()).entrySet().iterator(); f.hasNext();)
				{
					Map.Entry field = (Map.Entry) f.next();
					setField(cdo, field.getKey().toString(), field.getValue());
				}
			}
			else
				setField(m_pmCdoMgr.createCdo(OUT_CDO), name, entry.getValue());
		}
	}

	private static void setField(Cdo cdo, String name, Object value)
	{
		cdo.addField(name, value == null ? "" : value.toString());
	}

	public ProcessState getProcessState()
	{
		return m_state;
	}

	public String getProcInstObjid()
	{
		return m_state.getProcInstObjid();
	}

	public String getGroupInstObjid()
	{
		return m_state.getGroupInstObjid();
	}

	public String getActionInstObjid()
	{
		return m_state.getActionInstObjid();
	}

	/** one of the STATUS_ constants */
	public int getStatus()
	{
		return m_status;
	}

	/**
	 * Returns the clfyProcStatusCdo: the state fields of ProcessState, the
	 * status, the page to show and the fault message.
	 */
	public Cdo getStatusCdo(Session session)
	{
		Cdo cdo = new CdoManager().createCdo(STATUS_CDO);
		cdo.addField(ProcessState.PROC_INST, nvl(m_state.getProcInstObjid()));
		cdo.addField(ProcessState.GROUP_INST, nvl(m_state.getGroupInstObjid()));
		cdo.addField(ProcessState.ACTION_INST, nvl(m_state.getActionInstObjid()));
		cdo.addField("status", String.valueOf(m_status));
		cdo.addField("page", m_page);
		cdo.addField("message", nvl(m_message));
		return cdo;
	}

	private static String nvl(String s)
	{
		return s == null ? "" : s;
	}
}
