/* Stand-in for the UIF server API (com.mellano.uif.server): one service call as the server hands it
   to a backend: service type and name and the named inputs (mostly Xdos), and what the host hands in
   with them: an attachment, permission specs (resources checked on the result or before the call)
   and a format locale (null: the session's). */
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
	private AttachmentVo m_Attachment;
	private AuthSpec[] m_AuthSpec;
	private ReactiveAuthSpec m_ReactiveAuthSpec;
	private Locale m_FormatLocale;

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
		return m_Attachment;
	}

	public void setAttachment(AttachmentVo attachment)
	{
		m_Attachment = attachment;
	}

	public AuthSpec[] getAuthSpec()
	{
		return m_AuthSpec;
	}

	public void setAuthSpec(AuthSpec[] authSpec)
	{
		m_AuthSpec = authSpec;
	}

	public ReactiveAuthSpec getReactiveAuthSpec()
	{
		return m_ReactiveAuthSpec;
	}

	public void setReactiveAuthSpec(ReactiveAuthSpec reactiveAuthSpec)
	{
		m_ReactiveAuthSpec = reactiveAuthSpec;
	}

	public Locale getFormatLocale()
	{
		return m_FormatLocale;
	}

	public void setFormatLocale(Locale formatLocale)
	{
		m_FormatLocale = formatLocale;
	}
}
