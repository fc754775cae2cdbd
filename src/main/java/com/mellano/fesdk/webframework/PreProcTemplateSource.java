package com.mellano.fesdk.webframework;

import com.mellano.fesdk.webframework.jsppreproc.PreProcFile;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Script made from the templates of WEB-INF/javatemplate: the template named
 * by setTemplateFileName(), then, for each action added, the template of its
 * type (<code>&lt;type&gt;.tmpl</code>) with the action's values filled in
 * (see MenuBeLitePreProc). A missing template gives no script.
 */
public class PreProcTemplateSource
{
	private static String s_path = null;

	private String m_templateFileName = null;
	private Vector m_actions = new Vector();

	/** Sets the template directory. */
	public static void setPath(String path)
	{
		s_path = path;
	}

	public void setTemplateFileName(String fileName)
	{
		m_templateFileName = fileName;
	}

	public void addAction(MenuBeLitePreProc action)
	{
		m_actions.addElement(action);
	}

	public String process()
	{
		StringBuffer script = new StringBuffer(template(m_templateFileName));
		for (int i = 0; i < m_actions.size(); i++)
		{
			MenuBeLitePreProc action = (MenuBeLitePreProc)m_actions.elementAt(i);
			script.append(action.fill(template(action.getType() + ".tmpl")));
		}
		return script.toString();
	}

	private static String template(String fileName)
	{
		if (s_path == null || fileName == null || !new File(s_path, fileName).isFile())
			return "";
		try
		{
			return PreProcFile.readFile(new File(s_path, fileName).getPath(), "ISO-8859-1");
		}
		catch (IOException e)
		{
			System.out.println("Cannot read the template " + fileName + ": " + e.getMessage());
			return "";
		}
	}
}
