package com.mellano.fesdk.webframework.perf;

import com.mellano.fesdk.webframework.SDKPerfException;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Reads the performance settings and hands out the performance log objects.
 */
public class PerfManager
{
	protected static PerfObject m_PO;
	protected static PerfEnableObject m_POEnable;
	private static String m_LogFile;
	private static PrintWriter m_LogWriter;

	public static int getBucketSizeDefault()
	{
		return 100;
	}

	public static int getReqBucketSizeDefault()
	{
		return 50;
	}

	public static String getOperationsDefault()
	{
		return null;
	}

	public static String getUsersDefault()
	{
		return null;
	}

	/**
	 * Takes the settings from the init parameters; nulls give the defaults.
	 *
	 * @param mode off when null, empty, "off" or "false"; on otherwise, and a mode
	 *            containing "dump" also writes the finished requests to the log file
	 * @param logFile the file the dumps go to, System.out when null
	 * @throws SDKPerfException for a size or count that is not a number
	 */
	public static void processInitParameters(String mode, String bucketSize, String reqBucketSize, String operations,
			String users, String logFile, String reqCount)
	{
		processInitParameters(mode, bucketSize, reqBucketSize, operations, users, logFile, reqCount, null);
	}

	/** As above, threadContextMode "true" making calls without the request find its log by their thread. */
	protected static synchronized void processInitParameters(String mode, String bucketSize, String reqBucketSize,
			String operations, String users, String logFile, String reqCount, String threadContextMode)
	{
		String m = mode == null ? "" : mode.trim().toLowerCase();
		boolean on = m.length() > 0 && !m.equals("off") && !m.equals("false");
		m_POEnable = PerfEnableObject.createSingleInstance(on, toInt(bucketSize, getBucketSizeDefault()), toInt(
				reqBucketSize, getReqBucketSizeDefault()), operations, users, on && m.indexOf("dump") >= 0, toInt(
				reqCount, -1), "true".equalsIgnoreCase(threadContextMode));
		m_PO = PerfObject.createSingleInstance(m_POEnable);
		if (m_LogWriter != null && m_LogFile != null)
		{
			m_LogWriter.close();
		}
		m_LogFile = logFile;
		m_LogWriter = null;
	}

	private static int toInt(String value, int dflt)
	{
		try
		{
			return value == null || value.trim().length() == 0 ? dflt : Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			throw new SDKPerfException("not a number in the performance settings: " + value);
		}
	}

	/** @return the settings, the defaults (logging off) if none were read */
	protected static synchronized PerfEnableObject getEnableObject()
	{
		if (m_POEnable == null)
		{
			processInitParameters(null, null, null, null, null, null, null);
		}
		return m_POEnable;
	}

	public static PerfImpl getPOImpl()
	{
		return new PerfImpl(getEnableObject());
	}

	/** @return the writer of the performance dumps */
	public static synchronized PrintWriter getLogWriter()
	{
		if (m_LogWriter == null)
		{
			try
			{
				m_LogWriter = m_LogFile == null ? new PrintWriter(System.out) : new PrintWriter(new FileWriter(
						m_LogFile, true));
			}
			catch (IOException e)
			{
				throw new SDKPerfException("cannot open the performance log " + m_LogFile + ": " + e.getMessage());
			}
		}
		return m_LogWriter;
	}
}
