package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.FileCachableFactory;
import com.mellano.fesdk.webframework.jsppreproc.PreProcFile;
import com.mellano.fesdk.webframework.jsppreproc.PreProcXmlDocument;

import org.apache.xerces.dom.DOMImplementationImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Runs the full pre-processing graph over an XML compliant JSP outside the
 * servlet (DeployJSP) and writes the pre-processed page.
 * <p>
 * The graph is the Sequence WEB-INF/JavaClassesXml/com/dalvatec/webframework/PreProcess.xml;
 * its steps work on the PreProcFile set as the object of the factory and on the
 * document parsed from it. The result is written to the pre-processed page file
 * of the PreProcFile.
 */
public class PreProcessRunGo
{
	protected static final String GRAPH_PATH = "com/dalvatec/webframework";

	public static void preProcessAndWriteFile(String jspPath, NextPageWBGoFactory goFactory, CdoManager cdoMgr)
			throws Exception
	{
		run("PreProcess", goFactory, cdoMgr);
	}

	/**
	 * Runs the Sequence graph goId over the PreProcFile of the factory and writes the result.
	 */
	protected static void run(String goId, NextPageWBGoFactory goFactory, CdoManager cdoMgr) throws Exception
	{
		if (FileCachableFactory.rootdir == null)
			FileCachableFactory.rootdir = DeployJSP.m_rootDir + "/WEB-INF";

		PreProcFile file = (PreProcFile) goFactory.getObject();
		goFactory.setDebuggFileName(file.getDebuggFileName());

		Element goNode = DOMImplementationImpl.getDOMImplementation()
				.createDocument(null, "Go", null).getDocumentElement();
		goNode.setAttribute("type", "Sequence");
		goNode.setAttribute("path", GRAPH_PATH);
		goNode.setAttribute("goId", goId);
		GoImpl go = (GoImpl) goFactory.createObject(cdoMgr, goNode);
		go.processRequest(null, goFactory);

		file = (PreProcFile) goFactory.getObject();
		Document doc = goFactory.getDocument();
		String content = (doc != null) ? PreProcXmlDocument.getDocSerialized(doc) : file.toString();
		PreProcFile.createDirectory(file.getGenDirPath());
		PreProcFile.writeToFile(content, file.getPreProcFileName());
	}
}
