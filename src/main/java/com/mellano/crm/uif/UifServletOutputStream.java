package com.mellano.crm.uif;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;

/**
 * The servlet output stream of a HttpResponseImpl: writes through to the
 * stream the response collects its output in.
 */
public class UifServletOutputStream extends ServletOutputStream
{
	private OutputStream m_Out;

	public UifServletOutputStream(OutputStream out)
	{
		m_Out = out;
	}

	public void write(int b) throws IOException
	{
		m_Out.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		m_Out.write(b, off, len);
	}

	public void flush() throws IOException
	{
		m_Out.flush();
	}

	public void close() throws IOException
	{
		m_Out.close();
	}
}
