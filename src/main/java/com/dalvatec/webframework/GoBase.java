package com.dalvatec.webframework;

/**
 * The GoBase Interface permits pluggable controllers<br>
 * if the main function objects cannot be changed.
 */
public interface GoBase{

	public abstract void processRequest(GoImpl goImpl, GoFactory goFactory) throws Exception;
	

}
