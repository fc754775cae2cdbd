package com.mellano.fesdk.webframework;

import com.mellano.fesdk.jsptags.PreProcParserTag;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the factories that build cache entries from files of the web
 * application. The keys are file names relative to the WEB-INF directory.
 */
public abstract class FileCachableFactory extends CachableFactory
{
	/** the WEB-INF directory the file names are relative to */
	public static String rootdir;

	/**
	 * Returns the file of the name relative to the WEB-INF directory: rootdir,
	 * else the one the servlet set for the pre-processing tags.
	 */
	public static File getFile(String relName)
	{
		return new File(rootdir != null ? rootdir : PreProcParserTag.WEBINFROOTDIR, relName);
	}

	/**
	 * Reads the whole file as UTF-8 text.
	 */
	protected static String readFile(File file) throws IOException
	{
		InputStream in = new FileInputStream(file);
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n = in.read(buf); n > 0; n = in.read(buf))
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		}
		finally
		{
			in.close();
		}
	}
}
