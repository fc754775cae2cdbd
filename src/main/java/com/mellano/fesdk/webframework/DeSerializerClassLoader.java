package com.mellano.fesdk.webframework;

import javax.servlet.ServletContext;

/**
 * Settings of the loader of generated bean deserializers: where their
 * classes are compiled to (WEB-INF/classes), where their sources lie and the
 * class path to compile them with. Start-up code sets them once for all
 * loaders.
 */
public class DeSerializerClassLoader
{
	protected static String s_classesDir;
	protected static String s_sourceDir;
	protected static String s_classpath;
	protected static ServletContext s_context;

	public DeSerializerClassLoader(String classesDir, String sourceDir)
	{
		s_classesDir = classesDir;
		s_sourceDir = sourceDir;
	}

	public void setServletContext(ServletContext context)
	{
		s_context = context;
	}

	public void setclasspathParam(String classpath)
	{
		s_classpath = classpath;
	}
}
