package com.dalvatec.isales.xml;

/**
 * Settings of the XML debug dump, set by the Clarify layer from its init
 * parameters xml.dump, xml.outputdir and xml.factory.
 */
public class XMLDumpConstants
{
	public static boolean debugdump = false;
	public static String outputdir = null;
	public static String factory = null;
}
