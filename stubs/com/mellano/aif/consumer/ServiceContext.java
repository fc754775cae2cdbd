/* Stand-in for the AIF (application integration framework) consumer API: runs the operations of the
   OperationStore in a Clarify session. */
package com.mellano.aif.consumer;

import com.dalvatec.cbo.Session;
import com.mellano.aif.repository.OperationStore;

import java.util.HashMap;
import java.util.Map;

public class ServiceContext
{
	private Session m_Session;

	private ServiceContext(Session session)
	{
		m_Session = session;
	}

	public static ServiceContext createContext(Session session)
	{
		return new ServiceContext(session);
	}

	/** Runs the operation operationId on the named inputs and returns its named outputs. */
	public Map executeOperation(String operationId, HashMap input, OperationInfo info)
	{
		return OperationStore.get().queryOperationById(operationId).execute(m_Session, input, info);
	}
}
