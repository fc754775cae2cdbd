package com.dalvatec.iconfig.common;

/**
 * Paths of the web application, set by the Clarify layer from its webAppName
 * init parameter (these values are those of the root application).
 */
public class ConfigConst
{
	public static String WEBAPPNAME = "";
	public static String CONFIG_PATH = "/iconfig";
	public static String IMAGE_PATH = "/image";
	public static String SERVLET_NAME = "/iSupport";
}
