package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.jsppreproc.PreProcFile;
import com.dalvatec.util.JspRemoveClfyId;

/**
 * <code>RemoveClfyIdGoData</code> cleanses the jsp of ClfyId attributes.
 */
public class RemoveClfyIdGoData extends PreProcessBaseGoData {


	public PreProcFile removeClfy( PreProcFile jsp ) throws PreProcessingException {
		
		JspRemoveClfyId tp = new JspRemoveClfyId(); 
		tp.setInputText(jsp.toString());
		int ret = tp.execute();
		if ( ret == 0 ) {
			// successful parsing
			jsp.resetBuffer();
			jsp.append( tp.getOutputText() );
		} else {
			// parsing error... leave file in original state and provide feedback
			System.out.println( "Parsing error removing ClfyId.  Skipping this step for " + jsp.getRelativeName() );
		}
		
		return jsp;
	}
}
