package com.mellano.fesdk.webframework;

import com.dalvatec.common.StringUtil;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A menu or save button binding element turned into a lighter script action
 * by the pre-processing. Its template (see PreProcTemplateSource) gets its
 * values through the placeholders ${name}, ${type}, ${htmlInfo},
 * ${conditionCdoInfo}, ${submitInfo} and ${lookupInfo}.
 */
public class MenuBeLitePreProc
{
	private Hashtable m_values = new Hashtable();

	public void setName(String name)
	{
		set("name", name);
	}

	public void setType(String type)
	{
		set("type", type);
	}

	public String getType()
	{
		return (String)m_values.get("type");
	}

	public void setHtmlInfo(String htmlInfo)
	{
		set("htmlInfo", htmlInfo);
	}

	public void setConditionCdoInfo(ConditionCdoInfo info)
	{
		set("conditionCdoInfo", info);
	}

	public void setSubmitInfo(SubmitInfo info)
	{
		set("submitInfo", info);
	}

	public void setLookupInfo(LookupInfo info)
	{
		set("lookupInfo", info);
	}

	private void set(String key, Object value)
	{
		if (value == null)
			m_values.remove(key);
		else
			m_values.put(key, value);
	}

	/** Returns the template with the placeholders of the values set replaced. */
	String fill(String template)
	{
		for (Enumeration e = m_values.keys(); e.hasMoreElements();)
		{
			String key = (String)e.nextElement();
			template = new StringUtil().strSubstitute(template, "${" + key + "}", m_values.get(key).toString());
		}
		return template;
	}
}
