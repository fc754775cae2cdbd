package com.mellano.fesdk.webframework;

import java.util.Collection;

/**
 * Writes performance log data to the performance log file.
 */
public abstract class SDKPerfDumpFormatter
{
	public static final String LINESEPARATOR = System.getProperty("line.separator");

	/**
	 * Writes the requests of the given sessions that are to be written.
	 *
	 * @param usdCol the PerfUsrData of the sessions
	 */
	public abstract void dumpFlushedData(Collection usdCol);
}
