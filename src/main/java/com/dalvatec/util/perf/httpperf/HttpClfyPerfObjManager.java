package com.dalvatec.util.perf.httpperf;

import com.dalvatec.webframework.ClfyPerfManager;
import com.mellano.fesdk.webframework.SDKPerfException;

/**
 * Reads the controller servlet's performance settings and hands out its performance log.
 */
public class HttpClfyPerfObjManager extends ClfyPerfManager
{
	/**
	 * Takes the settings from the controller's init parameters (TraceMode,
	 * PerfBucketSize, PerfReqBucketSize, PerfThreadContextMode); settings that
	 * cannot be used turn the log off.
	 */
	public static void processTraceModeString(String traceMode, String bucketSize, String reqBucketSize,
			String threadContextMode)
	{
		try
		{
			processInitParameters(traceMode, bucketSize, reqBucketSize, null, null, null, null, threadContextMode);
		}
		catch (SDKPerfException e)
		{
			processInitParameters(null, null, null, null, null, null, null);
		}
	}

	public static HttpClfyPerfObjImpl getHttpCPOImpl()
	{
		return new HttpClfyPerfObjImpl(getClfyPOImpl());
	}
}
