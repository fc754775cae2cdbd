package com.mellano.fesdk.webframework;

/**
 * Factory of cache entries compiled from generated Java source files; holds
 * the compiler command and the class path the sources are compiled with.
 */
public abstract class JavaFileCachableFactory extends FileCachableFactory
{
	/** the Java compiler command */
	public static String compilerPath;
	/** the class path passed to the compiler */
	public static String classpathParam;
}
