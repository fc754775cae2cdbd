package com.dalvatec.webframework;

/**
 * Thrown when a JSP cannot be pre-processed, such as a page whose XML view is
 * not well-formed.
 */
public class PreProcessingException extends RuntimeException
{
	public PreProcessingException(String message)
	{
		super(message);
	}
}
