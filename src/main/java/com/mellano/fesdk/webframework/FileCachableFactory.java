package com.mellano.fesdk.webframework;

import com.mellano.fesdk.jsptags.PreProcParserTag;

import java.io.File;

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
}
