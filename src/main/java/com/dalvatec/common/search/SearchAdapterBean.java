package com.dalvatec.common.search;

import com.mellano.crm.uif.HttpSessionImpl;
import com.mellano.crm.uif.WorkerBeanSvcInvoker;
import com.mellano.uif.common.datatype.Xdo;
import com.mellano.uif.server.SvcInputVo;
import com.mellano.uif.server.SvcResultVo;

/**
 * Runs a search service of the UIF client: the search worker bean named by
 * the service, whose output is marked with the worker bean that produced it.
 */
public class SearchAdapterBean
{
	/** the output value naming the worker bean (and page) that produced the output */
	public static final String FLOW_ID = "seqFlowId";

	protected HttpSessionImpl m_httpSession;
	protected SvcInputVo m_input;
	protected SvcResultVo m_result;

	public void setHttpSession(HttpSessionImpl httpSession)
	{
		m_httpSession = httpSession;
	}

	public void setSvcInputVo(SvcInputVo input)
	{
		m_input = input;
	}

	public SvcResultVo getSvcResultVo()
	{
		return m_result;
	}

	/**
	 * Runs the search worker bean of the service.
	 */
	public void execute() throws Exception
	{
		m_result = WorkerBeanSvcInvoker.invokeWorkerBeanService(m_httpSession, m_input);
		if (m_result.getOutput() instanceof Xdo)
			processOutPut(m_input.getServiceName(), (Xdo) m_result.getOutput());
	}

	/**
	 * Marks the output of a worker bean with the worker bean (and page) that
	 * produced it, as the seqFlowId of its page does for the HTML client.
	 */
	public static Xdo processOutPut(String wbName, Xdo output)
	{
		if (output != null)
			output.setValue(FLOW_ID, wbName);
		return output;
	}
}
