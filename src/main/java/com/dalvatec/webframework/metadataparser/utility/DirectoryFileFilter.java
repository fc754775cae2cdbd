/*
 * Keeps only directories, e.g. when passed to File.listFiles, so plain files are skipped.
 */
package com.dalvatec.webframework.metadataparser.utility;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts directories only.
 */
public class DirectoryFileFilter implements FileFilter
{
	public boolean accept(File pathname)
	{
		// False for plain files and for paths that do not exist.
		return pathname.isDirectory();
	}
}
