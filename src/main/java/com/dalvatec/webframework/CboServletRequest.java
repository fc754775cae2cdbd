/*
 * Wraps an HttpServletRequest so that plain and multipart form posts can be read through
 * getParameter in the same way. init picks the character encoding, enforces the size limit from
 * getMaximumRequestSize, and parses multipart parts once into attributes prefixed "_mp_", with
 * file parts also stored under "_mpbp_". getParameter checks those attributes first, then
 * chained-bean attributes or plain parameters. setAttribute records DataBean values so that
 * release can free them.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.LocaleManagerBase;
import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.Session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.activation.DataSource;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class CboServletRequest extends com.mellano.fesdk.webframework.CboServletRequest
{
	/**
	 * Holds DataBeans passed to setAttribute; created in init and emptied by release.
	 */
	protected Vector m_databeans = null;

	public CboServletRequest( HttpServletRequest req ) throws CboError
	{
		super(req, true);
	}

	/**
	 *
	 * Sets the request character encoding, rejects requests larger than the
	 * configured maximum size and parses multipart form data into request
	 * attributes.
	 *
	 * @param    req                 a  HttpServletRequest
	 * @param    locMgr              a  LocaleManagerBase
	 *
	 */
	public void init( HttpServletRequest req, LocaleManagerBase locMgr)
	{
		m_databeans = new Vector();
		HttpSession ses = req.getSession();
		Session ClfySession = (Session) ses.getAttribute("SessionObject");

        // A locale manager takes precedence over the session's browser charset; an encoding that
        // cannot be set is ignored and the request keeps its default.
        if (locMgr != null)
        {
    		try
    		{
    			m_Charset = locMgr.getCharacterEncoding();
                req.setCharacterEncoding( m_Charset );
    		}
    		catch (Exception e)
    		{
    		}
        }
        else if (ClfySession != null)
		{
			try
			{
				m_Charset = (String)ClfySession.getItem("locale.browser_charset");
				req.setCharacterEncoding( m_Charset );
			}
			catch (Exception e)
			{
			}
		}
		
		int contentLen = req.getContentLength();
		int maxLen     = getMaximumRequestSize(ClfySession);
		ByteArrayDataSource body = null;

		// With no declared length, reading in 8192-byte chunks continues while the buffer holds at
		// most maxLen bytes, so with the 5242880 default it keeps at most 5242880 + 8192 bytes and
		// the check below still sees the overflow.
		if (contentLen < 0 && req.getContentType() != null
				&& req.getContentType().toLowerCase().startsWith("multipart/form-data"))
		{
			// no declared length: read the body, at most a buffer past the limit
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try {
				InputStream in = req.getInputStream();
				byte[] b = new byte[8192];
				for (int n; buf.size() <= maxLen && (n = in.read(b)) > 0; )
					buf.write(b, 0, n);
			} catch (IOException e) { }
			contentLen = buf.size();
			body = new ByteArrayDataSource(buf.toByteArray(), req.getContentType());
		}

		// An oversized request has its input closed and fails with a localized message that
		// contains the byte limit.
		if (contentLen > maxLen )
		{
			try {
				req.getInputStream().close();
			} catch (IOException e) { }

			String[] params = new String[1];
			Integer iMax = new Integer(maxLen);
			params[0] = iMax.toString();
			String strError = ClfySession.formatMessage("ADM_REQUEST_CONTENT_EXCEEDS_MAX_SIZE", params);
			throw new DisplayableException(strError); 
		}
		
		String strType = req.getContentType();
		if (null != strType && strType.toLowerCase().startsWith("multipart/form-data"))
		{
			try
			{
					
				// The "_MP_Processed" marker on the underlying request keeps parts from being
				// parsed again when another wrapper is initialized for the same request.
				if (req.getAttribute("_MP_Processed") == null)
				{
					HttpRequestDataSource ds = new HttpRequestDataSource(req);
					// The buffered body must be used when it was read above, because the input
					// stream has already been consumed.
					m_Multipart = new MimeMultipart(body != null ? (DataSource)body : ds);
					int count = m_Multipart.getCount();
					for (int i = 0; i < count; i++)
					{
						HttpPartDataSource bp =
								new HttpPartDataSource((MimeBodyPart)m_Multipart.getBodyPart(i), m_Charset);
						//build a name value pair as request parameter
						req.setAttribute("_mp_" + bp.getName(), bp.getValue());
						if (bp.getFileName() != null)
							req.setAttribute("_mpbp_" + bp.getName(), bp);
					}
					req.setAttribute("_MP_Processed", "True");
				}
			}
			catch (Exception e)
			{
				// Any parsing failure becomes a CboError that carries the localized file-open
				// message.
				String strErr = ClfySession.findString("SUP2_FILE_OPEN_ERROR");
				throw new com.dalvatec.cbo.CboError("CboServletRequest.java", -1, strErr);
			}
		}
	}

	public String getParameter( String strParamName )
	{
		String strFromRequest = null;
		// The multipart attributes are checked when this wrapper parsed the body or an earlier one
		// marked the request as processed.
		if (m_Multipart != null || super.getAttribute("_MP_Processed") != null)
		{
			strFromRequest = (String)super.getAttribute("_mp_" + strParamName);
			if (strFromRequest != null && m_Charset != null)
			{
				try {
					// If the charset conversion fails, the unconverted value is returned.
					strFromRequest = JspUtil.convertParameter(strFromRequest, m_Charset);
				} catch (IOException e) {
				}
			}
		} 
		if (strFromRequest == null)
		{		
			// In chain mode, attributes left by a previous worker bean take precedence over form
			// parameters of the same name.
			if  (!m_blnChainWB)
				strFromRequest = super.getParameter(strParamName);
			else
			{
				strFromRequest = (String) super.getAttribute(strParamName);
				if (strFromRequest == null)
					strFromRequest = super.getParameter(strParamName);
			}
		}
		return strFromRequest;

	}

	public String[] getParameterJavascriptArray( String strParamName )
	{	
		String orig = getParameter(strParamName);
		return convertJavascriptArray(orig);
	}

	public static int getMaximumRequestSize(Session cboSession)
	{
		// 5242880 bytes applies when the session status is not 1 or when any exception occurs,
		// such as a missing or non-numeric config item or a null session.
		int maxLen = 5242880;
		try {
			if (cboSession.getStatus() != 1)
				return maxLen;
			maxLen =
					Integer.parseInt(
						cboSession.getItem("Config_itm.Web Attachments Limit.i_value").toString());
		} catch (Exception e) {
		}// default to 5M
		return maxLen;
	}
	
	public void setAttribute(String name, Object o)
	{
		if (o instanceof DataBean)
			m_databeans.add(o);
		super.setAttribute(name, o);
	}
	public void release()
	{
		// Beans are released in the order they were added, and each is removed first, so a second
		// call does nothing.
		while(m_databeans != null && m_databeans.size()> 0)
		{
			DataBean db = (DataBean)m_databeans.remove(0);
			db.release();
		}
	}

}
