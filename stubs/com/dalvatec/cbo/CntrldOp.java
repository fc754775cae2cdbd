/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): a controlled operation of
 * role based authorization, by type (0 FUNCTION, 2 BEAN, 4 PROCESS) and id. */
package com.dalvatec.cbo;

public class CntrldOp
{
	private int m_type;
	private String m_id;

	public CntrldOp(int type, String id)
	{
		m_type = type;
		m_id = id;
	}

	public int getOpType()
	{
		return m_type;
	}

	public String getOpId()
	{
		return m_id;
	}
}
