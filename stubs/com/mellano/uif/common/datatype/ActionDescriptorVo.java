/* Stand-in for the UIF server API (com.mellano.uif.common.datatype): an action of a UI descriptor. */
package com.mellano.uif.common.datatype;

public class ActionDescriptorVo
{
	private String m_OverloadMode;

	public ActionDescriptorVo(String overloadMode)
	{
		m_OverloadMode = overloadMode;
	}

	/** How the action overloads the panel's own action; "NONE" for not at all. */
	public String getOverloadMode()
	{
		return m_OverloadMode;
	}
}
