package com.mellano.fesdk.webframework;

import com.mellano.fesdk.webframework.perf.PerfManager;

/**
 * Hands out the performance log of the web framework.
 */
public abstract class SDKPerfManager extends PerfManager
{
	public static SDKPerfImpl getSDKPOImpl()
	{
		return new SDKPerfImpl(getEnableObject());
	}
}
