package com.mellano.fesdk.webframework;

/**
 * Settings of the generator of bean deserializers: the folder the generated
 * sources go to (WEB-INF/javagenerated/...) and the folder of the source
 * templates (WEB-INF/javatemplate). Start-up code sets them once for all
 * generators.
 */
public class DeSerializerGenerator
{
	/** The generated deserializers, by bean class. */
	public static Cache deserializerCache;

	protected static String s_filePath;
	protected static String s_templatePath;

	public void setFilePath(String path)
	{
		s_filePath = path;
	}

	public void setResourceTemplateLoadPath(String path)
	{
		s_templatePath = path;
	}
}
