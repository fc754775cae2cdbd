/* Stand-in for the UIF server API (com.mellano.uif.common.datatype): a file sent with a request or result. */
package com.mellano.uif.common.datatype;

import java.io.InputStream;

public class AttachmentVo
{
	public static final String DEF_CHARSET = "UTF-8";

	private String m_FileName;
	private InputStream m_In;
	private int m_Length;
	private String m_Name;
	private String m_Charset;
	private String m_MimeType;

	/** name is the form field name the file is posted under. */
	public AttachmentVo(String fileName, InputStream in, int length, String name, String charset, String mimeType)
	{
		m_FileName = fileName;
		m_In = in;
		m_Length = length;
		m_Name = name;
		m_Charset = charset;
		m_MimeType = mimeType;
	}

	public String getFileName()
	{
		return m_FileName;
	}

	public InputStream getInputStream()
	{
		return m_In;
	}

	public String getName()
	{
		return m_Name;
	}

	public String getCharset()
	{
		return m_Charset;
	}

	public String getMimeType()
	{
		return m_MimeType;
	}
}
