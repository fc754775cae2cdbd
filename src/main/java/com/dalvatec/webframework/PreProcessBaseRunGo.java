package com.dalvatec.webframework;

/**
 * Runs the partial pre-processing graph over a JSP that is not XML compliant
 * outside the servlet (DeployJSP) and writes the pre-processed page: the
 * Sequence WEB-INF/JavaClassesXml/com/dalvatec/webframework/PreProcessBase.xml,
 * whose steps work on the text of the page only. See PreProcessRunGo.
 */
public class PreProcessBaseRunGo
{
	public static void preProcessAndWriteFile(String jspPath, NextPageWBGoFactory goFactory, CdoManager cdoMgr)
			throws Exception
	{
		PreProcessRunGo.run("PreProcessBase", goFactory, cdoMgr);
	}
}
