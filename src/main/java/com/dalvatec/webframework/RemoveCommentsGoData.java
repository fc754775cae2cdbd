/*
 * Go data for the comment-removal step; removeAllComments delegates to RemoveComments.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.jsppreproc.PreProcFile;
import com.mellano.fesdk.webframework.jsppreproc.RemoveComments;

/**
 * <code>RemoveCommentsGoData</code> responsible to removing jsp comments.
 */
public class RemoveCommentsGoData extends PreProcessBaseGoData {

	/**
	 * Default constructor
	 */
	public RemoveCommentsGoData() {
		super();
	}
  
	/**
	 * Static, so the call through m_GoData uses no instance state; the returned file replaces the
	 * input.
	 */
	public static PreProcFile removeAllComments( PreProcFile jsp ) throws Exception {
		jsp = RemoveComments.removeAllComments( jsp );
		return jsp;
	}

}
