package com.dalvatec.webframework.metadataparser.dataobjects;

/**
 * A hidden input field of a JSP page: its name, id and value.
 */
public class HiddenInputField
{
	private String name = "";
	private String id = "";
	private String value = "";

	public HiddenInputField(String name, String id, String value)
	{
		this.name = name;
		this.id = id;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getId()
	{
		return id;
	}

	public String getValue()
	{
		return value;
	}
}
