/*
 * Go step that strips JSP comments from the preprocessed file held by the factory, puts the result
 * back and records its debug file name.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.jsppreproc.PreProcFile;

/**
 * Execute GO wrapper functionality to remove JSP comments.
 * 
 */

public class RemoveCommentsGo extends PreProcessBaseGo {

	
	/**
	 * @see com.dalvatec.webframework.PreProcessBaseGo#exec(com.dalvatec.webframework.GoFactory)
	 */
	protected void exec(GoFactory goFactory) throws Exception {
		super.exec(goFactory);
		// Requires a NextPageWBGoFactory and RemoveCommentsGoData; other types throw
		// ClassCastException.
		NextPageWBGoFactory go = (NextPageWBGoFactory)goFactory; 
		Object obj = ( Object ) go.getObject();
		obj = ((RemoveCommentsGoData)m_GoData).removeAllComments( (PreProcFile)obj);
		go.setObject( obj );
		PreProcFile debuggFile = (PreProcFile)obj;
		go.setDebuggFileName( debuggFile.getDebuggFileName() );
		// Debug output name for this step.
		setDebuggFile("RemoveComments.txt");
	}
}
