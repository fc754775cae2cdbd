package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.SDKCdoManagerImpl;
import com.mellano.fesdk.webframework.WorkerBeanDataContext;
import com.mellano.fesdk.webframework.jsppreproc.PreProcFile;
import com.mellano.fesdk.webframework.jsppreproc.RemoveComments;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Pre-processes a JSP page on request.
 * <p>
 * The page <code>/dir/page.jsp</code> is served as
 * <code>/dir/pre/page.&lt;time stamp&gt;.jsp</code> (the directory being the servlet
 * context attribute "preProcessJspGenDir", "pre" by default), as made by
 * DeployJSP, or else as <code>/dir/prebase/page.&lt;time stamp&gt;.jsp</code>, made here
 * when missing: comments and clfyid attributes removed and relative includes
 * pointed back to the page's directory. The page's CDO spec
 * <code>page.xml</code> is copied along as <code>page.&lt;time stamp&gt;.xml</code>.
 */
public class PreProcessMain
{
	private HttpServletRequest m_request;
	private String m_page;
	private String m_relPath = null;

	/**
	 * @param page the page, from the web application root
	 */
	public PreProcessMain(HttpServletRequest request, SDKCdoManagerImpl cdoMgr, WorkerBeanDataContext wbDataCtx, String page)
	{
		m_request = request;
		m_page = page.startsWith("/") ? page : "/" + page;
	}

	public void init() throws IOException
	{
		ServletContext context = m_request.getSession().getServletContext();
		String genDir = (String)context.getAttribute("preProcessJspGenDir");
		if (genDir == null)
			genDir = "pre";
		String jspPath = context.getRealPath(m_page);
		PreProcFile file = new PreProcFile(jspPath, "pre_", context.getRealPath("/"), genDir);
		if (!file.upToDate())
		{
			file.setGenerateDirectory(genDir + "base");
			if (!file.upToDate())
				preProcess(file, jspPath);
		}
		m_relPath = m_page.substring(0, m_page.lastIndexOf('/') + 1) + file.getGenDir() + "/"
			+ new File(file.getPreProcFileName()).getName();
	}

	private void preProcess(PreProcFile file, String jspPath) throws IOException
	{
		RemoveComments.removeAllComments(file);
		new RemoveClfyIdGoData().removeClfy(file);
		String jsp = file.toString().replaceAll("(<%@\\s*include\\s+file\\s*=\\s*|<jsp:include\\s+page\\s*=\\s*)([\"'])(?![/<])", "$1$2../");
		String outPath = file.getPreProcFileName();
		PreProcFile.createDirectory(file.getGenDirPath());
		File xml = new File(jspPath.substring(0, jspPath.length() - 4) + ".xml");
		if (xml.isFile())
			PreProcFile.writeToFile(PreProcFile.readFile(xml.getPath(), "ISO-8859-1"), outPath.substring(0, outPath.length() - 4) + ".xml");
		PreProcFile.writeToFile(jsp, outPath);
	}

	/** Returns the pre-processed page, from the web application root. */
	public String getPreProcessJSPRelPath()
	{
		return m_relPath;
	}
}
