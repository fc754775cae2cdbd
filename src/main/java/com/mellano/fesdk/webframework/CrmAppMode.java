package com.mellano.fesdk.webframework;

/**
 * Tells whether the current thread serves the UIF server rather than the
 * servlet controller. The UIF adapter sets the mode around each operation.
 */
public class CrmAppMode
{
	private static final ThreadLocal s_uifMode = new ThreadLocal();

	public static boolean isUifMode()
	{
		return s_uifMode.get() != null;
	}

	public static void setUifMode()
	{
		s_uifMode.set(Boolean.TRUE);
	}

	public static void resetMode()
	{
		s_uifMode.set(null);
	}
}
