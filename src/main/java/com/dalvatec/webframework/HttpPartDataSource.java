package com.dalvatec.webframework;

import com.dalvatec.common.StreamUtil;

import java.io.FileNotFoundException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.ContentDisposition;
import javax.mail.internet.MimeBodyPart;

/**
 * HttpPartDataSource class is implementation of DataSource and extended from StreamUtil classes.
 */
public class HttpPartDataSource extends StreamUtil implements DataSource {
	protected MimeBodyPart m_Part = null;
	protected ContentDisposition m_Disp = null;
	protected String m_charset = null;

	/**
	 * Initializes HttpPartDataSource with bp and the given charset.
	 * 
	 * @param bp
	 *            - MimeBodyPart.
	 * @param charset
	 *            - Charset.
	 * @throws MessagingException
	 */
	public HttpPartDataSource(MimeBodyPart bp, String charset) throws MessagingException {
		super();
		m_Part = bp;
		m_charset = charset;
		String disp = bp.getHeader("Content-Disposition", ";");
		try {
			disp = JspUtil.convertParameter(disp, m_charset);
		}
		catch (IOException e) {
		}
		m_Disp = new ContentDisposition(disp.replace( '\\', '/'));
	}

	/**
	 * Constructs and returns file name.
	 * 
	 * @return file name without path, or null if none.
	 */
	public String getFileName() {
		String filename = m_Disp.getParameter("filename");
		if ((filename == null) || (filename.length() == 0))
			return null;
		return stripPath(filename);
	}

	/**
	 * Constructs and returns content-type for current part.
	 * 
	 * @return content type.
	 */
	public String getContentType() {
		try {
			return m_Part.getContentType();
		}
		catch (MessagingException e) {
			return null;
		}
	}

	/**
	 * Constructs and returns a MimeBodyPart.
	 * 
	 * @return MimeBodyPart.
	 */
	public MimeBodyPart createPart() {
		MimeBodyPart attachment = null;
		try {
			attachment = new MimeBodyPart();

			String filename = getFileName();
			if (filename != null) {
				attachment.setDisposition("attachment");
				attachment.setFileName(filename);
			}

			attachment.setDataHandler(new DataHandler(this));
		}
		catch (Exception ex) {
		}
		return attachment;
	}

	/**
	 * Constructs and returns InputStream.
	 * 
	 * @return InputStream.
	 */
	public InputStream getInputStream() {
		try {
			return m_Part.getRawInputStream();
		}
		catch (MessagingException e) {
			return null;
		}
	}

	/**
	 * Output is not supported; always throws.
	 * 
	 * @return never returns.
	 * @throws IOException.
	 */
	public OutputStream getOutputStream() throws IOException {
		throw new FileNotFoundException();
	}

	/**
	 * Returns the file name, or the part content as a string if there is no file name.
	 * 
	 * @return file name or string content of the part.
	 */
	public String getValue() {
		String ret = getFileName();
		if (ret == null) {
			try {
				ret = (String)m_Part.getContent();
			}
			catch (Exception e) {
				ret = null;
			}
		}
		return ret;
	}

	/**
	 * Constructs and returns value of attribute 'name' from the header.
	 * 
	 * @return string from name attribute.
	 */
	public String getName() {
		return m_Disp.getParameter("name");
	}

	/**
	 * Writes the content of this MimeBodyPart into the OutputStream.
	 * 
	 * @param out
	 *            - OutputStream.
	 * @return long
	 */
	public long writeTo(OutputStream out) throws IOException {
		if (getContentType().equals("application/x-macbinary")) {
			out = new MacOutputStream(out);
		}
		return super.writeTo(out);
	}

	/**
	 * Filters a MacBinary stream so that only the data fork is written.
	 */
	protected class MacOutputStream extends FilterOutputStream {
		private int bytesFiltered = 0;
		private int dataForkLength = 0;

		/**
		 * Constructs an output stream filter built on top of the specified
		 * underlying output stream.
		 * 
		 * @param out
		 *            the underlying output stream to be assigned to the field
		 */
		public MacOutputStream(OutputStream out) {
			super(out);
		}

		/**
		 * Writes one byte to the uploaded stream if it belongs to the data fork.
		 * 
		 * @param b
		 *            - byte.
		 * @throws IOException
		 *             - if an I/O error occurs.
		 */
		public void write(int b) throws IOException {
			// Header bytes 83..86 hold the data fork length, big-endian.
			if ((bytesFiltered <= 86) && (bytesFiltered >= 83)) {
				int leftShift = (86 - bytesFiltered) * 8;
				dataForkLength |= ((b & 0xFF) << leftShift);
			}
			else if ((bytesFiltered < 128 + dataForkLength) && (bytesFiltered >= 128)) {
				out.write(b);
			}
			bytesFiltered++;
		}

		/**
		 * Writes b.length bytes from the specified byte array to uploaded stream.
		 * 
		 * @param b
		 *            - byte array.
		 * @throws IOException
		 *             - if an I/O error occurs.
		 */
		public void write(byte[] b) throws IOException {
			write(b, 0, b.length);
		}

		/**
		 * Write bytes to uploaded stream.
		 * 
		 * @param b
		 *            byte array.
		 * @param off
		 *            off of byte array.
		 * @param len
		 *            length.
		 */
		public void write(byte[] b, int off, int len) throws IOException {
			// Past the data fork: skip
			if (bytesFiltered >= 128 + dataForkLength) {
				bytesFiltered += len;
			}
			// Entirely within the data fork
			else if ((bytesFiltered >= 128) && (bytesFiltered + len <= 128 + dataForkLength)) {
				out.write(b, off, len);
				bytesFiltered += len;
			}
			// Spans header, data fork or resource fork boundaries
			else {
				for (int i = 0; i < len; i++)
					write(b[off + i]);
			}
		}
	}
}
