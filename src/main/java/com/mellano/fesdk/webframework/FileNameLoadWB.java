package com.mellano.fesdk.webframework;

/**
 * Macro recording: where the recorded macro files are loaded from.
 */
public class FileNameLoadWB
{
	/** Folder of the recorded macro files, set at start-up. */
	public static String RECORDINGDIR;
}
