package com.mellano.fesdk.webframework;

/**
 * Macro recording: where recorded macros are written to.
 */
public class Record2FileWB
{
	/** Folder of the recorded macro files, set at start-up. */
	public static String RECORDINGDIR;
}
