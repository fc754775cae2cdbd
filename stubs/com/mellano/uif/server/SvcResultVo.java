/* Stand-in for the UIF server API (com.mellano.uif.server): the result of one service call: an Xdo,
   an Xdo array or a map of named outputs, with an optional attachment and the checked permissions. */
package com.mellano.uif.server;

import com.mellano.uif.common.datatype.AttachmentVo;
import com.mellano.uif.common.datatype.AuthSpec;
import com.mellano.uif.common.datatype.Xdo;

import java.util.Map;

public class SvcResultVo
{
	private Object m_Output;
	private AttachmentVo m_Attachment;
	private AuthSpec[] m_AuthSpec;

	/** A result that is only an attachment. */
	public SvcResultVo()
	{
	}

	public SvcResultVo(Xdo output)
	{
		m_Output = output;
	}

	public SvcResultVo(Xdo[] output)
	{
		m_Output = output;
	}

	public SvcResultVo(Map output)
	{
		m_Output = output;
	}

	public Object getOutput()
	{
		return m_Output;
	}

	public void setAttachment(AttachmentVo attachment)
	{
		m_Attachment = attachment;
	}

	public void setAuthSpec(AuthSpec[] authSpec)
	{
		m_AuthSpec = authSpec;
	}
}
