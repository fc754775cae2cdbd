/*
 * Checked exception carrying an optional message, with no extra state.
 */
package com.dalvatec.webframework.filemanager;

public class CompilationException extends Exception {
	
	public CompilationException(){
		super();
	}
	
	public CompilationException(String msg){
		super(msg);
	}
	
}
