/*
 * Collects a servlet response in memory. The body goes to a ByteArrayOutputStream created on the
 * first call to getOutputStream or getWriter, and is read back through getByteArrayOutputStream.
 * Content type, encoding, locale, buffer size, length, headers and cookies are only stored for
 * later reading. Status codes, errors, redirects, buffer resets and URL encoding do nothing or
 * return null or false, and isCommitted always returns false.
 */
package com.mellano.crm.uif;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

public class HttpResponseImpl implements HttpServletResponse {
	
	private String m_contentType = null;
	private String m_charset = null;
	private int m_size = 0;
	private java.util.Locale m_locale = null; 
	private java.io.PrintWriter m_writer = null;
	private ServletOutputStream m_stream = null;
	private OutputStream m_outputStream = null;
	private java.util.Hashtable m_headers = new java.util.Hashtable();
	private int m_len;
	private java.util.Vector m_cookies = new Vector();

	public HttpResponseImpl() {
	}

	public void setContentType(String type) {
		m_contentType = type; 
	}

	public String getContentType() {
		return m_contentType; 
	}

	public void setCharacterEncoding (String charset) {
		m_charset = charset;
	}

	public String getCharacterEncoding () {
		return m_charset; 
	}

	public void setBufferSize (int size) {
		m_size = size;
	}

	public int getBufferSize () {
		return m_size;
	}

	public void setLocale (java.util.Locale loc) {
		m_locale = loc;
	}

	public java.util.Locale getLocale () {
		return m_locale;
	}

	public javax.servlet.ServletOutputStream getOutputStream()
			throws java.io.IOException {
		if (m_writer != null) {
			throw new IllegalStateException(
					"getWriter() has already been called for this response");
		}

		// Created once and reused; getByteArrayOutputStream returns null until this has run.
		if (m_stream == null) {
			m_outputStream = new ByteArrayOutputStream();
			m_stream = new UifServletOutputStream(m_outputStream);
		}

		return (ServletOutputStream) m_stream;
	}
	
	public ByteArrayOutputStream getByteArrayOutputStream() {
		return (ByteArrayOutputStream)m_outputStream;
	}

	public java.io.PrintWriter getWriter() throws java.io.IOException {
		// A stream without a writer means getOutputStream was called directly; once a writer
		// exists this check passes and the same writer is returned.
		if (m_stream != null && m_writer == null) {
			throw new IllegalStateException(
					"getOutputStream() has already been called for this response");
		}

		if (m_writer == null) {
			String enc = getCharacterEncoding();
			if (enc == null) {
				enc = "ISO-8859-1";
			}
			// Calls getOutputStream while m_writer is still null, so its check does not fire, and
			// the writer shares the stream's buffer. Text is encoded with the set character
			// encoding, or ISO-8859-1 when none was set; an unknown name makes OutputStreamWriter
			// throw UnsupportedEncodingException.
			m_writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), enc));
		}

		return m_writer;
	}

	public void flushBuffer() throws java.io.IOException {
		// Text written through the writer can wait in the PrintWriter and OutputStreamWriter
		// buffers, so this flush is needed before the bytes are read from
		// getByteArrayOutputStream.
		if (m_writer != null) {
			m_writer.flush();
		} else if (m_stream != null) {
			m_stream.flush();
		}
	}

	public void resetBuffer() {
	}

	public boolean isCommitted() {
		return false;
	}

	public void reset() {

	}

	public void setContentLength(int len) {
		m_len = len;
	}

	public int getContentLength() {
		return m_len;
	}


	public void sendError(int sc) throws java.io.IOException {
	
		
	}
	
	public void sendError(int sc, String msg) throws java.io.IOException {
		
	}
	
	public void sendRedirect(String url) throws java.io.IOException {
		
	}
	
   public void setDateHeader(String name, long date) {
   	//	Do nothing for this time.  	
   }

   public void addDateHeader(String name, long date) {
   	//	Do nothing for this time.    
   }
   
   /**
    * The Hashtable holds one value per name, so setHeader and addHeader both replace an earlier
    * value; a null name or value throws NullPointerException.
    */
   public void setHeader(String name, String value) {
   	if (containsHeader(name)) {
   		m_headers.remove(name);
   		m_headers.put(name, value);
   	} else {
   		m_headers.put(name, value);
   	}
   }

	public boolean containsHeader(String name) {
		return m_headers.containsKey(name);   	 
	}
	

	public Object getHeader(String name) {
		return m_headers.get(name);
	}

	public void addHeader(String name, String value) {
		m_headers.put(name, value);
	}

   public void setIntHeader(String name, int value) {
   	//	Do nothing for this time.    
   }
   
   public void addIntHeader(String name, int value) {
   	//	Do nothing for this time.    
   }

	public void addCookie(Cookie cookie) {
	 	// Cookies are kept in the order added, and getCookies returns them in that order as a new
	 	// array.
	 	m_cookies .add(cookie);
	}
	
	public Cookie[] getCookies() {
		if (m_cookies == null) {
			return null; 
		} else {
			return (Cookie[]) m_cookies.toArray(new Cookie[0]);
		}
		
	}

	public String encodeURL(String url) {
		return null;
	}

	public String encodeUrl(String url) {
		return null;
	}

	public String encodeRedirectURL(String url) {
		return null;
	}

	public String encodeRedirectUrl(String url) {
		return null;
	}


	/**
	 * Ignored, so no status code is recorded on this response.
	 */
	public void setStatus(int sc) {
		
	}
	
	public void setStatus(int sc, String msg) {
		
	}


}
