package com.dalvatec.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of data sources that copy their content to a stream.
 */
public abstract class StreamUtil
{
	public abstract InputStream getInputStream() throws IOException;

	/** @return the file name without the directories of a client path ('/' or '\' separated) */
	public String stripPath(String path)
	{
		// lastIndexOf gives -1 when neither separator occurs, so the whole path is returned;
		// "C:\a/b.txt" gives "b.txt".
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}

	/**
	 * Copies the content to out.
	 *
	 * @return the number of bytes written
	 */
	public long writeTo(OutputStream out) throws IOException
	{
		InputStream in = getInputStream();
		long total = 0;
		try
		{
			byte[] buf = new byte[8192];
			int n;
			// Stops at end of stream, where read returns -1.
			while ((n = in.read(buf)) > 0)
			{
				out.write(buf, 0, n);
				total += n;
			}
		}
		finally
		{
			// The input is closed even when a write fails; out stays open for the caller.
			in.close();
		}
		return total;
	}
}
