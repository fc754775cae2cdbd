/* Stand-in for the UIF server API (com.mellano.uif.server): one service call as the server hands it
   to a backend: service type and name and the named inputs (mostly Xdos). The stand-in host sends
   no attachment, permission specs (resources checked on the result or before the call) or format
   locale (null: the session's) with it. */
package com.mellano.uif.server;

import com.mellano.uif.common.datatype.AttachmentVo;
import com.mellano.uif.common.datatype.AuthSpec;
import com.mellano.uif.common.datatype.ReactiveAuthSpec;

import java.util.Locale;
import java.util.Map;

public class SvcInputVo
{
	private String m_ServiceType;
	private String m_ServiceName;
	private Map m_Input;

	public SvcInputVo(String serviceType, String serviceName, Map input)
	{
		m_ServiceType = serviceType;
		m_ServiceName = serviceName;
		m_Input = input;
	}

	public String getServiceType()
	{
		return m_ServiceType;
	}

	public String getServiceName()
	{
		return m_ServiceName;
	}

	public Map getInput()
	{
		return m_Input;
	}

	/** The named input value. */
	public Object getValue(String name)
	{
		return (m_Input == null) ? null : m_Input.get(name);
	}

	public AttachmentVo getAttachment()
	{
		return null;
	}

	public AuthSpec[] getAuthSpec()
	{
		return null;
	}

	public ReactiveAuthSpec getReactiveAuthSpec()
	{
		return null;
	}

	public Locale getFormatLocale()
	{
		return null;
	}
}
