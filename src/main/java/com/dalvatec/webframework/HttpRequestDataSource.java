package com.dalvatec.webframework;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;
import javax.servlet.http.HttpServletRequest;

/**
 * The body of an HTTP request as a data source, so that a MimeMultipart can
 * parse a multipart/form-data post.
 */
public class HttpRequestDataSource implements DataSource
{
	protected HttpServletRequest m_request;

	public HttpRequestDataSource(HttpServletRequest request)
	{
		m_request = request;
	}

	public String getContentType()
	{
		return m_request.getContentType();
	}

	public InputStream getInputStream() throws IOException
	{
		return m_request.getInputStream();
	}

	public String getName()
	{
		return m_request.getRequestURI();
	}

	/** The request body can only be read. */
	public OutputStream getOutputStream() throws IOException
	{
		throw new IOException("an HTTP request body cannot be written");
	}
}
