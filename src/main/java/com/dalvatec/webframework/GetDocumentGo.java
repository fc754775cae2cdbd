/*
 * Runs the base pre-processing, then parses the factory's object, as a string, into a document
 * stored back on the factory, and sets a debug file name.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.jsppreproc.PreProcXmlDocument;

public class GetDocumentGo extends PreProcessBaseGo{

	protected void exec(GoFactory goFactory) throws Exception {
		super.exec(goFactory);
		
		// The cast throws ClassCastException unless the factory is a NextPageWBGoFactory.
		NextPageWBGoFactory go = (NextPageWBGoFactory)goFactory;
		
		Object obj = go.getObject();
		if(obj != null){
			go.setDocument(PreProcXmlDocument.getDocument(obj.toString()));
			}		
		setDebuggFile("GetDocument.txt");
		
	}

}
