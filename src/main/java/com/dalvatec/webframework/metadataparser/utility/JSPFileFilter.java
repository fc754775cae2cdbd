/*
 * Accepts only non-directory files whose name contains ".jsp" anywhere, so names such as "a.jspx"
 * or "a.jsp.bak" also pass.
 */
package com.dalvatec.webframework.metadataparser.utility;

import java.io.File;
import java.io.FileFilter;

/**
 * Filter out non-JSP files
 */
public class JSPFileFilter implements FileFilter {

	public boolean accept(File pathname) {
		if (!pathname.isDirectory() && pathname.getName().indexOf(".jsp") != -1) {
			return true;
		}
		else {
			return false;
		}
	}
}
